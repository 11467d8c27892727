/*
 * Checks under Robolectric that the start flow reaches the main tabs and that the tabs switch.
 * Each test starts from Host.launchToMain, then reads the app's cache and user service and finds
 * screens by class or by the top screen's simple name.
 */
package com.selvirel.carmayor;

import com.selvirel.carmayor.model.AdsModel;
import com.selvirel.carmayor.view.BuyCarHomeFragment;
import com.selvirel.carmayor.view.MainFragment;
import com.selvirel.carmayor.view.person.CarmineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start flow to the main tabs, and the tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startFlowReachesTheMainTabsWithTheFirstLaunchAd() {
		Host host = Host.launchToMain();
		// The launch ad is read from the data cache under AdvList; the assert message prints its
		// URL if it does not begin with http.
		AdsModel ad = App.getInstance().getDataCacheService().get("AdvList");
		assertTrue(ad.mUrl, ad.mUrl.startsWith("http"));
		assertFalse(App.getInstance().getUserService().isShowGuide());
		BuyCarHomeFragment home = host.fragment(BuyCarHomeFragment.class);
		assertTrue(home.isVisible());
	}

	@Test
	public void tabsSwitchAndMessagesAndCartAskForLogin() {
		Host host = Host.launchToMain();
		// Kept before the tab clicks so that later, with the login screen on top, the test can
		// still check that the tabs screen stays added.
		MainFragment main = (MainFragment) host.activity.getSupportFragmentManager().findFragmentByTag(MainFragment.Tag);
		host.click(R.id.tabPreson);
		assertTrue(host.fragment(CarmineFragment.class).isVisible());
		assertFalse(host.fragment(BuyCarHomeFragment.class).isVisible());

		host.click(R.id.tabMsg);
		// With nobody logged in, the messages tab and the cart tab each put the login screen on
		// top instead of switching tabs.
		assertEquals("LoginFragment", host.top().getClass().getSimpleName());
		host.back();
		assertTrue(host.topIs("MainFragment"));

		host.click(R.id.tabShopCar);
		assertEquals("LoginFragment", host.top().getClass().getSimpleName());
		assertTrue(main.isAdded());
	}
}
