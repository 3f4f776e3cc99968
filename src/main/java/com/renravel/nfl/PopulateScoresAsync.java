/*
 * Loads the scores feed in the background and then shows each favorite team's game on the home
 * screen's favorites flipper. doInBackground points the ScoresDao singleton at the configured feed
 * URL, rebuilds FavoritesManager and returns the favorite teams. onPostExecute then runs
 * populateFavoriteScores on the UI thread, but only if ScoresDao holds a JSON string. That method
 * builds one page per favorite plus a final "add favorites" page, restores the saved page index,
 * and refills HomeActivity's post-season adapter from SeasonUtil.
 */
package com.renravel.nfl;

import android.app.Activity;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renravel.corelib.ConfigManager;
import com.renravel.nfl.data.FavoritesManager;
import com.renravel.nfl.data.Game.EventStatus;
import com.renravel.nfl.data.ScoresDao;
import com.renravel.nfl.data.SportsDao;
import com.renravel.nfl.data.Team;
import com.renravel.nfl.util.ResourceUtil;
import com.renravel.nfl.util.SeasonUtil;
import com.renravel.nfl.util.SeasonUtil.SeasonMode;
import com.renravel.nfl09.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * This class loads the scores feed, and shows the favorite teams' games on the screen.
 */
public class PopulateScoresAsync extends AsyncTask<Void, Void, List<Team>> 
{
	/**
	 * Used on the background thread to build FavoritesManager, and on the UI thread to find and
	 * inflate views.
	 */
	Activity activity;
	
	public PopulateScoresAsync(Activity activity)
	{
		this.activity = activity;
	}
	
	@Override
	protected List<Team> doInBackground(Void... arg0) 
	{
		// Runs off the UI thread, so it touches only the DAOs and FavoritesManager, not views.
		return loadScoresFeed();
	}

	@Override
	protected void onPostExecute(List<Team> favorites) 
	{
		super.onPostExecute(favorites);
		
		// loadScoresFeed sets the JSON string to null when the feed URL is malformed; in that case
		// the favorites views are left as they were.
		if(ScoresDao.getInstance().getJsonString() != null) 
		{
			populateFavoriteScores(favorites);
		}
	}	
	/**
	 * Point the scores DAO at the configured scores feed, and set up the favorites manager.
	 * 
	 * @return the favorite teams.
	 */
	public ArrayList<Team> loadScoresFeed()
	{
		try
		{
			// The address is the "ScoresFeedUrl" entry of the "SportingNewsUrls" config map, cast
			// to String before it is parsed as a URL.
			String feedAddress = (String) ConfigManager.getInstance()
					.hashmapForKey("SportingNewsUrls").get("ScoresFeedUrl");
			URL scoresFeed = new URL(feedAddress);

			ScoresDao.getInstance().setScoresFeed(scoresFeed);
			
			// A new FavoritesManager is created from the activity and both DAO singletons; when
			// the URL is malformed this step is skipped, and the return below reads whatever
			// instance already exists.
			FavoritesManager.getNewInstance(activity, SportsDao.getInstance(), ScoresDao.getInstance());
		} 
		catch (MalformedURLException e)
		{
			Log.e(getClass().getName(), "Configuration error in sports feed: " + e);
			ScoresDao.getInstance().setJsonString(null);            
		}	
		
		return FavoritesManager.getInstance().getFavorites();
	}
	
	void populateFavoriteScores(List<Team> favorites)
	{					
		Log.d(getClass().getName(), "Updating SCORES");
		ViewFlipper favoritesFlipper = (ViewFlipper) activity.findViewById(R.id.favoritesView);
		// Clears pages from any earlier run so repeated executions don't pile up duplicate pages.
		favoritesFlipper.removeAllViews();
		
		// enable the favorites navigation buttons only when there are favorites
        Button rightFavsButton = (Button) activity.findViewById(R.id.favoritesRightButton);
        Button leftFavsButton = (Button) activity.findViewById(R.id.favoritesLeftButton);
        
        // With no favorites the flipper holds only the add-favorites page, so both arrow buttons
        // are disabled.
        if (favorites.isEmpty())
        {	        	
	        leftFavsButton.setEnabled(false);
			rightFavsButton.setEnabled(false);
        }
        else
        {
 	        leftFavsButton.setEnabled(true);
 			rightFavsButton.setEnabled(true);
        }
		
        for (Team team : favorites)
        {        	        	
	        // Each page is inflated without a parent and then added to the flipper, one per
	        // favorite in list order.
	        View gameView = activity.getLayoutInflater().inflate(R.layout.game_layout, null);    				    	 
		
	    	favoritesFlipper.addView(gameView);
	    	
	    	TextView favTeamTextView = (TextView) gameView.findViewById(R.id.favoriteTeamNameText);
	    	
	    	// some names are long, fit a 14-character name there tops
	    	String cityName = team.getCityName();
	    	// Names are cut to their first 14 characters; an 18-character city name shows only its
	    	// first 14.
	    	if (cityName.length() > 14)
	    	{
	    		cityName = cityName.substring(0, 14);
	    	}
	    	
	    	favTeamTextView.setText(cityName);
	    	TextView favTeamRecord = (TextView) gameView.findViewById(R.id.favoriteTeamRecordText);
	    	// The record is shown as wins-losses in parentheses, e.g. "(10-6)".
	    	favTeamRecord.setText("(" + team.getWins() + "-" + team.getLosses() + ")");
	    	
	    	TextView homeOrAwayText = (TextView) gameView.findViewById(R.id.homeOrAwayText);
	    	TextView opponentTeamAbbrev = (TextView) gameView.findViewById(R.id.opponentAbbreviation);
	    	TextView gameDayText = (TextView) gameView.findViewById(R.id.gameDateText);
	    	TextView scoreText = (TextView) gameView.findViewById(R.id.scoreText);
	    	
	    	// don't show game information if we're off-season
	    	if (SeasonUtil.getSeasonMode() != SeasonMode.OFF)
	    	{		    	
		    	if (team.getLatestGame() != null)
		    	{
			    	homeOrAwayText.setText(team.getLatestGame().isHome() ? HomeActivity.HOME_TEXT : HomeActivity.AWAY_TEXT);
			    	opponentTeamAbbrev.setText(team.getLatestGame().getOpposingTeamAbbrev());
			    	
			    	EventStatus status = team.getLatestGame().getStatus();
			    	// Before kickoff the score slot holds the start time instead of a score.
			    	if (EventStatus.PRE_EVENT == status)
			    	{
			    		gameDayText.setText(team.getLatestGame().getStartDay());
			    		scoreText.setText(team.getLatestGame().getStartTime());
			    	}
			    	else if (EventStatus.POST_EVENT == status)
			    	{
			    		gameDayText.setText(team.getLatestGame().getStartDay());
			    		scoreText.setText(team.getLatestGame().getScore());
			    		
			    		TextView winText = (TextView) gameView.findViewById(R.id.winText);
			    		TextView loseText = (TextView) gameView.findViewById(R.id.loseText);
			    		
			    		// The win and lose labels swap with INVISIBLE rather than GONE, so the
			    		// page keeps its layout space.
			    		if (team.getLatestGame().isWin())
			    		{
			    			winText.setVisibility(View.VISIBLE);
			    			loseText.setVisibility(View.INVISIBLE);
			    		}
			    		else
			    		{
			    			loseText.setVisibility(View.VISIBLE);
			    			winText.setVisibility(View.INVISIBLE);
			    			}
			    	}
			    	else 
			    	{			    									    	
			    		TextView progressText = (TextView) gameView.findViewById(R.id.gameProgress);
			    		scoreText.setText(team.getLatestGame().getScore());
			    		
			    		// This branch also catches any status other than PRE_EVENT and POST_EVENT,
			    		// including null.
			    		if (status == EventStatus.MID_EVENT)
			    		{
			    			progressText.setText(team.getLatestGame().getQuarter() + " " + team.getLatestGame().getTimeRemaining());
			    		}
			    		else
			    		{
			    			// The status name is lower-cased and underscores become spaces, e.g.
			    			// POSTPONED becomes "postponed"; a null status shows an empty string.
			    			progressText.setText(status != null ? status.toString().toLowerCase().replace("_", " ") : "");
			    			if (status == EventStatus.CANCELLED || status == EventStatus.POSTPONED)
			    			{
			    				// The score is hidden but still takes its space, so the progress
			    				// text stays in place.
			    				scoreText.setVisibility(View.INVISIBLE);
			    			}
			    		}
			    									    			
			    	}
		    	}
		    	else
		    	{
		    		opponentTeamAbbrev.setVisibility(View.GONE);
		    		
		    		// no latest game: tell the user whether it is a bye week, the season is over, or no game is scheduled
		    		if (ScoresDao.getInstance().getTeamStatus(team.getKey()).replace('-', ' ').equalsIgnoreCase("bye week"))		    		
		    		{
		    			homeOrAwayText.setVisibility(View.INVISIBLE);
		    			gameDayText.setText("Bye Week");
		    		}
		    		else if (ScoresDao.getInstance().getTeamStatus(team.getKey()).equalsIgnoreCase("off-season"))
		    		{
		    			homeOrAwayText.setVisibility(View.GONE);
		    			gameDayText.setText(R.string.season_complete);
		    		}			    		
		    		else if (SeasonMode.IN.equals(SeasonUtil.getSeasonMode()))
		    		{
			    		homeOrAwayText.setText(R.string.no_game_scheduled);
			    		gameDayText.setText(R.string.no_game_scheduled2);
		    		}
		    	}
	    	}
	    	else
	    	{
	    		homeOrAwayText.setVisibility(View.GONE);
	    		opponentTeamAbbrev.setVisibility(View.GONE);
	    		gameDayText.setText(R.string.season_complete);
	    	}
	    	// The logo is loaded for every team, whatever the season state.
	    	loadLogoImage(team, gameView);
        }	                		    	
    					    	 
		// The add-favorites page is always the last page, so the flipper holds one page more than
		// there are favorites.
		View addButtonView = activity.getLayoutInflater().inflate(R.layout.tap_to_add_faves, null);    				    	 		
	    	favoritesFlipper.addView(addButtonView);	    	

		// The saved page index defaults to 0; for example, two favorites give three pages, and an
		// index above the page count is ignored.
		int currentFavoriteKey = PreferenceManager.getDefaultSharedPreferences(activity)
				.getInt(HomeActivity.CURRENT_FAVORITE_KEY, 0);
		if(currentFavoriteKey <= favoritesFlipper.getChildCount()) 
		{
			favoritesFlipper.setDisplayedChild(currentFavoriteKey);
		}
		
		// Only HomeActivity holds a post-season adapter; its rows are replaced with SeasonUtil's
		// current home teams after each scores load.
		if (activity instanceof HomeActivity)
		{
			final NewsButtonPostSeasonListAdapter postSeasonListAdapter = ((HomeActivity)activity).getPostSeasonListAdapter();
			if (null != postSeasonListAdapter)
			{
				postSeasonListAdapter.clear();
				
				List<Team> homeTeams = SeasonUtil.getPostSeasonHomeTeams();
				for (Team team : homeTeams)
				{
					postSeasonListAdapter.add(team);
				}
				// The adapter is notified once, after all teams are added, so the list redraws a
				// single time.
				postSeasonListAdapter.notifyDataSetChanged();
			}
		}
			
	}
	
	private void loadLogoImage(Team team, View gameView) 
	{
		ImageView favTeamLogo = (ImageView) gameView.findViewById(R.id.teamLogoImage);
		String abbreviation = team.getAbbreviation();
		
		// The logo resource name is the abbreviation between "logo_" and "_medium".
		ResourceUtil.loadImageIntoView("logo_" + abbreviation + "_medium" , favTeamLogo);
	}

}
