/*
 * Shows the guide texts from the guide_pages string array in a ViewPager whose adapter inflates
 * one TextView per page. The start button appears on the last page, and tapping it clears the
 * show-guide flag and swaps the container to the welcome screen.
 */
package com.selvirel.carmayor.view;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;

/** The first-run guide: a few pages; the last one's button ends the guide for good. */
public class GuideFragment extends BaseFragment {

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_guide;
	}

	@Override
	protected void init() {
		super.init();
		final String[] pages = getResources().getStringArray(R.array.guide_pages);
		final View start = findViewById(R.id.btnStart);
		// Only a page change sets the button's visibility, so until the first swipe it keeps the
		// visibility the layout gives it.
		start.setOnClickListener(this);
		ViewPager pager = (ViewPager) findViewById(R.id.guidePager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = (TextView) LayoutInflater.from(container.getContext()).inflate(R.layout.guide_page,
						container, false);
				page.setText(pages[position]);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				start.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnStart) {
			App.getInstance().getUserService().setShowGuide(false);
			// replace keeps no back stack entry, so back cannot return to the guide once it is
			// done.
			replace(new CarWelcomeFragment());
		} else {
			super.onClick(v);
		}
	}
}
