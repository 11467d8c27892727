package com.selvirel.carmayor.view.pageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture clipped to a circle, for user avatars. Picasso loads into it
 * like into any ImageView.
 */
public class RoundImageView extends ImageView
{
	private final Path mClipPath = new Path();

	public RoundImageView(Context context)
	{
		super(context);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public RoundImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		cropUnlessSet(attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		cropUnlessSet(attrs);
	}

	/** Fills the circle (centre crop) unless the layout names a scale type. */
	private void cropUnlessSet(AttributeSet attrs)
	{
		if (attrs == null || attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "scaleType") == null)
		{
			setScaleType(ScaleType.CENTER_CROP);
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		mClipPath.reset();
		mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
