/*
 * Adds the welcome screen only on a fresh start, since on a restore the fragment manager brings
 * back the stacked screens. It marks App.isForeground while resumed and routes back presses
 * through three optional handlers in a fixed order: the top screen, then the two listeners, with
 * the first that returns true ending the chain and the default behaviour last.
 */
package com.selvirel.carmayor;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selvirel.carmayor.view.WelcomeFragment;

/**
 * The launcher: one full-screen container that the screens are stacked in, starting with the
 * welcome screen. Back presses go to the registered screen first.
 */
public class MainActivity extends FragmentActivity implements SaveTopBackFragment, ActivityCallback {

	private BackFragment mTopBackFragment;
	private OnBackPressListener mOnBackPressListener;
	private OnBackPressedListener mBackPressedListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so it is already in place when restored fragments are
		// recreated there.
		App.getInstance().setContext(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new WelcomeFragment()).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.isForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		App.isForeground = false;
	}

	@Override
	public void setTopBackFragment(BackFragment f) {
		mTopBackFragment = f;
	}

	@Override
	public void setOnBackPressListener(OnBackPressListener listener) {
		mOnBackPressListener = listener;
	}

	@Override
	public void setBackPressedListener(OnBackPressedListener listener) {
		mBackPressedListener = listener;
	}

	@Override
	public void onBackPressed() {
		if (mTopBackFragment != null && mTopBackFragment.onBackPressed()) {
			return;
		}
		if (mOnBackPressListener != null && mOnBackPressListener.onBackPressed()) {
			return;
		}
		if (mBackPressedListener != null && mBackPressedListener.onBackPressed()) {
			return;
		}
		super.onBackPressed();
	}
}
