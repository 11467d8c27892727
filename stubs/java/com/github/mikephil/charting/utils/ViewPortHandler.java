/*
 * Stand-in for MPAndroidChart 2.2 (com.github.mikephil.charting), a chart renderer: the chart's zoom/pan matrix. The
 * chart draws its content fitted to the view (no zoom or pan), so the matrix is kept but not applied.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.view.View;

public class ViewPortHandler {
	private final Matrix mMatrixTouch = new Matrix();

	/** Takes the matrix as the chart's zoom/pan matrix, redraws the chart if asked. */
	public Matrix refresh(Matrix newMatrix, View chart, boolean invalidate) {
		mMatrixTouch.set(newMatrix);
		if (invalidate && chart != null) {
			chart.invalidate();
		}
		return mMatrixTouch;
	}
}
