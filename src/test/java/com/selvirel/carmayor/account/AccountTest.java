/*
 * Drives the account flows end to end under Robolectric, acting on screens by view id as a person
 * would. Each test launches through Host, which resets the StubServer and the app's shared statics
 * first. It then checks toasts, inline field errors, shown texts, the user service, the user_info
 * shared preferences, chat and push SDK state, and what the server recorded. Changes such as a new
 * nickname or password are read back from the server, to show they were stored and not only shown.
 */
package com.selvirel.carmayor.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.Host;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.BuyCarHomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, register, reset password, service protocol, log out, nickname, password, avatar. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * An account the server knows at launch; the tests log it in with 123456, and the register
	 * test relies on this phone being already registered.
	 */
	private static final String PHONE = "13800000001";

	/**
	 * Goes through ensureStarted each time rather than keeping a field, so every use reaches the
	 * server that Host.launch reset.
	 */
	private static StubServer server() {
		return StubServer.ensureStarted();
	}

	private static boolean isLogin() {
		return App.getInstance().getUserService().isLogin();
	}

	/**
	 * Polls because the toast often follows a background request; a plain assert right after a
	 * click could see an older toast or none. It fails after Host.waitFor's 10 s limit.
	 */
	private static void waitToast(Host host, String text) {
		host.waitFor(() -> text.equals(Host.toast()));
	}

	/** Types into the latest dialog's text field and presses its positive button. */
	private static void answerDialog(Host host, String text) {
		// Only the newest dialog is answered, so a call must come right after the click that
		// opened it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Takes the first EditText found depth-first in the dialog's views, which is the name
		// field in the nickname dialogs used here.
		EditText et = firstEditText(dialog.getWindow().getDecorView());
		et.setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the positive button posted, so its toast or request has started before the
		// caller checks.
		host.idle();
	}

	/**
	 * Searches children in index order and returns null when the tree has no EditText.
	 */
	private static EditText firstEditText(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = firstEditText(((ViewGroup) v).getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Reads the inline error set on a field with setError; null when the field shows none. Screens
	 * that check input locally report it this way rather than with a toast.
	 */
	private static String error(Host host, int id) {
		CharSequence e = ((TextView) host.find(id)).getError();
		return e == null ? null : e.toString();
	}

	@Test
	public void loginFromMineTabSignsInEverywhereAndShowsTheUser() {
		Host host = Host.launchToMain();
		final List<Boolean> loginBroadcasts = new ArrayList<Boolean>();
		// Registered before logging in so that the login result broadcast is caught. Host.launch
		// cleared the broadcast manager's singleton, so only this test's receivers hear it.
		LocalBroadcastManager.getInstance(host.activity).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loginBroadcasts.add(intent.getBooleanExtra("Result", false));
			}
		}, new IntentFilter("Action_Login"));

		host.login(PHONE, "123456");
		host.waitFor(() -> host.texts().contains("小明"));
		// The extra idle runs whatever was posted while the nickname appeared, before the asserts
		// read state.
		host.idle();

		assertEquals("登录成功", Host.toast());
		assertFalse(host.texts().contains("登录"));
		assertTrue(loginBroadcasts.contains(Boolean.TRUE));
		assertEquals("1001", App.getInstance().getUserService().getCurrentUser().mUserID);
		assertEquals("hx13800000001", EMChatManager.getInstance().getCurrentUser());
		// The push alias must equal the logged-in user's device id and must not be empty.
		assertEquals(App.getInstance().getUserService().getCurrentUser().mDeviceID, JPushInterface.getAlias());
		assertFalse(JPushInterface.getAlias().isEmpty());
		assertEquals(Collections.singleton("1"), JPushInterface.getTags());
		// The chat user name is also saved in the user_info preferences, under usernameHX.
		assertEquals("hx13800000001", host.activity.getSharedPreferences("user_info", 0).getString("usernameHX", ""));
		assertFalse(server().clearSecrets().contains("user/login"));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		Host host = Host.launchToMain();
		host.openLogin();

		host.type(R.id.mEditName, "");
		host.click(R.id.btnLogin);
		// Empty fields are refused at once with a toast, so a plain assert works here. The wrong
		// password below needs the server's answer, so it is awaited.
		assertEquals("请输入账号", Host.toast());

		host.type(R.id.mEditName, PHONE);
		host.type(R.id.mEditPwd, "");
		host.click(R.id.btnLogin);
		assertEquals("请输入密码", Host.toast());

		host.type(R.id.mEditPwd, "654321");
		host.click(R.id.btnLogin);
		waitToast(host, "用户名或密码错误");
		assertTrue(host.topIs("LoginFragment"));
		assertFalse(isLogin());
	}

	@Test
	public void registerWithTheSmsCodeThenLogsTheNewUserIn() {
		// A phone the server does not know at launch, so registering it can succeed.
		String phone = "13900000099";
		Host host = Host.launchToMain();
		host.click(R.id.tabPreson);
		host.click(R.id.my_head_regist);
		host.waitFor(() -> host.topIs("RegisterFragment"));

		host.type(R.id.editPhone, phone);
		host.type(R.id.editNickName, "新车友");
		host.type(R.id.editPassword, "abc123");
		host.click(R.id.btnSendCode);
		waitToast(host, "验证码已发送至" + phone);
		TextView send = (TextView) host.find(R.id.btnSendCode);
		// After sending, the button shows a number of seconds followed by s and stays disabled
		// while that counts down.
		assertTrue(send.getText().toString(), send.getText().toString().matches("\\d+s"));
		assertFalse(send.isEnabled());
		// The code the server issued for this phone, read straight from the server.
		String code = server().lastCode(phone);
		assertNotNull(code);

		// Picks a code that surely differs from the real one: 000000, or 111111 if the real code
		// is 000000.
		host.type(R.id.editVerifycode, code.equals("000000") ? "111111" : "000000");
		host.click(R.id.btnRegister);
		waitToast(host, "验证码错误");
		assertTrue(host.topIs("RegisterFragment"));

		host.type(R.id.editVerifycode, code);
		host.click(R.id.btnRegister);
		// A successful registration also logs the new user in and returns to the main tabs.
		host.waitFor(() -> isLogin() && host.topIs("MainFragment"));
		host.waitFor(() -> host.texts().contains("新车友"));
		assertEquals("登录成功", Host.toast());
		assertEquals(phone, App.getInstance().getUserService().getCurrentUser().mUserName);
		assertEquals("hx" + phone, EMChatManager.getInstance().getCurrentUser());

		// Moving the looper clock on by 61000 ms runs the countdown out, so the button shows its
		// first label again and is enabled.
		host.advance(61000);
		assertEquals("免费获取", send.getText().toString());
		assertTrue(send.isEnabled());
	}

	@Test
	public void registerRefusesBadInputAndAKnownPhone() {
		Host host = Host.launchToMain();
		host.click(R.id.tabPreson);
		host.click(R.id.my_head_regist);
		host.waitFor(() -> host.topIs("RegisterFragment"));

		host.click(R.id.btnSendCode);
		// Phone checks happen before any request: first empty, then a 7-digit number, each shown
		// as an error on the field.
		assertEquals("请输入手机号", error(host, R.id.editPhone));
		host.type(R.id.editPhone, "1380000");
		host.click(R.id.btnSendCode);
		assertEquals("请输入正确的手机号", error(host, R.id.editPhone));

		host.type(R.id.editPhone, PHONE);
		host.click(R.id.btnSendCode);
		waitToast(host, "该手机号已注册");
		// The server refused the known phone, so it issued no code for it.
		assertNull(server().lastCode(PHONE));

		host.type(R.id.editPhone, "13900000098");
		host.type(R.id.editNickName, "车友");
		host.type(R.id.editPassword, "abc");
		host.click(R.id.btnRegister);
		// The password length is checked before the verify code: with "abc" and no code, only the
		// length error appears. With "abc123", the missing code is reported next.
		assertEquals("密码长度不能少于6位", error(host, R.id.editPassword));
		host.type(R.id.editPassword, "abc123");
		host.click(R.id.btnRegister);
		assertEquals("请输入验证码", error(host, R.id.editVerifycode));
		assertTrue(host.topIs("RegisterFragment"));
	}

	@Test
	public void resetPasswordWithTheSmsCodeThenOnlyTheNewPasswordLogsIn() {
		// A second account known at launch, kept separate from PHONE so that resetting it does not
		// touch the other tests' login.
		String phone = "13800000002";
		Host host = Host.launchToMain();
		host.openLogin();
		host.click(R.id.findPwd);
		host.waitFor(() -> host.topIs("FindMobilepwdFragment"));

		host.type(R.id.editPhone, "13900000097");
		host.click(R.id.btnSendCode);
		// Sending a code to an unregistered phone is refused by the server.
		waitToast(host, "该手机号未注册");

		host.type(R.id.editPhone, phone);
		host.click(R.id.btnSendCode);
		waitToast(host, "验证码已发送至" + phone);
		String code = server().lastCode(phone);
		host.type(R.id.editNewpwd, "654321");
		host.type(R.id.editValidateCode, code.equals("000000") ? "111111" : "000000");
		host.click(R.id.btnResetPwd);
		waitToast(host, "验证码错误");
		assertTrue(host.topIs("FindMobilepwdFragment"));

		host.type(R.id.editValidateCode, code);
		host.click(R.id.btnResetPwd);
		waitToast(host, "密码重置成功，请重新登录");
		host.waitFor(() -> host.topIs("LoginFragment"));
		// After the reset, the server's clearSecrets result must not name the user/resetpassword
		// path.
		assertFalse(server().clearSecrets().contains("user/resetpassword"));

		host.type(R.id.mEditName, phone);
		host.type(R.id.mEditPwd, "123456");
		host.click(R.id.btnLogin);
		// The old password no longer signs in after the reset.
		waitToast(host, "用户名或密码错误");
		assertFalse(isLogin());

		host.type(R.id.mEditPwd, "654321");
		host.click(R.id.btnLogin);
		host.waitFor(() -> isLogin() && host.topIs("MainFragment"));
		// The name shown after login comes from this account's profile, which shows that the right
		// user signed in.
		host.waitFor(() -> host.texts().contains("奥迪车市长老王"));
	}

	@Test
	public void serviceProtocolPageLoadsAndBackGoesThroughItsHistory() throws Exception {
		Host host = Host.launchToMain();
		host.openLogin();
		host.click(R.id.txtRegister);
		host.waitFor(() -> host.topIs("RegisterFragment"));
		host.click(R.id.txtServiceProtocol);
		host.waitFor(() -> host.topIs("ServiceProtocolFragment"));

		WebView web = (WebView) host.find(R.id.webView1);
		ShadowWebView shadow = shadowOf(web);
		String url = shadow.getLastLoadedUrl();
		// The service protocol page is loaded from this fixed address; fetching it must return 200
		// and a page with the expected title.
		assertEquals("http://www.protocol.example:8080/service/protocol.html", url);
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			assertTrue(new String(readAll(in), StandardCharsets.UTF_8).contains("<title>车市长服务协议</title>"));
		}

		// The page loads, then the reader follows a link inside it (the host's WebView keeps the history).
		shadow.pushEntryToHistory(url);
		// Two history entries let the web view go back. The first back press calls goBack and
		// keeps the page, counted once. The second press leaves the page for the register screen.
		shadow.pushEntryToHistory("http://www.protocol.example:8080/service/protocol.html#privacy");
		host.click(R.id.back);
		assertTrue(host.topIs("ServiceProtocolFragment"));
		assertEquals(1, shadow.getGoBackInvocations());
		host.click(R.id.back);
		host.waitFor(() -> host.topIs("RegisterFragment"));
	}

	@Test
	public void logoutClearsTheUserEverywhereAndReturnsToTheFirstTab() {
		// The nickname wait and the idle let the login finish setting the push alias before it is
		// checked as non-empty.
		Host host = Host.launchToMain().login(PHONE, "123456");
		host.waitFor(() -> host.texts().contains("小明"));
		host.idle();
		assertFalse(JPushInterface.getAlias().isEmpty());

		host.click(R.id.mySetting);
		host.waitFor(() -> host.topIs("CarSettingFragment"));
		host.click(R.id.set_sign);
		// Signing out from settings returns to the main tabs, waited for until the user service
		// reports logged out.
		host.waitFor(() -> !isLogin() && host.topIs("MainFragment"));
		host.idle();

		assertEquals("已退出登录", Host.toast());
		// The back stack is emptied and the home tab is shown. The chat user is cleared, and the
		// push alias and tags are cleared to empty.
		assertEquals(0, host.activity.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(host.fragment(BuyCarHomeFragment.class).isVisible());
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertEquals("", JPushInterface.getAlias());
		assertTrue(JPushInterface.getTags().isEmpty());

		host.click(R.id.tabPreson);
		// The Mine tab shows the login entry again and no longer shows the user's name.
		host.waitFor(() -> host.texts().contains("登录"));
		assertFalse(host.texts().contains("小明"));
	}

	@Test
	public void changeNicknameInAccountSecurityKeepsTheNewName() {
		Host host = Host.launchToMain().login(PHONE, "123456");
		host.click(R.id.mySetting);
		host.waitFor(() -> host.topIs("CarSettingFragment"));
		host.click(R.id.set_security);
		host.waitFor(() -> host.topIs("SafeFragment"));
		assertEquals("小明", host.text(R.id.txtNickName));
		assertEquals(PHONE, host.text(R.id.txtPhone));

		host.click(R.id.txtEdit);
		answerDialog(host, "");
		// An empty name is refused at once, so a plain assert works.
		assertEquals("昵称不能为空", Host.toast());

		host.click(R.id.txtEdit);
		answerDialog(host, "一二三四五六七八九十一二三四五六七");
		// Seventeen characters, one over the 16 in the toast; this refusal is awaited, and the
		// shown name stays unchanged.
		waitToast(host, "昵称不能超过16个字");
		assertEquals("小明", host.text(R.id.txtNickName));

		host.click(R.id.txtEdit);
		answerDialog(host, "明明");
		waitToast(host, "昵称修改成功");
		assertEquals("明明", host.text(R.id.txtNickName));
		// The new name is saved both on the server and in the user_info preferences.
		assertEquals("明明", server().userField(PHONE, "nickname"));
		assertEquals("明明", host.activity.getSharedPreferences("user_info", 0).getString("nickname", ""));

		host.click(R.id.back);
		// Two backs go from account security to settings, then to the main tabs, where the new
		// name must show.
		host.click(R.id.back);
		host.waitFor(() -> host.topIs("MainFragment") && host.texts().contains("明明"));
	}

	@Test
	public void changeNicknameFromTheWelcomeScreenAvatar() {
		Host host = Host.launchToCarWelcome().loginOnCarWelcome(PHONE, "123456");
		host.waitFor(() -> "小明".equals(host.text(R.id.we_name)));

		// Once logged in, the welcome screen's avatar opens the user info screen instead of login.
		host.click(R.id.roundImage_network);
		host.waitFor(() -> host.topIs("UserInfoFragment"));
		assertEquals("小明", host.text(R.id.mUserName));
		assertEquals(PHONE, host.text(R.id.mUserPhone));
		host.click(R.id.mUserName);
		answerDialog(host, "小明同学");
		waitToast(host, "昵称修改成功");
		assertEquals("小明同学", host.text(R.id.mUserName));
		assertEquals("小明同学", server().userField(PHONE, "nickname"));

		host.click(R.id.back);
		// Back on the welcome screen, the new name replaces the old one.
		host.waitFor(() -> host.topIs("CarWelcomeFragment") && "小明同学".equals(host.text(R.id.we_name)));
	}

	@Test
	public void changePasswordThenTheNewPasswordLogsIn() {
		Host host = Host.launchToMain().login(PHONE, "123456");
		host.click(R.id.mySetting);
		host.waitFor(() -> host.topIs("CarSettingFragment"));
		host.click(R.id.set_security);
		host.waitFor(() -> host.topIs("SafeFragment"));
		host.click(R.id.alterPwd);
		host.waitFor(() -> host.topIs("AlterPwdFragment"));

		host.click(R.id.btnAlterPwd);
		// With both fields empty, only the old-password error shows. The new-password error
		// appears once the old field is filled.
		assertEquals("请输入原密码", error(host, R.id.editOldpwd));
		host.type(R.id.editOldpwd, "123456");
		host.click(R.id.btnAlterPwd);
		assertEquals("请输入新密码", error(host, R.id.editNewpwd));

		host.type(R.id.editOldpwd, "111111");
		host.type(R.id.editNewpwd, "654321");
		host.click(R.id.btnAlterPwd);
		// A wrong old password is refused by the server, and the screen stays open.
		waitToast(host, "原密码错误");
		assertTrue(host.topIs("AlterPwdFragment"));

		host.type(R.id.editOldpwd, "123456");
		host.click(R.id.btnAlterPwd);
		waitToast(host, "密码修改成功");
		host.waitFor(() -> host.topIs("SafeFragment"));
		// The server's signIn answers null for the old password and non-null for the new one.
		assertNull(server().signIn(PHONE, "123456"));
		assertNotNull(server().signIn(PHONE, "654321"));
	}

	@Test
	public void changeAvatarFromTheGalleryUploadsItAndShowsIt() throws Exception {
		Host host = Host.launchToMain().login(PHONE, "123456");
		host.waitFor(() -> host.texts().contains("小明"));
		String before = App.getInstance().getUserService().getCurrentUser().mAvatar;

		// A cancelled gallery pick starts no crop.
		ShadowActivity activity = shadowOf(host.activity);
		host.click(R.id.user_headview);
		((TextView) Host.popup().getContentView()
				.findViewById(R.id.btnBottom)).performClick();
		// The gallery comes back cancelled with no data, and no crop activity is started after it.
		activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		host.idle();
		assertNull(activity.getNextStartedActivityForResult());

		host.click(R.id.user_headview);
		PopupWindow pop = Host.popup();
		assertTrue(pop.isShowing());
		TextView gallery = (TextView) pop.getContentView().findViewById(R.id.btnBottom);
		// The popup offers the gallery on its bottom button and the camera on its top one.
		assertEquals("从相册选择", gallery.getText().toString());
		assertEquals("拍照", ((TextView) pop.getContentView().findViewById(R.id.btnTop)).getText().toString());
		gallery.performClick();
		host.idle();

		// The host's gallery answers with a picture, then its crop activity writes the crop where it was asked to.
		ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		File picture = png(new File(host.activity.getCacheDir(), "gallery.png"));
		activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		host.idle();
		ShadowActivity.IntentForResult crop = activity.getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop request names a file through EXTRA_OUTPUT; the test writes a picture there
		// before answering, as a crop activity would.
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		png(new File(out.getPath()));
		activity.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
		waitToast(host, "头像修改成功");

		String avatar = App.getInstance().getUserService().getCurrentUser().mAvatar;
		assertNotEquals(before, avatar);
		// The uploaded avatar gets a URL made of digits followed by .png under upload/avator. The
		// same URL is saved on the server and in preferences.
		assertTrue(avatar, avatar.matches("http://www\\.service\\.example/carmayor/upload/avator/\\d+\\.png"));
		assertEquals(avatar, server().userField(PHONE, "avatar"));
		assertEquals(avatar, host.activity.getSharedPreferences("user_info", 0).getString("avatar", ""));
		HttpURLConnection c = (HttpURLConnection) new URL(avatar).openConnection();
		// Fetching the new avatar URL must answer with the image/png content type.
		assertEquals("image/png", c.getContentType());
	}

	/**
	 * Downloads the sample picture and writes it to f, creating parent folders first; returns f.
	 */
	private static File png(File f) throws Exception {
		f.getParentFile().mkdirs();
		byte[] bytes;
		try (InputStream in = new URL("http://www.carsite.example/carmayor/images/photo.png").openStream()) {
			bytes = readAll(in);
		}
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(bytes);
		}
		return f;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads in 4096-byte chunks and stops once read returns 0 or less, -1 being the end of the
		// stream.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
