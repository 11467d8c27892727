package com.selvirel.carmayor;

/** A screen that handles the back key itself; true means consumed. */
public interface BackFragment {
	boolean onBackPressed();
}
