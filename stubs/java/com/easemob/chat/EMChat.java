/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat): EMChat, the SDK's start-up and
 * sign-in state. The chat service lives in memory, so init has nothing to set up.
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat sInstance = new EMChat();

	public static EMChat getInstance() {
		return sInstance;
	}

	public void init(Context context) {
	}

	public boolean isLoggedIn() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}
}
