package com.selvirel.carmayor.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvirel.carmayor.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Base of every screen: inflates getLayoutID() into mRootView, sets the title bar, wires back and
 * calls init(). Screens are stacked in the Activity's R.id.container.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, PropertyChangeListener {

	protected View mRootView;

	protected abstract int getLayoutID();

	protected int getTitleResID() {
		return 0;
	}

	protected void init() {
		if (getTitleResID() != 0) {
			View title = findViewById(R.id.txtTitle);
			if (title instanceof TextView) {
				((TextView) title).setText(getTitleResID());
			}
		}
		View back = findViewById(R.id.back);
		if (back != null) {
			back.setOnClickListener(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getLayoutID() != 0) {
			mRootView = inflater.inflate(getLayoutID(), container, false);
			mRootView.setClickable(true);
		}
		init();
		return mRootView;
	}

	protected View findViewById(int id) {
		return mRootView == null ? null : mRootView.findViewById(id);
	}

	protected void handleBack(View v) {
		getFragmentManager().popBackStack();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			handleBack(v);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
	}

	public void refresh() {
	}

	/** Opens f on top of this screen; back pops it. */
	protected void jumpTo(Fragment f) {
		getFragmentManager().beginTransaction().add(R.id.container, f, f.getClass().getName())
				.addToBackStack(null).commit();
	}

	/** Replaces the content of the container, with no way back. */
	protected void replace(Fragment f) {
		replace(f, f.getClass().getName());
	}

	protected void replace(Fragment f, String tag) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.container, f, tag);
		ft.commit();
	}

	protected void removeAllInBackStack(FragmentManager fm) {
		for (int i = fm.getBackStackEntryCount(); i > 0; i--) {
			fm.popBackStack();
		}
	}

	/** Starts the loading animation of the progress include, where the screen has one; the include stays hidden until the screen shows it. */
	protected void goloding() {
		View bar = findViewById(R.id.progressBar);
		if (bar instanceof ProgressBar) {
			((ProgressBar) bar).setIndeterminate(true);
		}
	}
}
