package com.selvirel.carmayor.view.product.maintaince;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.IdRes;
import com.selvirel.carmayor.LayoutRes;
import com.selvirel.carmayor.StringIds;
import com.selvirel.carmayor.d.MaintaincePriceData;
import com.selvirel.carmayor.d.PriceItem;
import com.selvirel.carmayor.d.ProductDetailData;
import com.selvirel.carmayor.view.BaseCommonFragment;

import java.text.DecimalFormat;

import org.json.JSONArray;

/**
 * Shows maintenance price per mileage step in a chart page hosted in a WebView. The seek bar picks
 * the step.
 */
public class CarMaintaincePriceFragment extends BaseCommonFragment implements SeekBar.OnSeekBarChangeListener{
	
	private SeekBar seekBar;
	WebView webView;
	private TextView fyText;
	private TextView minText;
	private TextView maxText;
    private int position = 0;
    private TextView distanceText;
	private TextView byTypeText;

	@Override
	protected void initView() {
		super.initView();
		
		minText = (TextView) findView(IdRes.min);
		maxText = (TextView) findView(IdRes.max);
		distanceText = (TextView) findView(IdRes.distance);
		byTypeText = (TextView) findView(IdRes.byType);
		fyText = (TextView) findView(IdRes.txtFIY);
		
		// Measures the distance label with unspecified specs, so it has a natural size before the
		// first layout pass.
		int measureWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int measureHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		distanceText.measure(measureWidth, measureHeight);
		
		seekBar = (SeekBar) findView(IdRes.seekBar);
		seekBar.setOnSeekBarChangeListener(this);

		webView = (WebView) findView(IdRes.webView);

		WebSettings webSettings = webView.getSettings();

		// updatePrice drives the chart through a javascript: URL that calls load(), so JavaScript
		// must stay enabled.
		webSettings.setJavaScriptEnabled(true);
		String url = "file:///android_asset/maintaince.html";
		webView.loadUrl(url);
		webView.setWebViewClient(new PriceWebViewClient(this));
	}

	@Override
	protected int getLayoutId() {
		return LayoutRes.fragment_detail_car_maintaince_price;
	}

	@Override
	public void refreshData() {
		// refreshData can run before the view exists; it does nothing then.
		if(rootView == null) return;
		updatePrice(position);
		ProductDetailData data = 
				(ProductDetailData) App.getInstance().getDataCache().get("Data_ProductDetail");
		if(data != null)
			fyText.setText(getResources()
					.getString(StringIds.for_information, data.infoSource));
	}

    private void updatePrice(int position){
		this.position = position;
		MaintaincePriceData priceData = 
				(MaintaincePriceData) App.getInstance().getDataCache()
					.get("Data_ProdcutDetail_MaintaincePrice");
		if(priceData != null){
			if(priceData != null){
				// The max is the last index, so seek bar progress maps directly to an index of
				// items. For example, five items give a max of 4.
				if(priceData.items.size() > 0)
					seekBar.setMax(priceData.items.size()-1);
				
				minText.setText(priceData.minMileage + "公里");
				maxText.setText(priceData.maxMileage + "公里");
			}

			// position must be a valid index into items.
			PriceItem item = (PriceItem) priceData.items.get(position);
			distanceText.setText("行驶公里数：" + item.mileage + "公里");
			byTypeText.setText(item.maintainType);
			
			JSONArray maintainceRate = new JSONArray();
			JSONArray xlabs = new JSONArray();
			for(int i = 0; i < priceData.items.size(); i ++){
				PriceItem data = (PriceItem) priceData.items.get(i);
				xlabs.put(data.price);
				// Mileage goes into maintainceRate in thousands with one decimal, for example
				// "7500" gives "7.5". Prices go into xlabs.
				double mr = Double.parseDouble(data.mileage) / 1000;
				double rate = mr;
				DecimalFormat fnum = new DecimalFormat("###0.0");
				maintainceRate.put(fnum.format(rate));
			}
			
			final String labels = xlabs.toString();
			final String priceLabels = maintainceRate.toString();
			// load() receives the mileage array, the price array and the selected index.
			final String url = "javascript:load('" + priceLabels + "',' " + labels + "'," + position + ")";
			// The script is queued on the root view's message queue rather than run inline.
			rootView.post(new PriceScriptRunnable(this, url));
		}
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress doubles as the index into items.
		position = progress;
		MaintaincePriceData priceData = 
				(MaintaincePriceData) App.getInstance().getDataCache()
				.get("Data_ProdcutDetail_MaintaincePrice");
		if(priceData.items.size() > 0)
			updatePrice(position);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
