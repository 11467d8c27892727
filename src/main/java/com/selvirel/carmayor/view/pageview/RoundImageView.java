package com.selvirel.carmayor.view.pageview;

import android.content.Context;
import android.util.AttributeSet;

import com.selvirel.carmayor.view.custom.CircleImageView;

/**
 * ImageView that shows its picture clipped to a circle, for user avatars: the same view as
 * CircleImageView under the name some screens use.
 */
public class RoundImageView extends CircleImageView
{
	public RoundImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
