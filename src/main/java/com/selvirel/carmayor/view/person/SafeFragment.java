/*
 * Shows the account settings page: nickname, phone (the user's mUserName), registered city from
 * the "user_info" preferences, a password entry only for phone-bound accounts, and, for ClientType
 * "0", a nickname edit link. The edit link opens a dialog, and a non-empty entry goes to
 * asyncModifyNickname. On success that method ends with an "Action_AlterInfo" local broadcast so
 * other listeners in the app can refresh.
 */
package com.selvirel.carmayor.view.person;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseFragment;

import org.json.JSONObject;

public class SafeFragment extends BaseFragment {
	private View alterPwd;
	private TextView txtNickName, txtPhone, txtCity, txtEdit;
	private View mProgressContainer;
	private LinearLayout layoutPhone;
	private BroadcastReceiver mReceiver;
	@Override
	protected int getLayoutID() {
		return R.layout.fragment_preson_config_safe;
	}

	@Override
	protected void init() {
		super.init();

		mProgressContainer = (View) findViewById(R.id.progressContainer);
		// init shows the progress view first and hides it again at its end.
		mProgressContainer.setVisibility(View.VISIBLE);
		goloding();
		txtNickName = (TextView) findViewById(R.id.txtNickName);
		txtPhone = (TextView) findViewById(R.id.txtPhone);
		txtCity = (TextView) findViewById(R.id.txtCity);
		layoutPhone = (LinearLayout) findViewById(R.id.layoutPhone);
		alterPwd = (View) findViewById(R.id.alterPwd);
		alterPwd.setOnClickListener(this);
		// isbindwithphone decides whether the password change entry is offered.
		if (!App.getInstance().getUserService().isbindwithphone()) {
			alterPwd.setVisibility(View.GONE);
		}
		else {
			alterPwd.setVisibility(View.VISIBLE);
		}
		// UserInfoFragment reads the city from the same preferences file and key.
		SharedPreferences sharedPre = App.getInstance().getContext().getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		txtCity.setText(sharedPre.getString("RegisterCity", ""));
		User user = App.getInstance().getUserService().getCurrentUser();
		txtNickName.setText(user.mNickName);
		txtPhone.setText(user.mUserName);
		layoutPhone.setOnClickListener(this);
		// txtEdit is only looked up and wired for ClientType "0"; otherwise it stays null, and its
		// view keeps the visibility set in the layout.
		if (CarmayorSite.ClientType.equals("0")) {
			txtEdit = (TextView) findViewById(R.id.txtEdit);
			txtEdit.setOnClickListener(this);
			txtEdit.setVisibility(View.VISIBLE);
		}

		mProgressContainer.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.alterPwd) {
			jumpTo(new AlterPwdFragment());
		}
		// Not an else-if: both ids are checked on every click, but a view has one id, so at most
		// one branch runs.
		if (id == R.id.txtEdit) {
			LinearLayout layout = new LinearLayout(getActivity());
			final EditText et = new EditText(getActivity());
			et.setText(txtNickName.getText());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are raw pixels, not dp.
			params.setMargins(50, 20, 50, 20);
			et.setLayoutParams(params);
			et.setSingleLine(true);
			et.setFocusable(true);
			// Selecting all text on focus lets the user overwrite the current name in one step.
			et.setSelectAllOnFocus(true);
			layout.addView(et);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setView(layout).setTitle("修改昵称")
					.setNegativeButton("取消", null)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the exact empty string is rejected; a name made of spaces is
							// sent.
							if ("".equals(et.getText().toString())) {
								T.showShort(getActivity(), "昵称不能为空");
							} else
								asyncModifyNickname(et.getText().toString());
						}
					}).show();
		}

	}

	/**
	 * The request runs in handleTask and its JSON reply is read in onPostExecute. Status -1 shows
	 * only "msg". Status 1 also updates the label, the saved name and the in-memory user. Other
	 * statuses do nothing, and parse errors are logged and a failure message is shown.
	 */
	public void asyncModifyNickname(final String nickname) {
		// The nickname comes from the method argument, so execute passes no params.
		new AsyncTaskEx<String, Void, String>() {

			@Override
			protected String handleTask(String... params) throws Exception {
				return App.getInstance().getUserService().ModifyNickname(nickname);
			}

			@Override
			protected void onPostExecute(String jsonStr) {
				try {
					JSONObject json = new JSONObject(jsonStr);
					// getInt throws when "status" is missing, which lands in the catch below.
					int status = json.getInt("status");
					switch (status) {
					case -1:
						T.showShort(getActivity(), json.optString("msg"));
						break;
					case 1:
						T.showShort(getActivity(), json.optString("msg"));
						txtNickName.setText(nickname);
						App.getInstance().getUserService().saveNickName(nickname);
						// 保存到内存
						User user = App.getInstance().getUserService().getCurrentUser();
						user.mNickName = nickname;
						App.getInstance().getUserService().setUser(user);
						// Local broadcast, so only receivers inside this app registered for
						// "Action_AlterInfo" get it.
						Intent intent = new Intent("Action_AlterInfo");
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						break;

					}
				} catch (Exception e) {
					Log.e("", e);
					T.showShort(getActivity(), "修改昵称失败");
				}
			}
		}.execute();
	}

}
