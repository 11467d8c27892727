/*
 * Collects a star rating, text, a hidden flag and up to three photos for an order, then posts them
 * as a price comment. init asks ProductService for the user list, and that result and every later
 * upload or post result come back through propertyChange as named events. Submitting without
 * photos posts the comment at once. With photos it uploads them first and posts only when the
 * upload-done event brings back their URLs. A success event refreshes OrderFragment and leaves the
 * screen. Photos come from the camera (request 1) or a picker (request 2) through the shared
 * mLastSavePhotoPath, which displayPhoto turns into a thumbnail view.
 */
package com.selvirel.carmayor.view.order.comment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.BackFragment;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.SaveTopBackFragment;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.ImageModel;
import com.selvirel.carmayor.model.UserTuan;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.service.UpLoadService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.util.Util;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.SlidePopWin;
import com.selvirel.carmayor.view.custom.CustomImageView;
import com.selvirel.carmayor.view.custom.FlowLayout;
import com.selvirel.carmayor.view.order.OrderFragment;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

/**
 * 报价车辆点评
 */
public class CommentCarPriceFragment extends BaseCommonFragment implements
		OnRatingBarChangeListener, BackFragment {
	
	/**
	 * Set only by the "Pro_Product_User" event. While it is null, submitting shows a retry message
	 * instead of posting, and the first element's Id is sent as the user id.
	 */
	private List<UserTuan> userlist =null;

	
	/**
	 * Horizontal progress dialog used only during photo upload. Progress events drive it, and it
	 * is dismissed on upload completion or on "Pro_Fail".
	 */
	private ProgressDialog mDialog;
	// 图片容器
	private FlowLayout mPhotoContainer;
	// 拍照按钮
	private LinearLayout mCarmera;

	/**
	 * Overlay shown when a submit starts and hidden on success, on failure, or when the user list
	 * has not arrived.
	 */
	private View mProgressContainer;
	/**
	 * Built with this fragment as listener, so its two buttons arrive in onClick as btnTop
	 * (camera) and btnBottom (picker).
	 */
	private SlidePopWin mTakePhotoWin;
	private RatingBar mRatingBar;
	private TextView mTips;
	private EditText mEditContent;
	private CheckBox mCheck;
	/**
	 * File that the next camera shot or picker copy lands in. It is set before the other activity
	 * starts and cleared by displayPhoto, and it is kept in saved state so it survives recreation
	 * while that activity is in front.
	 */
	private String mLastSavePhotoPath;

	// 评论内容
	private String mContent;
	/**
	 * Checked against the container's child count only when the photo button is pressed.
	 */
	private static final int MAX_PHOTO_SIZE = 3;

	/**
	 * Stores the arguments under the keys "ordersid", "mBrandID" and "carid". init reads "carid"
	 * to load users, and "ordersid" is sent with the comment.
	 */
	public static CommentCarPriceFragment create(String ordersid ,String mBrandID,String Carid) {
		CommentCarPriceFragment fragment = new CommentCarPriceFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ordersid", ordersid);
		bundle.putString("mBrandID", mBrandID);
		bundle.putString("carid", Carid);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_order_comment_price;
	}

	@Override
	protected void init() {
		super.init();
		mProgressContainer = findViewById(R.id.progressContainer);
		mPhotoContainer = (FlowLayout) findViewById(R.id.photoContainer);
		mCarmera = (LinearLayout) findViewById(R.id.btnCarmera);
		mEditContent = (EditText) findViewById(R.id.editContent);
		mRatingBar = (RatingBar) findViewById(R.id.ratingBar);
		mRatingBar.setOnRatingBarChangeListener(this);
		mCheck = (CheckBox) findViewById(R.id.mCheckHidden);
		mTips = (TextView) findViewById(R.id.tips);
		initPopWin();
		// 设置点击事件
		int[] mResIds = new int[] { R.id.btnSubmit, R.id.btnCarmera };
		for (int i = 0; i < mResIds.length; i++) {
			if (null != findViewById(mResIds[i])) {
				findViewById(mResIds[i]).setOnClickListener(this);
			}
		}
		initProgressDialog();
		// Asynchronous; the list returns later as the "Pro_Product_User" event handled in
		// propertyChange.
		App.getInstance()
    .getService("Product_Service", ProductService.class)
    .asyncGetBrandCaruser(this, getArguments().getString("carid"));

	}

	protected void initPopWin() {
		mTakePhotoWin = new SlidePopWin(getActivity(), this);
		mTakePhotoWin.setTop(0, "拍照");
		mTakePhotoWin.setBottom(0, "从相册选择");
	}

	/**
	 * Max 100 matches the percent values of the progress events. The dialog is not cancelable, so
	 * it stays up until the upload ends or fails.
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
		switch (v.getId()) {
		// Leaving asks for confirmation; only the positive button pops the back stack.
		case R.id.back:
			new AlertDialog.Builder(getActivity()).setMessage("退出此次编辑")
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getFragmentManager().popBackStack();
						}
					})
					.setNegativeButton("取消",null).show();
			break;
		case R.id.btnSubmit:
			// 获取评论内容
			mContent = mEditContent.getText().toString();
			if (TextUtils.isEmpty(mContent)) {// 内容为空
				T.showShort(getActivity(), "评论内容不能为空");
				return;
			} else {
				mProgressContainer.setVisibility(View.VISIBLE);
				// 没有图片时直接发表评论
				if (mPhotoContainer.getChildCount() <= 0) {
					try {
						String ordersid = getArguments().getString(
								"ordersid");
						String saleproductid = getArguments().getString("saleproductid");

						// Progress is the star count sent to the server; onRatingChanged keeps it
						// at least 1.
						int star = mRatingBar.getProgress();
						int _indcated = 0;
						if (mCheck.isChecked()) {
							_indcated = 1;
						}
						//发表评论
						if(userlist!=null){
							App.getInstance()
							.getService("UpLoad_Service",
									UpLoadService.class)
							.commentPrice(
									this,
									ordersid,
									star+"", mContent,userlist.get(0).Id,  "",_indcated+"");
						} else {
							mProgressContainer.setVisibility(View.GONE);
							T.showShort(getActivity(), "用户信息加载中，请稍后重试");
						}
						} catch (Exception e) {
						Log.e("err", e);
					}
						// Stops the click from falling through into the upload branch below.
						return;}
				// 上传图片
				mDialog.show();
				int count = mPhotoContainer.getChildCount();
				List<ImageModel> models = new ArrayList<ImageModel>();
				String path = null;
				for (int i = 0; i < count; i++) {
					CustomImageView imgv = (CustomImageView) mPhotoContainer
							.getChildAt(i);
					path = (String) imgv.getTag();
					// 压缩，并生成缩略图
					models.add(new ImageModel(createThumb(path), ""));
				}
				// 调用上传图片方法
				App.getInstance()
						.getService("UpLoad_Service", UpLoadService.class)
						.asyncUpLoadImage(this, models, "comment");
			}
			break;
		case R.id.btnCarmera:
			// 选择图片的来源
			if (mPhotoContainer.getChildCount() >= MAX_PHOTO_SIZE) {
				T.showShort(getActivity(), "最多可上传" + MAX_PHOTO_SIZE
						+ "张图片");
			} else {
				mTakePhotoWin.showAtLocation((View) getActivity().findViewById(
						R.id.container), Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.btnTop:
			takePhoto();
			break;
		case R.id.btnBottom:
			pickPhoto();
			break;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		if ("Pro_UploadImage_Progress".equalsIgnoreCase(evt.getPropertyName())) {
			if (!TextUtils.isEmpty(evt.getNewValue() + "")) {
				int progress = Integer.parseInt(evt.getNewValue().toString());
				// A value of 100 is not applied; the dialog is dismissed instead by the
				// upload-done event.
				if (progress < 100) {
					mDialog.setProgress(progress);
				}
			}
		} else if ("Pro_Up_Load_Image"
				.equalsIgnoreCase(evt.getPropertyName())) {
			mDialog.dismiss();
			mContent = mEditContent.getText().toString();
			JSONArray array = new JSONArray();
			// URLs are joined by serializing a JSONArray and stripping its brackets. For example,
			// URLs a and b give ["a","b"] and then "a","b", quotes kept. A null or empty list
			// leaves urls as "".
			List<ImageModel> photos = (List<ImageModel>) evt.getNewValue();
			String urls = "";
			if (null != photos && photos.size() > 0) {
				for (int i = 0; i < photos.size(); i++) {
					array.put(photos.get(i).mImgUrl);
				}
				urls = array.toString().substring(1,
						array.toString().length() - 1);
			}
			// Rebuilds the same fields as the no-photo path, with the uploaded URLs added.
			String ordersid = getArguments().getString("ordersid");
			String saleproductid = getArguments().getString("saleproductid");
			int star = mRatingBar.getProgress();
			int _indcated = 0;
			if (mCheck.isChecked()) {
				_indcated = 1;
			}
			if(userlist!=null){
				App.getInstance()
				.getService("UpLoad_Service",
						UpLoadService.class)
				.commentPrice(
						this,
						ordersid,
						star+"", mContent,userlist.get(0).Id, urls,_indcated+"");
			} else {
				mProgressContainer.setVisibility(View.GONE);
				T.showShort(getActivity(), "用户信息加载中，请稍后重试");
			}
		} else if ("Pro_Product_Comment".equalsIgnoreCase(evt.getPropertyName())) {
			// On success the new value is the message to show. The order list found by its
			// class-name tag is refreshed before this screen is popped.
			mProgressContainer.setVisibility(View.GONE);
			T.showShort(getActivity(), (String) evt.getNewValue());
			OrderFragment fragment=(OrderFragment)this
					.getActivity().getSupportFragmentManager()
					.findFragmentByTag(OrderFragment.class.getName());
			if(fragment!=null){
				fragment.refresh();
			}
			getFragmentManager().popBackStack();
		} else if ("Pro_Fail".equalsIgnoreCase(evt.getPropertyName())) {
			// Hides both indicators but keeps the screen, so the user can edit and submit again.
			mDialog.dismiss();
			mProgressContainer.setVisibility(View.GONE);
			T.showShort(getActivity(), (String) evt.getNewValue());
		}else if ("Pro_Product_User".equalsIgnoreCase(evt.getPropertyName())) {
			userlist = (List<UserTuan>) evt.getNewValue();
		}
	}

	/**
	 * Returns without adding anything when the file is absent, for example when the camera was
	 * cancelled and never wrote the file.
	 */
	protected void displayPhoto() {

		File f = new File(mLastSavePhotoPath);
		if (!f.exists()) {
			return;
		}
		final CustomImageView childrenView = new CustomImageView(getActivity());
		childrenView.setScaleType(ScaleType.CENTER_CROP);
		int imgSize = (int) getResources().getDimension(
				R.dimen.carmate_photo_size);
		int mright = getResources().getDimensionPixelSize(
				R.dimen.carmate_photo_mright);
		childrenView.setImageURI(Uri.fromFile(new File(mLastSavePhotoPath)));
		childrenView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		LayoutParams params = new LayoutParams(imgSize, imgSize);
		params.rightMargin = mright;
		mPhotoContainer.addView(childrenView, params);
		// The tag holds the path that the submit branch reads back for upload.
		childrenView.setTag(mLastSavePhotoPath);
		// Cleared so a repeated result cannot add the same file twice.
		mLastSavePhotoPath = "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			mLastSavePhotoPath = savedInstanceState.getString("lastSavePhotoPath");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("lastSavePhotoPath", mLastSavePhotoPath);
	}

	/**
	 * The popup is dismissed for any result. resultCode is not checked, so the file-existence test
	 * in displayPhoto decides whether a photo is added.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != mTakePhotoWin) {
			mTakePhotoWin.dismiss();
		}
		switch (requestCode) {
		case 1:
			displayPhoto();
			break;
		// A picked image is first copied into the cache directory so it has a plain file path like
		// camera shots.
		case 2:
			if (null == data || null == data.getData()) {
				return;
			}
			saveImage(data);
			displayPhoto();
			break;
		}
	}

	/**
	 * 调用系统相机
	 */
	protected void takePhoto() {
		// Photos go under external cache /carmayor/image/, and a random UUID name keeps shots from
		// overwriting each other.
		String SDCardPath = getActivity().getExternalCacheDir()
				.getAbsoluteFile()
				+ File.separator
				+ "carmayor"
				+ "/"
				+ "image"
				+ "/";
		File destDir = new File(SDCardPath);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		String fileName = UUID.randomUUID().toString() + ".png";
		mLastSavePhotoPath = SDCardPath + fileName;
		Uri uri = Uri.fromFile(new File(mLastSavePhotoPath));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write to mLastSavePhotoPath, which is why request 1 does
		// not read the returned Intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 1);
	}

	/**
	 * 选择图片的方法
	 */
	protected void pickPhoto() {
		// The Uri of the chosen image comes back in the result data and is read by saveImage.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 2);
	}

	/**
	 * Opens the picked Uri through the content resolver and copies it to a new UUID-named cache
	 * file. On IOException the path is cleared, so displayPhoto adds nothing.
	 */
	protected void saveImage(Intent data) {
		if (null == data || null == data.getData()) {
			return;
		}
		Uri uri = data.getData();
		InputStream is = null;
		try {
			is = getActivity().getContentResolver().openInputStream(uri);
			//保存到外部缓存目录
			String SDCardPath = getActivity().getExternalCacheDir()
					.getAbsoluteFile()
					+ File.separator
					+ "carmayor"
					+ "/"
					+ "image"
					+ "/";
			File destDir = new File(SDCardPath);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			String fileName = UUID.randomUUID().toString() + ".png";
			mLastSavePhotoPath = SDCardPath + fileName;
			FileOutputStream fos = new FileOutputStream(new File(
					mLastSavePhotoPath));
			Util.copyFile(is, fos, true, true);
		} catch (IOException e) {
			Log.e("", e);
			mLastSavePhotoPath = "";
		} finally {
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// Ratings below one are raised to one, so a comment always carries at least one star.
		if (1 > rating) {
			ratingBar.setProgress(1);
		}
		// Chooses the label from progress 1 to 5; any other value leaves the text unchanged.
		switch (ratingBar.getProgress()) {
		case 1:
			mTips.setText("极差");
			break;
		case 2:
			mTips.setText("较差");
			break;
		case 3:
			mTips.setText("一般");
			break;
		case 4:
			mTips.setText("较好");
			break;
		case 5:
			mTips.setText("很好");
			break;
		}
	}
	
	
	@Override
	public boolean onBackPressed() {
		if (getActivity() instanceof SaveTopBackFragment) {
			((SaveTopBackFragment) getActivity()).setTopBackFragment(null);
		}
		new AlertDialog.Builder(getActivity()).setMessage("退出此次编辑")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getFragmentManager().popBackStack();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (getActivity() instanceof SaveTopBackFragment) {
							((SaveTopBackFragment) getActivity()).setTopBackFragment(CommentCarPriceFragment.this);
						}
					}
				}).show();
		return true;
	}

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
}
