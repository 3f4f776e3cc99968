/*
 * Runs the launcher activity from scratch against the content and scores servers and checks how it
 * gets the content database. The cases are a first download, reuse within SyncPeriod, a new
 * download after it, and the stale toast or the Data Unavailable dialog when offline or when a
 * download is corrupt or fails. Extra SQL sent to ContentServer changes what the served database
 * holds, and resetServer sets the mode back to ok with no extra SQL after each test. Database age
 * is simulated by moving file modification times back, through makeStale and passMinutes, rather
 * than by moving the clock.
 */
package com.renravel.android.nfl2010;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ProgressBar;

import com.renravel.corelib.ConfigManager;
import com.renravel.corelib.RenravelApplicationBase;
import com.renravel.database.ContentItemDAO;
import com.renravel.nfl.HomeActivity;
import com.renravel.nfl.data.FavoritesManager;
import com.renravel.nfl.data.SportsDao;
import com.renravel.nfl09.R;
import com.renravel.stubs.ContentServer;
import com.renravel.stubs.ScoresServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The launcher against the stand-in content server: download, reuse, offline and broken updates.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingScreenActivityTest {

	/**
	 * Toast text expected whenever the old database is kept.
	 */
	static final String STALE = "Updated data unavailable. Some content may be out of date or unavailable.";
	/**
	 * Served as extra SQL, this renames item 1, so title() shows whether a newer download was
	 * applied.
	 */
	static final String NEW_VERSION = "update content_items set title = 'v2' where id = 1";

	@After
	public void resetServer() {
		ContentServer.setMode("ok");
		ContentServer.setExtraSql(null);
	}

	@Test
	public void firstLaunchDownloadsDatabaseAppliesServedSettingsAndOpensHome() throws Exception {
		int downloads = ContentServer.downloads();
		// the served settings row differs from the bundled one in SyncPeriod
		ContentServer.setExtraSql("update blobs set data = cast(replace(data, '<integer>3600</integer>', '<integer>7200</integer>') as blob)");
		ActivityController<LoadingScreenActivity> loading = AppStart.launch();

		Intent home = shadowOf(loading.get()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertNotNull(home.getSerializableExtra(HomeActivity.FAVORITE_TEAMS_EXTRA));
		assertTrue(loading.get().isFinishing());
		assertEquals(downloads + 1, ContentServer.downloads());
		ProgressBar progress = (ProgressBar) loading.get().findViewById(R.id.loadingProgress);
		// A full bar means the loading progress reached its max.
		assertEquals(progress.getMax(), progress.getProgress());
		assertNotNull(SportsDao.getInstance());
		assertNotNull(FavoritesManager.getInstance());

		assertEquals(7200, ConfigManager.getInstance().hashmapForKey("ConfigDatabase").get("SyncPeriod"));
		// The served settings are also written to the files dir as the package name followed by
		// config.plist, and that file must equal ConfigManager's raw plist.
		File plist = new File(app().getFilesDir(), app().getPackageName() + "config.plist");
		assertEquals(ConfigManager.getInstance().getRawPlist(), new String(Files.readAllBytes(plist.toPath())));
	}

	@Test
	public void launchWithinSyncPeriodReusesDatabaseAndLaterOneDownloadsNewVersion() {
		AppStart.launchToHome();
		int downloads = ContentServer.downloads();
		ContentServer.setExtraSql(NEW_VERSION);

		// SyncPeriod is an hour: 40 minutes after the download it is reused, 80 minutes after it not
		passMinutes(40);
		AppStart.launchToHome();
		assertEquals(downloads, ContentServer.downloads());
		assertEquals("Sporting News", title());

		passMinutes(40);
		AppStart.launchToHome();
		assertEquals(downloads + 1, ContentServer.downloads());
		assertEquals("v2", title());
	}

	@Test
	public void servedSettingsWithoutLaunchAdStillReachHome() {
		// Renaming the LoadingAdType key leaves the served settings with no entry for the launch
		// ad.
		ContentServer.setExtraSql("update blobs set data = cast(replace(data, 'LoadingAdType', 'UnknownAdType') as blob)");
		AppStart.launchToHome();
		// the next launch sets its launch ad up from the served settings
		AppStart.launchToHome();
	}

	@Test
	public void backWhileLaunchAdIsHeldOpensNoScreen() {
		ContentServer.start();
		ScoresServer.start();
		ActivityController<LoadingScreenActivity> loading = Robolectric.buildActivity(LoadingScreenActivity.class).setup();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// the looper's clock stays put while the data loads, so Home's start is held the ad's whole display time
		for (int i = 0; i < 1500 && looper.getLastScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++) {
			AppStart.idle();
			AppStart.sleep(20);
		}
		assertTrue(looper.getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());

		// Back and destroy happen before the held time, so idling 5 s more must still start
		// nothing.
		loading.get().onBackPressed();
		loading.pause().stop().destroy();
		looper.idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(loading.get()).getNextStartedActivity());
	}

	@Test
	public void offlineFirstLaunchShowsDataUnavailableAndClosesOnOk() {
		offline();
		ActivityController<LoadingScreenActivity> loading = AppStart.launch();

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Data Unavailable", shadowOf(dialog).getTitle());
		assertNull(shadowOf(loading.get()).getNextStartedActivity());
		// Pressing OK must finish the launcher without opening a screen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.idle();
		assertTrue(loading.get().isFinishing());
	}

	@Test
	public void offlineWithDatabaseShowsStaleToastAndOpensHome() {
		AppStart.launchToHome();
		offline();
		// makeStale forces a sync attempt, which cannot succeed offline.
		makeStale();

		AppStart.launchToHome();
		assertEquals(STALE, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedOrCorruptDownloadKeepsOldDatabaseAndOpensHome() {
		AppStart.launchToHome();
		ContentServer.setExtraSql(NEW_VERSION);
		// Each mode runs after a fresh stale mark. Both modes must keep item 1's old title and
		// show STALE; the mode name is the assertion message.
		for (String mode : new String[] {"corrupt", "fail"}) {
			ContentServer.setMode(mode);
			makeStale();
			// Clears earlier toasts so a toast from the previous mode cannot satisfy the check.
			ShadowToast.reset();

			AppStart.launchToHome();
			assertEquals(mode, STALE, ShadowToast.getTextOfLatestToast());
			assertEquals(mode, "Sporting News", title());
		}
	}

	static RenravelApplicationBase app() {
		return (RenravelApplicationBase) RuntimeEnvironment.getApplication();
	}

	/** Ages the content database past SyncPeriod. */
	static void makeStale() {
		// A day back is well past the SyncPeriod of 3600 or 7200 seconds that these tests use.
		new File(app().getContentDBPath()).setLastModified(System.currentTimeMillis() - 24 * 3600 * 1000L);
	}

	/** Dates the files of the cache directory (downloaded archive, database) minutes earlier. */
	static void passMinutes(int minutes) {
		// Requires an earlier launch to have created the cache directory; without it listFiles
		// returns null.
		for (File f : app().getCacheDir().listFiles()) {
			f.setLastModified(f.lastModified() - minutes * 60 * 1000L);
		}
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how the app sees that there is no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static String title() {
		// Reads item 1 through the app's current database manager, so it reflects whichever
		// database was kept.
		return ContentItemDAO.getInstance().findByPk(1, app().getDatabaseManager()).getTitle();
	}
}
