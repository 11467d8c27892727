/*
 * Splits its padded height into 27 equal slots, one per LETTERS entry, and maps drawing and touch
 * onto the same slots. Touch state lives in mChoose and mPressed: dispatchTouchEvent updates them
 * and invalidates, and onDraw paints from them. Width is measured as 24dp plus padding.
 */
package com.selvirel.carmayor.city;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z bar beside a list: "#" and the letters A to Z, top to bottom. Touching or sliding over
 * it reports each letter under the finger once to the listener (which scrolls the list there);
 * the letter is highlighted and the bar darkens while it is touched.
 */
public class MyLetterListView extends View
{
	public interface OnItemClickListener
	{
		void onItemClick(String s);
	}

	private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private OnItemClickListener mOnItemClickListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no slot; reset on release so the next touch reports its first letter again, even
	 * the same one.
	 */
	private int mChoose = -1;
	private boolean mPressed = false;

	public MyLetterListView(Context context)
	{
		this(context, null);
	}

	public MyLetterListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 12sp converted to pixels, following the user's font scale.
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnItemClickListener(OnItemClickListener listener)
	{
		mOnItemClickListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (mPressed)
		{
			canvas.drawColor(0x40000000);
		}
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: 540 px of content height gives 20 px per slot.
		float itemHeight = (float) height / LETTERS.length;
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Centres the glyph in its slot; ascent is negative, so subtracting it moves the baseline
		// down from the slot's top.
		float textOffset = (itemHeight - (fm.descent - fm.ascent)) / 2f - fm.ascent;
		for (int i = 0; i < LETTERS.length; i++)
		{
			mPaint.setColor(i == mChoose ? 0xFF2E9BF0 : 0xFF666666);
			mPaint.setFakeBoldText(i == mChoose);
			canvas.drawText(LETTERS[i], x, getPaddingTop() + i * itemHeight + textOffset, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Same slot maths as onDraw: with 540 px and no padding, y=105 gives 105/540*27 = 5.25,
		// index 5, "E". Up to one slot above the top truncates to 0; further above is negative and
		// ignored, and below the bottom clamps to "Z".
		int index = height <= 0 ? -1
				: (int) ((event.getY() - getPaddingTop()) / height * LETTERS.length);
		if (index >= LETTERS.length)
		{
			index = LETTERS.length - 1;
		}
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			mPressed = true;
			// Reports only when the slot changes, so a finger resting on one letter triggers a
			// single callback.
			if (index >= 0 && index != mChoose)
			{
				mChoose = index;
				if (mOnItemClickListener != null)
				{
					mOnItemClickListener.onItemClick(LETTERS[index]);
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mPressed = false;
			mChoose = -1;
			invalidate();
			break;
		default:
			break;
		}
		// Always returns true so this view keeps the whole gesture.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = (int) (24 * getResources().getDisplayMetrics().density)
				+ getPaddingLeft() + getPaddingRight();
		// Height takes whatever the parent offers.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}
}
