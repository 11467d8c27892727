/*
 * Swipe-to-refresh comment list with paging and a summary header inflated into the list. init
 * inflates comment_head and hides its arrow, then adds the header before setting the adapter. It
 * also installs a footer on the base class's swipe layout. Finally it calls refresh, which goes
 * through onRefresh to load the first page. onLoad requests the next page starting at the number
 * of comments already cached. Subclasses choose the cache through getComments and handle their own
 * result events.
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
import com.selvirel.carmayor.view.BaseListFragment;

import java.util.List;

public abstract class BaseSwipeCommentFragment extends BaseListFragment
{

	private SwipeCommentAdapter adapter;

	private ListView listView;

	private RatingBar ratingBar;

	private TextView averageText, summaryText;

	protected abstract int getCategory();

	@Override
	protected void init()
	{
		super.init();
		listView = (ListView) findViewById(R.id.listView);
		View headView = getActivity().getLayoutInflater().inflate(R.layout.comment_head, null);
		headView.findViewById(R.id.arrow_right).setVisibility(View.GONE);
		ratingBar = (RatingBar) headView.findViewById(R.id.ratingBar);
		averageText = (TextView) headView.findViewById(R.id.txtAverage);
		summaryText = (TextView) headView.findViewById(R.id.txtSummary);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headView);
		listView.setAdapter(adapter = new SwipeCommentAdapter(this));
		listView.setDivider(null);
		listView.setDividerHeight(10);
		// Installs listview_footer through the base class's swipe layout, tied to this list.
		mSwipeLayout.setFooterView(getActivity(), listView, R.layout.listview_footer);
		refresh();
	}

	@Override
	protected int getLayoutID()
	{
		return R.layout.common_list;
	}

	@Override
	protected int getTitleResID()
	{
		return R.string.comment;
	}

	@Override
	public void refresh()
	{
		onRefresh();
	}

	@Override
	public void onLoad()
	{
		List comments = getComments();
		// With no cached comments, load-more sends nothing, so paging waits until a first page is
		// cached.
		if (comments != null && comments.size() > 0)
		{
			// The number of cached comments is the start of the next page; onRefresh uses "0" to
			// start from the top.
			String lastId = comments.size() + "";
			// The page size is always "10". For example, with 20 comments cached, the request
			// starts at "20".
			App.getInstance().getService("Product_Service", ProductService.class).asyncGetProductComment(this, lastId, "10", "", "", getArguments().getString("productid"), getArguments().getString("distributorid"));
		}
	}

	@Override
	public void onRefresh()
	{
		// Pull-to-refresh always requests the first 10 comments from start "0".
		App.getInstance().getService("Product_Service", ProductService.class).asyncGetProductComment(this, "0", "10", "", "", getArguments().getString("productid"), getArguments().getString("distributorid"));
	}

	protected abstract List getComments();

	public SwipeCommentAdapter getAdapter()
	{
		return adapter;
	}

	public void updateSummary()
	{
		ProductCommentModel data = (ProductCommentModel) App.getInstance().getDataCacheService().get("Data_CommentTotal");
		// Truncates the average to an int, as in the non-swipe list. The header is part of the
		// list, so no visibility change is needed here.
		ratingBar.setProgress((int) data.mAverage);
		averageText.setText(String.valueOf((int) data.mAverage));
		summaryText.setText(data.mSummary + "\u4eba\u8bc4\u4ef7");
	}

}
