package com.selvirel.carmayor.view;

import android.view.View;

import com.selvirel.carmayor.R;

/**
 * Brings the choices of the requirement picker in, one after the other (they grow from nothing
 * and fade in), and makes them tappable.
 */
class EntranceAnimationTask implements Runnable {

	private final RequirementsSelectFragment mFragment;

	EntranceAnimationTask(RequirementsSelectFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void run() {
		int[] ids = { R.id.button_one, R.id.button_two, R.id.button_three, R.id.button_four };
		for (int i = 0; i < ids.length; i++) {
			View v = mFragment.findViewById(ids[i]);
			if (v == null) {
				continue;
			}
			v.setScaleX(0f);
			v.setScaleY(0f);
			v.setAlpha(0f);
			v.animate().scaleX(1f).scaleY(1f).alpha(1f).setStartDelay(i * 100L).setDuration(300L);
			v.setOnClickListener(mFragment);
		}
	}
}
