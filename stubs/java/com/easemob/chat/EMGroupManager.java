/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat): EMGroupManager, the groups kept
 * by the in-memory chat service. createPrivateGroup makes a group with a new id, owned by the
 * signed-in user, whose members are the owner and the given users.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMGroupManager {

	private static final EMGroupManager sInstance = new EMGroupManager();

	private final Map<String, EMGroup> mGroups = new LinkedHashMap<String, EMGroup>();
	private final AtomicLong mNextId = new AtomicLong(System.currentTimeMillis());

	private EMGroupManager() {
	}

	public static EMGroupManager getInstance() {
		return sInstance;
	}

	public EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvite)
			throws EaseMobException {
		String owner = EMChatManager.getInstance().getCurrentUser();
		if (owner == null) {
			throw new EaseMobException("not logged in");
		}
		List<String> all = new ArrayList<String>();
		all.add(owner);
		if (members != null) {
			for (String member : members) {
				if (member != null && !all.contains(member)) {
					all.add(member);
				}
			}
		}
		EMGroup group = new EMGroup(String.valueOf(mNextId.incrementAndGet()), groupName, desc, all);
		synchronized (mGroups) {
			mGroups.put(group.getGroupId(), group);
		}
		return group;
	}

	/** Groups live in memory, so they are always loaded. */
	public void loadAllGroups() {
	}

	public EMGroup getGroup(String groupId) {
		synchronized (mGroups) {
			return mGroups.get(groupId);
		}
	}
}
