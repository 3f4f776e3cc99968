/*
 * Builds post-season rows, one per home team, with a layout chosen by the season mode read when
 * the adapter is created. getView inflates the mode's layout and adds mode-specific labels or
 * logos. It then fills shared fields: the opponent looked up through SportsDao, both scores, bold
 * for the leader, the series status and a game-status line. getCount caps the rows per mode, so
 * only the first teams in the list are ever shown.
 */
package com.renravel.nfl;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renravel.nfl.data.Game;
import com.renravel.nfl.data.Game.EventStatus;
import com.renravel.nfl.data.SportsDao;
import com.renravel.nfl.data.Team;
import com.renravel.nfl.util.ResourceUtil;
import com.renravel.nfl.util.SeasonUtil;
import com.renravel.nfl.util.SeasonUtil.SeasonMode;
import com.renravel.nfl09.R;

import java.util.List;

/**
 * This adapter shows the post season series rows.
 * In division series mode there are up to 4 rows.
 * In league series mode there are up to 2 rows.
 * In Super Bowl mode there is 1.
 */
public class NewsButtonPostSeasonListAdapter extends ArrayAdapter<Team>
{
	/**
	 * Screen density in dpi; getView compares it with DENSITY_HIGH (240) to decide whether to
	 * override the row's minimum height.
	 */
	int density;
	
	/**
	 * Read once by the field initializer, so getView and getCount keep using this mode even if the
	 * season mode changes later.
	 */
	SeasonMode seasonMode = SeasonUtil.getSeasonMode();
	
    NewsButtonPostSeasonListAdapter(Activity context, List<Team> listItems) {
        super(context, R.layout.news_item_row, listItems);
        
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        density = dm.densityDpi;
    }

    @Override   
    public View getView(final int position, View convertView, final ViewGroup parent) {        
        Activity myContext = (Activity) getContext();
		LayoutInflater inflater = myContext.getLayoutInflater();	       
		
		Team team = getItem(position);
		// The latest game is used without a null check in every branch below, so each team in the
		// list must have one.
		Game game = team.getLatestGame();
	        
        // Every later step assumes one of the three mode branches below has assigned rowView.
        View rowView = null;
		if (seasonMode.equals(SeasonMode.DIVISION_SERIES))
		{     	
			rowView = inflater.inflate(R.layout.division_series_row, null);		
			TextView leagueText = (TextView) rowView.findViewById(R.id.league_text);
			// The label is the first two characters of the division name plus ": ", so the
			// division name must have at least two characters or substring throws.
			leagueText.setText(team.getDivision().substring(0, 2) + ": ");    
		}
		else if (seasonMode.equals(SeasonMode.LEAGUE_SERIES))
		{
			// Unlike the other branches, this one inflates against the parent without attaching,
			// so the parent's layout parameters apply to the row.
			rowView = inflater.inflate(R.layout.league_series_row, parent, false);	
			TextView leagueText = (TextView) rowView.findViewById(R.id.league_text);
			// Here the two-character prefix is followed by "CS" instead of ": ".
			leagueText.setText(team.getDivision().substring(0, 2) + "CS");
		}
		else if (seasonMode.equals(SeasonMode.SUPERBOWL))
		{
			rowView = inflater.inflate(R.layout.world_series_row, null);
			ImageView homeLogo = (ImageView) rowView.findViewById(R.id.home_team_logo);
			// Logo resources are looked up by name: the team abbreviation for the home logo and
			// the opponent's abbreviation for the visiting logo, each with "_large" appended.
			ResourceUtil.loadImageIntoView(team.getAbbreviation() + "_large", homeLogo);
			
			ImageView visitingLogo = (ImageView) rowView.findViewById(R.id.visiting_team_logo);
			ResourceUtil.loadImageIntoView(game.getOpposingTeamAbbrev() + "_large", visitingLogo);		
			
			TextView gameNumberText = (TextView) rowView.findViewById(R.id.game_number);
			// The label reads "Game " followed by the game's number within the series, e.g. "Game
			// 3".
			gameNumberText.setText("Game " + game.getSeriesGameNumber());
		}
		
		// screens other than 240 dpi get a minimum height of -1
		if (density != DisplayMetrics.DENSITY_HIGH) 
			rowView.setMinimumHeight(-1);
       	
       	TextView visitingTeam = (TextView) rowView.findViewById(R.id.visiting_team);
       	// The row always treats the list's team as home; the opponent is found by key in
       	// SportsDao, and its city name fills the visiting slot.
       	String opposingTeamKey = game.getOpposingTeamKey();
       	Team opposingTeam = SportsDao.getInstance().getTeamByKey(opposingTeamKey);
       	visitingTeam.setText(opposingTeam.getCityName());

       	TextView visitingScore = (TextView) rowView.findViewById(R.id.visiting_score);
       	// Appending "" turns the numeric score into text.
       	visitingScore.setText(game.getAwayScore() + "");
       	
       	TextView homeTeam = (TextView) rowView.findViewById(R.id.home_team);
       	homeTeam.setText(team.getCityName());
		
       	TextView homeScore = (TextView) rowView.findViewById(R.id.home_score);
       	homeScore.setText(game.getHomeScore() + "");    	
       	
       	// if home team has a higher score, highlight it
       	if (game.getHomeScore() > game.getAwayScore() && seasonMode != SeasonMode.SUPERBOWL)
       	{
       		homeTeam.setTypeface(Typeface.DEFAULT_BOLD);
       		homeScore.setTypeface(Typeface.DEFAULT_BOLD);
       		
       		visitingTeam.setTypeface(Typeface.DEFAULT);
       		visitingScore.setTypeface(Typeface.DEFAULT);
       	}
       	// if visiting team has a higher score, make them highlighted
       	else if (game.getHomeScore() < game.getAwayScore() && seasonMode != SeasonMode.SUPERBOWL)
       	{
       		homeTeam.setTypeface(Typeface.DEFAULT);
       		homeScore.setTypeface(Typeface.DEFAULT);
       		
       		visitingTeam.setTypeface(Typeface.DEFAULT_BOLD);
       		visitingScore.setTypeface(Typeface.DEFAULT_BOLD);
       	}
       	
       	// set up series status
       	final TextView seriesScore = (TextView) rowView.findViewById(R.id.series_score);
       	// The series status text comes straight from the game.
       	seriesScore.setText(game.getSeriesStatus());
       	
       	// set up game status
       	TextView gameStatus = (TextView) rowView.findViewById(R.id.game_status);
       	// MID_EVENT shows the quarter, POST_EVENT shows "Final", and PRE_EVENT shows the start day
       	// and time on two lines. Any other status leaves the layout's text.
       	if (game.getStatus().equals(EventStatus.MID_EVENT))
       	{
       		gameStatus.setText(game.getQuarter());
       	}       	
       	else if (game.getStatus().equals(EventStatus.POST_EVENT))
       	{
       		gameStatus.setText("Final");
       		// Finished and upcoming games get the default text color from resources; in-progress
       		// games keep the layout's color.
       		gameStatus.setTextColor(rowView.getResources().getColor(R.color.default_text_color));
       	}
       	else if (game.getStatus().equals(EventStatus.PRE_EVENT))
       	{
       		gameStatus.setText(game.getStartDay() + "\n" + game.getStartTime());
       		gameStatus.setTextColor(rowView.getResources().getColor(R.color.default_text_color));
       		
    		// make scores invisible
    		homeScore.setVisibility(View.GONE);
    		// Before kickoff both scores are removed with GONE, so they take no space.
    		visitingScore.setVisibility(View.GONE);
   			
   			// make layout match if both scores are not present
   			homeTeam.setTypeface(Typeface.DEFAULT);
   			// Resetting both names to the default typeface clears any bold that was applied from
   			// the pre-game scores of 0-0 or otherwise.
   			visitingTeam.setTypeface(Typeface.DEFAULT);
       	}
       	
 		return rowView;
    }    
    
	@Override
	public int getCount() {
		// Caps the rows per mode: 6 teams in division mode give 4, 3 teams in league mode give 2,
		// and 2 teams in Super Bowl mode give 1. Counts at or below the cap, and any other mode,
		// pass through unchanged.
		int count = super.getCount();
		if (count > 4 && seasonMode.equals(SeasonMode.DIVISION_SERIES))
		{
			count = 4;
		}
		else if (count > 2 && seasonMode.equals(SeasonMode.LEAGUE_SERIES))
		{
			count = 2;
		}
		else if (count > 1 && seasonMode.equals(SeasonMode.SUPERBOWL))
		{
			count = 1;
		}

		return count;
	}

}
