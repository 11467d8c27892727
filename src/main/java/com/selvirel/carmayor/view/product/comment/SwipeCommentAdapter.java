package com.selvirel.carmayor.view.product.comment;

import java.util.List;

/**
 * Rows of the pull-to-refresh comment list of a BaseSwipeCommentFragment, bound like the rows of
 * CommentListAdapter.
 */
public class SwipeCommentAdapter extends CommentListAdapter
{
	private BaseSwipeCommentFragment mFragment;

	public SwipeCommentAdapter(BaseSwipeCommentFragment fragment)
	{
		mFragment = fragment;
	}

	@Override
	protected List getItems()
	{
		return mFragment.getComments();
	}
}
