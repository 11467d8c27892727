/*
 * Measures and lays out children in wrapping rows through two static helpers that FlowRadioGroup
 * also calls, so both groups wrap the same way. measureRows must run first, because layoutRows
 * reads each child's measured size and repeats the same wrap rule against the real width. Both
 * helpers cast child params to MarginLayoutParams, which the params overrides here make sure a
 * FlowLayout's children have.
 */
package com.selvirel.carmayor.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewGroup that places its children left to right and wraps them into a new row when the next
 * child would pass the right edge. Child margins (any MarginLayoutParams, e.g.
 * LinearLayout.LayoutParams) and the group's padding are honoured; gone children take no space.
 */
public class FlowLayout extends ViewGroup
{
	public FlowLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int[] size = measureRows(this, widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(size[0], size[1]);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		layoutRows(this, r - l);
	}

	/** Measures the children of group in wrapped rows; returns the group's resolved width and height. */
	static int[] measureRows(ViewGroup group, int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int paddingH = group.getPaddingLeft() + group.getPaddingRight();
		int paddingV = group.getPaddingTop() + group.getPaddingBottom();
		// With an unspecified width no row ever wraps, and everything stays on one line.
		int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - paddingH;

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int usedHeight = 0;
		for (int i = 0; i < group.getChildCount(); i++)
		{
			View child = group.getChildAt(i);
			if (child.getVisibility() == GONE)
			{
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			child.measure(getChildMeasureSpec(widthMeasureSpec, paddingH + lp.leftMargin + lp.rightMargin, lp.width),
					getChildMeasureSpec(heightMeasureSpec, paddingV + lp.topMargin + lp.bottomMargin, lp.height));
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// lineWidth > 0 stops a child wider than the whole line from leaving an empty row; it
			// gets a row of its own. Example: a line of 300 with children 120, 120 and 100 wide
			// puts 240 on the first row and starts a second row at the third child.
			if (lineWidth > 0 && lineWidth + childWidth > maxLineWidth)
			{
				usedWidth = Math.max(usedWidth, lineWidth);
				usedHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
		// The last row is counted here, since the loop only closes a row when a later child wraps.
		usedWidth = Math.max(usedWidth, lineWidth);
		usedHeight += lineHeight;

		// resolveSize gives the spec size under EXACTLY and caps the wanted size under AT_MOST.
		return new int[] { resolveSize(usedWidth + paddingH, widthMeasureSpec),
				resolveSize(usedHeight + paddingV, heightMeasureSpec) };
	}

	/** Places the measured children of group left to right, wrapping at its right padding. */
	static void layoutRows(ViewGroup group, int width)
	{
		int right = width - group.getPaddingRight();
		int x = group.getPaddingLeft();
		int y = group.getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < group.getChildCount(); i++)
		{
			View child = group.getChildAt(i);
			if (child.getVisibility() == GONE)
			{
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// This is the same test as in measureRows, so rows break where they were measured as
			// long as the width matches the measured one.
			if (x > group.getPaddingLeft() && x + childWidth > right)
			{
				x = group.getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += childWidth;
			lineHeight = Math.max(lineHeight, childHeight);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
	{
		// A false result makes ViewGroup convert the params through generateLayoutParams(p) when a
		// child is added, so the casts above hold.
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams()
	{
		// Children added without params, such as BrandAdapter's sub brand texts, get wrap-content
		// with zero margins.
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
	{
		if (p instanceof MarginLayoutParams)
		{
			return new MarginLayoutParams((MarginLayoutParams) p);
		}
		return new MarginLayoutParams(p);
	}
}
