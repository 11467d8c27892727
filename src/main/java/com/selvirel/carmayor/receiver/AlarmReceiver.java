/*
 * Handles a scheduled broadcast for a seller chat. On an "Action_HXID" action it finds the
 * matching entry in the app-wide alarm list, cancels and drops that alarm, then asks OtherService
 * for a contact, passing itself as the listener. When the service answers "Get_Carmayor_success",
 * it posts a notification whose tap opens the main screen with a chat screen on top, addressed to
 * the returned user. onReceive must run first, because the notification title reads mContext,
 * which only onReceive sets.
 */
package com.selvirel.carmayor.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.selvirel.carmayor.App;
import com.selvirel.carmayor.R;
import com.selvirel.carmayor.model.User;
import com.selvirel.carmayor.service.OtherService;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

public class AlarmReceiver extends BroadcastReceiver implements PropertyChangeListener {

	/**
	 * Foreground and background notices use separate ids, so each replaces only its own earlier
	 * notice; notifyID also serves as the PendingIntent request code.
	 */
	private static int notifyID = 175091;
	private static int foregroundNotifyID = 175089;

	/**
	 * Stored by onReceive so that the later propertyChange callback can read string resources; it
	 * is null until a matching broadcast arrives.
	 */
	private Context mContext;

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		// contains rather than equals, so any action string holding this marker is handled.
		if (intent.getAction().contains("Action_HXID")) {
			mContext = context;
			String usernamehx = intent.getStringExtra("usernamehx");
			String disname = intent.getStringExtra("disname");
			// Starts from an empty map, so when no entry matches, the lookups below return null
			// instead of failing. If several entries share the usernamehx, the last one in the
			// list wins.
			Map<String, Object> mMap = new HashMap<String, Object>();
			for (Map<String, Object> map : App.getInstance().mAlarmMaps) {
				if (map.containsKey("usernamehx") && map.get("usernamehx").equals(usernamehx)) {
					mMap = map;
				}
			}
			AlarmManager alarm = (AlarmManager) mMap.get("alarm");
			// the alarm entry may be gone, e.g. after the process was restarted
			if (alarm != null) {
				alarm.cancel((PendingIntent) mMap.get("sender"));
			}
			// Drops the matched entry so that a later broadcast for the same user does not find
			// the already cancelled alarm.
			App.getInstance().mAlarmMaps.remove(mMap);
			// The result comes back through propertyChange on this same receiver instance.
			App.getInstance().getService("Other_Service", OtherService.class)
					.asyncGetCarmayors(this, usernamehx, disname);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Every other event name, including error events, is ignored.
		if ("Get_Carmayor_success".equalsIgnoreCase(event.getPropertyName())) {
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) event.getNewValue();
			Intent launchIntent = new Intent(App.getInstance().getContext(), ChatActivity.class);
			launchIntent.putExtra("toUsername", map.get("usernamehx"));
			launchIntent.putExtra("toNickname", map.get("nickname"));
			launchIntent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
			// The current user's own chat name, nickname and avatar go along, so the chat screen
			// has both sides of the conversation.
			User user = App.getInstance().getUserService().getCurrentUser();
			launchIntent.putExtra("username", user.mUserNameHX);
			launchIntent.putExtra("nickname", user.mNickName);
			launchIntent.putExtra("avator", user.mAvatar);
			Intent mainIntent = null;
			try {
				// The class is looked up by name; if the lookup fails, mainIntent stays null.
				mainIntent = new Intent(App.getInstance().getContext(), Class
						.forName("com.selvirel.carmayor.MainActivity"));
				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					App.getInstance().getContext());
			mBuilder.setContentTitle(mContext.getString(R.string.app_name));
			mBuilder.setContentText("未联系到商户 " + map.get("disnickname") + ",点击联系"
					+ map.get("nickname"));
			mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
			mBuilder.setTicker("您有新的消息");
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setSmallIcon(R.drawable.ic_launcher);
			mBuilder.setAutoCancel(true);

			// Order sets the back stack: main first and chat on top, so Back from the chat lands
			// on the main screen.
			Intent[] intents = new Intent[] { mainIntent, launchIntent };
			// FLAG_UPDATE_CURRENT makes a repeat notice with the same request code replace the
			// earlier extras, so the newest contact is the one opened.
			PendingIntent pendingIntent = PendingIntent
					.getActivities(App.getInstance().getContext(), notifyID, intents,
							PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			mBuilder.setContentIntent(pendingIntent);
			NotificationManager manager = (NotificationManager) App
					.getInstance()
					.getContext()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Picks the id by foreground state, so a foreground notice never overwrites a
			// background one.
			if (App.isForeground) {
				manager.notify(foregroundNotifyID, mBuilder.build());
			} else {
				manager.notify(notifyID, mBuilder.build());
			}
		}
	}
}
