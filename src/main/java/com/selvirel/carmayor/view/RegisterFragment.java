/*
 * Runs the phone registration form. One button asks the server for a verification code and another
 * submits the registration; each runs on an AsyncTask that shows a progress overlay while it
 * works. The code request starts a countdown on the send button, and when the device's own line
 * number equals the entered phone it fills in the code from the response. A successful
 * registration sends a local "Action_Register" broadcast that carries the phone and password, and
 * leaving the screen sends the same action without extras.
 */
package com.selvirel.carmayor.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.listener.EditChangedListener;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.timer.MyCountTimer;
import com.selvirel.carmayor.util.MD5Util;
import com.selvirel.carmayor.util.T;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment implements 
                                                          OnClickListener {

    private EditText mEditPhone;
    
    private EditText mEditNickName;
    
    private EditText mEditPasswd;
    
    private EditText mEditVerifyCode;
    
    private EditText mEditInviteCode;
    
    private View mProgressContainer;
    
    /**
     * These copies of the form fields are taken on the UI thread when a button is clicked, and the
     * background tasks read them later.
     */
    private String mPhone;
    
    private String mNickName;
    
    private String mPasswd;
    
    private String mValidateCode;
    
    private String mInviteCode;
    
    private CheckBox mReadServiceProtocol;
    
    private boolean  mIsHad = false;
    
    private TextView btnSendCode;
    private EditChangedListener editChangedListener;
    @Override
    protected int getLayoutID() {
        return R.layout.car_regist;
    }

    @Override
    protected void init() {
        super.init();

        mProgressContainer = (View) findViewById(R.id.progressContainer);
        goloding();
        mEditPhone = (EditText) findViewById(R.id.editPhone);
        mEditNickName = (EditText) findViewById(R.id.editNickName);
        mEditPasswd = (EditText) findViewById(R.id.editPassword);
        mEditVerifyCode = (EditText) findViewById(R.id.editVerifycode);
        mEditInviteCode = (EditText) findViewById(R.id.editInviteCode);
        // The change listener is given the register button and is attached only to the password
        // field.
        editChangedListener = new EditChangedListener(getActivity(), R.id.btnRegister, (View)findViewById(R.id.btnRegister));
        mEditPasswd.addTextChangedListener(editChangedListener);
        
        btnSendCode = (TextView) findViewById(R.id.btnSendCode);
        mReadServiceProtocol = (CheckBox) findViewById(R.id.readServiceProtocol);

        // Any id missing from the layout is skipped, so the layout may leave out any of these
        // views.
        int[] ids = new int[]{R.id.btnRegister, R.id.btnSendCode, R.id.txtServiceProtocol};
        for (int i = 0; i < ids.length; i++) {
            if (findViewById(ids[i]) != null) {
                ((View) findViewById(ids[i])).setOnClickListener(this);
            }
        }
    }
    
    @Override
    public void onDestroyView() {
        // Sent on every teardown without a Result extra, so receivers can tell it apart from the
        // success broadcast, which uses the same action.
        Intent intent = new Intent("Action_Register");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        
        int id = v.getId();
        if (id == R.id.btnSendCode) {
            getVerifyCode();
        } else if (id == R.id.btnRegister) {
            register();
        } else if (id == R.id.txtServiceProtocol) {
            jumpTo(new ServiceProtocolFragment());
        }
    }
    
    private void getVerifyCode() {
        mPhone = mEditPhone.getText().toString();
        // matches requires the whole string to be 11 digits starting with 1. For example,
        // "13800000000" passes, while "23800000000" and any 10-digit number fail.
        if (TextUtils.isEmpty(mPhone)) {
            mEditPhone.setError(getString(R.string.input_phone));
        } else if (!TextUtils.isEmpty(mPhone) && !mPhone.matches("^1\\d{10}")) {
            mEditPhone.setError(getString(R.string.pls_input_regular_phone));
        } else {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    mProgressContainer.setVisibility(View.VISIBLE);
                    // The countdown starts before the request is sent and runs whatever the
                    // outcome.
                    MyCountTimer countTimer = new MyCountTimer(60000, 1, btnSendCode, R.string.free_get);
                    countTimer.start();
                }
                @Override
                protected String doInBackground(Void... params) {
                    // On any exception the empty string is returned, so onPostExecute fails to
                    // parse it and shows the server error toast.
                    String user = "";
                    try {
                        //默认注册类型为1
                        user = CarmayorSite.getInstance().httpPost(
                                                "https://www.carsite.example/carmayor/user/getregistercode",
                                                "username", mPhone, "valicodetype", "1");
                    } catch (Exception e) {
                        Log.e("", e);
                    }
                    return user;
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int status = json.optInt("status");
                        switch (status) {
                            case 1:
                                T.showLong(getActivity(),
                                                   json.optString("msg"));
                                    // The code from the "data" field is filled in only when the
                                    // device reports its own number and that number equals the
                                    // entered phone. If reading the number throws
                                    // SecurityException, phone stays null and the field is left
                                    // for the user.
                                    TelephonyManager telephonyManager=(TelephonyManager)getActivity().getSystemService(getActivity().TELEPHONY_SERVICE);
                                    String phone = null;
                                    try {
                                        phone = telephonyManager.getLine1Number();
                                    } catch (SecurityException e) {
                                        Log.e("", e);
                                    }
                                    if(!TextUtils.isEmpty(phone) && mPhone.equals(phone)) {
                                      //自动完成验证码（号码判断）
                                      mEditVerifyCode.setText(json.optString("data"));
                                   }
                                break;
                            default:
                                // Any status other than 1 shows the server's message.
                                T.showLong(getActivity(),
                                                   json.optString("msg"));
                                break;
                        }

                    } catch (JSONException e) {
                        Log.e("", e);
                        T.showLong(getActivity(),
                                           R.string.server_error);
                    } finally {
                        // The overlay is hidden after both a parsed reply and a parse failure.
                        mProgressContainer.setVisibility(View.GONE);
                    }
                }
            }.execute();
        }
    }
 
    private void register() {
        mPhone = mEditPhone.getText().toString();
        mNickName = mEditNickName.getText().toString();
        mPasswd = mEditPasswd.getText().toString();
        mValidateCode = mEditVerifyCode.getText().toString();
        mInviteCode = mEditInviteCode.getText().toString();
        // The checks run in order and stop at the first failing field, which gets the error. The
        // phone check here accepts any 11 digits, which is looser than the check in getVerifyCode.
        if (TextUtils.isEmpty(mPhone)) {
            mEditPhone.setError(getString(R.string.input_phone));
        } else if (!mPhone.matches("^\\d{11}$")) {
            mEditPhone.setError(getString(R.string.pls_input_regular_phone));
        } else if (TextUtils.isEmpty(mNickName)) {
            mEditNickName.setError(getString(R.string.input_nickname));
        }  else if (TextUtils.isEmpty(mPasswd)) {
            mEditPasswd.setError(getString(R.string.input_passwd));
        } else if(mPasswd.length() < 6){
        	mEditPasswd.setError(getString(R.string.passwd_length_msg));
        } else if (TextUtils.isEmpty(mValidateCode)) {
            mEditVerifyCode.setError(getString(R.string.input_verify_code));
        }  else {
            
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    mProgressContainer.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(Void... params) {
                   
                    // The password is hashed with MD5Util and upper-cased off the UI thread. The
                    // hash, not the typed password, is passed to register, with "0" as the last
                    // argument.
                    String passwd = MD5Util.getMD5String(mPasswd).toUpperCase();
                    String user = "";
                    try {
                        user = App.getInstance().getUserService().register(mPhone, mNickName, passwd, mValidateCode, "0");
                    } catch (Exception e) {
                        Log.e("", e);
                    }
                    // An exception leaves the empty string, which fails to parse in onPostExecute.
                    return user;
                }
                @Override
                protected void onPostExecute(String result) {
                    try {
                        final JSONObject json = new JSONObject(result);
                        // getInt throws when status is missing or not a number. The catch below
                        // handles that case, malformed JSON and an empty result the same way, with
                        // the server error toast.
                        switch (json.getInt("status")) {
                            case 1:
                                // On status 1 the broadcast carries Result true, the phone and the
                                // typed password, not its hash.
                                Intent intent = new Intent("Action_Register");
                                intent.putExtra("Result", true);
                                intent.putExtra("username", mPhone);
                                intent.putExtra("password", mPasswd);
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                break;
                            default:
                                T.showLong(getActivity(),
                                                   json.optString("msg"));
                                break;
                        }
                    } catch (Exception e) {
                        Log.e("", e);
                        T.showLong(getActivity(),
                                           R.string.server_error);
                    } finally{
                        // The overlay is hidden in every outcome, including a failed parse.
                        mProgressContainer.setVisibility(View.GONE);
                    } 
                }
            }.execute();
        }
    }
}
