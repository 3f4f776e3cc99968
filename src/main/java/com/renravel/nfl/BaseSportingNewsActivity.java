/*
 * Shared base for the app's screens. It sends the user to the loading screen when loaded data is
 * missing at creation, or when the content database is out of date on return from background. It
 * also supplies the common options menu, which opens home, customize and the web sections. While a
 * screen is resumed it installs its own push notification builder, and onPause puts the previous
 * one back, so the two calls must stay paired. onResume also records a page view for every
 * subclass except the web screen.
 */
package com.renravel.nfl;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushNotificationBuilder;
import com.renravel.android.nfl2010.LoadingScreenActivity;
import com.renravel.corelib.ConfigManager;
import com.renravel.corelib.Metrics;
import com.renravel.corelib.RenravelActivityBase;
import com.renravel.corelib.RenravelApplicationBase;
import com.renravel.database.ContentDatabaseManager;
import com.renravel.nfl.data.FavoritesManager;
import com.renravel.nfl.data.ScoresDao;
import com.renravel.nfl.data.SportsDao;
import com.renravel.nfl.util.SNPushNotificationBuilder;
import com.renravel.nfl09.R;

public class BaseSportingNewsActivity extends RenravelActivityBase
{
	// save the previous notification builder
	private PushNotificationBuilder defaultNotificationBuilder;

	/* (non-Javadoc)
	 * @see com.renravel.corelib.RenravelActivityBase#onSuccessfulCreate(android.os.Bundle)
	 */
	@Override
	public void onSuccessfulCreate(Bundle savedInstanceState)
	{
		// finish() does not stop execution, so a subclass that calls super here still runs its own
		// setup after the loading screen has been started.
		boolean pending = isDataPending();

		if (pending)
		{
			Intent intent = new Intent(this, LoadingScreenActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Whether a data singleton or the SeasonMode config entry is missing, so that the loading
	 * screen has to load the data first.
	 */
	public static boolean isDataPending()
	{
		// The checks short-circuit left to right, so the SeasonMode entry is looked up only once
		// all three singletons exist.
		return FavoritesManager.getInstance() == null || SportsDao.getInstance() == null ||
				ScoresDao.getInstance() == null || ConfigManager.getInstance().hashmapForKey("SeasonMode") == null;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		boolean result = true;

		// The home screen gets no options menu, because returning false suppresses it.
		if (this instanceof HomeActivity)
		{
			result = false;
		}
		else
		{
			
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main_menu, menu);
		}

		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renravel.corelib.RenravelActivityBase#onStartedFromBackground()
	 */
	@Override
	public void onStartedFromBackground()
	{
		super.onStartedFromBackground();

		boolean outOfDate = false;
		try
		{
			RenravelApplicationBase appInstance = (RenravelApplicationBase) getApplication();
			ContentDatabaseManager databaseManger = (ContentDatabaseManager) appInstance.getDatabaseManager();
			outOfDate = databaseManger.isOutOfDate();
		}
		catch (Exception ex)
		{
			// Any failure while reading the database state, including a failed cast of the
			// application or its database manager, counts as out of date and forces a reload.
			outOfDate = true;
		}

		// reload when the content database is out of date
		if (outOfDate)
		{
			Intent i = new Intent(this, LoadingScreenActivity.class);
			// CLEAR_TOP closes the activities above an existing loading screen in the task instead
			// of stacking another one on top.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renravel.corelib.RenravelActivityBase#onPause()
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		
		// restore notification builder
		PushManager.shared().setNotificationBuilder(defaultNotificationBuilder);
	}
	
	/* (non-Javadoc)
	 * @see com.renravel.corelib.RenravelActivityBase#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		//  save the previous notification builder
		defaultNotificationBuilder = PushManager.shared().getNotificationBuilder();
		// set the default builder to our notification builder
		PushManager.shared().setNotificationBuilder(new SNPushNotificationBuilder(this));
		
		// sectionName is set by subclasses during creation, so Customize records
		// /ContentView/Customize; WebActivity is left out of this call.
		if (! (this instanceof WebActivity)) Metrics.getInstance().recordView("/ContentView/" + sectionName);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renravel.corelib.RenravelActivityBase#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Every handled item returns true, and any unhandled item returns whatever the base class
		// decides.
		boolean result = false;
		
		switch (item.getItemId())
		{
			case R.id.home_menu:
	            Intent intent = new Intent(this, HomeActivity.class);
				// CLEAR_TOP returns to an existing home screen and closes the screens above it,
				// rather than opening a second one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				result = true;
			break;
					
			// launch into news webactivity
			case R.id.news_menu:						
				// The web screen picks its content from the INTENT_RQST_WEB_SECTION extra, and the
				// web cases below differ only in the section constant they pass.
				intent = new Intent(this, WebActivity.class);
				intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_NEWS);
				startActivity(intent);
				result = true;					
			break;
	
			// launch into scores webactivity
			case R.id.scores_menu:						
				intent = new Intent(this, WebActivity.class);
				
				intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_SCORES);
				
				startActivity(intent);
				result = true;					
			break;				
	
			// launch into twitter			 
			case R.id.twitter_menu:						
				intent = new Intent(this, WebActivity.class);
				intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_TWITTER);
				startActivity(intent);
				result = true;
			break;	
			

			// launch into customize
			case R.id.customize_menu:
				intent = new Intent(this, CustomizeActivity.class);
				startActivity(intent);
				result = true;
			break;
			
			
			case R.id.teams_menu:
			{
				intent = new Intent(this, WebActivity.class);
				intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_TEAMS);
				startActivity(intent);
				result = true;

			}
			break;
			
			
			case R.id.standings_menu:
			{
				intent = new Intent(this, WebActivity.class);		
				intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_STANDINGS);
				startActivity(intent);
				result = true;
			}
			break;
			
			
			case R.id.stats_menu:
			{
				intent = new Intent(this, WebActivity.class);				
				intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_STATS);
				
				startActivity(intent);
				result = true;
			}
			break;
			
			
			case R.id.leaders_menu:
			{
				intent = new Intent(this, WebActivity.class);		
				intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_LEADERS);
				
				startActivity(intent);
				result = true;
			}
			break;
			
			
			// let the base class handle anything else
			default: 
				result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
}
