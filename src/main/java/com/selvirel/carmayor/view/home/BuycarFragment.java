/*
 * Buy-car home screen with an ad carousel, a grid of hot car brands and a price-trend line chart.
 * init wires the views, shows a first-run overlay once, builds the carousel from cached ads, then
 * calls refresh. refresh fires two async requests whose results come back as property changes.
 * Those changes hide the spinner, redraw the grid from the "HotCar" cache, draw the chart and set
 * the hot car name. Choosing a brand goes through a local broadcast that saves the choice to the
 * "user_info" preferences and refreshes again.
 */
package com.selvirel.carmayor.view.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Matrix;
import android.support.v4.content.LocalBroadcastManager;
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
import com.selvirel.carmayor.model.AdsModel;
import com.selvirel.carmayor.model.BrandModel;
import com.selvirel.carmayor.model.ProductModel;
import com.selvirel.carmayor.service.BrandService;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.SelectCarType;
import com.selvirel.carmayor.view.WebViewFragment;
import com.selvirel.carmayor.view.adapter.HomePageAdapter;
import com.selvirel.carmayor.view.custom.SmartImageView;
import com.selvirel.carmayor.view.home.buycar.SelectCartool;
import com.selvirel.carmayor.view.pageview.FixedSpeedScroller;
import com.selvirel.carmayor.view.pageview.MyImgScroll;
import com.selvirel.carmayor.view.quickbuycar.QuickMapFragment;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

public class BuycarFragment extends BaseCommonFragment{

    MyImgScroll buycarPager;
    private HomePageAdapter pageAdapter;
    LinearLayout buycarLayout;
    private GridView cartypelist;
    private HotAdapter adapter;
    private CombinedChart mChart;
    private TextView mCity;
    private List<View> listViews;
    private List<AdsModel> advModels;
    private Button towelcome;
    private TextView hotcarname;
    //控制页面进度
    private View mProgressContainer;

    /**
     * setChar has a parameter of the same name, which shadows this field inside that method.
     */
    protected String[]  mMonths = new String[] {
            "26/1", "15/2", "20/3", "17/4", "6/5", "14/6",
            "18/7", "9/8", "22/9", "8/10", "13/11", "20/12"
    };
   private  int[] ss={123800,124800,124600,119000,114000,109800,108500,116000,119800,123800,117400,124900};

    private RelativeLayout fristlayout;
    private final int itemcount=12;

    @Override
    protected int getLayoutID() {
        return R.layout.buycarfragment;
    }

    @Override
    protected void init() {
        super.init();


        buycarPager = (MyImgScroll)findViewById(R.id.buycar_viewpage);
        buycarLayout=(LinearLayout)findViewById(R.id.buycar_vb);
        mProgressContainer = (View)findViewById(R.id.progressContainer);
        goloding();


        cartypelist=(GridView)findViewById(R.id.cartype_list);
        mChart=(CombinedChart)findViewById(R.id.buycar_chat);
        hotcarname=(TextView)findViewById(R.id.hotcar_Name);

        towelcome=(Button)findViewById(R.id.conversion);

        // Each of these views sends its click to onClick below, which branches on the view ID.
        int[] ids = new int[]{R.id.new_energy, R.id.selection_car,
                R.id.car_contrast, R.id.problems, R.id.near_merchants,
                R.id.near_teammates, R.id.type_more, R.id.index_more, R.id.quick_buycar};

        for(int i = 0; i < ids.length; i++){
            ((View)findViewById(ids[i])).setOnClickListener(this);
        }

        // The adapter reads the cache on every call, so this notify shows whatever is cached at
        // this moment.
        cartypelist.setAdapter(adapter=new HotAdapter());
        adapter.notifyDataSetChanged();

        // The spinner is shown only when no hot car list is cached yet; propertyChange hides it on
        // "Pro_Hotcar_List" or "Pro_Error".
        if(App.getInstance().getService("DataCache_Service", DataCacheService.class)
                .get("HotCar") == null){
            mProgressContainer.setVisibility(View.VISIBLE);
        }

        fristlayout=(RelativeLayout)findViewById(R.id.home_frist);

        SharedPreferences preferences = App.getInstance().getContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);

         // The flag defaults to true and is committed as false right away, so the overlay appears
         // only on the first init after install. The welcome button stays hidden while the overlay
         // is up.
         boolean frist = preferences.getBoolean("homefrist", true);
          if (frist) {
                  fristlayout.setVisibility(View.VISIBLE);
                 towelcome.setVisibility(View.GONE);
                SharedPreferences.Editor editor = preferences.edit();
                 editor.putBoolean("homefrist", false);
                editor.commit();
              } else {
                  fristlayout.setVisibility(View.GONE);
              }

        fristlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                towelcome.setVisibility(View.VISIBLE);
            }
        });

        // The carousel is built before the refresh requests go out and uses only what is cached
        // under "Product_AdvList" at this point.
        InitViewPager();
        refresh();
    }

    /**
     * The two requests are independent and may finish in either order; each result is handled
     * separately in propertyChange.
     */
    public void refresh(){
        App.getInstance().getService("Brand_Service", BrandService.class).asyncgetCar(this);
        App.getInstance().getService("Product_Service", ProductService.class).asyncGetHotPrice(this);
    }

    /**
     * Creates one Picasso-loaded SmartImageView per cached ad, whose click opens that ad's mHref
     * in a WebViewFragment. With no cached ads it falls back to a single placeholder image whose
     * click does nothing. The pages then go to MyImgScroll along with the dot indicator layout and
     * drawables, and to a HomePageAdapter.
     */
    private void InitViewPager() {
        advModels = (List<AdsModel>) App.getInstance().getService("DataCache_Service", DataCacheService.class)
                .get("Product_AdvList");

        listViews = new ArrayList<View>();
        if(advModels != null && advModels.size() > 0) {
            for (int i = 0; i < advModels.size(); i++) {
                // A final copy of the loop index, so each listener opens its own ad and not the
                // last one.
                final int finalI = i;
                SmartImageView imageView = new SmartImageView(getActivity());
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpTo(new WebViewFragment(advModels.get(finalI).mHref));
                    }
                });
                Picasso.with(getActivity()).load(advModels.get(i).mUrl).placeholder(R.drawable.viewpage_bg).into(imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                listViews.add(imageView);
            }
        } else{
            int[] imageResId = new int[]{R.drawable.viewpage_bg};
            for (int i = 0; i < imageResId.length; i++) {
                ImageView iv = new ImageView(getActivity());
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                iv.setImageResource(imageResId[i]);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                listViews.add(iv);
            }
        }

        buycarPager.setView(getActivity(), listViews, 4000, buycarLayout,
                R.layout.ad_bottom_item, R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal);

        pageAdapter = new HomePageAdapter(listViews);
        buycarPager.setAdapter(pageAdapter);

        // Auto-scroll runs only with two or more pages. Any touch stops the timer, and ACTION_UP
        // or ACTION_CANCEL starts it again.
        if(listViews.size() > 1){
            FixedSpeedScroller scroller = new FixedSpeedScroller(getActivity());
            // Applies a 700 scroll duration to page changes through FixedSpeedScroller.
            scroller.setDuration(buycarPager, 700);
            buycarPager.startTimer();
            buycarPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL){
                        buycarPager.startTimer();
                    }else{
                        buycarPager.stopTimer();
                    }
                    // Returning false leaves the event unconsumed, so the pager still handles
                    // swipes.
                    return false;
                }
            });
        }

        if(listViews.size() > 1){
            // Starts near the middle of the int range, on a multiple of the page count. With 3
            // pages, 1073741823 % 3 = 0, so po = 1073741823; with 4 pages, 1073741823 % 4 = 3, so
            // po = 1073741820.
            int po = 1073741823 - 1073741823 % listViews.size();
            buycarPager.setCurrentItem(po);
        }
    }

    /**
     * Draws one cubic, filled line with one point per label, using the label's index as x. mprices
     * must be at least as long as mMonths.
     */
    private void setChar(String[] mMonths , float[] mprices){
        mChart.setDescription("");
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDrawGridBackground(false);
        mChart.animateX(1000);
         mChart.invalidate();
        Matrix mMatrix = new Matrix();
        // A 2x horizontal zoom, so only about half the points fit on screen and the rest are
        // reached by scrolling.
        mMatrix.postScale(2f, 1f);
        mChart.getViewPortHandler().refresh(mMatrix, mChart, false);

      mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // Tapping a point shows its value followed by the unit string.
                Toast toast = Toast.makeText(getActivity(), e.getVal() + getResources().getString(R.string.danwei), Toast.LENGTH_SHORT);
                toast.show();
            }
            @Override
            public void onNothingSelected() {

            }
        });
        // draw bars behind lines
        mChart.setDrawOrder(new CombinedChart.DrawOrder[] {
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE,
                CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE,
                CombinedChart.DrawOrder.SCATTER
        });


       // Both Y axes hide grid, axis line and labels; the numbers appear as value text on the
       // points instead.
       YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);

        YAxis leftAxis =   mChart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);


         XAxis xAxis  =     mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGridColor(Color.WHITE);

        CombinedData data = new CombinedData(mMonths);
        LineData d = new LineData();

        ArrayList<Entry> entries = new ArrayList<Entry>();

        // For example, labels {"1/1","2/1"} and prices {120000,125000} give Entry(120000,0) and
        // Entry(125000,1).
        for (int index = 0; index <mMonths.length; index++)
            entries.add(new Entry(mprices[index], index));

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
        //设置线上阴影效果
                   set.setFillDrawable(getResources().getDrawable(R.drawable.mpchart_bg));
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        d.addDataSet(set);


        data.setData(d);

        mChart.setData(data);
        mChart.invalidate();
    }

    //加载或移除进度
    public void propertyChange(PropertyChangeEvent event){
        // The superclass handles the event first, then the branches below act on the property
        // name.
        super.propertyChange(event);
        if("Pro_Hotcar_List".equalsIgnoreCase(event.getPropertyName())) {
            // The event value is not used; the grid is redrawn from the "HotCar" cache that
            // getItems reads.
            mProgressContainer.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else if("Pro_Error".equalsIgnoreCase(event.getPropertyName())) {
            mProgressContainer.setVisibility(View.GONE);
            T.showLong(getActivity(), R.string.server_error);
        } else if("Pro_HotCar_Price".equalsIgnoreCase(event.getPropertyName())){
            // Each mPrice string goes through Float.valueOf, so a non-numeric price throws
            // NumberFormatException here.
            ProductModel.CarPriceModel model = (ProductModel.CarPriceModel)event.getNewValue();
            if(model != null){
                String[] titles = new String[model.mPriceModels.size()];
                float[] prices = new float[model.mPriceModels.size()];
                for (int i = 0; i < model.mPriceModels.size(); i++) {
                    titles[i] = model.mPriceModels.get(i).mDate;
                    prices[i] = Float.valueOf(model.mPriceModels.get(i).mPrice);
                }
               // With zero or one point the chart is not redrawn and keeps its previous data.
               if(titles.length>1) setChar(titles, prices);
            }
        }
        else if("Pro_HotCar_Name".equalsIgnoreCase(event.getPropertyName())) {
            String carname = (String) event.getNewValue();

             hotcarname.setText(carname);
        }
    }

    public void onClick(View v){
       super.onClick(v);
        int id = v.getId();
        if(id == R.id.conversion){
        } else if(id == R.id.quick_buycar){
            jumpTo(new QuickMapFragment());
        } else if(id == R.id.selection_car){
            jumpTo(new SelectCartool());
        } else if(id == R.id.new_energy){
        } else if(id == R.id.car_contrast){
        } else if(id == R.id.problems){
            jumpTo(new WebViewFragment("http://www.help.example/ads/help"));
        } else if(id == R.id.near_merchants){
            jumpTo(new HomeMapFragment(0, "0"));
        } else if(id == R.id.near_teammates){
            jumpTo(new HomeMapFragment(1, "0"));
        } else if(id == R.id.type_more){
            // A new receiver is registered on each click and unregisters itself after the first
            // "Select_Brand_Data" broadcast, whatever its "Result". Only a true result saves the
            // choice and refreshes.
            BroadcastReceiver mSelectBrandReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if ("Select_Brand_Data".equals(action)) {
                        boolean result = intent.getBooleanExtra("Result", false);
                        if (result) {
                            String brandName = intent.getStringExtra("Brand_Name");
                            String brandID = intent.getStringExtra("Brand_ID");
                            int reqType = intent.getIntExtra("Require", 1);
                            save(reqType, brandID, brandName);
                            refresh();
                        }
                        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
                    }
                }
            };

            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                    mSelectBrandReceiver,
                    new IntentFilter("Select_Brand_Data"));

            // The current selection seeds the picker, with defaults of type 1, the car_type string
            // and brand ID "0".
            SharedPreferences preferences = this.getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
            int reqType = preferences.getInt("Require", 1);
            String brandName = preferences.getString("Brand_Name", this.getResources().getString(R.string.car_type));
            String brandID = preferences.getString("Brand_ID", "0");
            jumpTo(SelectCarType.create(reqType, brandID, brandName, 0));
        } else if(id == R.id.index_more){

        }
    }
    /**
     * Uses the same "user_info" keys that onClick and HotAdapter read back; commit() writes
     * synchronously.
     */
    private void save(int reqType, String brandID, String brandName){
        SharedPreferences preferences = this.getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("Require", reqType);
        editor.putString("Brand_ID", brandID);
        editor.putString("Brand_Name", brandName);
        editor.commit();
    }
    //热门车型
    public class HotAdapter extends BaseAdapter {

        /**
         * Set when the adapter is constructed, so the fragment must already be attached to an
         * activity at that point.
         */
        LayoutInflater mInflater = getActivity().getLayoutInflater();

        public HotAdapter() {
        }
        /**
         * Reads the cache on every call with no local copy; returns null while nothing is stored
         * under "HotCar".
         */
        public List<BrandModel> getItems(){
            return (List<BrandModel>)App.getInstance().
                    getService("DataCache_Service", DataCacheService.class).get("HotCar");
        }
               @Override
        public int getCount() {
            // With no cached list the grid has zero items, so getView is not reached.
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Standard holder reuse: the inflated row and its holder are kept on the view and
            // reused for later positions.
            if (convertView == null) {
                view = mInflater.inflate(R.layout.cartypelist_item, null);
                holder = new ViewHolder();
                holder.mImg    =(ImageView) view.findViewById(R.id.cartype_image);
                holder.mName =(TextView)view.findViewById(R.id.cartype_name);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }

            final BrandModel model = (BrandModel)getItems().get(position);
            if(model!=null){
                Picasso.with(getActivity()).load(model.mBrandUrl).placeholder(R.drawable.empty_photo).into(holder.mImg);
                holder.mName.setText(model.mBrandName);
            }

            // The listener is set again on every bind so a recycled row opens its current brand.
            // The request type is read when the row is tapped, not when it is bound.
            holder.mImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences preferences = BuycarFragment.this.getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                    int reqType = preferences.getInt("Require", 1);
                    jumpTo(SelectBrand.create(reqType, model.mBrandID, model.mBrandName, 0));
                }
            });

            return view;
        }



        public class ViewHolder {

            public ImageView mImg;
            public TextView mName;

        }
    }


}
