/*
 * Home screen for buying a car. init finds the views, routes a fixed set of ids to the shared
 * onClick, binds the hot-brand grid to cached data, listens to the location service, shows a
 * first-launch overlay, builds the ad carousel and calls refresh, which asks the brand and product
 * services for hot brands and hot prices. Results come back to propertyChange as named events: the
 * list event redraws the grid, the price event rebuilds the chart, the name event sets a label,
 * and location or city events update the city label, with a city change also re-requesting data.
 * onClick opens other screens; the type_more path waits for a brand choice through a one-shot
 * local broadcast, saves it to preferences and refreshes.
 */
package com.selvirel.carmayor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.city.Location;
import com.selvirel.carmayor.model.AdsModel;
import com.selvirel.carmayor.model.BrandModel;
import com.selvirel.carmayor.model.ProductModel;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.service.BrandService;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.service.LocationService;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.adapter.HomePageAdapter;
import com.selvirel.carmayor.view.custom.SmartImageView;
import com.selvirel.carmayor.view.home.HomeMapFragment;
import com.selvirel.carmayor.view.home.SelectBrand;
import com.selvirel.carmayor.view.home.buycar.SelectCartool;
import com.selvirel.carmayor.view.pageview.FixedSpeedScroller;
import com.selvirel.carmayor.view.pageview.MyImgScroll;
import com.selvirel.carmayor.view.quickbuycar.QuickMapFragment;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

public class BuyCarHomeFragment extends BaseCommonFragment{
	//*************************** UI ***************************//
	MyImgScroll buycarPager;
	LinearLayout buycarLayout;
	private GridView cartypelist;
	/**
	 * Loading overlay; made visible only when no cached hot-car list exists, and hidden again by
	 * the list event or the error event.
	 */
	private View mProgressContainer;
	private TextView hotcarname,mCity;
	/**
	 * First-launch overlay; while it is visible the conversion button is hidden.
	 */
	private RelativeLayout fristlayout;
	private Button towelcome;

    //viewPage广告序列
    private List<View> listViews;
	/**
	 * Read from the cache in InitViewPager; each ad image's click handler indexes into this list
	 * by the image's position.
	 */
	private List<AdsModel> advModels;
    private HomePageAdapter pageAdapter;
	/**
	 * The adapter keeps no copy of its items: it reads the cache on every call, so
	 * notifyDataSetChanged is enough after the cache is filled.
	 */
	private HotAdapter adapter;
	private CombinedChart mChart;
	protected String[] mMonths = new String[] {
			"26/1", "15/2", "20/3", "17/4", "6/5", "14/6", "18/7",
			"9/8", "22/9", "8/10", "13/11", "20/12"
	};
	private int ss[] = new int[]{123800,124800,124600,119000,
			114000,109800,108500,116000,
			119800,123800,117400,124900};
	private final int itemcount = 12;
	//*************************** 方法区 ***********************//

	@Override
	protected int getLayoutID() {
		return R.layout.buycarfragment;
	}

	@Override
	protected void init() {
		super.init();

		buycarPager = (MyImgScroll)findViewById(R.id.buycar_viewpage);
		buycarLayout = (LinearLayout)findViewById(R.id.buycar_vb);
		mProgressContainer = findViewById(R.id.progressContainer);
		goloding();

		cartypelist = (GridView) findViewById(R.id.cartype_list);

		mChart = (CombinedChart)findViewById(R.id.buycar_chat);

		hotcarname = (TextView)findViewById(R.id.hotcar_Name);

		mCity = (TextView)findViewById(R.id.city);
		towelcome = (Button)findViewById(R.id.conversion);
		// An empty city leaves the label's layout text in place until a location or city event
		// arrives.
		String city = App.getInstance().getService("Location_Service", LocationService.class).getCity();
		if(!TextUtils.isEmpty(city))
		{
			mCity.setText(city);
		}
		// Every id here is routed to onClick below, so a new id needs a matching branch there.
		int[] ids={R.id.city,
				   R.id.conversion,
				   R.id.new_energy,
				   R.id.selection_car,
				   R.id.car_contrast,
				   R.id.problems,
				   R.id.near_merchants,
				   R.id.near_teammates,
				   R.id.type_more,
				   R.id.index_more,
				   R.id.quick_buycar,
				   R.id.insur_buy,
		};
		for (int i = 0; i < ids.length; i++) {
			findViewById(ids[i]).setOnClickListener(this);
		}
		adapter = new HotAdapter();
		cartypelist.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		DataCacheService dataCacheService = App.getInstance().getService("DataCache_Service", DataCacheService.class);
		List<BrandModel> models = (List<BrandModel>) dataCacheService.get("HotCar");
		// No cached list yet, so the spinner stays up until the list or error event hides it.
		if(models == null)
		{
			mProgressContainer.setVisibility(View.VISIBLE);
		}
		// The listener is added before init and downCity are called, so events they fire reach
		// propertyChange.
		App.getInstance().getService("Location_Service", LocationService.class).addPropertyChangeListener(this);
		App.getInstance().getService("Location_Service", LocationService.class).init(getActivity());
		App.getInstance().getService("Location_Service", LocationService.class).downCity();

		fristlayout =(RelativeLayout)findViewById(R.id.home_frist);
		SharedPreferences preferences = App.getInstance().getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Defaults to true, so only the first run shows the overlay; the flag is written false at
		// once with a synchronous commit, and later runs hide the overlay.
		boolean frist = preferences.getBoolean("homefrist",true);
		if(frist){
			fristlayout.setVisibility(View.VISIBLE);
			towelcome.setVisibility(View.GONE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("homefrist",false);
			editor.commit();
		}else{
			fristlayout.setVisibility(View.GONE);
		}
		// Tapping the overlay hides it and reveals the conversion button it had hidden.
		fristlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setVisibility(View.GONE);
				towelcome.setVisibility(View.VISIBLE);
			}
		});
		InitViewPager();
		refresh();
	}
	@Override
	public void refresh() {
		// Both requests pass this fragment as the callback; their results arrive later as property
		// events, not as return values.
		App.getInstance().getService("Brand_Service",BrandService.class).asyncgetCar(this);
		App.getInstance().getService("Product_Service", ProductService.class).asyncGetHotPrice(this);
	}
	private void InitViewPager() {
		// With no cached ads, or an empty list, the carousel falls back to one placeholder image
		// whose click does nothing.
		advModels = (List<AdsModel>) App.getInstance().getService("DataCache_Service", DataCacheService.class).get("Product_AdvList");
		listViews = new ArrayList<View>();
		if (advModels != null && advModels.size() > 0) {
			for (int i = 0; i < advModels.size(); i++) {
				SmartImageView imageView = new SmartImageView(getActivity());
				// Captured copy of the loop index, so each click handler opens the link of its own
				// ad.
				final int finalI = i;
				imageView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						jumpTo(new WebViewFragment(advModels.get(finalI).mHref));
					}
				});
				// The placeholder drawable is shown while the ad image downloads.
				Picasso.with(getActivity()).load(advModels.get(i).mUrl).placeholder(R.drawable.viewpage_bg).into(imageView);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				listViews.add(imageView);
			}
		}
		else
		{
			final int imageResId[] = {
					R.drawable.viewpage_bg
			};
			ImageView imageView = null;
			for(int i=0;i<imageResId.length;i++){
				imageView = new ImageView(getActivity());
				imageView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
					}
				});
				imageView.setImageResource(imageResId[i]);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				listViews.add(imageView);
			}
		}

		buycarPager.setView(getActivity(), listViews, 4000,buycarLayout,R.layout.ad_bottom_item,R.id.ad_item_v,R.drawable.dot_focused,R.drawable.dot_normal);
		pageAdapter = new HomePageAdapter(listViews);
		buycarPager.setAdapter(pageAdapter);
		// Auto-scrolling, the slower page scroller and the touch pause are set up only when there
		// is more than one page; a single page stays still.
		if(listViews.size() > 1)
		{
			new FixedSpeedScroller(getActivity()).setDuration(buycarPager, 700);
			buycarPager.startTimer();
			buycarPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch stops the timer, and lifting the finger or a cancelled gesture
					// restarts it. Returning false lets the pager still handle the swipe.
					if (event.getAction() == MotionEvent.ACTION_UP
							|| event.getAction() == MotionEvent.ACTION_CANCEL) {
						buycarPager.startTimer();
					} else {
						buycarPager
								.stopTimer();
					}
					return false;
				}
			});
		}
		// Worked example with two pages: 1073741823 % 2 is 1, so the pager starts at item
		// 1073741822, a multiple of 2.
		if(listViews.size() > 1)
		{
			// start near the middle of the range, aligned to the first page
			buycarPager.setCurrentItem(1073741823 - 1073741823 % listViews.size());
		}
	}
	/**
	 * Draws the price trend as one filled cubic line. mprices must be at least as long as mMonths,
	 * because the loop indexes both by the same position; with three dates the points sit at x 0,
	 * 1 and 2, each labeled by its date.
	 */
	private void setChar(String[] mMonths, float[] mprices) {
		mChart.setDescription("");
		mChart.setBackgroundColor(Color.WHITE);
		mChart.setDrawGridBackground(false);
		mChart.animateX(1000);
		mChart.invalidate();
		Matrix mMatrix = new Matrix();
		// Scales the viewport twice as wide horizontally, so about half of the points fit on
		// screen and the rest are reached by scrolling.
		mMatrix.postScale(2f, 1.0f);
		mChart.getViewPortHandler().refresh(mMatrix, mChart, false);

		mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
				Toast toast = Toast.
						makeText(getActivity(), e.getVal() + getResources().getString(R.string.danwei), Toast.LENGTH_SHORT);
				toast.show();
			}
			@Override
			public void onNothingSelected() {

			}
		});
		mChart.setDrawOrder(new CombinedChart.DrawOrder[]{
				CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER
		});
		// Both Y axes are hidden entirely, leaving only the X axis date labels at the bottom.
		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setDrawGridLines(false);
		rightAxis.setDrawAxisLine(false);
		rightAxis.setDrawLabels(false);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setDrawGridLines(false);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawLabels(false);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setGridColor(Color.WHITE);

		CombinedData data = new CombinedData(mMonths);

		LineData d = new LineData();
		ArrayList<Entry> entries = new ArrayList<Entry>();
		for (int index = 0; index < mMonths.length; index++) {
			// Price is the Y value and the list position is the X index matching the date labels
			// passed to CombinedData.
			entries.add(new Entry(mprices[index], index));
		}
		LineDataSet set = new LineDataSet(entries, "");
		set.setColor(getResources().getColor(R.color.blue5));
		set.setLineWidth(2.5f);
		set.setCircleColor(getResources().getColor(R.color.blue5));
		set.setCircleRadius(5f);
		set.setDrawCubic(true);
		set.setDrawValues(true);
		set.setValueTextSize(10f);
		set.setValueTextColor(getResources().getColor(R.color.blue5));
		set.setDrawFilled(true);
		set.setFillDrawable(getResources().getDrawable(R.drawable.mpchart_bg));
		set.setAxisDependency(YAxis.AxisDependency.LEFT);
		d.addDataSet(set);
		data.setData(d);

		mChart.setData(data);
		mChart.invalidate();
	}
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		// The adapter re-reads the cache itself, so redrawing is enough here.
		if("Pro_Hotcar_List".equalsIgnoreCase(event.getPropertyName()))
		{
			mProgressContainer.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
		else if ("Pro_Error".equalsIgnoreCase(event.getPropertyName())) {
			mProgressContainer.setVisibility(View.GONE);
			T.showLong(getActivity(), R.string.server_error);
		}
		else if("Pro_HotCar_Price".equalsIgnoreCase(event.getPropertyName()))
		{
			// Each price point carries a date label and a price string; Float.valueOf throws
			// NumberFormatException if a price is not a number.
			ProductModel.CarPriceModel model = (ProductModel.CarPriceModel) event.getNewValue();
			if(model != null)
			{
				String[] mMonths = new String[model.mPriceModels.size()];
				float[] mprices = new float[model.mPriceModels.size()];
				for(int i=0; i< model.mPriceModels.size(); i++) {
					mMonths[i] = model.mPriceModels.get(i).mDate;
					mprices[i] = Float.valueOf(model.mPriceModels.get(i).mPrice);
				}
				// The chart is redrawn only when there are at least two points; otherwise the
				// previous chart stays.
				if(mMonths.length > 1) setChar(mMonths, mprices);
			}
		}
		else if("Pro_HotCar_Name".equalsIgnoreCase(event.getPropertyName()))
		{
			String carname = (String)event.getNewValue();
			hotcarname.setText(carname);
		}
		// A separate check after the first chain; the event names all differ, so at most one
		// branch across both chains runs.
		if("Pro_Location".equalsIgnoreCase(event.getPropertyName())) {
			Location newLocation =  (Location) event.getNewValue();
			if (newLocation != null) {
				if (!TextUtils.isEmpty(newLocation.mCity)) {
					mCity.setText(newLocation.mCity);
				}
			}
		}else if("Pro_City".equalsIgnoreCase(event.getPropertyName())){
			String city = (String) event.getNewValue();
			// An empty city name keeps the old label, but refresh still runs so data is
			// re-requested.
			if (!city.equals("")) {
				mCity.setText(city);
			}
			refresh();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		// Pops the back stack first, then replaces the current screen with the welcome screen.
		if(id == R.id.conversion){
			FragmentManager fm = getFragmentManager();
			fm.popBackStack();
			CarWelcomeFragment carWelcomeFragment = new CarWelcomeFragment();
			replace(carWelcomeFragment);
		}
		else if(id == R.id.city)
		{
			// Only re-initialises the location service; any new city comes back as a location or
			// city event handled in propertyChange.
			App.getInstance().getService("Location_Service", LocationService.class).init(getActivity());
		}
		else if(id == R.id.quick_buycar)
		{
			QuickMapFragment fragment = new QuickMapFragment();
			jumpTo(fragment);
		}
		else if(id == R.id.selection_car)
		{
			SelectCartool fragment = new SelectCartool();
			jumpTo(fragment);
		}
		else if(id == R.id.new_energy)
		{

		}
		else if(id == R.id.car_contrast)
		{

		}
		else if(id == R.id.problems)
		{
			jumpTo(new WebViewFragment("http://www.app.example/ads/help"));
		}
		else if(id == R.id.insur_buy)
		{
			// Signed-out users get the page without identifiers; signed-in users get their user id
			// and token appended as query parameters.
			if(!App.getInstance().getUserService().isLogin()) {
				jumpTo(new WebViewFragment("http://www.app.example/ads/freegift"));
			}
			else {
				User user = App.getInstance().getUserService().getCurrentUser();
				jumpTo(new WebViewFragment("https://www.app.example/ads/freegift"+"?userid="+user.mUserID+"&tokenid="+user.mTokenID));
			}
		}
		else if(id == R.id.near_merchants)
		{
			// The same map screen opens for merchants and teammates; the two calls differ only in
			// the first argument.
			jumpTo(new HomeMapFragment(0,"0"));
		}
		else if(id == R.id.near_teammates)
		{
			jumpTo(new HomeMapFragment(1,"0"));
		}
		else if(id == R.id.type_more) {
			// A new receiver is registered on each tap. It unregisters itself on the first
			// Select_Brand_Data broadcast, whether or not the result is true; only a true Result
			// saves the choice and reloads.
			BroadcastReceiver mSelectBrandReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if ("Select_Brand_Data".equals(intent.getAction())) {
						if (intent.getBooleanExtra("Result", false)) {
							String brandName = intent.getStringExtra("Brand_Name");
							String brandID = intent.getStringExtra("Brand_ID");
							int reqType = intent.getIntExtra("Require", 1);
							save(reqType,brandID,brandName);
							refresh();
						}
						LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
						lbm.unregisterReceiver(this);
					}
				}
			};
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getActivity());
			lbm.registerReceiver(mSelectBrandReceiver, new IntentFilter("Select_Brand_Data"));
			SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
			// The last saved choice seeds the selector, with defaults of 1, the car type string
			// and "0" when nothing has been saved yet.
			int require = preferences.getInt("Require",1);
			String name = preferences.getString("Brand_Name",getResources().getString(R.string.car_type));
			String id1 = preferences.getString("Brand_ID","0");
			jumpTo(SelectCarType.create(require,id1,name,0));
		}
		else if(id == R.id.index_more)
		{

		}
	}
	/**
	 * Writes the same three keys that type_more and the grid item click read back; commit writes
	 * synchronously, so the next read sees the new values.
	 */
	private void save(int reqType, String brandID, String brandName) {
		SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("Require",reqType);
		editor.putString("Brand_ID",brandID);
		editor.putString("Brand_Name", brandName);
		editor.commit();
	}

	//*************************** 内部类 ***********************//
	public class HotAdapter extends BaseAdapter
	{
		LayoutInflater mInflater = getActivity().getLayoutInflater();

		public List<BrandModel> getItems()
		{
			// Read straight from the shared cache on every call; a null cache gives a count of 0
			// and null items.
			return (List<BrandModel>) App.getInstance().getService("DataCache_Service", DataCacheService.class).get("HotCar");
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
			return position;
		}

		/**
		 * Reuses recycled rows through the holder stored in the view's tag, so inflation and view
		 * lookups happen only once per row view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			ViewHolder holder;
			if(convertView == null){
				v = mInflater.inflate(R.layout.cartypelist_item, null);

				holder = new ViewHolder();
				holder.mImg = (ImageView) v.findViewById(R.id.cartype_image);
				holder.mName = (TextView) v.findViewById(R.id.cartype_name);
				v.setTag(holder);
			}else{
				v=convertView;
				holder = (ViewHolder) v.getTag();
			}
			final BrandModel model = getItems().get(position);
			// A null element is skipped, so a recycled row keeps its previous image and name.
			if(model != null)
			{
				Picasso.with(getActivity()).load(model.mBrandUrl).placeholder(R.drawable.empty_photo).into(holder.mImg);
				holder.mName.setText(model.mBrandName);
			}
			// The listener is set on every bind so it captures this position's model rather than
			// that of the row the view was recycled from.
			holder.mImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
					// Uses the saved requirement type, defaulting to 1, together with this brand's
					// id and name.
					int reqType = preferences.getInt("Require", 1);
					jumpTo(SelectBrand.create(reqType,model.mBrandID,model.mBrandName,0));
				}
			});
			return v;
		}
		public class ViewHolder
		{
			public ImageView mImg;
			public TextView mName;
		}
	}
}
