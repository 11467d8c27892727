/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob): receives chat events (new messages).
 */
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
