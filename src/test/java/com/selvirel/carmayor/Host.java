package com.selvirel.carmayor;

import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvirel.carmayor.model.BrandModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for tests and the launcher: starts the back-end stand-in once per JVM, launches
 * MainActivity and runs the main looper and the clock while the app's background work answers.
 */
public class Host {

	public final MainActivity activity;

	private Host(MainActivity activity) {
		this.activity = activity;
	}

	/** Launches MainActivity against the back-end stand-in. */
	public static Host launch() {
		// The JVM outlives a test: the ended test's background work still runs and would answer into
		// this test's looper (its screens acting on this test's statics). Let it end, and drop its replies.
		endPreviousRun();
		stubserver.StubServer.ensureStarted().reset();
		// A new process starts with no login screen open (the static outlives a test in the same JVM).
		App.IsOpenLogin = false;
		// ... and with no local broadcast receivers: the support library keeps them in a static
		// singleton, so an earlier test's screens would still hear this test's broadcasts.
		try {
			java.lang.reflect.Field lbm = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
			lbm.setAccessible(true);
			lbm.set(null, null);
			// ... and with a new HTTP client and the site's defaults.
			java.lang.reflect.Field site = com.selvirel.carmayor.service.CarmayorSite.class.getDeclaredField("instance");
			site.setAccessible(true);
			if (site.get(null) != null) {
				((com.selvirel.carmayor.service.CarmayorSite) site.get(null)).dispose();
			}
			site.set(null, null);
			// ... and with no chat database helper (it keeps the ended test's database).
			java.lang.reflect.Field db = com.easemob.chatuidemo.db.DbOpenHelper.class.getDeclaredField("instance");
			db.setAccessible(true);
			db.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		com.selvirel.carmayor.service.CarmayorSite.ClientType = "0";
		com.selvirel.carmayor.service.CarmayorSite.IsVerify = false;
		// The SDK stand-ins keep their state in statics: a new process starts with none of it.
		com.easemob.chat.EMChatManager.resetForTest();
		com.easemob.chat.EMContactManager.resetForTest();
		cn.jpush.android.api.JPushInterface.resetForTest();
		com.umeng.socialize.controller.UMSocialService.clearPostedSharesForTest();
		// The device has an id, as every device has (the app gives it to JPush as the alias).
		android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "5d1f0a3c9e7b2468");
		// The app's own handler would end the JVM on a stray exception; the host reports it instead.
		Thread.setDefaultUncaughtExceptionHandler(null);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		return new Host(controller.get());
	}

	/**
	 * Waits (15 s at most) until the AsyncTask executors have run every task of the ended test, then
	 * drops what the ended test's tasks, threads and views posted to the main looper (as Robolectric
	 * does between tests; nothing of this test is queued yet).
	 */
	private static void endPreviousRun() {
		try {
			Object serial = AsyncTask.SERIAL_EXECUTOR;
			java.lang.reflect.Field active = serial.getClass().getDeclaredField("mActive");
			java.lang.reflect.Field tasks = serial.getClass().getDeclaredField("mTasks");
			active.setAccessible(true);
			tasks.setAccessible(true);
			ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
			long end = System.currentTimeMillis() + 15000;
			while (System.currentTimeMillis() < end) {
				boolean idle;
				synchronized (serial) {
					idle = active.get(serial) == null && ((java.util.Collection<?>) tasks.get(serial)).isEmpty();
				}
				if (idle && pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
					break;
				}
				Thread.sleep(20);
			}
			((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches and runs the start flow (welcome, ad, guide on first run, car welcome) to the main tabs. */
	public static Host launchToMain() {
		Host host = launchToCarWelcome();
		// A person reads the welcome screen while its banners (the home tab's) arrive.
		host.waitFor(() -> App.getInstance().getDataCacheService().get("Product_AdvList") != null);
		host.click(R.id.to_main);
		host.waitFor(() -> host.topIs("MainFragment"));
		return host;
	}

	/** Launches and runs the start flow up to the car welcome screen (where launchToMain presses to_main). */
	public static Host launchToCarWelcome() {
		Host host = launch();
		host.advance(2100);
		host.waitFor(() -> host.top() != null && !host.topIs("WelcomeFragment"));
		host.advance(1600);
		if (host.topIs("GuideFragment")) {
			host.click(R.id.btnStart);
		}
		host.waitFor(() -> host.topIs("CarWelcomeFragment"));
		return host;
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the looper until the condition holds, while background tasks answer (10 s at most). */
	public void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting; screen: " + describe());
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The screen on top of the container. */
	public Fragment top() {
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	public boolean topIs(String simpleName) {
		Fragment top = top();
		return top != null && top.getClass().getSimpleName().equals(simpleName);
	}

	/** A screen by its tag (class name), else the first added one of its class (pages, tabs); null if none. */
	public <T extends Fragment> T fragment(Class<T> type) {
		Fragment tagged = activity.getSupportFragmentManager().findFragmentByTag(type.getName());
		if (tagged != null) {
			return type.cast(tagged);
		}
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		return null;
	}

	/** A view of the top screen, else of the window. */
	public View find(int id) {
		View v = top().getView() == null ? null : top().getView().findViewById(id);
		return v != null ? v : activity.findViewById(id);
	}

	public void click(int id) {
		find(id).performClick();
		idle();
	}

	/** The back key. */
	public void back() {
		activity.onBackPressed();
		idle();
	}

	public void type(int id, String text) {
		((TextView) find(id)).setText(text);
		idle();
	}

	public String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Waits for the web screen on top: the address its web view was given. */
	public String loadedUrl() {
		waitFor(() -> topIs("WebViewFragment"));
		return shadowOf((WebView) find(R.id.webView1)).getLastLoadedUrl();
	}

	/** Opens the login screen from the Mine tab. */
	public void openLogin() {
		click(R.id.tabPreson);
		click(R.id.my_head_login);
		waitFor(() -> topIs("LoginFragment"));
	}

	/** Logs in from the Mine tab as a person would, and waits for the Mine page. */
	public Host login(String phone, String password) {
		openLogin();
		type(R.id.mEditName, phone);
		type(R.id.mEditPwd, password);
		click(R.id.btnLogin);
		waitFor(() -> App.getInstance().getUserService().isLogin() && topIs("MainFragment"));
		return this;
	}

	/** Logs in from the car welcome screen's avatar, and waits for that screen again. */
	public Host loginOnCarWelcome(String phone, String password) {
		click(R.id.roundImage_network);
		waitFor(() -> topIs("LoginFragment"));
		type(R.id.mEditName, phone);
		type(R.id.mEditPwd, password);
		click(R.id.btnLogin);
		waitFor(() -> App.getInstance().getUserService().isLogin() && topIs("CarWelcomeFragment"));
		return this;
	}

	/** Home tab -> the hot brand -> its series -> the model's row: waits for the model's detail. */
	public void openModel(String brand, String series, String model) {
		click(R.id.tabHome);
		waitFor(() -> shown(brand) != null);
		((View) shown(brand).getParent()).findViewById(R.id.cartype_image).performClick();
		waitFor(() -> topIs("SelectBrand") && shown(series) != null);
		View s = shown(series);
		while (!(s.getTag() instanceof BrandModel)) {
			s = (View) s.getParent();
		}
		s.performClick();
		waitFor(() -> topIs("ProductListFragment") && shown(model) != null);
		ListView list = (ListView) find(R.id.listView);
		View row = shown(model);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		list.performItemClick(row, list.getPositionForView(row), 0);
		// the detail has loaded (its name shown) before a person taps buy or add-to-cart
		waitFor(() -> topIs("ProductDetailFragment") && text(R.id.txtProductName_d).equals(model));
	}

	/** Every shown text of the window, in order. */
	public List<String> texts() {
		return texts(activity.getWindow().getDecorView());
	}

	/** Every shown text under the view, in order. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		for (TextView v : textViews(root, new ArrayList<TextView>())) {
			if (v.getText().length() > 0) {
				out.add(v.getText().toString());
			}
		}
		return out;
	}

	/** A shown text view of the top screen whose text contains part; null if none. */
	public TextView shown(String part) {
		return top().getView() == null ? null : shown(top().getView(), part);
	}

	/** The first shown text view under the view whose text contains part; null if none. */
	public static TextView shown(View root, String part) {
		for (TextView v : textViews(root, new ArrayList<TextView>())) {
			if (v.getText().toString().contains(part)) {
				return v;
			}
		}
		return null;
	}

	private static List<TextView> textViews(View v, List<TextView> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView) {
			out.add((TextView) v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				textViews(g.getChildAt(i), out);
			}
		}
		return out;
	}

	public String describe() {
		Fragment top = top();
		return (top == null ? "(none)" : top.getClass().getSimpleName()) + " " + texts();
	}
}
