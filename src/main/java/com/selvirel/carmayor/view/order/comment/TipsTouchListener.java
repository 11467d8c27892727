/*
 * Touch listener for the tips popup's root view: when a finger lifts outside the container box, it
 * dismisses the fragment's tipsPopup.
 */
package com.selvirel.carmayor.view.order.comment;

import android.view.MotionEvent;
import android.view.View;

import com.selvirel.carmayor.R;

/**
 * Closes CommentCarMaintainceFragment's photo tips when a touch ends outside the tips box.
 */
class TipsTouchListener implements View.OnTouchListener {

	private final CommentCarMaintainceFragment mFragment;
	private final View mView;

	TipsTouchListener(CommentCarMaintainceFragment fragment, View view) {
		mFragment = fragment;
		mView = view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		View box = mView.findViewById(R.id.container);
		int x = (int) event.getX();
		int y = (int) event.getY();
		// The touch point is compared with the box's four edges; if no container view is found,
		// touches never dismiss the popup.
		if (event.getAction() == MotionEvent.ACTION_UP && box != null
				&& (y < box.getTop() || y > box.getBottom() || x < box.getLeft() || x > box.getRight())) {
			mFragment.tipsPopup.dismiss();
		}
		// Returning true consumes every event, including touches inside the box.
		return true;
	}
}
