/*
 * Shows one or more images in a swipeable pager with a "current/total" page counter, in one of two
 * modes taken from the fragment arguments. The create overloads pack the type, the image list and
 * the start position into a Bundle. onCreate reads them back with defaults, and init wires up the
 * pager and sets the counters. In handle mode the top bar with its own counter is shown and
 * tapping an image toggles it; in display mode only the lower counter shows. The inner adapter
 * creates pages on demand and loads each path with Picasso into a zoomable image view.
 */
package com.selvirel.carmayor.view.image;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.BaseFragment;
import com.selvirel.carmayor.view.third.TouchImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ImageDetailFragment extends BaseFragment
		implements ViewPager.OnPageChangeListener{
	/**
	 * Every other factory ends here, so the Bundle keys they use must match the ones read in
	 * onCreate.
	 */
	public static ImageDetailFragment create(Bundle b){
		ImageDetailFragment fragment = new ImageDetailFragment();
		fragment.setArguments(b);
		return fragment;
	}

	public static ImageDetailFragment create(int type,int position,ArrayList<String> images){
		Bundle bundle = new Bundle();
		bundle.putInt("type",type);
		bundle.putStringArrayList("images",images);
		bundle.putInt("image_position",position);

		return create(bundle);
	}

	/**
	 * Single-image shortcut: it uses display mode, a one-element list and position 0, so the
	 * counter reads "1/1".
	 */
	public static ImageDetailFragment create(String image){
		Bundle bundle = new Bundle();
		bundle.putInt("type", ImageType.Type_Display);
		ArrayList<String> images = new ArrayList<String>();
		images.add(image);
		bundle.putStringArrayList("images", images);
		bundle.putInt("image_position",0);

		return create(bundle);
	}


	/**
	 * Values for the "type" argument; init and the page click listener branch on them.
	 */
	public class ImageType{
		//处理类型
		public static final int Type_Handle = 0;
		//显示类型
		public static final int Type_Display = 1;
	}


	@Override protected int getLayoutID(){
		return R.layout.fragment_image_gallery;
	}

	@Override public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Missing arguments fall back to display mode, an empty list and position 0.
		mType = getArguments() != null ?getArguments().getInt("type",ImageType.Type_Display) : ImageType.Type_Display;
		mImages = getArguments() != null ? getArguments().getStringArrayList("images") : new ArrayList<String>();
		mPosition = getArguments() != null ? getArguments().getInt("image_position",0) : 0;
	}

	@Override protected void init(){
		super.init();

		mTopBar = (View)findViewById(R.id.topbar);
		mPageTextTop = (TextView)findViewById(R.id.page_text_top);
		mPageText = (TextView)findViewById(R.id.page_text);

		// An unknown type value leaves both views as the layout defines them.
		switch(mType){
			case ImageType.Type_Handle:
				mTopBar.setVisibility(View.VISIBLE);
				mPageText.setVisibility(View.GONE);
				break;

			case ImageType.Type_Display:
				mTopBar.setVisibility(View.GONE);
				mPageText.setVisibility(View.VISIBLE);
				break;

			default:
				break;
		}

		//setup view pager
		mViewPager = (ViewPager)findViewById(R.id.view_pager);
		ViewPagerAdapter adapter = new ViewPagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(mPosition);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setEnabled(false);

		// The counters are set by hand because the page listener was attached only after
		// setCurrentItem. They are 1-based: position 2 of 5 images reads "3/5".
		mPageTextTop.setText((mPosition + 1) + "/" + mImages.size());
		mPageText.setText((mPosition+1) + "/" + mImages.size());
	}

	@Override public void onPageScrolled(int i, float v, int i2){

	}

	@Override public void onPageSelected(int position){
		// Both counters are kept in step, whichever one the current mode shows.
		mPageTextTop.setText((position + 1) + "/" + mImages.size());
		mPageText.setText((position+1) + "/" + mImages.size());
	}

	@Override public void onPageScrollStateChanged(int i){

	}

	class ViewPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position){
			// Each page gets a fresh view, and the position indexes straight into mImages, so
			// getCount must match the list size.
			final String imagePath = mImages.get(position);
			TouchImageView mPhotoView = new TouchImageView(getActivity());
			mPhotoView.setOnClickListener(new View.OnClickListener(){
				@Override public void onClick(View view){
					// Only handle mode reacts to taps, by showing or hiding the top bar.
					if(mType == ImageType.Type_Handle){
						//toggle the top bar
						if(mTopBar.getVisibility() == View.VISIBLE){
							mTopBar.setVisibility(View.GONE);
						} else{
							mTopBar.setVisibility(View.VISIBLE);
						}
					}
				}
			});
			Picasso.with(getActivity()).load(imagePath).placeholder(R.drawable.empty_photo).into(mPhotoView);
			container.addView(mPhotoView);
			// The page view itself is the key object, which isViewFromObject compares by identity
			// and destroyItem removes from the container.
			return mPhotoView;
		}

		@Override
		public int getCount(){
			return mImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object){
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object){
			View view = (View)object;
			container.removeView(view);
		}
	}

	private int mType;
	private ArrayList<String> mImages;
	private int mPosition;
	private ViewPager mViewPager;
	private View mTopBar;
	private TextView mPageTextTop;
	private TextView mPageText;
}
