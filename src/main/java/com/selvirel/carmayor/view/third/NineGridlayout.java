/*
 * Lays out picture cells. setImagesData keeps at most the first nine URLs, uses two columns for
 * exactly four pictures and three otherwise, replaces every child with one image view per URL
 * loaded through Picasso, and makes each tap send a local broadcast with the list and the tapped
 * index. onMeasure and onLayout both size cells through cellSize, so measured and placed cells
 * match.
 */
package com.selvirel.carmayor.view.third;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.custom.CustomImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of up to nine square pictures for a car-mate topic: four pictures make two rows of two,
 * any other number rows of three. Tapping a picture broadcasts "Action_CarMateImg" (locally)
 * with the image list and the tapped index, which opens the image viewer.
 */
public class NineGridlayout extends ViewGroup
{
	private static final int MAX_IMAGES = 9;

	/**
	 * Gap between cells, 4 dp converted to pixels once in the constructor.
	 */
	private final int mGap;
	private ArrayList<String> mImages = new ArrayList<String>();
	private int mColumns = 3;

	public NineGridlayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
				context.getResources().getDisplayMetrics());
	}

	public void setImagesData(List<String> images)
	{
		mImages = new ArrayList<String>();
		// A null list leaves the grid empty; a longer one is cut to MAX_IMAGES.
		if (images != null)
		{
			for (int i = 0; i < images.size() && i < MAX_IMAGES; i++)
			{
				mImages.add(images.get(i));
			}
		}
		mColumns = mImages.size() == 4 ? 2 : 3;
		removeAllViews();
		for (int i = 0; i < mImages.size(); i++)
		{
			final int position = i;
			CustomImageView imageView = new CustomImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					// Reads the field when tapped, so the whole current list goes along with the
					// tapped position.
					bundle.putStringArrayList("images", mImages);
					bundle.putInt("image_position", position);
					Intent intent = new Intent("Action_CarMateImg");
					intent.putExtra("image", bundle);
					LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
				}
			});
			addView(imageView, generateDefaultLayoutParams());
			Picasso.with(getContext()).load(mImages.get(i)).placeholder(R.drawable.empty_photo)
					.into(imageView);
		}
		// A new picture count can change the number of rows, so the height must be measured again.
		requestLayout();
	}

	/**
	 * Width 320, no padding and a gap of 8 give (320 - 16) / 3 = 101 pixels; a negative result is
	 * clamped to 0.
	 */
	private int cellSize(int width)
	{
		// Cells are a third of the width even in the 2 x 2 grid, so all pictures have one size.
		return Math.max(0, (width - getPaddingLeft() - getPaddingRight() - 2 * mGap) / 3);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = cellSize(width);
		int count = getChildCount();
		// Rows round up: 7 pictures in 3 columns make (7 + 2) / 3 = 3 rows, and 4 pictures in 2
		// columns make 2.
		int rows = count == 0 ? 0 : (count + mColumns - 1) / mColumns;
		int childSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < count; i++)
		{
			getChildAt(i).measure(childSpec, childSpec);
		}
		// With cell 101, gap 8 and 3 rows, the height is 3 * 101 + 2 * 8 = 319 plus padding; the
		// width is taken from the spec as given.
		int height = getPaddingTop() + getPaddingBottom() + rows * cell + Math.max(0, rows - 1) * mGap;
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int cell = cellSize(r - l);
		for (int i = 0; i < getChildCount(); i++)
		{
			// Picture i goes to row i / mColumns and column i % mColumns, so picture 4 of a
			// three-column grid sits in row 1, column 1.
			int row = i / mColumns;
			int column = i % mColumns;
			int left = getPaddingLeft() + column * (cell + mGap);
			int top = getPaddingTop() + row * (cell + mGap);
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}
}
