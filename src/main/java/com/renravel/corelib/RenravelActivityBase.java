/*
 * Abstract Android activity base that gates creation on the content database, rechecks the
 * database when the activity returns from the background, relays database update callbacks to the
 * UI thread and builds shared dialogs. onCreate is final: it runs onCreateChecker and either
 * redirects to LOADING_CLASS or calls the subclass's onSuccessfulCreate. The
 * wasStartedFromBackground flag is armed by onStart and cleared whenever this activity launches
 * another, so a later onStart with no launch in between counts as a return from the background.
 * Ads are started in onResume and reset in onPause, and each dialog listener holds the activity
 * through a weak reference.
 */
package com.renravel.corelib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.renravel.adslib.AdManager;
import com.renravel.caching.MediaCache;
import com.renravel.database.ContentDatabaseManager;
import com.renravel.database.ContentItemDAO;
import com.renravel.database.DatabaseFTUIException;
import com.renravel.database.DatabaseMidUpdateException;
import com.renravel.database.DatabaseUpdateException;
import com.renravel.database.DatabaseUpdateListener;
import com.renravel.woven.ContentItem;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.HashMap;

/**
 * This is an abstract base class that should be extended by any activity that wants to have easy
 * access to shared base functionality.  It uses UpdateNeededCheckers to check the database on
 * create and when returning from the background.
 */
public abstract class RenravelActivityBase extends Activity implements DatabaseUpdateListener
																	, AdManager.OnAdClickListener
{
	private static final String TAG = "RenravelActivityBase";
	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog.
	 */
	protected static final int FTUI_ERROR_DIALOG = 0;
	protected static final int REVIEW_DIALOG = 1;
	protected static final int IOEXCEPTION_DIALOG = 2;

	/**
	 * Target of both checkers' redirect intents; being static, it is set once for the process
	 * before either checker can fire.
	 */
	public static Class<?> LOADING_CLASS = null;
	public static int PARSEDCONFIG_ID = 0;

	public interface UpdateNeededChecker
	{
		/*
		 * Return true if onUpdateNeeded needs to be called, false if everything is initialized
		 */
		public boolean checkForUpdateNeeded();

		/*
		 * seriously, always call finish when this is called!
		 */
		public void onUpdateNeeded();
	}

	/**
	 * Set on every onResume and read by init, which returns false once it is true.
	 */
	protected boolean inited = false;
	private boolean created = false;
	/**
	 * False until the first onStart, and false again after each launch through the overridden
	 * start methods below; an onStart that finds it true runs the background check.
	 */
	protected boolean wasStartedFromBackground = false;
	protected String sectionName = "GenericSection_IF_YOU_SEE_THIS_ITS_A_BUG";
	protected String adSectionName = "Generic_ad_section_IF_YOU_SEE_THIS_ITS_ALSO_A_BUG";
	/**
	 * Message of the last exception passed to onUpdateFail.
	 */
	protected String lastError = "";
	/**
	 * Written before the progress hook is posted, so onDatabaseUpdateProgress can read the latest
	 * value.
	 */
	protected float databaseUpdateProgress;
	
	public Handler getHandler()
	{
		return handler;
	}

	/**
	 * Created during construction, so posts run on the thread that built the activity; nulled in
	 * onDestroy so update callbacks arriving afterwards are dropped by the null checks.
	 */
	protected Handler handler = new Handler();
	protected DismissDialog dismissDialog = new DismissDialog(this);
	protected OkDialog okDialog = new OkDialog(this);
	protected DismissFtuiDialog dismissFtui = new DismissFtuiDialog(this);

	protected String getSectionName()
	{
		return sectionName;
	}

	protected String getMarketUrl()
	{
		String marketUrl = null;
		try {
		marketUrl = ConfigManager.getInstance().hashmapForKey("Review").get("Url").toString();}
		catch (Exception e) {marketUrl = "market://details?id=" + getPackageName();}
		return marketUrl;
	}
	
	/**
	 * Return false to skip onCreateChecker and go straight to onSuccessfulCreate.
	 */
	protected boolean shouldCheckOnCreate() {return true;}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		// Guards against a second pass through the create logic on the same instance.
		if(created) return;
		super.onCreate(savedInstanceState);
		created = true;

		if(shouldCheckOnCreate())
		{
			if(onCreateChecker == null)	throw new RuntimeException("UpdateNeededChecker not set!");
			// Exactly one path runs: the redirect, which finishes the activity, or the subclass's
			// create.
			if(onCreateChecker.checkForUpdateNeeded()) onCreateChecker.onUpdateNeeded();
			else onSuccessfulCreate(savedInstanceState);
		}
		else onSuccessfulCreate(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// The first start after creation or after a launch only arms the flag.
		if(!wasStartedFromBackground) wasStartedFromBackground = true;
		else
		{
			// A Metrics failure is ignored so the background check still runs.
			try {Metrics.getInstance().restart();} catch (Exception e) {}
			onStartedFromBackground();
		}
	}

	/**
	 * The point of this is that if we're returning from a background state, we need to see if
	 * there is new data in the background
	 */
	protected void onStartedFromBackground()
	{
		// Setting this field to null disables the background check.
		if(fromBackgroundChecker != null && fromBackgroundChecker.checkForUpdateNeeded())
		{
			fromBackgroundChecker.onUpdateNeeded();
		}
	}

	/**
	 * Reports an update when the database is missing or out of date.
	 */
	protected UpdateNeededChecker fromBackgroundChecker = new UpdateNeededChecker()
	{
		public boolean checkForUpdateNeeded()
		{
			RenravelApplicationBase app = (RenravelApplicationBase)getApplication();
			ContentDatabaseManager dbManager = (ContentDatabaseManager)app.getDatabaseManager();
			boolean result = false;
			if(!dbManager.dbExists()) result = true;
			else result = dbManager.isOutOfDate();

			return result;
		}

		@Override
		public void onUpdateNeeded()
		{
			Intent i = new Intent(RenravelActivityBase.this, LOADING_CLASS);
			// CLEAR_TOP removes activities above an existing LOADING_CLASS instance; finishing
			// this one keeps it from staying in the stack.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			RenravelActivityBase.this.startActivity(i);
			RenravelActivityBase.this.finish();
		}
	};

	/**
	 * Checks only that the database exists, not whether it is stale.
	 */
	protected UpdateNeededChecker onCreateChecker = new UpdateNeededChecker()
	{
		public boolean checkForUpdateNeeded()
		{
			RenravelApplicationBase app = (RenravelApplicationBase)getApplication();
			ContentDatabaseManager dbManager = (ContentDatabaseManager)app.getDatabaseManager();
			boolean result = false;
			if(!dbManager.dbExists()) result = true;

			return result;
		}

		@Override
		public void onUpdateNeeded()
		{
			Intent i = new Intent(RenravelActivityBase.this, LOADING_CLASS);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			RenravelActivityBase.this.startActivity(i);
			RenravelActivityBase.this.finish();
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		RenravelApplicationBase.setCurrentActivity(this);

		// Ads placed since creation or the last pause are started on each resume. Setting inited
		// also makes init() a no-op, so init() must run before the first onResume.
		inited = true;
		AdManager.getInstance().initCurrentAds(adSectionName);
		AdManager.getInstance().setOnAdClickListener(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with initCurrentAds in onResume: ads are reset on every pause.
		AdManager.getInstance().resetCurrentAds();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The dialog listeners are dropped with the handler.
		handler = null;
		dismissDialog = null;
		okDialog = null;
		dismissFtui = null;
	}

	protected abstract void onSuccessfulCreate(Bundle savedInstanceState);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A child started with request code 10 cleared the flag, so its own return would not count
		// as a background return; its wasBackgrounded extra triggers the same handling as onStart.
		if(requestCode == 10 && resultCode == RESULT_OK)
		{
			if(data.getBooleanExtra("wasBackgrounded",false))
			{
				try {Metrics.getInstance().restart();} catch (Exception e) {}
				onStartedFromBackground();
			}
		}
	}

	@Override
	public void startActivity(Intent i)
	{
		super.startActivity(i);

		// So that returning from the launched activity only re-arms the flag.
		wasStartedFromBackground = false;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		super.startActivityForResult(intent, requestCode);
		wasStartedFromBackground = false;
	}

	@Override
	public boolean startActivityIfNeeded(Intent intent, int requestCode)
	{
		boolean result = super.startActivityIfNeeded(intent, requestCode);
		// Cleared only when an activity was actually launched.
		if(result)wasStartedFromBackground = false;

		return result;
	}

	/**
	 * Returns true only when updateCoreDatabase returns null without throwing, and false once
	 * inited. A DatabaseUpdateException goes to onUpdateFail and an FTUI exception shows the FTUI
	 * dialog, which finishes the activity; URL and mid-update exceptions leave the result false.
	 */
	protected boolean init(int configID, String packagename)
	{
		boolean result = false;
		if(inited) return result;

		//initialize app
		Context context = getApplication();
		RenravelApplicationBase app = (RenravelApplicationBase)context;
		app.init();

		// update configuration
		try {
			result = (app.updateCoreDatabase(false, this) == null);
		} catch (DatabaseUpdateException e) {
			onUpdateFail(e);
		} catch (MalformedURLException e) {}
		catch(DatabaseMidUpdateException e) {}
		catch(DatabaseFTUIException e)
		{
			showDialog(RenravelActivityBase.FTUI_ERROR_DIALOG);
		}

		return result;
	}

	/*
	 * Runs onDatabaseUpdateFail on the activity, holding it only by a weak reference
	 */
	protected static class DatabaseFailRunnable implements Runnable
	{
		private WeakReference<RenravelActivityBase> ref;
		public DatabaseFailRunnable(RenravelActivityBase activity)
		{
			ref = new WeakReference<RenravelActivityBase>(activity);
		}
		@Override
		public void run() {
			ref.get().onDatabaseUpdateFail();
		}
	}

	public void onStartUpdate() {}

	/**
	 * Final, like the other update callbacks: the work is posted to the handler, and subclasses
	 * override the onDatabaseUpdate hooks instead.
	 */
	public final void onUpdateProgress(final float progress)
	{
		databaseUpdateProgress = progress;
		if(handler != null) handler.post(new Runnable(){public void run(){onDatabaseUpdateProgress();}});
	}

	public final void onUpdateComplete(ContentDatabaseManager db)
	{
		if(handler != null) handler.post(new Runnable(){public void run(){onDatabaseUpdateComplete();}});
	}

	/**
	 * A row with primary key 1 is taken as proof that older content exists: without it, or if the
	 * lookup throws, the non-cancelable data-unavailable dialog closes the activity; with it, a
	 * toast is shown and the fail hook runs with the old data.
	 */
	public final void onUpdateFail(final Exception e)
	{
		lastError = e.getMessage();
		try
		{
			ContentItem item = ContentItemDAO.getInstance().findByPk(1, ((RenravelApplicationBase)getApplication()).getDatabaseManager());
			if(item == null)
			{
				showDialog(IOEXCEPTION_DIALOG);
				return;
			}
			else
			{
				try
				{
					// stale data is still available, so warn and carry on with it
					showSTUEToast();
					if(handler != null) handler.post(new Runnable(){public void run(){onDatabaseUpdateFail();}});
				}
				catch(ClassCastException e1)
				{
					try
					{
						showDialog(IOEXCEPTION_DIALOG);
					}
					catch(Exception e2)
					{
					}
				}
			}
		}
		catch(Exception f)
		{
			showDialog(IOEXCEPTION_DIALOG);
		}

	}

	protected void onDatabaseUpdateProgress() {}

	protected void onDatabaseUpdateComplete() {}

	protected void onDatabaseUpdateFail() {}

	public void onAdClick(AdManager.ClickThruType type)
	{
		// Only ExternalWeb clicks restart Metrics; unlike onStart, exceptions here are not caught.
		if(type.equals(AdManager.ClickThruType.ExternalWeb))
		{
			Metrics.getInstance().restart();
		}
	}
	
	/*
	 * Create the dialog for the given id
	 */
	@Override
	protected Dialog onCreateDialog(int id)
    {

		// Unknown ids leave this null.
		Dialog dialog = null;

		switch(id)
		{
		case FTUI_ERROR_DIALOG:
			dialog = createFTUIErrorDialog();
			break;
		case REVIEW_DIALOG:
			dialog = createReviewDialog();
			break;
		case IOEXCEPTION_DIALOG:
			dialog = createIOExceptionDialog();
			break;
		}

    	return dialog;
    }

	protected Dialog createFTUIErrorDialog() {return createUnrecoverableErrorDialog(RenravelStrings.FTUI_ERROR_MESSAGE, RenravelStrings.FTUI_ERROR_TITLE);}

	protected Dialog createUnrecoverableErrorDialog(String msg, String title)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// Not cancelable, so the only exit is OK, which finishes the activity through
    	// onDismissFTUIErrorDialog.
    	builder.setCancelable(false);
    	builder.setTitle(title);
    	builder.setMessage(msg);
    	builder.setOnCancelListener(dismissFtui);
    	builder.setPositiveButton("OK", dismissFtui);

		return builder.create();
	}
	
	/**
	 * Overridable hook for both error dialogs; by default it closes the activity.
	 */
	protected void onDismissFTUIErrorDialog()
	{
		finish();
	}

	@Override
	public void onLowMemory()
	{
		MediaCache.getInstance().onLowMemory();
	}
	
	private Dialog createReviewDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setCancelable(true);
    	// When the Review map exists, both MessageBody and MessageTitle are expected; without it,
    	// the default message is shown with no title.
    	HashMap config = ConfigManager.getInstance().hashmapForKey("Review");

		if(config != null)
		{
			String msg = config.get("MessageBody").toString();
			builder.setMessage(msg);
			String title = config.get("MessageTitle").toString();
			builder.setTitle(title);
		}
		else builder.setMessage(RenravelStrings.REVIEW_MESSAGE);

    	builder.setOnCancelListener(dismissDialog);
    	// OK opens the store page through onClickReviewDialog; cancel and the negative button only
    	// dismiss.
    	builder.setPositiveButton("OK", okDialog);
    	builder.setNegativeButton("CANCEL", dismissDialog);

		return builder.create();
	}

	private Dialog createIOExceptionDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// Like the FTUI dialog, Close is the only exit and finishes the activity.
    	builder.setCancelable(false);
    	builder.setTitle("Data unavailable");
    	builder.setMessage(RenravelStrings.IOEXCEPTION_MESSAGE);
    	builder.setOnCancelListener(dismissFtui);
    	builder.setPositiveButton("Close", dismissFtui);

		return builder.create();
	}

	/**
	 * Both click and cancel route to onDismissFTUIErrorDialog; the weak reference keeps a pending
	 * dialog from holding the activity.
	 */
	protected static class DismissFtuiDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
	{
		private WeakReference<RenravelActivityBase> ref;

		public DismissFtuiDialog(RenravelActivityBase activity)
		{
			ref = new WeakReference<RenravelActivityBase>(activity);
		}

		@Override
		public void onCancel(DialogInterface dialog)
		{
			ref.get().onDismissFTUIErrorDialog();
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			ref.get().onDismissFTUIErrorDialog();
		}

	}
	
	/**
	 * Its callbacks only dismiss the dialog; the stored reference is not read by them.
	 */
	protected static class DismissDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener
	{
		private WeakReference<RenravelActivityBase> ref;
		
		public DismissDialog(RenravelActivityBase activity)
		{
			setRef(new WeakReference<RenravelActivityBase>(activity));
		}

		@Override
		public void onCancel(DialogInterface dialog)
		{
			dialog.dismiss();
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
		}

		public void setRef(WeakReference<RenravelActivityBase> ref) {
			this.ref = ref;
		}

		public WeakReference<RenravelActivityBase> getRef() {
			return ref;
		}
	}
	
	/**
	 * Opens the store through the activity before dismissing.
	 */
	protected static class OkDialog implements DialogInterface.OnClickListener
	{
		private WeakReference<RenravelActivityBase> ref;
		
		public OkDialog(RenravelActivityBase activity)
		{
			ref = new WeakReference<RenravelActivityBase>(activity);
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			ref.get().onClickReviewDialog();
			dialog.dismiss();
		}
	}

	protected void onClickReviewDialog()
	{
		// Goes through the overridden startActivity, so returning from the store is not treated as
		// a background return.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getMarketUrl()));
		startActivity(i);
	}

	protected void showSTUEToast()
	{
		// Uses the application context so the toast is not tied to this activity.
		Toast.makeText(getApplicationContext(), RenravelStrings.STUE_TOAST, Toast.LENGTH_LONG).show();
	}
}
