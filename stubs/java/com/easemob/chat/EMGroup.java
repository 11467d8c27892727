/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat): a chat group (id, name,
 * description and members, the owner first).
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

	private final String mGroupId;
	private final String mGroupName;
	private String mDescription;
	private final List<String> mMembers;

	EMGroup(String groupId, String groupName, String description, List<String> members) {
		mGroupId = groupId;
		mGroupName = groupName;
		mDescription = description;
		mMembers = new ArrayList<String>(members);
	}

	public String getGroupId() {
		return mGroupId;
	}

	public String getGroupName() {
		return mGroupName;
	}

	/** Changes the description kept for the group. */
	public void setDescription(String description) {
		mDescription = description;
	}

	public synchronized List<String> getMembers() {
		return new ArrayList<String>(mMembers);
	}
}
