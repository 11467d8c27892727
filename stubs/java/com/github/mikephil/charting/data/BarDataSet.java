/*
 * Stand-in for MPAndroidChart 2.2 (com.github.mikephil.charting), a chart renderer: a bar series.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
	private float mBarSpace = 0.15f;

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	/** The space between bars, in percent of a slot (0..100). */
	public void setBarSpacePercent(float percent) {
		mBarSpace = percent / 100f;
	}

	/** The space between bars as a fraction of a slot (0..1). */
	public float getBarSpace() {
		return mBarSpace;
	}
}
