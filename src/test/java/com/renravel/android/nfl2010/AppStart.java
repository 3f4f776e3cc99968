package com.renravel.android.nfl2010;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.renravel.nfl.HomeActivity;
import com.renravel.stubs.ContentServer;
import com.renravel.stubs.ScoresServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Test helper: runs the app from its launcher, as a user starting it would.
 */
public final class AppStart {

	private AppStart() {}

	/**
	 * launch(null, false).
	 */
	public static ActivityController<LoadingScreenActivity> launch() {
		return launch(null, false);
	}

	/**
	 * Starts the content and scores stand-in servers, sets up LoadingScreenActivity (opened by intent, null for the
	 * launcher's) and waits (up to 30 s) until it starts another activity (left for peekNextStartedActivity), shows a
	 * new dialog or finishes. With realTime the looper's clock keeps pace with the wall clock, as on a device; without,
	 * it moves on to each delayed task at once, so Home opens without waiting out the launch ad's display time.
	 */
	public static ActivityController<LoadingScreenActivity> launch(Intent intent, boolean realTime) {
		ContentServer.start();
		ScoresServer.start();
		Dialog before = ShadowDialog.getLatestDialog();
		ActivityController<LoadingScreenActivity> loading = Robolectric.buildActivity(LoadingScreenActivity.class, intent).setup();
		for (int i = 0; i < 1500; i++) {
			idle();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (shadowOf(loading.get()).peekNextStartedActivity() != null || loading.get().isFinishing()
					|| (dialog != null && dialog != before && dialog.isShowing())) {
				return loading;
			}
			if (realTime) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			} else {
				shadowOf(Looper.getMainLooper()).runToNextTask();
			}
			sleep(20);
		}
		return loading;
	}

	/**
	 * launch(), then the Intent it started: Home's, with the favorites in FAVORITE_TEAMS_EXTRA.
	 */
	public static Intent launchToHome() {
		Intent intent = shadowOf(launch().get()).getNextStartedActivity();
		assertNotNull("the loading screen did not open Home", intent);
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
