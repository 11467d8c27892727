package com.selvirel.carmayor;

/** Back-key handler set through ActivityCallback; true means consumed. */
public interface OnBackPressedListener {
	boolean onBackPressed();
}
