/*
 * Takes a third-party account's openid and nickname from the fragment arguments and checks that
 * the service protocol box is ticked. It also checks that a requirement type and brand are chosen,
 * then asks the service registered as ThirdLogin_Service to register with those four values.
 * Failure events arriving through propertyChange are shown as long toasts. If the view is
 * destroyed while isOk is false, a local Action_ThirdReg broadcast carrying flag -1 is sent.
 */
package com.selvirel.carmayor.view;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.service.ThirdLoginService;
import com.selvirel.carmayor.util.T;

import java.beans.PropertyChangeEvent;

public class ThirdLoginFragment extends BaseFragment
{
    private CheckBox mReadServiceProtocol;
    private Button mBtnRegister;
    private Bundle mBundle;
    private TextView mBtnreqType;
    /**
     * Both start empty, and register() stops with a prompt while either is empty.
     */
    private String mReqType = "";
    private String mReqBrand = "";
    private String mOpenID = "";
    private String mNickName = "";
    private BroadcastReceiver mReceiver;
    /**
     * While false, onDestroyView sends the -1 result broadcast.
     */
    private boolean isOk = false;

    /**
     * init() reads the keys openid and nickname from this bundle, so it must be non-null. A
     * missing key leaves the matching field null rather than empty.
     */
    public static ThirdLoginFragment newInstance(Bundle bundle)
    {
        ThirdLoginFragment fragment = new ThirdLoginFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutID()
    {
        return 0;
    }

    @Override
    protected void init()
    {
        super.init();
        mBundle = getArguments();
        mOpenID = mBundle.getString("openid");
        mNickName = mBundle.getString("nickname");
        mReadServiceProtocol = (CheckBox) findViewById(R.id.readServiceProtocol);
        mBtnRegister.setOnClickListener(this);
        mBtnreqType.setOnClickListener(this);
    }

    @Override
    public void onDestroyView()
    {
        // Sent through LocalBroadcastManager, so only receivers inside this app that are
        // registered for Action_ThirdReg get it.
        if (!isOk)
        {
            Intent intent = new Intent("Action_ThirdReg");
            intent.putExtra("flag", -1);
            LocalBroadcastManager.getInstance(App.getInstance().getContext()).sendBroadcast(intent);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        v.getId();
    }

    private void register()
    {
        // The checks stop at the first failure, so a user who has not ticked the protocol sees
        // only that message.
        if (!mReadServiceProtocol.isChecked())
        {
            T.showLong(App.getInstance().getContext(), R.string.pls_read_ser_protocol);
            return;
        }
        if (TextUtils.isEmpty(mReqType) || TextUtils.isEmpty(mReqBrand))
        {
            T.showLong(App.getInstance().getContext(), R.string.select_requirement);
            return;
        }
        // Only reached when both checks pass; the four values go to the service in the order
        // openid, nickname, type, brand.
        App.getInstance().getService("ThirdLogin_Service", ThirdLoginService.class).asyncThirdReg(mOpenID, mNickName, mReqType, mReqBrand);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event)
    {

        // Property names are compared ignoring case. For Fail, DataError and ParamsError the new
        // value must be a String, or the cast throws, and it is shown as is. Error shows the fixed
        // server-error text, and any other name is ignored.
        if ("Pro_Fail".equalsIgnoreCase(event.getPropertyName()))
        {
            T.showLong(App.getInstance().getContext(), (String) event.getNewValue());
        }
        else if ("Pro_DataError".equalsIgnoreCase(event.getPropertyName()))
        {
            T.showLong(App.getInstance().getContext(), (String) event.getNewValue());
        }
        else if ("Pro_Error".equalsIgnoreCase(event.getPropertyName()))
        {
            T.showLong(App.getInstance().getContext(), R.string.server_error);
        }
        else if ("Pro_ParamsError".equalsIgnoreCase(event.getPropertyName()))
        {
            T.showLong(App.getInstance().getContext(), (String) event.getNewValue());
        }
    }

}
