/*
 * Shows another member's profile and lets the current user send a friend request or toggle a
 * blacklist flag. init binds the views, hides the content and calls refresh, which asks
 * OtherService for the member. The "Member_Info" event fills the views through loadMemberInfo and
 * swaps the loading view for the content. Blacklist taps go through NearService and are answered
 * by "Pro_Success", "Pro_CantChat" or "Pro_Fail". progressContainer covers profile loading, while
 * mProgressContainer, from the base class, covers blacklist calls.
 */
package com.selvirel.carmayor.view.home.info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.IMManager;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.MemberModel;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.service.NearService;
import com.selvirel.carmayor.service.OtherService;
import com.selvirel.carmayor.util.ScreenTools;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseCommonFragment;
import com.selvirel.carmayor.view.custom.CircleImageView;
import com.selvirel.carmayor.view.custom.switchbutton.SwitchButton;
import com.selvirel.carmayor.view.person.BoundPhoneFragment;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;

public class MemberInfoFragment extends BaseCommonFragment
{
	private ImageView imgBackground;
	private CircleImageView imgAvatar;

	private TextView txtNickName;

	private TextView txtPhone;

	private TextView txtRequirement;

	private TextView txtBatch;

	private Button btnAddFriend;

	private LinearLayout progressContainer;
	private LinearLayout contentContainer;

	private View mBtnAddBlackList;
	private SwitchButton mBtnSwitch;

	/**
	 * refresh and the blacklist request both read "memberid" from these arguments.
	 */
	public static MemberInfoFragment create(String memberid)
	{
		MemberInfoFragment fragment = new MemberInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("memberid", memberid);

		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	protected int getTitleResID()
	{
		return R.string.member_info;
	}

	@Override
	protected int getLayoutID()
	{
		return R.layout.fragment_member_info;
	}

	@Override
	protected void init()
	{
		super.init();

		imgBackground = (ImageView) findViewById(R.id.imgBackground);
		imgAvatar = (CircleImageView) findViewById(R.id.imgAvatar);
		ScreenTools screenTool = ScreenTools.instance(getActivity());
		// Gives the avatar a circular crop with a 1dp white border.
		imgAvatar.setBorderWidth(screenTool.dip2px(1));
		imgAvatar.setBorderColorResource(R.color.white);
		imgAvatar.setDrawType(CircleImageView.DrawType.Circle);

		txtNickName = (TextView) findViewById(R.id.txtNickName);
		txtPhone = (TextView) findViewById(R.id.txtPhone);
		txtRequirement = (TextView) findViewById(R.id.txtRequirement);
		txtBatch = (TextView) findViewById(R.id.txtBatch);

		btnAddFriend = (Button) findViewById(R.id.btnAddFriend);

		progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
		contentContainer = (LinearLayout) findViewById(R.id.contentContainer);
		contentContainer.setVisibility(View.GONE);

		mBtnAddBlackList = (View) findViewById(R.id.btnAddBlackList);
		mBtnAddBlackList.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Sends the opposite of the switch's current state, so an unchecked switch asks to
				// add the member. The switch changes only when "Pro_Success" reports the result.
				mProgressContainer.setVisibility(View.VISIBLE);
				App.getInstance().getService("Near_Service", NearService.class)
						.asyncAddBlackList(MemberInfoFragment.this, getArguments().getString("memberid"), !mBtnSwitch.isChecked());
			}
		});

		mBtnSwitch = (SwitchButton) findViewById(R.id.btnSwitch);

		// Client type "1" hides the blacklist row. Other types keep the row but disable the
		// switch, so it only shows the state and taps go through the row.
		if (CarmayorSite.ClientType == "1")
			mBtnAddBlackList.setVisibility(View.GONE);
		else
			mBtnSwitch.setEnabled(false);

		refresh();
	}

	@Override
	public void refresh()
	{
		// Stays visible until "Member_Info" arrives.
		progressContainer.setVisibility(View.VISIBLE);
		App.getInstance().getService("Other_Service", OtherService.class).asyncGetMateInfo(this, getArguments().getString("memberid"));
	}

	/**
	 * model is final because the friend-button listener captures it.
	 */
	public void loadMemberInfo(final MemberModel model)
	{
		Picasso.with(getActivity()).load(model.mBGurl).placeholder(R.drawable.default_bg).into(imgBackground);

		Picasso.with(getActivity()).load(model.mAvatar).placeholder(R.drawable.default_avatar).into(imgAvatar);

		txtNickName.setText(model.mNickName);
		// Masks the user name as up to its first two characters plus nine asterisks: "ab1234" shows
		// "ab*********". A name containing a space shows a placeholder, and an empty name leaves
		// the field unchanged.
		if (!TextUtils.isEmpty(model.mUserName))
		{
			if (!model.mUserName.contains(" "))
				txtPhone.setText(model.mUserName.substring(0, Math.min(2, model.mUserName.length())) + "*********");
			else
				txtPhone.setText("无");
		}
		// Types 1, 2 and 3 select their own label; any other value falls back to the label for
		// type 1.
		switch (model.mRequirementType)
		{
		case 1:
			txtRequirement.setText(getResources().getString(R.string.buy_car));
			break;
		case 2:
			txtRequirement.setText(getResources().getString(R.string.buy_insurance));
			break;
		case 3:
			txtRequirement.setText(getResources().getString(R.string.buy_mantance));
			break;
		default:
			txtRequirement.setText(getResources().getString(R.string.buy_car));
			break;
		}

		txtBatch.setText(model.mRequirementBatch);

		// Checked only when mIsBlackList is 1.
		mBtnSwitch.setChecked(1 == model.mIsBlackList);

		// The string "1" in mIsFriend hides the button. Otherwise the listener is set again on
		// every load.
		if ("1".equals(model.mIsFriend))
			btnAddFriend.setVisibility(View.GONE);
		else
		{
			btnAddFriend.setVisibility(View.VISIBLE);
			btnAddFriend.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Checks run in this order: phone binding (otherwise it opens
					// BoundPhoneFragment), then a target user name that is non-empty and has no
					// space (the rule used for masking), then the current user's role.
					if (!App.getInstance().getUserService().isbindwithphone())
					{
						T.showShort(getActivity(), getActivity().getString(R.string.Bindwithphone));
						jumpTo(new BoundPhoneFragment());
						return;
					}

					if (TextUtils.isEmpty(model.mUserName) || model.mUserName.contains(" "))
					{
						T.showShort(getActivity(), getActivity().getString(R.string.AddFriendFailure));
						return;
					}

					if (!isMember())
					{
						T.showShort(getActivity(), "你当前为普通商户，不能添加好友");
						return;
					}

					LinearLayout layout = new LinearLayout(getActivity());
					final EditText editText = new EditText(getActivity());
					editText.setText("");
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// The margins are raw pixels, not dp.
					params.setMargins(30, 15, 30, 15);
					editText.setLayoutParams(params);
					editText.setSingleLine(true);
					editText.setFocusable(true);
					editText.setSelectAllOnFocus(true);
					layout.addView(editText);

					new AlertDialog.Builder(getActivity()).setTitle("对方需要你填写验证信息").setView(layout).setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Sends the request with the typed verification text, which may be
							// empty.
							IMManager.getInstance().addFriend(model.mUserName, editText.getText().toString());
						}
					}).show();
				}
			});
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// Calls super first so base-class events are still handled.
		super.propertyChange(event);

		// Handled by its own if; the blacklist results below form a separate else-if chain.
		if ("Member_Info".equalsIgnoreCase(event.getPropertyName()))
		{
			loadMemberInfo((MemberModel) event.getNewValue());

			progressContainer.setVisibility(View.GONE);
			contentContainer.setVisibility(View.VISIBLE);
		}

		if ("Pro_Success".equalsIgnoreCase(event.getPropertyName()))
		{
			mProgressContainer.setVisibility(View.GONE);
			// The event value is the new blacklist state: true checks the switch and shows the
			// "added" toast.
			boolean add = (Boolean) event.getNewValue();
			mBtnSwitch.setChecked(add);
			if (add)
				T.showShort(getActivity(), "已拉黑");
			else
				T.showShort(getActivity(), "取消拉黑成功");
		}
		else if ("Pro_CantChat".equalsIgnoreCase(event.getPropertyName()))
		{
			mProgressContainer.setVisibility(View.GONE);
			T.showShort(getActivity(), "与该团友没有交流权限");
		}
		else if ("Pro_Fail".equalsIgnoreCase(event.getPropertyName()))
		{
			mProgressContainer.setVisibility(View.GONE);
			T.showShort(getActivity(), (String) event.getNewValue());
		}
	}

	/**
	 * Only roles 3 and 1 count as members who may add friends. A current user must exist.
	 */
	public boolean isMember()
	{
		User user = App.getInstance().getUserService().getCurrentUser();

		return 3 == user.mRole || 1 == user.mRole;
	}
}
