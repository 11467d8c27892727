/*
 * Reads chat users from, and merges them into, the contact map owned by the helper singleton,
 * which getInstance creates on first use.
 */
package com.easemob.chatuidemo.utils;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.easemob.chatuidemo.domain.User;

import java.util.Map;

/**
 * 聊天用户信息（昵称、头像）的读写，存在 DemoHXSDKHelper 的联系人表里。
 */
public class UserUtils {

	/**
	 * 按环信用户名取用户信息，没有时返回 null。
	 */
	public static User getUserInfo(String username) {
		if (username == null) {
			return null;
		}
		return getContactList().get(username);
	}

	/**
	 * 保存用户信息；已有的用户只更新传入的非空昵称和头像。
	 */
	public static void saveUserInfo(User user) {
		if (user == null || user.getUsername() == null) {
			return;
		}
		Map<String, User> contacts = getContactList();
		// The lock makes read-then-put-or-merge one step between concurrent savers; a new user
		// object is stored as given.
		synchronized (contacts) {
			User old = contacts.get(user.getUsername());
			if (old == null) {
				contacts.put(user.getUsername(), user);
				return;
			}
			if (user.getNick() != null) {
				old.setNick(user.getNick());
			}
			if (user.getAvatar() != null) {
				old.setAvatar(user.getAvatar());
			}
		}
	}

	private static Map<String, User> getContactList() {
		return ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
	}
}
