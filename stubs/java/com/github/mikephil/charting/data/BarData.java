/*
 * Stand-in for MPAndroidChart 2.2 (com.github.mikephil.charting), a chart renderer: the bar series of a chart.
 */
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {
	public BarData() {
	}
}
