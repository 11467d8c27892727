package com.selvirel.carmayor.view.product.price;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvirel.carmayor.view.BaseFragment;

/**
 * Refreshes a chart screen once its chart page has loaded, so the data it pushes finds the page's
 * script defined.
 */
public class ChartWebViewClient extends WebViewClient
{
	private BaseFragment mFragment;

	public ChartWebViewClient(BaseFragment fragment)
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
