/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat): EMContactManager, contact
 * invitations kept by the in-memory chat service. addContact leaves an invitation for the other user, which their
 * contact listener hears when they sign in. Contacts would form when an invitation is accepted,
 * which this app never asks of the SDK (friends live on its own server), so none are kept.
 * raiseContactInvited lets an invitation arrive for the signed-in user now (for tests).
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMContactManager {

	private static final EMContactManager sInstance = new EMContactManager();

	/** user -> (inviter -> reason), invitations not yet answered */
	private final Map<String, Map<String, String>> mInvitations = new HashMap<String, Map<String, String>>();
	private EMContactListener mListener;

	private EMContactManager() {
	}

	public static EMContactManager getInstance() {
		return sInstance;
	}

	public synchronized void setContactListener(EMContactListener listener) {
		mListener = listener;
	}

	public void addContact(String username, String reason) throws EaseMobException {
		String me = currentUser();
		if (username == null || username.equals(me)) {
			throw new EaseMobException("can't add " + username);
		}
		synchronized (this) {
			invitationsOf(username).put(me, reason);
		}
	}

	/** There is no contact to end (see above); like the SDK it needs a signed-in user. */
	public void deleteContact(String username) throws EaseMobException {
		currentUser();
	}

	/** An invitation from {@code username} arrives for the signed-in user now. */
	public void raiseContactInvited(String username, String reason) {
		String me = EMChatManager.getInstance().getCurrentUser();
		EMContactListener listener;
		synchronized (this) {
			invitationsOf(me).put(username, reason);
			listener = mListener;
		}
		if (listener != null) {
			listener.onContactInvited(username, reason);
		}
	}

	/** After sign-in the listener hears the invitations still waiting for the user. */
	void onLogin(String user) {
		Map<String, String> invitations;
		EMContactListener listener;
		synchronized (this) {
			listener = mListener;
			invitations = new LinkedHashMap<String, String>(invitationsOf(user));
		}
		if (listener == null) {
			return;
		}
		for (Map.Entry<String, String> e : invitations.entrySet()) {
			listener.onContactInvited(e.getKey(), e.getValue());
		}
	}

	/** Test hook: a new process starts with no invitations and no listener. */
	public static void resetForTest() {
		synchronized (sInstance) {
			sInstance.mInvitations.clear();
			sInstance.mListener = null;
		}
	}

	private String currentUser() throws EaseMobException {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me == null) {
			throw new EaseMobException("not logged in");
		}
		return me;
	}

	private Map<String, String> invitationsOf(String user) {
		Map<String, String> map = mInvitations.get(user);
		if (map == null) {
			map = new LinkedHashMap<String, String>();
			mInvitations.put(user, map);
		}
		return map;
	}
}
