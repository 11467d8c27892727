package com.selvirel.carmayor.view.order.comment;

import android.content.DialogInterface;

/**
 * "退出" in CommentCarMaintainceFragment's leave-the-edit question: closes the form.
 */
class BackPressExitListener implements DialogInterface.OnClickListener {

	private final CommentCarMaintainceFragment mFragment;

	BackPressExitListener(CommentCarMaintainceFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (mFragment.getFragmentManager() != null) {
			mFragment.getFragmentManager().popBackStack();
		}
	}
}
