/*
 * Runs the scan-to-pay screen: it loads a distributor by the scanned QR code, takes a photo of the
 * spending list, uploads it, submits the offline cost and then pays through Alipay or WeChat. On
 * startup, init asks OtherService for the distributor, and later service results all arrive
 * through propertyChange, keyed by property name. A tap on the pay button uploads the photo, the
 * upload result triggers the cost submission, and that result starts the payment chosen by
 * mPayType. Payment outcomes are only recorded in fields (mClose, resultStatus, bundle) and are
 * read and shown in onResume, which runs once the user returns from the payment app.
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
import android.widget.PopupWindow;
import android.widget.RadioGroup;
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
import com.selvirel.carmayor.view.custom.SmartImageView;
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

/**
 * 扫码买单：上传消费清单并支付
 * 
 */
public class ByPhonePayFragment extends BaseCommonFragment implements BackFragment {

	/**
	 * Set to true from the Alipay worker thread or the WeChat receiver once a result exists, and
	 * read on the main thread in onResume; volatile keeps that handoff visible across threads.
	 */
	protected volatile boolean mClose;
	protected String resultStatus;
	protected String resultInfo;
	private View mProgressContainer;
	private TextView mName;
	private TextView mAddress;
	private EditText mInputPrice;
	private TextView mDisplayPrice;
	private SmartImageView mImage;
	private TextView mTxtRadio;
	private RadioGroup mRadioGroup;
	private SlidePopWin mTakePhotoWin;
	private ProgressDialog mDialog;
	private DistributorModel mDistriModel;
	private String mLastSavePhotoPath;
	/**
	 * Holds the pay type that went out with the cost submission (0 Alipay, 1 WeChat), so the
	 * success event and onResume can choose the matching handler.
	 */
	private int mPayType;
	private PopupWindow pop;
	protected Bundle bundle;
	/**
	 * Takes the WeChat pay result broadcast, keeps its bundle for isPaySucess and unregisters
	 * itself, so only the first result of each payment is stored.
	 */
	private BroadcastReceiver mWeiXinReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("Action_WeixinPay".equals(intent.getAction())) {
				mClose = true;
				bundle = intent.getBundleExtra("pay_wx_data");
				LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
			}

		}
	};

	/**
	 * 创建Fragment
	 * 
	 * @param qrCode //二维码
	 */
	public static ByPhonePayFragment create(String qrCode) {
		// The QR code is passed as an argument so that init can read it back with getArguments
		// after the fragment is recreated.
		ByPhonePayFragment frag = new ByPhonePayFragment();
		Bundle bundle = new Bundle();
		bundle.putString("QRCode", qrCode);
		frag.setArguments(bundle);

		return frag;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_byphone_pay;
	}

	@Override
	protected void init() {
		super.init();

		mProgressContainer = (View) findViewById(R.id.progressContainer);
		mName = (TextView) findViewById(R.id.txtName);
		mAddress = (TextView) findViewById(R.id.txtAddress);
		mInputPrice = (EditText) findViewById(R.id.inputPrice);
		mInputPrice.addTextChangedListener(getPriceWatcher());

		mTxtRadio = (TextView) findViewById(R.id.txtRadio);

		mImage = (SmartImageView) findViewById(R.id.image);
		mImage.setOnClickListener(this);
		mImage.setRatio(1.3562992f);

		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mDisplayPrice = (TextView) findViewById(R.id.displayPrice);

		initPopWin();

		// 提交
		int[] ids = new int[] { R.id.btnPay, R.id.image, R.id.photoTips };
		// Some of these ids may be missing from the layout, so each one is null-checked before it
		// gets the click listener.
		for (int i = 0; i < ids.length; i++) {
			if (findViewById(ids[i]) != null) {
				((View) findViewById(ids[i])).setOnClickListener(this);
			}
		}

		initProgressDialog();// 初始化上传进度条
		// 取数据
		App.getInstance().getService("Other_Service", OtherService.class).asyncGetMerByQR(this, getArguments().getString("QRCode"));
	}

	/**
	 * 加载经销商的信息
	 * 
	 * @param model
	 */
	private void load(DistributorModel model) {
		// The model is kept because the cost submission later needs its mDistributorID; until this
		// runs, mDistriModel is null.
		mDistriModel = model;
		mName.setText(model.mDistributorName);
		mAddress.setText("地址:" + model.mAddress);

		DecimalFormat tempDF = new DecimalFormat("0");
		// The ratio becomes a whole-number percent, for example mRatio 0.156 gives 15.6, which
		// formats as "16".
		String percent = tempDF.format(model.mRatio * 100.0);// 百分比(去掉小数点)
		mTxtRadio.setText(getResources().getString(R.string.byphone_pay_tip, percent));
	}

	/**
	 * 初始化进度条
	 */
	private void initProgressDialog() {
		// The dialog cannot be cancelled by the user, so it stays up until the upload-finished
		// event dismisses it.
		mDialog = new ProgressDialog(getActivity());
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setIcon(R.drawable.ic_launcher);
		mDialog.setTitle("上传图片");
		mDialog.setMax(100);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);

		// Property names are matched without regard to case, and each branch handles one stage of
		// the chain: distributor loaded, upload progress, upload done, cost submitted.
		if ("Pro_DistributorInfo".equalsIgnoreCase(evt.getPropertyName())) {
			// 经销商信息
			T.showShort(getActivity(), "获取经销商信息成功");
			load((DistributorModel) evt.getNewValue());

			mProgressContainer.setVisibility(View.GONE);
		} else if ("Pro_UploadImage_Progress".equalsIgnoreCase(evt.getPropertyName())) {
			// Prefixing "" turns a null value into the text "null", which is not empty, so
			// parseInt would then throw.
			if (!TextUtils.isEmpty("" + evt.getNewValue())) {
				int progress = Integer.parseInt(evt.getNewValue().toString());

				// Values of 100 or more are not applied; the dialog is closed only by the
				// upload-finished event.
				if (progress < 100) {
					mDialog.setProgress(progress);
				}
			}
		} else if ("Pro_Up_Load_Image".equalsIgnoreCase(evt.getPropertyName())) {
			// 图片上传成功之后提交线下消费
			mDialog.dismiss();

			String price = mInputPrice.getText().toString();

			@SuppressWarnings("unchecked")
			List<ImageModel> models = (List<ImageModel>) evt.getNewValue();
			// Only a single image is uploaded, so the URL of the first returned model is sent with
			// the cost.
			String imgUrl = models.get(0).mImgUrl;
			int id = mRadioGroup.getCheckedRadioButtonId();
			// The btn_one radio button means Alipay (0); any other selection, or none (-1), is
			// taken as WeChat (1).
			int payType = (id == R.id.btn_one) ? 0 : 1;
			mPayType = payType;
			App.getInstance().getService("UpLoad_Service", UpLoadService.class).asyncUnderLineCost(this, mDistriModel.mDistributorID, price, imgUrl, payType);
		} else if ("Pro_UnderlineCost_Success"
				.equalsIgnoreCase(evt.getPropertyName())) {
			// Handling follows the payType sent with the cost submission.
			int payType = mPayType;// 0=支付宝；1=微信
			if (payType == 0) {
				handleAlipay((JSONObject) evt.getNewValue());
			} else if (1 == payType) {
				handleWXPay((JSONObject) evt.getNewValue());
			}
		}
	}

	/**
	 * 支付宝
	 */
	private void handleAlipay(JSONObject obj) {
		// PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread, and its
		// result is only stored in fields for onResume to read.
		final String data = obj.optString("data");
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(getActivity());
				// 调用支付接口，获取支付结果
				String result = alipay.pay(data);

				// PayResult splits the raw result string; only the status code and info are kept,
				// and isPaySucess reads the status.
				PayResult payResult = new PayResult(result);
				// 结果在onResume中处理，resultStatus为“9000”代表支付成功
				resultInfo = payResult.getResult();
				resultStatus = payResult.getResultStatus();
				mClose = true;
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 微 信
	 */
	private void handleWXPay(JSONObject json) {
		// Unregistering first means that a repeated payment leaves just one registration of the
		// receiver.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mWeiXinReceiver);
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mWeiXinReceiver, new IntentFilter("Action_WeixinPay"));// 注册微信支付回调广播接收
		// Each field of the server's "data" object is copied into the PayReq under the key the
		// server uses for it.
		JSONObject data = json.optJSONObject("data");
		IWXAPI msgApi = WXAPIFactory.createWXAPI(getActivity(), null);
		PayReq req = new PayReq();
		req.appId = data.optString("appid"); // 应用ID
		req.partnerId = data.optString("partnerid"); // 商户id
		req.prepayId = data.optString("prepayid"); // Prepay id
		req.packageValue = data.optString("package"); // 扩展字段
		req.nonceStr = data.optString("noncestr"); // 随机字符串
		req.timeStamp = data.optString("timestamp"); // unix时间戳
		req.sign = data.optString("sign"); // 签名订单信息
		// The app is registered with the appId from the order before sending the request, and the
		// result later comes back through the Action_WeixinPay broadcast.
		msgApi.registerApp(req.appId);
		msgApi.sendReq(req);
	}

	/**
	 * 同步显示输入的价格
	 */
	private SimpleWatcher getPriceWatcher() {
		return new SimpleWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The price is mirrored as typed, for example "12.5" shows as "￥12.5", and
				// clearing the field clears the display.
				if (TextUtils.isEmpty(s.toString())) {
					mDisplayPrice.setText("");
				} else {
					mDisplayPrice.setText("￥" + s.toString());
				}
			}
		};
	}

	protected void initPopWin() {
		// The two slide-up buttons are handled in onClick, where btnTop opens the camera and
		// btnBottom opens the gallery picker.
		mTakePhotoWin = new SlidePopWin(getActivity(), this);
		mTakePhotoWin.setTop(0, "拍照");
		mTakePhotoWin.setBottom(0, "从相册选择");

		initTips();
	}

	private void initTips() {
		// Builds a full-screen tips overlay; it can be closed with its close button or by a tap
		// outside its container view.
		pop = new PopupWindow(getActivity());
		final View view = getActivity().getLayoutInflater().inflate(R.layout.take_photo_tips, null);
		View takePhotoView = (View) view.findViewById(R.id.close);
		takePhotoView.setOnClickListener(new View.OnClickListener() {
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
		view.setOnTouchListener(new View.OnTouchListener() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The container's bounds are read on each touch, so they reflect the current
				// layout.
				int height = view.findViewById(R.id.container).getTop();
				int left = view.findViewById(R.id.container).getLeft();
				int right = view.findViewById(R.id.container).getRight();
				int bottom = view.findViewById(R.id.container).getBottom();
				// Here x holds the vertical touch coordinate and y the horizontal one, which is
				// why x is tested against top and bottom and y against left and right.
				int y = (int) event.getX();
				int x = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 点击内容区域之外时关闭
					if (x < height || x > bottom || y < left || y > right) {
						pop.dismiss();
					}
				}
				// Returning true consumes every touch on the overlay, so nothing beneath it gets
				// touches.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// The back button and onBackPressed both ask for confirmation before popping this
		// fragment.
		if (id == R.id.back) {
			new AlertDialog.Builder(getActivity())
					.setMessage("退出此次编辑")
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 返回
							getFragmentManager().popBackStack();
						}
					}).setNegativeButton("取消", null).show();
		} else if (id == R.id.btnPay) {//确认支付
			String price = mInputPrice.getText().toString();
			String UnderLineImageUr = (String) mImage.getTag();

			// The price must be a non-empty positive number, and the image tag must hold a local
			// path, which displayPhoto sets only once a photo file exists.
			if (TextUtils.isEmpty(price) || !Util.isPositiveNumber(price)) {
				T.showShort(getActivity(), "请输入消费总额");
			} else if (TextUtils.isEmpty(UnderLineImageUr)) {
				T.showShort(getActivity(), "消费清单图片不能为空");
			} else {
				mDialog.show();
				// 上传到图片服务器
				List<ImageModel> models = new ArrayList<ImageModel>();
				// The upload reports progress as Pro_UploadImage_Progress and finishes with
				// Pro_Up_Load_Image, which goes on to submit the cost.
				models.add(new ImageModel(createThumb((String) mImage.getTag()), ""));
				App.getInstance().getService("UpLoad_Service", UpLoadService.class).asyncUpLoadImage(this, models, "comment");
			}
		} else if (id == R.id.image) {
			// Clicks on the image and on the photo tips both anchor their popups to the activity's
			// container view.
			mTakePhotoWin.showAtLocation((View) getActivity().findViewById(R.id.container), Gravity.BOTTOM, 0, 0);
		} else if (id == R.id.btnTop) {
			takePhoto();
		} else if (id == R.id.btnBottom) {
			pickPhoto();
		} else if (id == R.id.photoTips) {
			pop.showAtLocation((View) getActivity().findViewById(R.id.container),
					Gravity.NO_GRAVITY, 0, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The photo chooser is dismissed whatever the outcome, including a cancelled capture.
		if (mTakePhotoWin != null) {
			mTakePhotoWin.dismiss();
		}
		switch (requestCode) {
			// Request 1 is the camera started in takePhoto, which writes to mLastSavePhotoPath; if
			// the capture is cancelled, no file exists and displayPhoto leaves the image
			// unchanged.
			case 1:
				displayPhoto();
				break;
			case 2:
				// Request 2 is the gallery picker; without a returned Uri, nothing is copied or
				// shown.
				if (data == null || data.getData() == null) {
				} else {
					saveImage(data);
					displayPhoto();
				}
				break;
		}
	}

	protected void takePhoto() {
		// Photos go to a carmayor/image folder under the external cache, which is created on
		// demand.
		String path = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator + "carmayor/image/";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		// A random UUID name keeps each capture from overwriting an earlier one.
		mLastSavePhotoPath = path + UUID.randomUUID().toString() + ".png";

		Uri outuri = Uri.fromFile(new File(mLastSavePhotoPath));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outuri);
		startActivityForResult(intent, 1);
	}

	protected void pickPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 2);
	}

	/**
	 * Copies the picked content into the cache folder so that, like camera photos, it has a local
	 * file path for display and upload.
	 */
	protected void saveImage(Intent intent) {
		if (intent != null
				&& intent.getData() != null) {
			Uri uri = intent.getData();

			InputStream instream = null;
			try {
				instream = getActivity().getContentResolver().openInputStream(uri);

				String path = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator + "carmayor/image/";
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				mLastSavePhotoPath = path + UUID.randomUUID().toString() + ".png";
				FileOutputStream outstream = new FileOutputStream(new File(mLastSavePhotoPath));

				Util.copyFile(instream, outstream, true, true);
			} catch (IOException e) {
				// Clearing the path on failure makes displayPhoto return without changing the
				// current image.
				mLastSavePhotoPath = "";
				Log.e("", e);
			} finally {
				if (instream != null) {
					try {
						instream.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	protected void displayPhoto() {
		// An empty path means there is no new photo, for example after a failed copy or after this
		// photo has already been shown.
		if (TextUtils.isEmpty(mLastSavePhotoPath)) {
			return;
		}
		File file = new File(mLastSavePhotoPath);
		if (file.exists()) {
			// The tag holds the local path that the pay button later checks and uploads.
			mImage.setTag(mLastSavePhotoPath);
			mImage.setImageURI(Uri.fromFile(new File(mLastSavePhotoPath)));
			// The path is cleared once used so that a later result cannot show the same file
			// again.
			mLastSavePhotoPath = "";
		}
	}

	@Override
	public void onResume() {
		// The pay result is checked before super.onResume, on every return to this fragment,
		// including after the Alipay or WeChat screens.
		isPaySucess();
		super.onResume();
	}

	private void isPaySucess() {
		// The flag is reset first, so each payment result is reported once.
		if (mClose) {// mClose为true说明已经得到了支付结果
			mClose = false;
			try {
				int payType = mPayType;
				if (payType == 0) {
					// Status "9000" means success and closes the screen, "6001" is reported as a
					// cancel, and any other status counts as a failure.
					if (TextUtils.equals(resultStatus, "9000")) {
						T.showShort(getActivity(), "支付成功");

						getFragmentManager().popBackStack();
					} else if (TextUtils.equals(resultStatus, "6001")) {
						T.showShort(getActivity(), "取消支付");
					} else {
						T.showShort(getActivity(), "支付失败");
					}
				} else if (1 == payType) {
					// The receiver is unregistered again here, which does nothing if it already
					// unregistered itself.
					LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mWeiXinReceiver);
					// WeChat error code 0 means success and -2 is reported as a cancel; any other
					// code is shown as a failure.
					int r = bundle.getInt("_wxapi_baseresp_errcode");
					if (r == 0) {
						T.showShort(getActivity(), "支付成功");
						getFragmentManager().popBackStack();
					} else if (r == -2) {
						T.showShort(getActivity(), "取消支付");
					} else {
						T.showShort(getActivity(), "支付失败");
					}

				}
			} catch (Exception e) {
				// Any exception while reading the result, such as a missing bundle, is only
				// logged, and no message is shown.
				Log.e("err", e);
			}
		}
	}

	/**
	 * The fragment drops its registration with the activity while the dialog is showing, and
	 * cancelling the dialog or pressing its negative button registers it again; returning true
	 * marks the back press as handled.
	 */
	@Override
	public boolean onBackPressed() {
		// 取消主Activity管理的Fragment
		if (getActivity() instanceof SaveTopBackFragment) {
			((SaveTopBackFragment) getActivity()).setTopBackFragment(null);
		}

		new AlertDialog.Builder(getActivity())
				.setMessage("退出此次编辑")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 返回
						getFragmentManager().popBackStack();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						restoreTopBackFragment();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						restoreTopBackFragment();
					}
				}).show();

		return true;
	}

	/**
	 * Registers this fragment with the activity again, matching what onStart does, when the user
	 * decides not to leave.
	 */
	private void restoreTopBackFragment() {
		if (getActivity() instanceof SaveTopBackFragment) {
			((SaveTopBackFragment) getActivity()).setTopBackFragment(this);
		}
	}

	@Override
	public void onStart() {
		// The fragment registers itself only while started, so the activity sends back presses
		// here only while it is visible.
		super.onStart();

		// 设置主Activity管理的Fragment
		if (getActivity() instanceof SaveTopBackFragment) {
			((SaveTopBackFragment) getActivity()).setTopBackFragment(this);
		}
	}

	/**
	 * The registration is cleared before super.onStop, matching the setup done in onStart.
	 */
	@Override
	public void onStop() {
		// 取消主Activity管理的Fragment
		if (getActivity() instanceof SaveTopBackFragment) {
			((SaveTopBackFragment) getActivity()).setTopBackFragment(null);
		}

		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Removes any WeChat receiver registration that is still active so that it does not
		// outlive the fragment.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mWeiXinReceiver);
		super.onDestroy();
	}
}
