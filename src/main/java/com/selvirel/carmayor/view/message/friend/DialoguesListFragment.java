package com.selvirel.carmayor.view.message.friend;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.domain.User;
import com.easemob.chatuidemo.utils.UserUtils;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.BaseFragment;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Conversation list: every conversation in the chat service, with its name, last message and
 * unread count; tapping a row opens the chat.
 */
public class DialoguesListFragment extends BaseFragment implements AdapterView.OnItemClickListener, EMEventListener {

	private ListView mListView;
	private TextView mEmpty;
	private DialoguesAdapter mAdapter;
	private List<EMConversation> mConversations = new ArrayList<EMConversation>();

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_dialogues;
	}

	@Override
	protected void init() {
		super.init();
		mListView = (ListView) findViewById(R.id.dialoguesList);
		mEmpty = (TextView) findViewById(R.id.dialoguesEmpty);
		mAdapter = new DialoguesAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
		refresh();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	/**
	 * A new message arrives (on the sender's thread): the list is refreshed on the main thread.
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		if (mListView != null) {
			mListView.post(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
		}
	}

	@Override
	public void refresh() {
		if (mAdapter == null) {
			return;
		}
		mConversations.clear();
		if (App.getInstance().getUserService().isLogin()) {
			Map<String, EMConversation> all = EMChatManager.getInstance().getAllConversations();
			if (all != null) {
				for (EMConversation conversation : all.values()) {
					if (conversation.getLastMessage() != null) {
						mConversations.add(conversation);
					}
				}
			}
			// Newest conversation first.
			Collections.sort(mConversations, new Comparator<EMConversation>() {
				@Override
				public int compare(EMConversation lhs, EMConversation rhs) {
					long l = lhs.getLastMessage().getMsgTime();
					long r = rhs.getLastMessage().getMsgTime();
					return l == r ? 0 : (l > r ? -1 : 1);
				}
			});
		}
		mEmpty.setVisibility(mConversations.size() > 0 ? View.GONE : View.VISIBLE);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EMConversation conversation = mConversations.get(position);
		Intent intent = new Intent(App.getInstance().getContext(), ChatActivity.class);
		if (conversation.isGroup()) {
			intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
			intent.putExtra("groupId", conversation.getUserName());
		} else {
			intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
			intent.putExtra("toUsername", conversation.getUserName());
			intent.putExtra("toNickname", getName(conversation));
			intent.putExtra("toAvator", getAvatar(conversation));
			com.selvirel.carmayor.model.User user = App.getInstance().getUserService().getCurrentUser();
			intent.putExtra("username", user.mUserNameHX);
			intent.putExtra("nickname", user.mNickName);
			intent.putExtra("avator", user.mAvatar);
		}
		App.getInstance().getContext().startActivity(intent);
	}

	private String getName(EMConversation conversation) {
		String name = conversation.getUserName();
		if (conversation.isGroup()) {
			EMGroup group = EMGroupManager.getInstance().getGroup(name);
			if (group != null && !TextUtils.isEmpty(group.getGroupName())) {
				return group.getGroupName();
			}
			return name;
		}
		User user = UserUtils.getUserInfo(name);
		if (user != null && !TextUtils.isEmpty(user.getNick())) {
			return user.getNick();
		}
		String nick = getReceivedAttribute(conversation, "nickname");
		return TextUtils.isEmpty(nick) ? name : nick;
	}

	/** An attribute (nickname, avatar) of the other side's latest message that has it; null if none. */
	private static String getReceivedAttribute(EMConversation conversation, String key) {
		List<EMMessage> messages = conversation.getAllMessages();
		for (int i = messages.size() - 1; i >= 0; i--) {
			EMMessage message = messages.get(i);
			String value = message.direct == EMMessage.Direct.RECEIVE ? message.getStringAttribute(key, null) : null;
			if (!TextUtils.isEmpty(value)) {
				return value;
			}
		}
		return null;
	}

	private String getAvatar(EMConversation conversation) {
		if (conversation.isGroup()) {
			return "";
		}
		User user = UserUtils.getUserInfo(conversation.getUserName());
		if (user != null && user.getAvatar() != null) {
			return user.getAvatar();
		}
		String avatar = getReceivedAttribute(conversation, "avator");
		return avatar != null ? avatar : "";
	}

	private static String getContent(EMMessage message) {
		Object body = message.getBody();
		if (body instanceof TextMessageBody) {
			return ((TextMessageBody) body).getMessage();
		}
		return "[消息]";
	}

	private class DialoguesAdapter extends BaseAdapter {
		private SimpleDateFormat mFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

		@Override
		public int getCount() {
			return mConversations.size();
		}

		@Override
		public Object getItem(int position) {
			return mConversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialogues_item, parent, false);
			}
			ImageView avatar = (ImageView) convertView.findViewById(R.id.dialogueAvatar);
			TextView name = (TextView) convertView.findViewById(R.id.dialogueName);
			TextView message = (TextView) convertView.findViewById(R.id.dialogueMessage);
			TextView time = (TextView) convertView.findViewById(R.id.dialogueTime);
			TextView unread = (TextView) convertView.findViewById(R.id.dialogueUnread);

			EMConversation conversation = mConversations.get(position);
			EMMessage last = conversation.getLastMessage();
			name.setText(getName(conversation));
			message.setText(getContent(last));
			time.setText(mFormat.format(new Date(last.getMsgTime())));
			int count = conversation.getUnreadMsgCount();
			if (count > 0) {
				unread.setVisibility(View.VISIBLE);
				unread.setText(String.valueOf(count));
			} else {
				unread.setVisibility(View.GONE);
			}
			String url = getAvatar(conversation);
			if (!TextUtils.isEmpty(url)) {
				Picasso.with(parent.getContext()).load(url).placeholder(R.drawable.head_portrait).into(avatar);
			} else {
				Picasso.with(parent.getContext()).cancelRequest(avatar);
				avatar.setImageResource(R.drawable.head_portrait);
			}
			return convertView;
		}
	}
}
