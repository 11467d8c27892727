package com.selvirel.carmayor.view.product.price;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Asks for the price trend once the chart page has loaded, so the reply finds load() defined.
 */
class ChartWebViewClient extends WebViewClient
{
	private CarPriceIndexFragment mFragment;

	ChartWebViewClient(CarPriceIndexFragment fragment)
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
