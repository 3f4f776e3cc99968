/*
 * Stand-in for the push client library's notification builder type (com.urbanairship.push):
 * PushManager hands each delivered push to the current builder.
 */
package com.urbanairship.push;

import android.app.Notification;

import java.util.Map;

public interface PushNotificationBuilder {

	Notification buildNotification(String alert, Map<String, String> extras);

	int getNextId(String alert, Map<String, String> extras);
}
