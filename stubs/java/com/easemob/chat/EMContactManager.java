/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat): EMContactManager, friends kept by
 * the in-memory chat service. addContact leaves an invitation for the other user, which their
 * contact listener hears when they sign in; accepting makes both users contacts of each other.
 * raiseContactInvited lets an invitation arrive for the signed-in user now (for tests).
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {

	private static final EMContactManager sInstance = new EMContactManager();

	/** user -> contacts */
	private final Map<String, Set<String>> mContacts = new HashMap<String, Set<String>>();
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

	public void acceptInvitation(String username) throws EaseMobException {
		String me = currentUser();
		synchronized (this) {
			if (invitationsOf(me).remove(username) == null) {
				throw new EaseMobException("no invitation from " + username);
			}
			contactsOf(me).add(username);
			contactsOf(username).add(me);
		}
	}

	public void refuseInvitation(String username) throws EaseMobException {
		String me = currentUser();
		synchronized (this) {
			invitationsOf(me).remove(username);
		}
	}

	public void deleteContact(String username) throws EaseMobException {
		String me = currentUser();
		synchronized (this) {
			contactsOf(me).remove(username);
			contactsOf(username).remove(me);
		}
	}

	public List<String> getContactUserNames() throws EaseMobException {
		String me = currentUser();
		synchronized (this) {
			return new ArrayList<String>(contactsOf(me));
		}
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

	/** Test hook: a new process starts with no contacts, invitations or listener. */
	public static void resetForTest() {
		synchronized (sInstance) {
			sInstance.mContacts.clear();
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

	private Set<String> contactsOf(String user) {
		Set<String> set = mContacts.get(user);
		if (set == null) {
			set = new LinkedHashSet<String>();
			mContacts.put(user, set);
		}
		return set;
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
