/*
 * Swipe comment list that reads comments cached under "Data_Comment_Insu" and reports category 1.
 * newInstance stores the distributor and product ids as arguments, which the base class reads on
 * every page request.
 */
package com.selvirel.carmayor.view.product.comment;

import android.os.Bundle;

import com.selvirel.carmayor.App;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class InsuCommentListFragment extends BaseSwipeCommentFragment
{

	public static InsuCommentListFragment newInstance(String distributorid, String productid)
	{
		InsuCommentListFragment fragment = new InsuCommentListFragment();
		Bundle args = new Bundle();
		args.putString("distributorid", distributorid);
		args.putString("productid", productid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected List getComments()
	{
		return (List) App.getInstance().getDataCacheService().get("Data_Comment_Insu");
	}

	@Override
	protected int getCategory()
	{
		return 1;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Handles only "Pro_Comment_Insu" and does not call super. On a match it refreshes the
		// header and the rows, then hides the loading indicator.
		if ("Pro_Comment_Insu".equalsIgnoreCase(evt.getPropertyName()))
		{
			updateSummary();
			getAdapter().notifyDataSetChanged();
			closeLoading();
		}
	}
}
