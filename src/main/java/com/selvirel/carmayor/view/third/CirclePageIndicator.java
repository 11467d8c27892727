/*
 * Draws one dot per adapter page, filling the selected page's dot with the fill paint and the
 * others with the page paint, and outlines each dot while the stroke width is above zero.
 * setViewPager adds a page listener that moves the highlight and a data observer that remeasures
 * and redraws when the adapter changes. Until it is called, the page count is 0, so the view
 * measures as empty and draws nothing.
 */
package com.selvirel.carmayor.view.third;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of small circles under a ViewPager, one per page: the current page's circle is filled with
 * the fill colour, the others with the page colour, each with an optional outline. It follows
 * the pager's page changes and its adapter's data changes.
 */
public class CirclePageIndicator extends View
{
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dot radius in pixels, fixed at 3 dp: 9 pixels at density 3.
	 */
	private final float mRadius;
	private ViewPager mViewPager;
	private int mCurrentPage;

	private final DataSetObserver mObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			requestLayout();
			invalidate();
		}
	};

	public CirclePageIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mPaintPage.setStyle(Paint.Style.FILL);
		mPaintPage.setColor(0x88FFFFFF);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xFFFFFFFF);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(0xFFDDDDDD);
		// The outline is one dp wide by default; setStrokeWidth(0) turns outlines off in onDraw.
		mPaintStroke.setStrokeWidth(density);
	}

	public void setFillColor(int color)
	{
		mPaintFill.setColor(color);
		invalidate();
	}

	public void setPageColor(int color)
	{
		mPaintPage.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(float width)
	{
		mPaintStroke.setStrokeWidth(width);
		invalidate();
	}

	public void setViewPager(ViewPager viewPager)
	{
		// Passing the same pager again returns early, so its listener and observer are not added
		// twice.
		if (mViewPager == viewPager)
		{
			return;
		}
		// The adapter must be set before this call, because the observer is registered on it.
		if (viewPager.getAdapter() == null)
		{
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = viewPager;
		mViewPager.getAdapter().registerDataSetObserver(mObserver);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				mCurrentPage = position;
				invalidate();
			}
		});
		// Starts from the pager's current item, since onPageSelected reports only later changes.
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	private int pageCount()
	{
		if (mViewPager == null)
		{
			return 0;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int count = pageCount();
		float stroke = mPaintStroke.getStrokeWidth();
		// Each dot is two radii wide with one radius between dots, plus the stroke and one pixel:
		// 5 pages at radius 6 and stroke 2 give 60 + 24 + 2 + 1 = 87 pixels before padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius
				+ Math.max(0, count - 1) * mRadius + stroke + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + stroke + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int count = pageCount();
		if (count == 0)
		{
			return;
		}
		// Circles are spaced by three radii and centred in the view.
		float step = 3 * mRadius;
		float total = (count - 1) * step;
		// The row starts half its span left of the content centre: width 100, no padding, 5 dots
		// at radius 6 give step 18 and total 72, so the first centre is at 50 - 36 = 14.
		float startX = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f - total / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		boolean drawStroke = mPaintStroke.getStrokeWidth() > 0;
		for (int i = 0; i < count; i++)
		{
			float cx = startX + i * step;
			canvas.drawCircle(cx, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
			if (drawStroke)
			{
				canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
			}
		}
	}
}
