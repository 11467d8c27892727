package com.selvirel.carmayor.view.pageview;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Banner ViewPager that turns to the next page every few seconds while its timer runs, and keeps
 * a row of dots (one per picture) in step with the page shown. Its adapter may count far more
 * positions than pictures (an endless banner); the dot shown is position % number of pictures.
 */
public class MyImgScroll extends ViewPager
{
	private List<View> mViews;
	private int mScrollTime = 0;
	private LinearLayout mOvalLayout;
	private int mOvalItemId;
	private int mFocusedId;
	private int mNormalId;
	private int mCurrentOval = 0;
	private boolean mTimerRunning = false;

	private final Runnable mTurnPage = new Runnable()
	{
		@Override
		public void run()
		{
			PagerAdapter adapter = getAdapter();
			if (!mTimerRunning || adapter == null)
			{
				return;
			}
			int next = getCurrentItem() + 1;
			if (next >= adapter.getCount())
			{
				next = 0;
			}
			setCurrentItem(next, true);
			postDelayed(this, mScrollTime);
		}
	};

	public MyImgScroll(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				showOval(position);
			}
		});
	}

	/**
	 * @param activity inflates the dots
	 * @param views the pictures, one page each
	 * @param scrollTime milliseconds between page turns while the timer runs
	 * @param ovalLayout holder of the dots (may be null for no dots)
	 * @param ovalLayoutId layout of one dot
	 * @param ovalLayoutItemId id, inside that layout, of the view that shows the dot's state
	 * @param focusedId background of the current page's dot
	 * @param normalId background of the other dots
	 */
	public void setView(Activity activity, List<View> views, int scrollTime, LinearLayout ovalLayout,
			int ovalLayoutId, int ovalLayoutItemId, int focusedId, int normalId)
	{
		mViews = views;
		mScrollTime = scrollTime;
		mOvalLayout = ovalLayout;
		mOvalItemId = ovalLayoutItemId;
		mFocusedId = focusedId;
		mNormalId = normalId;
		mCurrentOval = 0;
		if (mOvalLayout == null)
		{
			return;
		}
		mOvalLayout.removeAllViews();
		for (int i = 0; i < views.size(); i++)
		{
			View oval = activity.getLayoutInflater().inflate(ovalLayoutId, mOvalLayout, false);
			mOvalLayout.addView(oval);
			oval.findViewById(ovalLayoutItemId).setBackgroundResource(i == 0 ? focusedId : normalId);
		}
	}

	private void showOval(int position)
	{
		if (mOvalLayout == null || mViews == null || mViews.size() == 0
				|| mOvalLayout.getChildCount() != mViews.size())
		{
			return;
		}
		int index = position % mViews.size();
		mOvalLayout.getChildAt(mCurrentOval).findViewById(mOvalItemId).setBackgroundResource(mNormalId);
		mOvalLayout.getChildAt(index).findViewById(mOvalItemId).setBackgroundResource(mFocusedId);
		mCurrentOval = index;
	}

	/** Starts (or restarts) the page turns. */
	public void startTimer()
	{
		removeCallbacks(mTurnPage);
		if (mScrollTime <= 0)
		{
			return;
		}
		mTimerRunning = true;
		postDelayed(mTurnPage, mScrollTime);
	}

	/** Stops the page turns; the page shown stays. */
	public void stopTimer()
	{
		mTimerRunning = false;
		removeCallbacks(mTurnPage);
	}
}
