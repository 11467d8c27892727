/*
 * Holds four near-member pages in a swipeable pager with a matching row of radio buttons, and
 * keeps the pager, the checked button and the saved "Require" preference in step. A swipe or a
 * button check updates currentIndex, moves the other control, saves the requirement code for that
 * page and refreshes only the visible page. refresh works the other way round: it reads the saved
 * code and checks the button that belongs to it. Page indices map to codes 0→3, 1→0, 2→1 and 3→2.
 * The page fragments read the same preference when they load, so the saved code decides what they
 * request.
 */
package com.selvirel.carmayor.view.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.BaseFragment;
import com.selvirel.carmayor.view.adapter.CommonPagerAdapter;
import com.selvirel.carmayor.view.custom.ScrollViewPager;
import com.selvirel.carmayor.view.home.near.NearAllFragment;
import com.selvirel.carmayor.view.home.near.NearBuyCarFragment;
import com.selvirel.carmayor.view.home.near.NearInsuranceFragment;
import com.selvirel.carmayor.view.home.near.NearMaintenanceFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeNearMemberFragment extends BaseCommonFragment implements ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    private RadioGroup segmentGroup;
    private ScrollViewPager viewPager;
    /**
     * The order here is the page order; the index-to-code switches and the button ids must match
     * it.
     */
    private List fragments = new ArrayList();
    /**
     * Guards against loops between the two controls: whichever handler runs first sets it, so the
     * callback fired by moving the other control sees the same index and does nothing more.
     */
    private int currentIndex = 0;

    public HomeNearMemberFragment() {
        fragments.add(new NearAllFragment());
        fragments.add(new NearBuyCarFragment());
        fragments.add(new NearInsuranceFragment());
        fragments.add(new NearMaintenanceFragment());
    }

    /**
     * Only the visible page reloads; the other pages keep their last data.
     */
    private void refreshCurrentFragment() {
        BaseFragment fragment = (BaseFragment) fragments.get(currentIndex);
        if (fragment != null) {
            fragment.refresh();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting the page that is already current is ignored, including the callback that
        // setCurrentItem in onCheckedChanged causes.
        if (currentIndex != position) {
            switch (position) {
                case 0: {
                    currentIndex = 0;
                    segmentGroup.check(R.id.btn_one);

                    saveRequire(3);
                    refreshCurrentFragment();
                    break;
                }
                case 1: {
                    currentIndex = 1;
                    segmentGroup.check(R.id.btn_two);

                    saveRequire(0);
                    refreshCurrentFragment();
                    break;
                }
                case 2: {
                    currentIndex = 2;
                    segmentGroup.check(R.id.btn_three);

                    saveRequire(1);
                    refreshCurrentFragment();
                    break;
                }
                case 3: {
                    currentIndex = 3;
                    segmentGroup.check(R.id.btn_four);

                    saveRequire(2);
                    refreshCurrentFragment();
                    break;
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    protected void init() {
        super.init();

        segmentGroup = (RadioGroup) findViewById(R.id.segment_text);
        segmentGroup.setOnCheckedChangeListener(this);

        viewPager = (ScrollViewPager) findViewById(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(new CommonPagerAdapter(getFragmentManager(), fragments));
        // A limit equal to the page count keeps all four pages alive, so switching pages does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setCanScroll(true);

        refresh();
    }

    /**
     * commit writes synchronously, so the page refreshed right after this reads the new code.
     */
    public void saveRequire(int requireType) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("Require", requireType);
        editor.commit();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_home_member;
    }

    @Override
    public void refresh() {
        if (mRootView != null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
            // Defaults to 0, which checks the second button; a code outside 0 to 3 matches no case
            // and nothing changes.
            int requireType = sharedPreferences.getInt("Require", 0);
            switch (requireType) {
                case 3: {
                    segmentGroup.check(R.id.btn_one);
                    refreshCurrentFragment();
                    break;
                }
                case 0: {
                    segmentGroup.check(R.id.btn_two);
                    refreshCurrentFragment();
                    break;
                }
                case 1: {
                    segmentGroup.check(R.id.btn_three);
                    refreshCurrentFragment();
                    break;
                }
                case 2: {
                    segmentGroup.check(R.id.btn_four);
                    refreshCurrentFragment();
                    break;
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // For example, checking the third button while currentIndex is 0 moves the pager to page 2
        // without animation, saves code 1 and refreshes that page, which then requests requirement
        // 2.
        if (i == R.id.btn_one) {
            if (currentIndex != 0) {
                currentIndex = 0;
                viewPager.setCurrentItem(0, false);

                saveRequire(3);
                refreshCurrentFragment();
            }
        } else if (i == R.id.btn_two) {
            if (1 != currentIndex) {
                currentIndex = 1;
                viewPager.setCurrentItem(1, false);

                saveRequire(0);
                refreshCurrentFragment();
            }
        } else if (i == R.id.btn_three) {
            if (2 != currentIndex) {
                currentIndex = 2;
                viewPager.setCurrentItem(2, false);

                saveRequire(1);
                refreshCurrentFragment();
            }
        } else if (i == R.id.btn_four) {
            if (3 != currentIndex) {
                currentIndex = 3;
                viewPager.setCurrentItem(3, false);

                saveRequire(2);
                refreshCurrentFragment();
            }
        }
    }
}
