package com.renravel.nfl.util;

import android.content.Context;

import com.urbanairship.push.PushManager;

import org.json.JSONArray;

import java.util.Set;

/**
 * Push tags and the push enabled state, kept by the push client on the device. A team's tag is its
 * key; "l.nfl.com" is the league-wide tag.
 */
public class NotificationUtil {

	public static boolean containsTag(String tag) {
		return getPushTags().contains(tag);
	}

	public static void addPushTag(String tag) {
		Set<String> tags = getPushTags();
		tags.add(tag);
		PushManager.shared().setTags(tags);
	}

	public static void removePushTag(String tag) {
		Set<String> tags = getPushTags();
		tags.remove(tag);
		PushManager.shared().setTags(tags);
	}

	/**
	 * A copy; change the tags through addPushTag and removePushTag.
	 */
	public static Set<String> getPushTags() {
		return PushManager.shared().getTags();
	}

	public static JSONArray getPushTagsAsJSONArray() {
		return new JSONArray(getPushTags());
	}

	public static void enableNotification(Context context) {
		PushManager.enablePush();
	}

	public static void disableNotification(Context context) {
		PushManager.disablePush();
	}

	public static boolean isNotificationEnabled(Context context) {
		return PushManager.shared().isPushEnabled();
	}
}
