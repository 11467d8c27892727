/*
 * My-orders screen that pages between four order-list fragments (all, to be paid, paid,
 * completed), kept in step with a four-button radio segment. mIndex holds the current position
 * shared by both listeners. The radio listener and the pager listener each update it and refresh
 * the newly shown list. Each checks mIndex first, so a change made by one does not cause a second
 * refresh through the other. When the view is destroyed, every child's refresh receiver is
 * unregistered from the local broadcast manager.
 */
package com.selvirel.carmayor.view.order;

import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.adapter.CommonPagerAdapter;
import com.selvirel.carmayor.view.custom.ScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单界面
 */
public class OrderFragment extends BaseCommonFragment {

    private RadioGroup                 mOrderRadioGroup;
    private ScrollViewPager            mViewPager;
    private LinearLayout               mTakePhotoContainer;
    private CommonPagerAdapter         mPagerAdapter;
    private List<Fragment>             mFragments = new ArrayList<Fragment>();

    private int                        mIndex;

    /**
     * Children are created once, in an order that ties pager positions 0 to 3 to btn_one through
     * btn_four; all four extend BaseOrderListFragment, which the casts in refresh and
     * onDestroyView rely on.
     */
    public OrderFragment() {

        mFragments = new ArrayList<>();
        mIndex = 0;
        mFragments.add(new OrderListAllFragment());
        mFragments.add(new OrderListToBePaidFragment());
        mFragments.add(new OrderListPaidFragment());
        mFragments.add(new OrderListCompletedFragment());
    }

    @Override
    protected int getLayoutID() {

        return R.layout.fragment_order;
    }

    @Override
    protected void init() {

        super.init();

        // When ClientType is "1", the back and more buttons are hidden and more gets no click
        // handler; otherwise more opens the popup in onClick.
        if (CarmayorSite.ClientType.equals("1")) {
            ((ImageView) findViewById(R.id.back)).setVisibility(View.INVISIBLE);
            ((ImageView) findViewById(R.id.btnMore)).setVisibility(View.INVISIBLE);
        } else {
            ((View) findViewById(R.id.btnMore)).setOnClickListener(this);
        }

        mTakePhotoContainer = (LinearLayout) findViewById(R.id.takephotoContainer);

        mOrderRadioGroup = (RadioGroup) findViewById(R.id.segment_text);
        mOrderRadioGroup.setOnCheckedChangeListener(getOnCheckedChangeListener());
        mViewPager = (ScrollViewPager) findViewById(R.id.orderviewpager);
        mPagerAdapter = new CommonPagerAdapter(getFragmentManager(), mFragments);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(getOnPageChangeListener());
        mViewPager.setCanScroll(true);
        // Loads the first list (index 0) as soon as the pager is set up.
        refresh();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Casts each child to BaseOrderListFragment to reach its mRefreshReceiver and unregisters
        // it from the activity's LocalBroadcastManager.
        for (Fragment fragment : mFragments) {
            LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager
                    .getInstance(getActivity());
            mLocalBroadcastManager
                    .unregisterReceiver(((BaseOrderListFragment) fragment).mRefreshReceiver);
        }
    }

    @Override
    public void refresh() {

        if (mFragments != null) {
            // Only the visible child is reloaded; the others wait until they are selected.
            BaseOrderListFragment fragment = (BaseOrderListFragment) mFragments.get(mIndex);
            fragment.setRefresh(true);
            fragment.refresh();
        }
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        if (v.getId() == R.id.btnMore) {
            // Shows the inherited more popup anchored below the tapped button with no offset.
            mPopWinMore.showAsDropDown(v, 0, 0, 0);
        }
    }

    private RadioGroup.OnCheckedChangeListener getOnCheckedChangeListener() {

        return new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Example: tapping btn_three while on page 0 sets mIndex to 2 before moving the
                // pager without animation. If the pager then reports page 2, onPageSelected sees
                // an index equal to mIndex and does nothing, so the list refreshes once.
                if (checkedId == R.id.btn_one) {
                    if (mIndex != 0) {
                        mIndex = 0;
                        mViewPager.setCurrentItem(0, false);
                        refresh();
                    }
                } else if (checkedId == R.id.btn_two) {
                    if (mIndex != 1) {
                        mIndex = 1;
                        mViewPager.setCurrentItem(1, false);
                        refresh();
                    }
                } else if (checkedId == R.id.btn_three) {
                    if (mIndex != 2) {
                        mIndex = 2;
                        mViewPager.setCurrentItem(2, false);
                        refresh();
                    }
                } else if (checkedId == R.id.btn_four) {
                    if (mIndex != 3) {
                        mIndex = 3;
                        mViewPager.setCurrentItem(3, false);
                        refresh();
                    }
                }
            }

        };
    }

    private ViewPager.OnPageChangeListener getOnPageChangeListener() {

        return new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {

                // Example: swiping to page 1 sets mIndex to 1 before checking btn_two, so the
                // radio listener finds mIndex already at 1 and skips its own refresh.
                if (index != mIndex) {
                    switch (index) {
                    case 0:
                        mIndex = index;
                        mOrderRadioGroup.check(R.id.btn_one);
                        refresh();
                        break;
                    case 1:
                        mIndex = index;
                        mOrderRadioGroup.check(R.id.btn_two);
                        refresh();
                        break;
                    case 2:
                        mIndex = index;
                        mOrderRadioGroup.check(R.id.btn_three);
                        refresh();
                        break;
                    case 3:
                        mIndex = index;
                        mOrderRadioGroup.check(R.id.btn_four);
                        refresh();
                        break;
                    }
                    // Also records positions outside 0 to 3, which match no case and cause no
                    // refresh.
                    mIndex = index;

                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        };
    }

    /**
     * Uses the same cast as refresh and returns the ListView of the currently selected child.
     */
    private ListView getCurrentListView() {

        BaseOrderListFragment fragment = (BaseOrderListFragment) mFragments.get(mIndex);
        return fragment.getListView();
    }
}
