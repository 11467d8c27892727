package com.selvirel.carmayor.view.product.comment;

import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.Ids;
import com.selvirel.carmayor.Layouts;
import com.selvirel.carmayor.Strings;
import com.selvirel.carmayor.model.Comment;
import com.selvirel.carmayor.model.CommentTotal;
import com.selvirel.carmayor.service.ProductService;
import com.selvirel.carmayor.view.BaseListFragment;

import java.util.List;

/**
 * Pull-to-refresh comment list with the summary as a list header; subclasses choose the category,
 * and with it the cache key and the event name.
 */
public abstract class BaseSwipeCommentFragment extends BaseListFragment
{

	private SwipeCommentAdapter adapter;

	private ListView listView;

	private RatingBar ratingBar;

	private TextView averageText, summaryText;

	protected abstract int getCategory();

	@Override
	protected void initViews()
	{
		super.initViews();
		listView = findView(Ids.listView);
		// Inflated outside the fragment layout, so its children are looked up on the header
		// itself.
		View headView = getActivity().getLayoutInflater().inflate(Layouts.comment_head, null);
		headView.findViewById(Ids.arrow_right).setVisibility(View.GONE);
		ratingBar = (RatingBar) headView.findViewById(Ids.ratingBar);
		averageText = (TextView) headView.findViewById(Ids.txtAverage);
		summaryText = (TextView) headView.findViewById(Ids.txtSummary);
		// Added before setAdapter, which older Android versions require for header views.
		listView.addHeaderView(headView);
		listView.setAdapter(adapter = new SwipeCommentAdapter(this));
		// setDivider resets the height, so the 10 px gap is set afterward.
		listView.setDivider(null);
		listView.setDividerHeight(10);
		refreshLayout.addFooter(getActivity(), listView, Layouts.listview_footer);
		loadData();
	}

	@Override
	protected int getLayoutId()
	{
		return Layouts.common_list;
	}

	@Override
	protected int getTitleId()
	{
		return Strings.comment;
	}

	@Override
	public void loadData()
	{
		loadComments();
	}

	@Override
	public void loadMore()
	{
		List comments = getComments();
		// With no cached comments there is no last id to page from, so nothing is requested.
		if (comments != null && comments.size() > 0)
		{
			// The last cached comment's id is the cursor for the next page; loadComments uses "0"
			// to start from the top.
			String lastId = ((Comment) comments.get(comments.size() - 1)).id;
			((ProductService) App.getInstance().getService("Product_Service", ProductService.class)).requestComments(this, getArguments().getString("distributorid"), getArguments().getString("productid"), getCategory(), lastId);
		}
	}

	@Override
	public void loadComments()
	{
		((ProductService) App.getInstance().getService("Product_Service", ProductService.class)).requestComments(this, getArguments().getString("distributorid"), getArguments().getString("productid"), getCategory(), "0");
	}

	protected abstract List getComments();

	public SwipeCommentAdapter getAdapter()
	{
		return adapter;
	}

	/**
	 * The header is part of the list and always shown, so its visibility is not changed here.
	 */
	public void updateSummary()
	{
		CommentTotal data = (CommentTotal) App.getInstance().getDataCache().get("Data_CommentTotal");
		ratingBar.setProgress((int) data.score);
		averageText.setText(String.valueOf((int) data.score));
		summaryText.setText(data.count + "\u4eba\u8bc4\u4ef7");
	}

}
