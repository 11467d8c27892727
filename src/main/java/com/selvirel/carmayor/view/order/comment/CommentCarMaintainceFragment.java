/*
 * Collects a customer's comment on a maintenance order (a star rating, text, price paid, mileage,
 * a hide checkbox and one photo) and submits it through UpLoadService. The photo comes from the
 * camera (request code 1) or the gallery (request code 2). Either way its path lands in imagePath,
 * and refreshImagePreview then moves it into photoView's tag, which submit reads. Submitting first
 * uploads a thumbnail of that photo, and the service reports back through propertyChange events:
 * progress, upload done (which sends the comment itself), comment saved, or failure. Back presses
 * are intercepted only between onStart and onStop.
 */
package com.selvirel.carmayor.view.order.comment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.ActivityCallback;
import com.selvirel.carmayor.OnBackPressListener;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.ImageModel;
import com.selvirel.carmayor.service.OrderService;
import com.selvirel.carmayor.service.UpLoadService;
import com.selvirel.carmayor.util.Util;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.SlidePopWin;
import com.selvirel.carmayor.view.custom.SmartImageView;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public class CommentCarMaintainceFragment extends BaseCommonFragment implements RatingBar.OnRatingBarChangeListener, OnBackPressListener {
	private ProgressDialog progressDialog;
	PopupWindow tipsPopup;
	private SmartImageView photoView;
	private View progressContainer;
	private RatingBar ratingBar;
	private EditText priceEdit;
	private EditText distanceEdit;
	private EditText contentEdit;
	private CheckBox hiddenCheckBox;
	private TextView ratingTips;
	private SlidePopWin photoPicker;
	/**
	 * Path of a photo not yet previewed. launchCamera sets it before the camera writes there, and
	 * saveImageFromIntent sets it while copying a gallery image. refreshImagePreview moves it into
	 * photoView's tag and then clears it.
	 */
	private String imagePath;

	/**
	 * The keys "ordersid" and "saleproductid" are read back in propertyChange when the comment is
	 * sent, so both places must use the same names.
	 */
	public static CommentCarMaintainceFragment newInstance(String mOrderId,String mSaleProductId) {
		CommentCarMaintainceFragment fragment = new CommentCarMaintainceFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ordersid", mOrderId);
		bundle.putString("saleproductid", mSaleProductId);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Builds the full-screen tips popup but does not show it; onClick shows it when photoTips is
	 * tapped. A width and height of -1 are the platform's match-parent value.
	 */
	private void showTipsPopup() {
		tipsPopup = new PopupWindow(getActivity());
		View view = getActivity().getLayoutInflater().inflate(R.layout.take_photo_tips, null);
		view.findViewById(R.id.close).setOnClickListener(new TipsCloseListener(this));
		tipsPopup.setContentView(view);
		tipsPopup.setWidth(-1);
		tipsPopup.setHeight(-1);
		// semi-transparent black background
		tipsPopup.setBackgroundDrawable(new ColorDrawable(-1610612736));
		tipsPopup.setAnimationStyle(R.style.PopupAnimation);
		tipsPopup.setOutsideTouchable(true);
		tipsPopup.setTouchable(true);
		tipsPopup.setFocusable(true);
		tipsPopup.update();
		view.setOnTouchListener(new TipsTouchListener(this, view));
	}

	/**
	 * Style 1 is the platform's horizontal bar, and a max of 100 lets the percent values from
	 * propertyChange be used directly. It cannot be cancelled, so only an upload result or a
	 * failure event closes it.
	 */
	private void showUploadProgress() {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(1);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setIcon(R.drawable.ic_launcher);
		progressDialog.setTitle("上传图片");
		progressDialog.setMax(100);
		progressDialog.show();
	}

	/**
	 * This fragment is passed to the picker, and onClick maps btnTop to launchCamera and btnBottom
	 * to pickImageFromGallery. The tips popup is built here too, so both exist before any click.
	 */
	protected void setupPhotoPicker() {
		photoPicker = new SlidePopWin(getActivity(), this);
		photoPicker.setTop(0, "拍照");
		photoPicker.setBottom(0, "从相册选择");
		showTipsPopup();
	}

	// Copies the picked image into the app's external cache directory
	protected void saveImageFromIntent(Intent data) {
		if (data != null) {
			if (data.getData() != null) {
				Uri selectedImage = data.getData();
				InputStream is = null;
				try {
					is = getActivity().getContentResolver().openInputStream(selectedImage);
					String saveDir = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator + "carmayor/image/";
					File saveDirFile = new File(saveDir);
					if (!saveDirFile.exists()) {
						saveDirFile.mkdirs();
					}
					// A random UUID name keeps each pick from overwriting an earlier file in the
					// shared cache folder.
					String file = saveDir + UUID.randomUUID().toString() + ".png";
					File bitPic = new File(file);
					// imagePath is set before copying, so if the copy throws, the path may name a
					// file that was never written; refreshImagePreview shows it only if the file
					// exists.
					imagePath = file;
					Util.copyFile(is, new FileOutputStream(bitPic), true, true);
				} catch (IOException e) {
					Log.e("", e);
				} finally {
					// Closes the content stream on every path; a failure while closing is ignored.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		// The listener is cleared while the exit dialog is open, and the Cancel button registers
		// this fragment again. Returning true reports that the press was handled.
		if (getActivity() instanceof ActivityCallback) {
			((ActivityCallback) getActivity()).setOnBackPressListener(null);
		}
		new AlertDialog.Builder(getActivity()).setMessage("退出此次编辑")
				.setPositiveButton("退出", new BackPressExitListener(this)).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								if (getActivity() instanceof ActivityCallback)
									((ActivityCallback) getActivity())
											.setOnBackPressListener(CommentCarMaintainceFragment.this);
							}
						})
				.show();
		return true;
	}

	@Override
	protected void init() {
		super.init();
		progressContainer = findView(R.id.progressContainer);
		contentEdit = findView(R.id.editContent);
		distanceEdit = findView(R.id.editDistance);
		priceEdit = findView(R.id.editPrice);

		ratingBar = findView(R.id.ratingBar);
		ratingBar.setOnRatingBarChangeListener(this);
		ratingTips = findView(R.id.tips);

		hiddenCheckBox = findView(R.id.mCheckHidden);

		photoView = findView(R.id.image);
		// Fixes the width-to-height ratio of the photo preview.
		photoView.setRatio(1.3562992F);
		setupPhotoPicker();
		
		// The null check skips any of these views that the layout does not contain.
		int[] ids = { R.id.btnSubmit, R.id.image, R.id.photoTips};

		for (int i = 0; i < ids.length; i++) {
			if (findView(ids[i]) != null) {
				findView(ids[i]).setOnClickListener(this);
			}
		}

	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_order_comment_maintaince;
	}

	/**
	 * The tag set here is what submit checks and uploads, so a photo counts as chosen only once
	 * this runs with an existing file. If a camera capture is cancelled, no file exists and the
	 * previous tag stays.
	 */
	protected void refreshImagePreview() {
		File file = new File(imagePath);
		if (file.exists()) {
			photoView.setTag(imagePath);
			photoView.setImageURI(Uri.fromFile(new File(imagePath)));
			imagePath = "";
		}
	}

	protected void launchCamera() {
		String saveDir = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator + "carmayor/image/";
		File saveDirFile = new File(saveDir);
		if (!saveDirFile.exists()) {
			saveDirFile.mkdirs();
		}
		String filePath = saveDir + UUID.randomUUID().toString() + ".png";
		imagePath = filePath;
		Uri saveUri = Uri.fromFile(new File(filePath));
		// Passing the "output" extra makes the camera write the full image to saveUri. Request
		// code 1 later routes the result to refreshImagePreview.
		Intent mIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		mIntent.putExtra("output", saveUri);
		startActivityForResult(mIntent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker is dismissed for every result, including cancelled ones.
		if (photoPicker != null) {
			photoPicker.dismiss();
		}
		switch (requestCode) {
		// resultCode is not checked here; whether the file at imagePath exists decides if the
		// preview changes.
		case 1:
			refreshImagePreview();
			break;
		case 2:
			// Only a result that carries a content URI is copied and previewed.
			if (data != null && data.getData() != null) {
				saveImageFromIntent(data);
				refreshImagePreview();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			new AlertDialog.Builder(getActivity()).setMessage("退出此次编辑")
					.setPositiveButton("退出", new ExitEditListener(this)).setNegativeButton("取消", null)
					.show();
		} else if (v.getId() == R.id.btnSubmit) {
			// Fields are checked in order, and only the first empty one raises a toast. The last
			// check requires a photo to have been previewed.
			if (TextUtils.isEmpty(contentEdit.getText().toString())) {
				T.showShort(getActivity(), "评论内容不能为空");
			} else if (TextUtils.isEmpty(priceEdit.getText().toString())) {
				T.showShort(getActivity(), "保单实收金额不能为空");
			} else if (TextUtils.isEmpty(distanceEdit.getText().toString())) {
				T.showShort(getActivity(), "行驶公里数不能为空");
			} else if (TextUtils.isEmpty((String) photoView.getTag())) {
				T.showShort(getActivity(), "保单图片不能为空");
			} else {
				// The upload is asynchronous. The container and dialog stay up until
				// propertyChange gets the comment-saved event or a failure.
				progressContainer.setVisibility(View.VISIBLE);
				showUploadProgress();
				List<ImageModel> images = new ArrayList<ImageModel>();
				// Exactly one image is uploaded: a thumbnail made from the previewed path.
				images.add(new ImageModel(createThumb((String) photoView.getTag()), ""));
				App.getInstance().getService(
						"UpLoad_Service", UpLoadService.class).asyncUpLoadImage(this,
						images, "comment");
			}
		} else if (v.getId() == R.id.image) {
			// Gravity 80 is the platform's bottom gravity, so the picker appears along the bottom
			// of the container.
			photoPicker.showAtLocation(
					(View) getActivity().findViewById(R.id.container), 80, 0, 0);
		} else if (v.getId() == R.id.btnTop) {
			launchCamera();
		} else if (v.getId() == R.id.btnBottom) {
			pickImageFromGallery();
		} else if (v.getId() == R.id.photoTips) {
			tipsPopup.showAtLocation((View) getActivity().findViewById(R.id.container), 0, 0, 0);
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Enforces a minimum of one star. For example, clearing the bar to 0 sets progress to 1,
		// and the label becomes "极差".
		if (1.0f > rating) {
			ratingBar.setProgress(1);
		}
		// Progress values 1 to 5 each pick a label; any other value leaves the label unchanged.
		switch (ratingBar.getProgress()) {
		case 1:
			ratingTips.setText("极差");
			break;
		case 2:
			ratingTips.setText("较差");
			break;
		case 3:
			ratingTips.setText("一般");
			break;
		case 4:
			ratingTips.setText("较好");
			break;
		case 5:
			ratingTips.setText("很好");
			break;
		default:
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering here and clearing in onStop means back presses reach this fragment only
		// while it is started.
		if (getActivity() instanceof ActivityCallback) {
			((ActivityCallback) getActivity()).setOnBackPressListener(this);
		}
	}

	@Override
	public void onStop() {
		if (getActivity() instanceof ActivityCallback) {
			((ActivityCallback) getActivity()).setOnBackPressListener(null);
		}
		super.onStop();
	}

	protected void pickImageFromGallery() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction("android.intent.action.GET_CONTENT");
		// Request code 2 tells onActivityResult to copy the returned image before previewing it.
		startActivityForResult(intent, 2);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		if ("Pro_UploadImage_Progress".equalsIgnoreCase(evt.getPropertyName())) {
			if (!TextUtils.isEmpty(evt.getNewValue() + "")) {
				int percent = Integer.parseInt(evt.getNewValue().toString());
				// For example, "45" sets the bar to 45. A value of 100 is skipped because the
				// dialog closes on the upload-done event.
				if (percent < 100) {
					progressDialog.setProgress(percent);
				}
			}
		} else if ("Pro_Up_Load_Image".equalsIgnoreCase(evt.getPropertyName())) {
			progressDialog.dismiss();
			JSONArray images = new JSONArray();
			// Each uploaded image's URL goes into a JSON array. If the list is empty, an empty
			// string is sent in place of the array.
			List<?> data = (List<?>) evt.getNewValue();
			if (data != null && data.size() > 0) {
				for (int i = 0; i < data.size(); i++) {
					images.put(((ImageModel) data.get(i)).mImgUrl + "");
				}
			}
			String mContent = contentEdit.getText().toString();
			String mOrdersId = getArguments().getString("ordersid");
			String mSaleProductId = getArguments().getString("saleproductid");
			// The score sent is the rating bar's progress, and the hide checkbox is sent as "1" or
			// "0".
			int scoreId = ratingBar.getProgress();
			boolean isCheck = hiddenCheckBox.isChecked();
			String mPrice = priceEdit.getText().toString();
			String mMileage = distanceEdit.getText().toString();

			App.getInstance().getService(
					"UpLoad_Service", UpLoadService.class).commentMaintaince(this,
					mOrdersId, mContent, mSaleProductId, scoreId + "",
					images.length() > 0	? images.toString() : "", (isCheck ? 1 : 0) + "",
					mMileage, mPrice);
		} else if ("Pro_Product_Comment".equalsIgnoreCase(evt.getPropertyName())) {
			progressContainer.setVisibility(View.GONE);
			T.showShort(getActivity(), (String) evt.getNewValue());
			// Fires an order-list-changed event through OrderService, then leaves this screen by
			// popping the back stack.
			App.getInstance().getService("Order_Service", OrderService.class).fire("Pro_OrderList_Changed", "");
			getFragmentManager().popBackStack();
		}else if("Pro_Fail".equalsIgnoreCase(evt.getPropertyName())){
			// A failure closes the dialog and container so the user can edit and submit again; the
			// event's value is shown as the message.
			progressDialog.dismiss();
			progressContainer.setVisibility(View.GONE);
			T.showShort(getActivity(), (String) evt.getNewValue());
		}
	}
}
