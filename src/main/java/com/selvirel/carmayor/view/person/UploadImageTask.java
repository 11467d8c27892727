/*
 * Tells the server which picture the current user now uses, then shows it. handleTask posts the
 * type index, image URL, user id and token to the ModifyAvatar endpoint, and onPostExecute reads
 * the JSON reply. Status 1 applies the picture, any other status goes to the Other_Service
 * handler, and a reply that fails to parse shows a server error toast.
 */
package com.selvirel.carmayor.view.person;

import android.view.View;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.AsyncTaskEx;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.util.T;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

/**
 * Sets an uploaded picture as PersonFragment's avatar (index 0) or background (index 1) on the
 * server, then shows it.
 */
class UploadImageTask extends AsyncTaskEx<String, Integer, String> {

	private final PersonFragment mFragment;
	/**
	 * 0 means the avatar and any other value the background; it is sent to the server as the type.
	 */
	private final int mIndex;
	private final String mUrl;

	UploadImageTask(PersonFragment fragment, int index, String url) {
		mFragment = fragment;
		mIndex = index;
		mUrl = url;
	}

	@Override
	protected String handleTask(String... params) throws Exception {
		User user = App.getInstance().getUserService().getCurrentUser();
		return CarmayorSite.getInstance().httpPost(CarmayorSite.ModifyAvatar, "type", String.valueOf(mIndex),
				"imgurl", mUrl, "userid", user.mUserID, "tokenid", user.mTokenID);
	}

	@Override
	protected void onPostExecute(String result) {
		if (mFragment.getActivity() == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(result);
			int status = json.optInt("status");
			// Only the avatar URL is written back to the stored user; the background is only shown
			// in its view.
			if (status == 1) {
				if (mIndex == 0) {
					User user = App.getInstance().getUserService().getCurrentUser();
					user.mAvatar = mUrl;
					App.getInstance().getUserService().setUser(user);
					Picasso.with(mFragment.getActivity()).load(mUrl).placeholder(R.drawable.default_avatar)
							.into(mFragment.avatarImage);
				} else {
					Picasso.with(mFragment.getActivity()).load(mUrl).placeholder(R.drawable.default_bg)
							.into(mFragment.backgroundImage);
				}
			} else {
				App.getInstance().getService("Other_Service", OtherService.class).handleOtherStatus(status, json);
			}
		} catch (Exception e) {
			Log.e("", e);
			T.showLong(mFragment.getActivity(), R.string.server_error);
		} finally {
			// Runs after success, another status or an exception alike, so the progress overlay is
			// hidden whenever the fragment was still attached.
			mFragment.progressContainer.setVisibility(View.GONE);
		}
	}
}
