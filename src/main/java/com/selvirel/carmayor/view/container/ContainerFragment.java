/*
 * Hosts eight list pages in a swipeable pager and keeps a row of eight radio buttons in step with
 * it. mIndex is the shared record of the current page. Tapping a button sets mIndex and moves the
 * pager; swiping sets mIndex and checks the button. Each path updates mIndex before it triggers
 * the other, so the echoed callback finds nothing to do. Every page change calls refresh, which
 * reloads the current page and enlarges the checked button's text.
 */
package com.selvirel.carmayor.view.container;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.adapter.CommonPagerAdapter;
import com.selvirel.carmayor.view.custom.ScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class ContainerFragment extends BaseCommonFragment
{
	/**
	 * Filled once in the constructor and handed to the pager adapter; entry n is the page behind
	 * the n-th button.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private CommonPagerAdapter mPagerAdapter;
	private ScrollViewPager mViewPager;
	private RadioGroup mRadioGroup;
	/**
	 * Current page, 0 to 7; refresh uses it to pick which page to reload.
	 */
	private int mIndex = 0;// 获取当前的页码
	private LinearLayout mTakePhotoContainer;
	private List<RadioButton> buttonList;

	/**
	 * Eight pages, one for each button id in init. The two counts must match, or refresh and the
	 * button handlers can reach for a page that does not exist.
	 */
	public ContainerFragment()
	{
		mFragments.add(new BaseContainList());
		mFragments.add(new BaseContainList());
		mFragments.add(new BaseContainList());
		mFragments.add(new BaseContainList());
		mFragments.add(new BaseContainList());
		mFragments.add(new BaseContainList());
		mFragments.add(new BaseContainList());
		mFragments.add(new BaseContainList());
	}

	protected int getLayoutID()
	{
		return R.layout.containerfragment;
	}

	protected void init()
	{
		super.init();
		mTakePhotoContainer = (LinearLayout) findViewById(R.id.takephotoContainer);
		mRadioGroup = (RadioGroup) findViewById(R.id.segment_text);
		mRadioGroup.setOnCheckedChangeListener(getOnCheckedChangeListener());
		mViewPager = (ScrollViewPager) findViewById(R.id.orderviewpager);

		mPagerAdapter = new CommonPagerAdapter(getFragmentManager(), mFragments);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(getOnPageChangeListener());
		// Allows swiping between pages as well as switching by button.
		mViewPager.setCanScroll(true);
		buttonList = new ArrayList<RadioButton>();
		// Order matters, because entry i here is page i. This matches the checked-id branches and
		// the page-selected cases.
		int[] btnIDs = new int[] { R.id.btn_one, R.id.btn_two, R.id.btn_three,
				R.id.btn_four, R.id.btn_five, R.id.btn_six, R.id.btn_seven,
				R.id.btn_eight };
		for (int i = 0; i < btnIDs.length; i++)
		{
			RadioButton radioButton = (RadioButton) findViewById(btnIDs[i]);
			buttonList.add(radioButton);
		}
		// The first refresh reloads page 0 and sizes the button texts, so buttonList must already
		// be filled.
		this.refresh();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	/**
	 * 刷新当前页并更新按钮字号
	 */
	public void refresh()
	{
		// Only the current page is refreshed; the other seven keep their state.
		if (null != mFragments)
		{
			BaseContainList fragment = (BaseContainList) mFragments.get(mIndex);
			fragment.setRefresh(true);
			fragment.refresh();
		}
		// Sizes are in sp. For example, after choosing the third button, btn_three shows at 17 and
		// the other seven at 15.
		for (RadioButton button : buttonList)
		{
			if (button.isChecked())
				button.setTextSize(17);
			else
				button.setTextSize(15);
		}
	}

	/**
	 * 返回OnCheckedChangeListener
	 */
	private RadioGroup.OnCheckedChangeListener getOnCheckedChangeListener()
	{
		// Each branch skips all work when its page is already current. mIndex is set before
		// setCurrentItem, so the page-selected callback that follows sees no change and does not
		// check the button again.
		RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId)
			{
				if (checkedId == R.id.btn_one)
				{
					if (mIndex != 0)
					{
						mIndex = 0;
						// false jumps straight to the page without the sliding animation.
						mViewPager.setCurrentItem(0, false);
						ContainerFragment.this.refresh();
					}
				}
				else if (checkedId == R.id.btn_two)
				{
					if (mIndex != 1)
					{
						mIndex = 1;
						mViewPager.setCurrentItem(1, false);
						ContainerFragment.this.refresh();
					}
				}
				else if (checkedId == R.id.btn_three)
				{
					if (mIndex != 2)
					{
						mIndex = 2;
						mViewPager.setCurrentItem(2, false);
						ContainerFragment.this.refresh();
					}
				}
				else if (checkedId == R.id.btn_four)
				{
					if (mIndex != 3)
					{
						mIndex = 3;
						mViewPager.setCurrentItem(3, false);
						ContainerFragment.this.refresh();
					}
				}
				else if (checkedId == R.id.btn_five)
				{
					if (mIndex != 4)
					{
						mIndex = 4;
						mViewPager.setCurrentItem(4, false);
						ContainerFragment.this.refresh();
					}
				}
				else if (checkedId == R.id.btn_six)
				{
					if (mIndex != 5)
					{
						mIndex = 5;
						mViewPager.setCurrentItem(5, false);
						ContainerFragment.this.refresh();
					}
				}
				else if (checkedId == R.id.btn_seven)
				{
					if (mIndex != 6)
					{
						mIndex = 6;
						mViewPager.setCurrentItem(6, false);
						ContainerFragment.this.refresh();
					}
				}
				else if (checkedId == R.id.btn_eight)
				{
					if (mIndex != 7)
					{
						mIndex = 7;
						mViewPager.setCurrentItem(7, false);
						ContainerFragment.this.refresh();
					}
				}
			}
		};
		return onCheckedChangeListener;
	}

	/**
	 * 返回OnPageChangeListener
	 */
	private ViewPager.OnPageChangeListener getOnPageChangeListener()
	{
		ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int i, float v, int i2)
			{

			}

			@Override
			public void onPageSelected(int index)
			{
				// Looked up on each selection so the button strip can scroll to show the new
				// button.
				HorizontalScrollView hz = (HorizontalScrollView) findViewById(R.id.container_scroll);
				// False when the button handler has already moved mIndex, which ends the round
				// trip.
				if (index != mIndex)
				{
					switch (index)
					{
					case 0:
						// mIndex is set before check(), so the checked-change listener sees this
						// page as current and does not move the pager again.
						mIndex = index;
						mRadioGroup.check(R.id.btn_one);
						RadioButton radioButton = (RadioButton) findViewById(R.id.btn_one);
						// Scrolls the strip by one button width per index, which assumes equal
						// widths; index 0 returns it to the start.
						hz.setScrollX(radioButton.getWidth() * index);
						ContainerFragment.this.refresh();
						break;
					case 1:
						mIndex = index;
						mRadioGroup.check(R.id.btn_two);
						RadioButton radioButton2 = (RadioButton) findViewById(R.id.btn_two);
						// For example, with buttons 180 px wide, index 1 scrolls the strip to 180
						// and index 7 scrolls it to 1260.
						hz.setScrollX(radioButton2.getWidth() * index);
						ContainerFragment.this.refresh();
						break;
					case 2:
						mIndex = index;
						mRadioGroup.check(R.id.btn_three);
						RadioButton radioButton3 = (RadioButton) findViewById(R.id.btn_three);
						hz.setScrollX(radioButton3.getWidth() * index);
						ContainerFragment.this.refresh();
						break;
					case 3:
						mIndex = index;
						mRadioGroup.check(R.id.btn_four);
						RadioButton radioButton4 = (RadioButton) findViewById(R.id.btn_four);
						hz.setScrollX(radioButton4.getWidth() * index);
						ContainerFragment.this.refresh();
						break;
					case 4:
						mIndex = index;
						mRadioGroup.check(R.id.btn_five);
						RadioButton radioButton5 = (RadioButton) findViewById(R.id.btn_five);
						hz.setScrollX(radioButton5.getWidth() * index);
						ContainerFragment.this.refresh();
						break;
					case 5:
						mIndex = index;
						mRadioGroup.check(R.id.btn_six);
						RadioButton radioButton6 = (RadioButton) findViewById(R.id.btn_six);
						hz.setScrollX(radioButton6.getWidth() * index);
						ContainerFragment.this.refresh();
						break;
					case 6:
						mIndex = index;
						mRadioGroup.check(R.id.btn_seven);
						RadioButton radioButton7 = (RadioButton) findViewById(R.id.btn_seven);
						hz.setScrollX(radioButton7.getWidth() * index);
						ContainerFragment.this.refresh();
						break;
					case 7:
						mIndex = index;
						mRadioGroup.check(R.id.btn_eight);
						RadioButton radioButton8 = (RadioButton) findViewById(R.id.btn_eight);
						hz.setScrollX(radioButton8.getWidth() * index);
						ContainerFragment.this.refresh();
						break;
					}
					// Repeats the assignment made in each case; for an index outside 0 to 7 it is
					// the only update, and no button is checked.
					mIndex = index;
				}
			}

			@Override
			public void onPageScrollStateChanged(int i)
			{
			}
		};
		return onPageChangeListener;
	}

}
