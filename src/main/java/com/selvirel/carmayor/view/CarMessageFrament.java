/*
 * Hosts two pages in a view pager: the car-mate feed at position 0 and the dialogue list at
 * position 1. The radio group and the pager keep each other in step through mIndex. When the user
 * is not logged in, a request for page 1 shows a toast, returns to page 0 and opens the login
 * screen. The header edit icon and activity link are visible only on page 0.
 */
package com.selvirel.carmayor.view;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.adapter.CommonPagerAdapter;
import com.selvirel.carmayor.view.custom.ScrollViewPager;
import com.selvirel.carmayor.view.message.ActListFragment;
import com.selvirel.carmayor.view.message.carmate.CarMateFragment;
import com.selvirel.carmayor.view.message.carmate.PutTopicFragment;
import com.selvirel.carmayor.view.message.friend.DialoguesListFragment;
import com.selvirel.carmayor.view.message.friend.FriendsListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 */
public class CarMessageFrament extends BaseCommonFragment {
	
	private RadioGroup mMessageRadioGroup;
	private View mMessageMenu;
	private Button mCancel;
	private Button mSave;
	private int mIndex = 0;
	private ScrollViewPager mViewPager;
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private CommonPagerAdapter mPagerAdapter;
	private View mProgressContainer;
	private SlidePopWin messagePopupWindow;
	private ImageView mateedit;
	private TextView act;

	
	/**
	 * The pages are created once in the constructor, and their order sets the pager positions used
	 * below.
	 */
	public CarMessageFrament() {
		mFragments.add(new CarMateFragment());
		mFragments.add(new DialoguesListFragment());
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.fragment_carmessage;
	}

	@Override
	protected void init() {
		super.init();
		mProgressContainer = (View) findViewById(R.id.progressContainer);
		mateedit = (ImageView) findViewById(R.id.mate_bg);
		
		act = (TextView) findViewById(R.id.act_big);
		mateedit.setOnClickListener(this);
		act.setOnClickListener(this);
		
		mMessageRadioGroup = (RadioGroup) findViewById(R.id.segment_text);
		mMessageRadioGroup.setOnCheckedChangeListener(getOnCheckedChangeListener());
		mMessageMenu = (View) findViewById(R.id.menu);
		mMessageMenu.setOnClickListener(this);
		mCancel = (Button) findViewById(R.id.menu_cancel);
		mCancel.setOnClickListener(this);
		mViewPager = (ScrollViewPager) findViewById(R.id.messageviewpager);
		mPagerAdapter = new CommonPagerAdapter(getFragmentManager(), mFragments);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(getOnPageChangeListener());
		mViewPager.setCanScroll(true);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		final FriendsListFragment mfragment = new FriendsListFragment();
		
		int id = v.getId();
		// Only the edit icon and the activity link have branches here. Clicks on the menu and
		// cancel buttons fall through with nothing done after super.onClick.
		if (id == R.id.mate_bg) {
			jumpTo(new PutTopicFragment());
		} else if (id == R.id.act_big) {
			jumpTo(new ActListFragment());
		}

	}

	private RadioGroup.OnCheckedChangeListener getOnCheckedChangeListener() {
		return new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.btn_one) {
					//车友
					if (mIndex != 0) {
						// mIndex is set before setCurrentItem. Any onPageSelected fired by the
						// move then sees index == mIndex and does nothing.
						mIndex = 0;
						mViewPager.setCurrentItem(0, false);
						mateedit.setVisibility(View.VISIBLE);
						act.setVisibility(View.VISIBLE);
						refresh();
					}

				} else if (checkedId == R.id.btn_three) {
					//聊天
					if (mIndex != 1) {
						// Without a login the tab is forced back to "btn_one" and page 0, and
						// LoginFragment is opened, so mIndex stays 0.
						if (!App.getInstance().getUserService().isLogin()) {
							T.showShort(getActivity(), R.string.islogin);
							mViewPager.setCurrentItem(0, false);
							mMessageRadioGroup.check(R.id.btn_one);
							jumpTo(new LoginFragment());
						} else {
							if (App.getInstance().getUserService().isLogin()) {
								mIndex = 1;
								mViewPager.setCurrentItem(1, false);
								mateedit.setVisibility(View.GONE);
								act.setVisibility(View.GONE);
								refresh();
							}
						}
					}
				}
			}

		};
	}
	
	/**
	 * 页面滑动接口
	 */
	private ViewPager.OnPageChangeListener getOnPageChangeListener() {
		return new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int index) {
				if (index != mIndex) {
					switch (index) {
					case 0:
						// check() fires onCheckedChanged, which updates mIndex and the header
						// views before this method continues.
						mMessageRadioGroup.check(R.id.btn_one);
						refresh();
						break;
					case 1:
						if (!App.getInstance().getUserService().isLogin()) {
							T.showShort(getActivity(), R.string.islogin);
							mViewPager.setCurrentItem(0, false);
							mMessageRadioGroup.check(R.id.btn_one);
							jumpTo(new LoginFragment());
							// The return skips setting mIndex, so it keeps its value of 0 after
							// the forced switch back.
							return;
						} else {
							if (App.getInstance().getUserService().isLogin()) {
								mMessageRadioGroup.check(R.id.btn_three);
								refresh();
							}
						}
						break;
					}

					mIndex = index;
				}
			}

		};
	}
	
}
