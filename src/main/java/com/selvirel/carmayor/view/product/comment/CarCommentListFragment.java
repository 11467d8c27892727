/*
 * Swipe comment list that reads comments cached under "Data_Comment_Car" and reports category 0.
 * newInstance stores the distributor and product ids as arguments, which the base class reads on
 * every page request.
 */
package com.selvirel.carmayor.view.product.comment;

import android.os.Bundle;

import com.selvirel.carmayor.App;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class CarCommentListFragment extends BaseSwipeCommentFragment
{
	public static CarCommentListFragment newInstance(String distributorid, String productid)
	{
		CarCommentListFragment fragment = new CarCommentListFragment();
		Bundle args = new Bundle();
		args.putString("distributorid", distributorid);
		args.putString("productid", productid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected List getComments()
	{
		return (List) App.getInstance().getDataCacheService().get("Data_Comment_Car");
	}

	@Override
	protected int getCategory()
	{
		return 0;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Handles only "Pro_Comment_Car" and does not call super. On a match it refreshes the
		// header and the rows, then hides the loading indicator.
		if ("Pro_Comment_Car".equalsIgnoreCase(evt.getPropertyName()))
		{
			updateSummary();
			getAdapter().notifyDataSetChanged();
			closeLoading();
		}
	}

}
