/*
 * Stand-in for MPAndroidChart 2.2 (com.github.mikephil.charting), a chart renderer: a line series (line, circles at the points, optional fill below).
 */
package com.github.mikephil.charting.data;

import java.util.List;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class LineDataSet extends DataSet<Entry> {
	private float mLineWidth = 1f;
	private int mCircleColor = Color.rgb(140, 234, 255);
	private float mCircleRadius = 4f;
	private boolean mDrawCubic;
	private boolean mDrawFilled;
	private Drawable mFillDrawable;

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setLineWidth(float width) {
		// The width is stored as given here, whereas MPAndroidChart clamps it to 0.2–10 and
		// converts it from dp to pixels.
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	public int getCircleColor() {
		return mCircleColor;
	}

	public void setCircleRadius(float radius) {
		mCircleRadius = radius;
	}

	public float getCircleRadius() {
		return mCircleRadius;
	}

	public void setDrawCubic(boolean enabled) {
		mDrawCubic = enabled;
	}

	public boolean isDrawCubicEnabled() {
		return mDrawCubic;
	}

	public void setDrawFilled(boolean filled) {
		mDrawFilled = filled;
	}

	public boolean isDrawFilledEnabled() {
		return mDrawFilled;
	}

	public void setFillDrawable(Drawable drawable) {
		mFillDrawable = drawable;
	}

	public Drawable getFillDrawable() {
		return mFillDrawable;
	}
}
