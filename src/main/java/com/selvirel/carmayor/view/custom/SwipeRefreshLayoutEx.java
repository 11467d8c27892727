package com.selvirel.carmayor.view.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * SwipeRefreshLayout that adds "load more" to the list it holds: pulling up while the last row
 * is in view calls OnLoadListener.onLoad() once and shows the footer view under the list, until
 * the owner calls setLoadingMore(false).
 */
public class SwipeRefreshLayoutEx extends SwipeRefreshLayout
{
	public interface OnLoadListener
	{
		void onLoad();
	}

	private final int mTouchSlop;
	private OnLoadListener mOnLoadListener;
	private ListView mListView;
	private View mFooterView;
	private boolean mLoadingMore = false;
	private float mDownY;
	private float mLastY;

	public SwipeRefreshLayoutEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnLoadListener(OnLoadListener listener)
	{
		mOnLoadListener = listener;
	}

	/**
	 * @param context used to inflate the footer
	 * @param listView the list whose end starts a load
	 * @param layoutRes layout of the footer shown while loading
	 */
	public void setFooterView(Context context, ListView listView, int layoutRes)
	{
		if (mListView != null && mFooterView != null)
		{
			mListView.removeFooterView(mFooterView);
		}
		mListView = listView;
		mFooterView = LayoutInflater.from(context).inflate(layoutRes, listView, false);
		if (mLoadingMore)
		{
			mListView.addFooterView(mFooterView, null, false);
		}
	}

	public void setLoadingMore(boolean loading)
	{
		if (mLoadingMore == loading)
		{
			return;
		}
		mLoadingMore = loading;
		if (mListView == null || mFooterView == null)
		{
			return;
		}
		if (loading)
		{
			mListView.addFooterView(mFooterView, null, false);
		}
		else
		{
			mListView.removeFooterView(mFooterView);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			mLastY = event.getRawY();
			if (canLoad())
			{
				load();
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	/** A load starts on an upward pull with the last row in view, when nothing is loading. */
	private boolean canLoad()
	{
		if (mOnLoadListener == null || mListView == null || mLoadingMore || isRefreshing())
		{
			return false;
		}
		if (mDownY - mLastY < mTouchSlop)
		{
			return false;
		}
		ListAdapter adapter = mListView.getAdapter();
		if (adapter == null || adapter.getCount() == 0)
		{
			return false;
		}
		return mListView.getLastVisiblePosition() == adapter.getCount() - 1;
	}

	private void load()
	{
		setLoadingMore(true);
		mOnLoadListener.onLoad();
	}
}
