/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat): one chat message, with sender,
 * receiver (a user name or a group id), body, string/int attributes, direction, status and
 * an unread flag.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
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

	private final Type mType;
	private String mMsgId = UUID.randomUUID().toString();
	private long mMsgTime = System.currentTimeMillis();
	private String mFrom;
	private String mTo;
	private ChatType mChatType = ChatType.Chat;
	private MessageBody mBody;
	private boolean mUnread;
	private final Map<String, Object> mAttributes = new HashMap<String, Object>();

	private EMMessage(Type type, Direct direct) {
		mType = type;
		this.direct = direct;
	}

	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.mUnread = true;
		return message;
	}

	/** The copy that the receiver of a sent message gets. */
	EMMessage copyForReceiver() {
		EMMessage copy = createReceiveMessage(mType);
		copy.mMsgId = mMsgId;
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

	public Type getType() {
		return mType;
	}

	public void addBody(MessageBody body) {
		mBody = body;
	}

	public MessageBody getBody() {
		return mBody;
	}

	public String getMsgId() {
		return mMsgId;
	}

	public void setMsgId(String msgId) {
		mMsgId = msgId;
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

	/** The other side of the conversation: the receiver of a sent message, else the sender. */
	public String getUserName() {
		return direct == Direct.SEND || mChatType == ChatType.GroupChat ? mTo : mFrom;
	}

	public ChatType getChatType() {
		return mChatType;
	}

	public void setChatType(ChatType chatType) {
		mChatType = chatType;
	}

	public boolean isUnread() {
		return mUnread;
	}

	public void setUnread(boolean unread) {
		mUnread = unread;
	}

	public void setAttribute(String name, String value) {
		synchronized (mAttributes) {
			mAttributes.put(name, value);
		}
	}

	public void setAttribute(String name, int value) {
		synchronized (mAttributes) {
			mAttributes.put(name, value);
		}
	}

	public String getStringAttribute(String name) throws EaseMobException {
		synchronized (mAttributes) {
			Object value = mAttributes.get(name);
			if (!(value instanceof String)) {
				throw new EaseMobException("attribute " + name + " not found");
			}
			return (String) value;
		}
	}

	public String getStringAttribute(String name, String defaultValue) {
		synchronized (mAttributes) {
			Object value = mAttributes.get(name);
			return value instanceof String ? (String) value : defaultValue;
		}
	}

	public int getIntAttribute(String name, int defaultValue) {
		synchronized (mAttributes) {
			Object value = mAttributes.get(name);
			return value instanceof Integer ? (Integer) value : defaultValue;
		}
	}
}
