package com.selvirel.carmayor.view.product.maintaince;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Pushes the cached maintenance prices into the chart page once the page has loaded.
 */
class PriceWebViewClient extends WebViewClient
{
	private CarMaintaincePriceFragment mFragment;

	PriceWebViewClient(CarMaintaincePriceFragment fragment)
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
