/*
 * Draws a product's maintenance price against mileage as a filled, curved line chart. init binds
 * the chart, the mileage and type labels and the info link, then requests prices asynchronously
 * through ProductService. The "Pro_Product_Maintain_price" event carries the list of MaintainPrice
 * itself; propertyChange turns it into mileage labels and prices and, when there are at least two
 * points, calls setChar. Tapping a point shows its value in a toast and shows that point's mileage
 * and type, read from the list at the same index.
 */
package com.selvirel.carmayor.view.product.maintaince;

import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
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
import com.selvirel.carmayor.model.MaintainPrice;
import com.selvirel.carmayor.model.ProductCommentModel;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.WebViewFragment;
import com.selvirel.carmayor.view.custom.ScrollViewPager;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

public class CarMaintainceFragment extends BaseCommonFragment {

	private TextView mByType;
	private RadioGroup mMaintainceGroup;
	private CombinedChart mChart;
	private TextView mMax;
	private TextView mMin; 
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private ScrollViewPager mViewPager;
	private int mCurrentIndex = 0;
	private boolean mFirstOpen = true;
	private TextView mDistance;
	private TextView txtFIY;
	private TextView whyselect_are;

	public static CarMaintainceFragment create(String productid) {
		// refresh() reads "productid" from these arguments to request the prices.
		CarMaintainceFragment carMaintainceFragment = new CarMaintainceFragment();
		Bundle b = new Bundle();
		b.putString("productid", productid);
		carMaintainceFragment.setArguments(b);
		return carMaintainceFragment;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.maintai_detail_fragment;
	}

	@Override
	protected void init() {
		super.init();
		// Only the chart, the mileage label, the type label and the info link are bound before
		// refresh() starts the request.
		mChart = (CombinedChart) findViewById(R.id.maintai_chart);
		mDistance = (TextView) findViewById(R.id.distance);
		mByType = (TextView) findViewById(R.id.byType);
        whyselect_are = (TextView)findViewById(R.id.whyselect_are);
        whyselect_are.setOnClickListener(this);
		refresh();
	}

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v.getId()==R.id.whyselect_are){
            jumpTo(new WebViewFragment("http://www.shop.example/ads/whychooseus"));
        }
    }

	/**
	 * title, prices and list must share one order and length, and list must be non-empty, because
	 * the labels start from list.get(0).
	 */
	private void setChar(String[] title, final float[] prices, final List<MaintainPrice> list) {
		mDistance.setText(list.get(0).Mileage);
		mByType.setText(list.get(0).type);
		mChart.setDescription("");
		mChart.setBackgroundColor(Color.WHITE);
		mChart.setDrawGridBackground(false);
		mChart.animateX(1000);
		mChart.invalidate();
		// Doubles the x scale through the viewport handler, so about half of the points show at
		// once; with 10 points, about 5 are visible and the rest scroll into view.
		Matrix mMatrix = new Matrix();
		mMatrix.postScale(2f, 1f);
		mChart.getViewPortHandler().refresh(mMatrix, mChart, false);

		// The listener closes over list; e.getXIndex() indexes into it, which works because each
		// entry's x index is its position in that same list.
		mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

			@Override
			public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
				Toast toast = Toast.makeText(getActivity(), "" + e.getVal(), Toast.LENGTH_SHORT);
				mDistance.setText(list.get(e.getXIndex()).Mileage);
				mByType.setText(list.get(e.getXIndex()).type);
				toast.show();
			}

			@Override
			public void onNothingSelected() {
			}
		});
		mChart.setDrawOrder(new CombinedChart.DrawOrder[] { CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE,
				CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER });
		// Y轴
		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setDrawGridLines(false);
		// Both axes start at -10, so a price of 0 and its fill sit above the bottom edge of the
		// plot.
		rightAxis.setAxisMinValue(-10f);
		rightAxis.setDrawAxisLine(false);
		rightAxis.setDrawLabels(false);
		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setDrawGridLines(false);
		leftAxis.setAxisMinValue(-10f);
		leftAxis.setDrawAxisLine(false);
		leftAxis.setDrawLabels(false);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		// Grid lines drawn in white blend into the white background.
		xAxis.setGridColor(Color.WHITE);
		xAxis.setDrawAxisLine(false);

		// The mileage strings become the x-axis labels, one per point.
		CombinedData data = new CombinedData(title);

	    LineData d = new LineData();

	    ArrayList<Entry> entries = new ArrayList<Entry>();

	    for (int index = 0; index < prices.length; index++) {
			// Each price becomes an entry whose x index is its array position, which keeps chart
			// taps aligned with list.
			entries.add(new Entry(prices[index], index));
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
	    // The area under the curve is filled with the mpchart_bg drawable rather than a plain
	    // color.
	    set.setFillDrawable(getResources().getDrawable(R.drawable.mpchart_bg));
	    set.setAxisDependency(YAxis.AxisDependency.LEFT);

	    d.addDataSet(set);

		data.setData(d);
		mChart.setData(data);
		mChart.invalidate();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		super.propertyChange(e);
		if ("Pro_Product_Maintain_price".equalsIgnoreCase(e.getPropertyName())) {
			// The new value is cast to the price list unchecked. A null list is ignored; three
			// entries give three labels (Mileage) and three parsed prices.
			List<MaintainPrice> list = (List<MaintainPrice>) e.getNewValue();
			
			if (list != null) {
				float[] prices = new float[list.size()];
				String[] title = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					title[i] = list.get(i).Mileage;
					prices[i] = Float.valueOf(list.get(i).Price);
				}
				// A single point is not plotted; this also keeps setChar's list.get(0) in range.
				if (prices.length > 1)
					setChar(title, prices, list);
			}
			
		}else if("Pro_Product_Detail".equalsIgnoreCase(e.getPropertyName())){
			
		}

	}

	@Override
	public void refresh() {
		// Passes this fragment as the listener, so the result returns through propertyChange.
		App.getInstance().getService("Product_Service", ProductService.class)
				.asyncGetMaintainPrice(this, getArguments().getString("productid"));
	}

	@SuppressWarnings("unchecked")
	protected List<ProductCommentModel.CommentModel> getDataSource() {
		// Same unchecked cast as above, for the comments cached under "Data_Comment_Car".
		return (List<ProductCommentModel.CommentModel>) App.getInstance().getDataCacheService()
				.get("Data_Comment_Car");
	}

	protected int getType() {
		return 3;
	}

}
