/*
 * Checks the update rules of the app's own ContentDatabaseManager. A malformed URL is rejected
 * with MalformedURLException and leaves a valid update still accepted afterwards. A second update
 * while one runs throws DatabaseMidUpdateException, and a new update is accepted once the first
 * completes. A second test checks that, when ConfigDatabase has no SyncPeriod, the database counts
 * as out of date only after six hours.
 */
package com.renravel.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renravel.android.nfl2010.AppStart;
import com.renravel.corelib.ConfigManager;
import com.renravel.corelib.RenravelApplicationBase;
import com.renravel.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.MalformedURLException;

/**
 * Update rules of the content database manager.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDatabaseManagerTest {

	/**
	 * Set by the listener on completion; the polling loop waits for it.
	 */
	private ContentDatabaseManager completed;

	@Test
	public void secondUpdateWhileOneRunsIsRefusedAndAllowedAfterItOrAfterAMalformedUrl() throws Exception {
		ContentServer.start();
		ContentDatabaseManager db = (ContentDatabaseManager) ((RenravelApplicationBase) RuntimeEnvironment.getApplication()).getDatabaseManager();
		String url = ConfigManager.getInstance().hashmapForKey("ConfigDatabase").get("DatabaseURL").toString();
		DatabaseUpdateListener listener = new DatabaseUpdateListener() {
			public void onStartUpdate() {}

			public void onUpdateProgress(float progress) {}

			public void onUpdateComplete(ContentDatabaseManager manager) {
				completed = manager;
			}

			public void onUpdateFail(Exception e) {
				// Any update failure ends the test with its message.
				fail(e.getMessage());
			}
		};

		try {
			db.updateWithURL("no url", false, listener);
			fail("malformed URL accepted");
		} catch (MalformedURLException expected) {
		}
		// After the rejected malformed URL, a valid one is still accepted, so the rejection did
		// not leave an update marked as running.
		assertNotNull(db.updateWithURL(url, false, listener));
		try {
			db.updateWithURL(url, true, listener);
			fail("second update accepted");
		} catch (DatabaseMidUpdateException expected) {
		}
		// Up to 500 rounds of about 20 ms, roughly 10 s, for the download to complete.
		for (int i = 0; i < 500 && completed == null; i++) {
			AppStart.idle();
			AppStart.sleep(20);
		}
		assertNotNull(completed);
		assertNotNull(db.updateWithURL(url, true, listener));
	}

	@Test
	public void withoutSyncPeriodTheDatabaseAgesOutAfterSixHours() throws Exception {
		RenravelApplicationBase app = (RenravelApplicationBase) RuntimeEnvironment.getApplication();
		// With SyncPeriod removed, isOutOfDate falls back to its default age.
		ConfigManager.getInstance().hashmapForKey("ConfigDatabase").remove("SyncPeriod");
		File file = new File(app.getContentDBPath());
		file.createNewFile();
		ContentDatabaseManager db = (ContentDatabaseManager) app.getDatabaseManager();
		// 5 hours back is inside the six-hour default, and 7 hours is past it.
		file.setLastModified(System.currentTimeMillis() - 5 * 3600 * 1000L);
		assertFalse(db.isOutOfDate());
		file.setLastModified(System.currentTimeMillis() - 7 * 3600 * 1000L);
		assertTrue(db.isOutOfDate());
	}
}
