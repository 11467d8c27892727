/*
 * Turns the update check's status into a short toast: one message for UpdateStatus.No, another for
 * Timeout, none for any other status, and none at all once the fragment is no longer attached to
 * an activity.
 */
package com.selvirel.carmayor.view.person;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.util.T;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

/**
 * Reports the result of PersonFragment's update check.
 */
class UpdateListener implements UmengUpdateListener {

	private final PersonFragment mFragment;

	UpdateListener(PersonFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
		if (mFragment.getActivity() == null) {
			return;
		}
		switch (updateStatus) {
		case UpdateStatus.No:
			T.showShort(mFragment.getActivity(), R.string.update_yes);
			break;
		case UpdateStatus.Timeout:
			T.showShort(mFragment.getActivity(), R.string.update_no);
			break;
		}
	}
}
