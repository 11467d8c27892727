package com.selvirel.carmayor.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pager adapter over a list of views (banner pictures). With more than one view the pager is
 * endless: it counts Integer.MAX_VALUE positions and shows view position % size, so owners start
 * it near the middle. A single view is one still page.
 */
public class HomePageAdapter extends PagerAdapter
{
	private final List<View> mViews;
	/** Which position each view was last added for; a view serves several positions. */
	private final Map<View, Integer> mShownAt = new HashMap<View, Integer>();

	public HomePageAdapter(List<View> views)
	{
		mViews = views;
	}

	@Override
	public int getCount()
	{
		if (mViews == null)
		{
			return 0;
		}
		return mViews.size() > 1 ? Integer.MAX_VALUE : mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = mViews.get(position % mViews.size());
		if (view.getParent() instanceof ViewGroup)
		{
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		mShownAt.put(view, position);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		View view = (View) object;
		// The view may already serve a newer position; then it stays.
		Integer shownAt = mShownAt.get(view);
		if (shownAt != null && shownAt == position)
		{
			container.removeView(view);
			mShownAt.remove(view);
		}
	}
}
