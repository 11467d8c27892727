/*
 * Home screen that shows the current city and swaps a map page and a list page in one container,
 * while reacting to location-service events. Events arrive through propertyChange and form a
 * chain. A city event requests ads. The ads result either opens an ads page or goes on to
 * checkRequirement, which either opens the requirement picker or pushes the known coordinates into
 * the map page and refreshes. The "user_info" preferences are shared state across these steps,
 * holding the ads hash, the stored requirement, the city ID and the chosen home type.
 */
package com.selvirel.carmayor.view;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.city.Location;
import com.selvirel.carmayor.model.AdsModel;
import com.selvirel.carmayor.service.LocationService;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayorc.R;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends com.selvirel.carmayor.view.BaseCommonFragment {
    private TextView cityView;
    /**
     * Tapping this swaps map and list. showCurrentFragment sets its icon to the other page's
     * symbol after each switch.
     */
    private ImageView toggleButton;

    RadioGroup segmentGroup;

    /**
     * Null until init calls showCurrentFragment for the first time. After that it is always one of
     * the two entries in fragments.
     */
    private com.selvirel.carmayor.view.home.BaseHomeFragment currentFragment;
    /**
     * Order matters: index 0 is the map page and index 1 the list page. showCurrentFragment and
     * updateLocation index this list directly.
     */
    private List<com.selvirel.carmayor.view.home.BaseHomeFragment> fragments = new ArrayList<com.selvirel.carmayor.view.home.BaseHomeFragment>();

    public HomeFragment() {
        fragments.add(new com.selvirel.carmayor.view.home.HomeMapFragment(0, "0"));
        fragments.add(new com.selvirel.carmayor.view.home.HomeListFragment());
    }

    /**
     * Works as a toggle rather than a plain refresh. The first call shows the map. Each later call
     * switches to whichever page is not current. The first call does not touch toggleButton, so
     * init can call this before any toggle has happened.
     */
    private void showCurrentFragment() {
        com.selvirel.carmayor.view.home.BaseHomeFragment toFragment = null;
        if (currentFragment == null) {
            toFragment = fragments.get(0);
        } else if (currentFragment instanceof com.selvirel.carmayor.view.home.HomeMapFragment) {
            ((com.selvirel.carmayor.view.home.HomeMapFragment) currentFragment).clearMap();
            toFragment = fragments.get(1);
            toggleButton.setImageResource(R.drawable.location);
        } else {
            toFragment = fragments.get(0);
            toggleButton.setImageResource(R.drawable.list);
        }
        android.support.v4.app.FragmentTransaction localFragmentTransaction = getFragmentManager().beginTransaction();
        // A page is added to homeContainer only the first time it is shown. After that the two
        // pages are hidden and shown in place, so each keeps its state across toggles.
        if (!toFragment.isAdded()) {
            if (null != currentFragment) {
                localFragmentTransaction.hide(currentFragment).add(R.id.homeContainer, toFragment, toFragment.getClass().getName()).commit();
            } else {
                localFragmentTransaction.add(R.id.homeContainer, toFragment, toFragment.getClass().getName()).commit();
            }
        } else {
            // Guards against hiding and showing the same fragment when the target is already
            // current.
            if (currentFragment != toFragment) {
                localFragmentTransaction.hide(currentFragment).show(toFragment).commit();
            }
        }
        currentFragment = toFragment;
    }

    /**
     * Persists the choice first, then maps the radio ID to a type for the current page: button_one
     * gives 1 and button_two gives 0. Any other ID still commits an unchanged editor and leaves
     * the page untouched.
     */
    private void selectHomeType(int whichType) {
        saveHomeType(whichType);
        switch (whichType) {
            case R.id.button_one:
                currentFragment.changeType(1);
                break;
            case R.id.button_two:
                currentFragment.changeType(0);
                break;
        }
    }

    /**
     * Static entry point that forwards to the private selectHomeType for a listener object that
     * holds this fragment.
     */
    static void onHomeTypeChecked(HomeFragment fragment, int checkedId) {
        fragment.selectHomeType(checkedId);
    }

    /**
     * Detects whether the ad set has changed since it was last shown. It joins the non-empty URLs
     * in list order and hashes the result. For example, URLs "a" and "b" hash "ab", while the same
     * URLs in reverse order hash "ba" and count as new.
     */
    private void handleAds(ArrayList<AdsModel> ads) {
        Activity context = getActivity();
        SharedPreferences shres = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String adsMd5 = shres.getString("AdsMD5", "");
        String md5 = "";
        for (AdsModel ad : ads) {
            if (!TextUtils.isEmpty(ad.mUrl))
                md5 += ad.mUrl;
        }
        if (!TextUtils.isEmpty(md5)) {
            md5 = com.selvirel.carmayor.util.MD5Util.getMD5String(md5);
        }
        // If no ad has a URL, or the hash matches the stored one, the ads page is skipped and the
        // flow goes straight on to the requirement check.
        if (TextUtils.isEmpty(md5) || adsMd5.equals(md5)) {
            checkRequirement();
        } else {
            // Registers for "Action_Ads" before opening the ads page, so that page's result can
            // reach this fragment.
            AdsReceiver receiver = new AdsReceiver(this);
            android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("Action_Ads"));
            NewAdsFragment fragment = NewAdsFragment.create(ads);
            jumpTo(fragment);
            // The hash is stored only when the ads page is actually opened, so a given URL set is
            // shown once.
            SharedPreferences.Editor shre = shres.edit();
            shre.putString("AdsMD5", md5);
            shre.commit();
        }
    }

    private RadioGroup.OnCheckedChangeListener createCheckedListener() {
        return new HomeTypeCheckedListener(this);
    }

    /**
     * Stores 0 for button_two and 1 for button_one under "HomeType", matching the values
     * selectHomeType passes to changeType.
     */
    private void saveHomeType(int checkedId) {
        Context context = App.getInstance().getContext();
        SharedPreferences shres = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor shre = shres.edit();
        switch (checkedId) {
            case R.id.button_two:
                shre.putInt("HomeType", 0);
                break;
            case R.id.button_one:
                shre.putInt("HomeType", 1);
                break;
        }
        shre.commit();
    }

    /**
     * Runs once the ads step is done. A missing "Require" key means the user has never chosen. In
     * that case it listens for "Action_Require", which RequirementsSelectFragment.save broadcasts,
     * and opens that picker; otherwise it goes straight to updateLocation.
     */
    final void checkRequirement() {
        Activity context = getActivity();
        SharedPreferences shres = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        if (!shres.contains("Require")) {
            RequireReceiver receiver = new RequireReceiver(this);
            android.support.v4.content.LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, new IntentFilter("Action_Require"));
            RequirementsSelectFragment fragment = new RequirementsSelectFragment();
            jumpTo(fragment);
        } else {
            updateLocation();
        }
    }

    @Override
    protected void init() {
        super.init();
        cityView = (TextView) findViewById(R.id.txtCity);
        cityView.setOnClickListener(this);
        String city = App.getInstance().getService("Location_Service", LocationService.class).getCity();
        if (!TextUtils.isEmpty(city))
            cityView.setText(city);
        toggleButton = (ImageView) findViewById(R.id.btnView);
        toggleButton.setOnClickListener(this);
        segmentGroup = (RadioGroup) findViewById(R.id.segment_text);
        segmentGroup.setOnCheckedChangeListener(createCheckedListener());
        // The first call here shows the map page. The listener is added before the service's init
        // call so that updates it produces reach propertyChange.
        showCurrentFragment();
        App.getInstance().getService("Location_Service", LocationService.class).addPropertyChangeListener(this);
        App.getInstance().getService("Location_Service", LocationService.class).init(getActivity());// 开始定位
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_home;
    }

    /**
     * Without a stored City_ID the user is sent to city selection instead. With one, coordinates
     * go to the map page only when both a current page and a location exist; otherwise nothing
     * happens.
     */
    public void updateLocation() {
        Context context = App.getInstance().getContext();
        SharedPreferences shres = context.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String cityId = shres.getString("City_ID", "");
        android.support.v4.util.Pair latlng = App.getInstance().getService("Location_Service", LocationService.class).getLocation();
        if (!TextUtils.isEmpty(cityId)) {
            if (null != currentFragment && null != latlng) {
                // Always targets the map page at index 0, even when the list is current, then
                // refreshes whichever page is visible. The Pair holds boxed Floats, with
                // latitude-longitude order taken from first and second.
                fragments.get(0).changeLocation(((Float) latlng.first).floatValue(), ((Float) latlng.second).floatValue());
                currentFragment.refresh();
            }
        } else {
            App.getInstance().getService("Location_Service", LocationService.class).jumpToCity();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.txtCity:
                App.getInstance().getService("Location_Service", LocationService.class).jumpToCity();
                break;
            case R.id.btnView:
                showCurrentFragment();
                // Posted to the root view's queue, so the task runs after the fragment transaction
                // above has been handed off.
                mRootView.post(new ViewSwitchTask(this));
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes away, so later service events do not touch the
        // destroyed cityView.
        App.getInstance().getService("Location_Service", LocationService.class).removePropertyChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The city may have changed while this page was hidden, so the label is re-read whenever
        // it becomes visible again.
        if (!hidden) {
            String city = App.getInstance().getService("Location_Service", LocationService.class).getCity();
            if (!TextUtils.isEmpty(city))
                cityView.setText(city);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);
        // "Pro_Location" updates the label from the Location's mCity and then retries
        // updateLocation even when the new value is null.
        if ("Pro_Location".equalsIgnoreCase(event.getPropertyName())) {
            Object object = event.getNewValue();
            if (null != object) {
                Location cityBean = (Location) object;
                if (null != cityBean && !TextUtils.isEmpty(cityBean.mCity))
                    cityView.setText(cityBean.mCity);
            }
            updateLocation();
        } else if ("Pro_City".equalsIgnoreCase(event.getPropertyName())) {
            Object object = event.getNewValue();
            if (null != object) {
                String result = (String) object;
                if (!TextUtils.isEmpty(result)) {
                    cityView.setText(result);
                }
            }
            // A city event starts the ads request. Its result returns as "Pro_Ads" and continues
            // through handleAds.
            App.getInstance().getService(
                    "Other_Service", OtherService.class).asyncGetAds(
                    this, 0);
        } else if ("Pro_Ads".equalsIgnoreCase(event.getPropertyName())) {
            handleAds((ArrayList<AdsModel>) event.getNewValue());
        }
    }
}
