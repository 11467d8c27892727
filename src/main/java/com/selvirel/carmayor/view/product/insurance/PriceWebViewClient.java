package com.selvirel.carmayor.view.product.insurance;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Pushes the cached insurance prices into the chart page once the page has loaded.
 */
class PriceWebViewClient extends WebViewClient
{
	private CarInsurancePriceFragment mFragment;

	PriceWebViewClient(CarInsurancePriceFragment fragment)
	{
		mFragment = fragment;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		if (mFragment.isAdded())
			mFragment.refresh();
	}
}
