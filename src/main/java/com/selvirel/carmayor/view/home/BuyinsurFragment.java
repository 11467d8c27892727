/*
 * Shows an insurance screen with a self-scrolling list of Insur rows, four buttons and a rotating
 * ad pager. init finds the views, attaches the list adapter, sets up a ListViewAutoScrollHelper
 * that a posted synthetic touch sets going, registers the buttons and builds the pager last. Ads
 * come from the cached "Product_AdvList" entry of DataCacheService, and each ad image opens a
 * WebViewFragment for its href. With no cached ads, one local image is shown and the pager neither
 * rotates nor pauses on touch.
 */
package com.selvirel.carmayor.view.home;

import android.support.v4.widget.ListViewAutoScrollHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.AdsModel;
import com.selvirel.carmayor.model.Insur;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.WebViewFragment;
import com.selvirel.carmayor.view.adapter.HomePageAdapter;
import com.selvirel.carmayor.view.container.DatailFragment;
import com.selvirel.carmayor.view.custom.SmartImageView;
import com.selvirel.carmayor.view.pageview.FixedSpeedScroller;
import com.selvirel.carmayor.view.pageview.MyImgScroll;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BuyinsurFragment extends BaseCommonFragment{
	/**
	 * Dot indicator row passed to the pager's setView along with the ad views.
	 */
	LinearLayout insurLayout;
	MyImgScroll insurPager;
	private ListView listView;
	private LinearLayout Loading;
	private BuyinsurAdapter adapter;
	private ListViewAutoScrollHelper autoScrollHelper;
	/**
	 * Pager pages: one per cached ad, or a single local image when none are cached. Its size
	 * decides whether rotation is started.
	 */
	private List<View> listViews;
	private List<AdsModel> advModels;
	private HomePageAdapter pageAdapter;
	@Override
	protected int getLayoutID(){
		return R.layout.buyinsurfragment;
	}
	@Override
	protected void init(){
		super.init();
		insurPager = (MyImgScroll)findViewById(R.id.insur_viewpage);
		insurLayout = (LinearLayout) findViewById(R.id.insur_vb);
		Loading = (LinearLayout) findViewById(R.id.progressContainer);
		goloding();
		listView = (ListView) findViewById(R.id.insur_listview);
		adapter = new BuyinsurAdapter();
		listView.setAdapter(adapter);
		autoScrollHelper = new ListViewAutoScrollHelper(listView);
		// The helper is also the list's touch listener, so real drags near the list edges reach it
		// the same way forceScroll's synthetic event does.
		listView.setOnTouchListener(autoScrollHelper);
		autoScrollHelper.setEnabled(true);
		// Caps the helper's scroll speed on each axis; AutoScrollHelper reads these values as dips
		// per second.
		autoScrollHelper.setMaximumVelocity(57.0F, 57.0F);
		int[] btnID = {R.id.insur_button1,R.id.insur_button2,R.id.insur_button3,R.id.insur_button4};
		View view;
		// Every button reports to this fragment's onClick, but only insur_button1 has its own case
		// there.
		for(int x = 0;x<btnID.length;x++){
			view = findViewById(btnID[x]);
			view.setOnClickListener(this);
		}
		// Called after the helper is created and enabled, because forceScroll feeds the event
		// straight into it.
		startAutoScroll();
		InitViewPager();
	}
	@Override
	public void onClick(View v) {
		// The base handler sees each click first; ids other than insur_button1 get nothing more
		// here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.insur_button1:
			jumpTo(new DatailFragment());
			break;
		default:
			break;
		}
	}
	private void InitViewPager() {
		// Unchecked cast of the cached value; a null or empty list selects the local-image branch
		// below.
		advModels = (List<AdsModel>) App.getInstance().getService("DataCache_Service", DataCacheService.class).get("Product_AdvList");
		listViews = new ArrayList<View>(); 
		if(advModels!=null&&advModels.size()>0){
			for (int i = 0;i<advModels.size();i++) {
				// Final copy of the loop index, so each listener looks up its own ad's mHref when
				// tapped.
				final int finalI = i;
				SmartImageView imageView = new SmartImageView(getActivity());
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						jumpTo(new WebViewFragment(advModels.get(finalI).mHref));
					}
				});
				// Picasso shows viewpage_bg until the image at the ad's mUrl has loaded into the
				// view.
				Picasso.with(getActivity())
				.load(advModels.get(i).mUrl)
				.placeholder(R.drawable.viewpage_bg)
				.into(imageView);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				listViews.add(imageView);
			}
		}else {
			int [] ImageResId=new int[]{R.drawable.viewpage_bg};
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
		insurPager.setView(getActivity(), listViews, 4000, insurLayout, R.layout.ad_bottom_item, R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);
		pageAdapter = new HomePageAdapter(listViews);
		insurPager.setAdapter(pageAdapter);
		// The timer and the pause-on-touch listener are attached only when there are at least two
		// pages to rotate through.
		if(listViews.size()>1){
			FixedSpeedScroller mScroller =new FixedSpeedScroller(getActivity()); 
			mScroller.setDuration(insurPager, 700);
			insurPager.startTimer();
			insurPager.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Any touch other than the final lift stops rotation, and the lift or a
					// cancelled gesture restarts it. Returning false leaves the swipe itself to the pager.
					if(arg1.getAction()==MotionEvent.ACTION_UP
							|| arg1.getAction()==MotionEvent.ACTION_CANCEL){
						insurPager.startTimer();
					}else {
						insurPager.stopTimer();
					}
					return false;
				}
			});
		}
		if(listViews.size()>1){
			// Picks the largest multiple of the page count not above Integer.MAX_VALUE / 2: with 2
			// pages, 1073741823 % 2 = 1, giving position 1073741822.
			insurPager.setCurrentItem((Integer.MAX_VALUE/2)-(Integer.MAX_VALUE/2)%listViews.size());
		}
	}
	
	public class BuyinsurAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public BuyinsurAdapter()
		{
			// Needs the fragment attached to an activity; this holds because the adapter is only
			// created from init.
			mInflater = getActivity().getLayoutInflater();
		}
		
		/**
		 * Builds a new list on every call, holding 100 entries with identical field values.
		 * getCount and getItem both call it, so the count is 100 and the null branches are never
		 * taken.
		 */
		public List<Insur> getItems(){
			List<Insur> list = new ArrayList<Insur>();
			for(int i = 0;i<100;i++){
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
		public int getCount()
		{
			return (getItems() != null) ? getItems().size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return (getItems() != null) ? getItems().get(position) : null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		/**
		 * Row views kept in the row's tag, so a recycled row skips the findViewById lookups.
		 */
		public class ItemHolder
		{
			TextView name;
			TextView cartype;
			TextView company;
			TextView date;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ItemHolder holder = null;
			View v = convertView;
			
			// A null convertView means a fresh row; otherwise the list hands back a row inflated
			// here earlier, whose tag already holds its holder.
			if (v == null)
			{
				v = mInflater.inflate(R.layout.insurlist_item, null);
				
				holder = new ItemHolder();
				holder.name = (TextView) v
						.findViewById(R.id.insur_grombers);
				holder.cartype = (TextView) v
						.findViewById(R.id.insur_cartype);
				holder.company = (TextView) v
						.findViewById(R.id.insur_company);
				holder.date = (TextView) v
						.findViewById(R.id.insur_date);
				v.setTag(holder);
			}
			else if (v.getTag() instanceof ItemHolder)
			{
				holder = (ItemHolder) v.getTag();
			}
			
			Object object = getItem(position);
			if (object != null && object instanceof Insur)
			{
				Insur insurmodle = (Insur) object;
					holder.name.setText(insurmodle.getName());
					holder.cartype.setText(insurmodle.getCarType());
					holder.company.setText(insurmodle.getCompany());
					holder.date.setText(insurmodle.getDate());
			}
			
			return v;
		}
		

	}
	private void startAutoScroll() {
        // Posted so forceScroll runs on a later pass of the UI loop, after init returns and the
        // list has had a chance to lay out; until then its width and height are 0.
        listView.post(new Runnable() {

            @Override
            public void run() {
                forceScroll();
            }
        });
    }
	
	private void forceScroll() {
        // Feed a move event near the bottom edge so the helper starts auto-scrolling
        MotionEvent myEvent = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(),
                MotionEvent.ACTION_MOVE, listView.getWidth() / 2, listView.getHeight() - 5, 0);
        autoScrollHelper.onTouch(listView, myEvent);
    }
}
