package com.renravel.nfl.util;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushNotificationBuilder;
import com.renravel.nfl09.R;

import java.util.Map;

/**
 * The app's own notification look, used while one of its content screens is in front: the app
 * icon and name over the alert text, with sound and vibration.
 */
public class SNPushNotificationBuilder implements PushNotificationBuilder {

	private static int nextId;

	private final Context context;

	public SNPushNotificationBuilder(Context context) {
		this.context = context;
	}

	public Notification buildNotification(String alert, Map<String, String> extras) {
		return new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(alert)
				.setTicker(alert)
				.setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setAutoCancel(true)
				.build();
	}

	public int getNextId(String alert, Map<String, String> extras) {
		return ++nextId;
	}
}
