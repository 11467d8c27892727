/*
 * Chat contact held in the shared contact table, adding an avatar URL and unread count to the SDK
 * contact.
 */
package com.easemob.chatuidemo.domain;

import com.easemob.chat.EMContact;

/**
 * 聊天用户：环信用户名、昵称、头像，以及未读数（"item_new_friends" 条目用它记录未读的好友申请）。
 */
public class User extends EMContact {

	private String avatar;
	private int unreadMsgCount;

	public User() {
	}

	/**
	 * Passes the username to the SDK contact; the no-argument form leaves it for setUsername.
	 */
	public User(String username) {
		super(username);
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
