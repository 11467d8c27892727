/*
 * Binds a phone number to the account and then logs into the chat server with it. The send-code
 * button checks the number and asks ThirdLoginService for a bind code. The register button
 * validates phone, password and code and calls asyncBindWithPhone. Results arrive as property
 * change events; the listener is registered in init and removed in onDestroyView. On bind success,
 * the phone and the uppercase MD5 hash of the password become the chat login credentials. A local
 * broadcast named "Action_BoundPhone" reports the outcome: flag 1 with the username after chat
 * login, and flag -1 whenever the view is destroyed.
 */
package com.selvirel.carmayor.view.person;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.IMManager;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.service.ThirdLoginService;
import com.selvirel.carmayor.util.MD5Util;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;

import java.beans.PropertyChangeEvent;

/**
 * 绑定手机号
 */
public class BoundPhoneFragment extends BaseCommonFragment {
	private View mProgressContainer;

	private EditText mEditPhone;// 手机号
	private EditText mEditPassword;// 密码
	private EditText mEditVerifycode;// 验证码

	private TextView mBtnSendCode;// 验证码
	private TextView mBtnRegister; // 注册

	/**
	 * mPhone and mPassword hold the values from the last button press. The bind-success handler
	 * turns them into chat credentials, so pressing send-code after submitting replaces mPhone
	 * before that handler runs.
	 */
	private String mPhone = "";
	private String mPassword = "";
	private String mVerifyCode = "";
	private String mHxPasswd = "";
	private String mUserName = "";

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_bound_phone;
	}

	@Override
	protected void init() {
		super.init();
		mProgressContainer = findViewById(R.id.progressContainer);

		mEditPhone = (EditText) findViewById(R.id.editPhone);
		mEditPassword = (EditText) findViewById(R.id.editPassword);
		mEditVerifycode = (EditText) findViewById(R.id.editVerifycode);

		mBtnSendCode = (TextView) findViewById(R.id.btnSendCode);
		mBtnRegister = (TextView) findViewById(R.id.btnRegister);

		mBtnSendCode.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);

		App.getInstance().getService("ThirdLogin_Service", ThirdLoginService.class).addPropertyChangeListener(this);
	}

	@Override
	public void onDestroyView() {
		App.getInstance().getService("ThirdLogin_Service", ThirdLoginService.class).removePropertyChangeListener(this);
		// This is sent on every teardown of the view, whatever happened before.
		Intent intent = new Intent("Action_BoundPhone");
		intent.putExtra("flag", -1);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.btnSendCode) {
			mPhone = mEditPhone.getText().toString();

			if (TextUtils.isEmpty(mPhone)) {
				mEditPhone.setError(getString(R.string.input_phone));
				return;
			} else {
				// String.matches needs the whole string to match, so send-code accepts only 11
				// digits starting with 1, such as 13812345678. boundPhone checks only for 11
				// digits, so 23812345678 passes there but not here.
				if (!mPhone.matches("^1\\d{10}")) {
					mEditPhone.setError(getString(R.string.pls_input_regular_phone));
					return;
				}
			}
			App.getInstance().getService("ThirdLogin_Service", ThirdLoginService.class).asyncGetBindCode(mPhone);
		} else if (id == R.id.btnRegister) {
			boundPhone();
		}
		// The early returns for an invalid phone skip this call.
		super.onClick(view);
	}

	private void boundPhone() {
		mPhone = mEditPhone.getText().toString();
		mVerifyCode = mEditVerifycode.getText().toString();
		mPassword = mEditPassword.getText().toString();

		if (TextUtils.isEmpty(mPhone)) {
			mEditPhone.setError(getString(R.string.input_phone));
		} else if (!mPhone.matches("^\\d{11}$")) {
			mEditPhone.setError(getString(R.string.pls_input_regular_phone));
		} else if (TextUtils.isEmpty(mPassword)) {
			mEditPassword.setError(getString(R.string.input_passwd));
		} else if (mPassword.length() < 6) {
			mEditPassword.setError(getString(R.string.passwd_length_msg));
		} else if (TextUtils.isEmpty(mVerifyCode)) {
			mEditVerifycode.setError(getString(R.string.input_verify_code));
		} else {
			// This only starts the request; the result comes back through propertyChange.
			App.getInstance().getService("ThirdLogin_Service", ThirdLoginService.class).asyncBindWithPhone(mPhone, mPassword, mVerifyCode);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Event names are compared ignoring case. Unrecognised names do nothing here, and
		// super.propertyChange is still called for every event.
		if ("GetBindCodeSucess".equalsIgnoreCase(event.getPropertyName())) {
			T.showLong(getActivity(), R.string.get_verify_code_success);
		} else if ("GetBindCodeFailure".equalsIgnoreCase(event.getPropertyName())) {
			T.showLong(getActivity(), (String)event.getNewValue());
		} else if ("TindWithPhoneSucess".equalsIgnoreCase(event.getPropertyName())) {
			T.showLong(getActivity(), (String)event.getNewValue());
			
			// The chat password uses the same uppercase MD5 form that AlterPwdFragment sends,
			// taken from the password last entered in boundPhone.
			mHxPasswd = MD5Util.getMD5String(mPassword).toUpperCase();
			mUserName = mPhone;
			hxLogin();
		} else if ("TindWithPhoneFailure".equalsIgnoreCase(event.getPropertyName())) {
			T.showLong(getActivity(), (String)event.getNewValue());
		} else if ("Pro_Fail".equalsIgnoreCase(event.getPropertyName())) {
			T.showLong(getActivity(), R.string.server_error);
		} 
		
		super.propertyChange(event);
	}
	
	/**
	 * 环信登录
	 */
	private void hxLogin() {
		// Each callback posts its view changes through runOnUiThread, so they run on the UI thread
		// whatever thread the callback arrives on.
		EMChatManager.getInstance().login(mUserName, mHxPasswd,
				new EMCallBack() {
					@Override
					public void onSuccess() {
						App.getInstance().getContext().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								IMManager.getInstance().getHXId();
								IMManager.getInstance().setHXId(mUserName);

								// Groups and conversations are loaded before the success
								// broadcast, and only then does the fragment pop itself.
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance().loadAllConversations();

								mProgressContainer.setVisibility(View.GONE);
					
								Intent intent = new Intent("Action_BoundPhone");
								intent.putExtra("flag", 1);
								intent.putExtra("username", mUserName);
								LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
								getFragmentManager().popBackStack();
							}
						});

					}

					@Override
					public void onProgress(int progress, String status) {
						App.getInstance().getContext().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The progress view appears only once login reports progress, and
								// it is hidden again on success or error.
								mProgressContainer.setVisibility(View.VISIBLE);
							}
						});
					}

					@Override
					public void onError(int code, String message) {
						App.getInstance().getContext().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								T.showShort(App.getInstance().getContext(), "登陆聊天服务器失败,请重新登陆");
								mProgressContainer.setVisibility(View.GONE);
							}
						});
					}
				});
	}
}
