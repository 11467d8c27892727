package com.selvirel.carmayor;

/** The host Activity: gives back presses to the screen registered here first. */
public interface SaveTopBackFragment {
	void setTopBackFragment(BackFragment f);
}
