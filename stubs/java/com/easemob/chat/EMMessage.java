/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat): one chat message, with sender,
 * receiver (a user name or a group id), body, string attributes, direction, status and
 * an unread flag.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

public class EMMessage {

	/** Text is the only kind of message here. */
	public enum Type {
		TXT
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public Direct direct;
	public Status status = Status.CREATE;

	private long mMsgTime = System.currentTimeMillis();
	private String mFrom;
	private String mTo;
	private ChatType mChatType = ChatType.Chat;
	private MessageBody mBody;
	private boolean mUnread;
	private final Map<String, String> mAttributes = new HashMap<String, String>();

	private EMMessage(Direct direct) {
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(Direct.SEND);
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(Direct.RECEIVE);
		message.mUnread = true;
		return message;
	}

	/** The copy that the receiver of a sent message gets. */
	EMMessage copyForReceiver() {
		EMMessage copy = createReceiveMessage(Type.TXT);
		copy.mMsgTime = mMsgTime;
		copy.mFrom = mFrom;
		copy.mTo = mTo;
		copy.mChatType = mChatType;
		copy.mBody = mBody;
		copy.status = Status.SUCCESS;
		synchronized (mAttributes) {
			copy.mAttributes.putAll(mAttributes);
		}
		return copy;
	}

	public void addBody(MessageBody body) {
		mBody = body;
	}

	public MessageBody getBody() {
		return mBody;
	}

	public long getMsgTime() {
		return mMsgTime;
	}

	public void setMsgTime(long msgTime) {
		mMsgTime = msgTime;
	}

	public String getFrom() {
		return mFrom;
	}

	public void setFrom(String from) {
		mFrom = from;
	}

	public String getTo() {
		return mTo;
	}

	/** Sets the receiver: a user name, or a group id for a group message. */
	public void setReceipt(String to) {
		mTo = to;
	}

	public ChatType getChatType() {
		return mChatType;
	}

	public void setChatType(ChatType chatType) {
		mChatType = chatType;
	}

	boolean isUnread() {
		return mUnread;
	}

	void setUnread(boolean unread) {
		mUnread = unread;
	}

	public void setAttribute(String name, String value) {
		synchronized (mAttributes) {
			mAttributes.put(name, value);
		}
	}

	public String getStringAttribute(String name, String defaultValue) {
		synchronized (mAttributes) {
			String value = mAttributes.get(name);
			return value != null ? value : defaultValue;
		}
	}
}
