/*
 * Robolectric tests for the Mine tab and the pages it opens: login state, vouchers, the car-coin
 * mall, scan-to-pay with a receipt photo, invitations, settings and feedback. Each test starts the
 * app on the main screen with the tab selected and, most of them, a logged-in user. They click
 * through with Host and check fragments, toasts, popups and the test server. Camera frames are
 * built as NV21 bytes holding a QR code and fed through the camera shadow. Leaving for the
 * external pay app is modelled by pausing and resuming the activity, where the pay screen reports
 * the outcome.
 */
package com.selvirel.carmayor.mine;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selvirel.carmayor.Host;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.custom.SwipeRefreshLayoutEx;
import com.selvirel.carmayor.view.person.CarmineFragment;
import com.selvirel.carmayor.view.person.CreditActivity;
import com.selvirel.carmayor.view.person.ScanFragment;
import com.selvirel.carmayor.view.person.gift.HaveReceivedFragment;
import com.selvirel.carmayor.view.person.gift.UnReceivedFragment;
import com.selvirel.carmayor.wxapi.WXPayEntryActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Mine tab and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	private static Host mine() {
		Host host = Host.launchToMain();
		host.click(R.id.tabPreson);
		return host;
	}

	private static Host loggedInMine() {
		Host host = mine();
		host.login("13800000001", "123456");
		// Logging in is done only when the user info section becomes visible, which the tests rely
		// on before clicking its links.
		host.waitFor(() -> host.find(R.id.my_info).getVisibility() == View.VISIBLE);
		return host;
	}

	private static boolean shown(Host host, int id) {
		return host.find(id).getVisibility() == View.VISIBLE;
	}

	/** The user leaves the app for another one (camera, pay app) and comes back to it. */
	private static void leaveAndReturn(Host host) {
		// A pause followed by a resume with no other activity in between, as when the user comes
		// back from the camera or a pay app. idle then runs what onResume posted.
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(host.activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(host.activity);
		host.idle();
	}

	@Test
	public void minePageOffersLoginThenShowsTheUserAndItsLinks() {
		Host host = mine();
		assertTrue(shown(host, R.id.my_lgoin));
		assertFalse(shown(host, R.id.my_info));
		// While logged out, the page offers login and register, and the voucher link is refused
		// without leaving the main screen.
		assertTrue(host.texts().contains("登录"));
		assertTrue(host.texts().contains("注册"));
		host.click(R.id.my_voucher);
		assertEquals("请先登录", Host.toast());
		assertTrue(host.topIs("MainFragment"));
		host.click(R.id.my_head_regist);
		assertTrue(host.topIs("RegisterFragment"));
		host.back();

		host.login("13800000001", "123456");
		host.waitFor(() -> shown(host, R.id.my_info));
		assertFalse(shown(host, R.id.my_lgoin));
		assertEquals("小明", host.text(R.id.user_name));

		host.click(R.id.my_Order);
		assertTrue(host.topIs("OrderFragment"));
		host.back();
		host.click(R.id.my_quick);
		assertTrue(host.topIs("QuickListFragment"));
		host.back();
		host.click(R.id.my_addres);
		assertTrue(host.topIs("SelectAddresFragment"));
	}

	// a token the server no longer knows sends the user to log in again, once
	@Test
	public void expiredTokenOnMinePageOpensLoginOnce() {
		Host host = loggedInMine();
		// Resetting the server drops the session, so the next request of the Mine page is refused.
		stubserver.StubServer.ensureStarted().reset();
		host.click(R.id.tabHome);
		host.click(R.id.tabPreson);
		host.waitFor(() -> host.topIs("LoginFragment"));
		assertEquals("您的账号在另一终端登录，请重新登陆", Host.toast());
		host.type(R.id.mEditName, "13800000001");
		host.type(R.id.mEditPwd, "123456");
		host.click(R.id.btnLogin);
		// After one new login the user is back on the main page with the info shown, not sent to
		// login again.
		host.waitFor(() -> host.topIs("MainFragment"));
		host.waitFor(() -> shown(host, R.id.my_info));
		assertEquals("小明", host.text(R.id.user_name));
	}

	@Test
	public void vouchersInTwoTabsWithTipsPopup() {
		Host host = loggedInMine();
		host.click(R.id.my_voucher);
		// The first tab lists the vouchers not yet received; the one already received appears only
		// in the second tab.
		host.waitFor(() -> host.topIs("GiftFragment") && Host.texts(host.fragment(UnReceivedFragment.class).getView()).contains("免费洗车券"));
		List<String> unreceived = Host.texts(host.fragment(UnReceivedFragment.class).getView());
		assertTrue(unreceived.contains("100元保养券"));
		assertTrue(unreceived.contains("BY1001001"));
		assertFalse(unreceived.contains("500元购车券"));

		host.click(R.id.btn_two);
		ViewPager pager = (ViewPager) host.find(R.id.giftviewpager);
		// The second tab button moves the pager to page 1.
		assertEquals(1, pager.getCurrentItem());
		host.waitFor(() -> Host.texts(host.fragment(HaveReceivedFragment.class).getView()).contains("500元购车券"));
		assertFalse(Host.texts(host.fragment(HaveReceivedFragment.class).getView()).contains("免费洗车券"));

		host.click(R.id.btnGift);
		PopupWindow tips = Host.popup();
		assertTrue(tips.isShowing());
		// A click on the popup's content closes it.
		tips.getContentView().performClick();
		assertFalse(tips.isShowing());
	}

	// the list pages on from the last voucher's id; past the end nothing is added.
	@Test
	public void voucherPagingStopsAtTheEnd() {
		Host host = loggedInMine();
		host.click(R.id.my_voucher);
		host.waitFor(() -> Host.texts(host.fragment(UnReceivedFragment.class).getView()).contains("免费洗车券"));
		UnReceivedFragment page = host.fragment(UnReceivedFragment.class);
		BaseAdapter adapter = (BaseAdapter) page.getAdapter();
		// The first page holds 2 vouchers.
		assertEquals(2, adapter.getCount());
		SwipeRefreshLayoutEx swipe = (SwipeRefreshLayoutEx) page.getView().findViewById(R.id.swipe_refresh);
		ListView list = (ListView) page.getView().findViewById(R.id.listView);
		// A touch from y=400 up to y=100 is a 300 px upward drag, the pull that asks for the next
		// page.
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 100, 0));
		// the "loading more" row shows under the list until the page arrives
		assertEquals(1, list.getFooterViewsCount());
		host.waitFor(() -> list.getFooterViewsCount() == 0);
		host.advance(500);
		// The next page brought nothing, so the count stays at 2.
		assertEquals(2, adapter.getCount());
	}

	@Test
	public void carCoinMallOpensOnTheLinkFromTheServer() {
		Host host = loggedInMine();
		ShadowActivity shadow = shadowOf(host.activity);
		View progress = host.fragment(CarmineFragment.class).getView().findViewById(R.id.progressContainer);
		host.click(R.id.my_mall);
		// The first click only fetches the mall link; the progress view hides when it arrives and
		// no screen is started yet.
		host.waitFor(() -> progress.getVisibility() == View.GONE);
		assertNull(shadow.peekNextStartedActivity());
		host.click(R.id.my_mall);
		// The second click opens the mall with the link from the server.
		Intent intent = shadow.getNextStartedActivity();
		assertEquals(CreditActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://www.autosite.example/carmayor/mall/index?userid=1001", intent.getStringExtra("url"));

		CreditActivity mall = Robolectric.buildActivity(CreditActivity.class, intent).setup().get();
		WebView web = (WebView) mall.findViewById(R.id.webView);
		// The web view loads exactly the url extra.
		assertEquals(intent.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scanDealerCodeAndPayWithReceipt() throws Exception {
		Host host = loggedInMine();
		host.click(R.id.my_sweep);
		assertTrue(host.topIs("ScanFragment"));
		Camera camera = camera(host.fragment(ScanFragment.class));
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The frame size matches the camera's preview size, so the decoder reads the code where
		// nv21 draws it.
		shadowOf(camera).invokePreviewCallback(nv21("QR2001", size.width, size.height));
		host.idle();
		assertTrue(host.topIs("CarPhonePay"));
		host.waitFor(() -> host.text(R.id.txtName).length() > 0);
		assertEquals("北京奥迪中心", host.text(R.id.txtName));
		assertTrue(host.text(R.id.txtAddress).startsWith("地址："));
		// The ratio label shows the percentage the order amount below is derived from.
		assertEquals("本次消费可返还95%车币", host.text(R.id.txtRadio));

		host.click(R.id.btnPay);
		// The pay button checks the amount first and then the receipt, one toast at a time.
		assertEquals("请输入消费金额", Host.toast());
		host.type(R.id.inputPrice, "200");
		host.click(R.id.btnPay);
		assertEquals("请上传消费凭证", Host.toast());

		attachReceipt(host);
		assertTrue(shown(host, R.id.photo));
		// The last order string is kept so the check below proves this click made a new order.
		String before = PayTask.getLastOrderInfoForTest();
		host.click(R.id.btnPay);
		Object pay = host.top();
		// mClose is read by reflection from the pay fragment; the wait ends once it is true, after
		// the order has been handed to the pay task.
		host.waitFor(() -> (Boolean) field(pay, "mClose"));
		String order = PayTask.getLastOrderInfoForTest();
		assertFalse(order.equals(before));
		assertTrue(order.contains("subject=\"北京奥迪中心\""));
		// Worked example: an entered amount of 200 gives a total fee of 190.00, which is 95
		// percent of it.
		assertTrue(order.contains("total_fee=\"190.00\""));
		leaveAndReturn(host);
		// Coming back without a result from the pay app is reported as cancelled, and the pay page
		// stays on top.
		assertEquals("支付已取消", Host.toast());
		assertTrue(host.topIs("CarPhonePay"));

		// the same payment through WeChat: its answer comes back through the app's entry screen
		ShadowActivity shadow = shadowOf(host.activity);
		// Empties the queue of started activities so the next one read is the WeChat answer.
		while (shadow.getNextStartedActivity() != null) {
			// the gallery asked for earlier
		}
		// The second pay button chooses the WeChat payment.
		host.click(R.id.btn_two);
		host.click(R.id.btnPay);
		host.waitFor(() -> shadow.peekNextStartedActivity() != null);
		Intent answer = shadow.getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Building the entry screen delivers the answer to the app before the user comes back.
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		leaveAndReturn(host);
		assertEquals("支付已取消", Host.toast());
	}

	// a code that is not a dealer's is refused by the server
	@Test
	public void unknownQrCodeShowsTheRefusal() throws Exception {
		Host host = loggedInMine();
		host.click(R.id.my_sweep);
		Camera camera = camera(host.fragment(ScanFragment.class));
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An all-zero frame holds no code, so the scan page stays on top.
		shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
		host.idle();
		assertTrue(host.topIs("ScanFragment"));
		// Any decoded code opens the pay page; only the server's answer refuses it, and the dealer
		// name stays empty.
		shadowOf(camera).invokePreviewCallback(nv21("http://example.com/x", size.width, size.height));
		host.idle();
		assertTrue(host.topIs("CarPhonePay"));
		host.waitFor(() -> "无效的商户二维码".equals(Host.toast()));
		assertEquals("", host.text(R.id.txtName));
	}

	@Test
	public void inviteFriendsSharesToWeChatAndOpensTheRules() {
		Host host = loggedInMine();
		host.click(R.id.my_invite);
		assertTrue(host.topIs("InviteMateFragment"));
		WebView web = (WebView) host.find(R.id.webView_share);
		assertEquals("http://www.invite-site.example/carmayor/ads/inviteplaform", shadowOf(web).getLastLoadedUrl());
		host.waitFor(() -> host.text(R.id.share_text).length() > 0);
		// The share text arrives asynchronously, so the test waits for it before checking it.
		assertEquals("我在用车市长买车，省心又省钱，快来一起吧！", host.text(R.id.share_text));

		host.click(R.id.wxFriend);
		host.idle();
		assertEquals("分享成功", Host.toast());
		// The last posted share records its platform and content; the content includes the user's
		// nickname.
		UMSocialService.PostedShare share = UMSocialService.getLastPostedShare();
		assertEquals(SHARE_MEDIA.WEIXIN, share.platform);
		assertEquals("小明快来和我一起用车市长买车吧", share.content);
		host.click(R.id.wxCircle);
		host.idle();
		assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, UMSocialService.getLastPostedShare().platform);

		host.click(R.id.share_guize);
		assertTrue(host.topIs("WebViewFragment"));
		WebView rules = (WebView) host.find(R.id.webView1);
		assertEquals("http://www.invite-site.example/carmayor/ads/inviterule", shadowOf(rules).getLastLoadedUrl());
	}

	@Test
	public void settingsCacheUpdateAboutAndSecurity() throws Exception {
		Host host = loggedInMine();
		File junk = new File(host.activity.getCacheDir(), "junk.bin");
		// A 2048-byte file in the cache directory makes the cache size shown on the settings page
		// non-zero.
		try (FileOutputStream out = new FileOutputStream(junk)) {
			out.write(new byte[2048]);
		}
		host.click(R.id.mySetting);
		assertTrue(host.topIs("CarSettingFragment"));
		assertFalse(host.text(R.id.txtCache).equals("0B"));

		host.click(R.id.set_trash);
		assertEquals("缓存已清除", Host.toast());
		assertEquals("0B", host.text(R.id.txtCache));
		// Clearing the cache deletes the file itself, not only the shown size.
		assertFalse(junk.exists());

		host.click(R.id.set_update);
		assertEquals("已是最新版本", Host.toast());

		host.click(R.id.set_about);
		assertTrue(host.topIs("AboutUsFragment"));
		// 100 ms lets the about page lay out, so its image has a height.
		host.advance(100);
		View about = host.find(R.id.imageView);
		assertTrue(about.getHeight() > 0);
		host.back();

		host.click(R.id.set_security);
		assertTrue(host.topIs("SafeFragment"));
		assertEquals("小明", host.text(R.id.txtNickName));
		// The security page shows the logged-in user's nickname and phone number.
		assertEquals("13800000001", host.text(R.id.txtPhone));
	}

	// feedback
	@Test
	public void feedbackIsSentAndKept() {
		Host host = loggedInMine();
		host.click(R.id.mySetting);
		host.click(R.id.set_opinion);
		assertTrue(host.topIs("NoteFragment"));
		host.click(R.id.btnSubmit);
		assertEquals("请输入你宝贵的意见或者建议", Host.toast());
		// An empty submission is refused before anything reaches the server.
		assertTrue(stubserver.StubServer.ensureStarted().feedback().isEmpty());

		host.type(R.id.feedbackContent, "希望增加更多车型");
		host.click(R.id.btnSubmit);
		// A sent feedback returns to the settings page, and the server keeps the text.
		host.waitFor(() -> host.topIs("CarSettingFragment"));
		assertEquals("感谢您的反馈", Host.toast());
		assertEquals("希望增加更多车型", stubserver.StubServer.ensureStarted().feedback().get(0));
	}

	private static Camera camera(ScanFragment scan) throws Exception {
		return (Camera) field(scan, "mCamera");
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own runtime class, not
		// inherited ones, and setAccessible lets a private field be read.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** A preview frame (NV21) that shows the QR code of text, black on white. */
	private static byte[] nv21(String text, int width, int height) throws Exception {
		// The code is drawn as a square as large as the shorter side, centred across the width and
		// placed at the top.
		int side = Math.min(width, height);
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] frame = new byte[width * height * 3 / 2];
		// 128 fills the chroma half of NV21 with a neutral value; the loop below overwrites only
		// the luma plane.
		java.util.Arrays.fill(frame, (byte) 128);
		// Worked example: a 640x480 preview gives side 480, left 80 and a frame of 460800 bytes.
		// The 307200 luma bytes are black where the code is dark and white elsewhere.
		int left = (width - side) / 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean dark = y < side && x >= left && x < left + side && m.get(x - left, y);
				frame[y * width + x] = (byte) (dark ? 0 : 255);
			}
		}
		return frame;
	}

	/** Attaches a receipt photo from the gallery, as the user picks it. */
	private static void attachReceipt(Host host) throws Exception {
		File photo = new File(host.activity.getFilesDir(), "receipt.png");
		// A plain 40x30 PNG written with the JVM's ImageIO serves as the picked photo.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
		host.click(R.id.photo_text);
		PopupWindow picker = Host.popup();
		// The popup's bottom button chooses the gallery, which starts a GET_CONTENT request for a
		// result.
		picker.getContentView().findViewById(R.id.btnBottom).performClick();
		host.idle();
		ShadowActivity shadow = shadowOf(host.activity);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The picked file's uri comes back as the result of that request.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		host.idle();
		// After the photo is returned, no further activity is requested for a result.
		assertNull(shadow.peekNextStartedActivityForResult());
	}
}
