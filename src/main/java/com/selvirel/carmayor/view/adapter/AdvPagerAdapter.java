/*
 * Pages advertisement fragments built from the list cached under Product_AdvList in the data cache
 * service. The page count, each new fragment and the arguments of every page all read that list
 * again on each call. As a result, replacing the cached list and then notifying the adapter
 * rebuilds the pages from the new data.
 */
package com.selvirel.carmayor.view.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.model.AdsModel;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.view.product.AdvFragment;

import java.util.List;

public class AdvPagerAdapter extends FragmentPagerAdapter
{
	private FragmentManager mFragmentManager;

	public AdvPagerAdapter(FragmentManager fm)
	{
		super(fm);
		mFragmentManager = fm;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// POSITION_NONE reports every existing page as changed on each data change, so all pages
		// are re-instantiated against the current list.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// The base class may return an existing fragment found by its tag, so its url and href
		// arguments are overwritten from the current list entry.
		AdvFragment fragment = (AdvFragment) super.instantiateItem(container,
				position);
		List<AdsModel> advModels = (List<AdsModel>) App
				.getInstance()
				.getService("DataCache_Service", DataCacheService.class)
				.get("Product_AdvList");
		// position must be below the list size; getCount bounds the pager to that size.
		AdsModel model = advModels.get(position);
		Bundle bundle = new Bundle();
		bundle.putString("url", model.mUrl);
		bundle.putString("href", model.mHref);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public Fragment getItem(int location)
	{
		// Returns null when the list is missing or empty; getCount is 0 in that case, so the pager
		// asks for no page.
		AdvFragment fragment = null;
		List<AdsModel> advModels = (List<AdsModel>) App
				.getInstance()
				.getService("DataCache_Service", DataCacheService.class)
				.get("Product_AdvList");
		if (null != advModels && advModels.size() > 0)
		{
			AdsModel model = advModels.get(location);
			fragment = AdvFragment.create(model.mUrl, model.mHref);
		}
		return fragment;
	}

	@Override
	public long getItemId(int position)
	{
		// The base class builds the fragment tag from this id, so page 2 always reuses the
		// fragment stored for position 2.
		return position;
	}

	@Override
	public int getCount()
	{
		List<AdsModel> advModels = (List<AdsModel>) App
				.getInstance()
				.getService("DataCache_Service", DataCacheService.class)
				.get("Product_AdvList");
		// A missing list counts as zero pages.
		return null == advModels ? 0 : advModels.size();
	}
}
