package com.selvirel.carmayor.view.product.maintaince;

/**
 * Runs one javascript: call in the chart page.
 */
class PriceScriptRunnable implements Runnable
{
	private CarMaintaincePriceFragment mFragment;
	private String mUrl;

	PriceScriptRunnable(CarMaintaincePriceFragment fragment, String url)
	{
		mFragment = fragment;
		mUrl = url;
	}

	@Override
	public void run()
	{
		mFragment.webView.loadUrl(mUrl);
	}
}
