package com.selvirel.carmayor.view.third;

import android.widget.SectionIndexer;

/**
 * Section index of a list sorted by section: section i ("#", "A", ...) holds counts[i] rows, and
 * the sections follow one another in the order given.
 */
public class MySectionIndexer implements SectionIndexer
{
	private final String[] mSections;
	private final int[] mCounts;
	private final int[] mPositions;
	private final int mTotal;

	public MySectionIndexer(String[] sections, int[] counts)
	{
		mSections = sections;
		mCounts = counts;
		mPositions = new int[counts.length];
		int position = 0;
		for (int i = 0; i < counts.length; i++)
		{
			mPositions[i] = position;
			position += counts[i];
		}
		mTotal = position;
	}

	@Override
	public Object[] getSections()
	{
		return mSections;
	}

	/**
	 * @return the first row of the section, or -1 when the section is out of range or empty
	 */
	@Override
	public int getPositionForSection(int section)
	{
		if (section < 0 || section >= mCounts.length || mCounts[section] == 0)
		{
			return -1;
		}
		return mPositions[section];
	}

	/**
	 * @return the section that holds the row, or -1 when the row is out of range
	 */
	@Override
	public int getSectionForPosition(int position)
	{
		if (position < 0 || position >= mTotal)
		{
			return -1;
		}
		for (int i = mCounts.length - 1; i >= 0; i--)
		{
			if (mCounts[i] > 0 && mPositions[i] <= position)
			{
				return i;
			}
		}
		return -1;
	}
}
