package com.renravel.android.nfl2010;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ProgressBar;

import com.renravel.adslib.ImageDisplayListener;
import com.renravel.adslib.mocean.LoadingAdView;
import com.renravel.corelib.RenravelActivityBase;
import com.renravel.corelib.RenravelApplicationBase;
import com.renravel.nfl.HomeActivity;
import com.renravel.nfl.PopulateScoresAsync;
import com.renravel.nfl.WebActivity;
import com.renravel.nfl.data.SportsDao;
import com.renravel.nfl.data.Team;
import com.renravel.nfl09.R;

import java.util.ArrayList;

/**
 * The launcher. It updates or reuses the content database, sets up the sports data, the scores
 * feed and the favorites, then opens Home.
 */
public class LoadingScreenActivity extends RenravelActivityBase
{
	private ProgressBar progress;
	private LoadingAdView launchAd;
	/**
	 * Uptime at which the launch ad showed, 0 while it has not.
	 */
	private long adShownAt;

	/**
	 * The checkers send screens here when data is missing, so this screen must not check itself.
	 */
	@Override
	protected boolean shouldCheckOnCreate()
	{
		return false;
	}

	@Override
	protected void onSuccessfulCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.loading);
		sectionName = "Loading";
		adSectionName = "Loading";
		progress = (ProgressBar) findViewById(R.id.loadingProgress);

		// The launch ad calls this listener on load and on failure, so it is set before the ad
		// loads; initCurrentAds in onResume initialises it before the load runs.
		launchAd = (LoadingAdView) findViewById(R.id.launchAd);
		launchAd.setImageDisplayListener(new ImageDisplayListener()
		{
			public void onImageDisplay()
			{
				adShownAt = SystemClock.uptimeMillis();
			}

			public void onImageFail()
			{
				launchAd.setVisibility(View.GONE);
			}
		});
		// Setup adds the ad view as a child only when the settings have a LoadingAdType entry.
		if (launchAd.getChildCount() > 0)
		{
			launchAd.update();
		}

		// The update's callbacks carry on from here; an offline first launch shows a dialog.
		init(R.raw.parsedconfig, getPackageName());
	}

	/**
	 * Loading is already under way here.
	 */
	@Override
	protected void onStartedFromBackground() {}

	@Override
	protected void onDatabaseUpdateProgress()
	{
		progress.setProgress((int) (databaseUpdateProgress * progress.getMax()));
	}

	@Override
	protected void onDatabaseUpdateComplete()
	{
		new LoadSportsDataTask().execute();
	}

	/**
	 * Only called when older data is there to use.
	 */
	@Override
	protected void onDatabaseUpdateFail()
	{
		new LoadSportsDataTask().execute();
	}

	/**
	 * Sets up the sports data, scores feed and favorites off the main thread, then opens Home
	 * with the favorites, once a launch ad that showed has had its display time.
	 */
	private class LoadSportsDataTask extends AsyncTask<Void, Void, ArrayList<Team>>
	{
		@Override
		protected ArrayList<Team> doInBackground(Void... params)
		{
			SportsDao.init(((RenravelApplicationBase) getApplication()).getDatabaseManager());
			return new PopulateScoresAsync(LoadingScreenActivity.this).loadScoresFeed();
		}

		@Override
		protected void onPostExecute(ArrayList<Team> favorites)
		{
			final Intent i = new Intent(LoadingScreenActivity.this, HomeActivity.class);
			i.putExtra(HomeActivity.FAVORITE_TEAMS_EXTRA, favorites);
			i.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, getIntent().getStringExtra(WebActivity.INTENT_RQST_WEB_SECTION));
			long wait = (adShownAt == 0) ? 0 : adShownAt + launchAd.getDisplayTime() * 1000L - SystemClock.uptimeMillis();
			// A screen left while loading, or while the launch ad is held, has no handler and opens nothing.
			if (handler == null) return;
			handler.postDelayed(new Runnable()
			{
				public void run()
				{
					if (handler == null) return;
					startActivity(i);
					finish();
				}
			}, Math.max(wait, 0));
		}
	}
}
