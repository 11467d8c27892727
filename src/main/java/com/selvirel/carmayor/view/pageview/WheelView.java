package com.selvirel.carmayor.view.pageview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: a column of text rows that scrolls and snaps so that one row sits in the
 * middle, shown darker; that row is the selection. "offset" blank rows pad the top and bottom, so
 * the wheel shows offset * 2 + 1 rows. Indexes given to the listener count those top blank rows
 * (the first item is index offset); getSeletedIndex() gives the plain list index.
 */
public class WheelView extends ScrollView
{
	public interface OnWheelViewListener
	{
		void onSelected(int selectedIndex, String item);
	}

	private static final int COLOR_SELECTED = 0xFF0288CE;
	private static final int COLOR_NORMAL = 0xFFBBBBBB;

	/** The rows; callers may clear it before giving new items. */
	public LinearLayout views;

	private List<String> items = new ArrayList<String>();
	private int offset = 1;
	private int selectedIndex = 1;
	private int itemHeight;
	private OnWheelViewListener onWheelViewListener;

	private final Runnable settleTask = new Runnable()
	{
		private int lastY = -1;

		@Override
		public void run()
		{
			int y = getScrollY();
			if (y != lastY)
			{
				// Still moving (fling); look again shortly.
				lastY = y;
				postDelayed(this, 50);
				return;
			}
			lastY = -1;
			snap();
		}
	};

	public WheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				context.getResources().getDisplayMetrics());
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Number of blank rows above and below the items; set it before setItems. */
	public void setOffset(int offset)
	{
		this.offset = offset;
	}

	public void setItems(List<String> list)
	{
		int listIndex = selectedIndex - offset;
		items = new ArrayList<String>();
		for (int i = 0; i < offset; i++)
		{
			items.add("");
		}
		if (list != null)
		{
			items.addAll(list);
		}
		for (int i = 0; i < offset; i++)
		{
			items.add("");
		}
		views.removeAllViews();
		for (String item : items)
		{
			views.addView(createRow(item));
		}
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null)
		{
			lp.height = itemHeight * (offset * 2 + 1);
			setLayoutParams(lp);
		}
		setSeletion(listIndex);
	}

	public String getSeletedItem()
	{
		if (selectedIndex < 0 || selectedIndex >= items.size())
		{
			return "";
		}
		return items.get(selectedIndex);
	}

	/** The selected item's index in the list given to setItems. */
	public int getSeletedIndex()
	{
		return selectedIndex - offset;
	}

	public void setOnWheelViewListener(OnWheelViewListener listener)
	{
		onWheelViewListener = listener;
	}

	private int itemCount()
	{
		return Math.max(0, items.size() - offset * 2);
	}

	/** Selects the item at this list index (counting items only) and scrolls it to the middle. */
	public void setSeletion(int position)
	{
		int count = itemCount();
		if (position >= count)
		{
			position = count - 1;
		}
		if (position < 0)
		{
			position = 0;
		}
		selectedIndex = position + offset;
		final int y = position * itemHeight;
		scrollTo(0, y);
		post(new Runnable()
		{
			@Override
			public void run()
			{
				// Before the first layout scrollTo is clamped to 0; scroll again once laid out.
				scrollTo(0, y);
			}
		});
		refreshRows();
	}

	private TextView createRow(String text)
	{
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		tv.setTextColor(COLOR_NORMAL);
		return tv;
	}

	private void refreshRows()
	{
		for (int i = 0; i < views.getChildCount(); i++)
		{
			if (views.getChildAt(i) instanceof TextView)
			{
				((TextView) views.getChildAt(i)).setTextColor(
						i == selectedIndex ? COLOR_SELECTED : COLOR_NORMAL);
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		int count = itemCount();
		if (itemHeight > 0 && count > 0)
		{
			int position = Math.min(count - 1, Math.max(0, Math.round((float) t / itemHeight)));
			if (position + offset != selectedIndex)
			{
				selectedIndex = position + offset;
				refreshRows();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			removeCallbacks(settleTask);
			postDelayed(settleTask, 50);
		}
		return handled;
	}

	/** Scrolls the nearest row to the middle and reports it. */
	private void snap()
	{
		int count = itemCount();
		if (count == 0)
		{
			return;
		}
		int position = Math.min(count - 1, Math.max(0, Math.round((float) getScrollY() / itemHeight)));
		selectedIndex = position + offset;
		smoothScrollTo(0, position * itemHeight);
		refreshRows();
		if (onWheelViewListener != null)
		{
			onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
		}
	}
}
