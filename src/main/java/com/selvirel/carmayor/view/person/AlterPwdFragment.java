/*
 * Lets a signed-in user change their password. A click on the alter button reads both fields and
 * hashes each with MD5 as uppercase hex. If both fields are non-empty, a background task posts the
 * old and new hashes with the current user's id and token. The progress view is shown before the
 * request and hidden once the reply has been handled.
 */
package com.selvirel.carmayor.view.person;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.util.MD5Util;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseFragment;

import org.json.JSONObject;

public class AlterPwdFragment extends BaseFragment {

	private EditText mEditOldpwd;// 原始密码
	private EditText mEditNewpwd;// 新密码
	private Button mChangePwd;
	private View mProgressContainer;

	private String mOldpwd;
	private String mNewpwd;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_alterpwd;
	}

	@Override
	protected void init() {
		super.init();
		mProgressContainer = findViewById(R.id.progressContainer);
		mChangePwd = (Button) findViewById(R.id.btnAlterPwd);
		mChangePwd.setOnClickListener(this);

		mEditOldpwd = (EditText) findViewById(R.id.editOldpwd);
		mEditNewpwd = (EditText) findViewById(R.id.editNewpwd);
	}

	private void asyncChangePasswd() {
		String oldpassword = mEditOldpwd.getText().toString();
		// The hashes are kept in fields because handleTask reads them later on the background
		// thread.
		mOldpwd = MD5Util.getMD5String(oldpassword).toUpperCase();
		String newpassword = mEditNewpwd.getText().toString();
		mNewpwd = MD5Util.getMD5String(newpassword).toUpperCase();

		// Emptiness is checked on the raw text, not the hash. Only the first empty field gets an
		// error, and no request is sent.
		if ("".equals(oldpassword)) {
			mEditOldpwd.setError(getString(R.string.input_oldpwd));
		} else if ("".equals(newpassword)) {
			mEditNewpwd.setError(getString(R.string.input_newpwd));
		} else {
			new AsyncTaskEx() {

				@Override
				protected void onPreExecute() {
					mProgressContainer.setVisibility(View.VISIBLE);
				};

				@Override
				protected String handleTask(String... params) throws Exception {
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					String[] requestParams = { "oldpassword", mOldpwd,
							"newpassword", mNewpwd, "userid", user.mUserID,
							"tokenid", user.mTokenID };
					String result = CarmayorSite.getInstance().httpPost(
							"https://www.carsite.example/carmayor/user/alterpwd", requestParams);
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						JSONObject json = new JSONObject(result);
						int status = json.getInt("status");

						// Status 1 shows the server message and pops this fragment off the back
						// stack. Any other status only shows the message and leaves the form open
						// for another try.
						switch (status) {
						case 1:
							T.showLong(getActivity(), json.optString("msg"));
							getFragmentManager().popBackStack();
							break;
						default:
							T.showLong(getActivity(), json.optString("msg"));
							break;
						}
					} catch (Exception e) {
						// An unparsable reply or a missing status key ends here with a generic
						// server-error toast.
						Log.e("", e);
						T.showLong(getActivity(), R.string.server_error);
					} finally {
						// Runs on success and failure alike, so the progress view never stays
						// visible after a reply.
						mProgressContainer.setVisibility(View.GONE);
					}
				}

			}.execute();
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		int id = view.getId();
		switch (id) {
		case R.id.btnAlterPwd:
			asyncChangePasswd();
			break;
		}
	}
}
