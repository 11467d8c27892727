/*
 * Shows distributors near the user's location and opens a distributor's product list when a row is
 * tapped. init builds the list and calls refresh; for client type "0" it also adds a blank header
 * sized to the parent's filter bar. refresh reads the requirement, brand and city from the
 * "user_info" preferences, shows the progress view and asks the near service for the list. The
 * result comes back as a "Pro_Near_Distributor_List" property change, which redraws the adapter
 * and hides the progress view. Taps check login and verification state before navigating, and a
 * logged-out user is sent to the login screen with a receiver waiting for the login broadcast.
 */
package com.selvirel.carmayor.view.home;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.DistributorModel;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.NearService;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.LoginFragment;
import com.selvirel.carmayor.view.product.ProductListFragment;

import java.beans.PropertyChangeEvent;

public class HomeNearDistributorFragment extends BaseCommonFragment implements AdapterView.OnItemClickListener {

    protected View progressContainer;
    private ListView listView;
    private NearDistributorAdapter distributorAdapter;

    /**
     * Overwritten from preferences on every refresh; onItemClick also uses it to pick the product
     * list type.
     */
    private int requireType = 3;     //所需动作
    private String brandId = "0";    //品牌ID
    private String cityId;           //城市ID

    @Override
    protected void init() {
        super.init();

        progressContainer = findViewById(R.id.progressContainer);
        progressContainer.setVisibility(View.GONE);

        listView = (ListView) findViewById(R.id.listView);
        if ("0".equalsIgnoreCase(CarmayorSite.ClientType)) {
            //顶部添加空白头部视图，高度与HomeListFragment的列表头部一致
            HomeListFragment fragment = (HomeListFragment) getFragmentManager().findFragmentByTag(HomeListFragment.class.getName());
            // On the client type "0" branch, the adapter and header are set only when the parent
            // is found by its tag.
            if (fragment != null) {
                View header = getActivity().getLayoutInflater().inflate(R.layout.empty_layout, null);
                listView.addHeaderView(header);
                distributorAdapter = new NearDistributorAdapter(this);
                listView.setAdapter(distributorAdapter);

                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // A parent whose filter bar has not been measured yet gives a header of height
                // zero.
                layoutParams.height = fragment.getListHeight();
                header.setLayoutParams(layoutParams);
            }
        } else {
            distributorAdapter = new NearDistributorAdapter(this);
            listView.setAdapter(distributorAdapter);
        }
        listView.setOnItemClickListener(this);
        // With no divider drawable, the 5-pixel divider height leaves a plain gap between rows.
        listView.setDivider(null);
        listView.setDividerHeight(5);

        refresh();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.list_content;
    }

    @Override
    public void refresh() {
        String latitude = "0";
        String longitude = "0";
        // The pair holds latitude first and longitude second. With no location, both are sent as
        // "0".
        Pair loc = App.getInstance().getUserService().getLocation();
        if (loc != null) {
            longitude = ((Float) loc.second).toString();
            latitude = ((Float) loc.first).toString();
        }
        if (getActivity() != null) {
            // Unlike the member lists, this check ignores login, so any unverified client of type
            // "1" gets no request and the progress view stays hidden.
            if (CarmayorSite.ClientType.equals("1") && !CarmayorSite.IsVerify) {
                //无需加载数据
            } else {
                SharedPreferences sharedPreferences = App.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    // Defaults to 0 here when "Require" is unset, while the member lists default
                    // to 3. The value sent is one higher, so a stored 3 goes out as 4.
                    requireType = sharedPreferences.getInt("Require", 0);
                    brandId = sharedPreferences.getString("Brand_ID", "0");
                    cityId = sharedPreferences.getString("City_ID", "");

                    progressContainer.setVisibility(View.VISIBLE);
                    // Longitude is passed before latitude, and the last argument is 1 here where
                    // the member lists pass 0.
                    App.getInstance().getService("Near_Service", NearService.class).asyncGetUserAndDistributorList(this,
                            longitude,
                            latitude,
                            requireType + 1,
                            brandId,
                            1);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // Only rows tagged with a DistributorModel react to taps.
        if (view.getTag() != null && (view.getTag() instanceof DistributorModel)) {
            if (App.getInstance().getUserService().isLogin()) {
                if (CarmayorSite.ClientType.equals("1") && !CarmayorSite.IsVerify) {
                    App.getInstance().getService("Other_Service", OtherService.class).asyncVerifyMerReg(this);
                } else {
                    // Requirement values above 2 become 0 for the product list: a stored 3 opens
                    // type 0, while a stored 1 opens type 1.
                    jumpTo(ProductListFragment.create(((DistributorModel) view.getTag()).mDistributorID, requireType > 2 ? 0 : requireType, 0));
                }
            } else {
                // When App.IsOpenLogin is set, a tap from a logged-out user does nothing.
                if (!App.IsOpenLogin) {
                    T.showShort(getActivity(), "登录后才能查看产品列表");
                    //未登录时跳转到登录页面
                    LoginReceiver loginReceiver = new LoginReceiver(this);
                    // The receiver is registered before the jump, so it is already listening when
                    // "Action_Login" is broadcast; each such tap registers a new one.
                    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver, new IntentFilter("Action_Login"));
                    jumpTo(LoginFragment.create());
                }
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        // Other property names are left to the base class handling called above.
        if ("Pro_Near_Distributor_List".equalsIgnoreCase(event.getPropertyName())) {
            distributorAdapter.notifyDataSetChanged();
            progressContainer.setVisibility(View.GONE);
        }
    }
}
