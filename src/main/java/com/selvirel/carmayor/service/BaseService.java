/*
 * Base for services that report results as property-change events. An event is either broadcast to
 * listeners registered on one lazily built PropertyChangeSupport, or delivered straight to a
 * single listener passed with the call. handleOtherStatus maps the server's negative status codes
 * to named error events. removeBOM strips a leading byte-order mark before JSON parsing.
 */
package com.selvirel.carmayor.service;

import android.text.TextUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.json.JSONObject;

public abstract class BaseService implements Service {
	/**
	 * Created on the first add, so until then the broadcast fire and the remove methods do
	 * nothing.
	 */
	private PropertyChangeSupport mSupport;

	public void addPropertyChangeListener(PropertyChangeListener l) {
		if (mSupport == null) {
			mSupport = new PropertyChangeSupport(this);
		}
		mSupport.addPropertyChangeListener(l);

	}

	@Override
	public void fire(String propertyName, Object newVal) {
		// With a null old value, PropertyChangeSupport always delivers the event, even when the
		// new value repeats.
		fire(propertyName, null, newVal);
	}

	@Override
	public void fire(String propertyName, Object oldVal, Object newVal) {
		if (mSupport != null) {
			mSupport.firePropertyChange(propertyName, oldVal, newVal);
		}
	}

	/**
	 * A null listener is silently skipped; the four-argument form below has no such check.
	 */
	public void fire(PropertyChangeListener l, String propertyName, Object newVal) {
		if (l != null) {
			fire(l, propertyName, null, newVal);
		}
	}

	public void fire(PropertyChangeListener l, String propertyName, Object oldVal, Object newVal) {
		// Calls the one listener directly, bypassing mSupport, so registered listeners never see
		// this event and it runs on the caller's thread.
		l.propertyChange(new PropertyChangeEvent(this, propertyName, oldVal, newVal));
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		if (mSupport != null) {
			mSupport.removePropertyChangeListener(l);
		}
	}

	public void removeAllPropertyChangeListener() {
		if (mSupport != null) {
			// Works over the array returned by getPropertyChangeListeners, so removing entries
			// does not disturb the loop.
			PropertyChangeListener[] listeners = mSupport.getPropertyChangeListeners();
			for (int i = 0; i < listeners.length; i++) {
				PropertyChangeListener listener = listeners[i];
				mSupport.removePropertyChangeListener(listener);
			}
		}
	}

	/**
	 * Only the four listed codes fire anything; json must be non-null. For example, status -899
	 * with msg "x" fires "Pro_TokenTimeout" carrying "x", and a missing msg becomes "".
	 */
	public void handleOtherStatus(int status, JSONObject json) {
		String msg = json.optString("msg");
		switch (status) {
		case -899:
			fire("Pro_TokenTimeout", msg);
			break;
		case -897:
			fire("Pro_ParamsError", msg);
			break;
		case -896:
			fire("Pro_DataError", msg);
			break;
		case -505:
			fire("Pro_InternalError", msg);
			break;
		}
	}

	public void handleOtherStatus(PropertyChangeListener listener, int status, JSONObject json) {
		String msg = json.optString("msg");
		switch (status) {
		case -899:
			fire(listener, "Pro_TokenTimeout", msg);
			break;
		case -897:
			fire(listener, "Pro_ParamsError", msg);
			break;
		case -896:
			fire(listener, "Pro_DataError", msg);
			break;
		case -505:
			fire(listener, "Pro_InternalError", msg);
			break;
		}
	}
	
	public final static String removeBOM(String data) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }

        if (data.startsWith("\ufeff")) {
            return data.substring(1);
        } else {
            return data;
        }
    }
}
