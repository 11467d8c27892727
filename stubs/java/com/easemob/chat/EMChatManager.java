/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat): EMChatManager, a chat and sign-in
 * service kept in memory. login accepts any non-empty user name and answers on a background
 * thread, as the SDK does. Each user has their own conversations; a sent message is stored in
 * the sender's conversation and a copy (unread) in the receiver's (each member's, for a group).
 * deliverMessage hands an incoming message to the signed-in user and tells the event listeners.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	/** Sign-in refused: empty user name. */
	private static final int ERROR_INVALID_USER = -1005;
	/** Call needs a signed-in user. */
	private static final int ERROR_NOT_LOGGED_IN = -1001;
	/** The receiving group does not exist. */
	private static final int ERROR_NO_GROUP = -1004;

	private static final EMChatManager sInstance = new EMChatManager();

	private final Object mLock = new Object();
	private String mCurrentUser;
	/** user -> (conversation id -> conversation) */
	private final Map<String, Map<String, EMConversation>> mConversations = new HashMap<String, Map<String, EMConversation>>();
	/** listener -> events it wants (null: all) */
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> mListeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return sInstance;
	}

	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread("EMChatManager-login") {
			@Override
			public void run() {
				if (username == null || username.length() == 0) {
					callback.onError(ERROR_INVALID_USER, "invalid user name");
					return;
				}
				synchronized (mLock) {
					mCurrentUser = username;
				}
				callback.onSuccess();
				EMContactManager.getInstance().onLogin(username);
			}
		}.start();
	}

	public void logout() {
		synchronized (mLock) {
			mCurrentUser = null;
		}
	}

	/** The signed-in user's name, or null. */
	public String getCurrentUser() {
		synchronized (mLock) {
			return mCurrentUser;
		}
	}

	/** Conversations live in memory, so they are always loaded. */
	public void loadAllConversations() {
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		synchronized (mLock) {
			return new Hashtable<String, EMConversation>(conversationsOf(mCurrentUser));
		}
	}

	/** The signed-in user's conversation with a user or in a group, made if it is new. */
	public EMConversation getConversation(String username) {
		synchronized (mLock) {
			return conversation(mCurrentUser, username,
					EMGroupManager.getInstance().getGroup(username) != null);
		}
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	public void registerEventListener(EMEventListener listener) {
		synchronized (mListeners) {
			mListeners.put(listener, null);
		}
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		synchronized (mListeners) {
			mListeners.put(listener, Arrays.asList(events));
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		synchronized (mListeners) {
			mListeners.remove(listener);
		}
	}

	/**
	 * Sends a message from the signed-in user to getTo() (a user, or a group id for a
	 * ChatType.GroupChat message). It is stored at once with status INPROGRESS; on a background
	 * thread the receivers get their copies, the status turns SUCCESS (or FAIL) and the callback
	 * is told.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final String from;
		synchronized (mLock) {
			from = mCurrentUser;
			message.direct = EMMessage.Direct.SEND;
			message.setFrom(from);
			message.setUnread(false);
			message.status = EMMessage.Status.INPROGRESS;
			conversation(from, message.getTo(), message.getChatType() == EMMessage.ChatType.GroupChat)
					.addMessage(message);
		}
		new Thread("EMChatManager-send") {
			@Override
			public void run() {
				if (from == null) {
					fail(message, callback, ERROR_NOT_LOGGED_IN, "not logged in");
					return;
				}
				String to = message.getTo();
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					EMGroup group = EMGroupManager.getInstance().getGroup(to);
					if (group == null) {
						fail(message, callback, ERROR_NO_GROUP, "group not found: " + to);
						return;
					}
					for (String member : group.getMembers()) {
						if (!member.equals(from)) {
							store(member, to, true, message.copyForReceiver());
						}
					}
				} else {
					store(to, from, false, message.copyForReceiver());
				}
				message.status = EMMessage.Status.SUCCESS;
				if (callback != null) {
					callback.onSuccess();
				}
			}
		}.start();
	}

	/**
	 * Hands an incoming message to its receiver, as the chat server does: a group message (its
	 * getTo() is the group id) or one without a receiver goes to the signed-in user. The message
	 * is stored unread in the conversation with its sender (or its group); when the receiver is
	 * the signed-in user, the event listeners hear EventNewMessage on the calling thread.
	 */
	public void deliverMessage(EMMessage message) {
		boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
		String receiver;
		boolean current;
		synchronized (mLock) {
			if (message.getTo() == null) {
				message.setReceipt(mCurrentUser);
			}
			receiver = group ? mCurrentUser : message.getTo();
			current = receiver != null && receiver.equals(mCurrentUser);
		}
		message.direct = EMMessage.Direct.RECEIVE;
		message.status = EMMessage.Status.SUCCESS;
		message.setUnread(true);
		store(receiver, group ? message.getTo() : message.getFrom(), group, message);
		if (current) {
			notifyListeners(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
		}
	}

	private void notifyListeners(EMNotifierEvent event) {
		List<EMEventListener> listeners = new ArrayList<EMEventListener>();
		synchronized (mListeners) {
			for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> e : mListeners.entrySet()) {
				if (e.getValue() == null || e.getValue().contains(event.getEvent())) {
					listeners.add(e.getKey());
				}
			}
		}
		for (EMEventListener listener : listeners) {
			listener.onEvent(event);
		}
	}

	private void fail(EMMessage message, EMCallBack callback, int code, String reason) {
		message.status = EMMessage.Status.FAIL;
		if (callback != null) {
			callback.onError(code, reason);
		}
	}

	private void store(String user, String conversationId, boolean group, EMMessage message) {
		synchronized (mLock) {
			conversation(user, conversationId, group).addMessage(message);
		}
	}

	/** Test hook: a new process starts with nobody signed in, no conversations and no listeners. */
	public static void resetForTest() {
		synchronized (sInstance.mLock) {
			sInstance.mCurrentUser = null;
			sInstance.mConversations.clear();
		}
		synchronized (sInstance.mListeners) {
			sInstance.mListeners.clear();
		}
	}

	private Map<String, EMConversation> conversationsOf(String user) {
		Map<String, EMConversation> map = mConversations.get(user);
		if (map == null) {
			map = new LinkedHashMap<String, EMConversation>();
			mConversations.put(user, map);
		}
		return map;
	}

	private EMConversation conversation(String user, String id, boolean group) {
		Map<String, EMConversation> map = conversationsOf(user);
		EMConversation conversation = map.get(id);
		if (conversation == null) {
			conversation = new EMConversation(id, group);
			map.put(id, conversation);
		}
		return conversation;
	}
}
