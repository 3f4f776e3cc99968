/*
 * Stand-in for the push client library's entry point (com.urbanairship). The push service is not
 * rebuilt: takeOff registers nothing with a server, it only readies the device-side PushManager.
 */
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {

	public static void takeOff(Application application, AirshipConfigOptions options) {
		PushManager.init(application);
	}
}
