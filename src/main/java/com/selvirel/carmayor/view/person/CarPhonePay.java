/*
 * Lets the user pay a merchant found by a scanned QR code: enter an amount, attach a receipt
 * photo, and pay through Alipay or WeChat. init asks OtherService for the merchant, and the later
 * steps arrive as property changes: merchant info fills the header, the finished upload starts a
 * cost request through UpLoadService, and that request's success hands the returned JSON to the
 * chosen payment SDK. mPayType carries the chosen method from the upload step to the payment step
 * and on to the result check. Payment outcomes are only stored when they arrive (mClose,
 * resultStatus, bundle); isPaySucess reads them on the next onResume, shows the outcome and closes
 * the screen on success.
 */
package com.selvirel.carmayor.view.person;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.BackFragment;
import com.selvirel.carmayor.SaveTopBackFragment;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.DistributorModel;
import com.selvirel.carmayor.model.ImageModel;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.service.UpLoadService;
import com.selvirel.carmayor.util.PayResult;
import com.selvirel.carmayor.util.SimpleWatcher;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.util.Util;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.SlidePopWin;
import com.selvirel.carmayorc.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class CarPhonePay extends BaseCommonFragment implements BackFragment {

    /**
     * Full-screen tips popup built by initTips; it closes from its close button or from a tap
     * outside its container.
     */
    private PopupWindow pop;
    private RadioGroup mRadioGroup;
    private ImageView mImage;
    private EditText mInputPrice;
    private TextView mDisplayPrice;
    private TextView mName;
    private TextView mAddress;
    private TextView mTxtRadio;
    private View mProgressContainer;
    private RelativeLayout photolayout;
    private SlidePopWin mTakePhotoWin;
    /**
     * Upload progress dialog with a range of 0 to 100, shown by the pay button and dismissed when
     * the upload result arrives.
     */
    private ProgressDialog mDialog;
    private DistributorModel mDistriModel;
    /**
     * Path of the photo being captured or copied; it is set before the camera or the copy runs,
     * cleared by displayPhoto once shown, and cleared when copying fails.
     */
    private String mLastSavePhotoPath;
    /**
     * 0 for Alipay and 1 for WeChat; set when the upload finishes, then read when the cost request
     * succeeds and again in isPaySucess.
     */
    private int mPayType;
    /**
     * Set once a payment result is stored, by the Alipay worker thread or the WeChat receiver, and
     * cleared by isPaySucess; volatile so the main thread sees the worker thread's write.
     */
    protected volatile boolean mClose;
    protected String resultStatus;
    protected String resultInfo;
    /**
     * Extras of the WeChat result broadcast, read by isPaySucess for the error code.
     */
    protected Bundle bundle;

    /**
     * The QR code is kept in the fragment arguments so init can look up the merchant, also after
     * the fragment is recreated from them.
     */
    public static CarPhonePay create(String QRCode) {
        CarPhonePay fragment = new CarPhonePay();
        Bundle bundle = new Bundle();
        bundle.putString("QRCode", QRCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.mine_pay;
    }

    @Override
    protected void init() {
        super.init();
        // The progress container stays visible until the merchant info arrives in propertyChange,
        // which hides it.
        mProgressContainer = (View) findViewById(R.id.progressContainer);
        goloding();
        photolayout = (RelativeLayout) findViewById(R.id.photo);
        mName = (TextView) findViewById(R.id.txtName);
        mAddress = (TextView) findViewById(R.id.txtAddress);
        mInputPrice = (EditText) findViewById(R.id.inputPrice);
        mTxtRadio = (TextView) findViewById(R.id.txtRadio);
        mImage = (ImageView) findViewById(R.id.image);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        initPopWin();
        // Ids missing from the inflated layout are skipped, so the loop works with layouts that
        // lack some of these views.
        int ids[] = {R.id.btnPay, R.id.image, R.id.photo_pay, R.id.delet_photo, R.id.photo_text};
        for (int i = 0; i < ids.length; i++) {
            if (findViewById(ids[i]) != null) {
                ((View)findViewById(ids[i])).setOnClickListener(this);
            }
        }

        initProgressDialog();
        
        // The result comes back as the Pro_DistributorInfo property change handled in
        // propertyChange.
        App.getInstance().getService("Other_Service", OtherService.class)
           .asyncGetMerByQR(this, getArguments().getString("QRCode"));

    }
    
    private void load(DistributorModel model) {
        // The model is kept because the cost request later needs its distributor id.
        mDistriModel = model;
        mName.setText(model.mDistributorName);
        mAddress.setText(getString(R.string.address) + model.mAddress);
        // The ratio is shown as a whole percent, e.g. mRatio 0.05 becomes 5.0 and is formatted as
        // "5".
        double ratio = model.mRatio * 100;
        String price = new DecimalFormat("0").format(ratio);
        mTxtRadio.setText(getResources().getString(R.string.byphone_pay_tip, price));

    }
    
    private void initProgressDialog() {
        mDialog = new ProgressDialog(getActivity());
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog can't be cancelled, so the user can't leave it while the upload is running;
        // its max of 100 matches the percent values of the progress events.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setIcon(R.drawable.ic_launcher);
        mDialog.setTitle("\ufffd\u03f4\ufffd\u037c\u01ac");
        mDialog.setMax(100);
    }
    

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);
        
        if ("Pro_DistributorInfo".equalsIgnoreCase(evt.getPropertyName())) {
            T.showShort(getActivity(), R.string.get_date);
            load((DistributorModel) evt.getNewValue());
            mProgressContainer.setVisibility(View.GONE);
        } else if ("Pro_UploadImage_Progress".equalsIgnoreCase(evt.getPropertyName())) {
            if (!TextUtils.isEmpty("" + evt.getNewValue())) {
                // The value is parsed as a percent; values of 100 or more are not applied, since
                // the dialog is dismissed when the upload result arrives.
                int progress = Integer.parseInt(evt.getNewValue().toString());
                if (progress < 100) {
                    mDialog.setProgress(progress);
                }
            }
        } else if ("Pro_Up_Load_Image".equalsIgnoreCase(evt.getPropertyName())) {
            mDialog.dismiss();
            int paytype = 0;
            String payprice = mInputPrice.getText().toString();
            List<ImageModel> reslutImages = (List<ImageModel>) evt.getNewValue();
            // onClick uploads exactly one image, so only the first result's URL is sent with the
            // cost request.
            String imgurl = reslutImages.get(0).mImgUrl;
            int id = mRadioGroup.getCheckedRadioButtonId();
            // btn_one selects Alipay (0); any other checked id, including -1 when nothing is
            // checked, selects WeChat (1).
            if (id != R.id.btn_one) {
                paytype = 1;
            }
            // Kept in a field because the success event of the cost request does not carry the pay
            // type.
            mPayType = paytype;
        
            App.getInstance().getService("UpLoad_Service", UpLoadService.class).asyncUnderLineCost(this, 
                    mDistriModel.mDistributorID, payprice, imgurl, paytype);
                
        } else if ("Pro_UnderlineCost_Success".equalsIgnoreCase(evt.getPropertyName())) {
            // The pay type is the one sent with the cost request.
            int paytype = mPayType;
            // The JSON of the success event is passed on whole; each handler reads its own "data"
            // member from it.
            if (paytype == 0) {
                handleAlipay((JSONObject) evt.getNewValue());
            } else if (1 == paytype) {
                handleWXPay((JSONObject) evt.getNewValue());
            }
        }
        
    } 

    private void handleAlipay(JSONObject json) {
        final String data =json.optString("data");
        // PayTask.pay blocks until the Alipay flow returns, so it runs on its own thread instead
        // of the main thread.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(getActivity());
                // 调用支付接口，获取支付结果
                String result = alipay.pay(data);
                PayResult payResult = new PayResult(result);
                resultInfo = payResult.getResult();

                resultStatus = payResult.getResultStatus();
                // The flag is written after the result fields, so once the main thread sees it as
                // true, through the volatile read, it also sees both results.
                mClose = true;
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    
    /**
     * Receives the WeChat result broadcast; it stores the result extras and flags the result as
     * ready for isPaySucess.
     */
    private BroadcastReceiver mWeiXinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("Action_WeixinPay".equals(action)) {
                mClose = true;
                bundle = intent.getBundleExtra("pay_wx_data");
                // The receiver removes itself, so one registration handles at most one result.
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
            }
        }
    };
    
    private void handleWXPay(JSONObject json) {
        // Unregistering first keeps a repeated payment from leaving the receiver registered twice.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mWeiXinReceiver);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mWeiXinReceiver, new IntentFilter("Action_WeixinPay"));
        JSONObject data =json.optJSONObject("data");
        // The API is created without an app id; the id is registered from the server's "appid"
        // field just before the request is sent.
        IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), null);
        PayReq req = new PayReq();
        req.appId = data.optString("appid");
        req.partnerId = data.optString("partnerid");
        req.prepayId = data.optString("prepayid");
        req.packageValue = data.optString("package");
        req.nonceStr = data.optString("noncestr");
        req.timeStamp = data.optString("timestamp");
        req.sign = data.optString("sign");
        //将AppId注册到微信
        msgApi.registerApp(req.appId);
        // The payment result does not come back here; it arrives later as the Action_WeixinPay
        // broadcast.
        msgApi.sendReq(req);
    }
    
    private SimpleWatcher getPriceWatcher() {

        return new SimpleWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (TextUtils.isEmpty(s.toString())) {
                    mDisplayPrice.setText("");
                } else {
                    mDisplayPrice.setText("\ufffd\ufffd" + s.toString());
                }
            }

        };
    }

    
    protected void initPopWin() {
        // The slide window gets this fragment as its listener; its top entry is labelled for
        // taking a photo and its bottom entry for picking one.
        mTakePhotoWin = new SlidePopWin(getActivity(), this);
        mTakePhotoWin.setTop(0, getResources().getString(R.string.take_photo));
        mTakePhotoWin.setBottom(0, getResources().getString(R.string.pick_photo));
        initTips();
    }
    
    private void initTips() {
        pop = new PopupWindow(getActivity());
        final View view = getActivity().getLayoutInflater().inflate(R.layout.take_photo_tips, null);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        pop.setContentView(view);
        pop.setWidth(LayoutParams.MATCH_PARENT);
        pop.setHeight(LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(new ColorDrawable(0xa0000000));
        pop.setAnimationStyle(R.style.PopupAnimation);
        pop.setOutsideTouchable(true);
        pop.setTouchable(true);
        pop.setFocusable(true);
        pop.update();
        // Touches on the dimmed backdrop are checked against the container's bounds; lifting a
        // finger outside them dismisses the popup.
        view.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                final int top = view.findViewById(R.id.container).getTop();
                final int left = view.findViewById(R.id.container).getLeft();
                final int right = view.findViewById(R.id.container).getRight();
                final int bottom = view.findViewById(R.id.container).getBottom();
                final int x = (int) event.getX();
                final int y = (int) event.getY();

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < top || y > bottom || x < left || x > right) {
                        pop.dismiss();
                    }
                }
                // Every touch is consumed, so the views below the popup never receive it.
                return true;
            }
        });
    }
    

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Leaving asks for confirmation first, so an entered amount and photo aren't dropped by
        // accident.
        if (id == R.id.back) {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.back_edit)
                    .setPositiveButton(getResources().getString(R.string.quit), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            getFragmentManager().popBackStack();
                        }

                    }).setNegativeButton(getResources().getString(R.string.button_cancel), null).show();
        } else if (id == R.id.btnPay) {
            final String price = mInputPrice.getText().toString();
            // The image tag holds the local path of the attached photo; displayPhoto sets it and
            // the delete button clears it.
            String imgurl = (String) mImage.getTag();
            // The amount must be non-empty and pass Util.isPositiveNumber, and a photo must be
            // attached; otherwise a toast is shown and nothing is uploaded.
            if (TextUtils.isEmpty(price) || !Util.isPositiveNumber(price)) {
                T.showShort(getActivity(), R.string.pay_expendamount);
                return;
            } else if (TextUtils.isEmpty(imgurl)) {
                T.showShort(getActivity(), R.string.pay_image);
                return;
            } 
            mDialog.show();
            List<ImageModel> images = new ArrayList<ImageModel>();
            // The attached path is passed through createThumb and uploaded as the only image in
            // the list.
            images.add(new ImageModel(createThumb((String) mImage.getTag()),""));
            App.getInstance().getService("UpLoad_Service", UpLoadService.class).asyncUpLoadImage(this, images, "comment");

        } else if (id == R.id.btnTop) {
            takePhoto();
        } else if (id == R.id.btnBottom) {
            pickPhoto();
        } else if (id == R.id.photo_pay) {
            mTakePhotoWin.showAtLocation((View) getActivity().findViewById(R.id.container), Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.delet_photo) {
            // Clearing the tag as well as the bitmap makes the pay button refuse to pay until a
            // new photo is attached.
            mImage.setImageBitmap(null);
            mImage.setTag(null);
            photolayout.setVisibility(View.GONE);
        } else if (id == R.id.photo_text) {
            mTakePhotoWin.showAtLocation((View) getActivity().findViewById(R.id.container), Gravity.BOTTOM, 0, 0);
        }
    }

    
    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        if (mTakePhotoWin != null) {
            mTakePhotoWin.dismiss();
        }
        switch (requestCode) {
        case 1:
            // The camera writes straight to mLastSavePhotoPath through EXTRA_OUTPUT, so the photo
            // only needs to be shown; if nothing was written, displayPhoto shows nothing.
            displayPhoto();
            break;
        case 2:
            if (data != null && data.getData() != null) {
                // A picked image is a content URI, so it is first copied into the cache directory
                // and then shown from there.
                saveImage(data);
                displayPhoto();
            }
            break;
        }
    }
    
    protected void takePhoto() {
        String dirPath = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator + "carmayor/image/";
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // A random UUID name keeps each capture from overwriting an earlier photo in the same
        // directory.
        mLastSavePhotoPath = dirPath + UUID.randomUUID().toString() + ".png";
        Uri imageUri = Uri.fromFile(new File(mLastSavePhotoPath));

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 1);
    }
    
    protected void pickPhoto() {
        Intent intent;
        intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 2);
    }
    
    
    /**
     * Copies the picked content into a new file in the app's external cache and leaves its path in
     * mLastSavePhotoPath for displayPhoto.
     */
    protected void saveImage(Intent data) {
        if (data != null && data.getData() != null) {
            Uri uri = data.getData();
            InputStream is = null;
            try {
                is = this.getActivity().getContentResolver().openInputStream(uri);

                String dirPath = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator + "carmayor/image/";
                File dirFile = new File(dirPath);
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                mLastSavePhotoPath = dirPath + UUID.randomUUID().toString() + ".png";

                FileOutputStream fs = new FileOutputStream(new File(mLastSavePhotoPath));

                Util.copyFile(is, fs, true, true);

            } catch (IOException e) {
                // On failure the partial file is deleted and the path cleared, so displayPhoto
                // returns without showing anything.
                Log.e("", e);
                if (!TextUtils.isEmpty(mLastSavePhotoPath)) {
                    new File(mLastSavePhotoPath).delete();
                }
                mLastSavePhotoPath = "";
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e1) {
                    }
                }
            }
        }
    }
    
    /**
     * Shows the pending photo only if its file exists, then records its path in the image tag for
     * the pay button.
     */
    protected void displayPhoto() {
        if (TextUtils.isEmpty(mLastSavePhotoPath)) {
            return;
        }
        File file = new File(mLastSavePhotoPath);
        if (file.exists()) {
            photolayout.setVisibility(View.VISIBLE);
            mImage.setTag(mLastSavePhotoPath);
            mImage.setImageURI(Uri.fromFile(new File(mLastSavePhotoPath)));
            // Clearing the path stops a later result that wrote no new file from showing the same
            // photo again.
            mLastSavePhotoPath = "";
        }
    }
    
    @Override
    public void onResume() {
        // Returning from the Alipay or WeChat screen resumes this fragment, which is when a stored
        // payment result gets reported.
        isPaySucess();
        super.onResume();
    }

    /**
     * Reports a stored result once: the flag is cleared first, then the status of the method in
     * mPayType is mapped to a toast.
     */
    private void isPaySucess() {
        int paytype = mPayType;
        if (mClose) {
            mClose = false;
            try {
                if (paytype == 0) {
                    // Alipay status "9000" counts as paid and closes the screen, "6001" as
                    // cancelled, and any other status as failed.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        T.showShort(getActivity(), R.string.pay_succeed);
                        getFragmentManager().popBackStack();
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        T.showShort(getActivity(), R.string.pay_cancel);
                    } else {
                        T.showShort(getActivity(), R.string.pay_failure);
                    }
                } else if (1 == paytype) {
                    // the receiver was registered with LocalBroadcastManager
                    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mWeiXinReceiver);
                    // The WeChat error code is read from the broadcast extras: 0 counts as paid
                    // and closes the screen, -2 as cancelled, and any other code as failed.
                    int errcode = bundle.getInt("_wxapi_baseresp_errcode");
                    if (errcode == 0) {
                        T.showShort(getActivity(), R.string.pay_succeed);
                        getFragmentManager().popBackStack();
                    } else if (errcode == -2) {
                        T.showShort(getActivity(), R.string.pay_cancel);
                    } else {
                        T.showShort(getActivity(), R.string.pay_failure);
                    }
                }
            } catch (Exception e) {
                Log.e("err", e);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // The activity stops routing back presses here while the dialog is open; cancelling the
        // dialog restores it in onCancel.
        if (getActivity() instanceof SaveTopBackFragment) {
            ((SaveTopBackFragment) getActivity()).setTopBackFragment(null);
        }
        new AlertDialog.Builder(getActivity()).setMessage(R.string.back_edit)
                .setPositiveButton(R.string.quit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        getFragmentManager().popBackStack();
                    }
                }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        // cancel() rather than dismiss() is used so the cancel listener runs and
                        // registers this fragment again.
                        dialog.cancel();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        if (getActivity() instanceof SaveTopBackFragment) {
                            ((SaveTopBackFragment) getActivity()).setTopBackFragment(CarPhonePay.this);
                        }
                    }
                }).show();
        // Returning true tells the caller the back press was handled here.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered while started and cleared again in onStop, so back presses only reach this
        // fragment while it is visible.
        if (getActivity() instanceof SaveTopBackFragment) {
            ((SaveTopBackFragment) getActivity()).setTopBackFragment(this);
        }
    }

    @Override
    public void onStop() {
        if (getActivity() instanceof SaveTopBackFragment) {
            ((SaveTopBackFragment) getActivity()).setTopBackFragment(null);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // LocalBroadcastManager ignores a receiver that isn't registered, so this is harmless when
        // the receiver already removed itself.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mWeiXinReceiver);
        super.onDestroy();
    }
}
