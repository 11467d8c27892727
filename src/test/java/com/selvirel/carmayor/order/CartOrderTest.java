package com.selvirel.carmayor.order;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alipay.sdk.app.PayTask;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.Host;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.BrandModel;
import com.selvirel.carmayor.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7, J25-J26: the cart and the checkout with Alipay and WeChat (both answer unpaid). */
@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {

	static final String A4L = "奥迪A4L 2016款 1.6L 标准型";

	@After
	public void tearDown() {
		PayTask.setAnswerPaidForTest(false);
		WXAPIFactory.setAnswerPaidForTest(false);
	}

	// ----- the way a person reaches things -----

	/** Home -> hot brand Audi -> series A4L -> the model row -> its product detail. */
	static void openModel(Host host, String series, String model) {
		host.click(R.id.tabHome);
		host.waitFor(() -> text(host, "奥迪") != null);
		((View) text(host, "奥迪").getParent()).findViewById(R.id.cartype_image).performClick();
		host.waitFor(() -> host.topIs("SelectBrand") && text(host, series) != null);
		View s = text(host, series);
		while (!(s.getTag() instanceof BrandModel)) {
			s = (View) s.getParent();
		}
		s.performClick();
		host.waitFor(() -> host.topIs("ProductListFragment") && text(host, model) != null);
		ListView list = (ListView) host.find(R.id.listView);
		View row = text(host, model);
		while (row.getParent() != list) {
			row = (View) row.getParent();
		}
		list.performItemClick(row, list.getPositionForView(row), 0);
		// the detail has loaded (its name shown) before a person taps buy or add-to-cart
		host.waitFor(() -> host.topIs("ProductDetailFragment") && host.text(R.id.txtProductName_d).equals(model));
	}

	static void addToCart(Host host) {
		host.click(R.id.btnAddShopCar_d);
		host.waitFor(() -> "已加入购物车".equals(Host.toast()));
	}

	/** The cart button of the detail screen: back to the main tabs, on the cart. */
	static void toCart(Host host) {
		host.click(R.id.btnShopping_d);
		host.waitFor(() -> host.topIs("MainFragment") && text(host, A4L) != null);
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
		PopupWindow w = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		w.getContentView().findViewById(id).performClick();
		host.idle();
	}

	// ----- looking at the screen -----

	static List<View> all(View v, List<View> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/** A shown view of the top screen whose text contains this. */
	static TextView text(Host host, String text) {
		return text(host.top().getView(), text);
	}

	static TextView text(View root, String text) {
		for (View v : all(root, new ArrayList<View>())) {
			if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
				return (TextView) v;
			}
		}
		return null;
	}

	static String shown(View root) {
		StringBuilder b = new StringBuilder();
		for (View v : all(root, new ArrayList<View>())) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				b.append(((TextView) v).getText()).append('|');
			}
		}
		return b.toString();
	}

	static View cartView(Host host) {
		return host.activity.getSupportFragmentManager().findFragmentByTag(
				com.selvirel.carmayor.view.shopcar.ShopCarFragment.class.getName()).getView();
	}

	// ----- J25 -----

	@Test
	public void cartListsWhatTheDetailAddedOpensItsRowAndDeletes() {
		Host host = Host.launchToMain().login("13800000001", "123456");
		openModel(host, "奥迪A4L", A4L);
		addToCart(host);
		toCart(host);
		View cart = cartView(host);
		String rows = shown(cart);
		assertTrue(rows, rows.contains(A4L) && rows.contains("1,000.00") && rows.contains("整车")
				&& rows.contains("厂商指导价:  27.28万"));

		// a car's quantity is fixed
		clickInRow(cart, A4L, R.id.btnAdd_c);
		assertEquals("该商品数量不可修改", Host.toast());

		// a row opens the product detail of that model
		clickInRow(cart, A4L, R.id.shopitem);
		host.idle();
		host.waitFor(() -> host.topIs("ProductDetailFragment") && text(host, A4L) != null);
		host.activity.onBackPressed();
		host.idle();

		// delete: the row leaves, and the cart is empty on the server too
		clickInRow(cart, A4L, R.id.btnDel_c);
		host.waitFor(() -> text(cartView(host), A4L) == null);
		// and it stays gone when the cart is fetched again
		Object before = App.getInstance().getDataCacheService().get("Date_CarShopList");
		host.click(R.id.tabHome);
		host.click(R.id.tabShopCar);
		host.waitFor(() -> App.getInstance().getDataCacheService().get("Date_CarShopList") != before);
		host.advance(100);
		assertNull(text(cartView(host), A4L));
	}

	/** Clicks the view with this id in the list row that shows the text. */
	static void clickInRow(View root, String rowText, int id) {
		View v = text(root, rowText);
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		v.findViewById(id).performClick();
	}

	// ----- J26 -----

	@Test
	public void settleConfirmAndPayWithAlipayShowsTheCancelledPayment() {
		Host host = Host.launchToMain().login("13800000001", "123456");
		openModel(host, "奥迪A4L", A4L);
		addToCart(host);
		toCart(host);
		clickInRow(cartView(host), A4L, R.id.btnSettlement);
		host.waitFor(() -> host.topIs("ConfirmOrderFragment"));
		String shown = shown(host.top().getView());
		assertTrue(shown, shown.contains("小明") && shown.contains("13800000001") && shown.contains(A4L)
				&& shown.contains("1,000.00"));

		host.click(R.id.btnSettlement);
		// the order is generated and leaves the cart; the pay choice opens
		host.waitFor(() -> text(cartView(host), A4L) == null);
		popupClick(host, R.id.btnTop);
		returnFromPayApp(host, "取消支付");
		assertTrue(PayTask.getLastOrderInfoForTest().contains("total_fee=\"1000.00\""));
		assertTrue(host.topIs("MainFragment"));
	}

	@Test
	public void payWithWeChatShowsTheCancelledPaymentFromTheEntryActivity() {
		Host host = Host.launchToMain().login("13800000001", "123456");
		openModel(host, "奥迪A4L", A4L);
		addToCart(host);
		toCart(host);
		clickInRow(cartView(host), A4L, R.id.btnSettlement);
		host.waitFor(() -> host.topIs("ConfirmOrderFragment"));
		host.click(R.id.btnSettlement);
		host.waitFor(() -> text(cartView(host), A4L) == null);
		popupClick(host, R.id.btnBottom);
		// WeChat answers by starting the app's entry Activity; it hands the answer on as a local broadcast
		host.waitFor(() -> shadowOf((Application) RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent wx = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
		host.idle();
		returnFromPayApp(host, "取消支付");
		assertEquals("Sign=WXPay", WXAPIFactory.getLastPayReqForTest().packageValue);
		assertTrue(host.topIs("MainFragment"));
	}
}
