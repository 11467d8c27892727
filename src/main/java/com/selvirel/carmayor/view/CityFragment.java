/*
 * Lets the user pick a city from a locally cached SQLite list, then geocodes the choice with AMap
 * and broadcasts the result. At start it checks the citys table. If the table is empty, it
 * downloads hot and regular cities as JSON and stores them with generated pinyin. It then fills a
 * flow of hot-city buttons and a pinyin-sorted, letter-indexed ListView that sits below a header.
 * Each edit of the search box reruns that check and refilters both lists with a LIKE clause.
 * Picking a city runs a geocode query and sends its first address as an "Action_City" local
 * broadcast before the fragment pops itself, while a one-shot network location fix runs alongside
 * and back presses are routed here while the fragment is started.
 */
package com.selvirel.carmayor.view;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.easemob.util.HanziToPinyin;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.BackFragment;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.SaveTopBackFragment;
import com.selvirel.carmayor.city.City;
import com.selvirel.carmayor.city.DBHelper;
import com.selvirel.carmayor.city.Location;
import com.selvirel.carmayor.city.MyLetterListView;
import com.selvirel.carmayor.listener.AMapLocationListenerImpl;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.LocationService;
import com.selvirel.carmayor.util.SimpleWatcher;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.custom.FlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityFragment extends BaseFragment implements
        AdapterView.OnItemClickListener, BackFragment {
    /**
     * Maps an index letter to the ListView position of its first city; positions are shifted by
     * one because the hot-city header occupies position 0.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Filled only at indexes where a new letter starts; every other slot stays null.
     */
    private String[] sections;
    /**
     * The list the adapter shows; hotCityInit points it at the same sorted list object as mCitys.
     */
    private List<City> mAllCitys = new ArrayList<City>();
    private List<City> mCitys = new ArrayList<City>();


    private ListView mCityListView;

    private MyLetterListView mLetterListView;

    private CityListAdapter mAdater;
    private View mProgressContainer;
    private View mNoDataContainer;
    private View mHead;
    private FlowLayout mHotContainer;
    private EditText mEditSearch;

    private TextView txtLocation;
    /**
     * True during the two-second window after a first back press, which exitBy2Click treats as a
     * request to quit.
     */
    private boolean mExit;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_city;
    }

    @Override
    protected int getTitleResID() {
        return R.string.selcity;
    }

    @Override
    protected void init() {
        super.init();

        // Hidden at start; onItemClick shows it while a geocode runs, and the download task shows
        // it while fetching.
        mProgressContainer = (View)findViewById(R.id.progressContainer);
        mProgressContainer.setVisibility(View.GONE);
        goloding();

        // Shown later by hotCityInit when the lettered list is empty.
        mNoDataContainer = (View)findViewById(R.id.noDataContainer);
        mNoDataContainer.setVisibility(View.GONE);

        mEditSearch = (EditText)findViewById(R.id.editSearch);
        mEditSearch.setText("");
        // Every edit reruns the full load, so both the hot buttons and the main list are requeried
        // with the current text as a name filter.
        mEditSearch.addTextChangedListener(new SimpleWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                asyncGetCityList();
            }
        });

        mHead = getActivity().getLayoutInflater().inflate(
                R.layout.hot_city_item, null);
        mHotContainer = (FlowLayout)mHead.findViewById(R.id.hotContainer);
        // The city known to the location service is shown in the header as the current choice; an
        // empty value leaves the label as inflated.
        String mCity = App.getInstance().getService("Location_Service", LocationService.class).getCity();
        txtLocation = (TextView) mHead.findViewById(R.id.txtLocation);
        if (!TextUtils.isEmpty(mCity)) {
            txtLocation.setText(mCity + "(当前选择的城市)");
        }


        mCityListView = (ListView) findViewById(R.id.listView1);
        // The header takes list position 0, which is why onItemClick and alphaIndexer offset city
        // indexes by one.
        mCityListView.addHeaderView(mHead);
        mHead.setEnabled(false);
        mAdater = new CityListAdapter();
        mCityListView.setAdapter(mAdater);
        mCityListView.setOnItemClickListener(CityFragment.this);
        mCityListView.setDivider(new ColorDrawable(getResources().getColor(
                R.color.fragment_background)));
        mCityListView.setDividerHeight(5);

        mLetterListView = (MyLetterListView) findViewById(R.id.myLetterListView);

        // Cities are loaded first; the location fix that follows only fills mLocation and never
        // touches the lists.
        asyncGetCityList();
        initLocation();
    }

    @Override
    public void onDestroyView() {
        // Sent on every view teardown with no extras, so receivers can tell it from a successful
        // pick by the missing "Result"; after a pick this second broadcast follows the first.
        Intent i = new Intent("Action_City");
        LocalBroadcastManager.getInstance(getActivity())
                .sendBroadcast(i);
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        // Stops location updates and then releases the proxy; nulling the field keeps a repeated
        // call from touching the destroyed instance.
        if (mLocationManagerProxy != null) {
            if (mAMapLocationListener != null) {
                mLocationManagerProxy.removeUpdates(mAMapLocationListener);
            }
            mLocationManagerProxy.destroy();
            mLocationManagerProxy = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Position 0 is the hot-city header.
        if (position == 0) {
            return;
        }
        // The spinner is hidden again in the geocode callback, whatever its result code.
        mProgressContainer.setVisibility(View.VISIBLE);
        // Shifted by one for the header: list position 3 is the third city, at index 2.
        City city = mAdater.getItems().get(position - 1);
        QueryCity(city);
    }

    /**
     * 根据 city(cityname) 查询地址（GeocodeAddress）集合
     */
    private void QueryCity(City city) {


        // A fresh Location replaces any fix from the location listener; only id, pinyin and name
        // come from the picked city, and the rest is filled when the geocode returns.
        mLocation = new Location();
        mLocation.mCityID = city.mID;
        mLocation.mCitypiny = city.mPinyin;
        mLocation.mCity = city.mName;
        String citypy = city.mPinyin;

        GeocodeSearch geocodeSearch = new GeocodeSearch(getActivity());
        String key = null;
        // The address text for the geocoder is special-cased: 台北 gets a 台湾 prefix, 杭州 a fixed
        // district string, and any other name becomes name plus 市, then a |-separated list of
        // administrative-level words and the name again.
        if(city.mName.contains("台北")) {
            key = "台湾"+city.mName;
        }else
            if(city.mName.contains("杭州")) {
                key = "杭州下城区"+"|市|中心城市|";
            }else {
                key = city.mName+"市"+"|中心城市|直辖市|特别行政区|自治区|自治州|"+city.mName;
            }
        // The pinyin passed as the query's second argument swaps front and back nasals: with "ng"
        // present, ang, eng and ing lose the g, so "beijing" becomes "beijin"; without it, an, en
        // and in gain one, so "tianjin" becomes "tiangjin" and then "tiangjing".
        if(citypy.contains("ng")){
            if(citypy.contains("ang"))
                citypy = citypy.replace("ang", "an");
            if(citypy.contains("eng"))
                citypy = citypy.replace("eng", "en");
            if(citypy.contains("ing"))
                citypy = citypy.replace("ing", "in");
        }else {
            if(citypy.contains("an"))
                citypy = citypy.replace("an", "ang");
            if(citypy.contains("en"))
                citypy = citypy.replace("en", "eng");
            if(citypy.contains("in"))
                citypy = citypy.replace("in", "ing");
        }
        GeocodeQuery query = new GeocodeQuery(key,citypy);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            }
            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                mProgressContainer.setVisibility(View.GONE);
                // Result code 0 is treated as success; any other code shows a network-error toast
                // and leaves the picker.
                switch (rCode) {
                    case 0:
                        // A successful call with no addresses only hides the spinner; nothing is
                        // broadcast and the fragment stays open.
                        if (geocodeResult != null
                                && geocodeResult.getGeocodeAddressList() != null
                                && geocodeResult.getGeocodeAddressList().size() > 0) {

                            GeocodeAddress address = geocodeResult.getGeocodeAddressList()
                                    .get(0);

                            // When the address has no city, the province stands in.
                            String textCity = address.getCity();
                            if(TextUtils.isEmpty(textCity))
                                textCity = address.getProvince();

                            if(textCity.contains("直辖市")||textCity.contains("自治区")||textCity.contains("自治州")){
                                textCity.substring(0, textCity.length()-3);
                            }else if(textCity.contains("市")||textCity.contains("省")){
                                textCity.substring(0, textCity.length()-1);
                            }else if(textCity.contains("特别行政区")){
                                textCity.substring(0, textCity.length()-5);
                            }

                            mLocation.mAddress = address.getFormatAddress();
                            mLocation.mLatitude = address.getLatLonPoint().getLatitude();
                            mLocation.mLongitude = address.getLatLonPoint().getLongitude();
                            mLocation.mProvince = address.getProvince();

                            // Country, road and street are never set on this Location, so those
                            // extras carry the Location defaults.
                            Intent i = new Intent("Action_City");
                            i.putExtra("Result", true);
                            i.putExtra("address", mLocation.mAddress);
                            i.putExtra("cityid", mLocation.mCityID);
                            i.putExtra("city", mLocation.mCity);
                            i.putExtra("citypiny", mLocation.mCitypiny);
                            i.putExtra("country", mLocation.mCountry);
                            i.putExtra("latitude", mLocation.mLatitude);
                            i.putExtra("longitude",mLocation.mLongitude);
                            i.putExtra("province", mLocation.mProvince);
                            i.putExtra("road", mLocation.mRoad);
                            i.putExtra("street", mLocation.mStreet);
                            LocalBroadcastManager.getInstance(getActivity())
                                    .sendBroadcast(i);
                            // Popping destroys the view, which then sends the extra-less
                            // Action_City broadcast from onDestroyView after this one.
                            getFragmentManager().popBackStack();

                        }
                        break;
                    default:
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                T.showShort(
                                        App.getInstance().getContext(),
                                        "网络异常, 定位失败");
                                getFragmentManager().popBackStack();
                            }
                        });
                        break;
                }
            }
        });
        geocodeSearch.getFromLocationNameAsyn(query);
    }

    /**
     * 包含所有的城市 初始化
     */
    public void allCityInit() {
        // Builds an extra WHERE clause that is appended to both queries; for input 州 it becomes
        // and name like '%州%', and an empty box adds nothing.
        String cmd = mEditSearch.getText().toString();
        if(!TextUtils.isEmpty(cmd))
            // 单引号转义，避免搜索内容破坏 SQL 语句
            cmd = "and name like '%"+cmd.replace("'", "''")+"%'";
        else cmd ="";
        List<City> list = getCityList(cmd);
        // hotCityInit also rebuilds the hot buttons with the same filter, so both lists reflect
        // one search text.
        hotCityInit(list, cmd);
        // Needed because the adapter reads mAllCitys, which hotCityInit has just replaced.
        mAdater.notifyDataSetChanged();
        // The letter listener is reinstalled on each load; it reads whichever alphaIndexer is
        // current when a letter is tapped.
        mLetterListView.setOnItemClickListener(new LetterItemClickListener());
    }

    /**
     * 热门城市初始化
     */
    public void hotCityInit(List<City> list, final String cmd) {

        // Hot cities are queried separately (hot = 1) and shown as buttons, not in the indexed
        // list.
        getHotCityList(cmd);

        // 所有城市的集合按拼音正序排列
        mCitys = list;
        // Sorting must come before indexing, since the index records where each letter first
        // appears in sorted order.
        Collections.sort(mCitys, comparator);
        mAllCitys = mCitys;
        alphaIndexer = new HashMap<String, Integer>();
        sections = new String[mAllCitys.size()];

        // Example: sorted pinyin anqing, baoding, beijing give letters A, B, B, so alphaIndexer
        // becomes {A=1, B=2} and sections holds A, B, null.
        for (int i = 0; i < mAllCitys.size(); i++) {
            // 当前汉语拼音首字母
            String currentStr = getAlpha(mAllCitys.get(i).mFirst);
            // 上个汉语拼音首字母，如果不存在为" "
            String previewStr = (i - 1 >= 0) ? getAlpha(mAllCitys.get(i - 1).mFirst)
                    : " ";
            if (!previewStr.equals(currentStr)) {

                String NAME = getAlpha(mAllCitys.get(i).mFirst);
                // i + 1 rather than i, because the header view sits at list position 0.
                alphaIndexer.put(NAME, i + 1);
                sections[i] = NAME;
            }
        }

        // Only the non-hot list decides the empty view, so a search that matches only hot cities
        // still shows it.
        mNoDataContainer.setVisibility(mAllCitys.size() > 0 ? View.GONE: View.VISIBLE);
    }


    private void getHotCityList(String cmd) {
        DBHelper myDbHelper = new DBHelper(getActivity());
        List<City> cities = new ArrayList<City>();

        try {
            // An IOException from createDataBase skips the query, leaves the list empty and so
            // hides the hot container.
            myDbHelper.createDataBase();
            SQLiteDatabase db = myDbHelper.getWritableDatabase();
            // The caller's filter is appended after the hot condition, so it must start with and
            // or be empty.
            String sql = "select * from citys where hot = "+1+" "+cmd;
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String cid = cursor.getString(cursor.getColumnIndex("cid"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                String pinyin = cursor.getString(cursor.getColumnIndex("pinyin")).toLowerCase();
                // Hot cities get an empty index letter because they are not placed in the lettered
                // list.
                City mCity = new City(cid, name, pinyin, "");

                cities.add(mCity);
            }
            cursor.close();
            db.close();
        } catch (IOException ioe) {
            Log.e("", ioe);
        }

        mHotContainer.removeAllViews();
        // The container hides when no hot city matches.
        mHotContainer.setVisibility(cities.size() > 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < cities.size(); i++) {
            City city = cities.get(i);
            TextView text = new TextView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            lp.gravity = Gravity.CENTER;
            lp.rightMargin = 20;
            // Bottom margins go to the first size/2 - 1 buttons: with 8 cities, indexes 0 to 2.
            if (i < cities.size() / 2 - 1) {
                lp.bottomMargin = 20;
            }
            text.setLayoutParams(lp);
            // The saved City_ID decides highlighting: the matching city is blue, every other one
            // black.
            SharedPreferences preference = App.getInstance()
                    .getContext().getSharedPreferences("user_info", 0);
            String mCityID = preference.getString("City_ID", "");
            if (!city.mID.equals(mCityID)) {
                text.setTextColor(getResources().getColor(R.color.black1));
            }else
                text.setTextColor(getResources().getColor(R.color.blue));
            text.setBackgroundResource(R.drawable.hot_city_bg);
            text.setText(city.mName);
            // The City travels in the tag, so the click handler needs no index lookup.
            text.setTag(city);
            text.setTextSize(14);
            text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    City city = (City) v.getTag();
                    // Unlike list clicks, this path does not show the progress spinner before
                    // geocoding.
                    QueryCity(city);
                }
            });


            mHotContainer.addView(text);
        }
    }


    /**
     * 所有城市列表
     */
    private List<City> getCityList(String cmd) {
        DBHelper myDbHelper = new DBHelper(getActivity());
        List<City> cities = new ArrayList<City>();

        try {
            myDbHelper.createDataBase();
            SQLiteDatabase db = myDbHelper.getWritableDatabase();
            // Only non-hot rows (hot = 0) form the lettered list; a row stored only with hot = 1
            // never appears there.
            String sql = "select * from citys where hot = "+0+" "+cmd;
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String cid = cursor.getString(cursor.getColumnIndex("cid"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                // Pinyin is lowercased for sorting, while the index letter is the uppercased first
                // character, so shanghai yields S.
                String pinyin = cursor.getString(cursor.getColumnIndex("pinyin")).toLowerCase();
                String first = cursor.getString(cursor.getColumnIndex("pinyin")).substring(0,1).toUpperCase();
                City mCity = new City(cid, name, pinyin, first);

                cities.add(mCity);
            }
            cursor.close();
            db.close();
        } catch (IOException ioe) {
            Log.e("", ioe);
        }

        return cities;
    }

    /**
     * Orders cities by lowercase pinyin using String.compareTo, that is by character code, so
     * anqing comes before baoding.
     */
    Comparator comparator = new Comparator<City>() {
        @Override
        public int compare(City lhs, City rhs) {
            int flag;
            String a = lhs.mPinyin;
            String b = rhs.mPinyin;
            flag = a.compareTo(b);
            if (flag == 0) {
                flag = a.compareTo(b);
            }
            return flag;
        }
    };

    /*
     * 名字转拼音
     */
    public String getFullPinYin(String source) {
        // 创建一个汉字转拼音的HanziToPinyin类
        ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(
                source);
        // A null or empty token list leaves the input unchanged; otherwise Hanzi tokens contribute
        // their pinyin and every other token its original text, all joined without separators.
        if (tokens != null && tokens.size() != 0) {
            StringBuffer sb = new StringBuffer();
            for (HanziToPinyin.Token token : tokens) {
                if (HanziToPinyin.Token.PINYIN == token.type) { // 区分中文、拼音、字符（不是中文也不是拼音）
                    sb.append(token.target);
                } else {// keep unknown characters as they are
                    sb.append(token.source);
                }
            }
            source = sb.toString();

        }
        return source;
    }

    /**
     * Maps an index value to its section letter: - becomes &, a blank string #, a leading ASCII
     * letter its uppercase form (b gives B), and anything else #.
     */
    private String getAlpha(String str) {
        String tmp = null;
        if (str.equals("-")) {
            tmp = "&";
        } else if (str == null) {
            tmp = "#";
        } else if (str.trim().length() == 0) {
            tmp = "#";
        } else {
            char c = str.trim().substring(0, 1).charAt(0);
            // 正则表达式，判断首字母是否是英文字母
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(c + "").matches()) {
                tmp = (c + "").toUpperCase();
            } else {
                tmp = "#";
            }
        }
        return tmp;
    }

    private class LetterItemClickListener implements
            MyLetterListView.OnItemClickListener {

        @Override
        public void onItemClick(String s) {
            // Letters with no cities are ignored, so tapping an unused letter leaves the list
            // where it is.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                if (position != -1) {
                    // The stored position already counts the header, so it goes straight to
                    // setSelection.
                    mCityListView.setSelection(position);
                }
            }
        }
    }

    /**
     * Shows mAllCitys with a letter heading above each city that starts a new letter, and colors
     * the saved city blue.
     */
    private class CityListAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public CityListAdapter() {
            inflater = getActivity().getLayoutInflater();
        }

        /**
         * Returns the field itself, so a replaced mAllCitys is picked up on the next
         * notifyDataSetChanged.
         */
        public List<City> getItems() {
            return mAllCitys;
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

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view = convertView;
            // Rows are recycled, so each branch below sets the heading's visibility explicitly
            // instead of relying on the inflated state.
            if (convertView == null) {
                view = inflater.inflate(R.layout.city_item, null);
            }

            TextView txtFirst = (TextView) view.findViewById(R.id.txtFirst);
            TextView txtCity = (TextView) view.findViewById(R.id.txtCity);
            // Position here is relative to the adapter, so the header offset does not apply.
            City model = getItems().get(position);
            if (!(model == null || getItems().size() == 0)) {
                txtCity.setText(model.mName);
                // The first row always shows its heading, using the stored letter as-is rather
                // than the getAlpha form.
                if (position == 0) {
                    txtFirst.setText(model.mFirst);
                    txtFirst.setVisibility(View.VISIBLE);
                }
                if (1 <= position) {
                    String currentStr = getAlpha(model.mFirst);
                    // 上个汉语拼音首字母，如果不存在为" "
                    String previewStr = (position - 1 >= 0) ? getAlpha(getItems()
                            .get(position - 1).mFirst) : " ";
                    // A heading appears only where the letter changes from the previous row,
                    // matching the positions alphaIndexer records.
                    if (!previewStr.equals(currentStr)) {
                        txtFirst.setVisibility(View.VISIBLE);
                        txtFirst.setText(currentStr);
                    } else {
                        txtFirst.setVisibility(View.GONE);
                    }
                }

                SharedPreferences preference = App.getInstance()
                        .getContext().getSharedPreferences("user_info", 0);
                String mCityID = preference.getString("City_ID", "");
                // Same City_ID highlighting as the hot buttons, read from preferences for each
                // row.
                if (!model.mID.equals(mCityID)) {
                    txtCity.setTextColor(getResources().getColor(R.color.black1));
                }else
                    txtCity.setTextColor(getResources().getColor(R.color.blue));

            }


            view.setTag(model);
            return view;
        }
    }


    /**
     * Written both by the location listener and by QueryCity, and read by the geocode callback
     * when it builds the result broadcast.
     */
    private Location mLocation;

    private LocationManagerProxy mLocationManagerProxy;// 高德定位

    /**
     * Kept so onDestroy can unregister it before destroying the proxy.
     */
    private AMapLocationListener mAMapLocationListener;

    /**
     * Registers a network-only request; the listener is assigned to mAMapLocationListener inside
     * the call, so onDestroy can later remove it.
     */
    private void initLocation() {
        //初始化定位，只采用网络定位
        mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
        //其中如果间隔时间为-1，则定位只定一次
        mLocationManagerProxy.requestLocationData(
                LocationProviderProxy.AMapNetwork, -1, 10, mAMapLocationListener = getAMapLocationListener());
    }


    private AMapLocationListenerImpl getAMapLocationListener() {
        return new AMapLocationListenerImpl() {

            @Override
            public void onLocationChanged(AMapLocation amapLocation) {

                // A null location or a nonzero error code is only logged, and mLocation keeps its
                // previous value.
                if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
                    //获取位置信息
                    String province = amapLocation.getProvince();
                    // A successful fix replaces mLocation with a new object holding coordinates
                    // and address parts; city id and pinyin stay unset.
                    mLocation = new Location();
                    mLocation.mLatitude = amapLocation.getLatitude();
                    mLocation.mLongitude = amapLocation.getLongitude();
                    mLocation.mCountry = amapLocation.getCountry();
                    mLocation.mProvince = amapLocation.getProvince();
                    mLocation.mCity = amapLocation.getCity();
                    mLocation.mRoad = amapLocation.getRoad();
                    mLocation.mAddress = amapLocation.getAddress();

                } else {
                    android.util.Log.e("AmapErr", "Location ERR:" + (amapLocation != null ? amapLocation.getAMapException().getErrorCode() : "null"));
                }
            }
        };
    }


    /**
     * Checks the local citys table on the calling thread first; any row means the cached data is
     * used and no download starts.
     */
    private void asyncGetCityList() {
        DBHelper myDbHelper = null;
        SQLiteDatabase db = null;

        try {
            myDbHelper = new DBHelper(getActivity());
            myDbHelper.createDataBase();
            db = myDbHelper.getWritableDatabase();
            String sql = "select * from citys";
            Cursor cursor = db.rawQuery(sql, null);
            // With rows present the cursor is closed before allCityInit opens its own connections,
            // and the finally block still closes this database on return.
            if (cursor.getCount() > 0) {
                cursor.close();
                allCityInit();
                return;
            }
            cursor.close();

        } catch (Exception ioe) {
            Log.e("", ioe);
        } finally {
            if (db != null) db.close();
            if (myDbHelper != null) myDbHelper.close();
        }

        // Runs only when the table is empty or unreadable, and runs again on the next text change
        // if a download stores nothing.
        new AsyncTaskEx<String, Void, String>() {
            @Override
            protected void onPreExecute() {
                mProgressContainer.setVisibility(View.VISIBLE);
            }

            @Override
            protected String handleTask(String... params) throws Exception {
                return CarmayorSite.getInstance().httpPost(
                        "http://cityserver.example/carmayor/user/downcity");
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // A null or malformed response throws here; the catch logs it and finally
                    // hides the spinner.
                    JSONObject json = new JSONObject(result);
                    int status = json.optInt("status");
                    // Status 1 carries data; 0 or any other value is ignored apart from hiding the
                    // spinner.
                    switch (status) {
                        case 0:
                            break;
                        case 1:
                            JSONArray da = json.optJSONArray("data");
                            // data is an array of two arrays: hot cities first, all others second.
                            JSONArray hotCityData = da.optJSONArray(0);
                            JSONArray data = da.optJSONArray(1);

                            DBHelper myDbHelper = new DBHelper(getActivity());
                            try {
                                myDbHelper.createDataBase();
                                SQLiteDatabase db = myDbHelper.getWritableDatabase();
                                // Existing rows are cleared before the new ones are inserted, so a
                                // repeated download does not insert the same list twice.
                                String sql = "CREATE TABLE IF NOT EXISTS `citys` (id integer PRIMARY KEY autoincrement, "
                                        +"cid integer, "
                                        +"name varchar(20), "
                                        +"pinyin varchar(30), "
                                        +"hot integer"+")";
                                // The table is created on demand for a fresh database and then
                                // emptied.
                                db.execSQL(sql);
                                db.delete("citys", null, null);

                                // Hot entries are stored with hot = 1 and a pinyin generated from
                                // the name.
                                if (hotCityData!=null)
                                    for (int i = 0; i < hotCityData.length(); i++) {
                                        JSONObject obj = hotCityData.optJSONObject(i);
                                        String id = obj.optString("cityid");
                                        String name = obj.optString("cityname");
                                        ContentValues cv = new ContentValues();
                                        cv.put("cid", id);
                                        cv.put("name",name);
                                        cv.put("pinyin", getFullPinYin(name));
                                        cv.put("hot", 1);
                                        db.insert("citys", null, cv);
                                    }


                                // Regular entries get hot = 0, which is what getCityList reads for
                                // the lettered list.
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject obj = data.optJSONObject(i);
                                    String id = obj.optString("cityid");
                                    String name = obj.optString("cityname");
                                    ContentValues cv = new ContentValues();
                                    cv.put("cid", id);
                                    cv.put("name",name);
                                    cv.put("pinyin",getFullPinYin(name));
                                    cv.put("hot", 0);
                                    db.insert("citys", null, cv);
                                }

                                db.close();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Reloads both lists from the freshly written table; it runs even
                            // after storing failed with an IOException.
                            allCityInit();

                            break;
                    }

                } catch (Exception e) {
                    Log.e("", e);

                } finally {
                    mProgressContainer.setVisibility(View.GONE);
                }
            }
        }.execute();

    }

    /**
     * 返回
     */
    @Override
    public boolean onBackPressed() {

        // Every path through backTips returns true, so the back press is always consumed here.
        boolean ret = backTips();
        if (ret) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when back is consumed. With no saved city, logged-out users get the
     * double-press exit, and back is consumed either way. A logged-in user whose city is not
     * uploaded gets a toast. Otherwise the fragment pops itself and returns true.
     */
    private boolean backTips() {
        SharedPreferences preference = App.getInstance()
                .getContext().getSharedPreferences("user_info", 0);
        String mCityID = preference.getString("City_ID", "");
        String mCity = preference.getString("City", "");

        if(TextUtils.isEmpty(mCity)||TextUtils.isEmpty(mCityID)) {
            // A logged-in user with no saved city gets no exit prompt; the press is swallowed and
            // the picker stays.
            if(!App.getInstance().getUserService().isLogin()){
                exitBy2Click();
            }
                return true;
        }
        if(App.getInstance().getUserService().isLogin()&&!App.getInstance().getService("Location_Service", LocationService.class).getUploadCity()){
            T.showShort(getActivity(), "请选择注册城市");
            return true;
        }else {
            // Clearing the registration before popping stops the activity from routing later
            // presses to this fragment.
            if ((getActivity()) instanceof SaveTopBackFragment)
                ((SaveTopBackFragment) getActivity())
                        .setTopBackFragment(null);
            getFragmentManager().popBackStack();
        }
        return true;
    }

    private void exitBy2Click() {
        // The first press arms mExit, and a Timer clears it after 2000 ms on the timer's thread; a
        // second press before then finishes the activity and ends the process.
        if (!mExit) {
            mExit = true;
            T.showShort(getActivity(), "首次进入请选择城市,再按一次返回键回到桌面");
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mExit = false;
                }
            }, 2000);
        } else {
            getActivity().finish();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);

        }

    }

    /**
     * Registering on start and clearing on stop lets the hosting activity forward back presses
     * here only while the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        if ((getActivity()) instanceof  SaveTopBackFragment) {
            ((SaveTopBackFragment) (getActivity()))
                    .setTopBackFragment(this);
        }
    }

    @Override
    public void onStop() {
        if (getActivity() instanceof  SaveTopBackFragment) {
            ((SaveTopBackFragment)(getActivity()))
                    .setTopBackFragment(null);
        }
        super.onStop();
    }

}
