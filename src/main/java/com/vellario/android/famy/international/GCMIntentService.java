package com.vellario.android.famy.international;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push receiver. The registration id goes to the server (reg_gcm_regid); a pushed message is
 * handed to the screens as the DISPLAY_MESSAGE broadcast and shown as a notification, or as the
 * pop-up when the user chose pop-ups.
 */
public class GCMIntentService extends GCMBaseIntentService {

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * The server session's usn is preferred, and the locally stored one is used when that is 0 or
	 * less.
	 */
	private static int getUsn(Context context) {
		int usn = UserSession.getUsn(context);
		return usn > 0 ? usn : UserSession.getUsnLocal(context);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		FamyCommonUtil.setLog("GCMIntentService.onRegistered : " + registrationId);
		int usn = getUsn(context);
		// Without a positive usn from either source, the registration id is not sent to the
		// server.
		if (usn > 0) {
			GcmServerClient.registerGcm(context, registrationId, usn);
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		FamyCommonUtil.setLog("GCMIntentService.onUnregistered : " + registrationId);
		// An id is removed on the server only if the registrar has it marked as registered there.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			GcmServerClient.unregisterGcm(context, registrationId, getUsn(context));
		}
	}

	@Override
	protected void onError(Context context, String errorId) {
		FamyCommonUtil.setLog("GCMIntentService.onError : " + errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// A message that ServerApi cannot turn into a PlaceInfo is dropped before logging, storage
		// or any broadcast.
		String message = getMessageJson(intent.getExtras());
		PlaceInfo info = ServerApi.getMessageInfo(context, message);
		if (info == null) return;
		FamyCommonUtil.setLog("GCMIntentService.onMessage : " + message);

		// The row is written before sendMessageInfo, so screens that reload on the broadcast
		// already find it.
		if (info.index == 10001 || info.index == 18001 || info.index == 18002) {
			// A received chat message or SOS is kept in the local message table the chat screens list.
			FamilyDatabaseHelper.getInstance(context).getWritableDatabase().execSQL("INSERT INTO message VALUES (null, ?, ?, ?, ?, 20002, '', ?, ?, ?, ?, ?)",
					new Object[] { info.count, info.order, info.level, info.index, info.remark, info.title, info.timeMillis, info.latitude, info.longitude });
		}

		// At most one branch runs per message. 10001 passes its level to setNewMessageCount, while
		// 18001 passes 0.
		if (info.index == 10001) {
			// 1:1 대화 새 메시지 수
			ServerApi.setNewMessageCount(context, 0, info.count, info.level);
		} else if (info.index == 18001) {
			// 그룹 대화 새 메시지 수
			ServerApi.setNewMessageCount(context, 0, info.count, 0);
		} else if (info.index == 50002) {
			// The location report is stored from the member's newest data for the pop-up and inbox.
			ServerApi.setMyFamilyGroup(context, null, null);
			ServerApi.setNotifyLocation(context, info.count, info.level);
		} else if (info.index == 13001 && info.score == 2) {
			// A location request waits in the local message table for LocationConfirmActivity.
			FamilyDatabaseHelper.getInstance(context).getWritableDatabase().execSQL("INSERT INTO message VALUES (null, ?, ?, ?, 13001, 20002, 'N', '', ?, ?, 0, 0)",
					new Object[] { info.count, info.order, info.level, info.title, info.timeMillis });
		} else if (info.index == 12001 || info.index == 11001 || info.index == 30011) {
			// A family change: the session and groups are reloaded before listeners are notified.
			UserSession.RefreshSession(context, "UPDATE");
			ServerApi.setMyFamilyGroup(context, null, null);
		}

		// Every parsed message is broadcast, including index values that match no branch above,
		// and the broadcast goes out before the notification.
		FamyCommonUtil.sendMessageInfo(context, info);
		showNotification(context, message, info);

		// The blank wake-up screen brings the background location service back.
		if (!FamyCommonUtil.isServiceRunning(context, "com.vellario.android.famy.international.MyLocationService")) {
			Intent wakeup = new Intent(context, WakeupBlankActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
			// context.
			wakeup.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(wakeup);
		}
	}

	// The pushed data carries the message JSON under "message", or the message keys one by one.
	static String getMessageJson(Bundle extras) {
		// Null extras give an empty string, not "{}".
		if (extras == null) return "";
		String message = extras.getString("message");
		if (message != null) {
			try {
				// A "message" value is returned unchanged only if it parses as JSON and has
				// "message_type". Otherwise the JSON is rebuilt from the extras.
				if (new JSONObject(message).has("message_type")) return message;
			} catch (JSONException e) {
			}
		}
		JSONObject json = new JSONObject();
		try {
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				// Only String extras are copied, so numbers and other types are dropped. A String
				// "message" extra is copied too.
				if (value instanceof String) json.put(key, value);
			}
		} catch (JSONException e) {
		}
		// With no String extras this is "{}".
		return json.toString();
	}

	private static void showNotification(Context context, String message, PlaceInfo info) {
		SharedPreferences prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		// If a key was never saved, push, sound and vibration default to on and the pop-up
		// defaults to off.
		boolean notifyPush = prefs.getBoolean("SETTING_NOTIFY_PUSH", true);
		boolean notifyPopup = prefs.getBoolean("SETTING_NOTIFY_POPUP", false);
		boolean notifySound = prefs.getBoolean("SETTING_NOTIFY_SOUND", true);
		boolean notifyVibration = prefs.getBoolean("SETTING_NOTIFY_VIBRATE", true);
		// With push off, no notification and no pop-up are shown.
		if (!notifyPush) return;

		// A non-empty image field is shown instead of the title. If both are empty, nothing is
		// shown.
		String text = (info.image == null || info.image.equals("")) ? info.title : info.image;
		if (text == null || text.equals("")) return;

		// A location report opens its pop-up; other messages open the app, which routes them.
		Intent target;
		if (info.index == 50002) {
			target = new Intent(context, NotifyLocationPopupActivity.class);
		} else {
			target = new Intent(context, IntroActivity.class);
			target.putExtra("MESSAGE", message);
			target.putExtra("MESSAGE_NOTIFY", text);
			target.putExtra("MESSAGE_STATUS", "R");
			target.putExtra("TYPE", "NOTIFICATION");
		}
		target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// info.index is the request code, so there is one PendingIntent per message type.
		// FLAG_UPDATE_CURRENT puts this message's extras into it.
		PendingIntent contentIntent = PendingIntent.getActivity(context, info.index, target,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		Notification notice = new Notification.Builder(context)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text.replace("\n", " "))
				.setSmallIcon(R.drawable.famy_icon)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(contentIntent)
				.build();
		if (notifySound) notice.defaults |= Notification.DEFAULT_SOUND;
		if (notifyVibration) notice.defaults |= Notification.DEFAULT_VIBRATE;
		notice.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is also info.index. For example, a second 10001 message replaces the
		// first notification instead of adding another.
		notificationManager.notify(info.index, notice);

		if (notifyPopup) {
			if (info.index == 50002) {
				// For 50002 the pop-up is the same intent that the notification opens.
				context.startActivity(target);
			} else {
				Intent popup = new Intent(context, MessagePopupActivity.class);
				popup.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				popup.putExtra("MESSAGE", message);
				popup.putExtra("MESSAGE_NOTIFY", text);
				popup.putExtra("MESSAGE_STATUS", "R");
				context.startActivity(popup);
			}
		}
	}
}
