package com.selvirel.carmayor.view;

import android.view.View;

import com.selvirel.carmayor.R;

/**
 * A choice on the requirement picker: saves the requirement type (1 buy a car, 2 insurance,
 * 3 maintenance, 4 all, as the home screens read "Require") and closes the picker. Any other view
 * (the back arrow) closes it without saving.
 */
class RequirementClickCallback implements AnimationCallback {

	private final RequirementsSelectFragment mFragment;

	RequirementClickCallback(RequirementsSelectFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onAnimationEnd(View v) {
		int id = v.getId();
		int type;
		if (id == R.id.button_one) {
			type = 4;
		} else if (id == R.id.button_two) {
			type = 1;
		} else if (id == R.id.button_three) {
			type = 2;
		} else if (id == R.id.button_four) {
			type = 3;
		} else {
			mFragment.handleBack(v);
			return;
		}
		mFragment.save(type);
		mFragment.getFragmentManager().popBackStack();
	}
}
