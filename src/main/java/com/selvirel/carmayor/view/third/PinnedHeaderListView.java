package com.selvirel.carmayor.view.third;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the section at the top pinned over the list while it
 * scrolls; the next section's header pushes it up. The adapter says for each first visible row
 * whether the header is hidden (0), pinned (1) or being pushed up (2), and fills it in. The owner
 * calls configureHeaderView from its OnScrollListener.
 */
public class PinnedHeaderListView extends ListView
{
	public interface PinnedHeaderAdapter
	{
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	private static final int PINNED_HEADER_GONE = 0;
	private static final int PINNED_HEADER_VISIBLE = 1;
	private static final int PINNED_HEADER_PUSHED_UP = 2;

	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;

	public PinnedHeaderListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view)
	{
		mHeaderView = view;
		// The pinned header draws over the rows, so the fading edge would show through it.
		if (mHeaderView != null)
		{
			if (mHeaderView.getLayoutParams() == null)
			{
				mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		super.setAdapter(adapter);
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null)
		{
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null)
		{
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Places and fills the pinned header for the row now first in view.
	 */
	public void configureHeaderView(int position)
	{
		if (mHeaderView == null || mAdapter == null)
		{
			return;
		}
		// Rows of addHeaderView come before the adapter's own rows.
		position -= getHeaderViewsCount();
		if (position < 0)
		{
			mHeaderVisible = false;
			return;
		}
		int state = mAdapter.getPinnedHeaderState(position);
		switch (state)
		{
		case PINNED_HEADER_GONE:
			mHeaderVisible = false;
			break;
		case PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, 255);
			if (mHeaderView.getTop() != 0)
			{
				mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			}
			mHeaderVisible = true;
			break;
		case PINNED_HEADER_PUSHED_UP:
		{
			View firstView = getChildAt(0);
			int bottom = firstView != null ? firstView.getBottom() : mHeaderHeight;
			int y;
			int alpha;
			if (bottom < mHeaderHeight)
			{
				y = bottom - mHeaderHeight;
				alpha = 255 * (mHeaderHeight + y) / mHeaderHeight;
			}
			else
			{
				y = 0;
				alpha = 255;
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y)
			{
				mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
			}
			mHeaderVisible = true;
			break;
		}
		default:
			mHeaderVisible = false;
			break;
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (mHeaderVisible && mHeaderView != null)
		{
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
