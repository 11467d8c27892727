/*
 * Shows the user's profile: nickname, phone (the user's mUserName), registered city from the
 * "user_info" preferences, and the avatar loaded with Picasso. Tapping the nickname opens an edit
 * dialog, and a non-empty entry goes to asyncModifyNickname. On success the name is stored and
 * broadcast as "Action_AlterInfo". OtherService.asyncwelcome is then started with the listener
 * given to the constructor.
 */
package com.selvirel.carmayor.view.person;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.SlidePopWin;
import com.selvirel.carmayor.view.pageview.RoundImageView;
import com.selvirel.carmayorc.R;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeListener;

import org.json.JSONObject;

public class UserInfoFragment extends BaseCommonFragment {
	private TextView mUserName, mPhone, mCity;
	private LinearLayout infolayout;
	private ImageView mCurrentImageView;
	private SlidePopWin mTakePhotoWin;
	private RoundImageView my_head;
	/**
	 * Only set by the one-argument constructor; with the no-argument constructor it stays null and
	 * is still passed to asyncwelcome.
	 */
	private PropertyChangeListener listener;
	public UserInfoFragment() {
	}
	/**
	 * The listener given here is handed to OtherService.asyncwelcome after a successful rename.
	 */
	public UserInfoFragment(PropertyChangeListener listener) {
		this.listener=listener;
	}
	@Override
	protected int getLayoutID() {
		return R.layout.fragment_userinfo;
	}

	@Override
	protected void init() {
		super.init();
		mUserName = (TextView) findViewById(R.id.mUserName);
		mUserName.setOnClickListener(this);
		mPhone = (TextView) findViewById(R.id.mUserPhone);
		mCity = (TextView) findViewById(R.id.mUsercity);
		my_head = (RoundImageView) findViewById(R.id.my_head);
		my_head.setOnClickListener(this);
		SharedPreferences sharedPre = App.getInstance().getContext().getSharedPreferences("user_info", Activity.MODE_PRIVATE);
		mCity.setText(sharedPre.getString("RegisterCity", ""));
		User user = App.getInstance().getUserService().getCurrentUser();
		mUserName.setText(user.mNickName);
		mPhone.setText(user.mUserName);
		// Picasso only runs for a non-null, non-empty avatar URL, showing head_portrait while it
		// loads; otherwise the layout's own image stays.
		if (user.mAvatar!=null&&!user.mAvatar.equals("")) {
			Picasso.with(getActivity()).load(user.mAvatar).placeholder(R.drawable.head_portrait).into(my_head);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the nickname view has a branch here; other ids do nothing beyond super.onClick.
		switch (v.getId()) {
			case R.id.mUserName:
				LinearLayout layout = new LinearLayout(getActivity());
				final EditText et = new EditText(getActivity());
				et.setText(mUserName.getText());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Margins are raw pixels, not dp.
				params.setMargins(50, 20, 50, 20);
				et.setLayoutParams(params);
				et.setSingleLine(true);
				et.setFocusable(true);
				et.setSelectAllOnFocus(true);
				layout.addView(et);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setView(layout).setTitle(R.string.alter_username).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.saveok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the exact empty string is rejected; a name made of spaces is
							// sent.
							if ("".equals(et.getText().toString())) {
								T.showShort(getActivity(), R.string.username_null);
							} else
								asyncModifyNickname(et.getText().toString());
						}
					}).show();
				break;
			default:
				break;
		}
	}

	/**
	 * Same status contract as SafeFragment: -1 shows "msg", 1 applies the new name everywhere, and
	 * anything else is ignored. Failures are logged and a failure message is shown.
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
					int status = json.getInt("status");
					switch (status) {
					case -1:
						T.showShort(getActivity(), json.optString("msg"));
						break;
					case 1:
						T.showShort(getActivity(), json.optString("msg"));
						mUserName.setText(nickname);
						App.getInstance().getUserService().saveNickName(nickname);
						// 保存到内存
						User user = App.getInstance().getUserService().getCurrentUser();
						user.mNickName = nickname;
						App.getInstance().getUserService().setUser(user);
						Intent intent = new Intent("Action_AlterInfo");
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						// Started only on status 1, after the nickname is stored and broadcast;
						// the constructor's listener, possibly null, is passed along.
						App.getInstance().getService("Other_Service", OtherService.class).asyncwelcome(listener);
						break;
					}
				} catch (Exception e) {
					// Covers malformed JSON and a missing "status"; for example, a reply without
					// "status" makes getInt throw and lands here.
					Log.e("", e);
					T.showShort(getActivity(), "修改昵称失败");
				}
			}
		}.execute();
	}
}
