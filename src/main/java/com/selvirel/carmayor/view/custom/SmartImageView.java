package com.selvirel.carmayor.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width by a fixed ratio (width / height), so banners and
 * photos keep their shape at any screen width. Without a ratio it measures like an ImageView.
 * Callers load URLs into it with Picasso.
 */
public class SmartImageView extends ImageView
{
	private float mRatio = 0f;

	public SmartImageView(Context context)
	{
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * @param ratio width divided by height; 0 or less turns the fixed ratio off
	 */
	public void setRatio(float ratio)
	{
		if (mRatio != ratio)
		{
			mRatio = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (mRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED)
		{
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = (int) (width / mRatio + 0.5f);
			setMeasuredDimension(width, height);
			return;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
