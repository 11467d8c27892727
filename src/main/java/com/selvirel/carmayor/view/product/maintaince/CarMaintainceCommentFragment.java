/*
 * Shows a short list of maintenance comments read from the app data cache under
 * "Data_Comment_Main" on top of BaseCommentListFragment, and opens MainCommentListFragment when
 * the header is tapped and comments exist. This subclass supplies the cache key and a page size of
 * 2. It reacts to the "Pro_Comment_Main" event by refreshing the summary, switching to the empty
 * view when there are no comments, and setting the list height to the sum of its measured rows and
 * dividers plus twice the parent ProductDetailFragment's bottom height.
 */
package com.selvirel.carmayor.view.product.maintaince;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.product.ProductDetailFragment;
import com.selvirel.carmayor.view.product.comment.BaseCommentListFragment;
import com.selvirel.carmayor.view.product.comment.MainCommentListFragment;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class CarMaintainceCommentFragment extends BaseCommentListFragment {

	/**
	 * Both ids are stored in the arguments because onClick reads them back when it builds the full
	 * comment list.
	 */
	public static CarMaintainceCommentFragment newInstance(String distributorId,
			String productid) {
		CarMaintainceCommentFragment fragment = new CarMaintainceCommentFragment();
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
			// Tapping the header with no cached comments does nothing.
			if(getComments() == null || getComments().size() <= 0) return;
			
			jumpTo(
					MainCommentListFragment.newInstance(getArguments().getString("distributorid"), getArguments().getString("productid")));
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if("Pro_Comment_Main".equalsIgnoreCase(event.getPropertyName())){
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
			        // A spec of 0 is the same as makeMeasureSpec(0, UNSPECIFIED), so each row
			        // reports its natural height.
			        listItem.measure(0, 0);  
			        totalHeight += listItem.getMeasuredHeight();  
			    }  
			  
			    ViewGroup.LayoutParams params = listView.getLayoutParams();  
			    // For n rows there are n − 1 dividers: three rows of 100 px with a 2 px divider
			    // give 300 + 2 × 2 = 304 px, before the parent's bottom height is added twice
			    // below.
			    params.height = totalHeight  
			              + (listView.getDividerHeight() * (getAdapter().getCount() - 1));  
			    // The parent is looked up by its class name as the tag; when it is not found, no
			    // extra height is added.
			    ProductDetailFragment parentFragment = 
			    		(ProductDetailFragment) getActivity().getSupportFragmentManager().findFragmentByTag(ProductDetailFragment.class.getName());
			    if(parentFragment != null)
			    	params.height += parentFragment.getBottomHeight() * 2;
			    listView.setLayoutParams(params);
			}
			getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	protected int getPageSize() {
		return 2;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected List getComments() {
		return (List) App.getInstance()
				.getDataCacheService().get("Data_Comment_Main");
	}
}
