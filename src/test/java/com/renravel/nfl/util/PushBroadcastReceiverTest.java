package com.renravel.nfl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TimePicker;

import com.renravel.android.nfl2010.AppStart;
import com.renravel.android.nfl2010.LoadingScreenActivity;
import com.renravel.nfl.HomeActivity;
import com.renravel.nfl.ManageNotificationsActivity;
import com.renravel.nfl.WebActivity;
import com.renravel.nfl.data.FavoritesManager;
import com.renravel.nfl.data.ScoresDao;
import com.renravel.nfl.data.SportsDao;
import com.renravel.nfl09.R;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * A push reaching the app started from its launcher: built by the app's builder while Home is in
 * front, and opening it lands on the pushed web section through Home; with the app's data not
 * loaded, through the loading screen first. Inside the quiet time a push is silent.
 */
@RunWith(RobolectricTestRunner.class)
public class PushBroadcastReceiverTest {

	@Test
	public void pushInFrontUsesAppBuilderAndOpeningLandsOnSection() throws Exception {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, AppStart.launchToHome()).setup();
		Context app = RuntimeEnvironment.getApplication();
		NotificationUtil.enableNotification(app);
		Notification notification = push("Packers win", "team&key=GB");
		assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Packers win", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		home.pause();
		assertFalse(PushManager.shared().getNotificationBuilder() instanceof SNPushNotificationBuilder);

		// a push in the background gets a notification of its own
		Notification background = push("Ravens win", "team&key=BAL");
		assertEquals(2, notifications().size());

		assertEquals("team&key=GB", landedSection(open(notification)));
		assertEquals("team&key=BAL", landedSection(open(background)));
	}

	@Test
	public void openingPushWithDataNotLoadedLandsOnSectionThroughLoadingScreen() throws Exception {
		AppStart.launchToHome();
		// the app's process has ended since: files and settings stay, its data is not loaded
		clear(SportsDao.class);
		clear(ScoresDao.class);
		clear(FavoritesManager.class);
		NotificationUtil.enableNotification(RuntimeEnvironment.getApplication());
		Intent opened = open(push("Packers win", "team&key=GB"));

		assertEquals(LoadingScreenActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("team&key=GB", landedSection(shadowOf(AppStart.launch(opened, false).get()).getNextStartedActivity()));
	}

	@Test
	public void pushInsideQuietTimeIsSilentAndOutsideItIsNot() throws Exception {
		AppStart.launchToHome();
		ActivityController<ManageNotificationsActivity> manage = Robolectric.buildActivity(ManageNotificationsActivity.class).setup();
		NotificationUtil.enableNotification(manage.get());
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int sound = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

		setQuietTime(manage.get(), hour, hour + 2);
		assertEquals(0, push("Packers win", "team&key=GB").defaults & sound);
		setQuietTime(manage.get(), hour + 2, hour + 3);
		assertEquals(sound, push("Ravens win", "team&key=BAL").defaults & sound);
		manage.pause();
	}

	/** Quiet time on, from and to these hours (past 23 they wrap), through the screen's dialog. */
	private static void setQuietTime(ManageNotificationsActivity activity, int start, int end) {
		activity.findViewById(R.id.config_ua_layout).performClick();
		AlertDialog quiet = (AlertDialog) ShadowDialog.getLatestDialog();
		((CheckBox) quiet.findViewById(R.id.quietEnabled)).setChecked(true);
		((TimePicker) quiet.findViewById(R.id.quietStart)).setHour(start % 24);
		((TimePicker) quiet.findViewById(R.id.quietEnd)).setHour(end % 24);
		quiet.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle();
	}

	/** Delivers a push through the push client and returns the notification it posted. */
	private static Notification push(String alert, String section) {
		List<Notification> before = notifications();
		PushManager.shared().deliverPush(alert, Collections.singletonMap("section", section));
		List<Notification> posted = notifications();
		posted.removeAll(before);
		return posted.get(0);
	}

	private static List<Notification> notifications() {
		Context app = RuntimeEnvironment.getApplication();
		return new ArrayList<Notification>(
				shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications());
	}

	/** Opens the notification; returns the Intent of the screen it started. */
	private static Intent open(Notification notification) throws Exception {
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Sets up Home from its Intent; returns the web section Home forwards to. */
	private static String landedSection(Intent opened) {
		assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
		ActivityController<HomeActivity> landed = Robolectric.buildActivity(HomeActivity.class, opened).setup();
		// paused so that Home's one-minute refresh timer does not run into later tests
		landed.pause();
		Intent web = shadowOf(landed.get()).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		return web.getStringExtra(WebActivity.INTENT_RQST_WEB_SECTION);
	}

	/** Drops the data singleton the class holds, as the end of the app's process does. */
	private static void clear(Class<?> type) throws Exception {
		for (Field field : type.getDeclaredFields()) {
			if (field.getType() == type) {
				field.setAccessible(true);
				field.set(null, null);
			}
		}
	}
}
