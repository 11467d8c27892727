package com.selvirel.carmayor.view;

/**
 * Runs after HomeFragment has switched between map and list: gives the location to the child now
 * shown and lets it reload.
 */
class ViewSwitchTask implements Runnable {

	private final HomeFragment mFragment;

	ViewSwitchTask(HomeFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void run() {
		if (mFragment.isAdded()) {
			mFragment.updateLocation();
		}
	}
}
