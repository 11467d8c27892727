/*
 * Shows a feed of car-mate topics with a search box, a topic-type filter popup and a header row of
 * up to three activities. Each request goes to MessageService with this fragment as listener, and
 * results come back through propertyChange. That method refreshes the adapter, the popup or the
 * header. The adapter and the header do not hold their own copies; they read the shared cache
 * lists "Data_CarMateList" and "Data_ActList" each time. A local broadcast receiver, registered in
 * init and removed in onDestroyView, opens a full-screen image detail.
 */
package com.selvirel.carmayor.view.message.carmate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.ActModel;
import com.selvirel.carmayor.model.CarMateModel;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.service.MessageService;
import com.selvirel.carmayor.util.ScreenTools;
import com.selvirel.carmayor.util.SimpleWatcher;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.util.TimeUtil;
import com.selvirel.carmayor.view.BaseListFragment;
import com.selvirel.carmayor.view.custom.CircleImageView;
import com.selvirel.carmayor.view.image.ImageDetailFragment;
import com.selvirel.carmayor.view.message.ActDetailFragment;
import com.selvirel.carmayor.view.third.NineGridlayout;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;
import java.util.List;

public class CarMateFragment extends BaseListFragment {
	private ListView mListView;
	private View mFilter;
	private EditText mFilterSearch;
	private TopicTypePopWin mTopicPopWin;
	private CarMateAdapter mAdapter;
	/**
	 * Topic type sent with every topic request; "0" until the filter popup picks a type.
	 */
	private String mTypeID = "0";
	private TextView acta, actb, actc;
	/**
	 * Sent as a string, together with mBrandID, on every activity-list request in onRefresh.
	 */
	private int mProType = 4;
	private String mBrandID = "0";

	/**
	 * Holds one row's views so recycled rows skip findViewById. It also keeps the bound model so
	 * onItemClick can find the topic without using the list position.
	 */
	private static class ViewHolder {
		public TextView mTitle;
		public TextView mContent;
		public TextView mZanCount;
		public TextView mCommentCount;
		public TextView mTime;
		public NineGridlayout mImgContainer;
		public ImageView mSingleImg;
		public CircleImageView mLogo;
		public CircleImageView mBrand;
		public ImageView mJing;
		public CarMateModel model;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_search_listview;
	}

	@Override
	protected void init() {
		super.init();
		mProgressContainer = (View) findViewById(R.id.progressContainer);
		mFilterSearch = (EditText) findViewById(R.id.editSearch);
		mFilterSearch.measure(0, 0);
		mFilterSearch.setText("");
		// Every text change calls onRefresh, so each keystroke reissues both the topic and
		// activity requests, filtered by the current text.
		mFilterSearch.addTextChangedListener(getTextWatcher());

		mFilter = (View) findViewById(R.id.btnFilter);
		mFilter.setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.listView);
		mListView.setDivider(null);
		mListView.setDividerHeight(10);
		mListView.setOnItemClickListener(this);

		// Picking a type stores its ID, sets the refresh flag and lets load issue the request
		// once.
		TopicTypePopWin.OnSelectTypeListner lis = new TopicTypePopWin.OnSelectTypeListner() {
			@Override
			public void select(CarMateModel.TypeModel t) {
				mTypeID = t.mTypeID;
				setRefresh(true);
				load();
			}
		};
		mTopicPopWin = new TopicTypePopWin(getActivity(), R.layout.carmate_dropdown_list_pop, R.style.CarmateTopPopAnim, lis);
		// Footer used by the swipe layout while the next page loads through onLoad.
		mSwipeLayout.setFooterView(getActivity(), mListView, R.layout.listview_footer);
		// Must stay paired with the unregister in onDestroyView; otherwise the receiver outlives
		// the view and keeps opening fragments.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCarMateReceiver, new IntentFilter("Action_CarMateImg"));
		View headView = getActivity().getLayoutInflater().inflate(R.layout.mate_head_act, null);
		headView.findViewById(R.id.act_a).setOnClickListener(this);
		headView.findViewById(R.id.act_b).setOnClickListener(this);
		headView.findViewById(R.id.act_c).setOnClickListener(this);
		acta = (TextView) headView.findViewById(R.id.mate_acta);
		actb = (TextView) headView.findViewById(R.id.mate_actb);
		actc = (TextView) headView.findViewById(R.id.mate_actc);
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView after an adapter is set. It also shifts every item position by one.
		mListView.addHeaderView(headView);
		mListView.setAdapter(mAdapter = new CarMateAdapter());
		// Progress stays visible until one of the result events in propertyChange or setact hides
		// it.
		mProgressContainer.setVisibility(View.VISIBLE);
		refresh();
	}

	@Override
	public void onDestroyView() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCarMateReceiver);
		super.onDestroyView();
	}

	/**
	 * Indices 0, 1 and 2 of the cached activity list fill header slots a, b and c, the same order
	 * onClick uses; a slot with no activity keeps its text.
	 */
	public void setact() {
		List<ActModel> list = (List) App.getInstance().getService("DataCache_Service", DataCacheService.class).get("Data_ActList");
		if (list != null) {
			if (list.size() > 0)
				acta.setText(list.get(0).mActName);
			if (list.size() > 1)
				actb.setText(list.get(1).mActName);
			if (list.size() > 2)
				actc.setText(list.get(2).mActName);
			// Hidden only when a list was cached; a null list leaves the spinner showing.
			mProgressContainer.setVisibility(View.GONE);
		}
	}

	private SimpleWatcher getTextWatcher() {
		return new SimpleWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				onRefresh();
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header row has no ViewHolder tag, so taps on it fall through here and are handled by
		// onClick instead.
		if (view.getTag() != null && view.getTag() instanceof ViewHolder) {
			CarMateModel model = ((ViewHolder) view.getTag()).model;
			if (model != null) {// 跳转到详细说说页面
				jumpTo(CarMateDetailFragment.create(model.mID));
			}
		}
	}

	private void load() {
		// Posted so the request runs on the UI thread after pending layout. The flag is cleared
		// after onRefresh, so one popup selection triggers one refresh.
		mSwipeLayout.post(new Runnable() {
			@Override
			public void run() {
				if (mIsRefresh) {
					onRefresh();
					mIsRefresh = false;
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Start "0" asks for the first page, replacing rather than appending to the cached topics.
		App.getInstance()
				.getService("Message_Service", MessageService.class)
				.asyncGetCarMateTopic(this, mTypeID,
						mFilterSearch.getText().toString(), "0");
		App.getInstance()
				.getService("Message_Service", MessageService.class)
				.asyncGetActivities(this, mProType + "", mBrandID,
						mFilterSearch.getText().toString(), "0");
	}

	@Override
	public void onLoad() {
		List<CarMateModel> list = (List) App.getInstance().getDataCacheService()
				.get("Data_CarMateList");
		if (list == null || list.size() <= 0)
			return;
		// The next page starts at the number of topics already cached; for example, 20 cached
		// items send startid "20". With no or empty cache nothing has loaded yet, so paging is
		// skipped.
		String startid = list.size() + "";
		App.getInstance()
				.getService("Message_Service", MessageService.class)
				.asyncGetCarMateTopic(this, mTypeID,
						mFilterSearch.getText().toString(), startid);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		// Event names are matched ignoring case. Both topic outcomes hide the progress and the
		// swipe loading state, so the list stops spinning whether or not more data came.
		if ("Pro_CarMateList".equalsIgnoreCase(event.getPropertyName())) {
			mProgressContainer.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			closeLoading();
		} else if ("Pro_No_More_Data".equalsIgnoreCase(event.getPropertyName())) {
			mProgressContainer.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
			closeLoading();
			// The new value of this event is the message text shown in the toast.
			T.showShort(getActivity(), (String) event.getNewValue());
		} else if ("Pro_CarMate_Topic_Type".equalsIgnoreCase(event
				.getPropertyName())) {
			if (mTopicPopWin != null && mTopicPopWin.getAdatper() != null)
				mProgressContainer.setVisibility(View.GONE);
			mTopicPopWin.getAdatper().notifyDataSetChanged();
		} else if ("Pro_ActList".equalsIgnoreCase(event.getPropertyName())) {
			setact();
		}
	}

	@Override
	public void refresh() {
		// Besides both first-page requests, this fetches the topic types that fill the filter
		// popup's list.
		onRefresh();
		App.getInstance()
				.getService("Message_Service", MessageService.class)
				.asyncGetTopicType(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.btnFilter) {
			mTopicPopWin.showAsDropDown(v, 0, 0);
		}
		// Header slots a, b and c open activities 0, 1 and 2. The size check returns when the slot
		// has no activity; for example, with two cached activities, tapping c sees size 2 <= 2 and
		// does nothing.
		if (id == R.id.act_a) {
			List<ActModel> list = (List) App
					.getInstance()
					.getService("DataCache_Service",
							DataCacheService.class)
					.get("Data_ActList");
			if (list == null || list.size() <= 0)
				return;
			ActModel tmpmodel = list.get(0);
			jumpTo(ActDetailFragment.create(tmpmodel.mActID,
					tmpmodel.mActContent));
		}
		if (id == R.id.act_b) {
			List<ActModel> list = (List) App
					.getInstance()
					.getService("DataCache_Service",
							DataCacheService.class)
					.get("Data_ActList");
			if (list == null || list.size() <= 1)
				return;
			ActModel tmpmodel = list.get(1);
			jumpTo(ActDetailFragment.create(tmpmodel.mActID,
					tmpmodel.mActContent));
		}
		if (id == R.id.act_c) {
			List<ActModel> list = (List) App
					.getInstance()
					.getService("DataCache_Service",
							DataCacheService.class)
					.get("Data_ActList");
			if (list == null || list.size() <= 2)
				return;
			ActModel tmpmodel = list.get(2);
			jumpTo(ActDetailFragment.create(tmpmodel.mActID,
					tmpmodel.mActContent));
		}
	}

	private class CarMateAdapter extends BaseAdapter {
		/**
		 * Read fresh on every call, so notifyDataSetChanged alone shows whatever the message
		 * service last cached.
		 */
		private List<CarMateModel> getItems() {
			return (List) App.getInstance().getDataCacheService()
					.get("Data_CarMateList");
		}

		@Override
		public int getCount() {
			return getItems() != null ? getItems().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getItems() != null ? getItems().get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, since the cached models are not given stable ids here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View retView = convertView;
			ViewHolder holder;
			// A null convertView means a fresh row, so its views are looked up once and kept in
			// the tag; recycled rows reuse that holder.
			if (convertView == null) {
				retView = getActivity().getLayoutInflater().inflate(
						R.layout.carmate_item, null);
				holder = new ViewHolder();
				holder.mBrand = (CircleImageView) retView
						.findViewById(R.id.brand);
				holder.mLogo = (CircleImageView) retView
						.findViewById(R.id.imgLogo);
				holder.mLogo.setBorderColorResource(R.color.white);
				holder.mLogo.setBorderWidth(2);
				holder.mJing = (ImageView) retView.findViewById(R.id.jing);
				holder.mTitle = (TextView) retView.findViewById(R.id.txtTitle);
				holder.mContent = (TextView) retView
						.findViewById(R.id.txtContent);
				holder.mContent.setMaxLines(10);
				holder.mContent.setEllipsize(TextUtils.TruncateAt.END);
				holder.mImgContainer = (NineGridlayout) retView
						.findViewById(R.id.imgContainer);
				holder.mZanCount = (TextView) retView
						.findViewById(R.id.txtZanCount);
				holder.mCommentCount = (TextView) retView
						.findViewById(R.id.txtCommentCount);
				holder.mSingleImg = (ImageView) retView
						.findViewById(R.id.singleImg);
				holder.mTime = (TextView) retView.findViewById(R.id.txtTime);
				retView.setTag(holder);
			} else
				holder = (ViewHolder) retView.getTag();
			CarMateModel model = (CarMateModel) getItem(position);
			if (model != null) {
				try {
					Picasso.with(getActivity()).load(model.mAvator)
							.placeholder(R.drawable.default_avatar)
							.into(holder.mLogo);
					holder.mTitle.setText(model.mNickName);
					// The brand badge is shown only when a brand URL exists. Both branches set
					// visibility because a recycled row may carry the previous row's state.
					if (!TextUtils.isEmpty(model.mBrandUrl)) {
						holder.mBrand.setVisibility(View.VISIBLE);
						Picasso.with(getActivity()).load(model.mBrandUrl)
								.placeholder(R.drawable.default_avatar)
								.into(holder.mBrand);
					} else
						holder.mBrand.setVisibility(View.GONE);
					holder.mZanCount.setText(model.mZanCount + "");
					holder.mCommentCount.setText(model.mCommentCount + "");
					holder.mContent.setText(model.mContent);
					holder.mTime.setText(TimeUtil.timeLogic(model.mTime));
					holder.mJing
							.setVisibility(model.mIsGood == 1 ? View.VISIBLE
									: View.GONE);
					// Two or more images use the grid, exactly one uses the sized single image,
					// and none hides both. Every branch sets both views for the same recycling
					// reason.
					if (model.mImages != null && model.mImages.size() > 0) {
						if (model.mImages.size() >= 2) {
							holder.mImgContainer.setImagesData(model.mImages);
							holder.mImgContainer.setVisibility(View.VISIBLE);
							holder.mSingleImg.setVisibility(View.GONE);
						} else if (model.mImages.size() == 1) {
							holder.mImgContainer.setVisibility(View.GONE);
							holder.mSingleImg.setVisibility(View.VISIBLE);
							mesureImage(holder.mSingleImg, model.mImages.get(0));
							// The listener is replaced on each bind, so it always opens the image
							// of the model this row now shows.
							holder.mSingleImg
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											FragmentTransaction tran = getFragmentManager()
													.beginTransaction();
											tran.setCustomAnimations(
													R.anim.fade_in,
													R.anim.fade_in,
													R.anim.fade_out,
													R.anim.fade_out);
											// Added on the back stack over the container, so Back
											// removes the detail and returns to the list.
											tran.addToBackStack(null);
											ImageDetailFragment fragment = ImageDetailFragment
													.create(model.mImages
															.get(0));
											tran.add(R.id.container, fragment,
													fragment.getClass()
															.getName());
											tran.commit();
										}
									});
						}
					} else if (model.mImages == null
							|| model.mImages.size() <= 0
							|| model.mImages.isEmpty()) {
						holder.mImgContainer.setVisibility(View.GONE);
						holder.mSingleImg.setVisibility(View.GONE);
					}
					holder.model = model;
				} catch (Exception e) {
					Log.e("", e);
				}
			}
			return retView;
		}
	};

	/**
	 * Downloads the image off the UI thread and sizes the view to fit the parent's width. The URL
	 * stored as the view's tag lets late results for a recycled row be dropped.
	 */
	public void mesureImage(final ImageView image, final String url) {
		image.setTag(url);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				// The empty_photo bitmap is what gets shown if the download or decoding throws.
				Bitmap img = BitmapFactory.decodeResource(getResources(),
						R.drawable.empty_photo);
				try {
					byte[] data = CarmayorSite.getInstance().httpRequestToByte(
							url, "image");
					if (data != null) {
						new ByteArrayInputStream(data);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						Bitmap tmp = BitmapFactory.decodeStream(
								new ByteArrayInputStream(data), null, options);
						int w = tmp.getWidth();
						int h = tmp.getHeight();
						ScreenTools instance = ScreenTools
								.instance(getActivity());
						// The parent's width is the largest size allowed for the longer side of
						// the image.
						int top = ((ViewGroup) image.getParent()).getWidth();
						int imageW = instance.dip2px(w);
						int imageH = instance.dip2px(h);
						// Portrait or square images cap the height and landscape images cap the
						// width, and the other side keeps the ratio. For example, w=300, h=600
						// with imageH=1200 and top=720 gives imageH=720 and
						// imageW=720*300/600=360.
						if (w <= h)// 竖屏
						{
							if (imageH > top) {
								imageH = top;
								imageW = imageH * w / h;
							}
						} else {
							if (imageW > top) {
								imageW = top;
								imageH = imageW * h / w;
							}
						}
						final int finalW = imageW;
						final int finalH = imageH;
						// Layout params may only be changed on the UI thread, so the new size is
						// posted there and applied only if the view still belongs to this URL.
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (url == image.getTag()) {
									ViewGroup.LayoutParams params2 = image.getLayoutParams();
									params2.height = finalH;
									params2.width = finalW;
									image.setLayoutParams(params2);
								}
							}
						});
						img = tmp;
					}
				} catch (Exception e) {
					Log.e("err", e);
				}
				return img;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// The same tag check keeps a slow download from painting over an image that a
				// recycled row now shows.
				if (url == image.getTag())
					image.setImageBitmap(result);
			};
		}.execute();
	}

	private BroadcastReceiver mCarMateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("Action_CarMateImg" == intent.getAction()) {
				// The "image" bundle from the broadcast goes unchanged to the detail fragment,
				// which is added on the back stack like a single-image tap.
				Bundle bundle = intent.getBundleExtra("image");
				FragmentTransaction tran = getFragmentManager()
						.beginTransaction();
				tran.setCustomAnimations(R.anim.fade_in, R.anim.fade_in,
						R.anim.fade_out, R.anim.fade_out);
				tran.addToBackStack(null);
				ImageDetailFragment fragment = ImageDetailFragment
						.create(bundle);
				tran.add(R.id.container, fragment, fragment.getClass().getName());
				tran.commit();
			}
		}
	};

}
