package com.selvirel.carmayor.service;

import android.app.Activity;

import com.selvirel.carmayor.App;
import com.selvirel.carmayor.model.MemberModel;
import com.selvirel.carmayor.util.MD5Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The service core against the back-end stand-in: account calls, status events, the key rules. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCoreTest {

	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.ensureStarted();
		server.reset();
		App.getInstance().setContext(Robolectric.setupActivity(Activity.class));
	}

	private static String md5(String password) {
		return MD5Util.getMD5String(password).toUpperCase();
	}

	@Test
	public void loginAcceptsTheRightPasswordOnly() throws Exception {
		UserService users = App.getInstance().getUserService();
		JSONObject ok = new JSONObject(users.login("13800000001", md5("123456"), "1"));
		assertEquals(1, ok.getInt("status"));
		assertEquals("hx13800000001", ok.getJSONObject("data").getString("usernamehx"));
		assertTrue(ok.getJSONObject("data").getString("tokenid").length() > 0);

		JSONObject refused = new JSONObject(users.login("13800000001", md5("654321"), "1"));
		assertNotEquals(1, refused.getInt("status"));
		assertTrue(refused.getString("msg").length() > 0);
	}

	@Test
	public void registerChecksTheSmsCodeThenTheNewUserLogsIn() throws Exception {
		UserService users = App.getInstance().getUserService();
		String phone = "13912345678";
		JSONObject sent = new JSONObject(CarmayorSite.getInstance().httpPost(
				"http://www.carsite.example/carmayor/user/getregistercode", "username", phone, "valicodetype", "1"));
		assertEquals(1, sent.getInt("status"));
		String code = server.lastCode(phone);
		assertNotNull(code);
		String wrong = code.equals("000000") ? "111111" : "000000";

		JSONObject refused = new JSONObject(users.register(phone, "新车友", md5("abc123"), wrong, "0"));
		assertNotEquals(1, refused.getInt("status"));
		JSONObject registered = new JSONObject(users.register(phone, "新车友", md5("abc123"), code, "0"));
		assertEquals(1, registered.getInt("status"));
		assertEquals(1, new JSONObject(users.login(phone, md5("abc123"), "1")).getInt("status"));
	}

	@Test
	public void otherStatusesBecomeTheirEvents() throws Exception {
		final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		BaseService service = new DataCacheService();
		int[] statuses = {-899, -897, -896, -505, 0, 1};
		for (int status : statuses) {
			service.handleOtherStatus(events::add, status, new JSONObject().put("msg", "m" + status));
		}
		assertEquals(4, events.size());
		String[] names = {"Pro_TokenTimeout", "Pro_ParamsError", "Pro_DataError", "Pro_InternalError"};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], events.get(i).getPropertyName());
			assertEquals("m" + statuses[i], events.get(i).getNewValue());
		}
		// The listener-less form goes only to registered listeners.
		service.addPropertyChangeListener(events::add);
		service.handleOtherStatus(-899, new JSONObject());
		assertEquals("Pro_TokenTimeout", events.get(4).getPropertyName());
		assertEquals("", events.get(4).getNewValue());
	}

	@Test
	public void keysAreLowerCased() {
		DataCacheService cache = App.getInstance().getDataCacheService();
		MemberModel user = new MemberModel();
		cache.put("Data_User", user);
		assertSame(user, cache.get("data_user"));
		cache.remove("DATA_USER");
		assertEquals(null, cache.get("Data_User"));
		// A miss with a class gives a fresh instance that is not cached.
		assertNotNull(cache.get("Data_User", MemberModel.class));
		assertEquals(null, cache.get("Data_User"));

		assertSame(App.getInstance().getService("User_Service"), App.getInstance().getService("user_service"));
		assertSame(App.getInstance().getUserService(), App.getInstance().getService("USER_SERVICE", UserService.class));
		assertEquals(null, App.getInstance().getService("No_Such_Service"));
	}
}
