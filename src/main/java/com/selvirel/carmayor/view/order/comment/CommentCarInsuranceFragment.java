/*
 * Lets a user rate and review a car insurance order: star rating, text, amount paid, policy year
 * and type, a hide flag and one required photo of the policy, taken with the camera or picked from
 * the gallery. Submitting first uploads the photo through UpLoadService. When the upload result
 * arrives in propertyChange, the comment is sent with the returned image URLs, and a success event
 * refreshes the order list and pops the fragment. The chosen photo's path travels through
 * imagePath, which survives recreation, into the image view's tag, which submit reads. Between
 * onStart and onStop the fragment is the activity's back-press listener, so leaving asks for
 * confirmation.
 */
package com.selvirel.carmayor.view.order.comment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.selvirel.carmayor.ActivityCallback;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.OnBackPressedListener;
import com.selvirel.carmayor.R;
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
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

public class CommentCarInsuranceFragment extends BaseCommonFragment implements
		OnRatingBarChangeListener, OnSeekBarChangeListener, OnBackPressedListener {

	public CommentCarInsuranceFragment() {
		super();
	}

	/**
	 * The two values are stored under the keys ordersid and saleproductid, which propertyChange
	 * reads back when it sends the comment.
	 */
	public static CommentCarInsuranceFragment newInstance(String ordersid,
			String productId) {
		CommentCarInsuranceFragment newFragment = new CommentCarInsuranceFragment();
		Bundle args = new Bundle();
		args.putString("ordersid", ordersid);
		args.putString("saleproductid", productId);
		newFragment.setArguments(args);
		return newFragment;
	}

	private CheckBox hiddenCheckBox;

	private EditText priceEdit;

	private RatingBar ratingBar;

	private SmartImageView imageView;

	private TextView contentEdit, tipsText;

	private SlidePopWin photoChooser;

	private ProgressDialog uploadDialog;

	private TextView minYearText, maxYearText, currentYearText;

	private SeekBar yearSeekBar;

	private View progressContainer;

	private RadioGroup radioGroup;

	private void initYearPicker() {
		currentYearText = findView(R.id.current);
		yearSeekBar = findView(R.id.seekBar);
		yearSeekBar.setOnSeekBarChangeListener(this);

		minYearText = findView(R.id.minYear);
		maxYearText = findView(R.id.maxYear);
		minYearText.setText("2000年");
		// The upper bound follows the device clock's current year, so the selectable range grows
		// without code changes.
		Calendar c = Calendar.getInstance();
		int max_year = c.get(Calendar.YEAR);
		maxYearText.setText(max_year + "年");
		// the seek bar position is the offset from the year 2000
		yearSeekBar.setMax(max_year - 2000);
	}

	PopupWindow tipsPopup;

	/**
	 * Builds a full-screen, dimmed, focusable popup from take_photo_tips; its close button and any
	 * touch outside its content dismiss it.
	 */
	private void initTipsPopup() {
		tipsPopup = new PopupWindow(getActivity());
		final View view = getActivity().getLayoutInflater().inflate(
				R.layout.take_photo_tips, null);
		view.findViewById(R.id.close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tipsPopup.dismiss();
					}
				});
		tipsPopup.setContentView(view);
		tipsPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		tipsPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		tipsPopup.setBackgroundDrawable(new ColorDrawable(0xa0000000));
		tipsPopup.setAnimationStyle(R.style.PopupAnimation);
		tipsPopup.setOutsideTouchable(true);
		tipsPopup.setTouchable(true);
		tipsPopup.setFocusable(true);
		tipsPopup.update();

		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Rect r = new Rect();
				view.getGlobalVisibleRect(r);
				// Returning false below lets the touch continue to normal handling whether or not
				// the popup was closed.
				if (!r.contains((int) event.getX(), (int) event.getY()))
					tipsPopup.dismiss();
				return false;
			}
		});
	}

	/**
	 * A new dialog with range 0 to 100 is created on every submit and cannot be cancelled by the
	 * user; propertyChange advances it and dismisses it on the upload result or on failure.
	 */
	private void showUploadProgress() {
		uploadDialog = new ProgressDialog(getActivity());
		uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		uploadDialog.setCancelable(false);
		uploadDialog.setCanceledOnTouchOutside(false);
		uploadDialog.setIcon(R.drawable.ic_launcher);
		uploadDialog.setTitle("上传图片");
		uploadDialog.setMax(100);
		uploadDialog.show();
	}

	/**
	 * The top entry (take photo) and bottom entry (choose from album) report back through onClick
	 * as btnTop and btnBottom, which call takePhoto and pickImage.
	 */
	protected void initPhotoChooser() {
		photoChooser = new SlidePopWin(getActivity(), this);
		photoChooser.setTop(0, "拍照");
		photoChooser.setBottom(0, "从相册选择");
		initTipsPopup();
	}

	/**
	 * Holds the path of a photo that is being captured or copied, until refreshImagePreview moves
	 * it into the image view's tag and clears it.
	 */
	private String imagePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring the path lets a camera result still find its file if the fragment was
		// recreated while the camera app was open.
		if (savedInstanceState != null)
			imagePath = savedInstanceState.getString("imagePath");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}

	// copies the picked image into the app's external cache directory
	protected void saveImageFromIntent(Intent data) {
		// Runs only for the gallery request. The content URI is streamed into a new file with a
		// random UUID name and a .png suffix, and imagePath ends up holding that file's full path.
		if (data != null && data.getData() != null) {
			InputStream is = null;
			try {
				Uri uri = data.getData();
				is = getActivity().getContentResolver().openInputStream(uri);
				imagePath = getActivity().getExternalCacheDir()
						.getAbsoluteFile()
						+ File.separator
						+ "carmayor/image/";
				File file2 = new File(imagePath);
				if (!file2.exists())
					file2.mkdirs();
				imagePath = imagePath + UUID.randomUUID().toString() + ".png";
				Util.copyFile(is, new FileOutputStream(new File(imagePath)), true,
						true);
			} catch (IOException e) {
				// A failed copy is logged and its partial file is removed. The preview step that
				// follows shows the file only if it exists.
				Log.e("", e);
				if (imagePath != null)
					new File(imagePath).delete();
				imagePath = "";
			} finally {
				// Errors while closing the input stream are ignored, so they never undo a copy
				// that succeeded.
				try {
					if (is != null)
						is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public boolean onBackPressed() {
		// The listener is removed while the dialog is open; Cancel puts it back and Exit pops the
		// back stack.
		if (getActivity() instanceof ActivityCallback)
			((ActivityCallback) getActivity()).setBackPressedListener(null);
		new AlertDialog.Builder(getActivity())
				.setMessage("退出此次编辑")
				.setPositiveButton("退出",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								getFragmentManager().popBackStack();
							}
						}).setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialogInterface, int i) {
								if (getActivity() instanceof ActivityCallback)
									((ActivityCallback) getActivity())
											.setBackPressedListener(CommentCarInsuranceFragment.this);
							}
						}).show();
		return true;
	}

	@Override
	protected void init() {
		super.init();
		initYearPicker();
		progressContainer = findView(R.id.progressContainer);
		contentEdit = findView(R.id.editContent);
		priceEdit = findView(R.id.editPrice);
		ratingBar = findView(R.id.ratingBar);
		ratingBar.setOnRatingBarChangeListener(this);
		tipsText = findView(R.id.tips);
		hiddenCheckBox = findView(R.id.mCheckHidden);
		imageView = findView(R.id.image);
		imageView.setRatio(1.3562992f);
		radioGroup = findView(R.id.radioGroup);
		initPhotoChooser();
		// Each id is looked up before a listener is attached, so an id missing from the layout is
		// skipped.
		int[] ids = { R.id.btnSubmit, R.id.image, R.id.photoTips };
		for (int i = 0; i < ids.length; i++) {
			if (findView(ids[i]) != null)
				findView(ids[i]).setOnClickListener(this);
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_order_comment_insurance;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		// Upload progress arrives as a value parsed as an integer; only values below 100 move the
		// bar, and the dialog is closed by the upload result event.
		if ("Pro_UploadImage_Progress".equalsIgnoreCase(event
				.getPropertyName())) {
			if (!TextUtils.isEmpty(event.getNewValue() + "")) {
				int p = Integer.parseInt(event.getNewValue().toString());
				if (p < 100)
					uploadDialog.setProgress(p);
			}
		} else if ("Pro_Up_Load_Image".equalsIgnoreCase(event
				.getPropertyName())) {
			// Second step of submit: the upload has finished, so the comment itself is sent with
			// the form's current values.
			uploadDialog.dismiss();
			JSONArray array = new JSONArray();
			@SuppressWarnings("unchecked")
			List<ImageModel> list = (List<ImageModel>) event.getNewValue();
			String imageUrl = "";
			// Each uploaded image's URL becomes one string in a JSON array, so two images with
			// URLs a and b give ["a","b"]; a null or empty list leaves imageUrl as an empty
			// string.
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					array.put(list.get(i).mImgUrl + "");
				}
				imageUrl = array.toString();
			}
			String content = contentEdit.getText().toString();
			String ordersid = getArguments().getString("ordersid");
			String saleProductId = getArguments().getString("saleproductid");
			// The rating bar's progress is sent as the level, the same value onRatingChanged keeps
			// at 1 or more.
			int evaluationLevel = ratingBar.getProgress();
			int hidden = hiddenCheckBox.isChecked() ? 1 : 0;
			int insuranceyear = yearSeekBar.getProgress() + 2000;
			int id = radioGroup.getCheckedRadioButtonId();
			// btn_one maps to 1 and btn_two to 2; any other id, including no selection, maps to 3.
			int insurancetype = id == R.id.btn_one ? 1 : id == R.id.btn_two ? 2
					: 3;
			String price = priceEdit.getText().toString();
			App.getInstance().getService("UpLoad_Service",
					UpLoadService.class).commentInsurance(this, ordersid, content,
					saleProductId, evaluationLevel + "", imageUrl, hidden + "",
					price, insurancetype + "", insuranceyear + "");

		} else if ("Pro_Product_Comment".equalsIgnoreCase(event
				.getPropertyName())) {
			// The comment was accepted: after the message, other listeners are told the order list
			// changed before this screen is popped.
			progressContainer.setVisibility(View.GONE);
			T.showShort(getActivity(), (String) event.getNewValue());
			App.getInstance().getService("Order_Service",
					OrderService.class).fire("Pro_OrderList_Changed", "");
			getFragmentManager().popBackStack();
		} else if ("Pro_Fail".equalsIgnoreCase(event.getPropertyName())) {
			// A failure can come from either the upload or the comment request, so both the upload
			// dialog and the progress view are cleared.
			uploadDialog.dismiss();
			progressContainer.setVisibility(View.GONE);
			T.showShort(getActivity(), (String) event.getNewValue());
		}
	}

	/**
	 * Only an existing file is shown. Its path is stored as the view's tag, which submit reads,
	 * and imagePath is cleared once it has been used.
	 */
	protected void refreshImagePreview() {
		File file = new File(imagePath);
		if (file.exists()) {
			imageView.setTag(imagePath);
			imageView.setImageURI(Uri.fromFile(new File(imagePath)));
			imagePath = "";
		}
	}

	/**
	 * The camera writes straight to a new UUID-named .png under carmayor/image/ in the external
	 * cache, and imagePath keeps that path for the result, request code 1.
	 */
	protected void takePhoto() {
		imagePath = getActivity().getExternalCacheDir().getAbsoluteFile()
				+ File.separator + "carmayor/image/";
		File file = new File(imagePath);
		if (!file.exists())
			file.mkdirs();

		imagePath = imagePath + UUID.randomUUID().toString() + ".png";
		Uri uri = Uri.fromFile(new File(imagePath));

		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intentFromCapture, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (photoChooser != null)
			photoChooser.dismiss();
		// resultCode is not checked; for the camera, whether a preview appears depends only on the
		// target file existing.
		switch (requestCode) {
		case 1:
			refreshImagePreview();
			break;
		case 2:
			if (data != null && data.getData() != null) {
				saveImageFromIntent(data);
				refreshImagePreview();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			new AlertDialog.Builder(getActivity())
					.setMessage("退出此次编辑")
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									getFragmentManager().popBackStack();
								}
							}).setNegativeButton("取消", null).show();
		} else if (id == R.id.btnSubmit) {
			// Checks run in order: content, then price, then a chosen image; the first empty one
			// shows its message and stops the submit.
			if (TextUtils.isEmpty(contentEdit.getText().toString())) {
				T.showShort(getActivity(), "评论内容不能为空");
				return;
			} else if (TextUtils.isEmpty(priceEdit.getText().toString())) {
				T.showShort(getActivity(), "保单实收金额不能为空");
				return;
			} else if (TextUtils.isEmpty((String) imageView.getTag())) {
				T.showShort(getActivity(), "保单图片不能为空");
				return;
			} else {
				progressContainer.setVisibility(View.VISIBLE);
				showUploadProgress();
				List<ImageModel> uploadImages = new ArrayList<ImageModel>();
				// The single image uploaded is the one returned by createThumb for the tagged
				// path, sent under the comment category; the result comes back as
				// Pro_Up_Load_Image.
				uploadImages.add(new ImageModel(
						createThumb((String) imageView.getTag()), ""));
				App.getInstance().getService("UpLoad_Service",
						UpLoadService.class).asyncUpLoadImage(this, uploadImages, "comment");
			}
		} else if (id == R.id.image)
			photoChooser.showAtLocation((View) getActivity()
					.findViewById(R.id.container), 80, 0, 0);
		else if (id == R.id.btnTop)
			takePhoto();
		else if (id == R.id.btnBottom)
			pickImage();
		else if (id == R.id.photoTips)
			tipsPopup.showAtLocation((View) getActivity().findViewById(R.id.container),
					0, 0, 0);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 0 shows the year 2000, and each step adds one year, matching the year sent with
		// the comment.
		currentYearText.setText("当前选择年份:" + (progress + 2000));
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// at least one star is always selected
		if (1 > rating)
			ratingBar.setProgress(1);
		// Progress 1 to 5 maps to a label from very poor to very good; other values leave the
		// label unchanged.
		switch (ratingBar.getProgress()) {
		case 1:
			tipsText.setText("极差");
			break;
		case 2:
			tipsText.setText("较差");
			break;
		case 3:
			tipsText.setText("一般");
			break;
		case 4:
			tipsText.setText("较好");
			break;
		case 5:
			tipsText.setText("很好");
			break;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering here and clearing in onStop limits back-press interception to while the
		// fragment is started.
		if (getActivity() instanceof ActivityCallback)
			((ActivityCallback) getActivity()).setBackPressedListener(this);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStop() {
		if (getActivity() instanceof ActivityCallback)
			((ActivityCallback) getActivity()).setBackPressedListener(null);
		super.onStop();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Any image type may be picked, and the result arrives with request code 2, where
	 * saveImageFromIntent copies it.
	 */
	protected void pickImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 2);
	}

}
