/*
 * Stand-in for MPAndroidChart 2.2 (com.github.mikephil.charting), a chart renderer: the chart's zoom/pan matrix (the horizontal scale and offset the content is drawn with).
 */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

public class ViewPortHandler {
	private final Matrix mMatrixTouch = new Matrix();
	private final float[] mValues = new float[9];

	/** Takes the matrix as the chart's zoom/pan matrix (scale at least 1), redraws the chart if asked. */
	public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
		mMatrixTouch.set(newMatrix);
		mMatrixTouch.getValues(mValues);
		if (mValues[Matrix.MSCALE_X] < 1f) {
			mValues[Matrix.MSCALE_X] = 1f;
		}
		if (mValues[Matrix.MSCALE_Y] < 1f) {
			mValues[Matrix.MSCALE_Y] = 1f;
		}
		mMatrixTouch.setValues(mValues);
		if (invalidate && chart != null) {
			chart.invalidate();
		}
		return mMatrixTouch;
	}

	public float getScaleX() {
		mMatrixTouch.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	public float getTransX() {
		mMatrixTouch.getValues(mValues);
		return mValues[Matrix.MTRANS_X];
	}

	/** Sets the horizontal offset (negative pans to the right part of the content). */
	public void setTransX(float transX) {
		mMatrixTouch.getValues(mValues);
		mValues[Matrix.MTRANS_X] = transX;
		mMatrixTouch.setValues(mValues);
	}
}
