package com.selvirel.carmayor.view.product.price;

import android.content.DialogInterface;
import android.widget.NumberPicker;

/**
 * Takes the year and month picked in the date dialog, shows them and reloads the price trend.
 */
class DatePickerConfirmListener implements DialogInterface.OnClickListener
{
	private CarPriceIndexFragment mFragment;
	private NumberPicker mYear;
	private NumberPicker mMonth;

	DatePickerConfirmListener(CarPriceIndexFragment fragment, NumberPicker year, NumberPicker month)
	{
		mFragment = fragment;
		mYear = year;
		mMonth = month;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		mFragment.year = mYear.getValue();
		mFragment.month = mMonth.getValue();
		mFragment.dateText.setText(mFragment.year + "年" + mFragment.month + "月");
		mFragment.refresh();
	}
}
