/*
 * Hosts two gift lists, unreceived and already received, in a swipeable pager kept in step with a
 * two-button radio group. A radio check or a page swipe updates mIndex, moves the other control to
 * match, and asks the newly shown list to reload. Comparing against mIndex first stops the two
 * listeners from setting each other off endlessly. A separate button opens a full-screen dimmed
 * popup that closes when tapped.
 */
package com.selvirel.carmayor.view.person.gift;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.adapter.CommonPagerAdapter;
import com.selvirel.carmayor.view.custom.ScrollViewPager;
import com.selvirel.carmayorc.R;

import java.util.ArrayList;
import java.util.List;

public class GiftFragment extends BaseCommonFragment implements
        OnCheckedChangeListener, OnPageChangeListener
{
    private RadioGroup mRadioGroup;
    private ScrollViewPager mViewPager;
    /**
     * Order matters: index 0 is the unreceived list and index 1 the received one, matching
     * btn_one, btn_two and the mIndex values that refresh uses to pick a page.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Page currently shown; both listeners compare against it before acting.
     */
    private int mIndex = 0;

    @Override
    protected int getLayoutID()
    {
        return R.layout.fragment_preson_gift;
    }

    @Override
    protected void init()
    {
        super.init();
        mFragments.add(new UnReceivedFragment());
        mFragments.add(new HaveReceivedFragment());

        mRadioGroup = (RadioGroup) findViewById(R.id.segment_text);
        mRadioGroup.setOnCheckedChangeListener(this);

        mViewPager = (ScrollViewPager) findViewById(R.id.giftviewpager);
        mViewPager.setAdapter(new CommonPagerAdapter(getFragmentManager(),
                mFragments));
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCanScroll(true);
        View view = findViewById(R.id.btnGift);
        view.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                showGiftPop();
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup arg0, int arg1)
    {
        int itemId = arg1;
        switch (itemId)
        {
            case R.id.btn_one:
                if (mIndex != 0)
                {
                    mIndex = 0;
                    // false switches pages without the slide animation. The resulting
                    // onPageSelected finds mIndex already 0 and does nothing, so refresh runs
                    // once.
                    mViewPager.setCurrentItem(0, false);
                    refresh();
                }
                break;
            case R.id.btn_two:
                if (mIndex != 1)
                {
                    mIndex = 1;
                    mViewPager.setCurrentItem(1, false);
                    refresh();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0)
    {
        int itemId = arg0;
        // If the pager moved because of a radio check, mIndex already matches and nothing repeats.
        // For a swipe, mIndex is set before check() so the onCheckedChanged that follows sees a
        // match and stops.
        if (itemId != mIndex)
        {
            switch (itemId)
            {
                case 0:
                    mIndex = itemId;
                    mRadioGroup.check(R.id.btn_one);
                    refresh();
                    break;
                case 1:
                    mIndex = itemId;
                    mRadioGroup.check(R.id.btn_two);
                    refresh();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void refresh()
    {
        if (mFragments != null) {
            // The cast holds because both pages added in init extend BaseGiftListFragment.
            BaseGiftListFragment fragment = (BaseGiftListFragment) mFragments.get(mIndex);
            // The child's refresh only runs with this flag set, and it clears the flag itself.
            fragment.setRefresh(true);
            fragment.refresh();
        }
    }

    private void showGiftPop()
    {
        final PopupWindow win = new PopupWindow(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.get_gift_tips_layout2, null);

        win.setContentView(layout);
        win.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        win.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // half-transparent black background
        ColorDrawable dw = new ColorDrawable(0x80000000);
        // Drawn behind the full-screen content, this dims everything beneath the popup.
        win.setBackgroundDrawable(dw);
        win.setAnimationStyle(R.style.PopupAnimation);
        win.setOutsideTouchable(true);
        win.setTouchable(true);
        // Focusable lets the popup receive key events such as back, and outside touches are
        // allowed to dismiss it.
        win.setFocusable(true);

        win.update();
        
        // The content fills the screen, so a tap anywhere on it closes the popup.
        layout.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                win.dismiss();
            }
        });

        // mRootView supplies the window to attach to; zero offsets keep the popup centred.
        win.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
    }
}
