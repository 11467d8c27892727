package com.selvirel.carmayor.view.person;

import android.view.View;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.service.NearService;

/**
 * SettingFragment's location row: asks the server to flip "hide my location"; the answer
 * (Pro_Success with the new state, or Pro_Fail) comes back to the fragment.
 */
class LocationToggleListener implements View.OnClickListener {

	private final SettingFragment mFragment;

	LocationToggleListener(SettingFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		App.getInstance().getService("Near_Service", NearService.class)
				.asyncSetLocationHidden(mFragment, !mFragment.switchButton.isChecked());
	}
}
