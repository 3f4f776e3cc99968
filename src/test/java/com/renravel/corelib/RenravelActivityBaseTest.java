/*
 * Covers behaviour shared by the app's screens, each reached the way the app starts. The cases are
 * the review prompt, reloading stale content on return from the background or from an ad screen,
 * ad views added while a screen is paused, and update failures that arrive after the screen is
 * destroyed. Staleness is made by setting the content database's modification time a day back.
 * awaitDialog polls the main looper in 20 ms steps for a dialog newer than a given one, so prompts
 * that depend on timing are waited for rather than assumed.
 */
package com.renravel.corelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.renravel.adslib.BannerAdViewTest;
import com.renravel.adslib.BrandBlastWebViewActivity;
import com.renravel.adslib.RaftAdView;
import com.renravel.android.nfl2010.AppStart;
import com.renravel.android.nfl2010.LoadingScreenActivity;
import com.renravel.nfl.CustomizeActivity;
import com.renravel.nfl.HomeActivity;
import com.renravel.stubs.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.HashMap;

/**
 * Review prompt and return from background (directly or from an ad screen), run from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class RenravelActivityBaseTest {

	@Test
	public void reviewPromptShowsOnHomeOnceAfterTimespanAndOkOpensMarket() {
		RenravelApplicationBase app = (RenravelApplicationBase) RuntimeEnvironment.getApplication();
		HashMap<String, Object> review = ConfigManager.getInstance().hashmapForKey("Review");
		// Timespan is in seconds; setting firstRunDate back by exactly that many milliseconds,
		// with firstRun false, makes the prompt due.
		long timespan = Long.parseLong(review.get("Timespan").toString()) * 1000;
		app.getSharedPreferences("RenravelApplicationBase", 0).edit().putBoolean("firstRun", false)
				.putLong("firstRunDate", System.currentTimeMillis() - timespan).commit();

		// the launch ad holds Home for its display time, as long as on a device
		ActivityController<LoadingScreenActivity> loading = AppStart.launch(null, true);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
				shadowOf(loading.get()).getNextStartedActivity()).setup();
		long delay = Long.parseLong(review.get("Delay").toString()) * 1000;
		// Waits up to Delay plus 3 s for a dialog newer than the last one shown before Home.
		AlertDialog dialog = (AlertDialog) awaitDialog(ShadowDialog.getLatestDialog(), delay);
		assertEquals(review.get("MessageTitle"), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle();
		Intent market = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse(review.get("Url").toString()), market.getData());

		// a later start does not prompt again (with no Delay it would at once)
		ConfigManager.getInstance().hashmapForKey("Review").put("Delay", 0);
		AppStart.launch();
		assertSame(dialog, awaitDialog(dialog, 0));
		home.close(); // ends Home's minute refresh timer
	}

	@Test
	public void returnFromBackgroundWithStaleDataRestartsMetricsAndReloads() {
		Intent intent = AppStart.launchToHome();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		AppStart.idle();
		home.pause().stop();
		RenravelApplicationBase app = (RenravelApplicationBase) RuntimeEnvironment.getApplication();
		// A day back makes the content older than SyncPeriod.
		new File(app.getContentDBPath()).setLastModified(System.currentTimeMillis() - 24 * 3600 * 1000L);
		ShadowLog.clear();

		// restart then start is the return to the foreground; it must send Home to the loading
		// screen and log a Metrics restart.
		home.restart().start();
		Intent reload = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(LoadingScreenActivity.class.getName(), reload.getComponent().getClassName());
		assertTrue(home.get().isFinishing());
		// After ShadowLog.clear, the first Metrics line is the one from the restart.
		assertTrue(ShadowLog.getLogsForTag("Metrics").get(0).msg.endsWith(" started"));
	}

	@Test
	public void returnFromAnAdScreenThatWasBackgroundedReloadsStaleContent() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, AppStart.launchToHome()).setup();
		AppStart.idle();
		Intent ad = new Intent(home.get(), BrandBlastWebViewActivity.class);
		home.get().startActivityForResult(ad, 10);
		// Takes the ad screen's start off the queue so the next read sees only the reload.
		shadowOf(home.get()).getNextStartedActivity();
		RenravelApplicationBase app = (RenravelApplicationBase) RuntimeEnvironment.getApplication();
		new File(app.getContentDBPath()).setLastModified(System.currentTimeMillis() - 24 * 3600 * 1000L);

		// The ad screen's result with wasBackgrounded true reports that the user left the app from
		// that screen.
		shadowOf(home.get()).receiveResult(ad, Activity.RESULT_OK, new Intent().putExtra("wasBackgrounded", true));
		Intent reload = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(LoadingScreenActivity.class.getName(), reload.getComponent().getClassName());
		home.close(); // ends Home's minute refresh timer
	}

	@Test
	public void adsPlacedWhileAScreenIsPausedStartWhenItResumes() {
		AdServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BannerAdViewTest.AdScreen.class).putExtra("section", "Scores");
		ActivityController<BannerAdViewTest.AdScreen> screen = Robolectric.buildActivity(BannerAdViewTest.AdScreen.class, intent).setup();
		// Count of list-ad requests for the Scores section before the pause; the raft view must
		// raise it once the screen resumes.
		int requests = AdServer.count("/ads?section=Scores&type=list");
		screen.pause();
		screen.get().addContentView(new RaftAdView(screen.get()), new ViewGroup.LayoutParams(-1, -2));
		screen.resume();
		BannerAdViewTest.await(() -> AdServer.count("/ads?section=Scores&type=list") > requests);
	}

	@Test
	public void updateFailureAfterTheScreenIsDestroyedIsDropped() {
		AppStart.launchToHome();
		ActivityController<CustomizeActivity> screen = Robolectric.buildActivity(CustomizeActivity.class).setup();
		Dialog before = ShadowDialog.getLatestDialog();
		screen.pause().stop().destroy();
		// The failure arrives after destroy; the latest dialog must stay the same one.
		screen.get().onUpdateFail(new Exception("offline"));
		AppStart.idle();
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	/** The latest dialog other than old once it shows (up to ms + 3 s), else the latest one. */
	private static Dialog awaitDialog(Dialog old, long ms) {
		// Runs ms / 20 + 150 rounds of about 20 ms: for example, ms 5000 gives 400 rounds, roughly
		// 8 s.
		for (long i = 0; i < ms / 20 + 150; i++) {
			AppStart.idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d != old && d.isShowing()) {
				return d;
			}
			AppStart.sleep(20);
		}
		// Falls back to the latest dialog, which callers compare with old.
		return ShadowDialog.getLatestDialog();
	}
}
