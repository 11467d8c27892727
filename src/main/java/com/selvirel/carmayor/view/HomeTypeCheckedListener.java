package com.selvirel.carmayor.view;

import android.widget.RadioGroup;

/**
 * HomeFragment's dealer / car-owner segment: hands the checked button to the fragment.
 */
class HomeTypeCheckedListener implements RadioGroup.OnCheckedChangeListener {

	private final HomeFragment mFragment;

	HomeTypeCheckedListener(HomeFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		HomeFragment.onHomeTypeChecked(mFragment, checkedId);
	}
}
