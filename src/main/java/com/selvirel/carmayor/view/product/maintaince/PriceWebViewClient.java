package com.selvirel.carmayor.view.product.maintaince;

import com.selvirel.carmayor.view.product.price.ChartWebViewClient;

/**
 * Pushes the cached maintenance prices into the chart page once the page has loaded.
 */
class PriceWebViewClient extends ChartWebViewClient
{
	PriceWebViewClient(CarMaintaincePriceFragment fragment)
	{
		super(fragment);
	}
}
