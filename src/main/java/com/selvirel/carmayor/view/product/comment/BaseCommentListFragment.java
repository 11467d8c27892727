package com.selvirel.carmayor.view.product.comment;

import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.Ids;
import com.selvirel.carmayor.Layouts;
import com.selvirel.carmayor.model.CommentTotal;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.view.BaseCommonFragment;

import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * Shows a comment summary header above a short comment list; subclasses supply the page size and
 * the cached comments.
 */
public abstract class BaseCommentListFragment extends BaseCommonFragment
{
	private CommentListAdapter adapter;
	protected ListView listView;
	private View headView;
	private RatingBar ratingBar;
	private TextView averageText, summaryText;
	protected View noDataView;
	protected View dataView;

	@Override
	protected void initViews()
	{
		super.initViews();
		listView = findView(Ids.listView);
		headView = findView(Ids.head);
		// Stays hidden until updateSummary fills it from a loaded total.
		headView.setVisibility(View.GONE);
		headView.setOnClickListener(this);
		ratingBar = findView(Ids.ratingBar);
		averageText = findView(Ids.txtAverage);
		summaryText = findView(Ids.txtSummary);
		listView.setAdapter(adapter = new CommentListAdapter(this));
		// setDivider resets the divider height, so the 15 px gap has to be set after it.
		listView.setDivider(null);
		listView.setDividerHeight(15);
		noDataView = findView(Ids.noDataContainer);
		noDataView.setVisibility(View.GONE);
		dataView = findView(Ids.dataContainer);
		dataView.setVisibility(View.VISIBLE);
		// Runs last because the response reaches propertyChange, which uses the views found above.
		loadData();
	}

	protected abstract int getPageSize();

	protected abstract List getComments();

	@Override
	protected int getLayoutId()
	{
		return Layouts.comment_list;
	}

	/**
	 * Requests the first page with "0" as the start id; the fourth argument is getPageSize(),
	 * where the swipe fragments pass their category.
	 */
	@Override
	public void loadData()
	{
		((ProductService) App.getInstance().getService("Product_Service", ProductService.class)).requestComments(this, getArguments().getString("distributorid"), getArguments().getString("productid"), getPageSize(), "0");
	}

	public CommentListAdapter getAdapter()
	{
		return adapter;
	}

	public void updateSummary()
	{
		CommentTotal data = (CommentTotal) App.getInstance().getDataCache().get("Data_CommentTotal");
		// (int) drops any fraction of the score, e.g. 4.7 shows as 4.
		ratingBar.setProgress((int) data.score);
		averageText.setText(String.valueOf((int) data.score));
		summaryText.setText(data.count + "\u4eba\u8bc4\u4ef7");
		headView.setVisibility(View.VISIBLE);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		super.propertyChange(evt);
		// A failed request swaps the list for the no-data view.
		if ("Pro_Error".equalsIgnoreCase(evt.getPropertyName()))
		{
			noDataView.setVisibility(View.VISIBLE);
			dataView.setVisibility(View.GONE);
		}
	}
}
