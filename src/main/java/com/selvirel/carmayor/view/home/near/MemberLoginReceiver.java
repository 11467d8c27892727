package com.selvirel.carmayor.view.home.near;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Waits for the login screen opened from a nearby-member page: a successful login reloads the
 * page, and the receiver stops listening after the first "Action_Login".
 */
public class MemberLoginReceiver extends BroadcastReceiver {

    private BaseNeaRequirementFragment mFragment;

    public MemberLoginReceiver(BaseNeaRequirementFragment fragment) {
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
