package com.selvirel.carmayor.view.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Waits for the login screen opened from the nearby-distributor list: a successful login reloads
 * the list, and the receiver stops listening after the first "Action_Login".
 */
public class LoginReceiver extends BroadcastReceiver {

    private HomeNearDistributorFragment mFragment;

    public LoginReceiver(HomeNearDistributorFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("Action_Login".equals(intent.getAction())) {
            if (intent.getBooleanExtra("Result", false)) {
                mFragment.refresh();
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }
    }
}
