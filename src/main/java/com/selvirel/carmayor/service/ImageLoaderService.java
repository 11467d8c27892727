/*
 * Service whose one method, with, takes a context, a URI string and an ImageView.
 */
package com.selvirel.carmayor.service;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoaderService extends BaseService
{
    public void with(Context context, String uri, ImageView imageView)
    {
    }
}
