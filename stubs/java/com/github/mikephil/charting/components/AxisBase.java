/*
 * Stand-in for MPAndroidChart 2.2 (com.github.mikephil.charting), a chart renderer: common settings of an axis.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase {
	private boolean mDrawGridLines = true;
	private boolean mDrawAxisLine = true;
	private boolean mDrawLabels = true;
	private int mGridColor = Color.LTGRAY;
	/**
	 * These colours are fixed in this stub, while MPAndroidChart's axes let setAxisLineColor and
	 * setTextColor change them.
	 */
	private final int mAxisLineColor = Color.GRAY;
	private final int mTextColor = Color.DKGRAY;

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return mDrawGridLines;
	}

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return mDrawAxisLine;
	}

	public void setDrawLabels(boolean enabled) {
		mDrawLabels = enabled;
	}

	public boolean isDrawLabelsEnabled() {
		return mDrawLabels;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public int getGridColor() {
		return mGridColor;
	}

	public int getAxisLineColor() {
		return mAxisLineColor;
	}

	public int getTextColor() {
		return mTextColor;
	}
}
