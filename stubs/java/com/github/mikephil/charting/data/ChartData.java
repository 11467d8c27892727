/*
 * Stand-in for MPAndroidChart 2.2 (com.github.mikephil.charting), a chart renderer: a list of data sets of one kind.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {
	private final List<T> mDataSets = new ArrayList<T>();

	public void addDataSet(T set) {
		if (set != null) {
			mDataSets.add(set);
		}
	}

	public List<T> getDataSets() {
		return mDataSets;
	}

	public int getDataSetCount() {
		return mDataSets.size();
	}
}
