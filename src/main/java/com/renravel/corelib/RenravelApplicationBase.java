/*
 * Runs as the application object: at construction it hands itself as context to the config, ad,
 * media-cache and metrics singletons, and in onCreate it may move the cache directory onto
 * external storage through a symlink. It then copies a bundled raw resource to a config SQLite
 * file and parses its first blob as a plist into ConfigManager and AdManager. A later call to init
 * records the first run in private SharedPreferences and may schedule a review dialog.
 * updateCoreDatabase downloads the content database and reloads settings from it. The current
 * activity is held only weakly, so the review prompt checks for a live one.
 */
package com.renravel.corelib;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.renravel.adslib.AdManager;
import com.renravel.adslib.AdMediaCache;
import com.renravel.caching.MediaCache;
import com.renravel.database.ContentDatabaseManager;
import com.renravel.database.DatabaseFTUIException;
import com.renravel.database.DatabaseManager;
import com.renravel.database.DatabaseMidUpdateException;
import com.renravel.database.DatabaseUpdateException;
import com.renravel.database.DatabaseUpdateListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import xmlwise.Plist;
import xmlwise.XmlParseException;

public class RenravelApplicationBase extends Application {

	private static final String TAG = "RenravelApplicationBase";

	private static final String PREFS_RAW_DB_ID = "prefsRawDBId";

	/**
	 * Keys in the private SharedPreferences file named after TAG; firstRun defaults to true when
	 * absent, and firstRunDate holds epoch milliseconds written on the first init.
	 */
	private static final String PREFS_FIRST_RUN = "firstRun";
	private static final String PREFS_REVIEW_PROMPT_SHOWN = "revPromptShown";
	private static final String PREFS_FIRST_RUN_DATE = "firstRunDate";

	protected boolean isInited = false;

	protected int rawDBId;

	/**
	 * Created lazily by getDatabaseManager and reused by every later update.
	 */
	private ContentDatabaseManager database;

	private Timer reviewPromptTimer;

	/**
	 * Listener of the most recent update request; the inner callback reads this field when it
	 * fires, so a newer request also redirects an earlier one's callbacks.
	 */
	private DatabaseUpdateListener dbListener;

	/**
	 * Typeface cache keyed by asset path, created on the first setFont call.
	 */
	protected HashMap<String, Typeface> fonts;

	private SharedPreferences prefs;

	private String packagename;
	/**
	 * File names with a leading slash, appended to the cache or files directory; set in onCreate,
	 * so the path getters give wrong results before it runs. With package a.b, the config DB name
	 * is /a.b.config.db.
	 */
	private String configDBName;
	private String configPlistName;
	private String contentDBName;

	/**
	 * Weak, so a destroyed activity can be collected; readers must expect null.
	 */
	private static WeakReference<RenravelActivityBase> currentActivity;

	protected static void setCurrentActivity(RenravelActivityBase current){
		currentActivity = new WeakReference<RenravelActivityBase>(current);
	}

	public static RenravelActivityBase getCurrentActivity(){
		return (currentActivity == null) ? null : currentActivity.get();
	}

	/**
	 * Reads the settings_key manifest meta-data and falls back to settings_android; any exception,
	 * including a null metaData bundle, keeps the default.
	 */
	public String getSettingsKey() {
		String settingsKey = "settings_android";
		try {
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			String market = ai.metaData.getString("settings_key");
			if(market != null){
				settingsKey = market;
			}
		} catch (Exception e) {
		}
		return settingsKey;
	}

	/**
	 * Runs before onCreate, so these singletons already hold the context when onCreate configures
	 * ConfigManager and AdManager.
	 */
	public RenravelApplicationBase() {
		ConfigManager.setContext(this);
		AdMediaCache.setContext(this);
		MediaCache.setContext(this);
		AdManager.setContext(this);
		Metrics.setContext(this);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Uses the conversion_tracker_bundle_id meta-data when present, otherwise the package name;
	 * any exception keeps the package name.
	 */
	public String getConversionPackageName(){
			String conversion = this.getPackageName();
			try {
				ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
				String metaValue = ai.metaData.getString("conversion_tracker_bundle_id");
				if(metaValue != null){
					conversion = metaValue;
				}
			} catch (Exception e) {
			}
			return conversion;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AdManager.setPhotoUploadVersion("1.0");
		AdManager.setOneTouchSocialVersion("1.0");
		AdManager.setAppBlastVersion("1.0");

		configDBName = "/" + this.getPackageName() + ".config.db";
		configPlistName = "/" + this.getPackageName() + "config.plist";
		contentDBName = "/" + this.getPackageName() + ".content.db";

		initCacheDir();
		prefs = this.getSharedPreferences(TAG, MODE_PRIVATE);

		Resources res = this.getResources();
		// getIdentifier returns 0 when no raw resource named parsedconfig exists.
		int configId = res.getIdentifier("parsedconfig", "raw", getPackageName());
		loadConfigurationDatabase(configId);

	}

	/**
	 * Call this to complete the init of the RenravelApplicationBase.
	 */
	public void init() {
		initCacheDir();
		AdManager.getInstance().packageName = getConversionPackageName();

		SharedPreferences.Editor edit = prefs.edit();
		// Only the first init ever flips firstRun and stamps the date before reporting to the
		// conversion server; checkForReviewPrompt then measures elapsed time from that stamp.
		if (isFirstRun()) {

			edit = prefs.edit();

			edit.putBoolean(PREFS_FIRST_RUN, false);
			edit.putLong(PREFS_FIRST_RUN_DATE, new Date().getTime());

			edit.commit();
			AdManager.getInstance().recordFirstRunWithConversionServer(this, getConversionPackageName());
		}
		checkForReviewPrompt();
	}

	public DatabaseManager getDatabaseManager() {
		if (database == null) {
			database = new ContentDatabaseManager(this, this.getContentDBPath());
		}
		return database;
	}

	public boolean isFirstRun() {
		return prefs.getBoolean(PREFS_FIRST_RUN, true);
	}

	/**
	 * Before init has stored a date, this returns the current time, so the elapsed time reads as
	 * zero.
	 */
	public long getFirstRunDate() {
		return prefs.getLong(PREFS_FIRST_RUN_DATE, new Date().getTime());
	}

	public boolean getReviewPromptShown() {
		return prefs.getBoolean(PREFS_REVIEW_PROMPT_SHOWN, false);
	}

	public void setReviewPromptShown(boolean shown) {
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(PREFS_REVIEW_PROMPT_SHOWN, shown);
		edit.commit();
	}

	public boolean getInited() {
		return isInited;
	}

	public String getConfigDBPath() {
		// The cache directory may be a symlink into external storage, set up by initCacheDir.
		File cacheDir = this.getCacheDir();
		return cacheDir.getAbsolutePath() + configDBName;
	}

	public String getContentDBPath() {
		return this.getCacheDir().getAbsolutePath() + contentDBName;
	}

	/**
	 * This helper routes the cache directory into the external storage
	 * directory.
	 */
	protected void initCacheDir() {
		Log.d(TAG, "init cache dir called!");
		// files/../cache is the app's cache directory beside its files directory.
		File files = this.getFilesDir();
		if (files != null) {
			if (Environment.getExternalStorageState().compareTo(Environment.MEDIA_MOUNTED) == 0) {
				File cache = new File(files.getAbsolutePath() + "/../cache");
				if (cache.exists()) {
					try {
						cache = this.getCacheDir();
						// Matching absolute and canonical paths mean the cache is a real directory
						// rather than a link, so it is deleted and replaced by a link to external
						// storage.
						if (cache.getAbsolutePath().compareTo(cache.getCanonicalPath()) == 0) {
							Log.d(TAG, "Cache dir is a real dir. Kill it.");
							MediaCache.deleteDirectory(cache);
							cache = new File(files.getAbsolutePath() + "/../cache");
							symlinkCache(cache);
						} else {
							Log.d(TAG, "Cache dir is a symlink!");
						}
					} catch (IOException e) {
					}
				} else {
					Log.d(TAG, "symlinking cache!");
					symlinkCache(cache);
				}
			} else {
				try {
					Log.d(TAG, "external storage unmounted!");
					File cache = new File(files.getAbsolutePath() + "/../cache");
					if (!cache.exists()) {
						cache.delete();
					}
					cache = this.getCacheDir();
				} catch (NullPointerException e) {
					Log.d(TAG, "Trying to delete symlink");
					File cache = new File(files.getAbsolutePath() + "/../cache");
					cache.delete();
					cache = this.getCacheDir();
				}
			}
		}
	}

	/**
	 * Builds data/<package>/cache on external storage one level at a time with mkdir, then links
	 * the given path to it with a shell ln -s and waits for that process to finish.
	 */
	private void symlinkCache(File cache) {
		try {
			File extstorage = Environment.getExternalStorageDirectory();
			File dir = new File(extstorage.getAbsolutePath() + "/data");
			if (!dir.exists()) {
				dir.mkdir();
			}
			dir = new File(dir.getAbsolutePath() + "/" + this.getPackageName());
			if (!dir.exists()) {
				dir.mkdir();
			}
			dir = new File(dir.getAbsolutePath() + "/cache");
			if (!dir.exists()) {
				dir.mkdir();
			}

			Process proc = Runtime.getRuntime().exec("ln -s " + dir.getAbsolutePath() + " " + cache.getAbsolutePath());
			proc.waitFor();

			File nomedia;
			// If getCacheDir throws NullPointerException after linking, the link is removed and
			// recreated once before retrying.
			try {
				nomedia = new File(this.getCacheDir().getAbsolutePath() + "/.nomedia");
			} catch (NullPointerException e) {
				cache.delete();
				proc = Runtime.getRuntime().exec("ln -s " + dir.getAbsolutePath() + " " + cache.getAbsolutePath());
				proc.waitFor();
				nomedia = new File(this.getCacheDir().getAbsolutePath() + "/.nomedia");
			}

			// A .nomedia file in the linked directory tells the Android media scanner to skip its
			// files.
			if (!nomedia.exists()) {
				nomedia.createNewFile();
			}
		} catch (IOException e) {
			return;
		} catch (InterruptedException e) {
			return;
		}
	}

	/**
	 * Copies the raw resource to configPath through MediaCache, opens it and reads the data column
	 * of the first row in blobs as plist XML.
	 */
	private void loadConfigurationDatabase(int id) {
		if (prefs == null) {
			prefs = this.getSharedPreferences(TAG, MODE_PRIVATE);
		}

		String configPath = getConfigDBPath();

		MediaCache.loadFileFromRaw(this.getResources().openRawResource(id), configPath);

		SQLiteDatabase db = SQLiteDatabase.openDatabase(configPath, null, SQLiteDatabase.OPEN_READWRITE);

		SQLiteCursor result = (SQLiteCursor) db.rawQuery("select data from blobs where 1", null);
		if (result.moveToFirst()) {
			try {
				String xml = new String(result.getBlob(result.getColumnIndex("data")));
				@SuppressWarnings("unchecked")
				HashMap<String, Object> config = (HashMap<String, Object>)Plist.fromXml(xml);
				ConfigManager.getInstance().configureWithHashMap(config, true);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> adConfig = (HashMap<String, Object>) ConfigManager.getInstance().hashmapForKey("AndroidAdvertising");
				if (adConfig == null) {
					adConfig = (HashMap<String, Object>) ConfigManager.getInstance().hashmapForKey("Advertising");
				}
				AdManager.setConfig(adConfig);
			} catch (XmlParseException e) {
				Log.d(TAG, "Problem parsing XML.", e);
			}

		}
		result.close();
		db.close();

		onInterimDatabaseUpdateComplete();

	}

	/**
	 * Empty hook for subclasses, called once the bundled config has been processed in onCreate,
	 * whether or not a row was found.
	 */
	protected void onInterimDatabaseUpdateComplete() {
		return;
	}

	/**
	 * Reads the core database URL from the configuration and updates the
	 * content database from it.
	 * 
	 * @param force
	 *            - whether to force the update
	 * @param listener
	 *            - the update callback
	 * @throws MalformedURLException
	 * @throws DatabaseFTUIException
	 * @throws DatabaseUpdateException
	 */
	public AsyncTask updateCoreDatabase(Boolean force, DatabaseUpdateListener listener) throws DatabaseUpdateException,
			DatabaseMidUpdateException, DatabaseFTUIException, MalformedURLException {
		// ConfigDatabase must be exactly a HashMap (a subclass fails the equals check); otherwise
		// the listener gets onUpdateFail and null is returned.
		AsyncTask t = null;
		Object configDBObj = ConfigManager.getInstance().configForKey("ConfigDatabase");
		if (configDBObj != null && configDBObj.getClass().equals(HashMap.class) == true) {
			HashMap<String, Object> configDB = (HashMap<String, Object>) configDBObj;
			Object dbPathObj = configDB.get("DatabaseURL");
			t = updateCoreDatabase(dbPathObj.toString(), force,listener);
		} else {
			listener.onUpdateFail(new Exception("Config DB failure"));
		}
		return t;
	}

	protected AsyncTask updateCoreDatabase(String url, Boolean force, DatabaseUpdateListener listener)
			throws DatabaseUpdateException, DatabaseMidUpdateException, DatabaseFTUIException, MalformedURLException {
		// Returns the task from updateWithURL; a null URL notifies the listener and returns null.
		AsyncTask t = null;

		if (url != null) {
			Log.d(TAG, String.format("Syncing database from %s", url));
			dbListener = listener;
			getDatabaseManager();
			t = database.updateWithURL(url, force, new DatabaseUpdateListener() {
				public void onStartUpdate() {
					dbListener.onStartUpdate();
				}

				public void onUpdateProgress(float progress) {
					dbListener.onUpdateProgress(progress);
				}

				// Reads the settings plist from the downloaded database: first the row named by
				// getSettingsKey, then the row named settings; with neither, the connection closes
				// and a RuntimeException is thrown.
				public void onUpdateComplete(ContentDatabaseManager db) {

					db.openConnection();
					String keyName = getSettingsKey();

					// Escape quotes so the key cannot break out of the SQL literal
					SQLiteCursor result = db.query("select data from blobs where name = '" + keyName.replace("'", "''") + "'");
					if (!result.moveToFirst()) {
						result.close();
						result = db.query("select data from blobs where name = 'settings'");
						if (!result.moveToFirst()) {
							result.close();
							db.closeConnection();
							throw new RuntimeException("Settings row not found in woven app!");
						}

					}

					// Column 0 is data, the only selected column.
					byte[] byteXml = result.getBlob(0);

					try {
						@SuppressWarnings("unchecked")
						HashMap<String, Object> newplist = (HashMap<String, Object>) Plist.fromXml(new String(byteXml));

						ConfigManager.getInstance().configureWithHashMap(newplist, true);
						// The new settings are applied first, so the raw plist written here is the
						// one just loaded.
						persistToConfigPlist();
						@SuppressWarnings("unchecked")
						HashMap<String, Object> adConfig = (HashMap<String, Object>) ConfigManager.getInstance().hashmapForKey("AndroidAdvertising");
						if (adConfig == null) {
							adConfig = (HashMap<String, Object>) ConfigManager.getInstance().hashmapForKey("Advertising");
						}
						AdManager.setConfig(adConfig);
					} catch (XmlParseException e) {
					}

					result.close();
					db.closeConnection();
					dbListener.onUpdateComplete(db);
				}

				public void onUpdateFail(Exception e) {
					dbListener.onUpdateFail(e);
				}

			});
		}else {
			listener.onUpdateFail(new Exception("Config DB failure"));
		}
		return t;
	}

	/**
	 * Writes ConfigManager's raw plist, as bytes in the platform default charset, to the files
	 * directory; FileOutputStream replaces any earlier contents.
	 */
	private void persistToConfigPlist() {
		File config = new File(getFilesDir() + configPlistName);
		BufferedOutputStream out = null;
		try {
			config.createNewFile();
			out = new BufferedOutputStream(new FileOutputStream(config), 8192);
			byte[] bytes = ConfigManager.getInstance().getRawPlist().getBytes();
			int l = bytes.length;
			for (int i = 0; i < l; i++) {
				out.write(bytes[i]);
			}
			out.flush();
			out.close();
		} catch (IOException e) {
			// The stream is closed on failure too.
			try {
				if (out != null) out.close();
			} catch (IOException e1) {
			}
			return;
		}

	}

	/**
	 * Timespan and Delay in the Review config are seconds, converted to milliseconds. With
	 * Timespan 86400 and Delay 30, once a day has passed since the first run, the prompt fires 30
	 * seconds after this call.
	 */
	private void checkForReviewPrompt() {
		if (getReviewPromptShown() == false) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> hash = (HashMap<String, Object>) ConfigManager.getInstance().hashmapForKey("Review");
			if (hash != null) {
				long timespan = Long.parseLong(hash.get("Timespan").toString()) * 1000;
				long current = new Date().getTime();

				if (current - getFirstRunDate() >= timespan) {
					long delay = Long.parseLong(hash.get("Delay").toString()) * 1000;
					reviewPromptTimer = new Timer();
					reviewPromptTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							// The shown flag is set only when an activity exists at fire time;
							// with none, nothing is stored, so a later init schedules again.
							if (getCurrentActivity() != null) {
								setReviewPromptShown(true);
								// Posting to the activity's handler shows the dialog on that
								// activity's thread instead of the timer thread.
								getCurrentActivity().getHandler().post(new Runnable() {

									@Override
									public void run() {
										// The activity may be gone by the time this runs.
										RenravelActivityBase activity = getCurrentActivity();
										if (activity != null) activity.showDialog(RenravelActivityBase.REVIEW_DIALOG);
									}
								});

							}
						}
					}, new Date(current + delay));
				}
			}
		}
	}

	/**
	 * Loads each asset path once and reuses the cached Typeface on later calls.
	 */
	public void setFont(TextView tv, String path) {
		if (fonts == null) {
			fonts = new HashMap<String, Typeface>();
		}
		Typeface font = fonts.get(path);
		if (font == null) {
			font = Typeface.createFromAsset(getAssets(), path);
			fonts.put(path, font);
		}
		tv.setTypeface(font);
	}

}
