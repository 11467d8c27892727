/*
 * Checks two rules of the service layer: how BaseService.handleOtherStatus turns server status
 * codes into named property-change events, and how keys are matched case-insensitively, both in
 * DataCacheService and in App's service lookup. Each test runs under Robolectric, with an activity
 * set as the App's context first.
 */
package com.selvirel.carmayor.service;

import android.app.Activity;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.model.MemberModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/** The service core: status events and the key rules (the account calls run in the account jobs' tests). */
@RunWith(RobolectricTestRunner.class)
public class ServiceCoreTest {

	@Before
	public void setUp() {
		App.getInstance().setContext(Robolectric.setupActivity(Activity.class));
	}

	@Test
	public void otherStatusesBecomeTheirEvents() throws Exception {
		final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		BaseService service = new DataCacheService();
		// The first four codes map in order to the four event names below; 0 and 1 raise no event,
		// which is why only 4 events are expected.
		int[] statuses = {-899, -897, -896, -505, 0, 1};
		for (int status : statuses) {
			service.handleOtherStatus(events::add, status, new JSONObject().put("msg", "m" + status));
		}
		assertEquals(4, events.size());
		String[] names = {"Pro_TokenTimeout", "Pro_ParamsError", "Pro_DataError", "Pro_InternalError"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], events.get(i).getPropertyName());
			// The event's new value is the "msg" field, e.g. "m-899" for -899.
			assertEquals("m" + statuses[i], events.get(i).getNewValue());
		}
		// The listener-less form goes only to registered listeners.
		service.addPropertyChangeListener(events::add);
		// With no "msg" in the JSON the new value is "", and the event lands at index 4 after the
		// four earlier ones.
		service.handleOtherStatus(-899, new JSONObject());
		assertEquals("Pro_TokenTimeout", events.get(4).getPropertyName());
		assertEquals("", events.get(4).getNewValue());
	}

	@Test
	public void keysAreLowerCased() {
		DataCacheService cache = App.getInstance().getDataCacheService();
		MemberModel user = new MemberModel();
		cache.put("Data_User", user);
		// Stored as "Data_User", found as "data_user", and removed as "DATA_USER" below.
		assertSame(user, cache.get("data_user"));
		cache.remove("DATA_USER");
		assertEquals(null, cache.get("Data_User"));
		// A miss with a class gives a fresh instance that is not cached.
		assertNotNull(cache.get("Data_User", MemberModel.class));
		// The instance made by the class form of get was not stored, so the plain get still
		// misses.
		assertEquals(null, cache.get("Data_User"));

		// Service names match regardless of case; getUserService returns the same object as the
		// named lookup, and an unknown name gives null.
		assertSame(App.getInstance().getService("User_Service"), App.getInstance().getService("user_service"));
		assertSame(App.getInstance().getUserService(), App.getInstance().getService("USER_SERVICE", UserService.class));
		assertEquals(null, App.getInstance().getService("No_Such_Service"));
	}
}
