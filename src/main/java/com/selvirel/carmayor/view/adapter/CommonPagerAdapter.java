package com.selvirel.carmayor.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments, one page each (tab pages of orders, vouchers,
 * product detail, messages). The list is public so owners can reach a page's fragment.
 */
public class CommonPagerAdapter extends FragmentPagerAdapter
{
	public List<Fragment> mFragments;

	public CommonPagerAdapter(FragmentManager fm, List<Fragment> fragments)
	{
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position)
	{
		return mFragments.get(position);
	}

	@Override
	public int getCount()
	{
		return mFragments == null ? 0 : mFragments.size();
	}

	@Override
	public long getItemId(int position)
	{
		// Pages are kept in the fragment manager under a tag made of the pager's view id and this
		// id. Owners pass the fragment manager of their own screen, so a screen opened again (or
		// another screen whose pager has the same view id) must not pick up the old screen's
		// fragments: the id names the fragment instance, not the position.
		return System.identityHashCode(mFragments.get(position));
	}
}
