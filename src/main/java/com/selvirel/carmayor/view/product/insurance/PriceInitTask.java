package com.selvirel.carmayor.view.product.insurance;

/**
 * Runs after the views are built: lines the seek bar's three stops up under the centres of the
 * first and last coverage buttons, then shows the prices of the selected coverage.
 */
class PriceInitTask implements Runnable
{
	private CarInsurancePriceFragment mFragment;

	PriceInitTask(CarInsurancePriceFragment fragment)
	{
		mFragment = fragment;
	}

	@Override
	public void run()
	{
		if (!mFragment.isAdded())
			return;
		mFragment.seekBar.setMax(2);
		mFragment.seekBar.setPadding(mFragment.basicButton.getMeasuredWidth() / 2, mFragment.seekBar.getPaddingTop(),
				mFragment.allButton.getMeasuredWidth() / 2, mFragment.seekBar.getPaddingBottom());
		mFragment.refresh();
	}
}
