/*
 * Owns the chat contact table, a ConcurrentHashMap seeded with the new-friends entry;
 * getContactList hands out the live map, which UserUtils reads and merges into.
 */
package com.easemob.chatuidemo;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.domain.User;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用的环信帮助类：保存聊天用户（用户名 -> 昵称、头像），供会话列表和聊天界面显示；
 * 其中 "item_new_friends" 是“新的朋友”条目。
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";

	private final Map<String, User> contactList = new ConcurrentHashMap<String, User>();

	public DemoHXSDKHelper() {
		// super() stores this object as the shared helper before the table is seeded.
		super();
		User newFriends = new User(NEW_FRIENDS_USERNAME);
		newFriends.setNick("申请与通知");
		contactList.put(NEW_FRIENDS_USERNAME, newFriends);
	}

	/**
	 * 联系人表，键为环信用户名。
	 */
	public Map<String, User> getContactList() {
		return contactList;
	}
}
