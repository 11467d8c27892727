package com.selvirel.carmayor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * End of the scale-out of a view tapped on the requirement picker: hands the view to the action,
 * as long as the picker is still on screen.
 */
class ScaleOutListener extends AnimatorListenerAdapter {

	private final RequirementsSelectFragment mFragment;
	private final View mView;
	private final AnimationCallback mAction;

	ScaleOutListener(RequirementsSelectFragment fragment, View v, AnimationCallback action) {
		mFragment = fragment;
		mView = v;
		mAction = action;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The same ViewPropertyAnimator serves later animations of this view; drop this listener.
		mView.animate().setListener(null);
		if (mFragment.isAdded()) {
			mAction.onAnimationEnd(mView);
		}
	}
}
