/*
 * Stand-in for the push client library's PushManager (com.urbanairship.push). The push service is
 * not rebuilt: this keeps what the app sets on the device (tags, enabled state, quiet time) and
 * the default builder's next notification id in SharedPreferences, and deliverPush lets a caller
 * play the service's part: the push is built by the current notification builder and posted,
 * without sound and vibration inside the quiet time, and opening it sends NOTIFICATION_OPENED to
 * the registered intent receiver.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PushManager {

	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";

	private static final String PREFS = "com.urbanairship.push";
	private static final String PUSH_ENABLED = "pushEnabled";
	private static final String TAGS = "tags";
	private static final String QUIET_ENABLED = "quietTimeEnabled";
	private static final String QUIET_START = "quietTimeStart";
	private static final String QUIET_END = "quietTimeEnd";
	private static final String NEXT_ID = "nextNotificationId";

	private static PushManager shared;

	private final Context context;
	private final SharedPreferences prefs;
	private Class<? extends BroadcastReceiver> intentReceiver;
	private PushNotificationBuilder notificationBuilder;

	private PushManager(final Context context) {
		this.context = context;
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// used whenever the app has not set its own builder
		notificationBuilder = new PushNotificationBuilder() {
			public Notification buildNotification(String alert, Map<String, String> extras) {
				return new Notification.Builder(context)
						.setSmallIcon(context.getApplicationInfo().icon)
						.setContentTitle(alert)
						.setAutoCancel(true)
						.build();
			}

			public int getNextId(String alert, Map<String, String> extras) {
				int id = prefs.getInt(NEXT_ID, 1);
				prefs.edit().putInt(NEXT_ID, id + 1).commit();
				return id;
			}
		};
	}

	public static void init(Context context) {
		shared = new PushManager(context.getApplicationContext());
	}

	public static PushManager shared() {
		return shared;
	}

	public static void enablePush() {
		shared.prefs.edit().putBoolean(PUSH_ENABLED, true).commit();
	}

	public static void disablePush() {
		shared.prefs.edit().putBoolean(PUSH_ENABLED, false).commit();
	}

	public boolean isPushEnabled() {
		return prefs.getBoolean(PUSH_ENABLED, false);
	}

	public Set<String> getTags() {
		return new HashSet<String>(prefs.getStringSet(TAGS, new HashSet<String>()));
	}

	public void setTags(Set<String> tags) {
		prefs.edit().putStringSet(TAGS, new HashSet<String>(tags)).commit();
	}

	public boolean isQuietTimeEnabled() {
		return prefs.getBoolean(QUIET_ENABLED, false);
	}

	public void setQuietTimeEnabled(boolean enabled) {
		prefs.edit().putBoolean(QUIET_ENABLED, enabled).commit();
	}

	/**
	 * Start and end of the quiet time; only their time of day counts. Null before one is set.
	 */
	public Date[] getQuietTimeInterval() {
		if (!prefs.contains(QUIET_START)) return null;
		return new Date[] { new Date(prefs.getLong(QUIET_START, 0)), new Date(prefs.getLong(QUIET_END, 0)) };
	}

	public void setQuietTimeInterval(Date start, Date end) {
		prefs.edit().putLong(QUIET_START, start.getTime()).putLong(QUIET_END, end.getTime()).commit();
	}

	public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
		intentReceiver = receiver;
	}

	public PushNotificationBuilder getNotificationBuilder() {
		return notificationBuilder;
	}

	public void setNotificationBuilder(PushNotificationBuilder builder) {
		notificationBuilder = builder;
	}

	/**
	 * The service's part: a push reaches the device. Dropped while push is disabled.
	 */
	public void deliverPush(String alert, Map<String, String> extras) {
		if (!isPushEnabled()) return;

		Notification notification = notificationBuilder.buildNotification(alert, extras);
		int id = notificationBuilder.getNextId(alert, extras);
		if (isQuietTime()) {
			notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
			notification.sound = null;
			notification.vibrate = null;
		}

		Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setClass(context, intentReceiver);
		for (Map.Entry<String, String> extra : extras.entrySet()) {
			opened.putExtra(extra.getKey(), extra.getValue());
		}
		notification.contentIntent = PendingIntent.getBroadcast(context, id, opened,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}

	/**
	 * Whether quiet time is on and now lies in its interval, by time of day; an end before the
	 * start passes midnight.
	 */
	private boolean isQuietTime() {
		Date[] interval = getQuietTimeInterval();
		if (!isQuietTimeEnabled() || interval == null) return false;
		int now = minuteOfDay(new Date());
		int start = minuteOfDay(interval[0]);
		int end = minuteOfDay(interval[1]);
		return start <= end ? start <= now && now < end : now >= start || now < end;
	}

	private static int minuteOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
	}
}
