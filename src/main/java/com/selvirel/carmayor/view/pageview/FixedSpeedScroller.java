package com.selvirel.carmayor.view.pageview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * Scroller that runs every page change of a ViewPager for one fixed duration, so the
 * auto-scrolling banners slide at an even pace. setDuration installs it into the pager.
 */
public class FixedSpeedScroller extends Scroller
{
	private int mDuration = 250;

	public FixedSpeedScroller(Context context)
	{
		super(context, new DecelerateInterpolator());
	}

	/**
	 * Makes the pager's page changes last duration milliseconds.
	 */
	public void setDuration(ViewPager pager, int duration)
	{
		mDuration = duration;
		try
		{
			// ViewPager keeps its Scroller in a private field and offers no setter.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(pager, this);
		}
		catch (Exception e)
		{
			android.util.Log.e("FixedSpeedScroller", "cannot set the pager's scroller", e);
		}
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
