package com.selvirel.carmayor.view.third;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Zoomable ImageView for the full-screen image viewer. The picture starts fitted and centred;
 * pinching zooms it (1x to 4x), a double tap switches between 1x and 2x, dragging moves a zoomed
 * picture within its edges, and a single tap counts as a click. Inside a ViewPager a zoomed
 * picture takes horizontal drags until it reaches an edge, then the pager turns.
 */
public class TouchImageView extends ImageView
{
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mRect = new RectF();
	private final float[] mValues = new float[9];
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public TouchImageView(Context context)
	{
		super(context);
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener()
				{
					@Override
					public boolean onScale(ScaleGestureDetector detector)
					{
						float scale = getScale();
						float factor = detector.getScaleFactor();
						float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
						factor = target / scale;
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						applyMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDown(MotionEvent e)
			{
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e)
			{
				float scale = getScale();
				float target = scale < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : MIN_SCALE;
				float factor = target / scale;
				mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				if (getScale() > MIN_SCALE)
				{
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}
		});
	}

	@Override
	public void setScaleType(ScaleType scaleType)
	{
		// The view places the picture itself; it always draws through its matrix.
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b)
	{
		boolean changed = super.setFrame(l, t, r, b);
		if (changed)
		{
			resetMatrix();
		}
		return changed;
	}

	/** Fits the picture into the view, centred, at zoom 1. */
	private void resetMatrix()
	{
		if (mSuppMatrix == null)
		{
			// Called from ImageView's constructor, before this class's fields exist.
			return;
		}
		mSuppMatrix.reset();
		mBaseMatrix.reset();
		Drawable d = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (d != null && viewWidth > 0 && viewHeight > 0
				&& d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0)
		{
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	private float getScale()
	{
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private RectF displayRect()
	{
		Drawable d = getDrawable();
		if (d == null)
		{
			return null;
		}
		mRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mDrawMatrix.mapRect(mRect);
		return mRect;
	}

	/** Keeps the picture covering the view where it can, centred where it is smaller. */
	private void applyMatrix()
	{
		RectF rect = displayRect();
		if (rect != null)
		{
			int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			float dx = 0;
			float dy = 0;
			if (rect.width() <= viewWidth)
			{
				dx = (viewWidth - rect.width()) / 2 - rect.left;
			}
			else if (rect.left > 0)
			{
				dx = -rect.left;
			}
			else if (rect.right < viewWidth)
			{
				dx = viewWidth - rect.right;
			}
			if (rect.height() <= viewHeight)
			{
				dy = (viewHeight - rect.height()) / 2 - rect.top;
			}
			else if (rect.top > 0)
			{
				dy = -rect.top;
			}
			else if (rect.bottom < viewHeight)
			{
				dy = viewHeight - rect.bottom;
			}
			mSuppMatrix.postTranslate(dx, dy);
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mDrawMatrix);
	}

	@Override
	public boolean canScrollHorizontally(int direction)
	{
		RectF rect = displayRect();
		if (rect == null || getScale() <= MIN_SCALE)
		{
			return false;
		}
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		if (direction < 0)
		{
			return rect.left < -0.5f;
		}
		return rect.right > viewWidth + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// A pinch belongs to the picture; a one-finger drag is left to the pager, which asks
		// canScrollHorizontally first.
		if (event.getPointerCount() > 1 && getParent() != null)
		{
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}
}
