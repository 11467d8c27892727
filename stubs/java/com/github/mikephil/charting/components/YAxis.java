/*
 * Stand-in for MPAndroidChart 2.2 (com.github.mikephil.charting), a chart renderer: a y axis (left or right side of the chart).
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	public enum AxisDependency {
		LEFT, RIGHT
	}

	private final AxisDependency mSide;
	private boolean mCustomAxisMin;
	private float mAxisMinValue;

	public YAxis(AxisDependency side) {
		mSide = side;
	}

	public AxisDependency getAxisDependency() {
		return mSide;
	}

	public void setAxisMinValue(float min) {
		mCustomAxisMin = true;
		mAxisMinValue = min;
	}

	public boolean isAxisMinCustom() {
		return mCustomAxisMin;
	}

	public float getAxisMinValue() {
		return mAxisMinValue;
	}
}
