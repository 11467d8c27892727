/*
 * Drives a login screen that checks the account and password fields, sends the uppercased MD5 of
 * the password to the user service on a background task and, on a reply with status 1 and usertype
 * 1, builds the user and then signs in to the chat SDK with the returned chat name and the same
 * hash. Only after chat login succeeds does it broadcast "Action_Login" with Result true, pop
 * itself off the back stack and start the welcome request with the listener given at construction.
 * The register link installs a local receiver for "Action_Register" so that a successful
 * registration fills both fields and runs the same login. The static App.IsOpenLogin flag is true
 * from init until the view is destroyed.
 */
package com.selvirel.carmayor.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.IMManager;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.listener.EditChangedListener;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.util.AppUtil;
import com.selvirel.carmayor.util.MD5Util;
import com.selvirel.carmayor.util.T;

import java.beans.PropertyChangeListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment implements View.OnClickListener
{
    private EditText                    mEditUserName;

    private EditText                    mEditPasswd;

    private View                        mLoginContent;

    private View                        mProgressContainer;

    private String                      mUserName;

    private String                      mPasswd;

    private View                        loginContent;

    /**
     * Chat-server user name taken from the "usernamehx" field of the login reply; hxLogin needs it
     * set, so hxLogin is only called after such a reply.
     */
    private String                      mUserNameHx;

    /**
     * Uppercased MD5 of the typed password; it is sent as the password to both the user service
     * and the chat login.
     */
    private String                      mPasswdHx;

    /**
     * Built with the login button and attached to the password field, so the button is tied to
     * that field's text changes.
     */
    private EditChangedListener         editChangedListener;

    /**
     * Passed to the welcome request after chat login succeeds; stays null when the no-argument
     * constructor is used.
     */
    private PropertyChangeListener listener;

    /**
     * Listens for the outcome of registration; held here so a second tap on register or onDestroy
     * can unregister it.
     */
    private BroadcastReceiver receiver;

    public static LoginFragment create()
    {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    public LoginFragment()
    {
        super();
    }

    /**
     * Keeps the listener that hxLogin later hands to the welcome request.
     */
    public LoginFragment(PropertyChangeListener listener)
    {
        super();
        this.listener = listener;
    }

    @Override
    protected int getLayoutID()
    {
        return R.layout.car_login;
    }

    @Override
    protected void init()
    {
        super.init();
        mProgressContainer = (View) findViewById(R.id.progressContainer);
        goloding();
        mLoginContent = (View) findViewById(R.id.loginContent);
        mLoginContent.setOnClickListener(this);
        editChangedListener = new EditChangedListener(getActivity(), R.id.btnLogin,
                (View) findViewById(R.id.btnLogin));
        mEditUserName = (EditText) findViewById(R.id.mEditName);
        mEditPasswd = (EditText) findViewById(R.id.mEditPwd);

        // Prefill the account from the "user_info" preferences; with no saved "username" the field
        // stays empty.
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mEditUserName.setText(preferences.getString("username", ""));

        // A saved name moves focus straight to the password field; an empty one puts it on the
        // account field.
        if (!"".equals(mEditUserName.getText().toString()) && mEditUserName.getText().length() > 0)
        {
            mEditPasswd.requestFocus();
        }
        else
        {
            mEditUserName.requestFocus();
        }
        // Client type "0" also wires the three social login icons; type "1" wires only register,
        // login and find-password.
        if (CarmayorSite.ClientType.equalsIgnoreCase("0"))
        {
            int[] ids = {
                    R.id.txtRegister, R.id.btnLogin, R.id.findPwd, R.id.imgWeibo, R.id.imgTecent, R.id.imgWeixin
            };
            for (int i = 0; i < ids.length; i++)
            {
                ((View) findViewById(ids[i])).setOnClickListener(this);
            }
        }
        else if (CarmayorSite.ClientType.equalsIgnoreCase("1"))
        {
            int[] ids = {
                    R.id.txtRegister, R.id.btnLogin, R.id.findPwd
            };
            for (int i = 0; i < ids.length; i++)
            {
                ((View) findViewById(ids[i])).setOnClickListener(this);
            }
        }
        mEditPasswd.addTextChangedListener(editChangedListener);
        // Stays true until onDestroyView clears it.
        App.IsOpenLogin = true;
    }

    @Override
    public void onDestroyView()
    {
        App.IsOpenLogin = false;
        // This broadcast carries no "Result" extra, unlike the one sent after a successful chat
        // login.
        Intent intent = new Intent("Action_Login");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        // Unregisters any receiver left over from a registration that never reported back.
        if (receiver != null)
        {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    public void onClick(View v)
    {
        super.onClick(v);
        int id = v.getId();
        // An empty account is reported before an empty password, and login runs only when both are
        // non-empty; for example "abc" with an empty password shows the password prompt.
        if (id == R.id.btnLogin)
        {
            if ("".equals(mEditUserName.getText().toString()))
            {
                T.showLong(getActivity(), R.string.pls_input_account);
            }
            else if ("".equals(mEditPasswd.getText().toString()))
            {
                T.showLong(getActivity(), R.string.input_passwd);
            }
            else
            {
                login();
            }
        }
        else if (id == R.id.txtRegister)
        {
            // Replace any previous receiver so that repeated taps on register leave only one
            // listening.
            if (receiver != null)
            {
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
            }
            receiver = new BroadcastReceiver()
            {

                @Override
                public void onReceive(Context context, Intent intent)
                {
                    if ("Action_Register".equals(intent.getAction()))
                    {
                        // On success the receiver removes itself, pops the register screen,
                        // refills both fields with the new credentials and logs in; on failure it
                        // only removes itself, leaving this screen as it was.
                        if (intent.getBooleanExtra("Result", false))
                        {
                            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
                            getFragmentManager().popBackStack();
                            mUserName = intent.getStringExtra("username");
                            mPasswd = intent.getStringExtra("password");
                            // login() recomputes the hash from the password field set just below,
                            // so this value is replaced there.
                            mPasswdHx = MD5Util.getMD5String(mPasswd).toUpperCase();
                            mEditUserName.setText(mUserName);
                            mEditPasswd.setText(mPasswd);
                            login();
                        }
                        else
                        {
                            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this);
                        }
                    }

                }
            };
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                    new IntentFilter("Action_Register"));
            jumpTo(new RegisterFragment());
        }
        else if (id == R.id.findPwd)
        {
            jumpTo(new FindMobilepwdFragment());
        }
    }

    /**
     * Runs the account login off the UI thread and, on an accepted reply, continues with hxLogin;
     * each failure path in onPostExecute hides the progress view.
     */
    private void login()
    {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute()
            {
                mProgressContainer.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... v)
            {
                mUserName = mEditUserName.getText().toString();
                String passwd = mEditPasswd.getText().toString();
                mPasswdHx = MD5Util.getMD5String(passwd).toUpperCase();
                // Any exception leaves the result empty, which then fails JSON parsing in
                // onPostExecute and shows the generic login-failure message.
                String result = "";
                try
                {
                    result = App.getInstance().getUserService()
                            .login(mUserName, mPasswdHx, CarmayorSite.ClientType);
                }
                catch (Exception e)
                {
                    Log.e("Login", e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result)
            {
                try
                {
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    // Status 1 is success; any other value shows the server's "msg" text and hides
                    // the progress view.
                    switch (status)
                    {
                    case 1:
                        json = json.getJSONObject("data");
                        if (json != null)
                        {
                            String userid = json.optString("userid");
                            String tokenid = json.optString("tokenid");
                            String avatar = json.optString("avator");
                            String nickname = json.optString("nickname");
                            mUserNameHx = json.optString("usernamehx");
                            // Only usertype 1 is accepted: a reply with status 1 but usertype 2
                            // still shows the failure toast.
                            int roleid = json.optInt("usertype");
                            if (roleid == 1)
                            {
                                String deviceid = AppUtil.getImei(getActivity(), "");
                                // The chat name is saved and the user record built before chat
                                // login; a null user stops the flow here without calling hxLogin.
                                App.getInstance().getUserService().saveusernamehx(mUserNameHx);
                                User user = App.getInstance().getUserService()
                                        .initUser(userid, mUserName, nickname, tokenid, avatar, mUserNameHx, deviceid,
                                                roleid, true);
                                if (user != null)
                                {
                                    hxLogin();
                                }
                                else
                                {
                                    T.showLong(getActivity(), "登录失败");
                                    mProgressContainer.setVisibility(View.GONE);
                                }
                            }
                            else
                            {
                                T.showLong(getActivity(), "登录失败");
                                mProgressContainer.setVisibility(View.GONE);
                            }
                        }
                        break;
                    default:
                        T.showLong(getActivity(), json.optString("msg"));
                        mProgressContainer.setVisibility(View.GONE);
                        break;
                    }
                }
                catch (JSONException e)
                {
                    Log.e("", e);
                    T.showLong(getActivity(), R.string.login_fail);
                    mProgressContainer.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Signs in to the chat SDK with the server-issued chat name and the hashed password; toasts
     * and view changes in the callbacks are posted through runOnUiThread.
     */
    private void hxLogin()
    {
        EMChatManager.getInstance().login(mUserNameHx, mPasswdHx, new EMCallBack()
        {

            @Override
            public void onSuccess()
            {
                IMManager.getInstance().getHXId();
                // Records the chat id, then loads groups and conversations before announcing the
                // login.
                IMManager.getInstance().setHXId(mUserNameHx);
                EMGroupManager.getInstance().loadAllGroups();
                EMChatManager.getInstance().loadAllConversations();
                // Result true lets receivers tell this success apart from the plain broadcast sent
                // in onDestroyView.
                Intent intent = new Intent("Action_Login");
                intent.putExtra("Result", true);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                getFragmentManager().popBackStack();
                App.getInstance().getContext().runOnUiThread(new Runnable() {
                    public void run()
                    {
                        T.showLong(App.getInstance().getContext(), R.string.login_success);
                        App.getInstance().getService("Other_Service", OtherService.class)
                                .asyncwelcome(listener);
                        mProgressContainer.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status)
            {

            }

            @Override
            public void onError(int code, String message)
            {
                // A chat login error undoes nothing that initUser set earlier; it only shows a
                // retry message and hides the progress view.
                App.getInstance().getContext().runOnUiThread(new Runnable() {
                    public void run()
                    {
                        T.showShort(App.getInstance().getContext(), "登陆失败,请重新登陆");
                        mProgressContainer.setVisibility(View.GONE);
                    }
                });
            }
        });
    }
}
