/*
 * Shows maintenance prices against driven distance: a seek bar selects one price point, text views
 * show its distance and type, and a local HTML page in a WebView draws the whole series through a
 * JavaScript load call. All data comes from the app data cache entry
 * "Data_ProdcutDetail_MaintaincePrice". Both refresh and seek bar moves go through updatePrice,
 * which stores the selected index in the position field. The script URL is posted to the
 * fragment's view inside a PriceScriptRunnable, and the WebView gets a PriceWebViewClient built
 * with this fragment.
 */
package com.selvirel.carmayor.view.product.maintaince;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.ProductModel;
import com.selvirel.carmayor.model.ProductModel.MainTainModel;
import com.selvirel.carmayor.model.ProductModel.PriceModel;
import com.selvirel.carmayor.view.BaseCommonFragment;

import java.text.DecimalFormat;

import org.json.JSONArray;

public class CarMaintaincePriceFragment extends BaseCommonFragment implements SeekBar.OnSeekBarChangeListener{
	
	private SeekBar seekBar;
	WebView webView;
	private TextView fyText;
	private TextView minText;
	private TextView maxText;
    /**
     * Index of the selected price point in the cached list; it is kept so that refresh redraws the
     * same point.
     */
    private int position = 0;
    private TextView distanceText;
	private TextView byTypeText;

	@Override
	protected void init() {
		super.init();
		
		minText = (TextView) findViewById(R.id.min);
		maxText = (TextView) findViewById(R.id.max);
		distanceText = (TextView) findViewById(R.id.distance);
		byTypeText = (TextView) findViewById(R.id.byType);
		fyText = (TextView) findViewById(R.id.txtFIY);
		
		int measureWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		distanceText.measure(measureWidth, measureHeight);
		
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(this);

		webView = (WebView) findViewById(R.id.webView);

		WebSettings webSettings = webView.getSettings();

		// The chart is drawn through a javascript: URL, so scripts must be enabled before the page
		// is loaded.
		webSettings.setJavaScriptEnabled(true);
		String url = "file:///android_asset/maintaince.html";
		webView.loadUrl(url);
		webView.setWebViewClient(new PriceWebViewClient(this));
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_detail_car_maintaince_price;
	}

	@Override
	public void refresh() {
		// updatePrice posts to getView(), so nothing runs before the view exists.
		if(getView() == null) return;
		updatePrice(position);
		ProductModel data = 
				(ProductModel) App.getInstance().getDataCacheService().get("Data_ProductDetail");
		if(data != null)
			fyText.setText(getResources()
					.getString(R.string.for_information, data.mDistributorModel.mDistributorName));
	}

    private void updatePrice(int position){
		this.position = position;
		MainTainModel priceData = 
				(MainTainModel) App.getInstance().getDataCacheService()
					.get("Data_ProdcutDetail_MaintaincePrice");
		if(priceData != null){
			if(priceData != null){
				// The seek bar range becomes 0 to size − 1, so every progress value indexes the
				// list; with an empty list the previous max is kept.
				if(priceData.mPriceModels.size() > 0)
					seekBar.setMax(priceData.mPriceModels.size()-1);
				
				minText.setText(priceData.mMin + "公里");
				maxText.setText(priceData.mMax + "公里");
			}

			// With an empty list only the min and max labels are updated.
			if(priceData.mPriceModels.size() == 0) return;
			PriceModel item = (PriceModel) priceData.mPriceModels.get(position);
			distanceText.setText("行驶公里数：" + item.mKM + "公里");
			byTypeText.setText(item.mByType);
			
			JSONArray maintainceRate = new JSONArray();
			JSONArray xlabs = new JSONArray();
			for(int i = 0; i < priceData.mPriceModels.size(); i ++){
				PriceModel data = (PriceModel) priceData.mPriceModels.get(i);
				xlabs.put(data.mPrice);
				// Distances are shown in thousands with one decimal, e.g. "15000" gives 15.0; a
				// non-numeric mKM throws NumberFormatException here.
				double mr = Double.parseDouble(data.mKM) / 1000;
				double rate = mr;
				DecimalFormat fnum = new DecimalFormat("###0.0");
				maintainceRate.put(fnum.format(rate));
			}
			
			final String labels = xlabs.toString();
			final String priceLabels = maintainceRate.toString();
			// load receives the formatted distance array, then the price array, each as a quoted
			// JSON string, and the selected index as a number.
			final String url = "javascript:load('" + priceLabels + "',' " + labels + "'," + position + ")";
			getView().post(new PriceScriptRunnable(this, url));
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The progress is stored first so that updatePrice redraws with the new index.
		position = progress;
		MainTainModel priceData = 
				(MainTainModel) App.getInstance().getDataCacheService()
				.get("Data_ProdcutDetail_MaintaincePrice");
		// With no cached data the position changes but nothing is redrawn.
		if(priceData != null && priceData.mPriceModels.size() > 0)
			updatePrice(position);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
