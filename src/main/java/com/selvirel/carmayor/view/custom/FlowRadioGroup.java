package com.selvirel.carmayor.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * RadioGroup (one button checked at a time) that wraps its buttons into rows like a flow layout
 * instead of keeping them in one line.
 */
public class FlowRadioGroup extends RadioGroup
{
	public FlowRadioGroup(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int[] size = FlowLayout.measureRows(this, widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(size[0], size[1]);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		FlowLayout.layoutRows(this, r - l);
	}
}
