/*
 * Lists friend invitation messages read from the local InviteMessgeDao and lets the user accept
 * pending ones. Tapping a row's agree button stores that message in mMessage and asks
 * MessageService to add the sender, with this fragment as the listener. On an Add_Friend_Success
 * event it shows the returned text and reloads the friend list for the listener passed in at
 * construction. It also marks the stored message AGREED in the database, rereads the list and
 * clears the unread count on the "item_new_friends" contact entry.
 */
package com.selvirel.carmayor.view.message.friend;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.User;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.log.Log;
import com.selvirel.carmayor.service.MessageService;
import com.selvirel.carmayor.util.T;
import com.selvirel.carmayor.view.BaseListFragment;
import com.squareup.picasso.Picasso;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class NewFriendsMsgFragment extends BaseListFragment {

	private NewFriendsMsgAdapter mAdapter;
	/**
	 * Replaced as a whole by each DAO read in init and onRefresh; the adapter reads this field on
	 * every call.
	 */
	private List<InviteMessage> mInviteMsgList = new ArrayList<InviteMessage>();
	private InviteMessgeDao mInviteMessgeDao;
	private LinearLayout mProgressContainer;
	private PropertyChangeListener mListener;
	private ListView mListView;
	/**
	 * The invitation whose agree button was tapped last; propertyChange updates this one, so it
	 * must be set before the add request's reply arrives.
	 */
	private InviteMessage mMessage;

	/**
	 * task receives the friend-list reload started after a friend is accepted; FriendsListFragment
	 * passes itself.
	 */
	public NewFriendsMsgFragment(PropertyChangeListener task) {
		super();
		mListener = task;
	}

	/**
	 * Used by the system when it recreates the fragment; no listener is set.
	 */
	public NewFriendsMsgFragment() {
		super();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_new_friend;
	}

	@Override
	protected void init() {
		super.init();
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setAdapter(mAdapter = new NewFriendsMsgAdapter());
		mSwipeLayout.setFooterView(getActivity(), mListView,R.layout.listview_footer);
		mInviteMessgeDao = new InviteMessgeDao(getActivity());
		mInviteMsgList = mInviteMessgeDao.getMessagesList();

		mProgressContainer = (LinearLayout) findViewById(R.id.progressContainer);
		mProgressContainer.setVisibility(View.GONE);

	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		// The progress view is hidden for every event; the success work runs only when a listener
		// was supplied, so a fragment built with the no-argument constructor only hides it.
		mProgressContainer.setVisibility(View.GONE);
		if ("Add_Friend_Success".equals(event.getPropertyName())
				&& mListener != null) {
			T.showLong(getActivity(), (String) event.getNewValue());
			App.getInstance()
					.getService("Message_Service",
							MessageService.class)
					.asyncGetFriendList(mListener, "0", "");

			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// The status is stored as its enum ordinal in the "status" column, then the
					// list is reread so the row shows as agreed.
					mMessage.setStatus(InviteMessage.InviteMesageStatus.AGREED);
					ContentValues values = new ContentValues();
					values.put("status", mMessage
							.getStatus().ordinal());
					mInviteMessgeDao.updateMessage(mMessage.getId(), values);
					onRefresh();
					((User) ((DemoHXSDKHelper) HXSDKHelper.getInstance())
							.getContactList().get("item_new_friends"))
							.setUnreadMsgCount(0);
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// A new DAO is made and the full list reread; the adapter sees the new list because it
		// reads the field each time.
		mInviteMessgeDao = new InviteMessgeDao(getActivity());
		mInviteMsgList = mInviteMessgeDao.getMessagesList();
		mAdapter.notifyDataSetChanged();
		closeLoading();
	}

	class Holder {
		ImageView avator;
		TextView name;
		TextView reason;
		Button status;
	}

	public class NewFriendsMsgAdapter extends BaseAdapter {

		LayoutInflater inflater = getActivity().getLayoutInflater();

		@Override
		public int getCount() {
			return mInviteMsgList.size();
		}

		@Override
		public Object getItem(int position) {
			return mInviteMsgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			// A recycled view without a tag is inflated afresh, since its Holder cannot be
			// recovered from it.
			if (convertView == null || convertView.getTag() == null) {
				convertView = inflater.inflate(R.layout.row_invite_msg, null);
				holder = new Holder();
				holder.avator = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.reason = (TextView) convertView
						.findViewById(R.id.message);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.status = (Button) convertView
						.findViewById(R.id.user_state);
			} else {
				holder = (Holder) convertView.getTag();
			}
			try {
				Picasso.with(getActivity()).load(mInviteMsgList.get(position).getAvator()).placeholder(R.drawable.default_avatar).into(holder.avator);
				holder.reason.setText(mInviteMsgList.get(position).getReason());
				holder.name.setText(mInviteMsgList.get(position).getNickname());
				// Rows the other side has accepted hide the button and show "已同意" (agreed) in the
				// reason line.
				if (mInviteMsgList.get(position).getStatus() == InviteMessage.InviteMesageStatus.BEAGREED) {					
					holder.status.setVisibility(View.INVISIBLE);					
					holder.reason.setText("已同意");
				} else if (mInviteMsgList.get(position).getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED
						|| mInviteMsgList.get(position).getStatus() == InviteMessage.InviteMesageStatus.BEAPPLYED ) {
					
					// Pending invitations and applications get an enabled "同意" (agree) button; an
					// invitation with no reason gets a default reason line.
					holder.status.setVisibility(View.VISIBLE);
					holder.status.setEnabled(true);
					holder.status.setBackgroundResource(android.R.drawable.btn_default);
					holder.status.setText("同意");
					if (mInviteMsgList.get(position).getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED && mInviteMsgList.get(position).getReason() == null) {
						holder.reason.setText("请求加你为好友");
					}

					holder.status.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 同意好友请求
									mMessage=mInviteMsgList.get(position);
									App.getInstance()
									.getService("Message_Service",
											MessageService.class)
									.asyncAddFriend(NewFriendsMsgFragment.this, mInviteMsgList.get(position).getFrom());
									mProgressContainer
											.setVisibility(View.VISIBLE);
									
								}
							});
				} else if (mInviteMsgList.get(position).getStatus() == InviteMessage.InviteMesageStatus.AGREED) {
					// Invitations this user has accepted or refused show a disabled button with
					// the outcome and no background.
					holder.status.setText("已同意");
					holder.status.setBackgroundDrawable(null);
					holder.status.setEnabled(false);
					
					
				} else if (mInviteMsgList.get(position).getStatus() == InviteMessage.InviteMesageStatus.REFUSED) {
					holder.status.setText("已拒绝");
					holder.status.setBackgroundDrawable(null);
					holder.status.setEnabled(false);
				}
			} catch (Exception e) {
				// Any failure while binding is logged and the row is returned partly filled.
				Log.e("",e);
			}

			return convertView;
		}
	}

}
