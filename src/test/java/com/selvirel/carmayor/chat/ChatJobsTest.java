/*
 * Robolectric tests drive the chat features through the app's own screens: each test logs a user
 * in and waits for the chat SDK session. It then injects incoming texts or contact invitations
 * through the SDK managers and checks the conversation list, the chat screen, group chat and group
 * detail, the unread badge and the dealer reminder alarm. Chat screens are not opened by
 * navigation. A test captures the intent the app starts and builds ChatActivity or
 * GroupDetailActivity from it, so the extras the app puts in are what the screen sees.
 */
package com.selvirel.carmayor.chat;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.activity.GroupDetailActivity;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.utils.UserUtils;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.Host;
import com.selvirel.carmayor.MainActivity;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.view.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Conversations and chat, group chat, friend invitation, group detail, the dealer reminder, the badge. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/** Logs in and waits until the chat service has signed in too. */
	private static Host loggedIn(String phone) {
		// Waiting for the chat session as well matters because callers read the current chat user
		// and deliver messages right away, which both need the SDK signed in, not only the app's
		// own login.
		Host host = Host.launchToMain().login(phone, "123456");
		host.waitFor(() -> EMChat.getInstance().isLoggedIn());
		return host;
	}

	/** A text from another user's chat screen, which sends the sender's nickname along. */
	private static void receive(String from, String nickname, String text) {
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom(from);
		// The sender's nickname travels as a message attribute, and the conversation row shows it
		// as the name in place of the sender id, as the first test asserts.
		m.setAttribute("nickname", nickname);
		m.addBody(new TextMessageBody(text));
		m.setMsgTime(System.currentTimeMillis());
		EMChatManager.getInstance().deliverMessage(m);
	}

	/** A text of the first row of the conversations list. */
	private static String rowText(ListView list, int id) {
		// The count check makes every caller also assert that exactly one conversation exists.
		// Passing a null convert view builds a fresh row, so the text reflects the adapter's data
		// as it is now.
		assertEquals(1, list.getAdapter().getCount());
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
	}

	/** The group chat as a person starts it: the product detail's group chat button; returns the ChatActivity intent. */
	private static Intent startGroupChat(Host host) {
		host.openModel("奥迪", "奥迪A4L", "奥迪A4L 2016款 1.6L 标准型");
		// its car mayors loaded
		host.advance(500);
		// The group chat button is clicked only after the page's mayor label appears, that is
		// after the model's mayors have loaded.
		host.waitFor(() -> host.shown("车市长") != null);
		host.click(R.id.pro_detail_lianxi);
		// A one-element array, because a lambda may only capture effectively final locals; the
		// polling lambda stores the intent it takes. getNextStartedActivity removes it from the
		// queue, so the intent can be read only once.
		Intent[] started = new Intent[1];
		host.waitFor(() -> (started[0] = shadowOf(host.activity.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void conversationsListOpensChatWhichSendsAText() {
		Host host = loggedIn("13800000010");
		String me = EMChatManager.getInstance().getCurrentUser();
		receive("hx13800000008", "上海车友阿强", "明天去看车吗");
		host.click(R.id.tabMsg);
		ListView list = (ListView) host.find(R.id.dialoguesList);
		// Usernames in these tests are "hx" followed by the phone number, as the member and
		// recipient checks below show.
		assertEquals("上海车友阿强", rowText(list, R.id.dialogueName));
		assertEquals("明天去看车吗", rowText(list, R.id.dialogueMessage));
		assertEquals("1", rowText(list, R.id.dialogueUnread));
		// the badge: the unread chat message and the back end's 2 unread system messages
		host.waitFor(() -> host.text(R.id.unread_msg_number).equals("3"));
		// a message arriving while the list shows
		receive("hx13800000008", "上海车友阿强", "在吗");
		// Runs the pending main-thread work so the list refresh caused by the new message is
		// applied before the row is read.
		host.idle();
		assertEquals("在吗", rowText(list, R.id.dialogueMessage));
		assertEquals("2", rowText(list, R.id.dialogueUnread));
		// Now 2 unread chat messages plus the 2 system messages gives 4.
		assertEquals("4", host.text(R.id.unread_msg_number));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(host.activity.getApplication()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("hx13800000008", intent.getStringExtra("toUsername"));
		assertEquals("上海车友阿强", intent.getStringExtra("toNickname"));
		assertEquals(me, intent.getStringExtra("username"));
		// chatType 1 is the one-to-one chat; the group test expects 2. The default of 0 makes a
		// missing extra fail.
		assertEquals(1, intent.getIntExtra("chatType", 0));

		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		ChatActivity a = chat.get();
		assertEquals("上海车友阿强", ((TextView) a.findViewById(R.id.txtTitle)).getText().toString());
		ListView messages = (ListView) a.findViewById(R.id.chatList);
		// The two received texts are already in the chat when it opens.
		assertEquals(2, messages.getAdapter().getCount());
		((TextView) a.findViewById(R.id.chatContent)).setText("好的，十点见");
		a.findViewById(R.id.chatSend).performClick();
		// Index 2 is the text just sent; the wait ends only once its status is SUCCESS, not merely
		// when it is listed.
		host.waitFor(() -> messages.getAdapter().getCount() == 3
				&& ((EMMessage) messages.getAdapter().getItem(2)).status == EMMessage.Status.SUCCESS);
		// The chat screen is taken through its whole lifecycle before the main screen refreshes.
		// Afterwards the row shows the sent text without an unread count, and the badge falls back
		// to the 2 system messages.
		chat.pause().stop().destroy();

		// back on the main screen: its onResume refreshes the current tab and the badge
		((MainFragment) host.top()).refresh();
		host.idle();
		assertEquals("好的，十点见", rowText(list, R.id.dialogueMessage));
		assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.dialogueUnread).getVisibility());
		host.waitFor(() -> host.text(R.id.unread_msg_number).equals("2"));
	}

	@Test
	public void groupChatFromProductDetail() {
		Host host = loggedIn("13800000001");
		Intent intent = startGroupChat(host);
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		// 2 marks a group chat, which is identified by the groupId extra instead of a recipient.
		assertEquals(2, intent.getIntExtra("chatType", 0));
		EMGroup group = EMGroupManager.getInstance().getGroup(intent.getStringExtra("groupId"));
		// containsAll, so the check holds whatever other members the group has; it needs the
		// current user plus two others.
		assertTrue(group.getMembers().containsAll(java.util.Arrays.asList("hx13800000001", "hx13800000002", "hx13800000007")));
		host.waitFor(() -> "群聊创建成功".equals(Host.toast()));

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertEquals(group.getGroupName(), ((TextView) chat.findViewById(R.id.txtTitle)).getText().toString());
		((TextView) chat.findViewById(R.id.chatContent)).setText("这款车现在有优惠吗");
		chat.findViewById(R.id.chatSend).performClick();
		ListView messages = (ListView) chat.findViewById(R.id.chatList);
		host.waitFor(() -> messages.getAdapter().getCount() == 1
				&& ((EMMessage) messages.getAdapter().getItem(0)).status == EMMessage.Status.SUCCESS);

		// a group that no longer exists: the send fails and says so
		ChatActivity gone = Robolectric.buildActivity(ChatActivity.class, new Intent(intent).putExtra("groupId", "gone")).setup().get();
		((TextView) gone.findViewById(R.id.chatContent)).setText("还在吗");
		// The toast is matched only by its prefix, so any text after it does not affect the check.
		gone.findViewById(R.id.chatSend).performClick();
		host.waitFor(() -> Host.toast() != null && Host.toast().startsWith("发送失败"));
	}

	@Test
	public void groupDetailShowsTheGroupsCarAndMembers() {
		Host host = loggedIn("13800000001");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, startGroupChat(host)).setup().get();
		chat.findViewById(R.id.chatGroupDetail).performClick();
		// shadowOf(chat) reads the activities started by the chat screen itself, not by the main
		// activity.
		Intent intent = shadowOf(chat).getNextStartedActivity();
		assertEquals(GroupDetailActivity.class.getName(), intent.getComponent().getClassName());
		GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
		TextView brand = (TextView) detail.findViewById(R.id.group_brand);
		// The group's details load asynchronously; the other fields are read once the brand is
		// filled in.
		host.waitFor(() -> brand.getText().length() > 0);
		assertEquals("奥迪", brand.getText().toString());
		assertEquals("奥迪A4L", ((TextView) detail.findViewById(R.id.group_chexi)).getText().toString());
		// Worked example: the car type is the full model name passed to openModel with its series
		// prefix and the space removed.
		assertEquals("2016款 1.6L 标准型", ((TextView) detail.findViewById(R.id.group_cartype)).getText().toString());
		assertEquals("小明", ((TextView) detail.findViewById(R.id.group_my_name)).getText().toString());
		assertEquals("奥迪车市长老王", ((TextView) detail.findViewById(R.id.group_user_name1)).getText().toString());
		assertEquals("北京超级车市长", ((TextView) detail.findViewById(R.id.group_user_name2)).getText().toString());

		// a group the back end does not know
		Intent unknown = new Intent(host.activity, GroupDetailActivity.class).putExtra("groupId", "no-such-group");
		// Only the toast is checked for an unknown group.
		Robolectric.buildActivity(GroupDetailActivity.class, unknown).setup();
		host.waitFor(() -> "群组不存在".equals(Host.toast()));
	}

	@Test
	public void emptyMessagesTabCountsTheSystemMessagesAndAnEndedSessionAsksForLoginAgain() {
		Host host = loggedIn("13800000005");
		host.click(R.id.tabMsg);
		assertEquals(View.VISIBLE, host.find(R.id.dialoguesEmpty).getVisibility());
		assertEquals(0, ((ListView) host.find(R.id.dialoguesList)).getAdapter().getCount());
		// With no conversations at all, the badge count of 2 comes from the system messages alone.
		host.waitFor(() -> host.text(R.id.unread_msg_number).equals("2"));

		// the account signs in on another device: the next unread count is refused
		stubserver.StubServer.ensureStarted().signIn("13800000005", "123456");
		// Opening the tab again asks for the unread count with the old session. The refusal sends
		// the user to the login page with the toast checked below.
		host.click(R.id.tabMsg);
		host.waitFor(() -> host.topIs("LoginFragment"));
		assertEquals("您的账号在另一终端登录，请重新登陆", Host.toast());
	}

	@Test
	public void blankTextIsNotSent() {
		Host host = loggedIn("13800000004");
		Intent intent = new Intent(host.activity, ChatActivity.class).putExtra("chatType", 2).putExtra("groupId", "gone");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		ListView messages = (ListView) chat.findViewById(R.id.chatList);
		TextView content = (TextView) chat.findViewById(R.id.chatContent);
		// Whitespace only counts as blank, so no message is added.
		content.setText("   ");
		chat.findViewById(R.id.chatSend).performClick();
		assertEquals(0, messages.getAdapter().getCount());
	}

	@Test
	public void friendInvitationIsSavedWithTheInvitersProfileAndCounted() {
		Host host = loggedIn("13800000009");
		Context context = host.activity;
		// The reason text carries the nickname and the message, split at the full-width colon.
		// Worked example: the invitation below is saved with the part before the colon as nickname
		// and the rest as reason.
		EMContactManager.getInstance().raiseContactInvited("hx13800000010", "车友小红：加个好友吧");
		host.waitFor(() -> new InviteMessgeDao(context).getMessagesList().size() == 1);
		InviteMessage invite = new InviteMessgeDao(context).getMessagesList().get(0);
		assertEquals("hx13800000010", invite.getFrom());
		assertEquals("加个好友吧", invite.getReason());
		assertEquals("车友小红", invite.getNickname());
		assertEquals(InviteMessage.InviteMesageStatus.BEINVITEED, invite.getStatus());
		// The inviter's nickname is also stored in the user profile cache, not only in the saved
		// invitation.
		assertEquals("车友小红", UserUtils.getUserInfo("hx13800000010").getNick());
		host.idle();
		assertEquals(View.VISIBLE, host.find(R.id.unread_msg_number).getVisibility());
		assertEquals("1", host.text(R.id.unread_msg_number));

		// the same inviter again replaces the first invitation; an unknown user is not saved
		EMContactManager.getInstance().raiseContactInvited("hx13800000010", "车友小红：还是我");
		host.waitFor(() -> new InviteMessgeDao(context).getMessagesList().size() == 1
				&& "还是我".equals(new InviteMessgeDao(context).getMessagesList().get(0).getReason()));
		// Ignoring an unknown user changes nothing visible, so the test waits half a second of
		// wall-clock time before checking that nothing was saved and the badge stayed at 1.
		EMContactManager.getInstance().raiseContactInvited("hx-nobody", "路人：你好");
		long answered = System.currentTimeMillis() + 500;
		host.waitFor(() -> System.currentTimeMillis() > answered);
		assertEquals(1, new InviteMessgeDao(context).getMessagesList().size());
		assertEquals("1", host.text(R.id.unread_msg_number));
	}

	/** The chat with a dealer as the product detail's contact button opens it. */
	private static ChatActivity chatWithDealer(Host host) {
		// The sender's chat id, nickname and avatar come from the app's current user, as the
		// product detail's contact button fills them.
		com.selvirel.carmayor.model.User me = App.getInstance().getUserService().getCurrentUser();
		Intent intent = new Intent(host.activity, ChatActivity.class);
		intent.putExtra("toUsername", "hxd2001");
		intent.putExtra("toNickname", "北京奥迪中心");
		intent.putExtra("username", me.mUserNameHX);
		intent.putExtra("nickname", me.mNickName);
		intent.putExtra("avator", me.mAvatar);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		((TextView) chat.findViewById(R.id.chatContent)).setText("这台车还有现车吗");
		chat.findViewById(R.id.chatSend).performClick();
		return chat;
	}

	@Test
	public void dealerDidNotAnswerReminderOpensTheChatWithTheAreaMayor() throws Exception {
		Host host = loggedIn("13800000001");
		// Sending the first text to a dealer schedules the reminder alarm; its system service is
		// reached through the chat screen.
		AlarmManager alarms = (AlarmManager) chatWithDealer(host).getSystemService(Context.ALARM_SERVICE);
		host.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		PendingIntent reminder = shadowOf(alarms).peekNextScheduledAlarm().operation;
		Intent broadcast = shadowOf(reminder).getSavedIntent();
		// The broadcast carries the dealer's chat id, which the receiver uses to look up the
		// dealer's mayor.
		assertTrue(broadcast.getAction().contains("Action_HXID"));
		assertEquals("hxd2001", broadcast.getStringExtra("usernamehx"));

		// the alarm goes off: the receiver asks for the dealer's mayor and posts the notification
		reminder.send();
		NotificationManager nm = (NotificationManager) host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		host.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("未联系到商户 北京奥迪中心,点击联系奥迪车市长老王", shadowOf(n).getContentText().toString());
		// Once the alarm has fired, no alarm remains scheduled.
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		// The notification holds two saved intents, the main screen and then the chat. So the
		// mayor chat opens with the main screen under it.
		Intent[] opens = shadowOf(n.contentIntent).getSavedIntents();
		assertEquals(MainActivity.class.getName(), opens[0].getComponent().getClassName());
		assertEquals(ChatActivity.class.getName(), opens[1].getComponent().getClassName());
		// The dealer's mayor chat id, taken from the mayor's phone number.
		assertEquals("hx13800000002", opens[1].getStringExtra("toUsername"));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opens[1]).setup().get();
		assertEquals("奥迪车市长老王", ((TextView) chat.findViewById(R.id.txtTitle)).getText().toString());
	}

	@Test
	public void reminderIsCancelledWhenTheDealerAnswers() {
		Host host = loggedIn("13800000001");
		AlarmManager alarms = (AlarmManager) chatWithDealer(host).getSystemService(Context.ALARM_SERVICE);
		host.waitFor(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		// A reply from the dealer cancels the pending reminder and empties the app's map of
		// alarms.
		receive("hxd2001", "北京奥迪中心", "有的，欢迎到店");
		host.idle();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertTrue(App.getInstance().mAlarmMaps.isEmpty());
	}
}
