/*
 * Tracks the device position through the AMap location SDK, trims the reported city name, stores
 * it through the user service and fires it as Pro_City, and posts coordinates to the server for a
 * logged-in user. It also keeps the user's registered city in step with the server: download it,
 * and when the server has none, open a city picker whose result arrives as a local broadcast and
 * is uploaded. Replies from the three AsyncTask requests are passed to fire. With this object as
 * listener, propertyChange chains download, picker, upload and download again. init must run
 * first, since it sets mContext.
 */
package com.selvirel.carmayor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.city.Location;
import com.selvirel.carmayor.listener.AMapLocationListenerImpl;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.CityFragment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.json.JSONObject;

public class LocationService extends BaseService implements PropertyChangeListener {
    private LocationManagerProxy mAMapLocationManager;
    private FragmentActivity mContext;
    /**
     * Static, so it is shared by every instance; true once the server holds a city for the user,
     * and it stops the picker receiver from uploading again.
     */
    private static boolean mIsUploadCity = false;
    /**
     * Built once, at construction, so destory removes the same listener instance that initLocation
     * registered.
     */
    private final AMapLocationListener mAMapLocationListener = getAMapLocationListener();

    /**
     * Also starts location requests at once; jumpToCity and the toasts in propertyChange use the
     * activity saved here.
     */
    public void init(FragmentActivity context) {
        mContext = context;
        initLocation();
    }

    //销毁定位
    public void destory() {
        // The null check lets destory run twice or before init; clearing the field makes a later
        // initLocation create a fresh proxy.
        if (null != mAMapLocationManager) {
            mAMapLocationManager.removeUpdates(mAMapLocationListener);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

    //获取当前所在城市
    public String getCity() {
        return App.getInstance().getUserService().getCity();
    }

    //获取当前定位
    public Pair<Float, Float> getLocation() {
        return App.getInstance().getUserService().getMyLocation();
    }

    /**
     * Does nothing while logged out; passing this as listener routes the reply back into
     * propertyChange.
     */
    public void downCity() {
        if (App.getInstance().getUserService().isLogin()) {
            asyncDownloadCity(this);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Names are compared ignoring case; any other name, such as Pro_Fail or Pro_Error, is
        // ignored here.
        if ("Pro_Success".equalsIgnoreCase(event.getPropertyName())) { //下载城市成功
            mIsUploadCity = true;
            // Only Pro_Success, fired by asyncDownloadCity, carries a Location as its new value.
            Location Location = (Location) event.getNewValue();
            App.getInstance().getUserService().saveRegCity(Location.mCity);
            App.getInstance().getUserService().saveRegCityID(Location.mCityID);
        } else if ("Pro_Reupload_City".equalsIgnoreCase(event.getPropertyName())) { //未上传城市，则重新上传
            mIsUploadCity = false;
            T.showShort(mContext, "首次进入请选择城市");
            jumpToCity();
        } else if ("Pro_UploadCity_Success".equalsIgnoreCase(event.getPropertyName())) { //重新上传城市成功，再下载
            mIsUploadCity = true;
            T.showShort(mContext, "上传城市成功");
            asyncDownloadCity(this);
        } else if ("Pro_Carmayor_NotExist".equalsIgnoreCase(event.getPropertyName())) { //carmayor未开通
            T.showLong(mContext, (String) event.getNewValue());
        }
    }

    private void initLocation() {
        if (null == mAMapLocationManager) {
            mAMapLocationManager = LocationManagerProxy.getInstance(mContext);
        }
        // Passes the lbs provider, -1 and 10 to the proxy together with the shared listener.
        mAMapLocationManager.requestLocationData("lbs", -1, 10, mAMapLocationListener);
    }

    private AMapLocationListener getAMapLocationListener() {
        return new AMapLocationListenerImpl() {
            @Override
            public void onLocationChanged(AMapLocation amaplocation) {
                // A null location or a non-zero error code is dropped without any update.
                if (amaplocation != null && amaplocation.getAMapException().getErrorCode() == 0) {
                    App.getInstance().getDataCacheService().put("MyLocation", amaplocation);
                    float latitude = (float) amaplocation.getLatitude();//获取纬度
                    float longtitude = (float) amaplocation.getLongitude();//获取经度
                    String city = amaplocation.getCity();//获取城市
                    // Only an exactly empty city falls back to the province, so the suffix rules
                    // below can trim a province name too.
                    if ("".equals(city)) {
                        city = amaplocation.getProvince();//当前城市获取失败时，获取省份信息
                    }

                    // Order matters because 直辖市 itself contains 市: testing the three-character
                    // suffixes first removes three characters instead of one. Example: "北京市"
                    // becomes "北京". "香港特别行政区" contains none of 市, 省 or the three-character names,
                    // so it reaches the last branch and loses five characters, giving "香港". The
                    // tests use contains, so the last characters are cut wherever the suffix text
                    // appears.
                    if (city.contains("直辖市") || city.contains("自治区") || city.contains("自治州")) {
                        city = city.substring(0, city.length() - 3);
                    } else if (city.contains("市") || city.contains("省")) {
                        city = city.substring(0, city.length() - 1);
                    } else if (city.contains("特别行政区")) {
                        city = city.substring(0, city.length() - 5);
                    }

                    // Longitude comes first here, before latitude.
                    App.getInstance().getUserService().saveMyLocation(longtitude, latitude, city);
                    fire("Pro_City", city);

                    if (App.getInstance().getUserService().isLogin()) {
                        // Concatenation with "" turns each float into text, for example 116.4f
                        // becomes "116.4".
                        upLocalInfo(LocationService.this, longtitude + "", latitude + "");
                    }
                }
            }
        };
    }

    /**
     * Registers a one-shot receiver for the picker result, then adds CityFragment to
     * R.id.container on the back stack so Back closes it.
     */
    public void jumpToCity() {
        // A new receiver is made on each call; after the first Action_City intent it unregisters
        // itself whether or not Result is true.
        BroadcastReceiver mSelectCityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("Action_City".equals(intent.getAction())) {
                    if (intent.getBooleanExtra("Result", false)) {
                        Location Location = new Location();
                        Location.mAddress = intent.getStringExtra("address");
                        Location.mCityID = intent.getStringExtra("cityid");
                        Location.mCity = intent.getStringExtra("city");
                        Location.mCitypiny = intent.getStringExtra("citypiny");
                        Location.mCountry = intent.getStringExtra("country");
                        // Missing coordinates default to 0.
                        Location.mLatitude = intent.getDoubleExtra("latitude", 0);
                        Location.mLongitude = intent.getDoubleExtra("longitude", 0);
                        Location.mProvince = intent.getStringExtra("province");
                        Location.mRoad = intent.getStringExtra("road");
                        Location.mStreet = intent.getStringExtra("street");

                        // Coordinates are narrowed from double to float for storage.
                        App.getInstance().getUserService().saveLocation((float) Location.mLongitude, (float) Location.mLatitude, Location.mCity, Location.mCityID);

                        // Uploads only when logged in and the server has no city yet. With this as
                        // listener, success leads to Pro_UploadCity_Success and then a fresh
                        // download.
                        if (App.getInstance().getUserService().isLogin() && !mIsUploadCity) {
                            asyncUploadCity(LocationService.this, Location.mCityID);
                        }

                        // The chosen Location is fired even when no upload is made.
                        fire("Pro_Location", Location);
                    }
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
                }
            }
        };
        // Registered before the fragment is shown, so its result cannot arrive before a receiver
        // exists.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mSelectCityReceiver, new IntentFilter("Action_City"));

        FragmentTransaction ft = mContext.getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(R.id.container, new CityFragment());
        ft.addToBackStack(null);
        ft.commit();
    }

    public boolean getUploadCity() {
        return mIsUploadCity;
    }

    public void upLocalInfo(final PropertyChangeListener listener, final String lon, final String lat) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Stays empty if the request throws; new JSONObject("") then throws in
                // onPostExecute, which fires Pro_Error.
                String result = "";
                try {
                    User user = App.getInstance().getUserService().getCurrentUser();
                    result = CarmayorSite.getInstance().httpPost("https://carmayor.example/carmayor/user/uplocation", "longtitude", lon, "latitude", lat, "userid", user.mUserID, "tokenid", user.mTokenID);
                } catch (Exception e) {
                    Log.e("uplocalinfo", e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONObject json;
                    json = new JSONObject(result);
                    int status = json.getInt("status");

                    // Statuses -1 and 1 need no action; -899 reports a login from another device
                    // with a re-login message; every other status goes to handleOtherStatus.
                    switch (status) {
                        case -1:
                            break;
                        case 1:
                            break;
                        case -899:
                            fire(listener, "LoginAnother", "您的账号在另一终端登录，请重新登陆");
                            break;
                        default:
                            handleOtherStatus(listener, status, json);
                            break;
                    }

                } catch (Exception e) {
                    Log.e("", e);
                    fire(listener, "Pro_Error", "");
                }
            }
        }.execute();
    }

    /**
     * 上传城市
     */
    public void asyncUploadCity(final PropertyChangeListener listener, final String cityid) {
        // Sends the chosen city id for the current user; the reply is reported to the given
        // listener.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                try {
                    User user = App.getInstance().getUserService().getCurrentUser();
                    result = CarmayorSite.getInstance().httpPost("https://carmayor.example/carmayor/user/upcity", "userid", user.mUserID, "tokenid", user.mTokenID, "cityid", cityid);
                } catch (Exception e) {
                    Log.e("", e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONObject json;
                    json = new JSONObject(result);
                    int status = json.getInt("status");

                    switch (status) {
                        // The server's msg is passed on, and propertyChange shows it as a long
                        // toast.
                        case -2: //carmayor未开通
                            fire(listener, "Pro_Carmayor_NotExist", json.optString("msg"));
                            break;
                        case -1:
                            fire(listener, "Pro_Fail", json.optString("msg"));
                            break;
                        case 1:
                            // The city id is stored locally only after the server accepts it.
                            App.getInstance().getUserService().saveCity(cityid);
                            fire(listener, "Pro_UploadCity_Success", cityid);
                            break;
                        default:
                            handleOtherStatus(listener, status, json);
                            break;
                    }

                } catch (Exception e) {
                    Log.e("", e);
                    fire(listener, "Pro_Error", "");
                }
            }
        }.execute();
    }

    /**
     * 下载城市
     */
    public void asyncDownloadCity(final PropertyChangeListener listener) {
        // Fetches the user's registered city; an empty reply body likewise ends in Pro_Error.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                try {
                    User user = App.getInstance().getUserService().getCurrentUser();
                    result = CarmayorSite.getInstance().httpPost("https://carmayor.example/carmayor/user/myCity", "userid", user.mUserID, "tokenid", user.mTokenID);
                } catch (Exception e) {
                    Log.e("uplocalinfo", e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    JSONObject json;
                    json = new JSONObject(result);
                    int status = json.getInt("status");

                    switch (status) {
                        case 1:
                            // A status of 1 is expected to carry a data object with cityid and
                            // cityname.
                            JSONObject data = json.optJSONObject("data");
                            String cityID = data.optString("cityid");
                            String cityName = data.optString("cityname");

                            // Saved before the emptiness check, so an empty id also overwrites the
                            // stored city.
                            App.getInstance().getUserService().saveCity(cityID);

                            // If either field is empty, Pro_Reupload_City is fired; propertyChange
                            // then clears the upload flag and opens the picker.
                            if (TextUtils.isEmpty(cityID) || TextUtils.isEmpty(cityName)) {
                                fire(listener, "Pro_Reupload_City", json.optString("msg"));
                            } else {
                                // This Location carries only the id and the name; its other fields
                                // stay unset.
                                Location Location = new Location();
                                Location.mCityID = cityID;
                                Location.mCity = cityName;
                                fire(listener, "Pro_Success", Location);
                            }
                            break;
                        default:
                            handleOtherStatus(listener, status, json);
                            break;
                    }

                } catch (Exception e) {
                    Log.e("", e);
                    // Any failure to parse or read the reply ends here as Pro_Error with an empty
                    // value.
                    fire(listener, "Pro_Error", "");
                }
            }
        }.execute();
    }
}
