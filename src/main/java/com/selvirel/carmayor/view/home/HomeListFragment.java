package com.selvirel.carmayor.view.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.service.AppConfig;
import com.selvirel.carmayor.view.BaseFragment;

/**
 * Hosts either the nearby-member list or the nearby-distributor list in homeListContainer and
 * remembers which one is showing.
 */
public class HomeListFragment extends BaseHomeFragment {

    private HomeNearDistributorFragment distributorFragment = new HomeNearDistributorFragment();
    private HomeNearMemberFragment memberFragment = new HomeNearMemberFragment();
    private BaseFragment currentFragment;

    /**
     * A null fragment is ignored. Each fragment is tagged with its class name, the same form
     * HomeNearDistributorFragment uses to look up HomeListFragment.
     */
    private void showFragment(BaseFragment newFragment) {
        if (newFragment != null) {
            FragmentTransaction ft = getFragmentManager().a();
            if (!newFragment.isAdded()) {
                if (currentFragment != null) {
                    ft.b(currentFragment).a(R.id.homeListContainer, newFragment, newFragment.getClass().getName()).c();
                } else {
                    ft.a(R.id.homeListContainer, newFragment, newFragment.getClass().getName()).c();
                }
            } else if (currentFragment != newFragment) {
                ft.b(currentFragment).c(newFragment).c();
            }

            // currentFragment must be set before refresh(), because refresh() refreshes
            // currentFragment.
            currentFragment = newFragment;

            refresh();
        }
    }

    public int getListHeight() {
        return listContainer.getMeasuredHeight();
    }

    @Override
    public void update(float v, float v1) {

    }

    @Override
    public void switchType(int state) {
        // State 0 shows members and hides listContainer. State 1 shows distributors and hides
        // listContainer only when appType is "1". State 2 and any other value change nothing.
        switch (state) {
            case 0: {
                requireType = 0;
                showFragment(memberFragment);
                listContainer.setVisibility(View.GONE);
                break;
            }
            case 1: {
                requireType = 1;
                showFragment(distributorFragment);
                listContainer.setVisibility(View.VISIBLE);
                if ("1".equals(AppConfig.appType)) {
                    listContainer.setVisibility(View.GONE);
                }
                break;
            }
            case 2: {
                break;
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();

        // Starts on the distributor list (1) when no "HomeType" has been saved.
        requireType = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getInt("HomeType", 1);

        switchType(requireType);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_list;
    }

    @Override
    public void refresh() {
        if (rootView != null) {
            // A logged-in but unauthorized user of appType "1" gets no refresh at all, not even
            // the title.
            if ("1".equals(AppConfig.appType) && App.getInstance().getUserManager().isLogin() && !AppConfig.authorized) {
                //无需刷新
            } else {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                // The default only covers a missing key. A saved empty brand name leaves the title
                // as it was.
                String brandName = sharedPreferences.getString("Brand_Name", "不限");
                if (!TextUtils.isEmpty(brandName)) {
                    titleView.setText(brandName);
                }

                currentFragment.refresh();
            }
        }
    }
}
