package com.selvirel.carmayor.view.product.insurance;

import com.selvirel.carmayor.view.product.price.ChartWebViewClient;

/**
 * Pushes the cached insurance prices into the chart page once the page has loaded.
 */
class PriceWebViewClient extends ChartWebViewClient
{
	PriceWebViewClient(CarInsurancePriceFragment fragment)
	{
		super(fragment);
	}
}
