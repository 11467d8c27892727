package com.selvirel.carmayor.view.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.selvirel.carmayor.view.BaseFragment;

/**
 * Waits for a login screen that a screen opened: a successful login refreshes that screen, and
 * the receiver stops listening after the first "Action_Login".
 */
public class LoginReceiver extends BroadcastReceiver {

    private BaseFragment mFragment;

    public LoginReceiver(BaseFragment fragment) {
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
