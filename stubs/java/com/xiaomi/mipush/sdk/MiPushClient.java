/*
 * Each command here only updates the app's private "mipush" preferences and then broadcasts a
 * command result to the app's own receiver, always with code 0 and no reason. The real client
 * waits for the push server and can report failure.
 */
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Xiaomi push service's client; there is no push server. The client keeps its
 * state on the device (a registration id of its own making, aliases, topics, accept time, paused)
 * and reports each command's result to the app's own PushMessageReceiver, as the service does.
 */
public class MiPushClient {
	private static final String TAG = "MiPushClient";
	private static final String KEY_REG_ID = "reg_id";
	private static final String KEY_ALIASES = "aliases";
	private static final String KEY_TOPICS = "topics";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
	}

	public static void registerPush(Context context, String appId, String appKey) {
		String regId = getRegId(context);
		if (regId == null) {
			// The registration id is a random UUID kept on the device, not one the push server
			// assigns. A later call reuses the stored id and reports it again until unregisterPush
			// clears the preferences.
			regId = UUID.randomUUID().toString();
			prefs(context).edit().putString(KEY_REG_ID, regId).putString("app_id", appId).apply();
		}
		report(context, "register", 0, null, regId);
	}

	public static void unregisterPush(Context context) {
		prefs(context).edit().clear().apply();
		report(context, "unregister", 0, null);
	}

	public static void setAlias(Context context, String alias, String category) {
		changeSet(context, KEY_ALIASES, alias, true, "set-alias");
	}

	public static void unsetAlias(Context context, String alias, String category) {
		changeSet(context, KEY_ALIASES, alias, false, "unset-alias");
	}

	public static void subscribe(Context context, String topic, String category) {
		changeSet(context, KEY_TOPICS, topic, true, "subscribe-topic");
	}

	public static void unsubscribe(Context context, String topic, String category) {
		changeSet(context, KEY_TOPICS, topic, false, "unsubscribe-topic");
	}

	public static void pausePush(Context context, String category) {
		prefs(context).edit().putBoolean("paused", true).apply();
		report(context, "pause-push", 0, null);
	}

	public static void resumePush(Context context, String category) {
		prefs(context).edit().putBoolean("paused", false).apply();
		report(context, "resume-push", 0, null);
	}

	/**
	 * Only the window is stored and reported, for example 8, 0, 22, 30 as "08:00-22:30". Nothing
	 * here holds back notifications outside that window, as the service would.
	 */
	public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
		String start = String.format(Locale.US, "%02d:%02d", startHour, startMin);
		String end = String.format(Locale.US, "%02d:%02d", endHour, endMin);
		prefs(context).edit().putString("accept_time", start + "-" + end).apply();
		report(context, "accept-time", 0, null, start, end);
	}

	public static List<String> getAllAlias(Context context) {
		return new ArrayList<String>(prefs(context).getStringSet(KEY_ALIASES, new HashSet<String>()));
	}

	public static List<String> getAllTopic(Context context) {
		return new ArrayList<String>(prefs(context).getStringSet(KEY_TOPICS, new HashSet<String>()));
	}

	public static String getRegId(Context context) {
		return prefs(context).getString(KEY_REG_ID, null);
	}

	public static void reportMessageClicked(Context context, String messageId) {
		Log.i(TAG, "reportMessageClicked " + messageId + ": no push server to report to");
	}

	public static void checkManifest(Context context) throws IllegalArgumentException {
		String permission = context.getPackageName() + ".permission.MIPUSH_RECEIVE";
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_PERMISSIONS | PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
		if (info.requestedPermissions == null || !Arrays.asList(info.requestedPermissions).contains(permission)) {
			throw new IllegalArgumentException("The manifest does not use " + permission);
		}
		if (info.receivers != null) {
			for (ActivityInfo receiver : info.receivers) {
				try {
					if (PushMessageReceiver.class.isAssignableFrom(Class.forName(receiver.name))) {
						return;
					}
				} catch (ClassNotFoundException e) {
					Log.w(TAG, "Receiver not found: " + receiver.name);
				}
			}
		}
		throw new IllegalArgumentException("The manifest declares no PushMessageReceiver");
	}

	public static void clearNotification(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	public static void clearNotification(Context context, int notifyId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
	}

	public static void setLocalNotificationType(Context context, int type) {
		prefs(context).edit().putInt("notification_type", type).apply();
	}

	public static void clearLocalNotificationType(Context context) {
		prefs(context).edit().remove("notification_type").apply();
	}

	private static void changeSet(Context context, String key, String value, boolean add, String command) {
		Set<String> values = new HashSet<String>(prefs(context).getStringSet(key, new HashSet<String>()));
		if (add) {
			values.add(value);
		} else {
			values.remove(value);
		}
		prefs(context).edit().putStringSet(key, values).apply();
		report(context, command, 0, null, value);
	}

	private static void report(Context context, String command, long resultCode, String reason, String... arguments) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE,
				new MiPushCommandMessage(command, resultCode, reason, new ArrayList<String>(Arrays.asList(arguments))));
		context.sendBroadcast(intent);
	}
}
