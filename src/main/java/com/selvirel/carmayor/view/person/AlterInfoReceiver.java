/*
 * Broadcast receiver that holds its PersonFragment and calls refresh on it when the action
 * matches, ignoring letter case.
 */
package com.selvirel.carmayor.view.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads PersonFragment's member info when the profile was changed elsewhere ("Action_AlterInfo").
 */
class AlterInfoReceiver extends BroadcastReceiver {

	private final PersonFragment mFragment;

	AlterInfoReceiver(PersonFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The isAdded check skips the refresh when the fragment is no longer attached to its
		// activity.
		if ("Action_AlterInfo".equalsIgnoreCase(intent.getAction()) && mFragment.isAdded()) {
			mFragment.refresh();
		}
	}
}
