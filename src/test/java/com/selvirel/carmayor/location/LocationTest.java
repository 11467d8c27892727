/*
 * Robolectric tests for the city shown on the home screen and the city choice of a new account. A
 * location fix is faked by giving the app's geocoder a prepared address and feeding a location to
 * the shadow LocationManager. The tests then check the city label, the saved preferences and the
 * user fields on the test server. The registration test walks the sign-up flow until the app
 * requires a city, filters the downloaded city list and picks one.
 */
package com.selvirel.carmayor.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.HostGeocoder;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.Host;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.city.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Locale;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Locate me, choose city. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	/**
	 * The account the first two tests log in or check on the server.
	 */
	private static final String PHONE = "13800000001";

	private static StubServer server() {
		return StubServer.ensureStarted();
	}

	private static Address place(String province, String city, double lat, double lng) {
		Address a = new Address(Locale.CHINA);
		a.setCountryName("中国");
		a.setAdminArea(province);
		a.setLocality(city);
		// The address line is province plus city, or the province alone when the city is null; the
		// second test uses that case.
		a.setAddressLine(0, province + (city == null ? "" : city));
		a.setLatitude(lat);
		a.setLongitude(lng);
		return a;
	}

	/** The device gets a fix at this point, and the host's geocoder names the place. */
	private static void giveFix(Host host, Address place) {
		// The geocoder answer is set before the fix arrives, so turning the fix into a place name
		// finds this address.
		shadowOf(HostGeocoder.getGeocoder(host.activity)).setFromLocation(Collections.singletonList(place));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(place.getLatitude());
		fix.setLongitude(place.getLongitude());
		// A 30 m accuracy and the current time give a fresh, precise network fix.
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	private static SharedPreferences prefs(Host host) {
		return host.activity.getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	@Test
	public void locateMeShowsTheCityAndUploadsTheLocationWhenLoggedIn() {
		Host host = Host.launchToMain().login(PHONE, "123456");
		host.click(R.id.tabHome);
		giveFix(host, place("上海市", "上海市", 31.2304, 121.4737));
		host.click(R.id.city);
		// The label drops the suffix the geocoder's city name carries; the province-only test
		// shows the same for a province.
		host.waitFor(() -> "上海".equals(host.text(R.id.city)));
		// The upload is checked on the server's user record, within 0.001 degrees.
		host.waitFor(() -> Math.abs(Double.parseDouble(server().userField(PHONE, "lat")) - 31.2304) < 1e-3);
		assertEquals(121.4737, Double.parseDouble(server().userField(PHONE, "lng")), 1e-3);
		assertEquals("上海", prefs(host).getString("MyCity", ""));
	}

	@Test
	public void aFixWithOnlyAProvinceNamesTheProvinceAndIsNotUploadedWhenLoggedOut() {
		Host host = Host.launchToMain();
		giveFix(host, place("广东省", null, 23.1291, 113.2644));
		host.click(R.id.city);
		host.waitFor(() -> "广东".equals(host.text(R.id.city)));
		// Gives any upload time to happen before the server is checked.
		host.advance(500);
		assertFalse(App.getInstance().getUserService().isLogin());
		// The server's latitude for this user is still its preset value, since nothing was
		// uploaded while logged out.
		assertEquals(39.91, Double.parseDouble(server().userField(PHONE, "lat")), 1e-6);
	}

	@Test
	public void aNewUserWithoutCityChoosesOneFromTheDownloadedList() {
		String phone = "13900000088";
		Host host = Host.launchToCarWelcome();
		// Sign up on the welcome screen (avatar -> login -> register); the new account has no city yet.
		host.click(R.id.roundImage_network);
		host.waitFor(() -> host.topIs("LoginFragment"));
		host.click(R.id.txtRegister);
		host.waitFor(() -> host.topIs("RegisterFragment"));
		host.type(R.id.editPhone, phone);
		host.type(R.id.editNickName, "新车友");
		host.type(R.id.editPassword, "abc123");
		host.click(R.id.btnSendCode);
		host.waitFor(() -> server().lastCode(phone) != null);
		host.type(R.id.editVerifycode, server().lastCode(phone));
		host.click(R.id.btnRegister);

		// The new account has no city, so registration ends on the city page with a prompt.
		host.waitFor(() -> host.topIs("CityFragment"));
		assertEquals("首次进入请选择城市", Host.toast());
		ListView list = (ListView) host.find(R.id.listView1);
		// Waits until the downloaded cities fill the list beyond its header row.
		host.waitFor(() -> list.getAdapter().getCount() > 1 && host.texts().contains("北京"));
		assertTrue(host.texts().toString(), host.texts().contains("上海"));
		assertTrue(names(list).contains("杭州"));

		// Back is refused until a city is chosen.
		host.back();
		// The back press is refused, so the city page stays on top.
		assertTrue(host.topIs("CityFragment"));

		host.type(R.id.editSearch, "杭");
		// Typing one character filters the list to the single matching city below the header.
		assertEquals(Collections.singletonList("杭州"), names(list));
		// Position 1 is the first city; position 0 is the header.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("杭州", ((TextView) row.findViewById(R.id.txtCity)).getText().toString());
		assertFalse(host.texts().contains("北京"));

		// The geocoder is primed before the click, because choosing a city looks up its
		// coordinates; the saved latitude checked below comes from this address.
		shadowOf(HostGeocoder.getGeocoder(host.activity)).setFromLocation(
				Collections.singletonList(place("浙江省", "杭州市", 30.2741, 120.1551)));
		list.performItemClick(row, 1, 1);
		host.waitFor(() -> host.topIs("CarWelcomeFragment"));
		host.waitFor(() -> "上传城市成功".equals(Host.toast()));
		host.waitFor(() -> "杭州".equals(prefs(host).getString("RegisterCity", "")));

		// The server stores the city's id, and the preferences keep the name, that id and the
		// coordinates.
		assertEquals("5", server().userField(phone, "city"));
		assertEquals("杭州", prefs(host).getString("City", ""));
		assertEquals("5", prefs(host).getString("City_ID", ""));
		assertEquals(30.2741, prefs(host).getFloat("Latitude", 0), 1e-3);

		host.click(R.id.to_main);
		host.waitFor(() -> host.topIs("MainFragment"));
		assertEquals("杭州", host.text(R.id.city));
	}

	/** The city names of the list below its header. */
	private static java.util.List<String> names(ListView list) {
		java.util.List<String> out = new java.util.ArrayList<String>();
		// Starts at 1 to skip the header row, which is not a City item.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			out.add(((City) list.getAdapter().getItem(i)).mName);
		}
		return out;
	}
}
