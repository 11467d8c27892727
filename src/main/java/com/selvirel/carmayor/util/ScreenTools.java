/*
 * Caches a context's display density and converts dip to pixels.
 */
package com.selvirel.carmayor.util;

import android.content.Context;

/**
 * Screen unit conversions for one context's display.
 */
public class ScreenTools {

	private final float mDensity;

	private ScreenTools(Context context) {
		mDensity = context.getResources().getDisplayMetrics().density;
	}

	public static ScreenTools instance(Context context) {
		return new ScreenTools(context);
	}

	public int dip2px(float dip) {
		// Adding 0.5 rounds: 3 dip at density 1.5 gives 4.5 + 0.5, which is 5.
		return (int) (dip * mDensity + 0.5f);
	}
}
