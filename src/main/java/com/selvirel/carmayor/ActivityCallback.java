package com.selvirel.carmayor;

/** The host Activity: gives back presses to the listener registered here first. */
public interface ActivityCallback {
	void setOnBackPressListener(OnBackPressListener listener);

	void setBackPressedListener(OnBackPressedListener listener);
}
