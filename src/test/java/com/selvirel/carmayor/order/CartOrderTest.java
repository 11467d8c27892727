package com.selvirel.carmayor.order;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alipay.sdk.app.PayTask;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.Host;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart and the checkout with Alipay and WeChat (both answer unpaid). */
@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {

	static final String A4L = "奥迪A4L 2016款 1.6L 标准型";

	// ----- the way a person reaches things -----

	static void addToCart(Host host) {
		host.click(R.id.btnAddShopCar_d);
		host.waitFor(() -> "已加入购物车".equals(Host.toast()));
	}

	/** The cart button of the detail screen: back to the main tabs, on the cart. */
	static void toCart(Host host) {
		host.click(R.id.btnShopping_d);
		host.waitFor(() -> host.topIs("MainFragment") && host.shown(A4L) != null);
	}

	/** Pause and resume, as when the payment app hands back to this one, until the screen shows the result. */
	static void returnFromPayApp(Host host, String result) {
		host.waitFor(() -> {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.activity);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(host.activity);
			host.idle();
			return result.equals(Host.toast());
		});
	}

	static void popupClick(Host host, int id) {
		PopupWindow w = Host.popup();
		assertTrue(w.isShowing());
		w.getContentView().findViewById(id).performClick();
		host.idle();
	}

	static View cartView(Host host) {
		return host.fragment(com.selvirel.carmayor.view.shopcar.ShopCarFragment.class).getView();
	}

	@Test
	public void cartListsWhatTheDetailAddedOpensItsRowAndDeletes() {
		Host host = Host.launchToMain().login("13800000001", "123456");
		host.openModel("奥迪", "奥迪A4L", A4L);
		addToCart(host);
		toCart(host);
		View cart = cartView(host);
		String rows = Host.texts(cart).toString();
		assertTrue(rows, rows.contains(A4L) && rows.contains("1,000.00") && rows.contains("整车")
				&& rows.contains("厂商指导价:  27.28万"));

		// a car's quantity is fixed
		clickInRow(cart, A4L, R.id.btnAdd_c);
		assertEquals("该商品数量不可修改", Host.toast());

		// a row opens the product detail of that model
		clickInRow(cart, A4L, R.id.shopitem);
		host.idle();
		host.waitFor(() -> host.topIs("ProductDetailFragment") && host.shown(A4L) != null);
		host.back();

		// delete: the row leaves, and the cart is empty on the server too
		clickInRow(cart, A4L, R.id.btnDel_c);
		host.waitFor(() -> Host.shown(cartView(host), A4L) == null);
		// and it stays gone when the cart is fetched again
		Object before = App.getInstance().getDataCacheService().get("Date_CarShopList");
		host.click(R.id.tabHome);
		host.click(R.id.tabShopCar);
		host.waitFor(() -> App.getInstance().getDataCacheService().get("Date_CarShopList") != before);
		host.advance(100);
		assertNull(Host.shown(cartView(host), A4L));
		assertTrue(Collections.disjoint(stubserver.StubServer.ensureStarted().clearSecrets(),
				Arrays.asList("shopping/addtoshopcar", "shopping/turntoshopcar", "shopping/delgoodshopcar")));
	}

	/** Clicks the view with this id in the list row that shows the text. */
	static void clickInRow(View root, String rowText, int id) {
		View v = Host.shown(root, rowText);
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		v.findViewById(id).performClick();
	}

	@Test
	public void settleConfirmAndPayWithAlipayShowsTheCancelledPayment() {
		Host host = Host.launchToMain().login("13800000001", "123456");
		host.openModel("奥迪", "奥迪A4L", A4L);
		addToCart(host);
		toCart(host);
		clickInRow(cartView(host), A4L, R.id.btnSettlement);
		host.waitFor(() -> host.topIs("ConfirmOrderFragment"));
		String shown = Host.texts(host.top().getView()).toString();
		assertTrue(shown, shown.contains("小明") && shown.contains("13800000001") && shown.contains(A4L)
				&& shown.contains("1,000.00"));

		host.click(R.id.btnSettlement);
		// the order is generated and leaves the cart; the pay choice opens
		host.waitFor(() -> Host.shown(cartView(host), A4L) == null);
		popupClick(host, R.id.btnTop);
		returnFromPayApp(host, "取消支付");
		assertTrue(PayTask.getLastOrderInfoForTest().contains("total_fee=\"1000.00\""));
		assertTrue(host.topIs("MainFragment"));
	}

	@Test
	public void payWithWeChatShowsTheCancelledPaymentFromTheEntryActivity() {
		Host host = Host.launchToMain().login("13800000001", "123456");
		host.openModel("奥迪", "奥迪A4L", A4L);
		addToCart(host);
		toCart(host);
		clickInRow(cartView(host), A4L, R.id.btnSettlement);
		host.waitFor(() -> host.topIs("ConfirmOrderFragment"));
		host.click(R.id.btnSettlement);
		host.waitFor(() -> Host.shown(cartView(host), A4L) == null);
		popupClick(host, R.id.btnBottom);
		// WeChat answers by starting the app's entry Activity; it hands the answer on as a local broadcast
		host.waitFor(() -> shadowOf((Application) RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent wx = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
		host.idle();
		returnFromPayApp(host, "取消支付");
		assertTrue(host.topIs("MainFragment"));
	}
}
