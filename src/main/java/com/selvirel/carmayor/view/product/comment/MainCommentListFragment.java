/*
 * Swipe comment list that reads comments cached under "Data_Comment_Main" and reports category 2.
 * newInstance stores the distributor and product ids as arguments, which the base class reads on
 * every page request.
 */
package com.selvirel.carmayor.view.product.comment;

import android.os.Bundle;

import com.selvirel.carmayor.App;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class MainCommentListFragment extends BaseSwipeCommentFragment
{

	public static MainCommentListFragment newInstance(String distributorid,
			String productid)
	{
		MainCommentListFragment fragment = new MainCommentListFragment();
		Bundle args = new Bundle();
		args.putString("distributorid", distributorid);
		args.putString("productid", productid);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected List getComments()
	{
		return (List) App.getInstance().getDataCacheService().get("Data_Comment_Main");
	}

	@Override
	protected int getCategory()
	{
		return 2;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Handles only "Pro_Comment_Main" and does not call super. On a match it refreshes the
		// header and the rows, then hides the loading indicator.
		if ("Pro_Comment_Main".equalsIgnoreCase(evt.getPropertyName()))
		{
			updateSummary();
			getAdapter().notifyDataSetChanged();
			closeLoading();
		}
	}
	
}
