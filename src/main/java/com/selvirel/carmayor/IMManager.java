package com.selvirel.carmayor;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.exceptions.EaseMobException;
import com.selvirel.carmayor.log.Log;

import java.util.List;

/**
 * The app's entry to the chat service (EaseMob): start-up, the signed-in chat id, unread counts
 * and friend requests.
 */
public class IMManager {

	private static final String PREFS = "im_info";
	private static final String KEY_HXID = "hxid";

	private static IMManager instance;

	private Context mContext;
	private String mHXId;

	public static synchronized IMManager getInstance() {
		if (instance == null) {
			instance = new IMManager();
		}
		return instance;
	}

	/**
	 * Starts the chat SDK; called once from the Application.
	 */
	public void onInit(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		EMChat.getInstance().init(mContext);
		mHXId = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_HXID, "");
	}

	/**
	 * Loads the signed-in user's groups and conversations when the main screen starts.
	 */
	public void start() {
		loadIfLoggedIn();
	}

	public void onStart() {
		loadIfLoggedIn();
	}

	public void onResume() {
		loadIfLoggedIn();
	}

	/**
	 * The main screen is gone: its listeners go with it.
	 */
	public void onDestory() {
		EMContactManager.getInstance().setContactListener(null);
	}

	private void loadIfLoggedIn() {
		if (EMChat.getInstance().isLoggedIn()) {
			EMGroupManager.getInstance().loadAllGroups();
			EMChatManager.getInstance().loadAllConversations();
		}
	}

	/**
	 * Unread chat messages over all conversations of the signed-in user (0 when not signed in).
	 */
	public int getUnreadMsgCountTotal() {
		if (!EMChat.getInstance().isLoggedIn()) {
			return 0;
		}
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}

	/**
	 * Friend invitations not yet answered.
	 */
	public int getUnreadNoticeCount(Context context) {
		Context c = context != null ? context : mContext;
		if (c == null) {
			return 0;
		}
		int count = 0;
		List<InviteMessage> messages = new InviteMessgeDao(c).getMessagesList();
		for (InviteMessage message : messages) {
			if (message.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
				count++;
			}
		}
		return count;
	}

	/**
	 * The chat id of the signed-in user ("" before the first chat sign-in).
	 */
	public String getHXId() {
		return mHXId == null ? "" : mHXId;
	}

	public void setHXId(String hxId) {
		mHXId = hxId;
		if (mContext != null) {
			SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
			editor.putString(KEY_HXID, hxId);
			editor.commit();
		}
	}

	/**
	 * Sends a friend request to a chat user, off the calling thread.
	 */
	public void addFriend(final String hxUserName, final String reason) {
		new Thread("IMManager-addFriend") {
			@Override
			public void run() {
				try {
					EMContactManager.getInstance().addContact(hxUserName, reason);
				} catch (EaseMobException e) {
					Log.e("IMManager", e);
				}
			}
		}.start();
	}
}
