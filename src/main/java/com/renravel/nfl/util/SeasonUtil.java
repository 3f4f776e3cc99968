package com.renravel.nfl.util;

import com.renravel.corelib.ConfigManager;
import com.renravel.nfl.data.ScoresDao;
import com.renravel.nfl.data.SportsDao;
import com.renravel.nfl.data.Team;

import java.util.ArrayList;
import java.util.List;

/**
 * The part of the season the settings name, and the teams hosting the current post-season games.
 */
public class SeasonUtil {

	public static enum SeasonMode {
		IN, OFF, DIVISION_SERIES, LEAGUE_SERIES, SUPERBOWL
	}

	/**
	 * Read from the "Mode" entry of the "SeasonMode" settings dictionary, e.g. "DIVISION_SERIES".
	 */
	public static SeasonMode getSeasonMode() {
		Object mode = ConfigManager.getInstance().hashmapForKey("SeasonMode").get("Mode");
		return SeasonMode.valueOf(mode.toString());
	}

	/**
	 * The home team of each game of the current post-season round in the scores feed, each with
	 * its latest game set.
	 */
	public static List<Team> getPostSeasonHomeTeams() {
		List<Team> teams = new ArrayList<Team>();
		for (String key : ScoresDao.getInstance().getPostSeasonHomeTeamKeys(getSeasonMode())) {
			Team team = SportsDao.getInstance().getTeamByKey(key);
			team.setLatestGame(ScoresDao.getInstance().getGame(key));
			teams.add(team);
		}
		return teams;
	}
}
