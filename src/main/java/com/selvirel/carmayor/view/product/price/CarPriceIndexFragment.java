/*
 * Shows a car's price history for a chosen month as a line chart in a WebView, with buttons that
 * open CaculateCarFragment for a full-payment or loan calculation. refresh asks ProductService for
 * prices for the stored year and month. propertyChange turns the returned CarPriceModel into day
 * labels and prices in ten thousands, then calls the page's JavaScript load function. A date
 * dialog with two NumberPickers hands the chosen values to DatePickerConfirmListener, and a
 * "Pro_No_More_Data" event shows its message and switches to the empty view.
 */
package com.selvirel.carmayor.view.product.price;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.ProductModel;
import com.selvirel.carmayor.model.ProductModel.CarPriceModel;
import com.selvirel.carmayor.model.ProductModel.PriceModel;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;

import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class CarPriceIndexFragment extends BaseCommonFragment{
	
	private View noDataView;
	private View dataView;
	private WebView chartWebView;
	private LinearLayout dateButtonLayout;
	TextView dateText;
	private TextView fyText;
	
	/**
	 * These hold the year and the 1-based month sent with the request in refresh; init sets them
	 * to the month before the current one.
	 */
	int year;
	int month;
	
	/**
	 * The whole model is stored serialized because onClick needs its price and name, and its id is
	 * also stored as "productid" for refresh.
	 */
	public static CarPriceIndexFragment newInstance(String distributorId, ProductModel model) {
		CarPriceIndexFragment fragment = new CarPriceIndexFragment();
		Bundle args = new Bundle();
		args.putString("distributorid", distributorId);
		args.putSerializable("model", model);
		args.putString("productid", model.mProductID);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected void init() {
		super.init();
		
		noDataView = (View) findViewById(R.id.noDataContainer);
		dataView = (View) findViewById(R.id.dataContainer);
		
		chartWebView = (WebView) findViewById(R.id.webView);
		
		WebSettings wSettings = chartWebView.getSettings();
		// The chart page is driven through javascript: URLs, so scripts must be enabled before it
		// loads.
		wSettings.setJavaScriptEnabled(true);
		wSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		chartWebView.setDrawingCacheEnabled(true);
		chartWebView.buildDrawingCache();
		chartWebView.loadUrl("file:///android_asset/line.html");
		chartWebView.setWebViewClient(new ChartWebViewClient(this));
		
		dateButtonLayout = (LinearLayout) findViewById(R.id.btnDate);
		dateButtonLayout.setOnClickListener(this);
		dateText = (TextView) findViewById(R.id.txtDate);
		
		// start from the previous month; January rolls back to December
		Calendar date = Calendar.getInstance();
		year = date.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so this is last month in 1-based form: in March it is 2, and
		// in January it is 0, which is handled below.
		month = date.get(Calendar.MONTH) + 1 - 1;
		if(month == 0){
			year -= 1;
			month = 12;
			dateText.setText((year - 1) + "年" + month + "月");
		}
		dateText.setText(year + "年" + month + "月");
		
		fyText = (TextView) findViewById(R.id.txtFIY);
		
		// Either button may be absent from the layout, so each one is looked up and wired only
		// when it is found.
		int[] btnIds = new int[]{R.id.btnFullCacule,R.id.btnBuyCredit};
		for(int i = 0; i < btnIds.length; i ++){
			if(findViewById(btnIds[i]) != null)
				((View) findViewById(btnIds[i])).setOnClickListener(this);
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_detail_car_prize_index;
	}

	@Override
	public void refresh() {
		// The request goes out before the view check; propertyChange handles the
		// "Pro_Product_Detail_Price" result.
		ProductService productService = App.getInstance().getService("Product_Service", ProductService.class);
		productService.asyncGetProductPrice(this, getArguments().getString("productid"), "year", String.valueOf(year), "month", String.valueOf(month),
				"distributorid", getArguments().getString("distributorid"));
		if(getView() == null) return;
		ProductModel data = 
				(ProductModel) App.getInstance().getDataCacheService().get("Data_ProductDetail");
		if(data != null)
			fyText.setText(getResources()
					.getString(R.string.for_information, data.mDistributorModel.mDistributorName));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.btnFullCacule){
			ProductModel model = (ProductModel) getArguments().getSerializable("model");
			// mPrice must contain 万, and only the text before it is passed on, e.g. "12.5" from
			// "12.5万"; the loan branch below does the same with "daikuan".
			String price = model.mPrice.substring(0, model.mPrice.indexOf("万"));
			String model_title = model.mProductName;
			jumpTo(
					CaculateCarFragment
					.create(price, model_title, "", "quankuan"));
		}else if(v.getId() == R.id.btnBuyCredit){
			ProductModel model = (ProductModel) getArguments().getSerializable("model");
			String price = model.mPrice.substring(0, model.mPrice.indexOf("万"));
			String model_title = model.mProductName;
			jumpTo(
					CaculateCarFragment
					.create(price, model_title, "", "daikuan"));
		}else if(v.getId() == R.id.btnDate){
			final LinearLayout layout = new LinearLayout(getActivity());
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams lp = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(30, 15, 30, 15);
			layout.setLayoutParams(lp);
			
			final NumberPicker npYear = new NumberPicker(getActivity());
			Calendar calendar = Calendar.getInstance();
			// The range runs from 30 years before the current year up to the current year, so the
			// stored year, one lower in January, stays in range.
			npYear.setMinValue(calendar.get(Calendar.YEAR)-30);
			npYear.setMaxValue(calendar.get(Calendar.YEAR));
			npYear.setValue(year);
			
			final TextView yearText = new TextView(getActivity());
			yearText.setText("年");
			yearText.setPadding(10, 0, 10, 0);
			yearText.setTextSize(20);
			layout.addView(npYear);
			layout.addView(yearText);
			
			final NumberPicker npMonth = new NumberPicker(getActivity());
			npMonth.setMinValue(1);
			npMonth.setMaxValue(12);
			npMonth.setValue(month);
			
			final TextView monthText = new TextView(getActivity());
			monthText.setText("月");
			monthText.setPadding(10, 0, 10, 0);
			monthText.setTextSize(20);
			layout.addView(npMonth);
			layout.addView(monthText);
			
			AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle("选择日期").setView(layout)
				.setPositiveButton("确定", new DatePickerConfirmListener(this, npYear, npMonth)).create();
			dialog.show();
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if("Pro_Product_Detail_Price".equalsIgnoreCase(event.getPropertyName())){
			// Any price reply shows the data view, even if its list yields no points.
			noDataView.setVisibility(View.GONE);
			dataView.setVisibility(View.VISIBLE);
			
			JSONArray xlabs = new JSONArray();
			JSONArray pricelabs = new JSONArray();
			CarPriceModel carPriceData = 
					(CarPriceModel) event
					.getNewValue();
			List<PriceModel> items = carPriceData.mPriceModels;
			if(items != null){
				for(int i = 0; i < items.size(); i ++){
					// Items with both date and price empty are skipped; an item missing only one
					// of them fails inside the try block and is dropped there.
					if(TextUtils.isEmpty(items.get(i).mDate)
							&& TextUtils.isEmpty(items.get(i).mPrice)) continue;
					try {
						// The text up to the first space is parsed as yyyy-MM-dd and relabelled as
						// month and day; without a space, substring throws and the item is
						// dropped.
						String datetime = items.get(i).mDate.substring(0, items.get(i).mDate.indexOf(" "));
						Date date = new SimpleDateFormat("yyyy-MM-dd").parse(datetime);
						String label = new SimpleDateFormat("MM月dd日").format(date);
						
						DecimalFormat df = new DecimalFormat("###,###,###,##0.00");
						// Prices are shown in ten thousands with two decimals: 125000 gives 12.50,
						// and 12345678 gives 1,234.57.
						String priceLabel = df.format(Double.parseDouble(items.get(i).mPrice) / 10000);
						// Both arrays are filled only after every parse succeeds, so labels and
						// prices stay aligned.
						xlabs.put(label);
						pricelabs.put(priceLabel);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Labels come first, then prices, each passed as a quoted JSON array string.
				String priceLabels = "javascript:load('" + 
						xlabs.toString() + "', '" + pricelabs.toString() + "')";
				chartWebView.loadUrl(priceLabels);
			}
		}else if("Pro_No_More_Data".equalsIgnoreCase(event.getPropertyName())){
			// The event's new value is used as the message text.
			T.showShort(getActivity(), (String) event.getNewValue());
			
			noDataView.setVisibility(View.VISIBLE);
			dataView.setVisibility(View.GONE);
		}
	}
}
