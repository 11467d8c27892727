/*
 * Logs the user out: onPreExecute shows the fragment's progress view and ends the chat session,
 * handleTask asks the user service to log out, and onPostExecute hides the progress and clears the
 * data cache, the stored user, the push alias and tag and the verify flag, whatever the server
 * returned.
 */
package com.selvirel.carmayor.view.person;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.controler.JPushControl;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseMainFragment;

/**
 * SettingFragment's log out: chat, server and local state, then back to the first main page.
 */
class LogoutTask extends AsyncTaskEx<String, Integer, String> {

	private final SettingFragment mFragment;

	LogoutTask(SettingFragment fragment) {
		mFragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		if (mFragment.progressView != null) {
			mFragment.progressView.setVisibility(View.VISIBLE);
		}
		EMChatManager.getInstance().logout();
	}

	@Override
	protected String handleTask(String... params) throws Exception {
		return App.getInstance().getUserService().logout();
	}

	@Override
	protected void onPostExecute(String result) {
		if (mFragment.progressView != null) {
			mFragment.progressView.setVisibility(View.GONE);
		}
		App.getInstance().getService("DataCache_Service", DataCacheService.class).clear();
		App.getInstance().getUserService().clearUser();
		JPushControl.create().clearAlias();
		JPushControl.create().clearTag();
		CarmayorSite.IsVerify = false;
		// Local state is already cleared above, so a detached fragment only skips the toast and
		// the navigation.
		if (mFragment.getActivity() == null) {
			return;
		}
		T.showLong(mFragment.getActivity(), R.string.logout_success);
		FragmentManager fm = mFragment.getFragmentManager();
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack before the
		// main fragment is turned to its first page.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		BaseMainFragment mainFragment = (BaseMainFragment) fm.findFragmentByTag("Tag_MainFragment");
		if (mainFragment != null) {
			mainFragment.pagerChange(0);
		}
	}
}
