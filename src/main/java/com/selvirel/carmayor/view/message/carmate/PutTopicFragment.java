/*
 * Lets the user write a car-mate topic with text, a chosen topic type and up to nine photos from
 * the camera or the gallery, then publishes it through UpLoadService. Submitting with photos first
 * shows a progress dialog and uploads thumbnails. The service reports back through propertyChange,
 * which turns the returned image ids into a JSON array and only then publishes the topic. A
 * successful publish can share a link to the WEIXIN_CIRCLE target, refreshes a tab of the main
 * fragment and pops this fragment. mLastSavePhotoPath carries a file path from starting a camera
 * or gallery request to handling its result, and the fragment registers with a SaveTopBackFragment
 * host while started so back presses ask for confirmation.
 */
package com.selvirel.carmayor.view.message.carmate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.BackFragment;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.SaveTopBackFragment;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.CarMateModel;
import com.selvirel.carmayor.model.ImageModel;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.UpLoadService;
import com.selvirel.carmayor.util.AppUtil;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.util.Util;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.BaseFragment;
import com.selvirel.carmayor.view.BaseMainFragment;
import com.selvirel.carmayor.view.SlidePopWin;
import com.selvirel.carmayor.view.custom.CustomImageView;
import com.selvirel.carmayor.view.custom.FlowLayout;
import com.selvirel.carmayor.view.pageview.WheelView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public class PutTopicFragment extends BaseCommonFragment implements BackFragment {

    /**
     * Upper bound on photo views in mPhotoContainer; the camera button refuses to open the source
     * picker once the child count reaches it.
     */
    private static final int MAX_PHOTO_SIZE = 9;
    private TopicTypePopWin mTopicPopWin;
    private TextView mSelectType;
    private EditText mEditContent;
    private FlowLayout mPhotoContainer;
    private View mProgressContainer;
    protected SlidePopWin mTakePhotoWin;
    /**
     * Absolute path of the image being captured or copied; set before the camera starts or while a
     * picked image is copied, read by displayPhoto and then reset to an empty string. It is
     * written in onSaveInstanceState and read back in onCreate, so a pending result can still find
     * its file after recreation.
     */
    protected String mLastSavePhotoPath;
    /**
     * Horizontal progress dialog used only while images upload; set up in initProgressDialog and
     * dismissed in propertyChange.
     */
    private ProgressDialog mDialog;
    private CheckBox mCheckShare;
    private View mBottomContainer;

    /**
     * Topic text read at submit and again when the image upload finishes; share also uses it as
     * title and body.
     */
    private String mContent;
    private String[] type = {"全部", "精彩活动", "我要买车", "养车酷车", "自驾一族", "车市八卦"};
    private int mProType = 4;

    /**
     * Selected topic type id; submit is rejected while it is empty. It is set either by the wheel
     * dialog in selectwheel or by the TopicTypePopWin listener.
     */
    protected String mTypeID;
    protected String mTypeName;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_carmate_publish;
    }


    @Override
    protected void init() {
        super.init();
        mProgressContainer = (View) findViewById(R.id.progressContainer);
        mPhotoContainer = (FlowLayout) findViewById(R.id.photoContainer);
        mEditContent = (EditText) findViewById(R.id.editContent);
        mSelectType = (TextView) findViewById(R.id.txtSelectType);
        // measure(0, 0) measures with unspecified constraints, so the view's measured size is
        // available before the first layout pass; the same is done for the bottom container below.
        mSelectType.measure(0, 0);
        mCheckShare = (CheckBox) findViewById(R.id.checkShare);
        mBottomContainer = (View) findViewById(R.id.bottomContainer);
        mBottomContainer.measure(0, 0);
        initPopWin();
        mSelectType.setOnClickListener(this);

        // Each id is looked up and skipped when findViewById returns null, so the layout need not
        // contain all three buttons.
        int[] ids = {R.id.txtSubmit, R.id.imgCamera, R.id.btnShare};
        for (int i = 0; i < ids.length; i++) {
            if (findViewById(ids[i]) != null) {
                ((View) findViewById(ids[i])).setOnClickListener(this);
            }
        }

        initProgressDialog();
    }


    /**
     * Prepares the two-entry photo source slide window, built with this fragment, and the type
     * popup, whose listener stores the chosen id and shows the chosen name.
     */
    protected void initPopWin() {
        mTakePhotoWin = new SlidePopWin(getActivity(), this);
        mTakePhotoWin.setTop(0, "拍照");
        mTakePhotoWin.setBottom(0, "从相册选择");
        TopicTypePopWin.OnSelectTypeListner listner = new TopicTypePopWin.OnSelectTypeListner() {
            @Override
            public void select(CarMateModel.TypeModel model) {
                mTypeID = model.mTypeID;
                mSelectType.setText(model.mTypeName);
            }
        };
        mTopicPopWin = new TopicTypePopWin(getActivity(), R.layout.carmate_dropup_list_pop,
                R.style.PopupAnimation, listner);
    }


    /**
     * Not cancelable by back or outside touch, so it stays up until propertyChange dismisses it on
     * upload result or failure; max 100 matches the percent values of the progress event.
     */
    private void initProgressDialog() {
        mDialog = new ProgressDialog(getActivity());
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setIcon(R.drawable.ic_launcher);
        mDialog.setTitle("上传图片");
        mDialog.setMax(100);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back asks for confirmation and pops this fragment off the back stack only on the
        // positive button.
        if (id == R.id.back) {
            new AlertDialog.Builder(getActivity())
                    .setMessage("退出此次编辑")
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getFragmentManager().popBackStack();
                        }
                    }).setNegativeButton("取消", null).show();
        } else if (id == R.id.btnTop) {
            takePhoto();
        } else if (id == R.id.btnBottom) {
            pickPhoto();
        } else if (v.getId() == R.id.txtSelectType) {
            selectwheel(mSelectType, "请选择话题类型");
        } else if (id == R.id.imgCamera) {
            // With 9 photos attached the picker is not shown; with 8 it still opens, which allows
            // a ninth.
            if (mPhotoContainer.getChildCount() >= MAX_PHOTO_SIZE) {
                T.showShort(getActivity(), "最多可上传9张图片");
            } else {
                mTakePhotoWin.showAtLocation((View) getActivity().findViewById(R.id.container), Gravity.BOTTOM, 0, 0);
            }
        } else if (id == R.id.txtSubmit) {
            // Validation order: empty text is reported before a missing type, and nothing is sent
            // unless both checks pass.
            mContent = mEditContent.getText().toString();
            if (TextUtils.isEmpty(mContent)) {
                T.showShort(getActivity(), "话题内容不能为空");
            } else if (TextUtils.isEmpty(mTypeID)) {
                T.showShort(getActivity(), "请选择话题品牌");
            } else {
                mProgressContainer.setVisibility(View.VISIBLE);
                // Without photos the topic is published at once with an empty image string; with
                // photos it is published later from propertyChange, after the upload reports its
                // image ids.
                if (mPhotoContainer.getChildCount() <= 0) { // 无图片

                    App.getInstance().getService("UpLoad_Service", UpLoadService.class)
                            .asyncPutTopic(this, mContent, "", mTypeID);
                } else {// 有图片

                    mDialog.show();
                    // 上传图片
                    int count = mPhotoContainer.getChildCount();
                    List<ImageModel> models = new ArrayList<ImageModel>();
                    for (int i = 0; i < count; i++) {
                        CustomImageView view = (CustomImageView) mPhotoContainer.getChildAt(i);
                        // Each photo view carries its file path as its tag (set in displayPhoto).
                        // A thumbnail made from that path is what gets uploaded, wrapped in an
                        // ImageModel with an empty second argument.
                        String path = (String) view.getTag();
                        String thumb = createThumb(path);
                        ImageModel model = new ImageModel(thumb, "");
                        models.add(model);
                    }
                    App.getInstance().getService("UpLoad_Service", UpLoadService.class)
                            .asyncUpLoadImage(this, models, "comment");
                }
            }
        }

    }

    /**
     * Appends a square, center-cropped view of the file at mLastSavePhotoPath to mPhotoContainer.
     * It is sized from carmate_photo_size, with right and bottom margins from
     * carmate_photo_mright, and tagged with the path for the submit step.
     */
    protected void displayPhoto() {

        CustomImageView childrenView = new CustomImageView(getActivity());
        childrenView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int photoSize = (int) getResources().getDimension(R.dimen.carmate_photo_size);
        int right = (int) getResources().getDimensionPixelSize(R.dimen.carmate_photo_mright);
        childrenView.setImageURI(Uri.fromFile(new File(mLastSavePhotoPath)));
        childrenView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        LinearLayout.LayoutParams layoutParamView = new LinearLayout.LayoutParams(photoSize, photoSize);
        layoutParamView.rightMargin = right;
        layoutParamView.bottomMargin = right;
        mPhotoContainer.addView(childrenView, layoutParamView);
        childrenView.setTag(mLastSavePhotoPath);
        // Resetting the field marks the pending path as used.
        mLastSavePhotoPath = "";
    }

    protected void deleteImage() {
    }

    /**
     * Runs the publish sequence from UpLoadService events, matched by property name ignoring case:
     * upload progress, upload done, topic published and failure.
     */
    @Override
    public void propertyChange(PropertyChangeEvent pEvt) {
        super.propertyChange(pEvt);
        if ("Pro_UploadImage_Progress".equalsIgnoreCase(pEvt.getPropertyName())) {
            // The new value is parsed as an int percentage; values of 100 or more are not applied,
            // because the dialog is dismissed when the upload result arrives.
            int progress = Integer.parseInt(pEvt.getNewValue().toString());
            if (progress < 100) {
                mDialog.setProgress(progress);
            }
        } else if ("Pro_Up_Load_Image".equalsIgnoreCase(pEvt.getPropertyName())) {
            mDialog.dismiss();
            mContent = mEditContent.getText().toString();
            JSONArray jsonArray = new JSONArray();
            String topicimgarr = "";
            // The new value is the uploaded image list, and its ids become a JSON array of
            // strings: ids 12 and 34 give ["12","34"]. A null or empty list leaves topicimgarr
            // empty, as in the no-photo path.
            List<ImageModel> models = (List<ImageModel>) pEvt.getNewValue();
            if (models != null && models.size() > 0) {
                for (int i = 0; i < models.size(); i++) {
                    jsonArray.put("" + models.get(i).mImgId);
                }
                topicimgarr = jsonArray.toString();
            }
            App.getInstance().getService("UpLoad_Service", UpLoadService.class)
                    .asyncPutTopic(this, mContent, topicimgarr, mTypeID);
        } else if ("Pro_CarMate_Topic".equalsIgnoreCase(pEvt.getPropertyName())) {
            mProgressContainer.setVisibility(View.GONE);
            // The new value of this event is passed to share as the topic id for the shared link.
            if (mCheckShare.isChecked()) {
                share((String) pEvt.getNewValue());
            }
            T.showShort(getActivity(), "发布车友话题成功");

            // Looks up the main fragment by tag and refreshes the fragment at index 1 of its
            // mFragments; the refresh is skipped when no fragment has that tag.
            BaseMainFragment unFrag = (BaseMainFragment) getFragmentManager().findFragmentByTag(
                    "Tag_MainFragment");
            if (unFrag != null) {
                ((BaseFragment) unFrag.mFragments.get(1)).refresh();
            }
            getFragmentManager().popBackStack();
        } else if ("Pro_Fail".equalsIgnoreCase(pEvt.getPropertyName())) {
            // Failure may arrive during upload or during publish, so both the dialog and the
            // inline progress view are hidden; the new value is the message shown.
            mDialog.dismiss();
            mProgressContainer.setVisibility(View.GONE);
            T.showShort(getActivity(), (String) pEvt.getNewValue());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pending photo path written by onSaveInstanceState.
        if (savedInstanceState != null) {
            mLastSavePhotoPath = savedInstanceState.getString("lastSavePhotoPath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lastSavePhotoPath", mLastSavePhotoPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes from takePhoto and 2 from pickPhoto; the source window is closed
        // before either result is handled.
        if (mTakePhotoWin != null)
            mTakePhotoWin.dismiss();
        switch (requestCode) {
            case 1:// 拍照
                // The camera writes straight to mLastSavePhotoPath through EXTRA_OUTPUT, so a
                // successful result needs no intent data.
                if (resultCode == Activity.RESULT_OK) {
                    displayPhoto();
                }
                break;
            case 2:// 相册
                if (data == null || data.getData() == null) {
                    return;
                }
                // saveImage copies the picked content into a new cache file and sets
                // mLastSavePhotoPath. On IOException it leaves the path empty, so no view is
                // added.
                saveImage(data);
                if (!TextUtils.isEmpty(mLastSavePhotoPath)) {
                    displayPhoto();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds a fresh UUID-named .png path under carmayor/image in the external cache directory,
     * creating the directory if needed. It then asks a camera app to write the photo there, using
     * request code 1.
     */
    protected void takePhoto() {
        String dirPath = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator
                + "carmayor/image/";
        File imageDir = new File(dirPath);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        mLastSavePhotoPath = dirPath + UUID.randomUUID().toString() + ".png";
        Uri uri = Uri.fromFile(new File(mLastSavePhotoPath));
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 1);

    }

    /**
     * Opens a content picker for any image type with request code 2; the chosen URI comes back in
     * the result intent.
     */
    protected void pickPhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 2);
    }

    /**
     * Streams the picked URI into a new UUID-named .png file in the same cache directory that
     * takePhoto uses, and stores that file's path in mLastSavePhotoPath.
     */
    protected void saveImage(Intent data) {
        if (data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        FileOutputStream fos = null;
        InputStream inputStream = null;
        try {
            inputStream = getActivity().getContentResolver().openInputStream(uri);
            String dirPath = getActivity().getExternalCacheDir().getAbsoluteFile()
                    + File.separator + "carmayor/image/";
            File imageDir = new File(dirPath);
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            mLastSavePhotoPath = dirPath + UUID.randomUUID().toString() + ".png";
            fos = new FileOutputStream(new File(mLastSavePhotoPath));
            Util.copyFile(inputStream, fos, true, true);
        } catch (IOException e) {
            Log.e("", e);
            mLastSavePhotoPath = "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * Shares the published topic to the WEIXIN_CIRCLE target through the Umeng SDK. It builds the
     * topic link with topicid and type 2 parameters and registers a circle-mode handler with app
     * keys read through AppUtil. It then posts content with mContent as title and text and the
     * launcher icon as the image.
     */
    private void share(String pTopicid) {
        String url = CarmayorSite.generateRequestUrl(
                "http://www.carmate-server.example:8080/carmayors/commons/message/CarmateTopic.hoyip",
                new String[]{"topicid", pTopicid, "type", "2"});

        // wxcircle
        String appWxID = AppUtil.getAppKey(getActivity(), "WEIXIN_APPID");
        String appWxSecret = AppUtil.getAppKey(getActivity(), "WEIXIN_APPSECRET");
        UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appWxID, appWxSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        // 设置朋友圈分享的内容
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setTitle(mContent);
        circleMedia.setShareContent(mContent);
        circleMedia.setShareImage(new UMImage(getActivity(), R.drawable.ic_launcher));
        circleMedia.setTargetUrl(url);

        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        mController.setShareMedia(circleMedia);
        mController.postShare(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA pMedia, int pSntCode, SocializeEntity pArg2) {
                // Status 200 shows a success toast, 40000 shows nothing, and any other code shows
                // a failure toast that includes the code.
                if (pSntCode == 200) {
                    T.showLong(getActivity(), "分享成功");
                } else if (pSntCode == 40000) {/** do nothing */
                } else {
                    T.showLong(getActivity(), "分享失败[" + pSntCode + "]");
                }
            }
        });
    }

    /**
     * Clears the host's top back fragment before asking. Cancel sets it back to this fragment and
     * Exit pops the back stack. Always returns true.
     */
    @Override
    public boolean onBackPressed() {
        if (getActivity() instanceof SaveTopBackFragment) {
            ((SaveTopBackFragment) getActivity()).setTopBackFragment(null);
        }
        new AlertDialog.Builder(getActivity())
                .setMessage("退出此次编辑")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getFragmentManager().popBackStack();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof SaveTopBackFragment) {
                            ((SaveTopBackFragment) getActivity()).setTopBackFragment(PutTopicFragment.this);
                        }
                    }
                }).show();
        return true;
    }


    /**
     * Registers as the host's top back fragment while started; onStop clears it again before
     * calling super.
     */
    @Override
    public void onStart() {
        super.onStart();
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


    /**
     * Shows the cached topic type names on a wheel in a dialog. OK copies the chosen name into
     * view and the id at the same index into mTypeID, which relies on list1 being built in the
     * same order as list.
     */
    public void selectwheel(final TextView view, String title) {
        final List<CarMateModel.TypeModel> list = (List<CarMateModel.TypeModel>) App.getInstance().getDataCacheService().get("Data_CarMateType");
        final List<String> list1 = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            list1.add(list.get(i).mTypeName);
        }

        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View outerView = factory.inflate(R.layout.order_editwheelview, null);
        final WheelView wv = (WheelView) outerView.findViewById(R.id.order_wheel);


        // Offset 2 and initial selection 3 are fixed and do not depend on the current mTypeID.
        wv.setOffset(2);
        wv.setItems(list1);
        wv.setSeletion(3);


        new AlertDialog.Builder(getActivity()).setTitle(title).setView(outerView)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        view.setText(wv.getSeletedItem());
                        mTypeID = list.get(wv.getSeletedIndex()).mTypeID;
                        dialog.dismiss();
                    }
                }).show();
    }


}
