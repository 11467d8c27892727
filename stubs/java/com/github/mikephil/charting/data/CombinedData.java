/*
 * Stand-in for MPAndroidChart 2.2 (com.github.mikephil.charting), a chart renderer: the data of a combined chart: the x labels, line data and bar data. Its data-set indexes count the bar
 * sets first, then the line sets (the order they are drawn in).
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class CombinedData {
	private final String[] mXVals;
	private LineData mLineData;
	private BarData mBarData;

	public CombinedData(String[] xVals) {
		mXVals = xVals == null ? new String[0] : xVals;
	}

	public String[] getXVals() {
		return mXVals;
	}

	public int getXValCount() {
		return mXVals.length;
	}

	public void setData(LineData data) {
		mLineData = data;
	}

	public void setData(BarData data) {
		mBarData = data;
	}

	public LineData getLineData() {
		return mLineData;
	}

	public BarData getBarData() {
		return mBarData;
	}

	/** Every data set: the bar sets, then the line sets. */
	public List<DataSet<? extends Entry>> getDataSets() {
		List<DataSet<? extends Entry>> sets = new ArrayList<DataSet<? extends Entry>>();
		if (mBarData != null) {
			sets.addAll(mBarData.getDataSets());
		}
		if (mLineData != null) {
			sets.addAll(mLineData.getDataSets());
		}
		return sets;
	}

	public DataSet<? extends Entry> getDataSetByIndex(int index) {
		List<DataSet<? extends Entry>> sets = getDataSets();
		return index >= 0 && index < sets.size() ? sets.get(index) : null;
	}
}
