package com.selvirel.carmayor;

/** Back-key handler set through ActivityCallback; true means consumed. */
public interface OnBackPressListener {
	boolean onBackPressed();
}
