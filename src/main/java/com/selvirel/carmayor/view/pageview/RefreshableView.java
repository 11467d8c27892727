/*
 * Touch handling decides whether the content or the header gets a gesture. onInterceptTouchEvent
 * watches each gesture and takes it over once the finger has moved down past the touch slop while
 * the content cannot scroll up. onTouchEvent then sizes the header from the pull and, on release,
 * either enters the refreshing state or closes the header. While mRefreshing is set, both methods
 * stand aside and the content gets every touch until finishRefresh clears it.
 */
package com.selvirel.carmayor.view.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh container: a vertical LinearLayout that keeps a hidden header above its
 * content. Pulling the content down from its top opens the header; letting go after pulling far
 * enough keeps it open, calls RefreshListener.Refresh and stays so until finishRefresh().
 */
public class RefreshableView extends LinearLayout
{
	public interface RefreshListener
	{
		void Refresh(RefreshableView view);
	}

	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_RELEASE = "松开刷新";
	private static final String TEXT_REFRESHING = "正在刷新...";

	private final TextView mHeader;
	/**
	 * This is the header height, 60 dp in pixels, that a pull must reach to trigger a refresh; the
	 * header keeps this height while refreshing.
	 */
	private final int mRefreshHeight;
	private final int mTouchSlop;
	private RefreshListener mRefreshListener;
	private boolean mRefreshing = false;
	private boolean mDragging = false;
	private float mDownY;

	public RefreshableView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				context.getResources().getDisplayMetrics());
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText(TEXT_PULL);
		mHeader.setTextColor(0xFF666666);
		// The header is always child 0 and starts at zero height, so it takes no room until a pull
		// sets its height.
		addView(mHeader, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	public void setRefreshListener(RefreshListener listener)
	{
		mRefreshListener = listener;
	}

	/** Closes the header after a refresh. */
	public void finishRefresh()
	{
		mRefreshing = false;
		setHeaderHeight(0);
		mHeader.setText(TEXT_PULL);
	}

	private void setHeaderHeight(int height)
	{
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
	}

	/** The content is at its top when it cannot scroll further up. */
	private boolean contentAtTop()
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			// Only the first visible child other than the header is checked; with no such child,
			// the view counts as being at its top.
			if (child != mHeader && child.getVisibility() == VISIBLE)
			{
				return !child.canScrollVertically(-1);
			}
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (mRefreshing)
		{
			return false;
		}
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move larger than the touch slop starts a drag, so taps and small
			// moves still reach the content.
			if (ev.getY() - mDownY > mTouchSlop && contentAtTop())
			{
				mDragging = true;
			}
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (mRefreshing)
		{
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// Claiming the down event keeps the later move and up events coming here when no child
			// took the gesture.
			return true;
		case MotionEvent.ACTION_MOVE:
		{
			// The header opens at half the finger's travel.
			int pull = (int) Math.max(0, (ev.getY() - mDownY) / 2);
			// Example: at density 2 the threshold is 120 px, so a move 300 px below the down point
			// gives a pull of 150 and shows the release text. Moving back up shrinks the header,
			// and above the down point the pull stays at 0.
			setHeaderHeight(pull);
			mHeader.setText(pull >= mRefreshHeight ? TEXT_RELEASE : TEXT_PULL);
			return true;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			// A refresh starts only if the header reached the threshold and a listener is set;
			// otherwise the header closes. A cancel is handled the same way as a lift.
			if (mHeader.getLayoutParams().height >= mRefreshHeight && mRefreshListener != null)
			{
				mRefreshing = true;
				setHeaderHeight(mRefreshHeight);
				mHeader.setText(TEXT_REFRESHING);
				mRefreshListener.Refresh(this);
			}
			else
			{
				setHeaderHeight(0);
				mHeader.setText(TEXT_PULL);
			}
			return true;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
