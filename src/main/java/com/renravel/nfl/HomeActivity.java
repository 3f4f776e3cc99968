/*
 * Drives the home screen: a short news or postseason list chosen from saved filters and the season
 * mode, a flipper of favorite teams with their scores, and buttons that open sections of
 * WebActivity. onSuccessfulCreate wires the buttons, shows the first-run prompt once and forwards
 * any section request carried in the launching Intent. onResume rebuilds the news list and
 * favorites and starts a Timer that refreshes scores every minute, and onPause cancels it. The
 * timer and updateScoresTask fields are shared between startFavoritesUpdatesTimer and onPause, so
 * pausing relies on a prior onResume having set them. Most section launches go through
 * startWebActivity, which checks for a connection first.
 */
package com.renravel.nfl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renravel.corelib.Metrics;
import com.renravel.nfl.data.FavoritesManager;
import com.renravel.nfl.data.NewsItem;
import com.renravel.nfl.data.SportsDao;
import com.renravel.nfl.data.Team;
import com.renravel.nfl.util.DialogUtil;
import com.renravel.nfl.util.SeasonUtil;
import com.renravel.nfl09.R;
import com.renravel.zgallery.ZGallery;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends BaseSportingNewsActivity implements View.OnClickListener {
    /**
     * Recreated on every onResume, because a cancelled Timer cannot accept new tasks.
     */
    private Timer timer;
    /**
     * Kept so onPause can cancel the current refresh; a cancelled TimerTask cannot be scheduled
     * again, so a new one is made each time.
     */
    private TimerTask updateScoresTask;
    private static final int NO_DELAY = 0;
    private static final String DEFAULT_NEWS_FILTER = "index";
    private static final String FIRST_TIME = "firstTimeKey";
    /**
     * Refresh period in milliseconds: 1000 * 60 = 60000.
     */
    private static final int ONE_MINUTE = 1000*60;
    /**
     * Preferences key for the index of the favorites child currently shown.
     */
    static final String CURRENT_FAVORITE_KEY = "currentFavoriteKey";
    /**
     * Intent extra that may carry a prepared list of favorite teams; initFavorites reads it once
     * and then clears it.
     */
    public static final String FAVORITE_TEAMS_EXTRA = "favoriteTeams";
    static final String AWAY_TEXT ="@";
    static final String HOME_TEXT ="vs";
    
    /**
     * Assigned in onResume and used by the news list touch listener to swap the box background.
     */
    View newsLayout;
    /**
     * Set only when populateNewsItems runs in a postseason mode; null until that happens.
     */
    private NewsButtonPostSeasonListAdapter postSeasonListAdapter;
    
    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {
        setContentView(R.layout.home);
        registerButtons();
        ftueExperience();
        
        sectionName = "Home";
        
        initZGallery();

        // Any section request in the launching Intent opens WebActivity right away, on top of the
        // home screen just set up.
        forwardToWebView();
    }

    @Override
    public void onResume() {
        super.onResume();
        
        populateNewsItems();
        
        initFavorites();
        
        // NO_DELAY makes the first refresh run at once, then every ONE_MINUTE.
        startFavoritesUpdatesTimer(NO_DELAY);
        
        /*layout surrounding news*/
        newsLayout = findViewById(R.id.news_layout);
        // Restores the default background on every resume, replacing whichever pressed or rest
        // drawable the touch listener last set.
        newsLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_newsbox));
    }

	@Override
    public void onRestart() {
		super.onRestart();
		// The launching Intent is checked again on restart; because forwardToWebView removes the
		// extra after use, a request already handled does not reopen WebActivity.
		forwardToWebView();
	}
	
	@Override
    public void onPause() {
        super.onPause();
        
        // Both the task and the Timer are cancelled so no refresh runs while paused; purge drops
        // the cancelled task from the Timer's queue.
        updateScoresTask.cancel();
        timer.cancel();
        timer.purge();
        
    }
	
	/**
	 * Stores the 0-based index of the shown favorites child, where the last index is the add-team
	 * page, under CURRENT_FAVORITE_KEY; commit writes before returning.
	 */
	private void saveCurrentlyViewedFavorite() {
		ViewFlipper favoritesFlipper = (ViewFlipper) findViewById(R.id.favoritesView);
	
		SharedPreferences nflPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = nflPrefs.edit();
        
		edit.putInt(CURRENT_FAVORITE_KEY, favoritesFlipper.getDisplayedChild());
  
        edit.commit(); 
	}
	
	/**
	 * Picks news items from SportsDao by the saved filter and sets the header, then in a
	 * postseason mode replaces the list with postseason home teams.
	 */
	private void populateNewsItems() {
		List<NewsItem> newsItems = new LinkedList<NewsItem>();
		TextView newsType = (TextView) findViewById(R.id.newsText);
		
		
		/* get news filter from preferences */
  	  	String filter = PreferenceManager.getDefaultSharedPreferences(this).getString(WebActivity.PREF_LAST_NEWS_FILTER,DEFAULT_NEWS_FILTER);
  	  	// A saved team or conference key takes precedence over the general filter.
  	  	String newsFilterKey = PreferenceManager.getDefaultSharedPreferences(this).getString(WebActivity.PREF_LAST_TEAM_NEWS_FILTER,null);
  	  	
  	  	if(newsFilterKey == null){
		  	  // Order matters: any filter containing "video" wins before the exact,
		  	  // case-insensitive matches below, and an unknown filter or the default "index" falls
		  	  // through to "all". Example: "index_nl" fetches key "National" with the league 2
		  	  // header.
		  	  if (filter.contains("video")) {
		  		  newsItems = SportsDao.getInstance().fetchNewsFromContentFilterByNewsType(2, "video");
		  		  newsType.setText(R.string.news_videos);
		  	  } else if (("index_al").equalsIgnoreCase(filter)) {
		  		  newsItems = SportsDao.getInstance().fetchNewsFromContentFilterByFilterKey(2, "American");
		  		  newsType.setText(R.string.news_league_1);
		  	  } else if ("index_nl".equalsIgnoreCase(filter)) {
		  		  newsItems = SportsDao.getInstance().fetchNewsFromContentFilterByFilterKey(2, "National");
		  		  newsType.setText(R.string.news_league_2);
		  	  } else if ("index_articles".equalsIgnoreCase(filter)) {
		  		  newsItems = SportsDao.getInstance().fetchNewsFromContentFilterByNewsType(2, "article");
		  		  newsType.setText(R.string.news_articles);
		  	  } else {
		  		  newsItems = SportsDao.getInstance().fetchNewsFromContentFilterByFilterKey(2, "all");
		  		  newsType.setText(R.string.news);
		  		  
		  	  }
  	  	} else {
  	  	  	newsItems = SportsDao.getInstance().fetchNewsFromContentFilterByFilterKey(2, newsFilterKey);
  	  		// If the key returns no items the header uses the conference name for that key;
  	  		// otherwise it reads "NEWS: " plus the team's city, a space and the team name.
  	  		newsType.setText("NEWS: " + (newsItems.isEmpty() ? SportsDao.getInstance().getConferenceName(newsFilterKey) : SportsDao.getInstance().getTeamByKey(newsFilterKey).getCityName() + " " + SportsDao.getInstance().getTeamByKey(newsFilterKey).getTeamName()));
  	    	}
  	  	
  	  	ListView newsList = (ListView)findViewById(R.id.news_list);
		
		SeasonUtil.SeasonMode seasonMode = SeasonUtil.getSeasonMode();
		// Any mode other than IN and OFF counts as postseason, and the news items fetched above
		// are then not shown.
		if ((seasonMode != SeasonUtil.SeasonMode.IN) && (seasonMode != SeasonUtil.SeasonMode.OFF)) {
			List<Team> postSeasonHomeTeams = SeasonUtil.getPostSeasonHomeTeams();
			postSeasonListAdapter = new NewsButtonPostSeasonListAdapter(this, postSeasonHomeTeams);
			newsList.setAdapter(postSeasonListAdapter);

			String seriesName = "";
			// Each postseason mode selects its own string; a mode with no case leaves seriesName
			// empty, giving a header of just "POSTSEASON: ".
			switch(seasonMode) {
			case DIVISION_SERIES:
				seriesName = getString(R.string.division_series);
				break;
			case LEAGUE_SERIES:
				seriesName = getString(R.string.league_series);
				break;
			case SUPERBOWL:
				seriesName = getString(R.string.world_series);
				break;
			}
			newsType.setText("POSTSEASON: " + seriesName);

		} else {
	     	newsList.setAdapter(new NewsButtonListAdapter(this, newsItems));
		}
      	
    	// Swaps the box background on press and release and turns a quick tap on the list into a
    	// click on the surrounding layout.
    	newsList.setOnTouchListener(new View.OnTouchListener() {
	        public boolean onTouch(View v, MotionEvent event) {
	        	if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        		newsLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.newsbox_press));
	        	} else if(event.getAction() == MotionEvent.ACTION_UP) {
            		newsLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.newsbox_rest));
	        		// Gesture length in milliseconds; a release under 333 ms counts as a tap, so
	        		// 200 ms calls performClick and 500 ms does not.
	        		long elapsed = event.getEventTime()- event.getDownTime();
	        		Log.d(this.getClass().getName(), "Elapsed time: " + elapsed);
	        		if(elapsed < 333) {
	        			newsLayout.performClick();
	        		}
            	} 
				// Returning false lets the ListView still handle the touch itself.
				return false;
	        }
	    });
	}
	
	/**
	 * Makes this activity the click listener for every home button; in postseason the news button
	 * is shown and the scores button hidden, otherwise the reverse.
	 */
	private void registerButtons() {
        ImageButton customizeButton = (ImageButton)findViewById(R.id.btn_customize_app);
        customizeButton.setOnClickListener(this);

        // Local lookup; the newsLayout field is not set until onResume.
        View newsLayout = findViewById(R.id.news_layout);
        newsLayout.setOnClickListener(this);
        
        ImageView scoresButton = (ImageView)findViewById(R.id.scores_button);
        ImageView newsButton = (ImageView)findViewById(R.id.news_button);
        
        // Same postseason test as populateNewsItems, so the visible button matches what the list
        // shows.
        if ((SeasonUtil.getSeasonMode() != SeasonUtil.SeasonMode.IN) && (SeasonUtil.getSeasonMode() != SeasonUtil.SeasonMode.OFF)) {
	        newsButton.setOnClickListener(this);
	        newsButton.setVisibility(View.VISIBLE);
	        scoresButton.setVisibility(View.INVISIBLE);
        }
        else {
	        scoresButton.setOnClickListener(this);
	        scoresButton.setVisibility(View.VISIBLE);
	        newsButton.setVisibility(View.INVISIBLE);
        }
        
        newsButton.setOnClickListener(this);
        
        ImageView twitterButton = (ImageView)findViewById(R.id.twitter_button);
        twitterButton.setOnClickListener(this);
        
        ImageView standingsButton = (ImageView)findViewById(R.id.standings_button);
        standingsButton.setOnClickListener(this);
        
        ImageView statsButton = (ImageView)findViewById(R.id.stats_button);
        statsButton.setOnClickListener(this);
        
        ImageView teamsButtom = (ImageView)findViewById(R.id.teams_button);
        teamsButtom.setOnClickListener(this);
        
        ImageView leadersButton = (ImageView)findViewById(R.id.leaders_button);
        leadersButton.setOnClickListener(this);
        
        Button leftFavsButton = (Button)findViewById(R.id.favoritesLeftButton);
        leftFavsButton.setOnClickListener(this);
        
        Button rightFavsButton = (Button)findViewById(R.id.favoritesRightButton);
        rightFavsButton.setOnClickListener(this);
        
        View favoritesButton = findViewById(R.id.favoritesButton);
        favoritesButton.setOnClickListener(this);
        
    }
	
	
	/**
	 * Shows the first-run prompt once: the flag defaults to true and is set to false right after
	 * the dialog is shown, whichever button is chosen later.
	 */
	private void ftueExperience(){
		SharedPreferences nflPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isFirst = nflPrefs.getBoolean(FIRST_TIME, true);
		
		if(isFirst){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.first_time_message));
			builder.setPositiveButton(getString(R.string.not_now),new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int id) {
	    			dialog.cancel();
	   		   }
			});
			// The button labelled with R.string.ok opens CustomizeActivity; the other one only
			// dismisses.
			builder.setNegativeButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Intent intent = new Intent(HomeActivity.this, CustomizeActivity.class);
					startActivity(intent);
	    			dialog.cancel();
	   		   }
			});
			builder.show();
			
			SharedPreferences.Editor edit = nflPrefs.edit();
	        
			edit.putBoolean(FIRST_TIME, false);
	  
	        edit.commit(); 
		}
	}
	
	
	/**
	 * Dispatches by view id; each section button opens WebActivity with its section constant
	 * through the connection check.
	 */
	public void onClick(View v) {
		Intent intent;
		
		ViewFlipper favoritesFlipper = (ViewFlipper) findViewById(R.id.favoritesView);
		
		switch (v.getId()) {
			case R.id.scores_button:
				intent = new Intent(this, WebActivity.class);
				intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_SCORES);
				startWebActivity(intent);
				break;
			case R.id.news_button:
				intent = new Intent(this, WebActivity.class);
				intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_NEWS);
				startWebActivity(intent);
				break;
			case R.id.standings_button:
				intent = new Intent(this, WebActivity.class);
				intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_STANDINGS);
				startWebActivity(intent);
				break;
			case R.id.twitter_button:
				intent = new Intent(this, WebActivity.class);
				intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_TWITTER);
				startWebActivity(intent);
				break;
			case R.id.teams_button:
				intent = new Intent(this, WebActivity.class);
				intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_TEAMS);
				startWebActivity(intent);
				break;
			case R.id.stats_button:
				intent = new Intent(this, WebActivity.class);
				intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_STATS);
				startWebActivity(intent);
				break;
			case R.id.leaders_button:
				intent = new Intent(this, WebActivity.class);
				intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_LEADERS);
				startWebActivity(intent);
				break;
			case R.id.favoritesButton:
				// if we're currently viewing the "+Add Team" screen...
				int displayedChildIndex = favoritesFlipper.getDisplayedChild();
				// The flipper holds one child per favorite followed by the add-team page. Example:
				// with 3 favorites, index 3 opens AddFavoriteTeamsActivity and index 1 opens the
				// second team's page, SECTION_VIEW_TEAM plus its key.
				if (displayedChildIndex == FavoritesManager.getInstance().getFavorites().size()) {
					intent = new Intent(this, AddFavoriteTeamsActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(this, WebActivity.class);
					Team team = FavoritesManager.getInstance().getFavorites().get(displayedChildIndex);
					intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_TEAM + team.getKey());
					startWebActivity(intent);
				}
				break;
			case R.id.favoritesLeftButton:
				// Animations are set only for this flip and cleared afterwards so other changes of
				// the shown child are not animated; the new index is saved right after the flip.
				favoritesFlipper.setInAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left));
				favoritesFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));
				favoritesFlipper.showPrevious();
				
				saveCurrentlyViewedFavorite();
				
				favoritesFlipper.setInAnimation(null);
				favoritesFlipper.setOutAnimation(null);
				break;
			case R.id.favoritesRightButton:
				favoritesFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
				favoritesFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
				favoritesFlipper.showNext();
				
				saveCurrentlyViewedFavorite();
				
				favoritesFlipper.setInAnimation(null);
				favoritesFlipper.setOutAnimation(null);
				break;
			case R.id.btn_customize_app:
				intent = new Intent(this, CustomizeActivity.class);
				startActivity(intent);
				break;
			case R.id.news_layout:
				intent = new Intent(this, WebActivity.class);
				// In postseason a tap on the news box opens scores instead of news, matching the
				// postseason list it shows.
				if ((SeasonUtil.getSeasonMode() != SeasonUtil.SeasonMode.IN) && (SeasonUtil.getSeasonMode() != SeasonUtil.SeasonMode.OFF)) {
					intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_SCORES);
				} else {
					intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_NEWS);
				}
				startWebActivity(intent);
				break;
		}
	}


	/**
	 * Forwards a section request from the launching Intent to WebActivity, removing the extra
	 * first so later calls find nothing.
	 */
	private void forwardToWebView() {
		String webActivityExtra = getIntent().getStringExtra(WebActivity.INTENT_RQST_WEB_SECTION);
		getIntent().removeExtra(WebActivity.INTENT_RQST_WEB_SECTION);
		if	(webActivityExtra != null) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, webActivityExtra);
			startActivity(intent);	
		}
	}
	
	
	/**
	 * Checks to see if there is a connection before starting the WebActivity
	 * @param intent
	 */
	private void startWebActivity(Intent intent) {
		// A true result means the no-connection dialog was shown, so the activity is not started.
		if (!DialogUtil.showFeatureUnavailableDialogIfNoConnection(this)) {
			startActivity(intent);
		}
	}
	
	
	private void initZGallery() {
		// Records a metrics view when the gallery opens and, on close, records the current section
		// again.
		ZGallery zGallery = (ZGallery) findViewById(R.id.zgallery);
		zGallery.setOnZGalleryActionListener(new ZGallery.OnZGalleryActionListener() {

			@Override
			public void onOpen() {
				Metrics.getInstance().recordView("/ContentView/ZGallery");
			}

			@Override
			public void onClose() {
				Metrics.getInstance().recordView("/ContentView/" + sectionName);
			}
		});		
	}

	
	/**
	 * Uses a favorites list passed in the Intent only once; later resumes fall back to
	 * FavoritesManager and load each team's latest game before handing the list to
	 * PopulateScoresAsync.
	 */
	private void initFavorites() {
    	PopulateScoresAsync populateScoresTask = new PopulateScoresAsync(this);
    	ArrayList<Team> favorites = (ArrayList<Team>) getIntent().getSerializableExtra(FAVORITE_TEAMS_EXTRA);
    	getIntent().putExtra(FAVORITE_TEAMS_EXTRA, (CharSequence)null);	// do not reuse this for future onResume calls so that we fall through to the refresh code below
    	
		// if favorites hasn't been passed in for some reason, go ahead and use current favorites
		if (favorites == null) {
			favorites = FavoritesManager.getInstance().getFavorites();
			// load the latest game of each favorite
			for (Team team : favorites) {
		    	FavoritesManager.getInstance().loadLatestGame(team);
			}
	    }

		populateScoresTask.populateFavoriteScores(favorites);
	}
	
	
	/**
	 * Each call creates a fresh Timer and task; the first run waits delay ms and later runs follow
	 * at fixed ONE_MINUTE intervals.
	 */
	private void startFavoritesUpdatesTimer(long delay) {
		timer = new Timer();
    	updateScoresTask = new PopulateScoresTask();
    	timer.scheduleAtFixedRate(updateScoresTask, delay, ONE_MINUTE);
	}

	/**
	 * @return the postSeasonListAdapter
	 */
	public NewsButtonPostSeasonListAdapter getPostSeasonListAdapter() {
		return postSeasonListAdapter;
	}

	/**
	 * Runs on the Timer's background thread each minute and starts a new PopulateScoresAsync for
	 * this activity.
	 */
	private class PopulateScoresTask extends TimerTask {
		public void run() {
			PopulateScoresAsync asyncTask = new PopulateScoresAsync(HomeActivity.this);
			try {
				asyncTask.execute((Void)null);
			} catch (RuntimeException e) {
				Log.e(getClass().getName(), "Could not start update scores thread: " + e);
			}
		}
	}
	
}
