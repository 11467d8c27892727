/*
 * Shared base for the four near-member pages: it owns the list and adapter, loads nearby members
 * from the near service and handles taps and the result events that all pages share. refresh sends
 * the device location, the saved "Require" code plus one and the saved brand id. Each subclass
 * reads its own cache entry through getDataList and redraws the adapter on its own completion
 * event. A tap on a member by a logged-in, verified user asks for that member's info, and the
 * "Member_Info" event that follows opens the member's detail screen. Failures arrive as "Pro_Fail"
 * and show the message carried by the event.
 */
package com.selvirel.carmayor.view.home.near;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.MemberModel;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.NearService;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.LoginFragment;
import com.selvirel.carmayor.view.home.info.MemberInfoFragment;

import java.beans.PropertyChangeEvent;
import java.util.List;

//附近的人列表
public abstract class BaseNeaRequirementFragment extends BaseCommonFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private NearMemberAdapter adapter;

    /**
     * Replaced from preferences on each refresh; defaults to 3 when "Require" is unset.
     */
    private int requireType = 3;       //所需行为
    private String brandId = "0";      //品牌ID
    private String cityId = "";        //城市ID

    /**
     * Each subclass returns the list held in the data cache under its own key.
     */
    protected abstract List getDataList();

    /**
     * The adapter field is private, so subclasses reach it through this method to redraw after
     * their load event.
     */
    protected BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    protected void init() {
        super.init();

        listView = (ListView) findViewById(R.id.listView);
        adapter = new NearMemberAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setDivider(null);
        listView.setDividerHeight(10);

        refresh();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.list_content;
    }

    @Override
    public void refresh() {
        if (mRootView != null) {
            // Logged-in, unverified clients of type "1" get no request, and the progress view
            // stays as it was.
            if (CarmayorSite.ClientType.equals("1") && App.getInstance().getUserService().isLogin() && !CarmayorSite.IsVerify) {
                //无需加载数据
            } else {
                String latitude = "0";
                String longitude = "0";
                Pair loc = App.getInstance().getUserService().getLocation();
                // The pair holds latitude first and longitude second. With no location, both stay
                // "0".
                if (loc != null) {
                    longitude = ((Float) loc.second).toString();
                    latitude = ((Float) loc.first).toString();
                }
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    // The value sent is one higher: a stored 0 goes out as 1, and an unset key
                    // gives 3, sent as 4.
                    requireType = sharedPreferences.getInt("Require", 3);
                    brandId = sharedPreferences.getString("Brand_ID", "0");
                    cityId = sharedPreferences.getString("City_ID", "");
                    mProgressContainer.setVisibility(View.VISIBLE);
                    // The final 0 stands where the distributor list passes 1.
                    App.getInstance().getService("Near_Service", NearService.class).asyncGetUserAndDistributorList(this,
                            String.valueOf(longitude),
                            String.valueOf(latitude),
                            requireType + 1,
                            brandId,
                            0);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        // Rows carry their MemberModel under R.id.tag_data; rows without one ignore taps.
        if (view.getTag(R.id.tag_data) != null && (view.getTag(R.id.tag_data) instanceof MemberModel)) {
            if (App.getInstance().getUserService().isLogin()) {
                if (CarmayorSite.ClientType.equals("1") && !CarmayorSite.IsVerify) {
                    App.getInstance().getService("Other_Service", OtherService.class).asyncVerifyMerReg(this);
                } else {
                    MemberModel member = (MemberModel) view.getTag(R.id.tag_data);
                    // The reply arrives as a property change and is handled in propertyChange
                    // under "Member_Info".
                    App.getInstance().getService("Other_Service", OtherService.class).asyncGetMateInfo(this, member.mUserID);
                }
            } else {
                // When App.IsOpenLogin is set, a tap from a logged-out user does nothing;
                // otherwise a new receiver is registered before the jump to the login screen.
                if (!App.IsOpenLogin) {
                    T.showShort(getActivity(), "登录后才能查看团友信息");

                    //未登录时跳转到登录页面
                    MemberLoginReceiver loginReceiver = new MemberLoginReceiver(this);
                    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(loginReceiver, new IntentFilter("Action_Login"));
                    jumpTo(LoginFragment.create());
                }
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        // Only a failure hides the progress view here; a successful load is hidden by the
        // subclass's own event.
        if ("Pro_Fail".equalsIgnoreCase(event.getPropertyName())) {
            T.showShort(getActivity(), (String) event.getNewValue());
            mProgressContainer.setVisibility(View.GONE);
        } else if ("Member_Info".equalsIgnoreCase(event.getPropertyName())) {
            MemberModel memberInfo = (MemberModel) event.getNewValue();
            // Only the user ID from the returned model is passed to the detail screen.
            jumpTo(MemberInfoFragment.create(memberInfo.mUserID));
        } else if ("Pro_CantChat".equalsIgnoreCase(event.getPropertyName())) {
            T.showShort(getActivity(), "与该团友没有交流权限");
        }
    }
}
