/*
 * Shows insurance prices for three plan types: basic, hot and all. The plan is chosen with a radio
 * group or a three-step seek bar, and the two are kept in step. Each selection reads that type's
 * cached price list and info text. The list is turned into a JSON array and handed to a local HTML
 * chart through a javascript:load call posted to the WebView. init loads the asset page, installs
 * PriceWebViewClient, measures two of the buttons and posts PriceInitTask. refresh also fills the
 * footer with the product's distributor name.
 */
package com.selvirel.carmayor.view.product.insurance;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.ProductModel;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.view.BaseCommonFragment;

import java.util.List;

import org.json.JSONArray;

public class CarInsurancePriceFragment extends BaseCommonFragment implements RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener
{
	private RadioGroup priceGroup;
	WebView webView;
	SeekBar seekBar;
	RadioButton basicButton, allButton;

	private TextView basicInfo, footerText;

	/**
	 * 0 is basic, 1 is hot and 2 is all, matching both the seek bar progress and the buttons btn1
	 * to btn3.
	 */
	private int selectedType = 0;

	@Override
	protected void init()
	{
		super.init();
		priceGroup = (RadioGroup) findViewById(R.id.insurancePriceGroup);
		priceGroup.setOnCheckedChangeListener(this);
		basicButton = (RadioButton) findViewById(R.id.btn1);
		allButton = (RadioButton) findViewById(R.id.btn3);
		footerText = (TextView) findViewById(R.id.txtFIY);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(this);
		basicInfo = (TextView) findViewById(R.id.basic);
		webView = (WebView) findViewById(R.id.webView);
		// JavaScript is enabled because prices reach the page by calling its load function.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/columnss.html");
		webView.setWebViewClient(new PriceWebViewClient(this));

		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		// Measured without limits, so their measured sizes exist before the first layout pass.
		basicButton.measure(w, h);
		allButton.measure(w, h);
		// Queued on the WebView, so it runs after init returns.
		webView.post(new PriceInitTask(this));
	}

	@Override
	protected int getLayoutID()
	{
		return R.layout.fragment_detail_car_insurance_price;
	}

	@Override
	public void refresh()
	{
		// Skips the call until init has bound the views.
		if (webView == null)
			return;

		loadPrices(selectedType);
		ProductModel model = (ProductModel) App.getInstance().getDataCacheService().get("Data_ProductDetail");
		if (model != null)
		{
			// The distributor name is formatted into the for_information string.
			footerText.setText(getResources().getString(R.string.for_information, model.mDistributorModel.mDistributorName));
		}
	}

	private void loadPrices(int selectedType)
	{
		List result = null;
		String key = "", key1 = "";
		// Only types 0 to 2 select cache keys for the price list and its info text.
		switch (selectedType)
		{
			case 0:
				key = "Data_ProductDetail_InsurancePrice_Basic";
				key1 = "Data_ProductDetail_InsurancePrice_Basic_info";
				break;
			case 1:
				key = "Data_ProductDetail_InsurancePrice_Hot";
				key1 = "Data_ProductDetail_InsurancePrice_Hot_info";
				break;
			case 2:
				key = "Data_ProductDetail_InsurancePrice_All";
				key1 = "Data_ProductDetail_InsurancePrice_All_info";
				break;
		}

		DataCacheService dataCache = App.getInstance().getDataCacheService();

		String info = (String) dataCache.get(key1);
		// Empty or missing info text leaves the previous text in place.
		if (!TextUtils.isEmpty(info))
			basicInfo.setText(info);

		result = (List) dataCache.get(key);
		// A missing or empty price list leaves the chart unchanged.
		if (result != null && result.size() > 0)
		{
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < result.size(); i++)
				jsonArray.put(result.get(i));
			// escape for use inside a single-quoted JavaScript string
			String json = jsonArray.toString().replace("\\", "\\\\").replace("'", "\\'");
			// A cached list of 120 and 80 gives javascript:load('[120,80]').
			String script = "javascript:load('" + json + "')";
			// Posted to the WebView's queue instead of being loaded directly.
			webView.post(new PriceScriptTask(this, script));
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		if (checkedId == R.id.btn1)
		{
			selectedType = 0;
			// Moving the seek bar to match re-enters onProgressChanged, which checks the same
			// button and refreshes again.
			seekBar.setProgress(0);
			refresh();
		}
		else if (checkedId == R.id.btn2)
		{
			selectedType = 1;
			seekBar.setProgress(1);
			refresh();
		}
		else if (checkedId == R.id.btn3)
		{
			selectedType = 2;
			seekBar.setProgress(2);
			refresh();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		switch (progress)
		{
			case 0: // BASIC
				// Keeps the radio group in step with the bar. check re-enters onCheckedChanged
				// only when the checked button actually changes.
				priceGroup.check(R.id.btn1);
				refresh();
				break;
			case 1: // HOT
				priceGroup.check(R.id.btn2);
				refresh();
				break;
			case 2: // ALL
				priceGroup.check(R.id.btn3);
				refresh();
				break;
		}
		// selectedType is recorded after the switch, so the refresh calls above read the value it
		// held before this change.
		selectedType = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
