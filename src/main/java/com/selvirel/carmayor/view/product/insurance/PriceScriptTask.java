package com.selvirel.carmayor.view.product.insurance;

/**
 * Runs one javascript: call in the chart page.
 */
class PriceScriptTask implements Runnable
{
	private CarInsurancePriceFragment mFragment;
	private String mScript;

	PriceScriptTask(CarInsurancePriceFragment fragment, String script)
	{
		mFragment = fragment;
		mScript = script;
	}

	@Override
	public void run()
	{
		mFragment.webView.loadUrl(mScript);
	}
}
