/*
 * Drives the app under Robolectric through a Host handle to check the nearby-dealers and
 * nearby-members maps, the quick-buy map with its brand and series picks, the booking detail
 * screen and the paged list of a user's bookings. Results are checked both on screen and in the
 * records StubServer holds. Most tests start from beijing(), which grants location permissions and
 * seeds a last known network fix and a geocoder answer before launching, so the map screens have a
 * position. Map checks move the camera and read on-screen markers through names, marker, pin and
 * infoWindow, while list screens are driven through clickRow and seriesOf on adapter views.
 */
package com.selvirel.carmayor.quick;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.HostGeocoder;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.Host;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.DistributorModel;
import com.selvirel.carmayor.model.MemberModel;
import com.selvirel.carmayor.view.quickbuycar.QuickListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The nearby map, the quick-buy map, the quick-buy detail and my quick-buys. */
@RunWith(RobolectricTestRunner.class)
public class QuickBuyTest {

	@Test
	public void nearbyDealersMapShowsPinsAndInfoWindows() {
		Host host = beijing();
		host.click(R.id.near_merchants);
		openMap(host);
		assertEquals("附近商家", host.text(R.id.txtTitle));
		// The member count comes from the server, so only the sentence shape is matched, with any
		// number of digits.
		host.waitFor(() -> host.text(R.id.txtMsg).matches("已有 \\d+ 位车友通过车市长购车"));
		loadNearFix(host);
		// Four markers means the own position plus three dealers, which only appear once
		// loadNearFix has panned far enough to trigger a load and zoomed out to bring them on
		// screen.
		host.waitFor(() -> markers(host).size() == 4);

		// Own position and the dealers that sell cars within reach: the Audi centre is a VIP dealer.
		assertEquals(Arrays.asList("", "北京大众汽车城", "北京奥迪中心", "北京宝马4S店"), names(markers(host)));
		// Pins are told apart by the centre pixel of their icon, compared with the centre pixel of
		// each drawable.
		assertEquals(colour(R.drawable.location_marker), pin(marker(host, "")));
		assertEquals(colour(R.drawable.vip_pin), pin(marker(host, "北京奥迪中心")));
		assertEquals(colour(R.drawable.normal_pin), pin(marker(host, "北京大众汽车城")));
		assertEquals(colour(R.drawable.normal_pin), pin(marker(host, "北京宝马4S店")));

		// The VIP dealer's window carries an extra "VIP" text, which the ordinary dealer's window
		// on the next line lacks.
		assertEquals(Arrays.asList("北京奥迪中心", "VIP", "奥迪", "4.51km"), infoWindow(host, marker(host, "北京奥迪中心")));
		assertEquals(Arrays.asList("北京宝马4S店", "宝马", "11.85km"), infoWindow(host, marker(host, "北京宝马4S店")));
	}

	@Test
	public void nearbyMembersMapReloadsOnFarMovesAndRecentres() {
		Host host = beijing();
		host.click(R.id.near_teammates);
		openMap(host);
		assertEquals("附近车友", host.text(R.id.txtTitle));

		// The camera check measures from the device's fix: a centre less than 2 km from it is not saved.
		AMap map = ((MapView) host.find(R.id.map)).getMap();
		// This point is about 0.68 km from the fix (0.0058° of latitude is about 0.64 km, plus
		// 0.0026° of longitude at this latitude is about 0.22 km), which is under 2 km, so nothing
		// is saved and the stored latitude keeps its default of 0.
		map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.91, 116.41)));
		host.idle();
		assertEquals(0f, prefs().getFloat("Latitude", 0), 0);

		// One more than 2 km from it is saved and the members around it load.
		loadNearFix(host);
		host.waitFor(() -> markers(host).size() == 6);
		// The stored centre is the northern pan point rather than the fix that loadNearFix returns
		// to, because the return lands within 2 km of the fix.
		assertEquals(39.9267f, prefs().getFloat("Latitude", 0), 1e-4);
		assertEquals(Arrays.asList("", "北京超级车市长", "大众车市长小李", "奥迪车市长老王", "宝马车市长阿杰", "小明"), names(markers(host)));
		Marker xiaoming = marker(host, "小明");
		assertEquals(colour(R.drawable.member), pin(xiaoming));
		// Member distances are shown in metres below one kilometre, while the dealer distances
		// above are shown in km.
		assertEquals(Arrays.asList("小明", "奥迪", "682.68m"), infoWindow(host, xiaoming));

		// A far move saves the new centre and reloads around it.
		map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(31.2304, 121.4737)));
		host.waitFor(() -> names(markers(host)).contains("上海车友阿强"));
		assertEquals(31.2304f, prefs().getFloat("Latitude", 0), 1e-4);
		// The own-position marker ("") is missing here because getMapScreenMarkers returns only
		// markers on screen, and the own position is far off screen after the move to Shanghai.
		assertEquals(Arrays.asList("上海超级车市长", "上海车友阿强"), names(markers(host)));

		// back_location brings the camera back to the own position.
		host.click(R.id.back_location);
		// Only latitude is checked, with a tolerance of 1e-3 degrees (about 110 m).
		assertEquals(39.9042, map.getCameraPosition().target.latitude, 1e-3);
	}

	@Test
	public void backToLocationUsesTheFixThatCameAfterTheMapOpened() {
		Host host = Host.launchToMain();
		host.click(R.id.near_teammates);
		openMap(host);
		AMap map = ((MapView) host.find(R.id.map)).getMap();
		map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.95, 116.4074)));
		// No fix yet: the tap leaves the map where it is.
		host.click(R.id.back_location);
		// With no fix delivered yet, the tap does nothing, so the camera stays at 39.95.
		assertEquals(39.95, map.getCameraPosition().target.latitude, 1e-3);
		// The fix arrives only now, after the map is open. Waiting for the "MyLatitude" key shows
		// the app stored it before the second tap is tried.
		shadowOf((LocationManager) host.activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(beijingFix());
		host.waitFor(() -> prefs().contains("MyLatitude"));
		host.click(R.id.back_location);
		assertEquals(39.9042, map.getCameraPosition().target.latitude, 1e-3);
	}

	@Test
	public void quickMapPicksBrandAndSeriesAndBooks() {
		Host host = quickMap(true);
		// Brand row 1, whose first maker in the drawer must be 华晨宝马, and series index 1 under that
		// maker.
		pickBrandAndSeries(host, 1, "华晨宝马", 1);
		assertEquals("宝马", host.text(R.id.quick_pinpai));
		assertEquals("宝马5系", host.text(R.id.quick_chexi));

		// The series label leads to the brand's series list, and the pick comes back to it.
		host.click(R.id.quick_chexi);
		ListView series = (ListView) host.find(R.id.brandlist);
		host.waitFor(() -> host.topIs("SelectBrand") && series.getAdapter().getCount() > 0);
		// Row 0's series container, first child: the label path reopens the series of the brand
		// already picked.
		seriesOf(series, 0).getChildAt(0).performClick();
		host.waitFor(() -> host.topIs("QuickMapFragment") && host.text(R.id.quick_chexi).equals("宝马3系"));
		assertEquals("宝马", host.text(R.id.quick_pinpai));

		// A later brand and series pick replaces the series picked from the label.
		pickBrandAndSeries(host, 3, "一汽-大众", 1);
		host.waitFor(() -> host.text(R.id.quick_pinpai).equals("大众"));
		assertEquals("迈腾", host.text(R.id.quick_chexi));

		host.click(R.id.quick_button);
		host.waitFor(() -> host.topIs("QuickDeatilFragment"));
		assertEquals("约车成功", Host.toast());
		assertEquals("大众车市长小李", host.text(R.id.quick_name));
		assertEquals("迈腾", host.text(R.id.quick_chexi));
		// One booking is recorded for user 1001. Its third slash-separated part is empty because
		// no model has been chosen yet.
		assertEquals(Arrays.asList("3/302/"), StubServer.ensureStarted().quickBuys("1001"));
	}

	@Test
	public void quickMapRulesAndPromotionPages() throws Exception {
		Host host = quickMap(false);
		host.click(R.id.quick_button);
		// Both the book button and the series label refuse to act until a brand and series are
		// set, and each says so in the same toast.
		assertEquals("请先选择品牌和车系", Host.toast());
		host.click(R.id.quick_chexi);
		assertEquals("请先选择品牌和车系", Host.toast());

		// Opening one brand's series and then another's keeps only the last brand's pick.
		host.click(R.id.quick_pinpai);
		ListView brands = (ListView) host.find(R.id.listView);
		host.waitFor(() -> host.topIs("SelectCarType") && brands.getAdapter() != null && brands.getAdapter().getCount() == 5);
		// Row 3 is tapped twice and then row 1. The drawer wait below requires 华晨宝马 first, so the
		// series pick must come from the last brand tapped.
		clickRow(host, brands, 3);
		clickRow(host, brands, 3);
		clickRow(host, brands, 1);
		ListView drawer = (ListView) host.find(R.id.drawerListView);
		host.waitFor(() -> drawer.getAdapter().getCount() > 0 && "华晨宝马".equals(
				((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.txtCarType)).getText().toString()));
		seriesOf(drawer, 0).getChildAt(0).performClick();
		host.waitFor(() -> host.topIs("QuickMapFragment") && host.text(R.id.quick_chexi).length() > 0);
		assertEquals("宝马", host.text(R.id.quick_pinpai));
		assertEquals("宝马3系", host.text(R.id.quick_chexi));

		// Booking needs a login.
		host.click(R.id.quick_button);
		// Without a login the booking is refused and the screen stays on the quick-buy map.
		assertEquals("请先登录", Host.toast());
		assertTrue(host.topIs("QuickMapFragment"));

		host.click(R.id.quick_song13);
		// The new-car gift page opens without a login, at a fixed URL with no user parameters.
		assertEquals("http://www.promo.example/app/ads/newcargift", host.loadedUrl());
		host.back();

		// Logged in, the gift page is asked for the user's gifts.
		host.back();
		host.login("13800000001", "123456").click(R.id.tabHome);
		host.click(R.id.quick_buycar);
		host.click(R.id.quick_jiang);
		String url = host.loadedUrl();
		// Once logged in, the gift URL carries userid=1001 and a token, which is why only the
		// prefix is compared.
		assertTrue(url, url.startsWith("https://www.promo.example/app/ads/freegift?userid=1001&tokenid="));
		// The page is fetched straight from the URL, and it must greet the user by nickname.
		assertTrue(new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next().contains("小明，以下礼包可领取"));
	}

	@Test
	public void quickDetailPicksModelStartsGroupChatAndOpensProduct() {
		Host host = quickMap(true);
		pickBrandAndSeries(host, 3, "一汽-大众", 0);
		host.click(R.id.quick_button);
		host.waitFor(() -> host.topIs("QuickDeatilFragment"));
		// Booked: the first two plan steps, the second one current.
		assertEquals(View.VISIBLE, host.find(R.id.quick_bu_2).getVisibility());
		assertEquals(View.GONE, host.find(R.id.quick_bu_3).getVisibility());
		assertEquals("车市长响应", host.text(R.id.quick_txt_2));

		host.click(R.id.quick_godetail);
		// Product details need a chosen model first, so the tap only raises a toast and stays on
		// the detail screen.
		assertEquals("请先选择车型", Host.toast());
		assertTrue(host.topIs("QuickDeatilFragment"));

		host.click(R.id.quick_car_type);
		ListView models = (ListView) host.find(R.id.listView);
		host.waitFor(() -> host.topIs("ProductListFragment") && models.getAdapter() != null && models.getAdapter().getCount() > 0);
		clickRow(host, models, 0);
		host.waitFor(() -> host.topIs("QuickDeatilFragment") && host.text(R.id.quick_car_type).length() > 0);
		String model = host.text(R.id.quick_car_type);
		assertTrue(model, model.startsWith("速腾"));
		// Picking a model fills in the booking record's third part. The wait ends once the record
		// no longer ends with "/", and split("/")[2] then gives that id. For example, "3/302/"
		// becomes "3/302/<id>".
		host.waitFor(() -> !StubServer.ensureStarted().quickBuys("1001").get(0).endsWith("/"));
		String carId = StubServer.ensureStarted().quickBuys("1001").get(0).split("/")[2];

		host.click(R.id.quick_lianxi);
		Intent chat = waitForStarted(host);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat intent must carry chatType 2 together with the group id.
		assertEquals(2, chat.getIntExtra("chatType", 0));
		String groupId = chat.getStringExtra("groupId");
		EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
		// The group is named after the chosen model wrapped in single quotes, followed by 群聊.
		assertEquals("'" + model + "'群聊", group.getGroupName());
		host.waitFor(() -> StubServer.ensureStarted().groupField(groupId, "carid") != null);
		assertEquals(carId, StubServer.ensureStarted().groupField(groupId, "carid"));
		// The server stores the group's car id and its member ids as a JSON array of three user
		// ids.
		assertEquals("[\"1001\",\"1004\",\"1007\"]", StubServer.ensureStarted().groupField(groupId, "members"));

		// The group-buy's nearby members map, and the chosen model's product page.
		host.click(R.id.quick_you);
		host.waitFor(() -> host.topIs("HomeMapFragment") && host.text(R.id.txtTitle).equals("附近车友"));
		host.activity.onBackPressed();
		host.waitFor(() -> host.topIs("QuickDeatilFragment"));
		host.click(R.id.quick_godetail);
		host.waitFor(() -> host.topIs("ProductDetailFragment") && host.text(R.id.txtProductName_d).length() > 0);
		assertTrue(host.text(R.id.txtProductName_d), host.text(R.id.txtProductName_d).contains(model));
	}

	@Test
	public void myQuickBuysPageOpenAndDelete() {
		Host host = quickMap(true);
		pickBrandAndSeries(host, 3, "一汽-大众", 0);
		for (int i = 0; i < 11; i++) {
			host.click(R.id.quick_button);
			host.waitFor(() -> host.topIs("QuickDeatilFragment"));
			host.activity.onBackPressed();
			host.waitFor(() -> host.topIs("QuickMapFragment"));
		}
		assertEquals(11, StubServer.ensureStarted().quickBuys("1001").size());
		host.back();
		host.click(R.id.tabPreson);
		host.click(R.id.my_quick);
		ListView list = (ListView) host.find(R.id.listView);
		host.waitFor(() -> host.topIs("QuickListFragment") && list.getAdapter() != null && list.getAdapter().getCount() == 10);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("大众", ((TextView) first.findViewById(R.id.quick_brand)).getText().toString());
		assertEquals("速腾", ((TextView) first.findViewById(R.id.quick_chexi)).getText().toString());
		assertEquals("大众车市长小李", ((TextView) first.findViewById(R.id.quick_user)).getText().toString());
		assertEquals("北京", ((TextView) first.findViewById(R.id.quick_state1)).getText().toString());

		// The next page holds the rest; after it there is nothing more.
		QuickListFragment screen = host.fragment(QuickListFragment.class);
		// The first onLoad fetches the remaining booking, giving 11 rows. A second onLoad, given
		// 500 ms, must leave the count at 11.
		screen.onLoad();
		host.waitFor(() -> list.getAdapter().getCount() == 11);
		screen.onLoad();
		host.advance(500);
		host.waitFor(() -> list.getAdapter().getCount() == 11);

		// Deleting the top row must remove the booking both on the server and in the list,
		// bringing each down to 10.
		list.getAdapter().getView(0, null, list).findViewById(R.id.quick_delects).performClick();
		host.waitFor(() -> StubServer.ensureStarted().quickBuys("1001").size() == 10 && list.getAdapter().getCount() == 10);

		clickRow(host, list, 0);
		host.waitFor(() -> host.topIs("QuickDeatilFragment") && host.text(R.id.quick_name).equals("大众车市长小李"));
		assertEquals("速腾", host.text(R.id.quick_chexi));
		assertEquals("车市长响应", host.text(R.id.quick_txt_2));

		// The leader's reviews: their count, and the list behind it.
		assertEquals("2", host.text(R.id.comment_num));
		host.click(R.id.Usertuan);
		host.waitFor(() -> host.topIs("CommentListFragment") && host.texts().contains("速腾性价比很高，团购价满意。"));
		assertTrue(host.texts().contains("等车时间有点长。"));
	}

	@Test
	public void myQuickBuysEmptyWhenNoneBooked() {
		Host host = Host.launchToMain().login("13800000002", "123456");
		host.click(R.id.my_quick);
		ListView list = (ListView) host.find(R.id.listView);
		host.waitFor(() -> host.topIs("QuickListFragment") && list.getAdapter() != null);
		host.advance(500);
		// Waiting for the "Data_QuickList" cache entry shows the load has finished, so an empty
		// adapter means no bookings rather than a load still running.
		host.waitFor(() -> App.getInstance().getDataCacheService().get("Data_QuickList") != null);
		assertEquals(0, list.getAdapter().getCount());
	}

	// ------------------------------------------------------------------ helpers

	/** The device reports a fix at Tiananmen, Beijing (network provider), which the geocoder names; then the main tabs. */
	/** A network fix in central Beijing, taken now. */
	private static Location beijingFix() {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(39.9042);
		l.setLongitude(116.4074);
		// The fix is stamped with the current clock time.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	private static Host beijing() {
		Application app = RuntimeEnvironment.getApplication();
		// Permissions, the last known network fix and the geocoder answer are all set before
		// launching, so they are in place when the main screen starts.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, beijingFix());
		Address a = new Address(Locale.CHINA);
		a.setCountryName("中国");
		a.setAdminArea("北京市");
		a.setLocality("北京市");
		// Every reverse-geocode lookup returns this one Beijing address.
		shadowOf(HostGeocoder.getGeocoder(app)).setFromLocation(Collections.singletonList(a));
		return Host.launchToMain();
	}

	/** The quick-buy map from the home tab, logged in as 小明 (user 1001) or not. */
	private static Host quickMap(boolean login) {
		Host host = beijing();
		if (login) {
			host.login("13800000001", "123456");
			host.click(R.id.tabHome);
		}
		host.click(R.id.quick_buycar);
		host.waitFor(() -> host.topIs("QuickMapFragment"));
		return host;
	}

	/** Brand label -> SelectCarType: the brand row, then a series of its first maker in the drawer, once that maker shows. */
	private static void pickBrandAndSeries(Host host, int brand, String maker, int series) {
		host.click(R.id.quick_pinpai);
		ListView brands = (ListView) host.find(R.id.listView);
		host.waitFor(() -> host.topIs("SelectCarType") && brands.getAdapter() != null && brands.getAdapter().getCount() == 5);
		clickRow(host, brands, brand);
		ListView drawer = (ListView) host.find(R.id.drawerListView);
		host.waitFor(() -> drawer.getAdapter().getCount() > 0 && maker.equals(
				((TextView) drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.txtCarType)).getText().toString()));
		seriesOf(drawer, 0).getChildAt(series).performClick();
		host.waitFor(() -> host.topIs("QuickMapFragment") && host.text(R.id.quick_chexi).length() > 0);
	}

	/** Waits for the map's first load (its saved centre, none yet). */
	private static void openMap(Host host) {
		// The progress container going GONE marks the end of the map's first load.
		host.waitFor(() -> host.topIs("HomeMapFragment") && host.find(R.id.progressContainer).getVisibility() == View.GONE);
	}

	/** Pans 2.5 km north of the device's fix, where nearby results load, then back to the fix, and pinches out. */
	private static void loadNearFix(Host host) {
		AMap map = ((MapView) host.find(R.id.map)).getMap();
		// 0.0225° of latitude is about 2.5 km, which is past the 2 km threshold, so this pan saves
		// a centre and loads nearby results.
		map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.9267, 116.4074)));
		// Idling lets the camera check run at the northern point before the camera returns to the
		// fix.
		host.idle();
		map.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.9042, 116.4074)));
		zoomOut(host);
	}

	private static ViewGroup seriesOf(ListView list, int maker) {
		// A maker row's subContainer holds one child view per series, which callers click by
		// index.
		return (ViewGroup) list.getAdapter().getView(maker, null, list).findViewById(R.id.subContainer);
	}

	private static void clickRow(Host h, ListView list, int pos) {
		View v = list.getAdapter().getView(pos, null, list);
		// The adapter's own item id is passed so the list's item-click listener sees the same
		// arguments a real tap would give.
		list.performItemClick(v, pos, list.getAdapter().getItemId(pos));
		h.idle();
	}

	private static SharedPreferences prefs() {
		// The map tests read the saved "Latitude" and the device's "MyLatitude" from this
		// preference file.
		return App.getInstance().getSharedPreferences("user_info", Context.MODE_PRIVATE);
	}

	/** Markers on screen, own position first, then by their order on the map. */
	private static List<Marker> markers(Host host) {
		return ((MapView) host.find(R.id.map)).getMap().getMapScreenMarkers();
	}

	/** Pinch out, so that all markers within ~10 km are on screen (the centre stays). */
	private static void zoomOut(Host host) {
		((MapView) host.find(R.id.map)).getMap().moveCamera(CameraUpdateFactory.zoomTo(10));
		// Idling lets the app react to the zoom before markers are read.
		host.idle();
	}

	/** The names the markers stand for, sorted ("" is the own position). */
	private static List<String> names(List<Marker> markers) {
		List<String> out = new ArrayList<String>();
		for (Marker m : markers) {
			Object o = m.getObject();
			out.add(o instanceof DistributorModel ? ((DistributorModel) o).mDistributorName
					: o instanceof MemberModel ? ((MemberModel) o).mNickName : "");
		}
		// Sorting makes the result independent of marker order. The own position's "" sorts first,
		// which is why the expected lists start with it.
		Collections.sort(out);
		return out;
	}

	private static Marker marker(Host host, String name) {
		for (Marker m : markers(host)) {
			// names is reused on a one-element list to map a marker to its name. With duplicate
			// names, the first match is returned.
			if (names(Collections.singletonList(m)).get(0).equals(name)) {
				return m;
			}
		}
		// A missing marker fails the test with its name in the message.
		throw new AssertionError("no marker " + name);
	}

	/** The centre colour of the marker's icon. */
	private static int pin(Marker m) {
		// Only the marker's first icon is sampled, at its centre pixel.
		Bitmap b = m.getIcons().get(0).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static int colour(int drawable) {
		// The drawable is decoded from app resources so its centre pixel can be compared with a
		// marker's pin.
		Bitmap b = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Taps the marker's pin: the texts its info window shows. */
	private static List<String> infoWindow(Host host, Marker m) {
		// Texts are counted before the window opens. The window's texts are then taken as those
		// added after that count, which relies on them appearing last in host.texts().
		int before = host.texts().size();
		m.showInfoWindow();
		host.idle();
		List<String> texts = host.texts();
		List<String> shown = new ArrayList<String>(texts.subList(before, texts.size()));
		// The window is hidden again so the next call starts from the same texts.
		m.hideInfoWindow();
		host.idle();
		return shown;
	}

	private static Intent waitForStarted(Host host) {
		// A one-element array holds the intent, because a lambda cannot assign a local.
		// getNextStartedActivity takes the intent off the queue, so the non-null one has to be
		// kept as it arrives.
		final Intent[] started = new Intent[1];
		host.waitFor(() -> (started[0] = shadowOf(host.activity).getNextStartedActivity()) != null);
		return started[0];
	}
}
