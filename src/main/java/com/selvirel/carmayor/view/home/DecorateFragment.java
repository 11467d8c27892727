/*
 * Shows a decoration screen whose list carries a rotating ad pager in its header view, three
 * clickable tiles and five rows from DecorAdapter. init inflates the header, adds it before
 * setting the adapter, then attaches a footer through the inherited swipe layout and builds the
 * pager. The pager is filled the same way as on the other home screens: from cached
 * "Product_AdvList" ads that open a WebViewFragment on tap, or from one local image when the cache
 * is empty. setListViewHeightBasedOnChildren can size a ListView to the full height of its rows.
 */
package com.selvirel.carmayor.view.home;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.AdsModel;
import com.selvirel.carmayor.model.Insur;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.view.BaseListFragment;
import com.selvirel.carmayor.view.WebViewFragment;
import com.selvirel.carmayor.view.adapter.HomePageAdapter;
import com.selvirel.carmayor.view.custom.SmartImageView;
import com.selvirel.carmayor.view.pageview.FixedSpeedScroller;
import com.selvirel.carmayor.view.pageview.MyImgScroll;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DecorateFragment extends BaseListFragment {
	private ListView mlistview;
	private LinearLayout Loading;
	private DecorAdapter madapter;
	/**
	 * The pager and its dot row live in the list header rather than in the fragment layout, so
	 * they scroll away with the rows.
	 */
	MyImgScroll maintainPager;
	LinearLayout maintainLayout;
	private List<View> listViews;
	private List<AdsModel> advModels;
	private HomePageAdapter pageAdapter;

	@Override
	protected int getLayoutID() {
		return R.layout.decoratefragment;
	}

	@Override
	protected void init() {
		super.init();
		Loading = (LinearLayout) findViewById(R.id.progressContainer);
		goloding();
		mlistview = (ListView) findViewById(R.id.listView);
		mlistview.setDivider(null);
		madapter = new DecorAdapter();
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.decorate_headview, null);
		maintainPager = (MyImgScroll) view.findViewById(R.id.decor_viewpage);
		maintainLayout = (LinearLayout) view.findViewById(R.id.decor_vb);
		// The header is added before setAdapter because older ListView releases throw if
		// addHeaderView is called once an adapter is set.
		mlistview.addHeaderView(view);
		mlistview.setAdapter(madapter);
		// The footer is attached through the base class's swipe layout, which is given the list to
		// attach listview_footer to.
		mSwipeLayout.setFooterView(getActivity(), mlistview,
				R.layout.listview_footer);

		// These three tiles report clicks to this fragment, where the inherited onClick receives
		// them.
		int[] btnID = { R.id.center_left, R.id.center_rit_top,
				R.id.center_rit_btom };
		View view2;
		for (int x = 0; x < btnID.length; x++) {
			view2 = findViewById(btnID[x]);
			view2.setOnClickListener(this);
		}
		InitViewPager();
	}

	private void InitViewPager() {
		// Unchecked cast of the cached ads; a null or empty list selects the single local image
		// instead.
		advModels = (List<AdsModel>) App
				.getInstance()
				.getService("DataCache_Service", DataCacheService.class)
				.get("Product_AdvList");
		listViews = new ArrayList<View>();
		if (advModels != null && advModels.size() > 0) {
			for (int i = 0; i < advModels.size(); i++) {
				// Final copy of the index, so each image's listener opens its own ad's mHref.
				final int finalI = i;
				SmartImageView imageView = new SmartImageView(getActivity());
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						jumpTo(new WebViewFragment(advModels.get(finalI)
								.mHref));
					}
				});
				Picasso.with(getActivity()).load(advModels.get(i).mUrl)
						.placeholder(R.drawable.viewpage_bg).into(imageView);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				listViews.add(imageView);
			}
		} else {
			int[] ImageResId = new int[] { R.drawable.viewpage_bg };
			for (int i = 0; i < ImageResId.length; i++) {
				ImageView imageView = new ImageView(getActivity());
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
					}
				});
				imageView.setImageResource(ImageResId[i]);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				listViews.add(imageView);
			}
		}
		maintainPager.setView(getActivity(), listViews, 4000, maintainLayout,
				R.layout.ad_bottom_item, R.id.ad_item_v,
				R.drawable.dot_focused, R.drawable.dot_normal);
		pageAdapter = new HomePageAdapter(listViews);
		maintainPager.setAdapter(pageAdapter);
		// The timer and touch listener are attached only when there are at least two pages.
		if (listViews.size() > 1) {
			FixedSpeedScroller mScroller = new FixedSpeedScroller(
					getActivity());
			mScroller.setDuration(maintainPager, 700);
			maintainPager.startTimer();
			maintainPager.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Holds rotation still for as long as a finger is down and resumes it on lift
					// or cancel; returning false keeps the pager's own swipe handling.
					if (arg1.getAction() == MotionEvent.ACTION_UP
							|| arg1.getAction() == MotionEvent.ACTION_CANCEL) {
						maintainPager.startTimer();
					} else {
						maintainPager.stopTimer();
					}
					return false;
				}
			});
		}
		if (listViews.size() > 1) {
			// Largest multiple of the page count not above Integer.MAX_VALUE / 2: with 3 pages,
			// 1073741823 % 3 = 0, so position 1073741823 is used as is.
			maintainPager.setCurrentItem((Integer.MAX_VALUE / 2)
					- (Integer.MAX_VALUE / 2) % listViews.size());
		}
	}


	/**
	 * Each row is built by the adapter with no recycled view and measured with measure(0, 0), an
	 * UNSPECIFIED spec, so it reports its natural height. Example: 5 rows of 120 px with a 2 px
	 * divider give 600 + 2 × 4 = 608.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// With no adapter, the layout params are left as they are.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	public class DecorAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public DecorAdapter() {
			mInflater = getActivity().getLayoutInflater();
		}

		/**
		 * Returns a new list on each call, holding 5 entries with identical fields, so getCount is
		 * 5.
		 */
		public List<Insur> getItems() {
			List<Insur> list = new ArrayList<Insur>();
			for (int i = 0; i < 5; i++) {
				Insur insur = new Insur();
				insur.setName("111");
				insur.setCarType("X3");
				insur.setCompany("22222");
				insur.setDate("3-05");
				list.add(insur);
			}
			return list;
		}

		@Override
		public int getCount() {
			return (getItems() != null) ? getItems().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (getItems() != null) ? getItems().get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Row views stored in the row's tag so that reused rows skip findViewById.
		 */
		public class ItemHolder {
			ImageView head;
			TextView name;
			TextView price;
			TextView num;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder = null;
			View v = convertView;
			// Fresh rows are inflated from decor_list_item; a reused row's holder is taken back
			// from its tag instead of looking the views up again.
			if (v == null) {
				v = mInflater.inflate(R.layout.decor_list_item, null);
				holder = new ItemHolder();
				holder.head = (ImageView) v
						.findViewById(R.id.item_image);
				holder.name = (TextView) v
						.findViewById(R.id.item_name);
				holder.price = (TextView) v
						.findViewById(R.id.item_price);
				holder.num = (TextView) v
						.findViewById(R.id.item_num);
				v.setTag(holder);
			} else if (v.getTag() instanceof ItemHolder) {
				holder = (ItemHolder) v.getTag();
			}
			return v;
		}

	}
}
