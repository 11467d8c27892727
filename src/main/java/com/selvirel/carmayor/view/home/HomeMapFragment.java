/*
 * Shows a 2D AMap map of nearby distributors or members, with a marker and custom info window for
 * each entry. refresh reads the position, require type and brand label from the "user_info"
 * preferences, shows the progress view and asks NearService for the lists, passing this fragment.
 * propertyChange reacts to the named list events: it redraws through loadDistributor or
 * loadMember, which read the lists from DataCacheService and attach each model to its marker.
 * getInfoWindow later renders that model. Panning the camera more than 2000 m from the location
 * service's fix saves the new centre and calls refresh, and the back_location button recentres on
 * the fix.
 */
package com.selvirel.carmayor.view.home;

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
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.service.LocationService;
import com.selvirel.carmayor.service.NearService;
import com.selvirel.carmayor.util.CaculateUtil;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.home.info.MemberInfoFragment;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * The fragment serves as its own marker click listener, map click listener and info window
 * adapter; setUpMap registers all three on the map.
 */
public class HomeMapFragment extends BaseHomeFragment implements
        AMap.OnMapClickListener, AMap.OnMarkerClickListener,
        AMap.InfoWindowAdapter {

    /**
     * Tapping it recentres the camera on the latest location fix and reloads.
     */
    private ImageView back_location;

    /**
     * 地图控件的引用
     */
    private MapView mMapView;

    /**
     * 当前地图上被选中的Marker的引用
     */
    private Marker mCurrentMarker;

    /**
     * 当前选中的品牌ID
     */
    private String mCurrentBrandID = "0";

    /**
     * 当前城市ID
     */
    private String mCityID;

    /**
     * 地图类
     */
    private AMap mAMap;

    /**
     * 当前选中的纬度
     */
    private float mLatitude;


    /**
     * 当前选中的经度
     */
    private float mLongtitude;

    /**
     * 进度View
     */
    protected View mProgressContainer;

    private TextView texttitle;
    /**
     * 0 selects near type 1 with the near_shang title, and 1 selects type 0 with the near_you
     * title. Any other value sets neither in init.
     */
    private int index = 0;
    private AMapLocation mMyAmaplocation;
    /**
     * Copied into mCurrentBrandID on every refresh. It stays null when the no-argument constructor
     * is used.
     */
    private String BrandId;

    /**
     * 定位信息
     */
    Pair<Float, Float> mylocation = App.getInstance().getService("Location_Service", LocationService.class).getLocation();
    /**
     * Holds the receiver registered by the latest btnRequire tap. It is null when none is waiting,
     * and onDestroy unregisters any that remain.
     */
    private BroadcastReceiver mRequireReceiver;

    /**
     * i picks the near type and title that init applies (see index), and brandid is the brand sent
     * with every list request.
     */
    public HomeMapFragment(int i, String brandid) {
        index = i;
        BrandId = brandid;
    }

    public HomeMapFragment() {
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_home_map;
    }

    @Override
    protected void init() {
        super.init();
        mProgressContainer = findViewById(R.id.progressContainer);
        mProgressContainer.setVisibility(View.GONE);
        mMapView = (MapView) findViewById(R.id.map);
        // The MapView lifecycle is forwarded here and in onResume, onPause, onSaveInstanceState
        // and onDestroy. A null bundle restores no saved map state.
        mMapView.onCreate(null);
        initMap();
        back_location = (ImageView) findViewById(R.id.back_location);
        back_location.setOnClickListener(this);
        texttitle = (TextView) findViewById(R.id.txtTitle);
        // Only btnRequire is wired here; back_location gets this as its listener a few lines
        // above.
        int[] ids = new int[]{
                R.id.btnRequire
        };
        for (int i = 0; i < ids.length; i++) {
            View view = findViewById(ids[i]);
            view.setOnClickListener(this);
        }
        // Without a fix yet, the camera keeps the map's default position until the user taps
        // back_location.
        Pair<Float, Float> location = App.getInstance().getService("Location_Service", LocationService.class).getLocation();

        if (location != null) {
            changeLocation(location.first, location.second);
        }
        // changeType runs after changeLocation, so the first list request is made once the camera
        // is already placed.
        if (index == 0) {
            changeType(1);
            texttitle.setText(R.string.near_shang);
        } else if (index == 1) {
            changeType(0);
            texttitle.setText(R.string.near_you);
        }
    }

    /**
     * 初始化Map
     */
    private void initMap() {
        mAMap = mMapView.getMap();
        setUpMap();
    }

    /**
     * 初始化Map设置
     */
    private void setUpMap() {
        // The built-in my-location button is hidden, but the location layer stays on;
        // back_location takes the button's role.
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);
        mAMap.getUiSettings().setZoomControlsEnabled(false); //关闭缩放控件
        mAMap.setMyLocationEnabled(true);
        mAMap.setInfoWindowAdapter(this);
        mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
        mAMap.setOnMarkerClickListener(this);
        mAMap.setOnMapClickListener(this);

        // Example: the fix is at A and the user pans so the camera target lies 2500 m from A. The
        // fields take the target, the target is saved through saveLocation, and refresh reloads.
        // At 1500 m the fields are left holding the fix and nothing reloads.
        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener () {

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
                Pair<Float, Float> location = App.getInstance().getService("Location_Service", LocationService.class).getLocation();
                if (location == null)
                    return;
                // These are set to the fix on every camera move, even when no reload follows.
                mLongtitude = location.second;
                mLatitude = location.first;
                LatLng p1 = new LatLng(location.first,location.second);
                float distance = AMapUtils.calculateLineDistance(p1, position.target);
                if(distance > 2000) {
                    mLatitude = (float)position.target.latitude;
                    mLongtitude =(float)position.target.longitude;
                    // saveLocation takes longitude first, then latitude.
                    App.getInstance().getUserService().saveLocation(mLongtitude,mLatitude);
                    refresh();
                }
            }

            @Override
            public void onCameraChange(CameraPosition position) {

            }

        });


    }

    /**
     * 清空Map
     */
    public void clearMap() {
        // The own-location marker is removed as well; only loadDistributor and loadMember add it
        // back.
        mAMap.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guarded because init, which creates the map view, may not have run yet.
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
        // A receiver still waiting for "Action_Require" is dropped here, so its callback cannot
        // call refresh after the fragment is destroyed.
        if (mRequireReceiver != null) {
            LocalBroadcastManager.getInstance(App.getInstance().getContext()).unregisterReceiver(mRequireReceiver);
            mRequireReceiver = null;
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnRequire: {
                // Each tap's receiver replaces any earlier one. It removes itself after the first
                // "Action_Require" broadcast, whatever the result, and reloads only when "Result"
                // is true.
                if (mRequireReceiver != null)
                    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRequireReceiver);
                mRequireReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if ("Action_Require".equals(intent.getAction())) {
                            if (intent.getBooleanExtra("Result", false)) {
                                refresh();
                            }
                            // This unregisters the receiver itself rather than mRequireReceiver,
                            // which a later tap may already have replaced. The identity check
                            // keeps that newer receiver's reference.
                            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
                            if (mRequireReceiver == this)
                                mRequireReceiver = null;
                        }
                    }
                };
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRequireReceiver, new IntentFilter("Action_Require"));
                break;
            }
            case R.id.back_location:
                // Read at the tap: a fix may have come, or none yet, since the fragment was made.
                mylocation = App.getInstance().getService("Location_Service", LocationService.class).getLocation();
                if (mylocation == null)
                    break;
                mLatitude = mylocation.first;
                mLongtitude = mylocation.second;
                // refresh then reloads the fields from the stored Latitude and Longitude
                // preferences, so the list request uses those values and not the fix.
                changeLocation(mLatitude, mLongtitude);
                refresh();
                break;

        }
    }

    @Override
    public void changeLocation(float latitude, float longtitude) {
        // It is null before init has built the map; the call is then ignored.
        if (mAMap != null) {
            LatLng latlng = new LatLng(latitude, longtitude);
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
            // The zoom is reset to level 14 on every recentre, as a second camera move after the
            // position change.
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(14));
        }
    }

    @Override
    public void changeType(int type) {
        // Any type other than 0 or 1 changes nothing and makes no request.
        switch (type) {
            case 0: {
                mCurrentNearType = 0;
                mFilterLayout.setVisibility(View.VISIBLE);
                refresh();
                break;
            }
            case 1: {
                mCurrentNearType = 1;
                mFilterLayout.setVisibility(View.VISIBLE);
                // Client type "1" never sees the filter bar for near type 1.
                if ("1".equals(CarmayorSite.ClientType)) {
                    mFilterLayout.setVisibility(View.GONE);
                }
                refresh();
                break;
            }
        }
    }

    @Override
    public void refresh() {
        // It returns when no view exists yet, for example when changeType runs before the layout
        // is inflated.
        if (mRootView == null) {
            return;
        }
        // Logged-in, unverified users of client type "1" get no request, and the map keeps what it
        // shows.
        if ("1".equals(CarmayorSite.ClientType) && App.getInstance().getUserService().isLogin() && !CarmayorSite.IsVerify) {
            return;
        }
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE); //私有数据
        // With nothing stored, the defaults are require type 1, city "1" and position 0, 0.
        mCurrentRequireType = preferences.getInt("Require", 1);
        mCurrentBrandID = BrandId;
        mCityID = preferences.getString("City_ID", "1");
        mLongtitude = preferences.getFloat("Longitude", 0);
        mLatitude = preferences.getFloat("Latitude", 0);
        String brandName = preferences.getString("Brand_Name", "不限");

        // The default label is non-empty, so the search text is only left alone when an empty name
        // was stored.
        if (!TextUtils.isEmpty(brandName)) {
            mTxtSearchContent.setText(brandName);
        }
        // The city ID only guards the request and is not sent. Since it defaults to "1", only an
        // empty stored value skips the call. The progress view shown here is hidden in
        // propertyChange when a list event arrives.
        if (!TextUtils.isEmpty(mCityID)) {
            mProgressContainer.setVisibility(View.VISIBLE);
            App.getInstance().getService("Near_Service", NearService.class)
                    .asyncGetUserAndDistributorList(this, "" + mLongtitude, "" + mLatitude, mCurrentRequireType, mCurrentBrandID, mCurrentNearType);
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returns null because getInfoWindow supplies the whole window.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Getting view from the layout file
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A new view is inflated for each info window, so no state carries over between markers.
        View view = inflater.inflate(R.layout.custom_info_contents, null);
        render(marker, view);
        return view;
    }

    /**
     * The content is chosen by the type of the marker's attached object. The own-location marker
     * carries none and matches neither branch, so its window keeps the layout's defaults.
     */
    public void render(Marker marker, View view) {
        ImageView image = (ImageView) view.findViewById(R.id.avatar);
        TextView vip = (TextView) view.findViewById(R.id.vip);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView brand = (TextView) view.findViewById(R.id.brand);
        TextView distance = (TextView) view.findViewById(R.id.distance);

        if (marker.getObject() instanceof DistributorModel) {
            DistributorModel model = (DistributorModel) marker.getObject();
            name.setText(model.mDistributorName);
            // The name is measured without limits to get its natural height, and the avatar is
            // made 1.5 times that on each side. For example, a 40 px high name gives a 60 × 60 px
            // avatar.
            name.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            LinearLayout.LayoutParams
                    params = new LinearLayout.LayoutParams(name.getMeasuredHeight() * 3 / 2, name.getMeasuredHeight() * 3 / 2);
            image.setLayoutParams(params);
            // With an empty URL the avatar keeps whatever image the layout sets.
            if (!model.mLevel1BrandModel.mBrandUrl.equals("")) {
                Picasso.with(getActivity()).load(model.mLevel1BrandModel.mBrandUrl).placeholder(R.drawable.default_avatar).into(image);
            }
            // Only the first level-2 brand is shown, and the brand text is left as is when the
            // list is empty.
            if (model.mLevel2BrandModels.size() > 0) {
                BrandModel mBrandModel = model.mLevel2BrandModels.get(0);
                brand.setText(mBrandModel.mBrandName);
            }
            distance.setText(CaculateUtil.calculateInstance(model.mLongtitude, model.mLatitude));
            // Role 3 shows the VIP badge and colours the name; other roles hide the badge.
            if (3 == model.mRole) {
                vip.setVisibility(View.VISIBLE);
                name.setTextColor(getResources().getColor(R.color.vip));
            } else {
                vip.setVisibility(View.GONE);
            }
        } else if (marker.getObject() instanceof MemberModel) {
            vip.setVisibility(View.GONE);
            MemberModel model = (MemberModel) marker.getObject();
            name.setText(model.mNickName);
            name.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            LinearLayout.LayoutParams
                    params = new LinearLayout.LayoutParams(name.getMeasuredHeight() * 3 / 2, name.getMeasuredHeight() * 3 / 2);
            image.setLayoutParams(params);
            if (!model.mAvatar.equals("")) {
                Picasso.with(getActivity()).load(model.mAvatar).placeholder(R.drawable.default_avatar).into(image);
            }
            brand.setText(model.mBrandName);
            distance.setText(CaculateUtil.calculateInstance(model.mLongtitude, model.mLatitude));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default marker-click handling in place. The marker is
        // only remembered so that a map tap can close its window.
        if (marker != null) {
            mCurrentMarker = marker;
        }
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map closes the open info window of the last clicked marker.
        if (mCurrentMarker != null && mCurrentMarker.isInfoWindowShown()) {
            mCurrentMarker.hideInfoWindow();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);
        if ("Pro_Near_Distributor_List".equalsIgnoreCase(event.getPropertyName())) {
            // The progress view is hidden only after the markers are drawn.
            loadDistributor();
            mProgressContainer.setVisibility(View.GONE);
        } else if ("Pro_Near_Member_All".equalsIgnoreCase(event.getPropertyName()) ||
                "Pro_Near_Member_By_Car".equalsIgnoreCase(event.getPropertyName()) ||
                "Pro_Near_Member_Insurance".equalsIgnoreCase(event.getPropertyName()) ||
                "Pro_Near_Member_Mantance".equalsIgnoreCase(event.getPropertyName())) {
            // All four member events redraw the same way. loadMember chooses the list from
            // mCurrentRequireType, not from the event name.
            loadMember();
            mProgressContainer.setVisibility(View.GONE);
        } else if ("Member_Info".equalsIgnoreCase(event.getPropertyName())) {
            // The new value must be a MemberModel; its user ID opens the member's info page.
            MemberModel model = (MemberModel) event.getNewValue();
            jumpTo(MemberInfoFragment.create(model.mUserID));
        } else if ("Pro_CantChat".equalsIgnoreCase(event.getPropertyName())) {
            T.showShort(getActivity(),"与该团友没有交流权限");
        }
    }

    private void loadDistributor() {
        // Every redraw starts from an empty map, so markers from a previous type or brand do not
        // stay.
        mAMap.clear();
        LatLng latlng;
        mMyAmaplocation= (AMapLocation) App.getInstance().getDataCacheService().
                get("MyLocation");
        if (mMyAmaplocation != null) {
            latlng = new LatLng(mMyAmaplocation.getLatitude(), mMyAmaplocation.getLongitude());
            Marker marker = mAMap.addMarker(new MarkerOptions().position(latlng));
            // Every icon is decoded as if its source were at 320 dpi; see handleIcon.
            Bitmap icon = handleIcon(R.drawable.location_marker, 320);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(icon));
        }
        List<DistributorModel> nearlist =
                (List<DistributorModel>) App.getInstance().getService("DataCache_Service", DataCacheService.class).get("NearDistributorList");
        if (nearlist != null && nearlist.size() > 0) {
            for (int i = 0; i < nearlist.size(); i++) {
                Bitmap icon;
                DistributorModel model = nearlist.get(i);
                // The coordinates arrive as strings. A value that Double.parseDouble rejects
                // throws NumberFormatException out of this loop.
                double latitude = Double.parseDouble(model.mLatitude);
                double longitude = Double.parseDouble(model.mLongtitude);
                String name = model.mDistributorName;
                latlng = new LatLng(latitude, longitude);
                Marker marker = mAMap.addMarker(new MarkerOptions().
                        position(latlng).title(name));
                if (3 != model.mRole) {
                    icon = handleIcon(R.drawable.normal_pin, 320);
                    marker.setIcon(BitmapDescriptorFactory
                            .fromBitmap(icon));
                } else {
                    icon = handleIcon(R.drawable.vip_pin, 320);
                    marker.setIcon(BitmapDescriptorFactory
                            .fromBitmap(icon));
                }
                // The name given at construction is replaced by "1", and the snippet is set to
                // "0". The info window content comes from the attached object instead.
                marker.setTitle("1");
                marker.setSnippet("0");
                // render reads this object to fill the info window.
                marker.setObject(model);
            }
        }
    }

    private void loadMember() {
        mAMap.clear();
        String cacheKey = "";
        // This maps require type to cache key: 1 gives ByCar, 2 Insurance, 3 Mantance and 4 All.
        // With no stored preference the type is 1, so the "NearFriList_ByCar" list is drawn.
        switch (mCurrentRequireType) {
            case 1: //买车
                cacheKey = "NearFriList_ByCar";
                break;
            case 2: //保险
                cacheKey = "NearFriList_Insurance";
                break;
            case 3:
                cacheKey = "NearFriList_Mantance";
                break;
            case 4:
                cacheKey = "NearFriList_All";
                break;
        }
        mMyAmaplocation = (AMapLocation) App.getInstance().getDataCacheService().
                get("MyLocation");
        if (mMyAmaplocation != null) {
            LatLng latlng = new LatLng(mMyAmaplocation.getLatitude(), mMyAmaplocation.getLongitude());
            mAMap.addMarker(new MarkerOptions().position(latlng).
                    icon(BitmapDescriptorFactory.fromBitmap(handleIcon(R.drawable.location_marker, 320))));
        }
        List<MemberModel> nearlist =
                (List<MemberModel>) App.getInstance().getService("DataCache_Service", DataCacheService.class).get(cacheKey);
        if (nearlist != null && nearlist.size() > 0) {
            for (int i = 0; i < nearlist.size(); i++) {
                MemberModel model = nearlist.get(i);
                double latitude = Double.parseDouble(model.mLatitude);
                double longitude = Double.parseDouble(model.mLongtitude);
                String nickname = model.mNickName;
                LatLng latlng = new LatLng(latitude, longitude);
                // Every member shares one pin image, decoded again for each marker.
                Bitmap icon = handleIcon(R.drawable.member, 320);
                Marker marker = mAMap.addMarker(new MarkerOptions().position(latlng).title(nickname).icon(BitmapDescriptorFactory
                        .fromBitmap(icon)));
                System.out.println("sakhjgjg------------>>>>>nearmodle>>>>>." + model.mNickName);
                marker.setTitle("1");
                marker.setSnippet("0");
                // It lets render fill the info window from the member's nickname, avatar, brand
                // and position.
                marker.setObject(model);
            }
        }
    }

    /**
     * 处理Icon大小
     */
    private Bitmap handleIcon(int resId, int density) {
        // The drawable is decoded as if drawn at `density` dpi and scaled to the screen's dpi. For
        // example, a 100 px image with density 320 becomes 150 px on a 480 dpi screen and 50 px on
        // a 160 dpi screen.
        BitmapFactory.Options options = new BitmapFactory.Options();
        DisplayMetrics metrics = App.getInstance().getContext().getResources().getDisplayMetrics();
        options.inScreenDensity = metrics.densityDpi;
        options.inTargetDensity = metrics.densityDpi;
        options.inDensity = density;
        Bitmap bitmap =
                BitmapFactory.decodeResource(getResources(), resId, options);
        return bitmap;
    }

}
