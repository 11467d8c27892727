/*
 * Drives the order screens through Robolectric against the stub server, from buying to refund and
 * review. buy logs in and leaves n unpaid orders from the product detail. myOrders walks from that
 * detail to the order page and returns the All tab's list. tab switches to a status tab and waits
 * until its refresh ends, and orders reads any tab's list through reflection. Tests change an
 * order on the server with markPaid or completeOrder before opening a tab, so that tab's next
 * request sees the change. Each tab's footer buttons are then pressed and the screens they lead to
 * are checked.
 */
package com.selvirel.carmayor.order;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.alipay.sdk.app.PayTask;
import com.easemob.chat.EMGroupManager;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.Host;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.OrderModel;
import com.selvirel.carmayor.service.CarmayorSite;
import com.selvirel.carmayor.view.order.BaseOrderListFragment;
import com.selvirel.carmayor.view.order.OrderListAllFragment;
import com.selvirel.carmayor.view.order.OrderListCompletedFragment;
import com.selvirel.carmayor.view.order.OrderListPaidFragment;
import com.selvirel.carmayor.view.order.OrderListToBePaidFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import stubserver.StubServer;

import static com.selvirel.carmayor.order.CartOrderTest.A4L;
import static com.selvirel.carmayor.order.CartOrderTest.popupClick;
import static com.selvirel.carmayor.order.CartOrderTest.returnFromPayApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders, order detail, refund and the review of a bought car. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

	/** Logs in and buys the A4L n times ("立即购买", then leaves the pay choice unanswered). */
	static Host buy(int n) {
		Host host = Host.launchToMain().login("13800000001", "123456");
		host.openModel("奥迪", "奥迪A4L", A4L);
		// Each pass creates one order and leaves it unpaid, so buy(3) later gives an All list of
		// three.
		for (int i = 0; i < n; i++) {
			host.click(R.id.btnBuy_d);
			// The popup only appears after the server answers, and Host.popup can be null before
			// that, so both conditions are checked.
			host.waitFor(() -> Host.popup() != null && Host.popup().isShowing());
			// Dismissing the pay choice instead of picking one leaves the order unpaid and returns
			// control to the detail screen for the next click.
			Host.popup().dismiss();
			host.idle();
		}
		return host;
	}

	/** Mine -> my orders; waits for the All tab. */
	static List<OrderModel> myOrders(Host host) {
		// This is the detail screen's cart button, so myOrders expects the product detail on top,
		// as buy leaves it.
		host.click(R.id.btnShopping_d);
		host.click(R.id.tabPreson);
		host.click(R.id.my_Order);
		// The three checks short-circuit in order: orders would fail if it were invoked on a
		// fragment that does not exist yet.
		host.waitFor(() -> host.topIs("OrderFragment") && host.fragment(OrderListAllFragment.class) != null && orders(host, OrderListAllFragment.class) != null);
		return orders(host, OrderListAllFragment.class);
	}

	@SuppressWarnings("unchecked")
	static List<OrderModel> orders(Host host, Class<? extends BaseOrderListFragment> type) {
		try {
			// getDeclaredMethod only sees methods declared on the class it is asked, so the lookup
			// goes to BaseOrderListFragment and not to the subclass; setAccessible allows the call
			// whatever the method's access.
			java.lang.reflect.Method m = BaseOrderListFragment.class.getDeclaredMethod("getDataSource");
			m.setAccessible(true);
			return (List<OrderModel>) m.invoke(host.fragment(type));
		} catch (Exception e) {
			// Any reflection failure is rethrown unchecked, so waitFor lambdas can call orders
			// without a throws clause.
			throw new RuntimeException(e);
		}
	}

	/** Switches to a tab and waits for its reply (a fresh list object). */
	static View tab(Host host, int button, Class<? extends BaseOrderListFragment> type) {
		host.click(button);
		// The view check comes before refreshing, which would throw on a fragment without a view.
		host.waitFor(() -> host.fragment(type) != null && host.fragment(type).getView() != null && !refreshing(host, type));
		// A further step after the refresh ends, so rows built from the new reply are present when
		// the caller reads texts from the view.
		host.advance(100);
		return host.fragment(type).getView();
	}

	static boolean refreshing(Host host, Class<? extends BaseOrderListFragment> type) {
		View v = host.fragment(type).getView().findViewById(R.id.swipe_refresh);
		// The cast assumes the support-library SwipeRefreshLayout; any other layout under this id
		// throws ClassCastException.
		return ((android.support.v4.widget.SwipeRefreshLayout) v).isRefreshing();
	}

	/** Clicks the footer button (btn1/btn2) shown with this text in a tab's list. */
	static void footer(Host host, View page, String label) {
		View b = Host.shown(page, label);
		// The failure message lists every text on the page, so a missing label shows what was
		// there instead.
		assertNotNull(label + " in " + Host.texts(page), b);
		b.performClick();
		host.idle();
	}

	static StubServer server() {
		return StubServer.ensureStarted();
	}

	@Test
	public void myOrdersShowFourTabsCancelAndPayAgain() {
		// Three orders: index 1 is made paid, and index 2 paid and then completed. Index 0 stays
		// unpaid, so each of the to-be-paid, paid and completed tabs holds exactly one order.
		Host host = buy(3);
		List<OrderModel> all = myOrders(host);
		assertEquals(3, all.size());
		String paid = all.get(1).mOrderID, done = all.get(2).mOrderID;
		assertTrue(server().markPaid(paid, 0));
		assertTrue(server().markPaid(done, 1) && server().completeOrder(done));

		View toPay = tab(host, R.id.btn_two, OrderListToBePaidFragment.class);
		assertEquals(1, orders(host, OrderListToBePaidFragment.class).size());
		String shown = Host.texts(toPay).toString();
		assertTrue(shown, shown.contains(A4L) && shown.contains("取消订单") && shown.contains("去支付"));
		View paidTab = tab(host, R.id.btn_three, OrderListPaidFragment.class);
		assertEquals(paid, orders(host, OrderListPaidFragment.class).get(0).mOrderID);
		assertTrue(Host.texts(paidTab).toString().contains("申请退款"));
		View doneTab = tab(host, R.id.btn_four, OrderListCompletedFragment.class);
		assertEquals(done, orders(host, OrderListCompletedFragment.class).get(0).mOrderID);
		assertTrue(Host.texts(doneTab).toString().contains("评价"));
		View allTab = tab(host, R.id.btn_one, OrderListAllFragment.class);
		shown = Host.texts(allTab).toString();
		assertTrue(shown, shown.contains("待支付") && shown.contains("已支付"));
		assertEquals(4, orders(host, OrderListAllFragment.class).get(2).mState);

		// pay again from the unpaid row: Alipay answers cancelled
		toPay = tab(host, R.id.btn_two, OrderListToBePaidFragment.class);
		// The order number is taken before paying so the order info handed to PayTask can be
		// checked for it.
		String unpaid = orders(host, OrderListToBePaidFragment.class).get(0).mOrderNum;
		footer(host, toPay, "去支付");
		// btnTop in the pay popup leads to PayTask, whose last order info is asserted below.
		popupClick(host, R.id.btnTop);
		returnFromPayApp(host, "支付已取消");
		assertTrue(PayTask.getLastOrderInfoForTest().contains(unpaid));

		// cancel it
		footer(host, toPay, "取消订单");
		// The toast comes first, then the list refetch empties the to-be-paid tab.
		host.waitFor(() -> "订单已取消".equals(Host.toast()));
		host.waitFor(() -> orders(host, OrderListToBePaidFragment.class).isEmpty());
		assertNotNull(host.find(R.id.segment_text));
	}

	@Test
	public void ordersPageByTenAndTheMerchantConfirmsWithTheTradePassword() {
		// Twelve orders against pages of ten: the first load shows 10, the first onLoad adds the
		// remaining 2, and a second onLoad adds nothing.
		Host host = buy(12);
		assertEquals(10, myOrders(host).size());
		host.fragment(OrderListAllFragment.class).onLoad();
		host.waitFor(() -> orders(host, OrderListAllFragment.class).size() == 12);
		host.fragment(OrderListAllFragment.class).onLoad();
		// The clock moves on before the check, so a late reply from the second load would land
		// before the size is read.
		host.advance(500);
		host.waitFor(() -> orders(host, OrderListAllFragment.class).size() == 12);

		// the merchant's side of a paid order: the trade password confirms the deal
		String id = orders(host, OrderListAllFragment.class).get(0).mOrderID;
		server().markPaid(id, 0);
		// ClientType is a static field read by the app. With "1", the paid tab offers the "确定团购"
		// footer used below, and the field keeps this value afterwards.
		CarmayorSite.ClientType = "1";
		View paidTab = tab(host, R.id.btn_three, OrderListPaidFragment.class);
		footer(host, paidTab, "确定团购");
		// The latest dialog is the trade-password prompt, whose own view is the EditText.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("123");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.advance(500);
		// The first password "123" leaves the order in the paid tab. The second, "888888", empties
		// the tab.
		assertEquals(1, orders(host, OrderListPaidFragment.class).size());
		footer(host, paidTab, "确定团购");
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText("888888");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor(() -> orders(host, OrderListPaidFragment.class).isEmpty());
	}

	/** Runs the looper a while so background replies land. */
	static void settle(Host host) {
		// Fifteen rounds of a 20 ms clock step plus a 30 ms real sleep give about 300 ms of looper
		// time and 450 ms of wall time. Replies from other threads get both the real time and the
		// looper turns they need.
		for (int i = 0; i < 15; i++) {
			host.advance(20);
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static Intent nextStarted() {
		// Each call removes the activity it returns from the application's queue, so successive
		// calls see successive starts.
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aNewBuyerHasAnEmptyCartAndNoOrders() {
		// A second account that has bought nothing.
		Host host = Host.launchToMain().login("13800000003", "123456");
		host.click(R.id.tabShopCar);
		// The cache entry is set once the cart reply arrives; then the absent "结算" text shows the
		// cart has no rows.
		host.waitFor(() -> App.getInstance().getDataCacheService().get("Date_CarShopList") != null);
		host.advance(100);
		assertEquals(null, Host.shown(CartOrderTest.cartView(host), "结算"));
		host.click(R.id.tabPreson);
		host.click(R.id.my_Order);
		host.waitFor(() -> host.topIs("OrderFragment") && host.fragment(OrderListAllFragment.class) != null
				&& orders(host, OrderListAllFragment.class) != null);
		assertTrue(orders(host, OrderListAllFragment.class).isEmpty());
		// "合计" only appears in order rows, so its absence confirms the empty list on screen as
		// well.
		assertEquals(null, Host.shown(host.fragment(OrderListAllFragment.class).getView(), "合计"));
	}

	@Test
	public void orderDetailFromARowShowsTheOrderWithItsQrCodeAndContacts() {
		Host host = buy(1);
		OrderModel order = myOrders(host).get(0);
		server().markPaid(order.mOrderID, 0);
		footer(host, tab(host, R.id.btn_three, OrderListPaidFragment.class), "详情");
		host.waitFor(() -> host.topIs("OrderDetailFragment") && host.text(R.id.order_code).length() > 0);
		assertEquals(order.mOrderNum, host.text(R.id.order_code));
		assertEquals("小明", host.text(R.id.textNickname));
		assertEquals("13800000001", host.text(R.id.textPhone));
		assertEquals(A4L, host.text(R.id.txtProductName_s));
		assertEquals("1000.0", host.text(R.id.detail_feet_price));
		ImageView qr = (ImageView) host.find(R.id.erweima);
		// The QR code is checked by the width of its bitmap, 400.
		assertEquals(400, ((BitmapDrawable) qr.getDrawable()).getBitmap().getWidth());
		// Lets the detail's remaining background replies land before the contact popup is used.
		settle(host);

		// the contact popup: chat with the order's dealer, or with its car mayor
		host.click(R.id.btnContact);
		// btnBottom starts a one-to-one chat with the order's dealer; btnCenter_one below starts
		// one with the other contact.
		popupClick(host, R.id.btnBottom);
		Intent chat = nextStarted();
		assertEquals("com.easemob.chatuidemo.activity.ChatActivity", chat.getComponent().getClassName());
		assertEquals("hxd2001", chat.getStringExtra("toUsername"));
		assertEquals("王经理", chat.getStringExtra("toNickname"));
		host.click(R.id.btnContact);
		popupClick(host, R.id.btnCenter_one);
		assertEquals("hx13800000002", nextStarted().getStringExtra("toUsername"));
		// The empty loop drains the activity's started-for-result queue, so the peek below can
		// only see the group chat started next.
		while (shadowOf(host.activity).getNextStartedActivityForResult() != null) {
			// the chats above
		}
		host.click(R.id.btnContact);
		popupClick(host, R.id.btnTop);
		// The group chat starts after a reply, so the test waits for it instead of reading at
		// once.
		host.waitFor(() -> shadowOf(host.activity).peekNextStartedActivityForResult() != null);
		Intent group = shadowOf(host.activity).getNextStartedActivityForResult().intent;
		assertEquals(2, group.getIntExtra("chatType", 0));
		assertNotNull(group.getStringExtra("groupId"));
		// the members are the car mayor, the dealer and the user, each by chat id
		assertEquals(java.util.Arrays.asList("hx13800000001", "hx13800000002", "hxd2001"),
				EMGroupManager.getInstance().getGroup(group.getStringExtra("groupId")).getMembers());
	}

	/** Alipay as it answers when the user pays (9000): the order info back with success="true". */
	@Implements(PayTask.class)
	public static class PaidAlipay {
		@Implementation
		protected String pay(String orderInfo) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
	}

	@Test
	@Config(shadows = PaidAlipay.class)
	public void afterAPaidOrderTheDetailShowsItsGiftAndTeamBuyTips() {
		Host host = buy(1);
		myOrders(host);
		View toPay = tab(host, R.id.btn_two, OrderListToBePaidFragment.class);
		footer(host, toPay, "去支付");
		popupClick(host, R.id.btnTop);
		// With the paying shadow, the same pay-again path reports success and moves on to the
		// order detail.
		returnFromPayApp(host, "支付成功");
		host.waitFor(() -> host.topIs("OrderDetailFragment") && host.text(R.id.txtProductName_s).length() > 0);
		assertEquals(View.VISIBLE, host.find(R.id.oder_typea).getVisibility());
		host.click(R.id.btnGift);
		PopupWindow gift = Host.popup();
		assertTrue(gift.isShowing());
		gift.getContentView().performClick();
		host.idle();
		// Clicking the gift popup's content opens a second popup, so Host.popup now returns a
		// different one that is showing.
		assertTrue(Host.popup() != gift && Host.popup().isShowing());
	}

	@Test
	public void refundAPaidOrderThenSeeItsState() {
		Host host = buy(1);
		OrderModel order = myOrders(host).get(0);
		server().markPaid(order.mOrderID, 0);
		View paidTab = tab(host, R.id.btn_three, OrderListPaidFragment.class);
		footer(host, paidTab, "申请退款");
		host.waitFor(() -> host.topIs("RefundFragment"));
		assertEquals(order.mOrderNum, host.text(R.id.order_code));
		assertEquals("1", host.text(R.id.txtNumTotal));
		assertEquals("￥1,000.00", host.text(R.id.txtRefundPrice));

		// what the form refuses
		host.click(R.id.btnRefund);
		// The form checks the reason, then the payment method, then the account, and shows one
		// toast per click. The steps below satisfy them in that order.
		assertEquals("请选择退款原因", Host.toast());
		host.click(R.id.select_yuanyin);
		AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
		// Accepts the reason dialog's current choice; the text it sets is read back and checked as
		// non-empty at the end.
		reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.idle();
		String reason = host.text(R.id.text_yuanyin);
		host.click(R.id.btnRefund);
		assertEquals("请选择支付方式", Host.toast());
		host.click(R.id.checkAlipay);
		host.click(R.id.btnRefund);
		assertEquals("请输入退款账户", Host.toast());

		host.type(R.id.ediAplipay, "xiaoming@alipay.example");
		host.click(R.id.btnRefund);
		host.waitFor(() -> "申请退款成功".equals(Host.toast()) && host.topIs("OrderFragment"));
		// The paid tab's view from before the refund is reused; its row now offers the
		// pending-refund footer.
		host.waitFor(() -> Host.shown(paidTab, "待退款") != null);

		footer(host, paidTab, "待退款");
		host.waitFor(() -> host.topIs("RefundDeatilFragment") && host.text(R.id.txtPrice).length() > 0);
		assertEquals("￥1,000.00", host.text(R.id.txtPrice));
		assertEquals("1", host.text(R.id.txtCount));
		assertEquals("xiaoming@alipay.example", host.text(R.id.txtAccounts));
		// After choosing Alipay, the refund detail shows the order number prefixed with "ALI".
		assertEquals("ALI" + order.mOrderNum, host.text(R.id.txtOrdernum));
		assertEquals("√", host.text(R.id.txtOne));
		assertFalse(reason.isEmpty());
	}

	/**
	 * Native graphics mode, so the copied PNG is actually decoded when the review adds the photo.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void reviewACompletedOrderWithAPhotoThenTheModelsCommentsShowIt() throws Exception {
		Host host = buy(1);
		OrderModel order = myOrders(host).get(0);
		server().markPaid(order.mOrderID, 0);
		server().completeOrder(order.mOrderID);
		footer(host, tab(host, R.id.btn_four, OrderListCompletedFragment.class), "评价");
		host.waitFor(() -> host.topIs("CommentCarPriceFragment"));
		settle(host);
		host.click(R.id.btnSubmit);
		assertEquals("评论内容不能为空", Host.toast());

		// a photo from the gallery
		host.click(R.id.btnCarmera);
		popupClick(host, R.id.btnBottom);
		File png = new File(host.activity.getCacheDir(), "review.png");
		// The path is relative to the working directory, so the test must run from the module
		// folder, where src/main/res exists.
		java.nio.file.Files.copy(new File("src/main/res/drawable/logo.png").toPath(), png.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Intent pick = shadowOf(host.activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Hands the file URI back as the gallery's result, which adds one child to the photo
		// container.
		shadowOf(host.activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		host.idle();
		assertEquals(1, ((android.view.ViewGroup) host.find(R.id.photoContainer)).getChildCount());

		((RatingBar) host.find(R.id.ratingBar)).setRating(4);
		host.type(R.id.editContent, "老王议价给力，提车顺利");
		host.click(R.id.btnSubmit);
		host.waitFor(() -> "评价成功".equals(Host.toast()) && host.topIs("OrderFragment"));
		// reviewed once: the completed order offers no second review
		host.waitFor(() -> orders(host, OrderListCompletedFragment.class).get(0).mProductModel.mState == 1);
		host.advance(100);
		assertEquals(null, Host.shown(host.fragment(OrderListCompletedFragment.class).getView(), "评价"));

		host.back();
		// The model's comments are fetched again, so the new review text shows in the comment
		// list.
		host.openModel("奥迪", "奥迪A4L", A4L);
		host.waitFor(() -> host.text(R.id.product_comment_concent).length() > 0);
		host.click(R.id.product_comment_button);
		host.waitFor(() -> host.topIs("CommentListFragment") && host.shown("老王议价给力") != null);
	}
}
