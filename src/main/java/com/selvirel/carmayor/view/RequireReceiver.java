package com.selvirel.carmayor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Waits for the requirement picker opened by HomeFragment ("Action_Require", sent on a pick and
 * again when the picker closes): the first one stops the listening and runs the location update.
 */
class RequireReceiver extends BroadcastReceiver {

	private final HomeFragment mFragment;

	RequireReceiver(HomeFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("Action_Require".equals(intent.getAction())) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
			if (mFragment.isAdded()) {
				mFragment.updateLocation();
			}
		}
	}
}
