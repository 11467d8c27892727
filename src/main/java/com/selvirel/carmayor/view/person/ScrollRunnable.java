package com.selvirel.carmayor.view.person;

/**
 * Brings PersonFragment's page back to its top once a picture result has been handled.
 */
class ScrollRunnable implements Runnable {

	private final PersonFragment mFragment;

	ScrollRunnable(PersonFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void run() {
		if (mFragment.scrollView != null) {
			mFragment.scrollView.scrollTo(0, 0);
		}
	}
}
