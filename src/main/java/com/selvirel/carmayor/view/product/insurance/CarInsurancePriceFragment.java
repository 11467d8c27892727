package com.selvirel.carmayor.view.product.insurance;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.Ids;
import com.selvirel.carmayor.Layouts;
import com.selvirel.carmayor.Strings;
import com.selvirel.carmayor.model.ProductDetail;
import com.selvirel.carmayor.service.DataCache;
import com.selvirel.carmayor.view.BaseCommonFragment;

import java.util.List;

import org.json.JSONArray;

/**
 * Shows insurance prices in a WebView chart; the radio group and the seek bar both select the same
 * type: 0 basic, 1 hot, 2 all.
 */
public class CarInsurancePriceFragment extends BaseCommonFragment implements RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener
{
	private RadioGroup priceGroup;
	WebView webView;
	SeekBar seekBar;
	RadioButton basicButton, allButton;

	private TextView basicInfo, footerText;

	private int selectedType = 0;

	@Override
	protected void initViews()
	{
		super.initViews();
		priceGroup = findView(Ids.insurancePriceGroup);
		priceGroup.setOnCheckedChangeListener(this);
		basicButton = findView(Ids.btn1);
		allButton = findView(Ids.btn3);
		footerText = findView(Ids.txtFIY);
		seekBar = findView(Ids.seekBar);
		seekBar.setOnSeekBarChangeListener(this);
		basicInfo = findView(Ids.basic);
		webView = findView(Ids.webView);
		// JavaScript must be on for the javascript:load(...) calls that push price data into the
		// page.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/columnss.html");
		webView.setWebViewClient(new PriceWebViewClient(this));

		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		// Measured now so their sizes are available before layout; PriceInitTask is posted and
		// runs after initViews returns.
		basicButton.measure(w, h);
		allButton.measure(w, h);
		handler.post(new PriceInitTask(this));
	}

	@Override
	protected int getLayoutId()
	{
		return Layouts.fragment_detail_car_insurance_price;
	}

	@Override
	public void loadData()
	{
		// Returns early while there is no handler, since loadPrices posts to it.
		if (handler == null)
			return;

		loadPrices(selectedType);
		ProductDetail model = (ProductDetail) App.getInstance().getDataCache().get("Data_ProductDetail");
		if (model != null)
		{
			footerText.setText(getResources().getString(Strings.for_information, model.information));
		}
	}

	private void loadPrices(int selectedType)
	{
		List result = null;
		String key = "", key1 = "";
		// Only 0, 1 and 2 map to cache keys.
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

		DataCache dataCache = App.getInstance().getDataCache();

		String info = (String) dataCache.get(key1);
		// An empty info string leaves the previous text in place.
		if (!TextUtils.isEmpty(info))
			basicInfo.setText(info);

		result = (List) dataCache.get(key);
		if (result != null && result.size() > 0)
		{
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < result.size(); i++)
				jsonArray.put(result.get(i));
			// escape for use inside a single-quoted JavaScript string
			String json = jsonArray.toString().replace("\\", "\\\\").replace("'", "\\'");
			// Backslashes are doubled before quotes are escaped; the other order would double the
			// backslashes added for quotes. Example: it's becomes it\'s, a\b becomes a\\b.
			String script = "javascript:load('" + json + "')";
			// Posted rather than loaded directly, so the script runs on a later handler pass.
			handler.post(new PriceScriptTask(this, script));
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		if (checkedId == Ids.btn1)
		{
			selectedType = 0;
			// Changing the progress fires onProgressChanged, which checks the already-checked
			// button and calls loadData a second time.
			seekBar.setProgress(0);
			loadData();
		}
		else if (checkedId == Ids.btn2)
		{
			selectedType = 1;
			seekBar.setProgress(1);
			loadData();
		}
		else if (checkedId == Ids.btn3)
		{
			selectedType = 2;
			seekBar.setProgress(2);
			loadData();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// priceGroup.check fires onCheckedChanged only when the checked button changes, and that
		// sets selectedType before loading; the assignment below covers the case where it does not
		// change.
		switch (progress)
		{
			case 0: // BASIC
				priceGroup.check(Ids.btn1);
				loadData();
				break;
			case 1: // HOT
				priceGroup.check(Ids.btn2);
				loadData();
				break;
			case 2: // ALL
				priceGroup.check(Ids.btn3);
				loadData();
				break;
		}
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
