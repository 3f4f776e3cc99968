package com.renravel.database;

import android.content.Context;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.renravel.caching.MediaCache;
import com.renravel.caching.TextfileListener;
import com.renravel.corelib.ConfigManager;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

/**
 * Manages a content database that is downloaded as a gzipped file and
 * opened from the given path.
 */
public class ContentDatabaseManager implements DatabaseManager
{
	/**
	 * Log tag shared by all messages from this class.
	 */
	private static final String TAG = "DatabaseManager";

	/**
	 * Default timeout for the database, 6hours.
	 */
	private static final int DEFAULT_TIMEOUT = 21600000;

	private SQLiteDatabase db;
	private SQLiteCursor cursor;

	private String gzPath;
	private String dbPath;
	private String gunzipTempPath;
	private Context context;
	private boolean updateInProgress = false;
	private DatabaseUpdateListener listener;

	/**
	 * databaseName is used as a file path, both for File checks and for openDatabase. The unpack
	 * target is the same path plus ".temp", e.g. "content.db" becomes "content.db.temp".
	 */
	public ContentDatabaseManager(Context context, String databaseName)
	{
		this.context = context;
		gunzipTempPath = databaseName + ".temp";
		dbPath = databaseName;
	}

	/**
	 * Provide access to the SQLDatabase for running your own queries.
	 *
	 * @throws SQLiteException
	 */
	public SQLiteDatabase getDB() throws SQLiteException
	{
		if (db == null)
		{
			openConnection();
		}
		return db;
	}

	/**
	 * Returns the maximum size the database may grow to (in bytes).
	 */
	public long getMaximumSize()
	{
		// Uses the connection already open, else opens its own read-only one and closes it again.
		boolean opened = (db == null);
		if (opened) openConnection();

		long result = db.getMaximumSize();

		if (opened) closeConnection();
		return result;
	}

	/**
	 * Used for performing updates only.
	 *
	 * The sync interval can be controlled with <i>SyncPeriod</i> from the ConfigDatabase settings.
	 *
	 * @return True if the data is old.
	 */
	public boolean isOutOfDate() {

		int timeout;

		// SyncPeriod is read in seconds and scaled to milliseconds, e.g. 3600 gives 3,600,000.
		// A missing value, or one that is not an Integer, falls back to the default.
		HashMap hashmap = ConfigManager.getInstance().hashmapForKey("ConfigDatabase");
		try {
			Integer seconds = (Integer) hashmap.get("SyncPeriod");

			timeout = seconds*1000;
			Log.d(TAG, "SyncPeriod found in config: " + String.valueOf(timeout));

		} catch (ClassCastException | NullPointerException e) {
			timeout = DEFAULT_TIMEOUT;
			Log.d(TAG, "Using default timeout: " + String.valueOf(timeout));
		}

		File dbFile = new File(dbPath);
		// A missing database always counts as out of date, so a download is attempted.
		if (!dbFile.exists())
		{
			return true;
		}

		// The database file is put in place by renaming the unpacked temp file, which is dated like
		// the downloaded archive, so its age is the time since the download.
		long age = new Date().getTime() - dbFile.lastModified();
		Log.d(TAG, "is out of date? age:"+String.valueOf(age)+", timeout:"+String.valueOf(timeout));
		return (age >= timeout);
	}

	/**
	 * Checks to see if the database exists.
	 *
	 * @return True if the database exists.
	 */
	public boolean dbExists() {

		File dbFile = new File(dbPath);
		return dbFile.exists();
	}

	/**
	 * Fetches the Database fromURL.
	 *
	 * @param url URL to download.
	 * @param force If this is set to True, will force the download to happen.
	 * @throws DatabaseUpdateException Unable to download the database.
	 * @throws DatabaseMidUpdateException A database download is already in progress.
	 * @throws DatabaseFTUIException Unable to open for the first time.
	 * @throws MalformedURLException Invalid URL.
	 */
	public AsyncTask updateWithURL(String url, boolean force, DatabaseUpdateListener myListener)
		throws DatabaseUpdateException, DatabaseMidUpdateException, DatabaseFTUIException,
		MalformedURLException
	{
		// The flag is cleared on every path that ends an update: offline throws, download failure,
		// unpack failure and completion.
		if (updateInProgress)
		{
			throw new DatabaseMidUpdateException("Already updating");
		}

		URL dbUrl = new URL(url);
		updateInProgress = true;
		listener = myListener;

		String safefilename = MediaCache.getSafeFilename(dbUrl);
		// The archive sits in the app cache directory under the name MediaCache derives from the
		// URL. onContentDBDownloadComplete unpacks from this path.
		gzPath = context.getCacheDir().getAbsolutePath() + "/" + safefilename;

		File gzFile = new File(gzPath);
		File dbFile = new File(dbPath);

		// Can't update without connectivity.
		// Verify connectivity.
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// Offline with a database present, the caller can fall back to the cached copy. Offline
		// with none, first launch cannot continue.
		if (info == null)
		{
			updateInProgress = false;
			if (dbFile.exists())
			{
				throw new DatabaseUpdateException("Offline, use cached content");
			}
			else
			{
				throw new DatabaseFTUIException("No connectivity, can't launch app");
			}
		}
		else if (!info.isConnected())
		{
			updateInProgress = false;
			if (dbFile.exists())
			{
				throw new DatabaseUpdateException("Offline, use cached content");
			}
			else
			{
				throw new DatabaseFTUIException("No connectivity, can't launch app");
			}
		}

		AsyncTask task = null;

		// If it's been a while, delete the downloaded archive and cause it to be refreshed.
		if (isOutOfDate() || force)
		{
			// Delete GZ
			gzFile.delete();

			task = MediaCache.getInstance().asyncTextfileForURL(dbUrl, new TextfileListener() {

				@Override
				public void onTextLoadSuccess(String txt, String txt_path) {
					onContentDBDownloadComplete();
				}

				@Override
				public void onTextLoadProgress(float f) {
					listener.onUpdateProgress(f);
				}

				@Override
				public void onTextLoadFail() {
					onDatabaseUpdateFail();
				}}, true);
		}
		else
		{
			// Runs synchronously, so the listener is notified before this method returns.
			onContentDBDownloadComplete();
		}

		return task;
	}


	/**
	 * Update the database from a previously saved version.
	 */
	public void updateFromCached(DatabaseUpdateListener myListener)
	{
		listener = myListener;
		File oldDB = new File(dbPath);

		if (oldDB.exists())
		{
			try {
				// The listener is expected to open the database. Any exception it throws is
				// treated as corruption and the file is deleted.
				myListener.onUpdateComplete(this);
			} catch (Exception e) {
				oldDB.delete();
				myListener.onUpdateFail(new Exception("Content DB corrupt, no connection."));
			}
		}
		else
		{
			myListener.onUpdateFail(new Exception("Content DB doesn't exist, no connection."));
		}
	}


	/**
	 * Handles the success path for getting the remote database file from the content server.
	 */
	private void onContentDBDownloadComplete()
	{
		// Reports full progress on both the download path and the no-download path.
		listener.onUpdateProgress(1.0f);
		File oldDB = new File(dbPath);
		try
		{
			// Unpacks to the temp path first, so the old database is deleted only after the unpack
			// succeeds.
			File contentDB = MediaCache.gunzip(gzPath, gunzipTempPath);
			contentDB.getAbsolutePath();

			// Delete the existing database.
			if ( oldDB.exists() )
				oldDB.delete();

			contentDB.renameTo(oldDB);
		}
		catch (Exception e)
		{
			Log.d(TAG, "at onContentDBDownloadComplete", e);

			// Both the partial temp file and the archive are removed so the next update downloads
			// afresh.
			MediaCache.getInstance().deleteCachedFile(gunzipTempPath);
			MediaCache.getInstance().deleteCachedFile(gzPath);

			// Cleared before the listener runs, so the listener may start another update.
			updateInProgress = false;

			// The file server has failed to provide a valid database.
			// Continue, using the old version of the database.
			if ( !oldDB.exists() )
			{
				listener.onUpdateFail(new Exception("Corrupt database"));
			}
			else
			{
				listener.onUpdateFail(new DatabaseUpdateException("Corrupt download, using old DB"));
			}
			return;
		}

		updateInProgress = false;
		listener.onUpdateComplete(this);
	}

	/**
	 * Opens the SQLite database for accessing arbitrary queries. Opens in read
	 * only mode, use <i>openConnection(true)</i> to get a writable connection.
	 *
	 * @throws SQLiteException Unable to open the database.
	 */
	@Override
	public void openConnection() throws SQLiteException
	{
		openConnection(false);
	}

	/**
	 * Opens the SQLite database, with write access if <i>writable</i> is true,
	 * otherwise read only.
	 *
	 * @throws SQLiteException Unable to open the database.
	 */
	public void openConnection(boolean writable) throws SQLiteException
	{
		// Fails with SQLiteException if no file exists at dbPath.
		if (writable)
		{
			db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
		}
		else
		{
			db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
		}
	}

	/**
	 * Be sure to close the connection when you are done with the database.
	 */
	@Override
	public void closeConnection()
	{
		// The cursor is closed before the database it reads from.
		if(cursor != null) {
			cursor.close();
			cursor = null;
		}
		if (db != null)
		{
			db.close();
			db = null;
		}
	}

	/**
	 * Performs a query on the database.
	 *
	 * @param query Must include '?' where arguments should be inserted.
	 * @param args An array of query arguments.
	 * @throws SQLiteException Unable to perform a query.
	 */
	@Override
	public SQLiteCursor query(String query, String... args) throws SQLiteException
	{
		if (db == null)
		{
			throw new SQLiteException("Database hasn't been opened.");
		}

		// Only the latest cursor is kept, and closeConnection closes only that one.
		cursor = (SQLiteCursor)db.rawQuery(query, args);
		return cursor;
	}

	/**
	 * Failure callback for the MediaCache download.
	 */
	private void onDatabaseUpdateFail()
	{
		updateInProgress = false;
		listener.onUpdateFail(new Exception("MediaCache couldn't load database."));
	}
}
