package com.selvirel.carmayor.view.product.comment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.ProductCommentModel.CommentModel;

import java.util.List;

/**
 * Rows of the pull-to-refresh comment list of a BaseSwipeCommentFragment; each row is bound like
 * the preview rows of CommentListAdapter.
 */
public class SwipeCommentAdapter extends BaseAdapter
{
	private BaseSwipeCommentFragment mFragment;

	public SwipeCommentAdapter(BaseSwipeCommentFragment fragment)
	{
		mFragment = fragment;
	}

	private List getItems()
	{
		return mFragment.getComments();
	}

	@Override
	public int getCount()
	{
		return getItems() != null ? getItems().size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return getItems() != null ? getItems().get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, null);
		CommentListAdapter.bind(convertView, (CommentModel) getItem(position));
		return convertView;
	}
}
