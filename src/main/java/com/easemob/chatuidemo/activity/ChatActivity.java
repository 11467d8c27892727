/*
 * Runs one chat screen. onCreate reads the peer or group id and the sender's own name and avatar
 * from the Intent, falling back to the signed-in user, records both in the shared contact table
 * and opens the SDK conversation. refreshMessages is the one path that reloads the conversation
 * into mMessages, marks it read and scrolls to the end; it runs after setup, on resume, on each
 * matching incoming message and after each send outcome. The event listener is only registered
 * between onResume and onPause. A client's successful single-chat send starts a no-reply alarm,
 * and the next message from that peer cancels it, both through the shared App.mAlarmMaps list.
 */
package com.easemob.chatuidemo.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.UserUtils;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.UserTuan;
import com.selvirel.carmayor.receiver.AlarmReceiver;
import com.selvirel.carmayor.service.Constants;
import com.selvirel.carmayor.service.DataCacheService;
import com.selvirel.carmayor.service.OtherService;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 聊天界面：单聊（chatType 1，对方为 toUsername）或群聊（chatType 2，groupId）。
 * 显示会话中的消息，输入框和发送按钮发送文字消息。
 * 用户给商户发消息后，若 App.NotChatTime 内对方没有回复，闹钟广播 Action_HXID 交给 AlarmReceiver 提醒。
 */
public class ChatActivity extends Activity implements View.OnClickListener, EMEventListener {

	/**
	 * Values of the chatType extra; most branches only test for CHATTYPE_GROUP, but the reminder
	 * code requires exactly CHATTYPE_SINGLE.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;

	/** 消息扩展属性：发送者的昵称和头像 */
	private static final String ATTR_NICKNAME = "nickname";
	/**
	 * sendText writes these keys and getNick/getAvatar read them from received messages; changing
	 * one side alone loses the sender's name and avatar.
	 */
	private static final String ATTR_AVATOR = "avator";

	private int mChatType;
	/**
	 * Peer username in a single chat, group id in a group chat; it is the conversation key, the
	 * receipt and the reminder key.
	 */
	private String mToChatUsername;
	/**
	 * Only set for single chats; stays null in group chats.
	 */
	private String mToNickname;
	private String mToAvator;
	/**
	 * Own username, nickname and avatar; each may stay null when neither an extra nor a signed-in
	 * user supplies it.
	 */
	private String mUsername;
	private String mNickname;
	private String mAvator;

	private TextView mTitle;
	private ListView mListView;
	private EditText mEditContent;
	private MessageAdapter mAdapter;
	private EMConversation mConversation;
	/**
	 * Starts empty so the adapter can count it before the first refresh; refreshMessages then
	 * replaces it with the conversation's own list.
	 */
	private List<EMMessage> mMessages = new ArrayList<EMMessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		Intent intent = getIntent();
		// A missing extra means a single chat.
		mChatType = intent.getIntExtra("chatType", CHATTYPE_SINGLE);
		if (mChatType == CHATTYPE_GROUP) {
			mToChatUsername = intent.getStringExtra("groupId");
		} else {
			mToChatUsername = intent.getStringExtra("toUsername");
			mToNickname = intent.getStringExtra("toNickname");
			// toAvator wins over toUserAvator whenever the extra is present, even if it is empty.
			mToAvator = intent.hasExtra("toAvator") ? intent.getStringExtra("toAvator") : intent
					.getStringExtra("toUserAvator");
		}
		// Null when nobody is signed in; the three fields below then rely on their extras alone.
		com.selvirel.carmayor.model.User me = App.getInstance().getUserService().getCurrentUser();
		// hasExtra picks the source, so an extra that is present but null yields null instead of
		// the signed-in user's value.
		mUsername = intent.hasExtra("username") ? intent.getStringExtra("username") : (me != null ? me.mUserNameHX : null);
		mNickname = intent.hasExtra("nickname") ? intent.getStringExtra("nickname") : (me != null ? me.mNickName : null);
		mAvator = intent.hasExtra("avator") ? intent.getStringExtra("avator") : (me != null ? me.mAvatar : null);
		// Finishing here skips all later setup, leaving mConversation and mAdapter null.
		if (TextUtils.isEmpty(mToChatUsername)) {
			finish();
			return;
		}
		// Registers both sides in the contact table so getNick and getAvatar can resolve them; an
		// empty username is ignored and empty nick or avatar never overwrite stored ones.
		saveUser(mToChatUsername, mToNickname, mToAvator);
		saveUser(mUsername, mNickname, mAvator);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.chatSend).setOnClickListener(this);
		View groupDetail = findViewById(R.id.chatGroupDetail);
		groupDetail.setOnClickListener(this);
		// The group-detail button only shows in group chats.
		groupDetail.setVisibility(mChatType == CHATTYPE_GROUP ? View.VISIBLE : View.GONE);
		mTitle = (TextView) findViewById(R.id.txtTitle);
		mTitle.setText(getTitleText());
		mEditContent = (EditText) findViewById(R.id.chatContent);
		mListView = (ListView) findViewById(R.id.chatList);
		mListView.setAdapter(mAdapter = new MessageAdapter());

		mConversation = EMChatManager.getInstance().getConversation(mToChatUsername);
		// The fetch is asynchronous; getNick and getAvatar read whatever Data_Groupuser holds when
		// each row is drawn.
		if (mChatType == CHATTYPE_GROUP && App.getInstance().getUserService().isLogin()) {
			// 群成员的昵称和头像缓存在 Data_Groupuser
			App.getInstance().getService("Other_Service", OtherService.class).asyncGetGroupuser(mToChatUsername);
		}
		refreshMessages();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while visible and removed in onPause.
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
		// Picks up messages that arrived while the listener was unregistered.
		refreshMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.chatSend) {
			sendText(mEditContent.getText().toString());
		} else if (id == R.id.chatGroupDetail) {
			Intent intent = new Intent(this, GroupDetailActivity.class);
			intent.putExtra("groupId", mToChatUsername);
			startActivity(intent);
		}
	}

	/**
	 * 新消息到达（在发送者的线程上）：属于本会话时刷新列表；对方回复了就取消未回复提醒。
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		if (event.getEvent() != EMNotifierEvent.Event.EventNewMessage) {
			return;
		}
		EMMessage message = (EMMessage) event.getData();
		boolean mine;
		// A group message matches when sent to this group id, a single one when it comes from the
		// peer; for example, in a chat with b, a GroupChat message from b is ignored.
		if (mChatType == CHATTYPE_GROUP) {
			mine = message.getChatType() == EMMessage.ChatType.GroupChat
					&& mToChatUsername.equals(message.getTo());
		} else {
			mine = message.getChatType() != EMMessage.ChatType.GroupChat
					&& mToChatUsername.equals(message.getFrom());
		}
		if (!mine) {
			return;
		}
		// The callback runs off the UI thread, so alarm and view work is posted to it.
		runOnUiThread(new Runnable() {
			public void run() {
				// Any incoming message from the peer counts as a reply and cancels its pending
				// no-reply alarm.
				if (mChatType == CHATTYPE_SINGLE) {
					cancelReminder(mToChatUsername);
				}
				refreshMessages();
			}
		});
	}

	private void sendText(String content) {
		// Whitespace-only input is not sent and stays in the field.
		if (TextUtils.isEmpty(content.trim())) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		// Only group chats set a chat type here; setReceipt then addresses either the peer or the
		// group id.
		if (mChatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(content));
		message.setReceipt(mToChatUsername);
		// Own name and avatar travel as attributes, which receivers' getNick and getAvatar check
		// first; null values are left out.
		if (mNickname != null) {
			message.setAttribute(ATTR_NICKNAME, mNickname);
		}
		if (mAvator != null) {
			message.setAttribute(ATTR_AVATOR, mAvator);
		}
		// Cleared as soon as the message is handed to the SDK, before its outcome is known.
		mEditContent.setText("");
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					public void run() {
						// Only a Role_Client user in a single chat sets the reminder; since
						// scheduleReminder keeps an existing entry, repeated sends do not move the
						// deadline, and the current title becomes the disname extra.
						if (mChatType == CHATTYPE_SINGLE && isClient()) {
							scheduleReminder(ChatActivity.this, mToChatUsername, getTitleText());
						}
						refreshMessages();
					}
				});
			}

			@Override
			public void onError(int code, final String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ChatActivity.this, "发送失败" + (TextUtils.isEmpty(error) ? "" : "：" + error),
								Toast.LENGTH_SHORT).show();
						refreshMessages();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// Refreshes at once so the outgoing message shows before either callback refreshes again.
		refreshMessages();
	}

	private void refreshMessages() {
		// Covers calls that come before setup finished, such as after the early finish().
		if (mConversation == null || mAdapter == null) {
			return;
		}
		// Everything shown counts as read, including messages that arrive while the screen is
		// open.
		mConversation.markAllMessagesAsRead();
		mMessages = mConversation.getAllMessages();
		mAdapter.notifyDataSetChanged();
		if (mMessages.size() > 0) {
			// Scrolls to the newest message; with 12 messages the selection is 11.
			mListView.setSelection(mMessages.size() - 1);
		}
	}

	private String getTitleText() {
		if (mChatType == CHATTYPE_GROUP) {
			// Falls back to the chat_group string when the group is not known locally or has no
			// name; a single chat uses toNickname, else getNick without a message, which gives the
			// saved nickname or the username.
			EMGroup group = EMGroupManager.getInstance().getGroup(mToChatUsername);
			return group != null && !TextUtils.isEmpty(group.getGroupName()) ? group.getGroupName()
					: getString(R.string.chat_group);
		}
		return !TextUtils.isEmpty(mToNickname) ? mToNickname : getNick(mToChatUsername, null);
	}

	private static boolean isClient() {
		com.selvirel.carmayor.model.User user = App.getInstance().getUserService().getCurrentUser();
		return user != null && user.mRole == com.selvirel.carmayor.model.User.Role_Client;
	}

	private static void saveUser(String username, String nick, String avatar) {
		if (TextUtils.isEmpty(username)) {
			return;
		}
		// Empty strings become null because saveUserInfo only copies non-null fields onto an
		// existing entry, so an empty nick never erases a saved one.
		User user = new User();
		user.setUsername(username);
		user.setNick(TextUtils.isEmpty(nick) ? null : nick);
		user.setAvatar(TextUtils.isEmpty(avatar) ? null : avatar);
		UserUtils.saveUserInfo(user);
	}

	/** 群成员缓存（Data_Groupuser）中的成员，没有时为 null */
	private static UserTuan getGroupUser(String username) {
		// Linear scan by usernamehx; the first match wins, and a missing cache or null username
		// gives null.
		List<UserTuan> members = App.getInstance().getService("DataCache_Service", DataCacheService.class)
				.get("Data_Groupuser");
		if (members != null && username != null) {
			for (UserTuan member : members) {
				if (username.equals(member.usernamehx)) {
					return member;
				}
			}
		}
		return null;
	}

	/** 昵称：消息带的昵称，其次群成员缓存、已保存的用户信息，最后用户名 */
	private static String getNick(String username, EMMessage message) {
		// Only group messages consult the group cache; a single-chat message without the attribute
		// goes straight to saved info, and a username with nothing stored comes back unchanged.
		String nick = message != null ? message.getStringAttribute(ATTR_NICKNAME, null) : null;
		if (TextUtils.isEmpty(nick) && message != null && message.getChatType() == EMMessage.ChatType.GroupChat) {
			UserTuan member = getGroupUser(username);
			nick = member != null ? member.Name : null;
		}
		if (TextUtils.isEmpty(nick)) {
			User user = UserUtils.getUserInfo(username);
			nick = user != null ? user.getNick() : null;
		}
		return TextUtils.isEmpty(nick) ? username : nick;
	}

	/**
	 * Same lookup order as getNick but with no username fallback: null when nothing is found, and
	 * getView then shows the default head.
	 */
	private static String getAvatar(String username, EMMessage message) {
		String avatar = message != null ? message.getStringAttribute(ATTR_AVATOR, null) : null;
		if (TextUtils.isEmpty(avatar) && message != null && message.getChatType() == EMMessage.ChatType.GroupChat) {
			UserTuan member = getGroupUser(username);
			avatar = member != null ? member.Avator : null;
		}
		if (TextUtils.isEmpty(avatar)) {
			User user = UserUtils.getUserInfo(username);
			avatar = user != null ? user.getAvatar() : null;
		}
		return avatar;
	}

	/**
	 * 给商户 usernamehx 发消息后设提醒：App.NotChatTime 后广播 Action_HXID（extras usernamehx、disname），
	 * 闹钟记在 App.mAlarmMaps（usernamehx、alarm、sender）里。同一商户已有提醒时不再重设。
	 */
	private static void scheduleReminder(Context context, String usernamehx, String disname) {
		// Matched by usernamehx only: an existing entry means an alarm is pending for that peer,
		// and its time is left as it is.
		List<Map<String, Object>> alarms = App.getInstance().mAlarmMaps;
		for (Map<String, Object> map : alarms) {
			if (usernamehx.equals(map.get("usernamehx"))) {
				return;
			}
		}
		Intent intent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
		// The per-peer action and the usernamehx.hashCode() request code keep each peer's
		// PendingIntent separate; for the same peer FLAG_UPDATE_CURRENT reuses it and replaces its
		// extras.
		intent.setAction(Constants.Action_HXID + "_" + usernamehx);
		intent.putExtra("usernamehx", usernamehx);
		intent.putExtra("disname", disname);
		PendingIntent sender = PendingIntent.getBroadcast(context.getApplicationContext(), usernamehx.hashCode(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Wall-clock alarm that wakes the device App.NotChatTime milliseconds after now.
		alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + App.NotChatTime, sender);
		// The AlarmManager and PendingIntent are kept so cancelReminder can cancel exactly this
		// alarm; the list is shared through App, not held by this activity.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("usernamehx", usernamehx);
		map.put("alarm", alarm);
		map.put("sender", sender);
		alarms.add(map);
	}

	/** 对方已回复（主线程）：取消并移除 usernamehx 的提醒 */
	private static void cancelReminder(String usernamehx) {
		List<Map<String, Object>> alarms = App.getInstance().mAlarmMaps;
		// Walks backwards so remove(i) does not skip the next entry; every entry for the peer is
		// cancelled and removed.
		for (int i = alarms.size() - 1; i >= 0; i--) {
			Map<String, Object> map = alarms.get(i);
			if (usernamehx.equals(map.get("usernamehx"))) {
				((AlarmManager) map.get("alarm")).cancel((PendingIntent) map.get("sender"));
				alarms.remove(i);
			}
		}
	}

	/**
	 * Two row layouts chosen by message direction; getItemViewType returns only 0 or 1 to match
	 * getViewTypeCount, so a recycled row always has the layout it was inflated with.
	 */
	private class MessageAdapter extends BaseAdapter {

		private static final int TYPE_RECEIVED = 0;
		private static final int TYPE_SENT = 1;

		/**
		 * Formats like 03-07 14:05.
		 */
		private final SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return mMessages.get(position).direct == EMMessage.Direct.SEND ? TYPE_SENT : TYPE_RECEIVED;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = mMessages.get(position);
			boolean sent = getItemViewType(position) == TYPE_SENT;
			// Only inflated when there is no recycled view; the view type already guarantees the
			// right layout.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(
						sent ? R.layout.row_sent_message : R.layout.row_received_message, parent, false);
			}
			ImageView avatar = (ImageView) convertView.findViewById(R.id.chatAvatar);
			TextView name = (TextView) convertView.findViewById(R.id.chatName);
			TextView content = (TextView) convertView.findViewById(R.id.chatMessage);
			TextView time = (TextView) convertView.findViewById(R.id.chatTime);

			// Sent rows show this screen's own identity, falling back to the chat_me string;
			// received rows resolve the sender through getNick and getAvatar.
			String from = sent ? mUsername : message.getFrom();
			name.setText(sent ? (TextUtils.isEmpty(mNickname) ? getString(R.string.chat_me) : mNickname)
					: getNick(from, message));
			// Non-text bodies show as empty text.
			content.setText(message.getBody() instanceof TextMessageBody ? ((TextMessageBody) message.getBody())
					.getMessage() : "");
			time.setText(mFormat.format(new Date(message.getMsgTime())));
			String url = sent ? mAvator : getAvatar(from, message);
			// An empty url sets the default head directly so a recycled row does not keep the
			// previous avatar; Picasso shows the same head while loading.
			if (!TextUtils.isEmpty(url)) {
				Picasso.with(ChatActivity.this).load(url).placeholder(R.drawable.head_portrait).into(avatar);
			} else {
				avatar.setImageResource(R.drawable.head_portrait);
			}
			return convertView;
		}
	}
}
