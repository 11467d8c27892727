/*
 * Shows a map of nearby dealers or members around a centre point, with a brand and series picker
 * and a quick booking button. init prepares the map and click handlers, then changeType(0) calls
 * refresh. refresh passes any cached brand list and series map to ProductService and asks
 * NearService for the nearby list. The replies arrive as property change events in propertyChange,
 * which either redraws markers from DataCacheService lists or updates the brand and series labels
 * and ids. The booking button sends BrandId and chexiId to ProductService, and a Quick_ByCar event
 * opens the booking detail page; panning the camera more than 2000 m away moves the search centre
 * and refreshes.
 */
package com.selvirel.carmayor.view.quickbuycar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.BrandModel;
import com.selvirel.carmayor.model.DistributorModel;
import com.selvirel.carmayor.model.MemberModel;
import com.selvirel.carmayor.model.Quick;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.service.LocationService;
import com.selvirel.carmayor.service.NearService;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.util.CaculateUtil;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.SelectCarType;
import com.selvirel.carmayor.view.WebViewFragment;
import com.selvirel.carmayor.view.home.BaseHomeFragment;
import com.selvirel.carmayor.view.home.SelectBrand;
import com.selvirel.carmayor.view.home.info.MemberInfoFragment;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.util.List;
import java.util.Map;

/**
 * Fragment that acts as the map's click listener, marker click listener and info window adapter,
 * so one instance receives all map callbacks.
 */
public class QuickMapFragment extends BaseHomeFragment implements
		AMap.OnMapClickListener, AMap.OnMarkerClickListener,
		AMap.InfoWindowAdapter {

	private MapView mMapView;
	private AMap mAMap;
	private AMapLocation mMyAmaplocation;
	/**
	 * Overwritten from the user_info preferences on every refresh that passes its gate; the "0"
	 * default is used only until then.
	 */
	private String mCurrentBrandID = "0"; // 默认品牌ID
	/**
	 * Set by Home_Brand or Home_CarXi events; while it is null the booking button only shows a
	 * select-brand message.
	 */
	private String chexiId = null; // 车系id
	/**
	 * Taken from entry 0 of the Home_Brand list and sent with chexiId when booking.
	 */
	private String BrandId = null;// 品牌id
	private int index = 0;
	private Marker mCurrentMarker;
	/**
	 * Toggle state for the postage panel: 0 means hidden, 1 means shown and animating.
	 */
	private int startid = 0;
	private TextView pinpai ,chexi;
	private ImageButton button;
	private ImageView back_location;

	private String mCityID;
	/**
	 * Centre of the nearby search; refresh reloads both from preferences before sending them to
	 * NearService.
	 */
	private float mLongtitude, mLatitude; // 中心点经纬度
	Pair<Float, Float> mylocation = App.getInstance().getService("Location_Service", LocationService.class).getLocation(); // 我的位置的经纬度
	
	private LinearLayout quick_default ,quick_feet; // 默认一键约车代码
	private Animation animation;
	protected View mProgressContainer;
	/**
	 * Last nonempty Home_Brand list; entry 0 supplies the brand id and name used when opening the
	 * series picker.
	 */
	private List<Map<String, String>> pinlist;
	/**
	 * Last series map from a Home_CarXi event whose name was nonempty.
	 */
	private Map<String, String> ximap;
	@Override
	protected int getLayoutID() {
		return R.layout.quickmapfragment;
	}

	@Override
	protected void init() {
		super.init();
		// Hidden until a nearby list or booking request is in flight; the matching property change
		// event hides it again.
		mProgressContainer = (View) findViewById(R.id.progressContainer);
		mProgressContainer.setVisibility(View.GONE);
		mMapView = (MapView) findViewById(R.id.map);
		// The MapView needs its onCreate before initMap calls getMap; passing null restores no
		// saved map state.
		mMapView.onCreate(null);
		initMap();
		quickpopmore();
		quick_default = (LinearLayout) findViewById(R.id.quick_default);
		quick_feet = (LinearLayout) findViewById(R.id.quick_feet);
		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.quick_up);
		pinpai = (TextView) findViewById(R.id.quick_pinpai);
		chexi = (TextView) findViewById(R.id.quick_chexi);
		button = (ImageButton) findViewById(R.id.quick_button);
		
		// 初始化点击事件
		int[] onclickids = { R.id.quick_pinpai, R.id.quick_chexi,
				 R.id.quick_button, R.id.quick_song13,
				R.id.quick_jiang ,R.id.quick_postage,R.id.quick_more};
		// Every id here must exist in the layout, and each click is routed to onClick below.
		for (int i = 0; i < onclickids.length; i++) {
			View mViewClick = (View) findViewById(onclickids[i]);
			mViewClick.setOnClickListener(this);
		}
		// 设置获得位置信息
		Pair<Float, Float> location = App.getInstance().getService(
				"Location_Service", LocationService.class).getLocation();
		// Starts distributor mode and a refresh before the camera moves; the Pair holds latitude
		// first and longitude second, matching changeLocation(lat, lon).
		changeType(0);
		if (null != location)
			changeLocation(location.first, location.second);
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		mAMap = mMapView.getMap();
		setUpMap();
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		mAMap.getUiSettings().setMyLocationButtonEnabled(false);
		// 设置默认定位按钮是否显示
		mAMap.getUiSettings().setZoomControlsEnabled(false);
		// 设置默认缩放按钮是否显示
		mAMap.setMyLocationEnabled(true);
		// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		mAMap.setInfoWindowAdapter(this);
		mAMap.setMapType(AMap.MAP_TYPE_NORMAL); // 设置地图类型

		mAMap.setOnMarkerClickListener(this);
		mAMap.setOnMapClickListener(this);
		// Reacts only when a pan or zoom ends; onCameraChange is left empty so moves in progress
		// cause no requests.
		mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				Pair<Float, Float> location = App.getInstance()
						.getService("Location_Service", LocationService.class)
						.getLocation();
				if (location == null)
					return;
				// The search centre first falls back to the device location, so a small pan leaves
				// it there.
				mLongtitude = location.second;
				mLatitude = location.first;
				
				LatLng p1 = new LatLng(location.first, location.second);
				
				// Example: a pan whose target lands 1500 m from the device location leaves the
				// centre at the device and skips the refresh; at 3000 m the camera target becomes
				// the centre, is saved through the user service, and refresh runs.
				if (AMapUtils.calculateLineDistance(p1, position.target) > 2000) {
					mLatitude = (float) position.target.latitude;
					mLongtitude = (float) position.target.longitude;
					App.getInstance().getUserService()
							.saveLocation(mLongtitude, mLatitude);
					refresh(); // 改变中心位置之后调用刷新方法
					} 			
			}

			@Override
			public void onCameraChange(CameraPosition position) {
			}

		});
	}

	/**
	 * 清空地图
	 */
	public void clearMap() {
		mAMap.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();// 显示地图
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();// 暂停地图的绘制
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mMapView != null) {
			mMapView.onDestroy();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		// Registers a new local receiver on each click; it removes itself after the first
		// Action_Require broadcast and refreshes only when that broadcast carries Result=true.
		if (id == R.id.btnRequire) {
			BroadcastReceiver mRequireReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if ("Action_Require".equals(intent.getAction())) {
						if (intent.getBooleanExtra("Result", false))
							refresh(); // 刷新页面
						LocalBroadcastManager.getInstance(getActivity())
								.unregisterReceiver(this);
					}
				}

			};
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
					mRequireReceiver,
					new IntentFilter("Action_Require"));
		} else if (id == R.id.quick_pinpai) {// 品牌
			// Opens the brand picker with the require type (default 1), brand id (default "0") and
			// brand name stored in the user_info preferences.
			SharedPreferences sp = getActivity().getSharedPreferences(
					"user_info", 0);
			int mCurrentRequireType1 = sp.getInt("Require", 1);
			String brand_name = sp.getString("Brand_Name",
					getResources().getString(R.string.car_type));
			String brand_id = sp.getString("Brand_ID", "0");
			jumpTo(SelectCarType.create(mCurrentRequireType1, brand_id,
					brand_name, 1));
		}  else if (id == R.id.quick_chexi) {//车系
			String chexibrand = chexi.getText().toString();
			// An empty series label means no brand was picked yet; otherwise pinlist entry 0
			// provides the brand passed to the series picker.
			if (chexibrand == null || chexibrand.equals("")) {
				T.showShort(getActivity(), R.string.select_brand);
			} else {
				SharedPreferences sp = getActivity().getSharedPreferences(
						"user_info", 0);
				int mCurrentRequireType1 = sp.getInt("Require", 1);
				jumpTo(SelectBrand.create(mCurrentRequireType1,
						pinlist.get(0).get("id"), pinlist.get(0).get("name"), 1));
			}
		} else if (id == R.id.quick_button) {//约车
			// Booking needs both a chosen series and a logged-in user; the progress view stays
			// visible until the Quick_ByCar event arrives.
			if (null !=  chexiId) {
				if (App.getInstance().getUserService().isLogin()) {
					mProgressContainer.setVisibility(View.VISIBLE);
					App.getInstance()
							.getService("Product_Service", ProductService.class)
							.asyncQuickBuCar(this, BrandId, chexiId, "");
				} else {
				T.showShort(getActivity(), R.string.islogin);
				}
			} else
				T.showShort(getActivity(), R.string.select_brand);
		} else if(id == R.id.quick_song13){
			jumpTo(new WebViewFragment("http://www.promo.example/app/ads/newcargift"));
		} else if(id == R.id.quick_jiang){		
			// Logged-out users get the plain page; logged-in users get the same page with their
			// user id and token id appended as query parameters.
			if(!App.getInstance().getUserService().isLogin()) {
				jumpTo(new WebViewFragment("http://www.promo.example/app/ads/freegift"));
			}
			else {
				User user = App.getInstance().getUserService().getCurrentUser();
				jumpTo(new WebViewFragment("https://www.promo.example/app/ads/freegift"+"?userid="+user.mUserID+"&tokenid="+user.mTokenID));
			}
		}else if(id == R.id.quick_postage){
			// Each click flips startid: from 0 it plays the quick_up animation on both panels and
			// shows quick_feet; from 1 it stops both animations and hides quick_feet.
			if(startid == 0){
				startid = 1;
				quick_default.startAnimation(animation);
				quick_feet.setVisibility(View.VISIBLE);
			    quick_feet.startAnimation(animation);
			}else if(startid == 1){
				startid = 0;
				quick_default.clearAnimation();
				quick_feet.clearAnimation();
				quick_feet.setVisibility(View.GONE);
			}
		} else if (id == R.id.quick_more) {
			// Measuring with UNSPECIFIED specs yields the button's natural width without a layout
			// pass; the popup is shifted left by twice that width and 10 px down, so a 40 px
			// button gives an x offset of -80.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			float xoff = view.getMeasuredWidth();
			mPopWinMore.showAsDropDown (view , (-(int)xoff * 2), 10 , 0);
		}
	}

	/**
	 * Two camera updates: first centre on the point, then set zoom level 14; nothing happens
	 * before initMap has set mAMap.
	 */
	@Override
	public void changeLocation(float lat, float lon) {
		if (mAMap != null) {
			LatLng location = new LatLng(lat, lon);
			mAMap.moveCamera(CameraUpdateFactory.changeLatLng(location));// 调转地图视角
			mAMap.moveCamera(CameraUpdateFactory.zoomTo(14)); // 14默认缩放等级
		}
	}

	@Override
	public void changeType(int newType) {
		// Type 0 and type 1 both store the near type and refresh; type 1 also hides the filter bar
		// when ClientType is "1", and any other value does nothing.
		switch (newType) {
		case 0:
			mCurrentNearType = 0;
			mFilterLayout.setVisibility(View.VISIBLE);
			refresh();
			break;
		case 1:
			mCurrentNearType = 1;
			mFilterLayout.setVisibility(View.VISIBLE);
			if ("1".equals(CarmayorSite.ClientType)) {
				mFilterLayout.setVisibility(View.GONE);
			}
			refresh();
			break;
		}
	}

	@Override
	public void refresh() {
		DataCacheService mDataCacheService = App.getInstance()
				.getService(
						"DataCache_Service",
						DataCacheService.class);
		// Cached brand list and series map from an earlier selection; each is handed to
		// ProductService only when present.
		List<Map<String, String>> cacheModels = (List<Map<String, String>>) mDataCacheService.get("Data_HomeBrand");
		Map<String,String> ximap = (Map<String, String>) mDataCacheService.get("Data_HomeCarxi");
		if (cacheModels != null) {
            App.getInstance()
                    .getService("Product_Service",
                            ProductService.class)
                    .asyncToCarBrand(this, cacheModels);
        }
		if (ximap != null) {
			 App.getInstance()
             .getService("Product_Service",
                     ProductService.class)
             .asyncToCarXi(this, ximap);
		}

		// The nearby request is skipped before the root view exists, and also for a logged-in user
		// when ClientType is "1" and IsVerify is false.
		if (mRootView != null) {
			if (!"1"
					.equals(CarmayorSite.ClientType)
					|| !App.getInstance().getUserService().isLogin()
					|| CarmayorSite.IsVerify) {

				SharedPreferences sp = getActivity().getSharedPreferences(
						"user_info", 0);
				mCurrentRequireType = sp.getInt("Require", 1);
				mCurrentBrandID = sp.getString("Brand_ID", "0");
				// City defaults to "1", so the isEmpty check below fails only when an empty city
				// id was stored.
				mCityID = sp.getString("City_ID", "1");
				mLongtitude = sp.getFloat("Longitude", 0);
				mLatitude = sp.getFloat("Latitude", 0);
				String brand_name = sp.getString("Brand_Name", "\ufffd\ufffd\ufffd\ufffd");
				// The stored or default brand name is shown in the search box whenever it is
				// nonempty.
				if (!TextUtils.isEmpty(brand_name))
					mTxtSearchContent.setText(brand_name);
				if (!TextUtils.isEmpty(mCityID)) {
					mProgressContainer.setVisibility(View.VISIBLE);
					// Coordinates are sent as strings built by float concatenation, so 116.4f
					// becomes "116.4".
					App.getInstance()
							.getService("Near_Service", NearService.class)
							.asyncGetUserAndDistributorList(this,
									mLongtitude + "", mLatitude + "",
									mCurrentRequireType, mCurrentBrandID,
									mCurrentNearType);
				}
			}

		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here leaves the whole info window to getInfoWindow.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// A fresh view is inflated for every info window, so colours and visibility set by render
		// never carry over between markers.
		View infoWindow = inflater.inflate(R.layout.custom_info_contents, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	public void render(Marker marker, View view) {
		ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
		TextView vip = (TextView) view.findViewById(R.id.vip);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView brand = (TextView) view.findViewById(R.id.brand);
		TextView distance = (TextView) view.findViewById(R.id.distance);

		// The marker's attached object, set in loadDistributor or loadMember, decides which fields
		// are shown; a marker with no object, such as the own-location marker, gets the bare
		// layout.
		if (marker.getObject() instanceof DistributorModel) {
			DistributorModel info = (DistributorModel) marker.getObject();
			name.setText(info.mDistributorName);
			name.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
	                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			// Avatar is a square with a side 1.5 times the measured name height; a 40 px name
			// gives a 60 by 60 avatar.
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(name.getMeasuredHeight()*3/2, name.getMeasuredHeight()*3/2);
			avatar.setLayoutParams(para);
			// Picasso loads only when a logo URL is given, showing the default avatar while
			// loading.
			if (!info.mLevel1BrandModel.mBrandUrl.equals("")) {
				Picasso.with(getActivity())
						.load(info.mLevel1BrandModel.mBrandUrl)
						.placeholder(R.drawable.default_avatar).into(avatar);
			}

			// Only the first second-level brand is shown; an empty list leaves the brand text as
			// inflated.
			if (info.mLevel2BrandModels.size() > 0) {
				BrandModel mBrandModel = info.mLevel2BrandModels.get(0);
				// 设置品牌名称和类型
				brand.setText(mBrandModel.mBrandName);
			}
			distance.setText(CaculateUtil.calculateInstance(info.mLongtitude,
					info.mLatitude));
			// Role 3 marks a VIP dealer: the VIP label is shown and the name takes the vip colour.
			if (3 == info.mRole) {// 设置VIP门店的文字标识
				vip.setVisibility(View.VISIBLE);
				name.setTextColor(getResources().getColor(R.color.vip));
			} else
				vip.setVisibility(View.GONE);
		} else if (marker.getObject() instanceof MemberModel) {
			vip.setVisibility(View.GONE);
			MemberModel info = (MemberModel) marker.getObject();
			name.setText(info.mNickName);
			name.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
	                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(name.getMeasuredHeight()*3/2, name.getMeasuredHeight()*3/2);
			avatar.setLayoutParams(para);
			if (!info.mAvatar.equals(""))
				Picasso.with(getActivity()).load(info.mAvatar)
						.placeholder(R.drawable.default_avatar).into(avatar);
			brand.setText(info.mBrandName);
			distance.setText(CaculateUtil.calculateInstance(info.mLongtitude,
					info.mLatitude));
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (null != marker) {
			mCurrentMarker = marker;
		}
		// Returning false keeps the map's default marker click behaviour, so the info window still
		// opens; this method only remembers the marker for onMapClick.
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Only the last clicked marker is tracked, so a tap on the map hides that one window.
		if (mCurrentMarker != null && mCurrentMarker.isInfoWindowShown()) {
			mCurrentMarker.hideInfoWindow(); // 在选中其他门店之前对上一个选中的门店进行隐藏
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);

		// Event names are matched case-insensitively; list events redraw markers from the cache
		// and hide the progress view.
		if ("Pro_Near_Distributor_List".equalsIgnoreCase(event
				.getPropertyName())) {
			loadDistributor();
			mProgressContainer.setVisibility(View.GONE);
		} else if ("Pro_Near_Member_All".equalsIgnoreCase(event
				.getPropertyName())
				|| "Pro_Near_Member_By_Car".equalsIgnoreCase(event
						.getPropertyName())
				|| "Pro_Near_Member_Insurance".equalsIgnoreCase(event
						.getPropertyName())
				|| "Pro_Near_Member_Mantance".equalsIgnoreCase(event
						.getPropertyName())) {
			loadMember();
			mProgressContainer.setVisibility(View.GONE);
		} else if ("Member_Info".equalsIgnoreCase(event.getPropertyName())) {
			MemberModel info = (MemberModel) event.getNewValue();
			jumpTo(MemberInfoFragment.create(info.mUserID));
		} else if ("Pro_CantChat".equalsIgnoreCase(event.getPropertyName())) {
			// Shows a fixed message when a Pro_CantChat event arrives.
			T.showShort(getActivity(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00fb\ufffd\u043d\ufffd\ufffd\ufffd\u0228\ufffd\ufffd");
		}  else if ( "Home_Brand".equalsIgnoreCase(event.getPropertyName())) {
			List<Map<String, String>> list = 
					(List<Map<String, String>>) event.getNewValue();
			// A nonempty list must hold at least two entries: entry 0 is the brand and entry 1 the
			// series, both read through their "name" and "id" keys.
			if (list.size() > 0) {

				pinpai.setText( list.get(0).get("name"));
				chexi.setText( list.get(1).get("name"));
				chexiId = list.get(1).get("id");
				BrandId = list.get(0).get("id");
				pinlist = list;
				// The selected button drawable marks that a series id is now set and booking can
				// proceed.
				button.setBackgroundResource(R.drawable.quick_button_select);
			}
		} else if ("Home_CarXi".equalsIgnoreCase(event.getPropertyName())) {
			Map<String,  String> listCar =  (Map<String, String>) event.getNewValue();
			// A series map with an empty name is ignored, keeping the previous series and id.
			if (!listCar.get("name").equals("")) {
				chexi.setText(listCar.get("name"));
				chexiId = listCar.get("id");
				ximap = listCar;
				button.setBackgroundResource(R.drawable.quick_button_select);
			}
		} else if ("Quick_ByCar".equalsIgnoreCase(event.getPropertyName())) {
			mProgressContainer.setVisibility(View.GONE);
			T.showShort(getActivity(), R.string.quickbycar_finsh);
			Quick quick = (Quick) event.getNewValue();
			// Opens the booking detail for the returned Quick with a second argument of 0.
			jumpTo(QuickDeatilFragment.create(quick, 0));
		}
	}

	/** 获得附近门店并标记在地图上 */
	private void loadDistributor() {
		// Clears every marker and info window first, so each list event redraws the whole map.
		mAMap.clear();
		mMyAmaplocation = (AMapLocation) App.getInstance()
				.getDataCacheService().get("MyLocation");
		if (mMyAmaplocation != null) {
			LatLng latlng = new LatLng(mMyAmaplocation.getLatitude(),
					mMyAmaplocation.getLongitude());
			Marker marker = mAMap.addMarker(new MarkerOptions().position(latlng));
			// Own-location marker, added only when a MyLocation entry is cached.
			Bitmap bitmap = handleIcon(R.drawable.location_marker,320);
			marker.setIcon(BitmapDescriptorFactory
					.fromBitmap(bitmap));			
		}
		List<DistributorModel> nearlist = (List<DistributorModel>) App
				.getInstance()
				.getService("DataCache_Service", DataCacheService.class)
				.get("NearDistributorList");
		if (nearlist != null && nearlist.size() > 0) {
			for (int i = 0; i < nearlist.size(); i++) {
				DistributorModel model = nearlist.get(i);
				// Coordinates are stored as strings; parseDouble throws NumberFormatException on a
				// value that is not numeric, which ends the loop.
				double latitude = Double.parseDouble(model.mLatitude);
				double longitude = Double.parseDouble(model.mLongtitude);
				String name = model.mDistributorName;
				LatLng latlng = new LatLng(latitude, longitude);
				Marker marker = mAMap.addMarker(new MarkerOptions()
						.position(latlng).title(name));
				// VIP dealers (role 3) get vip_pin, all others normal_pin; the model is attached
				// so render can build the info window.
				if (3 != model.mRole) {
					Bitmap bitmap = handleIcon(R.drawable.normal_pin,320);
					marker.setIcon(BitmapDescriptorFactory
							.fromBitmap(bitmap));

				} else {
					Bitmap bitmap = handleIcon(R.drawable.vip_pin,320);
					marker.setIcon(BitmapDescriptorFactory
							.fromBitmap(bitmap));
				}
				marker.setObject(model);
			}
		}
	}

	/** 获得附近好友标记地图 */
	private void loadMember() {
		mAMap.clear();
		String cacheKey = "";
		// Maps the require type to a cache key: 1 by car, 2 insurance, 3 maintenance, 4 all; any
		// other value leaves the key empty.
		switch (mCurrentRequireType) {
		case 1:
			cacheKey = "NearFriList_ByCar";
			break;
		case 2:
			cacheKey = "NearFriList_Insurance";
			break;
		case 3:
			cacheKey = "NearFriList_Mantance";
			break;
		case 4:
			cacheKey = "NearFriList_All";
			break;
		}
		
		mMyAmaplocation = (AMapLocation) App.getInstance()
				.getDataCacheService().get("MyLocation");
		if (mMyAmaplocation != null) {
			LatLng latlng = new LatLng(mMyAmaplocation.getLatitude(),
					mMyAmaplocation.getLongitude());
			mAMap.addMarker(new MarkerOptions()
					.position(latlng)
					.icon(BitmapDescriptorFactory.fromBitmap(handleIcon(R.drawable.location_marker,320))));
		}
		List<MemberModel> nearlist = (List<MemberModel>) App.getInstance()
				.getService("DataCache_Service", DataCacheService.class)
				.get(cacheKey);
		if (nearlist != null && nearlist.size() > 0) {
			for (int i = 0; i < nearlist.size(); i++) {
				MemberModel model = nearlist.get(i);
				double latitude = Double.parseDouble(model.mLatitude);
				double longitude = Double.parseDouble(model.mLongtitude);
				String nickname = model.mNickName;
				LatLng latlng = new LatLng(latitude, longitude);
				// Each member marker gets the member icon, the nickname as title, and the model as
				// its object for render.
				Bitmap bitmap = handleIcon(R.drawable.member,320);
				Marker marker = mAMap.addMarker(new MarkerOptions().position(latlng).title(nickname).icon(BitmapDescriptorFactory
						.fromBitmap(bitmap)));
				marker.setObject(model);
			}
		}
	}

	/***
	* 按屏幕密度解码地图图标
	* @param resId 底图ID
	* @param indensity 图片资源的原始密度（默认：320）
	* @return 转化完成的图片；
	*/
	private Bitmap handleIcon(int resId,int indensity) {		
    	// Decodes an icon as if drawn at indensity dpi and scales it to the screen density; with
    	// 320 and a 480 dpi screen the bitmap is 1.5 times its source size, on a 160 dpi screen
    	// half.
    	BitmapFactory.Options opt = new BitmapFactory.Options();
    	DisplayMetrics dm = App.getInstance().getContext().getResources().getDisplayMetrics();
    	opt.inScreenDensity = dm.densityDpi;
    	opt.inTargetDensity = dm.densityDpi;
    	opt.inDensity = indensity;
    	
    	Bitmap result = BitmapFactory.decodeResource(getResources(), resId, opt);
    	 return result;
       } 

}
