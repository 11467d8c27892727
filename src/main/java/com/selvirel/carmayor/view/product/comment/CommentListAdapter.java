/*
 * Feeds a list view with comment rows. getItems reads the fragment's comment list on each call, so
 * the count and rows follow that list, and getView reuses a recycled row or inflates comment_item,
 * then lets bind fill it.
 */
package com.selvirel.carmayor.view.product.comment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.ProductCommentModel.CommentModel;
import com.selvirel.carmayor.view.pageview.RoundImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows of the comment preview of a BaseCommentListFragment: avatar, nickname (blank for hidden
 * commenters), time, stars and text of each cached comment.
 */
public class CommentListAdapter extends BaseAdapter
{
	/**
	 * Left null by the protected constructor, so a subclass using that constructor must override
	 * getItems.
	 */
	private BaseCommentListFragment mFragment;

	public CommentListAdapter(BaseCommentListFragment fragment)
	{
		mFragment = fragment;
	}

	protected CommentListAdapter()
	{
	}

	/**
	 * A null list counts as empty: getCount returns 0 and getItem returns null.
	 */
	protected List getItems()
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
		bind(convertView, (CommentModel) getItem(position));
		return convertView;
	}

	private static void bind(View view, CommentModel model)
	{
		// A null model leaves the row showing whatever it held before.
		if (model == null)
			return;
		((TextView) view.findViewById(R.id.txtName)).setText(1 != model.mIsHidden ? model.mNickName : "");
		((TextView) view.findViewById(R.id.txtTime)).setText(model.mCreateTime);
		((TextView) view.findViewById(R.id.txtContent)).setText(model.mContent);
		((RatingBar) view.findViewById(R.id.ratingBar)).setProgress((int) model.mStar);
		RoundImageView head = (RoundImageView) view.findViewById(R.id.comment_item_head);
		// Avatars longer than ten characters are loaded. Otherwise any pending load into this
		// recycled row is cancelled first, so a picture requested for an earlier row cannot land
		// on it, and the default head is set.
		if (model.mAvatar.length() > 10)
			Picasso.with(view.getContext()).load(model.mAvatar).placeholder(R.drawable.head_portrait).into(head);
		else {
			Picasso.with(view.getContext()).cancelRequest(head);
			head.setImageResource(R.drawable.head_portrait);
		}
	}
}
