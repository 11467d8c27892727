/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat): a chat group (id, name,
 * description, owner and members; the owner is a member).
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {

	private final String mGroupId;
	private final String mGroupName;
	private String mDescription;
	private final String mOwner;
	private final List<String> mMembers;

	EMGroup(String groupId, String groupName, String description, String owner, List<String> members) {
		mGroupId = groupId;
		mGroupName = groupName;
		mDescription = description;
		mOwner = owner;
		mMembers = new ArrayList<String>(members);
	}

	public String getGroupId() {
		return mGroupId;
	}

	public String getGroupName() {
		return mGroupName;
	}

	public String getDescription() {
		return mDescription;
	}

	/** Changes the description kept for the group. */
	public void setDescription(String description) {
		mDescription = description;
	}

	public String getOwner() {
		return mOwner;
	}

	public synchronized List<String> getMembers() {
		return new ArrayList<String>(mMembers);
	}
}
