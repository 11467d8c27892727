package com.selvirel.carmayor.view.custom.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

/**
 * On/off toggle drawn as a rounded track with a round thumb: the thumb sits right on a coloured
 * track when checked and left on a grey track when not. A tap toggles it while it is enabled;
 * a disabled switch leaves taps to the row around it and only changes through setChecked.
 */
public class SwitchButton extends CompoundButton
{
	private static final int COLOR_ON = 0xFF2E9BF0;
	private static final int COLOR_OFF = 0xFFCCCCCC;
	private static final int COLOR_THUMB = 0xFFFFFFFF;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final float mDensity;

	public SwitchButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		setClickable(true);
		setFocusable(true);
		setButtonDrawable(null);
		setBackground(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = resolveSize((int) (50 * mDensity) + getPaddingLeft() + getPaddingRight(),
				widthMeasureSpec);
		int height = resolveSize((int) (28 * mDensity) + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled())
		{
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setChecked(boolean checked)
	{
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The switch keeps its own size (50 x 28 dp at most), centred in whatever room it is given.
		float areaWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float areaHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float width = Math.min(areaWidth, 50 * mDensity);
		float height = Math.min(areaHeight, 28 * mDensity);
		float left = getPaddingLeft() + (areaWidth - width) / 2f;
		float top = getPaddingTop() + (areaHeight - height) / 2f;
		float right = left + width;
		float bottom = top + height;
		float radius = height / 2f;

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		mPaint.setAlpha(isEnabled() ? 255 : 160);
		mRect.set(left, top, right, bottom);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);

		float inset = 2 * mDensity;
		float thumbRadius = radius - inset;
		float cx = isChecked() ? right - radius : left + radius;
		mPaint.setColor(COLOR_THUMB);
		mPaint.setAlpha(255);
		canvas.drawCircle(cx, top + radius, thumbRadius, mPaint);
	}
}
