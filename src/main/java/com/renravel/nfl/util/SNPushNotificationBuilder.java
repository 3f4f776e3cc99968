package com.renravel.nfl.util;

import android.app.Notification;
import android.content.Context;

import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushNotificationBuilder;
import com.renravel.nfl09.R;

import java.util.Map;

/**
 * The app's own notification look, used while one of its content screens is in front: the app
 * icon and name over the alert text, with sound and vibration. Its ids come from the builder it
 * stands in for, so its notifications and that builder's never share an id.
 */
public class SNPushNotificationBuilder implements PushNotificationBuilder {

	private final Context context;
	private final PushNotificationBuilder ids;

	public SNPushNotificationBuilder(Context context) {
		this.context = context;
		// made to replace the push client's current builder
		this.ids = PushManager.shared().getNotificationBuilder();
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
		return ids.getNextId(alert, extras);
	}
}
