/*
 * Stand-in for the EaseMob chat SDK 2.x (com.easemob): one chat event and its data (for a new
 * message, the EMMessage).
 */
package com.easemob;

public class EMNotifierEvent {

	public enum Event {
		EventNewMessage
	}

	private final Event mEvent;
	private final Object mData;

	public EMNotifierEvent(Event event, Object data) {
		mEvent = event;
		mData = data;
	}

	public Event getEvent() {
		return mEvent;
	}

	public Object getData() {
		return mData;
	}
}
