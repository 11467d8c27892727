/*
 * Shows car price comments read from the app data cache under "Data_Comment_Car" on top of
 * BaseCommentListFragment, and opens CarCommentListFragment when the header is tapped and comments
 * exist. On the "Pro_Comment_Car" event it refreshes the summary, switches to the empty view when
 * the list is empty, and sets the list height to the sum of its measured rows and dividers plus
 * the parent ProductDetailFragment's bottom height once. getPageSize returns 0.
 */
package com.selvirel.carmayor.view.product.price;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.product.ProductDetailFragment;
import com.selvirel.carmayor.view.product.comment.BaseCommentListFragment;
import com.selvirel.carmayor.view.product.comment.CarCommentListFragment;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class CarPriceCommentFragment extends BaseCommentListFragment {

	/**
	 * The arguments carry both ids so that onClick can pass them on to the full comment list.
	 */
	public static CarPriceCommentFragment newInstance(String distributorId,
			String productid) {
		CarPriceCommentFragment fragment = new CarPriceCommentFragment();
		Bundle args = new Bundle();
		args.putString("distributorid", distributorId);
		args.putString("productid", productid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.head){
			// Without cached comments the header tap is ignored.
			if(getComments() == null || getComments().size() <= 0) return;
			
			jumpTo(
					CarCommentListFragment.newInstance(getArguments().getString("distributorid"), getArguments().getString("productid")));
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if("Pro_Comment_Car".equalsIgnoreCase(event.getPropertyName())){
			updateSummary();
			
			if(getComments() == null || getComments().size() <= 0){
				noDataView.setVisibility(View.VISIBLE);
				dataView.setVisibility(View.GONE);
			}
			
			if(getAdapter() != null){
				getAdapter().notifyDataSetChanged();
				
				// size the list so that all rows are shown
				int totalHeight = 0;  
			    for (int i = 0; i < getAdapter().getCount(); i++) {  
			        View listItem = getAdapter().getView(i, null, listView);  
			        // Unspecified specs let each row measure its full content height rather than a
			        // size limited by the list.
			        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),   
			                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
			        totalHeight += listItem.getMeasuredHeight();  
			    }  
			  
			    ViewGroup.LayoutParams params = listView.getLayoutParams();  
			    // For n rows there are n − 1 dividers: four rows of 80 px with a 1 px divider give
			    // 320 + 3 = 323 px.
			    params.height = totalHeight  
			              + (listView.getDividerHeight() * (getAdapter().getCount() - 1));  
			    ProductDetailFragment parentFragment = 
			    		(ProductDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ProductDetailFragment.class.getName());
			    if(parentFragment != null)
			    	params.height += parentFragment.getBottomHeight();
			    listView.setLayoutParams(params);
			}
			getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	protected int getPageSize() {
		return 0;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected List getComments() {
		return (List) App.getInstance()
				.getDataCacheService().get("Data_Comment_Car");
	}
}
