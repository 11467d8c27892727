/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob.chat): hears about contacts (added,
 * deleted, an invitation arriving, agreed, refused).
 */
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {
	void onContactAdded(List<String> usernames);

	void onContactDeleted(List<String> usernames);

	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);

	void onContactRefused(String username);
}
