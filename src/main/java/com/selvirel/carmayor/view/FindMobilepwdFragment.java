/*
 * Resets a forgotten password in two steps: the user enters a phone number and asks for a
 * verification code, then submits that code with a new password. Both steps check the fields on
 * the UI thread, store them in fields, then post key/value form data through CarmayorSite in an
 * AsyncTask and show the server's msg. A progress overlay is shown before each request and hidden
 * in a finally block. A reset that returns status 1 leaves this screen by popping the back stack.
 */
package com.selvirel.carmayor.view;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvirel.carmayor.R;
import com.selvirel.carmayor.listener.EditChangedListener;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.timer.MyCountTimer;
import com.selvirel.carmayor.util.MD5Util;
import com.selvirel.carmayor.util.T;

import org.json.JSONException;
import org.json.JSONObject;

public class FindMobilepwdFragment extends BaseFragment {
	private View mProgressContainer;
	private String mPhone;
	private String mNewpwd;
	private String mConfirmNewPwd;
	private EditText mEditPhone;
	private String mValidateCode;
	private TextView mSendCode;
	private EditText mEditValidateCode;
	private EditText mEditNewpwd;
	private EditText mEditConfirmNewpwd;
	private Button mBtnResetPwd;
	private EditChangedListener editChangedListener;

	@Override
	protected int getLayoutID() {
		return R.layout.forgetpass_activity;
	}

	@Override
	protected void init() {
		super.init();
		mProgressContainer = (View) findViewById(R.id.progressContainer);
		goloding();

		mSendCode = (TextView) findViewById(R.id.btnSendCode);
		mSendCode.setOnClickListener(this);

		mBtnResetPwd = (Button) findViewById(R.id.btnResetPwd);
		mBtnResetPwd.setOnClickListener(this);
		mEditPhone = (EditText) findViewById(R.id.editPhone);
		mEditValidateCode = (EditText) findViewById(R.id.editValidateCode);
		mEditNewpwd = (EditText) findViewById(R.id.editNewpwd);
		editChangedListener = new EditChangedListener(getActivity(),
				R.id.btnResetPwd, findViewById(R.id.btnResetPwd));
		// Only the new-password field drives the reset button's listener.
		mEditNewpwd.addTextChangedListener(editChangedListener);

		mEditPhone.setFilters(new InputFilter[] { getPhoneFilter() });
		mEditValidateCode.setFilters(new InputFilter[] { getValidateCodeFilter() });
		mEditNewpwd.setFilters(new InputFilter[] { getPasswdFilter() });
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		if (id == R.id.btnSendCode) {
			getVerifyCode();
		} else if (id == R.id.btnResetPwd) {
			asyncFindpwd();
		}
	}

	@Override
	public void refresh() {

	}

	private InputFilter getPhoneFilter() {
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if ("".equals(source)
						&& "".equals(mEditPhone.getText())) {
					mEditPhone.setError(mEditPhone.getResources().getString(
							R.string.input_passwd));
				}
				// Returning source keeps the typed text unchanged.
				return source;
			}
		};
	}

	private InputFilter getPasswdFilter() {
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if ("".equals(source)
						&& "".equals(mEditNewpwd.getText())) {
					mEditNewpwd.setText(R.string.input_passwd);
				}
				// Returning null tells the framework to accept the edit as typed.
				return null;
			}
		};
	}

	private InputFilter getValidateCodeFilter() {
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if ("".equals(source)
						&& "".equals(mEditValidateCode.getText())) {
					mEditValidateCode.setText(R.string.input_verify_code);
				}
				// Returning null accepts the edit as typed.
				return null;
			}
		};
	}

	private void getVerifyCode() {
		mPhone = mEditPhone.getText().toString();;
		mNewpwd = mEditNewpwd.getText().toString();;
		if ("".equals(mPhone)) {
			mEditPhone.setError(getString(R.string.input_phone));
		} else if (!mPhone.matches("^1\\d{10}")) {
			mEditPhone.setError(getString(R.string.pls_input_regular_phone));
		} else {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected void onPreExecute() {
					mProgressContainer.setVisibility(View.VISIBLE);
					// A 60-second countdown starts on the send-code view before the request,
					// whatever the request's outcome.
					MyCountTimer myCountTimer = new MyCountTimer(60 * 1000, 1,
							mSendCode, R.string.free_get);
					myCountTimer.start();
				}

				@Override
				protected String doInBackground(Void... params) {
					String result = "";
					try {
						// Parameters alternate name and value.
						String[] param = { "username", mPhone, "valicodetype",
								"2" };
						result = CarmayorSite.getInstance().httpPost(
								"https://www.autoshop.example/carmayor/user/getregistercode", param);
					} catch (Exception e) {
						Log.e("", e);
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						if (getActivity() == null) {
							// Returning here still runs finally, but that hides the progress view
							// of a detached fragment.
							return;
						}
						JSONObject json = new JSONObject(result);
						T.showLong(getActivity(),
								json.optString("msg"));
						TelephonyManager tm = (TelephonyManager) getActivity()
								.getSystemService(Context.TELEPHONY_SERVICE);
						String phone = null;
						// Reading the line number can throw when the phone permission is missing;
						// phone then stays null and no autofill happens.
						try {
							phone = tm.getLine1Number();
						} catch (SecurityException e) {
							Log.e("", e);
						}
						// The code from "data" is filled in only when the device's own number
						// equals the entered phone.
						if (!TextUtils.isEmpty(phone)&&mPhone.equals(phone)) {
							mEditValidateCode.setText(json.optString("data"));
						}
					} catch (JSONException e) {
						Log.e("", e);
						T.showLong(getActivity(),
								R.string.server_error);
					} finally {
						mProgressContainer.setVisibility(View.GONE);
					}
				}
			}.execute();
		}
	}

	private void asyncFindpwd() {
		mPhone = mEditPhone.getText().toString();;
		mValidateCode = mEditValidateCode.getText().toString();;
		String password = mEditNewpwd.getText().toString();;
		// The password is hashed before validation, so length checks below use the raw text while
		// only the uppercase MD5 hex is sent.
		mNewpwd = MD5Util.getMD5String(password).toUpperCase();
		if ("".equals(mPhone)) {
			T.showLong(getActivity(), R.string.input_phone);
		} else if (!"".equals(mPhone) && !mPhone.matches("^1\\d{10}")) {
			T.showLong(getActivity(), R.string.pls_input_regular_phone);
		} else if ("".equals(mValidateCode)) {
			T.showLong(getActivity(), R.string.input_verify_code);
		} else if ("".equals(password)) {
			T.showLong(getActivity(), R.string.input_newpwd);
		} else if (password.length() < 6) {
			T.showLong(getActivity(), R.string.passwd_length_msg);
		} else {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected void onPreExecute() {
					mProgressContainer.setVisibility(View.VISIBLE);
				}

				@Override
				protected String doInBackground(Void... params) {
					String result = "";
					try {
						String[] param = { "username", mPhone, "verifycode",
								mValidateCode, "password", mNewpwd };
						result = CarmayorSite.getInstance().httpPost(
								"https://www.autoshop.example/carmayor/user/resetpassword", param);
					} catch (Exception e) {
						Log.e("", e);
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						System.out.println("sdnkjfhvbh---------->>>>find>>>>"
								+ result);
						JSONObject json = new JSONObject(result);
						int status = json.getInt("status");
						// Status 1 shows the message and closes the screen; any other status only
						// shows the message.
						switch (status) {
						case 1:
							T.showLong(getActivity(),
									json.optString("msg"));
							getFragmentManager().popBackStack();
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
					} finally {
						mProgressContainer.setVisibility(View.GONE);
					}
				}
			}.execute();
		}
	}
}
