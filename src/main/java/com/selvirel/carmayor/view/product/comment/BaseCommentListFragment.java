/*
 * Shows a product's comment summary header above a list of comments, and switches to an
 * empty-state view when loading fails. init binds the views, hides the header and the empty view,
 * attaches the adapter, and then requests the first page of comments from the product service,
 * passing this fragment as the listener. Subclasses supply the cached comment list. updateSummary
 * reads the total from the data cache and reveals the header. A "Pro_Error" event swaps the list
 * container for the no-data container.
 */
package com.selvirel.carmayor.view.product.comment;

import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.ProductCommentModel;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.view.BaseCommonFragment;

import java.beans.PropertyChangeEvent;
import java.util.List;

public abstract class BaseCommentListFragment extends BaseCommonFragment
{
	/**
	 * Created in init and exposed through getAdapter, so subclasses can notify it when their
	 * cached comments change.
	 */
	private CommentListAdapter adapter;
	protected ListView listView;
	private View headView;
	private RatingBar ratingBar;
	private TextView averageText, summaryText;
	protected View noDataView;
	protected View dataView;

	@Override
	protected void init()
	{
		super.init();
		listView = (ListView) findViewById(R.id.listView);
		headView = findViewById(R.id.head);
		// The header stays hidden until updateSummary has summary data to show, and clicks on it
		// reach this fragment's onClick.
		headView.setVisibility(View.GONE);
		headView.setOnClickListener(this);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		averageText = (TextView) findViewById(R.id.txtAverage);
		summaryText = (TextView) findViewById(R.id.txtSummary);
		listView.setAdapter(adapter = new CommentListAdapter(this));
		listView.setDivider(null);
		// Row spacing is 15 pixels, and no divider drawable is drawn.
		listView.setDividerHeight(15);
		noDataView = findViewById(R.id.noDataContainer);
		noDataView.setVisibility(View.GONE);
		dataView = findViewById(R.id.dataContainer);
		dataView.setVisibility(View.VISIBLE);
		// Runs last, so every view is bound before results can arrive.
		refresh();
	}

	protected abstract int getPageSize();

	protected abstract List getComments();

	@Override
	protected int getLayoutID()
	{
		return R.layout.comment_list;
	}

	@Override
	public void refresh()
	{
		// Always asks from start "0" with size "10", using the product and distributor ids from
		// the arguments. Results return to this fragment as property-change events.
		App.getInstance().getService("Product_Service", ProductService.class).asyncGetProductComment(this, "0", "10", "", "", getArguments().getString("productid"), getArguments().getString("distributorid"));
	}

	public CommentListAdapter getAdapter()
	{
		return adapter;
	}

	public void updateSummary()
	{
		ProductCommentModel data = (ProductCommentModel) App.getInstance().getDataCacheService().get("Data_CommentTotal");
		// The average is truncated to an int, so 4.7 gives progress 4 and the text "4".
		ratingBar.setProgress((int) data.mAverage);
		averageText.setText(String.valueOf((int) data.mAverage));
		summaryText.setText(data.mSummary + "\u4eba\u8bc4\u4ef7");
		headView.setVisibility(View.VISIBLE);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		super.propertyChange(evt);
		// A load error replaces the list container with the no-data container.
		if ("Pro_Error".equalsIgnoreCase(evt.getPropertyName()))
		{
			noDataView.setVisibility(View.VISIBLE);
			dataView.setVisibility(View.GONE);
		}
	}
}
