package com.selvirel.carmayor.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture clipped to a circle (avatars, brand logos), with an optional
 * border ring drawn over the edge.
 */
public class CircleImageView extends ImageView
{
	public enum DrawType
	{
		Circle
	}

	private int mBorderWidth = 0;
	private int mBorderColor = 0xFFFFFFFF;
	private final Path mClipPath = new Path();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context)
	{
		super(context);
		init(null);
	}

	public CircleImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs)
	{
		mBorderPaint.setStyle(Paint.Style.STROKE);
		// The picture fills the circle (centre crop) unless the layout names a scale type.
		if (attrs == null || attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "scaleType") == null)
		{
			setScaleType(ScaleType.CENTER_CROP);
		}
	}

	/** Circle is the only type; the view always draws it. */
	public void setDrawType(DrawType type)
	{
	}

	public void setBorderWidth(int width)
	{
		mBorderWidth = width;
		invalidate();
	}

	public void setBorderColorResource(int colorRes)
	{
		mBorderColor = getContext().getResources().getColor(colorRes);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		mClipPath.reset();
		mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		if (mBorderWidth > 0)
		{
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
