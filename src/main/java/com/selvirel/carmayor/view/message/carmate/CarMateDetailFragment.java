/*
 * Shows one car-owner topic, with its author, text, images, like avatars and location, as two list
 * headers above a paged list of comments, and lets the user like, comment with up to three photos,
 * and share. Each server call goes through a service fetched from App, and each result comes back
 * through propertyChange under a property name; topic and comment data are then read from App's
 * data cache rather than from the events. Loading runs in this order: refresh fetches the detail,
 * refreshDetail fills the header and calls load, and load fetches the first comment page once per
 * refresh cycle. Posting a comment with photos first uploads the images, then sends the comment
 * with the returned image ids.
 */
package com.selvirel.carmayor.view.message.carmate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.listener.Refreshable;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.CarMateModel;
import com.selvirel.carmayor.model.ImageModel;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.MessageService;
import com.selvirel.carmayor.service.UpLoadService;
import com.selvirel.carmayor.util.AppUtil;
import com.selvirel.carmayor.util.ScreenTools;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.util.TimeUtil;
import com.selvirel.carmayor.util.Util;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.BaseListFragment;
import com.selvirel.carmayor.view.SlidePopWin;
import com.selvirel.carmayor.view.custom.CircleImageView;
import com.selvirel.carmayor.view.custom.CustomImageView;
import com.selvirel.carmayor.view.custom.FlowLayout;
import com.selvirel.carmayor.view.image.ImageDetailFragment;
import com.selvirel.carmayor.view.third.NineGridlayout;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;

/**
 * 车友话题详情界面
 * 
 */
public class CarMateDetailFragment extends BaseListFragment implements Refreshable{
	/**
	 * Cap on photos attached to one comment; the camera button refuses once the flow layout
	 * already holds this many children, so with 3 thumbnails a fourth is never picked.
	 */
	private static final int MAX_PHOTO_SIZE = 3;
	private ListView mListView;
	/**
	 * Last topic detail read from the cache in propertyChange; the adapter compares its mUserID
	 * with each comment's to mark the topic author's replies.
	 */
	private CarMateModel mCarMateModel;
	/** 话题 **/
	private ImageView mAvatar;
	private ImageView mBrand;
	private ImageView mJing;
	private TextView mTitle;
	private TextView mContent;
	private NineGridlayout mImgContainer;
	private ImageView mSingleImg;//单图
	private TextView mTime;
	private TextView mZanCount;
	private TextView mCommentCount;
	private ImageView mImgPraise;
	private LinearLayout mPraiseContainer;
	private TextView mPraiseCount;
	
	/**
	 * Created lazily by refreshDetail the first time a non-null topic arrives, so it is null until
	 * the detail has loaded once.
	 */
	private CarMateCommentAdapter mAdapter;
	private View mContainer;
	
	/**
	 * Full-screen comment composer built once in initPopWin and reused; its text and thumbnails
	 * are cleared after a successful post.
	 */
	private PopupWindow mPopWin;//评论弹框
	private EditText mEditComment;
	/**
	 * Holds one CustomImageView per attached photo, each tagged with its local file path; its
	 * child count is both the photo limit check and the upload list.
	 */
	private FlowLayout mCommentImgContainer;
	protected SlidePopWin mTakePhotoWin;//拍照弹框
	private ProgressDialog mDialog;//上传图片
	/**
	 * Gate for load: while true the next load fetches comment page 0 and resets it to false, so
	 * later detail refreshes such as after a like do not reload the comments; a successful comment
	 * sets it back to true.
	 */
	private boolean mRefresh = true;
	/**
	 * Path of the photo being captured or copied; set before the camera or gallery result arrives
	 * and consumed, then cleared, by displayPhoto.
	 */
	private String mLastSavePhotoPath;
	
	@Override
	public void setRefresh(boolean val) {
		mRefresh = val;
	}
	 
	@Override
	public boolean isRefresh() {
		return mRefresh;
	}
	/**
	 * Stores the topic id under "id"; every service call and share link in this fragment reads it
	 * back from the arguments, so the fragment must be built through here or given that argument.
	 */
	public static CarMateDetailFragment create(String topicid){
		CarMateDetailFragment fragment = new CarMateDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", topicid);
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	protected int getLayoutID() {
		return R.layout.fragment_carmate_detail;
	}

	/**
	 * The header must be added before any adapter is set on the list, so addDetailHeader runs
	 * before refresh can trigger refreshDetail and setAdapter.
	 */
	@Override
	protected void init() {
		super.init();
		mListView = (ListView) findViewById(R.id.listView);
		addDetailHeader();
		mListView.setDivider(null);
		// With the divider drawable removed, this height only leaves a 3-pixel gap between rows.
		mListView.setDividerHeight(3);
		mListView.setOnItemClickListener(this);
		// Footer view used by the swipe layout for paging; scrolling to it leads to onLoad.
		mSwipeLayout.setFooterView(getActivity(), mListView, R.layout.listview_footer);
		mImgPraise = (ImageView) findViewById(R.id.imgPraise);
		
		// Each id is looked up in the fragment layout and only wired when present, since not every
		// id may exist in it; clicks all route to onClick.
		int[] ids = new int[]{R.id.imgPraise,R.id.editComment,R.id.share};
		for(int i = 0;i<ids.length;i++){
			if(findViewById(ids[i])!=null){
				((View) findViewById(ids[i])).setOnClickListener(this);
			}
		}
		initPopWin();
		initSharePop();
		// Starts the first detail fetch; the comments follow once refreshDetail calls load.
		refresh();
	}
	
	/**
	 * Horizontal bar with max 100, matching the percent values delivered by the upload progress
	 * event; it cannot be cancelled by the user and is closed only from propertyChange.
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
	/**
	 * Builds the photo source picker, the upload dialog and the comment popup with its listeners;
	 * called once from init, so these views live for the whole fragment.
	 */
	private void initPopWin(){
		//上传图片
		initProgressDialog();
		//拍照按钮
		mTakePhotoWin = new SlidePopWin(getActivity(), getCarmeraClickListener());
		mTakePhotoWin.setTop(0, "拍照");
		mTakePhotoWin.setBottom(0, "从相册选择");
		//评论悬浮框
		mPopWin = new PopupWindow(getActivity());
		// The popup layout is inflated without a parent, so its root view is the one whose touch
		// listener decides outside clicks below.
		final View view = getActivity().getLayoutInflater().inflate(R.layout.carmate_comment_pop, null);
		mEditComment = (EditText) view.findViewById(R.id.editComment);
		View contentContainer = view.findViewById(R.id.contentContainer);
		mCommentImgContainer = (FlowLayout) view.findViewById(R.id.imgContainer);
		View mCamera = view.findViewById(R.id.imgCamera);
		mCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the limit before showing the picker, so a fourth photo is never captured
				// or copied at all.
				if(mCommentImgContainer.getChildCount()>=MAX_PHOTO_SIZE){
					T.showShort(getActivity(), "最多可上传"+MAX_PHOTO_SIZE+"张图片");
					return;
				}
				mTakePhotoWin.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
			} 
		});
		contentContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping anywhere in the content area focuses the text box and asks the input
				// method to open the keyboard for it.
				mEditComment.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				if (inputManager != null) {
					inputManager.showSoftInput(mEditComment, 0);
				}
			}
		});
		ImageView mClose = (ImageView) view.findViewById(R.id.close);
		mClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWin.dismiss();
			}
		});
		TextView mComment = (TextView) view.findViewById(R.id.putComment);
		mComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = mEditComment.getText().toString();
				// Empty text blocks sending even when photos are attached.
				if(TextUtils.isEmpty(content)){
					T.showShort(getActivity(), "回复内容不能为空");
				}else{
					mProgressContainer.setVisibility(View.VISIBLE);
					// Without photos the comment goes straight out with an empty image list; with
					// photos it waits for the upload result handled under Pro_Up_Load_Image.
					if(mCommentImgContainer.getChildCount()<=0){
						App.getInstance().getService("Message_Service", MessageService.class)
						.asyncPutComment(CarMateDetailFragment.this, getArguments().getString("id"), content,"");
					}else{
						//先上传图片
						mDialog.show();
						int count = mCommentImgContainer.getChildCount();
						List<ImageModel> models = new ArrayList<ImageModel>();
						// Each child's tag holds the local path set in displayPhoto; each path
						// goes through createThumb, and the result is wrapped in an ImageModel for
						// upload.
						for(int i=0;i<count;i++){
							CustomImageView imageView = (CustomImageView) mCommentImgContainer.getChildAt(i);
							models.add(new ImageModel(createThumb((String) imageView.getTag()), ""));
						}
						// The "comment" argument is passed with the list; progress arrives as
						// Pro_UploadImage_Progress and the finished list as Pro_Up_Load_Image.
						App.getInstance().getService("UpLoad_Service", UpLoadService.class).asyncUpLoadImage(CarMateDetailFragment.this, models,"comment");
					}
				}
			}
		});
		mPopWin.setContentView(view);
		mPopWin.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopWin.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Resize mode lets the popup shrink when the keyboard opens instead of being covered by
		// it.
		mPopWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Semi-transparent dark backdrop filling the rest of the screen, since the popup is
		// match-parent in both directions.
		mPopWin.setBackgroundDrawable(new ColorDrawable(0x50000000));
		mPopWin.setAnimationStyle(R.style.PopupAnimation);
		mPopWin.setOutsideTouchable(true);
		mPopWin.setTouchable(true);
		// Focusable is needed so the EditText inside the popup can receive typed input.
		mPopWin.setFocusable(true);
		mPopWin.update();
		// Touches on the popup root fall through to here only where no child took them; a release
		// outside the container's bounds clears the draft and closes the popup, while one inside
		// does nothing.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Bounds are in the root's coordinate space, the same space as event X and Y here,
				// so the hit test compares like with like only while the container is a direct
				// child of the root.
				int top =view.findViewById(R.id.container).getTop();
				int left =view.findViewById(R.id.container).getLeft();
				int right =view.findViewById(R.id.container).getRight();
				int bottom =view.findViewById(R.id.container).getBottom();
				
				int x = (int) event.getX();
				int y = (int) event.getY();
				if(event.getAction() == MotionEvent.ACTION_UP) {
					if(y>=(top)&&y<=(bottom)&&x>=left&&x<=right){
				     }else{
				    	 mEditComment.setText("");
				    	 mPopWin.dismiss();
				     }
				}
				// Every touch reaching the root is consumed, so nothing passes through the popup
				// to the screen below.
				return true;
			}
		 });
	}

	/**
	 * Shared listener for the two picker buttons; the top one, labelled for taking a photo, opens
	 * the camera and the bottom one opens the gallery, each after closing the picker.
	 */
	private OnClickListener getCarmeraClickListener() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btnTop) {
					if(mTakePhotoWin != null) {
						mTakePhotoWin.dismiss();;
					}
					takePhoto();//打开相机
				} else if (v.getId() == R.id.btnBottom) {
					if(mTakePhotoWin != null) {
						mTakePhotoWin.dismiss();
					}
					pickPhoto();//打开图片库
				}
			}
		};
	}
	
	/**
	 * Turns the file at mLastSavePhotoPath into a thumbnail in the comment popup; callers must set
	 * that path first, as takePhoto and saveImage do.
	 */
	protected void displayPhoto(){
		CustomImageView childrenView = new CustomImageView(getActivity());
		childrenView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int photoSize=(int)getResources().getDimension(R.dimen.carmate_photo_size);
		int right =getResources().getDimensionPixelSize(R.dimen.carmate_photo_mright);
		// Loads the image straight from the local file URI into the view.
		childrenView.setImageURI(Uri.fromFile(new File(mLastSavePhotoPath)));	  
		childrenView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				photoSize, photoSize);
		params.rightMargin = right;
		params.bottomMargin = right;
		mCommentImgContainer.addView(childrenView, params);
		// The tag keeps the file path for the submit handler, which reads it back to build the
		// upload list.
		childrenView.setTag(mLastSavePhotoPath);
		// Cleared so a stale path is not reused by a later result.
		mLastSavePhotoPath = "";
	}
	/**
	 * Request 1 is the camera started by takePhoto and request 2 the gallery started by pickPhoto.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:// 拍照
			// The camera wrote into the file named before it started, so only a success code is
			// needed to show it.
			if (resultCode == Activity.RESULT_OK) {
				displayPhoto();
			}
			break;
		case 2:
			// A gallery result carries a content URI, which saveImage copies to a local file
			// before the thumbnail can be made from a path.
			if (data != null && data.getData() != null) {
				saveImage(data);
				displayPhoto();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The target file lives in the app's external cache under carmayor/image with a random UUID
	 * name, and the camera writes its full image there through EXTRA_OUTPUT; the path is
	 * remembered so onActivityResult can show it.
	 */
	protected void takePhoto() {
		String dirPath = getActivity()
				.getExternalCacheDir().getAbsoluteFile() + File.separator
				+ "carmayor/image/";
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mLastSavePhotoPath = dirPath + UUID.randomUUID().toString() + ".png";
		Uri uri = Uri.fromFile(new File(mLastSavePhotoPath));
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 1);
	}

	/**
	 * Any image MIME type may be picked; the answer comes back under request code 2.
	 */
	protected void pickPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 2);
	}

	/**
	 * Copies the picked content into a new UUID-named file in the same cache folder the camera
	 * uses, so every attached photo is a plain file path; on an IOException it is only logged, and
	 * the path may still point to a partly written or missing file.
	 */
	protected void saveImage(Intent data) {
		if (data != null && data.getData() != null) {
			final Uri uri = data.getData();
			InputStream input = null;
			try {
				input = getActivity().getContentResolver().openInputStream(uri);
				String dirPath = getActivity()
						.getExternalCacheDir().getAbsoluteFile()
						+ File.separator
						+ "carmayor/image/";
				File dir = new File(dirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				mLastSavePhotoPath = dirPath+UUID.randomUUID().toString()+".png";
				// The two true flags are passed to Util.copyFile along with both streams; the
				// input stream is also closed in the finally block.
				Util.copyFile(input, new FileOutputStream(new File(mLastSavePhotoPath)), true, true);
			} catch (IOException e) {
				Log.e("", e);
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException e) {

					}
				}
			}
		}
	}
	//刷新
	@Override
	public void refresh() {
		// The result arrives as Pro_CarMateDetail, which reads the cached model and calls
		// refreshDetail.
		App.getInstance().getService("Message_Service", MessageService.class).
		asyncGetCarMateTopicDetail(this, getArguments().getString("id"));
	}
	/**
	 * 添加详情头
	 */
	private void addDetailHeader(){
		 // Inflates the same row layout used for topics in lists and keeps its views as fields, so
		 // refreshDetail can fill them whenever new detail arrives.
		 View header = getActivity().getLayoutInflater().inflate(R.layout.carmate_item, null);
		 mAvatar = (ImageView) header.findViewById(R.id.imgLogo);
		 mBrand = (ImageView) header.findViewById(R.id.brand);
		 mTitle = (TextView) header.findViewById(R.id.txtTitle);
		 mJing = (ImageView) header.findViewById(R.id.jing);
		 mContent = (TextView) header.findViewById(R.id.txtContent);
		 // Selectable so the topic text can be copied.
		 mContent.setTextIsSelectable(true);
		 mImgContainer = (NineGridlayout) header.findViewById(R.id.imgContainer);
		 mSingleImg = (ImageView) header.findViewById(R.id.singleImg);
		 mTime = (TextView) header.findViewById(R.id.txtTime);
		 mZanCount = (TextView) header.findViewById(R.id.txtZanCount);
		 mCommentCount = (TextView) header.findViewById(R.id.txtCommentCount);
		 mPraiseContainer = (LinearLayout) header.findViewById(R.id.praiseContainer);
		 mPraiseCount = (TextView) header.findViewById(R.id.txtPraiseCount);
		 mContainer = header.findViewById(R.id.container);
		 //添加头
		 mListView.addHeaderView(header);
		 //headerView占位
		 View v = getActivity().getLayoutInflater().inflate(R.layout.empty_layout, null);
		 // A second, empty header is added after the topic header; comment rows start below it.
		 mListView.addHeaderView(v);
	}
	/**
	 * Fills the header from the topic model, sets the adapter on first use, then calls load so
	 * comments follow the detail; a null model changes nothing.
	 */
	private void refreshDetail(final CarMateModel model){
		if(model != null){
			if(mAdapter == null){
				mListView.setAdapter(mAdapter = new CarMateCommentAdapter());
			}
			Picasso.with(getActivity()).load(model.mAvator).placeholder(R.drawable.default_avatar).into(mAvatar);
			mAvatar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jumpTo(ImageDetailFragment.create(model.mAvator));
				}
			});
			if(!TextUtils.isEmpty(model.mBrandUrl)){
				mBrand.setVisibility(View.VISIBLE);
				Picasso.with(getActivity()).load(model.mBrandUrl).placeholder(R.drawable.empty_photo).into(mBrand);
				mBrand.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						jumpTo(ImageDetailFragment.create(model.mBrandUrl));
					}
				});
			}else{
				mBrand.setVisibility(View.GONE);
			}
			mTitle.setText(model.mNickName);
			mContent.setText(model.mContent);
			// A value of 1 in mIsGood shows the highlight badge, and a value of 1 in mIsPraise
			// below picks the filled hand icon.
			mJing.setVisibility(1 == model.mIsGood ? View.VISIBLE : View.GONE);
			mZanCount.setText("" + model.mZanCount);
			mCommentCount.setText("" + model.mCommentCount);
			mImgPraise.setImageResource(1 == model.mIsPraise ? R.drawable.hand_full : R.drawable.hand_empty);
			if (model.mPraiseAvatar != null) {
				if (model.mPraiseAvatar.size() > 0) {
					mContainer.setVisibility(View.VISIBLE);
					mPraiseContainer.setVisibility(View.VISIBLE);
					mPraiseContainer.removeAllViews();
					// At most five avatars are drawn, while the count text uses the full list
					// size: 8 likers give 5 avatars and a label for 8 people.
					int min = Math.min(5, model.mPraiseAvatar.size());
					for (int i = 0; i < min; i++) {
						String url = model.mPraiseAvatar.get(i);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						params.rightMargin = getResources()
								.getDimensionPixelSize(R.dimen.item_avatar_mleft) / 3;
						params.width = getResources()
								.getDimensionPixelSize(R.dimen.half_avatar_border);
						params.height = getResources()
								.getDimensionPixelSize(R.dimen.half_avatar_border);
						CircleImageView imageView = new CircleImageView(
								getActivity());
						imageView.setLayoutParams(params);
						imageView.setDrawType(CircleImageView.DrawType.Circle);
						Picasso.with(getActivity()).load(url).placeholder(R.drawable.default_person).into(imageView);
						mPraiseContainer.addView(imageView);
					}
					// 赞过人
					mPraiseCount.setText(model.mPraiseAvatar.size() + "人赞过");
				} else {
					mContainer.setVisibility(View.GONE);
					mPraiseContainer.setVisibility(View.GONE);
				}
			}
			String time = model.mTime;
			String displayTime = null;
			try {
				// The server time is parsed as year-month-day with seconds and shown as month-day
				// hour:minute followed by province and city; if parsing fails the time line keeps
				// its old text.
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.parse(time);
				displayTime = new SimpleDateFormat("MM-dd HH:mm")
						.format(date);
				mTime.setText(displayTime + " "
						+ model.mProvince + model.mCity);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (model.mImages != null) {
				// Two or more images go to the grid layout; exactly one gets the single view,
				// sized from the image itself; an empty list changes neither view.
				if (model.mImages.size() >= 2) {
					this.mSingleImg.setVisibility(View.GONE);
					mImgContainer.setVisibility(View.VISIBLE);
					mImgContainer.setImagesData(model.mImages);
				} else if (model.mImages.size() == 1) {
					mImgContainer.setVisibility(View.GONE);
					mSingleImg.setVisibility(View.VISIBLE);
					// 显示单图
					mesureImage(mSingleImg, model.mImages.get(0));

					// Opens the full image as an overlay fragment added into the activity
					// container with fades and a back-stack entry, so back returns here.
					mSingleImg.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_in,R.anim.fade_out, R.anim.fade_out);
							ft.addToBackStack(null);
							ImageDetailFragment fragment = ImageDetailFragment.create(model.mImages.get(0));
							ft.add(R.id.container, fragment, fragment.getClass().getName());
							ft.commit();
						}
					});
				}
			} else if (model.mImages == null || model.mImages.size() <= 0 || model.mImages.isEmpty()) {
				mImgContainer.setVisibility(View.GONE);
				mSingleImg.setVisibility(View.GONE);
			}
			// Fetches the comments only when mRefresh is set.
			load();
		}
	}

	/**
	 * Downloads an image on a background thread, sizes the view to the image's aspect ratio and
	 * then shows it; on any failure the view shows the empty placeholder decoded first.
	 */
	public void mesureImage(final ImageView image, final String url) {

		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.empty_photo);
				
				try {
					// Fetches raw bytes through the app's HTTP helper; a null result leaves the
					// placeholder in place.
					byte[] data = CarmayorSite.getInstance().httpRequestToByte(url, "image");
					if(data != null){
						ByteArrayInputStream is = new ByteArrayInputStream(data);// 生成输入流
						BitmapFactory.Options options = new BitmapFactory.Options(); // 生成图片选项
						options.inJustDecodeBounds = false;
						// Full decode, since inJustDecodeBounds is false, so the same bitmap both
						// gives the size and is shown.
						Bitmap tempBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(data), null, options);//生成位图
						//获取图片的宽和高
						int width = tempBitmap.getWidth();
						int height = tempBitmap.getHeight();
						ScreenTools screenTools = ScreenTools.instance(getActivity());
						// The available width is the parent's current width, so the parent must
						// already be laid out for the cap to be meaningful.
						int totalWidth = ((ViewGroup) image.getParent()).getWidth();
						int imageWidth = screenTools.dip2px(width);
						int imageHeight = screenTools.dip2px(height);
						// The longer side is capped at the parent width with the ratio kept: a
						// 400x800 image whose converted height is 1600 in a 1000-pixel parent
						// becomes 1000 high and 1000*400/800 = 500 wide.
						if (width <= height) {
							if (imageHeight > totalWidth) {
								imageHeight = totalWidth;
								imageWidth = (imageHeight * width / height);

							}
						} else {
							if (imageWidth > totalWidth) {
								imageWidth = totalWidth;
								imageHeight = (imageWidth * height / width);
							}
						}
						final ViewGroup.LayoutParams layoutParams = image
								.getLayoutParams();
						layoutParams.height = imageHeight;
						layoutParams.width = imageWidth;
						// The new size is applied on the UI thread, while the bitmap itself is set
						// afterwards in onPostExecute.
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								image.setLayoutParams(layoutParams);
							}
						});
						bitmap = tempBitmap;
					}
				} catch (Exception e) {
					Log.e("err", e);
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				image.setImageBitmap(bitmap);
			}
		}.execute();

	}

	
	/**
	 * Handles the bottom bar: the hand icon sends a like, the comment box opens the popup only if
	 * it is not already showing, and share opens the inherited share window.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.imgPraise) {
			App.getInstance().getService("Message_Service", MessageService.class).
			asyncPutPraise(this, getArguments().getString("id"));
		} else if (id == R.id.editComment) {
			if(!mPopWin.isShowing()){
				mPopWin.showAtLocation((View) getActivity().findViewById(R.id.container),
						Gravity.CENTER, 0, 0);
			}
		} else if (id == R.id.share) {
			mPopWinShare.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * 刷新
	 */
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		 // Dispatches on the property name, compared without regard to case; each branch handles
		 // one service result and events with other names do nothing here.
		 if("Pro_CarMateDetail".equalsIgnoreCase(evt.getPropertyName())){
			mCarMateModel = (CarMateModel) App.getInstance().getDataCacheService().
			get("Data_CarMateDetail");
			 refreshDetail(mCarMateModel);
		 }else if("Pro_CarMate_CommentList".equalsIgnoreCase(evt.getPropertyName())){
			 // The adapter reads the cached list on every call, so a redraw is enough to show the
			 // new page; mAdapter is only set after refreshDetail has run once.
			 mAdapter.notifyDataSetChanged();
			 closeLoading();
		 }else if("Pro_CarMate_Praise".equalsIgnoreCase(evt.getPropertyName())){
			 T.showShort(getActivity(), (String) evt.getNewValue());
			 // After a like the whole detail is fetched again so the count, icon and avatars
			 // update; because mRefresh is then false, the comments are not reloaded.
			 App.getInstance().getService("Message_Service", MessageService.class).
			 asyncGetCarMateTopicDetail(this, getArguments().getString("id"));
		 }else if("Pro_CarMate_Comment".equalsIgnoreCase(evt.getPropertyName())){
			 // A posted comment clears the draft and thumbnails, closes the popup and re-arms
			 // mRefresh so load fetches comment page 0 again.
			 mProgressContainer.setVisibility(View.GONE);
			 T.showShort(getActivity(), (String) evt.getNewValue());
			 mEditComment.setText("");
			 mCommentImgContainer.removeAllViews();
			 mPopWin.dismiss();
			 setRefresh(true);
			 load();
		 }else if("Pro_UploadImage_Progress".equalsIgnoreCase(evt.getPropertyName())){
			 // Only values below 100 move the bar; the dialog is closed when the upload finishes
			 // rather than at 100 percent.
			 if(!TextUtils.isEmpty(evt.getNewValue()+"")){
				 int percent = Integer.parseInt(evt.getNewValue().toString());
				 if(percent<100){
					 mDialog.setProgress(percent);
				 }
			 }
		 }else if("Pro_Up_Load_Image".equalsIgnoreCase(evt.getPropertyName())){
				// Upload finished: the returned image ids are sent as a JSON array of strings, so
				// ids 12 and 15 become ["12","15"]; an empty or null list sends an empty string,
				// like a text-only comment.
				mDialog.dismiss();
				String content = mEditComment.getText().toString();
				String topicimgarr="";
				JSONArray array = new JSONArray();
				List<ImageModel> models = (List<ImageModel>) evt.getNewValue();
				if(models != null && models.size()>0){
					for(int i=0;i<models.size();i++){
						array.put(models.get(i).mImgId+"");
					}
					topicimgarr = array.toString();
				}
				App.getInstance().getService("Message_Service", MessageService.class)
				.asyncPutComment(this, getArguments().getString("id"), content,topicimgarr);
		 }else if("Pro_Fail".equalsIgnoreCase(evt.getPropertyName())){
			// A failure closes both the popup and the upload dialog and shows the server message,
			// but the draft text and thumbnails stay.
			mPopWin.dismiss();
			mDialog.dismiss();
			T.showShort(getActivity(), (String) evt.getNewValue());
		 }
	}
	@Override
	protected void shareByQQFriend() {
		String url = CarmayorSite.generateRequestUrl("http://www.topic-share.example:8080/carmayors/commons/message/CarmateTopic.hoyip", 
				new String[]{"topicid",getArguments().getString("id"),"type","2"});
		String qqAppid = AppUtil.getAppKey(getActivity(), "QQ_APPID");
		String qqAppKey = AppUtil.getAppKey(getActivity(), "QQ_APPKEY");
	}
	@Override
	protected void shareByWXCircle() {
		// The share link carries the topic id and type "2"; the app id and secret for the handler
		// are read from the app's stored keys.
		String url = CarmayorSite.generateRequestUrl("http://www.topic-share.example:8080/carmayors/commons/message/CarmateTopic.hoyip", 
						new String[]{"topicid",getArguments().getString("id"),"type","2"});
		String appWxID = AppUtil.getAppKey(getActivity(), "WEIXIN_APPID");
		String appWxSecret = AppUtil.getAppKey(getActivity(), "WEIXIN_APPSECRET");

		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), appWxID, appWxSecret);
		// Marks this handler for the circle target rather than a single friend, matching
		// SHARE_MEDIA.WEIXIN_CIRCLE below.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		CircleShareContent circleShareContent = new CircleShareContent();
		circleShareContent.setTitle("车友话题分享");
		circleShareContent.setShareContent("车友话题分享");
		circleShareContent.setShareImage(new UMImage(getActivity(),
				R.drawable.ic_launcher));
		circleShareContent.setTargetUrl(url);
		UMSocialService mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share");
		mController.setShareMedia(circleShareContent);
		mController.postShare(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE,
				new BaseCommonFragment.PostListener());
		
	}
	
	@Override
	protected void shareByWXFriend() {
		// Same link and keys as the circle share, but the handler posts to a single friend.
		String url = CarmayorSite.generateRequestUrl("http://www.topic-share.example:8080/carmayors/commons/message/CarmateTopic.hoyip", 
						new String[]{"topicid",getArguments().getString("id"),"type","2"});
		String appWxID = AppUtil.getAppKey(getActivity(), "WEIXIN_APPID");
		String appWxSecret = AppUtil.getAppKey(getActivity(), "WEIXIN_APPSECRET");
		UMWXHandler wxHandler = new UMWXHandler(getActivity(), appWxID, appWxSecret);
		wxHandler.addToSocialSDK();
		WeiXinShareContent wxContent = new WeiXinShareContent();
		wxContent.setTitle("车友话题分享");
		wxContent.setShareContent("车友话题分享");
		wxContent.setShareImage(new UMImage(getActivity(),
				R.drawable.ic_launcher));
		wxContent.setTargetUrl(url);
		UMSocialService mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share");
		mController.setShareMedia(wxContent);
		mController.postShare(getActivity(), SHARE_MEDIA.WEIXIN, new BaseCommonFragment.PostListener());
	}
	
	@Override
	protected void shareBySina() {
		String url = CarmayorSite.generateRequestUrl("http://www.topic-share.example:8080/carmayors/commons/message/CarmateTopic.hoyip", 
					new String[]{"topicid",getArguments().getString("id"),"type","2"});
		SinaSsoHandler sinaSsoHandler = new SinaSsoHandler(getActivity());
		sinaSsoHandler.addToSocialSDK();
		SinaShareContent sinaShareContent = new SinaShareContent();
		sinaShareContent.setTitle("车友话题分享");
		// For this target the link also goes inside the share text, wrapped in quotes, as well as
		// being set as the target URL.
		sinaShareContent.setShareContent("车友话题分享:\"" + url + "\"");
		sinaShareContent.setShareImage(new UMImage(getActivity(),
				R.drawable.ic_launcher));
		sinaShareContent.setTargetUrl(url);
		UMSocialService mController = UMServiceFactory.getUMSocialService(
				"com.umeng.share", RequestType.SOCIAL);
		mController.setShareMedia(sinaShareContent);
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.postShare(getActivity(), SHARE_MEDIA.SINA,new BaseCommonFragment.PostListener());
	}
	
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts the comment list from start id 0.
		String startid = "0";
		App.getInstance().getService("Message_Service", MessageService.class).
		asyncGetCarMateTopicComment(CarMateDetailFragment.this,getArguments().getString("id"),startid);
	}
	
	/**
	 * Posted to the swipe layout so the refreshing spinner is shown once the view is ready; the
	 * flag is cleared at once so repeated calls before the reply do not fetch again.
	 */
	protected void load() {
		if (isRefresh()) {
			mSwipeLayout.post(new Runnable() {
				@Override
				public void run() {
					mSwipeLayout.setRefreshing(true);
					App.getInstance().getService("Message_Service", MessageService.class).
					asyncGetCarMateTopicComment(CarMateDetailFragment.this,getArguments().getString("id"),"0");
				}
			});
			setRefresh(false);
		}
	}
	@Override
	public void onLoad() {
		// Paging uses the count already cached as the next start id, so 20 cached comments ask for
		// comments from 20; with no cached comments nothing is requested.
		List<CarMateModel.CommentModel> models = (List<CarMateModel.CommentModel>) App.getInstance().getDataCacheService().get("Data_CarMateComentList");
		if(models != null && models.size()>0){
			String startid = models.size()+"";
			App.getInstance().getService("Message_Service", MessageService.class).
			asyncGetCarMateTopicComment(CarMateDetailFragment.this,getArguments().getString("id"),startid);
		}
	}
	
	/**
	 * Rows come straight from the cached comment list on each call, so the cache, not the adapter,
	 * owns the data and any cache update shows after notifyDataSetChanged.
	 */
	private class CarMateCommentAdapter extends BaseAdapter {

		public List<CarMateModel.CommentModel> getItems() {
			return (List<CarMateModel.CommentModel>) App.getInstance().getDataCacheService().get("Data_CarMateComentList");
		}

		@Override
		public int getCount() {
			// A missing list counts as zero rows, so the list shows only its headers.
			return getItems() != null ? getItems().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getItems() != null ? getItems().get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View view;
			ViewHolder holder;
			// New rows are inflated and their views kept in a ViewHolder tag; recycled rows reuse
			// it, so every field must be reset below for each model.
			if (convertView == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.carmate_comment_item, null);
				holder = new ViewHolder();
				holder.mAvatar = (CircleImageView) view.findViewById(R.id.avatar);
				holder.mAvatar.setBorderColorResource(R.color.white);
				holder.mAvatar.setBorderWidth(2);
				holder.mBrand = (CircleImageView) view.findViewById(R.id.brand);
				holder.mFloorNum = (TextView) view.findViewById(R.id.txtFloorNum);
				holder.mIsHost = (TextView) view.findViewById(R.id.txtFloorHost);
				holder.mContent = (TextView) view.findViewById(R.id.txtContent);
				mContent.setTextIsSelectable(true);
				holder.mNickName = (TextView) view.findViewById(R.id.txtNickName);
				holder.mTime = (TextView) view.findViewById(R.id.txtTime);
				holder.mLocation = (TextView) view.findViewById(R.id.txtLocation);
				holder.mImgContainer = (FlowLayout) view.findViewById(R.id.imgContainer);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// Errors while filling a row are caught and logged, so a bad comment leaves that row
			// partly filled instead of crashing the list.
			final CarMateModel.CommentModel model = (CarMateModel.CommentModel) getItem(position);
			if (model != null) {
				try {
					Picasso.with(getActivity()).load(model.mAvatar).placeholder(R.drawable.default_avatar).into(holder.mAvatar);
					holder.mNickName.setText(model.mNickName);
					holder.mContent.setText(model.mContent);
					holder.mTime.setText(TimeUtil.timeLogic(model.mTime));
					holder.mLocation.setText(model.mProvince+model.mCity);
					
					if(!TextUtils.isEmpty(model.mBrandUrl)){
						holder.mBrand.setVisibility(View.VISIBLE);
						Picasso.with(getActivity()).load(model.mBrandUrl).placeholder(R.drawable.empty_photo).into(holder.mBrand);
					}else{
						holder.mBrand.setVisibility(View.GONE);
					}
					
					// Marks replies whose author id equals the topic author's; this reads
					// mCarMateModel, which refreshDetail sets before any adapter exists.
					if(mCarMateModel.mUserID.equals(model.mUserID)){
						holder.mIsHost.setVisibility(View.VISIBLE);
					}else{
						holder.mIsHost.setVisibility(View.GONE);
					}
					// Position 0 gets a special first-reply label and later rows count from 2, so
					// position 4 shows "5楼".
					if(position==0){
						holder.mFloorNum.setText("沙发");
					}else {
						holder.mFloorNum.setText((position+1)+"楼");
					}
					// The image box is emptied first because recycled rows still hold the previous
					// comment's images.
					holder.mImgContainer.removeAllViews();
					if(model.mImages != null&&model.mImages.size()>0){
						holder.mImgContainer.setVisibility(View.VISIBLE);
						// One image is sized to its own ratio through mesureImage; two or more
						// become fixed square thumbnails.
						if(model.mImages.size()==1){
							final String url = model.mImages.get(0);
							CustomImageView imageView =new CustomImageView(getActivity());
							holder.mImgContainer.addView(imageView);
							mesureImage(imageView, url);
						}else if (model.mImages.size() >= 2) {
							for(int i=0;i<model.mImages.size();i++){
								String url = model.mImages.get(i);
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.item_avatar_mleft)/2;
								params.rightMargin =  getResources().getDimensionPixelSize(R.dimen.item_avatar_mleft)/2;
								params.width = getResources().getDimensionPixelSize(R.dimen.carmate_photo_size);
								params.height = getResources().getDimensionPixelSize(R.dimen.carmate_photo_size);
								// The index is copied into a final local so each click handler
								// knows which image it opened.
								final int p = i;
								CustomImageView imageView = new CustomImageView(getActivity());
								imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
								imageView.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Bundle bundle = new Bundle();
										bundle.putInt("type", 1);
										bundle.putStringArrayList("images", (ArrayList<String>) model.mImages);
										bundle.putInt("image_position", p);
										// The viewer is requested by a local broadcast carrying
										// the image list and the tapped index, type 1, rather than
										// by adding a fragment here.
										Intent intentImg = new Intent("Action_CarMateImg");
										intentImg.putExtra("image", bundle);
										LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intentImg);
									}
								});
								imageView.setLayoutParams(params);
								Picasso.with(getActivity()).load(url).placeholder(R.drawable.empty_photo).into(imageView);
								holder.mImgContainer.addView(imageView);
							}
						 }	
					}else{
						holder.mImgContainer.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					Log.e("",e);
				}
			}
			return view;
		}

		/**
		 * Cached child views of one comment row, stored in the row's tag.
		 */
		class ViewHolder {
			CircleImageView mAvatar;
			CircleImageView mBrand;
			TextView mFloorNum;
			TextView mNickName;
			TextView mLocation;
			TextView mTime;
			TextView mIsHost;
			TextView mContent;
			FlowLayout mImgContainer;
		}

	}
}
