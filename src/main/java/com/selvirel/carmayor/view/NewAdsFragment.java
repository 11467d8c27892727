/*
 * Shows a list of ads as a swipeable carousel of circular images with a dot indicator, and tapping
 * an image opens its link in a web view. The list arrives through the argument Bundle built by
 * create, and a later "Pro_Ads" property change can replace it and refresh the adapter. When the
 * view is torn down, the fragment sends a local "Action_Ads" broadcast.
 */
package com.selvirel.carmayor.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.AdsModel;
import com.selvirel.carmayor.view.custom.CircleImageView;
import com.selvirel.carmayor.view.third.CirclePageIndicator;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

public class NewAdsFragment extends BaseFragment {

	private ViewPager mViewPager;

	private CirclePageIndicator mIndicator;

	private ImageView mClose;

	private ArrayList<AdsModel> mAdvModels;

	/**
	 * Stores the list under the key "ads" so onCreate can read it back, including when the system
	 * recreates the fragment from its arguments.
	 */
	public static NewAdsFragment create(ArrayList<AdsModel> ads) {
		Bundle args = new Bundle();
		args.putSerializable("ads", ads);
		NewAdsFragment newAdsFragment = new NewAdsFragment();
		newAdsFragment.setArguments(args);
		return newAdsFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments mAdvModels stays null and getCount returns 0, so the pager is empty.
		if (getArguments() != null) {
			mAdvModels = (ArrayList<AdsModel>) getArguments().getSerializable(
					"ads");
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_new_ads;
	}

	@Override
	protected void init() {
		super.init();

		mViewPager = (ViewPager) findViewById(R.id.advViewPager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.advIndicator);

		mIndicator.setFillColor(getResources().getColor(R.color.blue));
		mIndicator.setPageColor(getResources().getColor(
				R.color.gray_white_alpha));
		mIndicator.setStrokeWidth(0);

		mViewPager.setAdapter(new ImageAdapter());
		mIndicator.setViewPager(mViewPager);
		// Called after the indicator is attached, so the indicator picks up the page count.
		mViewPager.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		Intent intent = new Intent("Action_Ads");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		super.onDestroyView();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		if ("Pro_Ads".equals(evt.getPropertyName())) {
			// Replaces the whole list. getCount reads mAdvModels on every call, so after the
			// notify the pager and indicator use the new size.
			mAdvModels = (ArrayList<AdsModel>) evt.getNewValue();
			mViewPager.getAdapter().notifyDataSetChanged();
		}
	}

	private class ImageAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final AdsModel model = mAdvModels.get(position);
			// Each image takes 90% of the container's measured width and 80% of its height,
			// centred. For example, a 1000 by 600 container gives a 900 by 480 image. Before the
			// container has been measured, both sizes are 0.
			int with = container.getMeasuredWidth();
			int height = container.getMeasuredHeight();

			with = (int) (with * 0.9f);
			height = (int) (height * 0.8f);

			CircleImageView imageView = new CircleImageView(getActivity());

			Picasso.with(getActivity()).load(model.mUrl).into(imageView);

			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					WebViewFragment webViewFragment = new WebViewFragment();
					Bundle bundle = new Bundle();
					bundle.putString("href", model.mHref);
					webViewFragment.setArguments(bundle);
					jumpTo(webViewFragment);
				}
			});

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					with, height);
			layoutParams.gravity = Gravity.CENTER;
			imageView.setLayoutParams(layoutParams);
			container.addView(imageView);

			// The view itself serves as the page key, which is why isViewFromObject compares by
			// identity and destroyItem removes the object directly.
			return imageView;
		}

		@Override
		public int getCount() {
			return mAdvModels != null ? mAdvModels.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}
}
