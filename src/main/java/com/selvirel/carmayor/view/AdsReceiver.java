package com.selvirel.carmayor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Waits for HomeFragment's ad screen to close ("Action_Ads"), then stops listening and goes on to
 * the requirement check.
 */
class AdsReceiver extends BroadcastReceiver {

	private final HomeFragment mFragment;

	AdsReceiver(HomeFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("Action_Ads".equals(intent.getAction())) {
			LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
			if (mFragment.isAdded()) {
				mFragment.checkRequirement();
			}
		}
	}
}
