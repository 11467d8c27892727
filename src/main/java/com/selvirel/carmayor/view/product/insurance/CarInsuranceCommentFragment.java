/*
 * Shows a preview of the insurance comments inside the product detail page. On a
 * "Pro_Comment_Insu" event it updates the summary and shows the no-data view when the cache is
 * empty. It then sets the list's height to the measured height of all its rows, plus the divider
 * gaps, plus the detail fragment's bottom height, so the whole list shows inside the outer page.
 * Tapping the header opens the full InsuCommentListFragment with the same ids, but only when
 * comments are cached.
 */
package com.selvirel.carmayor.view.product.insurance;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.product.ProductDetailFragment;
import com.selvirel.carmayor.view.product.comment.BaseCommentListFragment;
import com.selvirel.carmayor.view.product.comment.InsuCommentListFragment;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class CarInsuranceCommentFragment extends BaseCommentListFragment
{
	public static CarInsuranceCommentFragment newInstance(String distributorid, String productid)
	{
		CarInsuranceCommentFragment fragment = new CarInsuranceCommentFragment();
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
	protected int getPageSize()
	{
		return 1;
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.head)
		{
			// Opens the full list only when at least one insurance comment is cached.
			if (getComments() != null && getComments().size() > 0)
				jumpTo(InsuCommentListFragment
						.newInstance(getArguments().getString("distributorid"), getArguments().getString("productid")));
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		if ("Pro_Comment_Insu".equalsIgnoreCase(evt.getPropertyName()))
		{
			updateSummary();
			
			// A missing or empty cache switches to the no-data container.
			if (getComments()==null||getComments().size()<=0)
			{
				noDataView.setVisibility(View.VISIBLE);
				dataView.setVisibility(View.GONE);
			}
			
			if (getAdapter() != null)
			{
				getAdapter().notifyDataSetChanged();
				
				// size the list to the full height of its items
				int totalHeight = 0;
				for (int i = 0; i < getAdapter().getCount(); i++)
				{
					// Each row is built with no recycled view and measured without limits, so its
					// natural height is used.
					View listItem = getAdapter().getView(i, null, listView);
					listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

					totalHeight += listItem.getMeasuredHeight();
				}

				ViewGroup.LayoutParams params = listView.getLayoutParams();
				// Three rows of 100 px with a 15 px divider give 300 + 15 × 2 = 330.
				params.height = totalHeight + (listView.getDividerHeight() * (getAdapter().getCount() - 1));
				
				// The detail fragment is looked up by its class name as the tag. When found, its
				// bottom height is added, so 330 plus a bottom height of 120 gives 450.
				ProductDetailFragment fragment=(ProductDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ProductDetailFragment.class.getName());
				
				if (fragment!=null)
				{
					int height=params.height;
					height+=fragment.getBottomHeight();
					params.height=height;
				}
				
				listView.setLayoutParams(params);
			}
			getAdapter().notifyDataSetChanged();
		}
	}
}
