package com.renravel.database;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.renravel.android.nfl2010.AppStart;
import com.renravel.corelib.ConfigManager;
import com.renravel.corelib.RenravelApplicationBase;
import com.renravel.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Update rules of the content database manager.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentDatabaseManagerTest {

	private ContentDatabaseManager completed;

	@Test
	public void secondUpdateWhileOneRunsIsRefusedAndAllowedAfterIt() throws Exception {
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
				fail(e.getMessage());
			}
		};

		assertNotNull(db.updateWithURL(url, false, listener));
		try {
			db.updateWithURL(url, true, listener);
			fail("second update accepted");
		} catch (DatabaseMidUpdateException expected) {
		}
		for (int i = 0; i < 500 && completed == null; i++) {
			AppStart.idle();
			AppStart.sleep(20);
		}
		assertNotNull(completed);
		assertNotNull(db.updateWithURL(url, true, listener));
	}
}
