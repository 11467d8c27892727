/*
 * Hosts the home screen's list area and switches between a nearby-members child and a
 * nearby-distributors child inside R.id.homeListContainer. init reads the saved "HomeType" from
 * the "user_info" preferences, using 1 when it is unset, and passes it to changeType. changeType
 * picks the child, shows or hides the filter bar and records the type. showFragment then adds or
 * reveals that child and calls refresh, which updates the brand label and passes the refresh on to
 * the visible child. Once added, a child is only hidden and shown, so each keeps its own view and
 * loaded data between switches.
 */
package com.selvirel.carmayor.view.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.view.BaseFragment;

public class HomeListFragment extends BaseHomeFragment {

    /**
     * Both children are created with this fragment and reused on every switch; showFragment
     * compares against them by identity.
     */
    private HomeNearDistributorFragment distributorFragment = new HomeNearDistributorFragment();
    private HomeNearMemberFragment memberFragment = new HomeNearMemberFragment();
    private BaseFragment currentFragment;

    private void showFragment(BaseFragment newFragment) {
        if (newFragment != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // The first time a child is shown it is added with its class name as tag, hiding
            // whichever child was visible; later switches only hide one and show the other.
            if (!newFragment.isAdded()) {
                if (currentFragment != null) {
                    ft.hide(currentFragment).add(R.id.homeListContainer, newFragment, newFragment.getClass().getName()).commit();
                } else {
                    ft.add(R.id.homeListContainer, newFragment, newFragment.getClass().getName()).commit();
                }
            } else if (currentFragment != newFragment) {
                ft.hide(currentFragment).show(newFragment).commit();
            }

            currentFragment = newFragment;

            // Refreshing after every switch, even back to the same child, reloads the visible
            // list.
            refresh();
        }
    }

    /**
     * Zero until the filter layout has been measured; the distributor child sizes its blank list
     * header from this value.
     */
    public int getListHeight() {
        return mFilterLayout.getMeasuredHeight();
    }

    @Override
    public void changeLocation(float v, float v1) {

    }

    @Override
    public void changeType(int state) {
        switch (state) {
            case 0: {
                mCurrentNearType = 0;
                showFragment(memberFragment);
                mFilterLayout.setVisibility(View.GONE);
                break;
            }
            case 1: {
                mCurrentNearType = 1;
                showFragment(distributorFragment);
                mFilterLayout.setVisibility(View.VISIBLE);
                // Client type "1" keeps the filter bar hidden even on the distributor list.
                if ("1".equals(CarmayorSite.ClientType)) {
                    mFilterLayout.setVisibility(View.GONE);
                }
                break;
            }
            case 2: {
                break;
            }
        }
    }

    @Override
    protected void init() {
        super.init();

        mCurrentNearType = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("HomeType", 1);

        changeType(mCurrentNearType);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_home_list;
    }

    @Override
    public void refresh() {
        if (mRootView != null) {
            // For a logged-in, unverified client of type "1", neither the label nor the child list
            // is reloaded.
            if ("1".equals(CarmayorSite.ClientType) && App.getInstance().getUserService().isLogin() && !CarmayorSite.IsVerify) {
                //无需刷新
            } else {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                String brandName = sharedPreferences.getString("Brand_Name", "不限");
                // A stored empty brand name leaves the current label as it is.
                if (!TextUtils.isEmpty(brandName)) {
                    mTxtSearchContent.setText(brandName);
                }

                currentFragment.refresh();
            }
        }
    }
}
