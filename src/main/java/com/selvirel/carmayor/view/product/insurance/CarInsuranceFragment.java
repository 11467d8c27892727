/*
 * Shows a bar chart that compares three insurers' prices for one product, with three price tiers
 * chosen by radio buttons. init binds the views and calls refresh(), which asks ProductService for
 * prices asynchronously and passes this fragment as the listener. When the
 * "Pro_Product_Insur_price" event arrives, propertyChange styles the chart and calls
 * refresh(mCurrentIndex). That method reads the Coverage cached for the current tier and hands its
 * content, company names and prices to generateBarData. Switching the radio button only changes
 * mCurrentIndex and redraws from the cache, with no new fetch.
 */
package com.selvirel.carmayor.view.product.insurance;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.Coverage;
import com.selvirel.carmayor.model.ProductCommentModel;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.WebViewFragment;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own RadioGroup listener, so tier changes arrive in onCheckedChanged on this
 * same instance.
 */
public class CarInsuranceFragment extends BaseCommonFragment implements
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup mInsuranceGroup;
	private TextView whyselect_are;
	private CombinedChart mChart;
	/**
	 * Tier 0..2 chosen last; a later price event redraws this tier, not the first one.
	 */
	private int mCurrentIndex = 0;
	/**
	 * X-axis labels for CombinedData; there is one entry per bar slot, matching itemcount.
	 */
	protected String[] mMonths = new String[]{"", "", ""};
	/**
	 * Bars drawn per chart: generateBarData reads exactly this many names and prices, and
	 * refresh(int) skips any tier that has fewer companies.
	 */
	private final int itemcount = 3;
	private int[] inta = {420, 360, 580};
	private int[] intb = {490, 420, 510};
	private int[] intc = {390, 425, 386};
	private TextView company_a;
	private TextView company_b;
	private TextView company_c;
	private TextView content_tx;

	public static CarInsuranceFragment create(String productid) {
		// refresh() reads "productid" back from the arguments, so the fragment must carry that
		// argument before init runs.
		CarInsuranceFragment carInsuranceFragment = new CarInsuranceFragment();
		Bundle b = new Bundle();
		b.putString("productid", productid);
		carInsuranceFragment.setArguments(b);
		return carInsuranceFragment;
	}

	@SuppressWarnings("unchecked")
	protected List<ProductCommentModel.CommentModel> getDataSource() {
		// The unchecked cast is not checked per element, so a wrong element type fails only later,
		// when an element is used.
		return (List<ProductCommentModel.CommentModel>) App.getInstance().getDataCacheService()
				.get("Data_Comment_Insu");
	}

	protected int getType() {
		return 2;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.insur_detail_fragment;
	}

	@Override
	protected void init() {
		super.init();
		// Views are bound before refresh() so that the price callback finds the company labels,
		// the content view and the chart non-null.
		mInsuranceGroup = (RadioGroup) this.findViewById(R.id.insurancePriceGroup);
		mInsuranceGroup.setOnCheckedChangeListener(this);
		whyselect_are = (TextView) this.findViewById(R.id.whyselect_are);
		whyselect_are.setOnClickListener(this);
		mChart = (CombinedChart) findViewById(R.id.insur_chart);
		company_a = (TextView) this.findViewById(R.id.company_a);
		company_b = (TextView) this.findViewById(R.id.company_b);
		company_c = (TextView) this.findViewById(R.id.company_c);
        content_tx = (TextView) this.findViewById(R.id.insur_content);
		// The fetch is asynchronous; the chart is filled later from propertyChange, not here.
		refresh();
	}

	@Override
	public void refresh() {
		App.getInstance().getService("Product_Service", ProductService.class)
				.asyncGetInsurPrice(this, getArguments().getString("productid"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.whyselect_are) {
			// Base click handling runs first; only the whyselect_are view opens the web page.
			jumpTo(new WebViewFragment("http://www.shop.example/ads/whychooseus"));
		}
	}

	/**
	 * Styles the chart only and adds no data. Both y-axes start at 0 so bars rise from zero, and
	 * the right axis is hidden apart from that scale.
	 */
	public void setChart() {
		mChart.setDescription("");
		mChart.setBackgroundColor(Color.WHITE);
		mChart.setDrawGridBackground(false);
		mChart.setDrawBarShadow(false);
		mChart.animateY(1000);
		// Bars come first in the draw order, so any other layer types would be painted over them.
		mChart.setDrawOrder(new CombinedChart.DrawOrder[]{CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.BUBBLE, CombinedChart.DrawOrder.CANDLE, CombinedChart.DrawOrder.LINE, CombinedChart.DrawOrder.SCATTER});

		YAxis rightAxis = mChart.getAxisRight();
		rightAxis.setDrawGridLines(false);
		rightAxis.setAxisMinValue(0f);
		rightAxis.setDrawLabels(false);
		rightAxis.setDrawAxisLine(false);

		YAxis leftAxis = mChart.getAxisLeft();
		leftAxis.setDrawGridLines(false);
		leftAxis.setAxisMinValue(0f);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
	}

	/**
	 * companys and mprices must each hold at least itemcount entries, and entries past the third
	 * are ignored. For example, prices {420, 360, 580} become bars at x 0, 1 and 2 with those
	 * heights.
	 */
	public void generateBarData(String content, String[] companys, float[] mprices) {
        this.company_a.setText(companys[0]);
		this.company_b.setText(companys[1]);
		this.company_c.setText(companys[2]);
        this.content_tx.setText(content);
		CombinedData data = new CombinedData(mMonths);
		BarData d = new BarData();
		// One color per bar, used in order, so bar i is colored to match the label in company_a,
		// company_b or company_c.
		int COLORS[] = { Color.parseColor("#8DE551"), Color.parseColor("#60AEF9"),
				Color.parseColor("#FB9635") };
		ArrayList<BarEntry> entries = new ArrayList<BarEntry>();
		for (int index = 0; index < itemcount; index++) {
			float val = mprices[index];
			// BarEntry takes the value first and the x index second, so the array position becomes
			// the bar's slot.
			BarEntry entry = new BarEntry(val, index);
			entries.add(entry);
		}
		BarDataSet set = new BarDataSet(entries, "");
		set.setColors(COLORS);
		set.setValueTextColor(getResources().getColor(R.color.blue5));
		set.setValueTextSize(10f);
		set.setBarSpacePercent(60f);
		d.addDataSet(set);
		set.setAxisDependency(YAxis.AxisDependency.LEFT);
		// The new data replaces whatever the chart showed before; invalidate() then forces a
		// redraw with the new bars.
		data.setData(d);
		mChart.setData(data);
		mChart.invalidate();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		// A product-detail event does nothing here; only the insurance-price event restyles the
		// chart and redraws the current tier.
		if ("Pro_Product_Detail".equalsIgnoreCase(evt.getPropertyName())) {

		} else if ("Pro_Product_Insur_price"
				.equalsIgnoreCase(evt.getPropertyName())) {
			setChart();
			refresh(mCurrentIndex);
		}
	}

	/**
	 * Index 0, 1 and 2 read the Basic, Hot and All cached prices. Any other index does nothing. A
	 * missing cache entry or a list of fewer than three companies leaves the chart as it was.
	 */
	public void refresh(int currentIndex) {
		// Each branch replaces this Coverage with the one cached for its tier; the branches differ
		// only in the cache key.
		Coverage insur = new Coverage();
		if (currentIndex == 0) {
			insur = (Coverage) App.getInstance().getDataCacheService()
					.get("Data_ProductDetail_InsurancePrice_Basic");
			if (insur != null) {
				String title = insur.content;
				String[] company = new String[insur.companies.size()];
				float[] prices = new float[insur.companies.size()];
				for (int i = 0; i < insur.companies.size(); i++) {
					Coverage.Company com = insur.companies.get(i);
					company[i] = com.Name;
					// Each company's Price is stored at the same index as its name, so bar i and
					// label i describe the same company.
					prices[i] = Float.valueOf(com.Price);
				}
				// With five companies only the first three are charted; with two, the chart and
				// labels keep their previous content.
				if (company.length >= itemcount)
					generateBarData(title, company, prices);
			}
		} else if (currentIndex == 1) {
			insur = (Coverage) App.getInstance().getDataCacheService()
					.get("Data_ProductDetail_InsurancePrice_Hot");
			if (insur != null) {
				String title = insur.content;
				String[] company = new String[insur.companies.size()];
				float[] prices = new float[insur.companies.size()];
				for (int i = 0; i < insur.companies.size(); i++) {
					Coverage.Company com = insur.companies.get(i);
					company[i] = com.Name;
					prices[i] = Float.valueOf(com.Price);
				}
				if (company.length >= itemcount)
					generateBarData(title, company, prices);
			}
		} else if (currentIndex == 2) {
			insur = (Coverage) App.getInstance().getDataCacheService()
					.get("Data_ProductDetail_InsurancePrice_All");
			if (insur != null) {
				String title = insur.content;
				String[] company = new String[insur.companies.size()];

				float[] prices = new float[insur.companies.size()];
				for (int i = 0; i < insur.companies.size(); i++) {
					Coverage.Company com = insur.companies.get(i);
					company[i] = com.Name;
					prices[i] = Float.valueOf(com.Price);
				}
				if (company.length >= itemcount)
					generateBarData(title, company, prices);
			}
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps btn1, btn2 and btn3 to tiers 0, 1 and 2. Any other id leaves mCurrentIndex and the
		// chart unchanged.
		if (checkedId == R.id.btn1) {
			mCurrentIndex = 0;
			refresh(mCurrentIndex);
		} else if (checkedId == R.id.btn2) {
			mCurrentIndex = 1;
			refresh(mCurrentIndex);
		} else if (checkedId == R.id.btn3) {
			mCurrentIndex = 2;
			refresh(mCurrentIndex);
		}

	}

}
