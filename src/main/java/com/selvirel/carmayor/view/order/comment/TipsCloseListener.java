/*
 * Button listener that closes the photo tips popup held in the fragment's tipsPopup field.
 */
package com.selvirel.carmayor.view.order.comment;

import android.view.View;

/**
 * The close button of CommentCarMaintainceFragment's photo tips.
 */
class TipsCloseListener implements View.OnClickListener {

	private final CommentCarMaintainceFragment mFragment;

	TipsCloseListener(CommentCarMaintainceFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// While tipsPopup is still null, the click does nothing.
		if (mFragment.tipsPopup != null) {
			mFragment.tipsPopup.dismiss();
		}
	}
}
