/*
 * Shows the about-us screen and sizes its image from the image's own proportions. The view is
 * measured with wrap-content values, and its measured width divided by its height is passed to
 * setRatio.
 */
package com.selvirel.carmayor.view.person;

import android.view.View;
import android.view.ViewGroup;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.BaseFragment;
import com.selvirel.carmayor.view.custom.SmartImageView;

/**
 * 关于我们
 */

public class AboutUsFragment extends BaseFragment implements View.OnClickListener{

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_preson_about_us;
	}
	
	@Override
	protected void init() {
		super.init();
		
		SmartImageView sv = (SmartImageView)findViewById(R.id.imageView);
		sv.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		float ratio = (float)sv.getMeasuredWidth() / sv.getMeasuredHeight();
		sv.setRatio(ratio);
	}

}
