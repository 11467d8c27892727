package com.selvirel.carmayor.view.custom;

import android.content.Context;
import android.widget.ImageView;

/**
 * The ImageView used for photo thumbnails in comment and topic editors and in image rows. The
 * caller keeps the local file path of a picked photo in its tag.
 */
public class CustomImageView extends ImageView
{
	public CustomImageView(Context context)
	{
		super(context);
	}
}
