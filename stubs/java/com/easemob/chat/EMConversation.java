/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat): the messages exchanged with one
 * user or in one group, in order, with the count of unread received messages.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	private final String mUserName;
	private final boolean mGroup;
	private final List<EMMessage> mMessages = new ArrayList<EMMessage>();
	private int mUnreadMsgCount;

	EMConversation(String userName, boolean group) {
		mUserName = userName;
		mGroup = group;
	}

	/** The other user's name, or the group id. */
	public String getUserName() {
		return mUserName;
	}

	public boolean isGroup() {
		return mGroup;
	}

	synchronized void addMessage(EMMessage message) {
		mMessages.add(message);
		if (message.direct == EMMessage.Direct.RECEIVE && message.isUnread()) {
			mUnreadMsgCount++;
		}
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(mMessages);
	}

	public synchronized EMMessage getLastMessage() {
		return mMessages.isEmpty() ? null : mMessages.get(mMessages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		return mUnreadMsgCount;
	}

	public synchronized void markAllMessagesAsRead() {
		for (EMMessage message : mMessages) {
			message.setUnread(false);
		}
		mUnreadMsgCount = 0;
	}
}
