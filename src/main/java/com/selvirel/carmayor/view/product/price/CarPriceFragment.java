/*
 * Shows a product's price-trend chart and its parameter list, with buttons that open the
 * calculator, credit, full-parameter and info pages. init wires the views and then calls refresh,
 * which sends the parameter request and the price request for the productid argument to the
 * product service. Replies arrive in propertyChange, keyed by event name. Parameter rows are read
 * from the shared data cache rather than from the event, so ParamsAdapter and the parameter branch
 * of propertyChange both depend on the cache key Data_ProductDetail_CarDeparam. Price replies
 * carry their model in the event, which is turned into parallel date and price arrays for setChar.
 */
package com.selvirel.carmayor.view.product.price;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import com.selvirel.carmayor.model.ProductCommentModel;
import com.selvirel.carmayor.model.ProductModel;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.WebViewFragment;
import com.selvirel.carmayor.view.product.ParamsFragment;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarPriceFragment extends BaseCommonFragment {

	/**
	 * Made visible only when a Pro_Error event arrives.
	 */
	protected View mNoDataContainer;
	private ListView mListView_confing;

	/**
	 * First adapter on the list, reading rows live from the cache; loadDeparams later replaces it
	 * with a SimpleAdapter.
	 */
	private ParamsAdapter paramsAdapter;
	/**
	 * Row maps backing the SimpleAdapter; they are cleared in place so that notifyDataSetChanged
	 * on that adapter shows an empty list.
	 */
	List<Map<String, Object>> mAdapterData;
	/**
	 * Built once in loadDeparams; once it is set, later non-empty parameter lists do not rebuild
	 * the rows.
	 */
	private SimpleAdapter adapter;
	private CombinedChart mChart;
	private String mProductID;
    List<ProductModel.Deparam> deparams = new ArrayList<>();
    
    public static CarPriceFragment create(String productid){
        CarPriceFragment fragment = new CarPriceFragment();
        Bundle bd = new Bundle();
        bd.putString("productid", productid);
        fragment.setArguments(bd);
        return fragment;
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.carpricedetailfrmet;
    }
    
    @SuppressWarnings("unchecked")
    protected List<ProductCommentModel.CommentModel> getDataSource(){
        return (List<ProductCommentModel.CommentModel>)App.getInstance().getDataCacheService().get("Data_Comment_Car");
    }

    @Override
    protected void init() {
        super.init();
        mListView_confing = (ListView) findViewById(R.id.comfing_listview);
        mListView_confing.setAdapter(paramsAdapter = new ParamsAdapter());
        
        // Kept hidden until parameters arrive and the list's height has been set to fit them.
        mListView_confing.setVisibility(View.GONE);
        mChart = (CombinedChart) findViewById(R.id.price_chart);
        mNoDataContainer = (View) findViewById(R.id.noDataContainer);
        
        int[] btns = { R.id.btnFullCacule, R.id.btnBuyCredit ,R.id.all_params, R.id.whyselect_are};
        // Buttons missing from the inflated layout are skipped instead of causing a null
        // dereference.
        for (int i = 0; i < btns.length; i++) {
            if(findViewById(btns[i])!=null)
                ((View)findViewById(btns[i])).setOnClickListener(this);
        }
        
        refresh();
    }
    
    @Override
    public void refresh() {
        // The two requests are independent and their replies may come back in either order;
        // propertyChange handles each event by its name.
        App.getInstance().getService("Product_Service", ProductService.class).asyncGetProductParams(this, getArguments().getString("productid"));
        App.getInstance().getService("Product_Service", ProductService.class).asyncGetProductPrice(this, getArguments().getString("productid"));
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.all_params) {
            jumpTo(ParamsFragment.create(getArguments().getString("productid")));
        } else if (id == R.id.btnFullCacule) {
            jumpTo(new WebViewFragment("http://www.autoshop.example/carmayor/car/calculator/1"));
        } else if (id == R.id.btnBuyCredit) {
            jumpTo(new WebViewFragment("http://www.autoshop.example/carmayor/car/calculator/2"));
        } else if (id == R.id.whyselect_are) {
            jumpTo(new WebViewFragment("http://www.autoshop.example/carmayor/ads/whychooseus"));
        }
            
    }
    
    /**
     * Styles the combined chart and plots one line of prices; mprices must hold at least as many
     * values as mMonths has labels.
     */
    private void setChar(String[] mMonths, float[] mprices) {
        mChart.setDescription("");// 设置描述
        mChart.setBackgroundColor(Color.WHITE);// 设置背景

        mChart.setDrawGridBackground(false);// 是否显示表格颜色

        mChart.animateX(1000);// 立即执行的动画,x轴
        mChart.invalidate();
        Matrix mMatrix= new Matrix();
        // Scales the viewport twice along x only, so the chart opens zoomed in on about half the
        // points and the rest are reached by scrolling.
        mMatrix.postScale(2f,1f);
        mChart.getViewPortHandler().refresh(mMatrix, mChart, false);
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                // Shows the tapped point's value followed by the unit string resource.
                Toast mToast = Toast.makeText(CarPriceFragment.this.getActivity(), e.getVal() + CarPriceFragment.this.getResources().getString(R.string.danwei), Toast.LENGTH_SHORT);
                mToast.show();
            }

            @Override
            public void onNothingSelected() {

            }
        });
        // Only line data is added below, so LINE is the only layer in this order that draws
        // anything.
        mChart.setDrawOrder(new CombinedChart.DrawOrder[] { CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER });

        YAxis rightAxis = mChart.getAxisRight();
        // Both y axes are hidden, so prices are read from the value labels drawn on each point
        // (setDrawValues).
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
        // The date strings become the x labels, and each Entry's x is an index into them.
        CombinedData data = new CombinedData(mMonths);

        // 折线图开始---------------------------------------------------------------
        LineData lineData = new LineData();
        ArrayList<Entry> entries = new ArrayList<>();
        // For example, dates [d0, d1, d2] with prices [20.5, 20.1, 19.8] give entries (20.5, 0),
        // (20.1, 1) and (19.8, 2).
        for (int index = 0; index < mMonths.length; index++) {
            Entry entry = new Entry(mprices[index], index);
            entries.add(entry);
        }

        LineDataSet set = new LineDataSet(entries, "");
        set.setColor(getResources().getColor(R.color.blue5));// 折线的颜色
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
        lineData.addDataSet(set);
        // 折线图结束---------------------------------------------------------------
       
        data.setData(lineData);

        mChart.setData(data);
        mChart.invalidate();

    }

	@SuppressWarnings("unchecked")
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// 请求产品参数成功
		if ("Pro_Product_Detail_Params"
				.equalsIgnoreCase(e.getPropertyName())) {

			// Reads the list from the cache and not from the event value, so the service must have
			// stored it there before firing this event.
			List<ProductModel.Deparam> models  = (List<ProductModel.Deparam>) App.getInstance().getService("DataCache_Service", DataCacheService.class).get("Data_ProductDetail_CarDeparam");
			
			if (models == null || models.size() <= 0)
				return;
			else {
				// Sizes the ListView so it shows every row without scrolling itself. Each row is
				// measured with an unspecified spec and the heights are summed, then one divider
				// is added between each pair of rows; for example, three rows of 40px with a 1px
				// divider give 120 + 1 × 2 = 122px.
				if (mListView_confing.getAdapter() != null) {
					int totalHeight = 0;
					for (int i = 0; i < models.size(); i++) {
						// Rows are built by whichever adapter is on the list at this moment: the
						// ParamsAdapter on the first reply, and the SimpleAdapter after
						// loadDeparams has replaced it.
						View listItem = mListView_confing.getAdapter().getView(
								i, null, mListView_confing);
						listItem.measure(View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
								.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
					}
					ViewGroup.LayoutParams params = mListView_confing
							.getLayoutParams();
					params.height = totalHeight
							+ (mListView_confing.getDividerHeight() * (mListView_confing
									.getAdapter().getCount() - 1));
					mListView_confing.setVisibility(View.VISIBLE);
					mListView_confing.setLayoutParams(params);
				}
				// Called after sizing, so the first height is measured with the cache-backed
				// adapter before the SimpleAdapter takes its place.
				loadDeparams(models);
			}

		}
        // 请求产品价格成功
        else if ("Pro_Product_Detail_Price".equalsIgnoreCase(e
                .getPropertyName())) {
            ProductModel.CarPriceModel obj = (ProductModel.CarPriceModel)e.getNewValue();
            
            if(obj!=null){
                String[] mMonths = new String[obj.mPriceModels.size()];
                float[] mprices = new float[obj.mPriceModels.size()];
                
                for (int i = 0; i < obj.mPriceModels.size(); i++) 
                {
                    mMonths[i] = obj.mPriceModels.get(i).mDate;
                    // Points are added in list order, so the chart shows them in the order the
                    // model supplies.
                    mprices[i] = Float.valueOf(obj.mPriceModels.get(i).mPrice);
                }

                // A chart needs at least two points to show a trend; zero or one point leaves the
                // chart without data.
                if (mMonths.length > 1)
                    setChar(mMonths, mprices);
            }
        }
        else if("Pro_ParamsError".equalsIgnoreCase(e.getPropertyName()) || "Pro_DataError".equalsIgnoreCase(e.getPropertyName())){
            // The event value is cast to String and shown as a short toast.
            T.showShort(getActivity(), (String)e.getNewValue());
        }
        else if("Pro_TokenTimeout".equalsIgnoreCase(e.getPropertyName())){
        }
        
        // Checked as a separate if rather than as part of the else-if chain; since the event names
        // differ, at most one branch still runs.
        if("Pro_Error".equalsIgnoreCase(e.getPropertyName())) {
            mNoDataContainer.setVisibility(View.VISIBLE);
        }

	}

    /**
     * Handles three cases. A null or empty list clears any existing rows and refreshes the
     * SimpleAdapter. A non-empty list with no SimpleAdapter yet builds one map per parameter and
     * installs a new adapter. A non-empty list when the adapter already exists changes nothing.
     */
    public void loadDeparams(List<ProductModel.Deparam> deparams) {
        if (deparams != null) {
            if (deparams.size() <= 0) {
                if (mAdapterData != null) {
                    mAdapterData.clear();
                    ((SimpleAdapter) mListView_confing.getAdapter())
                            .notifyDataSetChanged();
                }
            } else if (adapter == null) {
                // Each row map stores the parameter's name under "name" and its value under
                // "content", shown in deparamName and deparamContent.
                String[] from = { "name", "content" };
                int[] to = { R.id.deparamName, R.id.deparamContent };
                mAdapterData = new ArrayList<Map<String, Object>>();
                for (ProductModel.Deparam model : deparams) {
                    Map<String, Object> item = new HashMap<String, Object>();
                    item.put(from[0], model.mDeparamName);
                    item.put(from[1], model.mDeparamValue);
                    mAdapterData.add(item);
                }
                adapter = new SimpleAdapter(getActivity(), mAdapterData,
                        R.layout.param_item, from, to);
                mListView_confing.setAdapter(adapter);
            }
        } else {
            if (mAdapterData != null) {
                mAdapterData.clear();
                if (mListView_confing.getAdapter() != null) {
                    ((SimpleAdapter) mListView_confing.getAdapter())
                            .notifyDataSetChanged();
                }
            }
        }
    }

	/**
	 * Reads the parameter list from the cache on every call, so its count and rows always follow
	 * whatever the cache currently holds.
	 */
	public class ParamsAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ParamsAdapter() {
			// Needs the fragment to be attached to its activity when it is constructed, as it is
			// in init.
			mInflater = getActivity().getLayoutInflater();
		}

        @SuppressWarnings("unchecked")
        public List<ProductModel.Deparam> getItems() {
            return (List<ProductModel.Deparam>) App.getInstance().getService("DataCache_Service", DataCacheService.class).get("Data_ProductDetail_CarDeparam");
        }

		@Override
		public int getCount() {
			// Reads the cache twice; an absent list gives a count of zero.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder Holder = null;
			// A new row is inflated only when there is no recycled view; a recycled row reuses the
			// Holder stored in its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.param_item, null);
				Holder = new Holder();
				Holder.name = (TextView) convertView
						.findViewById(R.id.deparamName);
				Holder.vale = (TextView) convertView
						.findViewById(R.id.deparamContent);
				convertView.setTag(Holder);
			} else {
				Holder = (Holder) convertView.getTag();
			}

			// Assumes the cached list is still present and still has this position, as it was when
			// getCount was called.
			ProductModel.Deparam deparams = getItems().get(position);
			if (deparams != null) {
				Holder.name.setText(deparams.mDeparamName);
				Holder.vale.setText(deparams.mDeparamValue);
			}

			return convertView;
		}

		public class Holder {
			TextView name;
			TextView vale;
		}

	}

}
