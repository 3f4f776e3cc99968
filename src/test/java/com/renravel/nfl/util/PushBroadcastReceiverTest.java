package com.renravel.nfl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renravel.android.nfl2010.AppStart;
import com.renravel.nfl.HomeActivity;
import com.renravel.nfl.WebActivity;
import com.renravel.nfl09.R;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/**
 * A push reaching the app started from its launcher: built by the app's builder while Home is in
 * front, and opening it lands on the pushed web section through Home.
 */
@RunWith(RobolectricTestRunner.class)
public class PushBroadcastReceiverTest {

	@Test
	public void pushInFrontUsesAppBuilderAndOpeningLandsOnSection() throws Exception {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, AppStart.launchToHome()).setup();
		Context app = RuntimeEnvironment.getApplication();
		NotificationUtil.enableNotification(app);
		PushManager.shared().deliverPush("Packers win", Collections.singletonMap("section", "team&key=GB"));

		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Packers win", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		home.pause();
		assertFalse(PushManager.shared().getNotificationBuilder() instanceof SNPushNotificationBuilder);

		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
		ActivityController<HomeActivity> landed = Robolectric.buildActivity(HomeActivity.class, opened).setup();
		// paused so that Home's one-minute refresh timer does not run into later tests
		landed.pause();
		Intent web = shadowOf(landed.get()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("team&key=GB", web.getStringExtra(WebActivity.INTENT_RQST_WEB_SECTION));
	}
}
