/*
 * Downloads a scores JSON feed, keeps its raw text, and reparses that text on every query.
 * setScoresFeed has to run first; before that, queries return an empty list, null or "". Team
 * lookups go through the by_team object, whose next_game value is a key into the games object
 * holding that game's details. When parsing fails, getGame clears the cached text, so every later
 * query comes back empty until the feed is loaded again.
 */
package com.renravel.nfl.data;

import android.util.Log;

import com.renravel.nfl.util.SeasonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;

public class ScoresDao {

    /**
     * Created lazily by getInstance.
     */
    private static ScoresDao scoresDao;
    
    private URL scoresFeed;
    
    /**
     * Entire feed body as one string; null before the first successful load and after getGame hits
     * a parse error.
     */
    private String jsonString;
    
    private static final String BY_TEAM_KEY = "by_team";
    
    private static final String NEXT_GAME_KEY = "next_game";
    
    private static final String START_DAY_KEY = "start_day";
    
    private static final String START_TIME_KEY = "start_time";
    
    private static final String STATUS_KEY = "status";
    
    private static final String QUARTER_KEY = "quarter";
    
    private static final String TIME_REMAINING_KEY = "time_remaining";
    
    private static final String HOME_SCORE_KEY = "home_score";

    private static final String AWAY_SCORE_KEY = "away_score";

    private static final String HOME_TEAM_ABBREV_KEY = "home_team_abbrev";
    
    private static final String AWAY_TEAM_ABBREV_KEY = "away_team_abbrev";

    private static final String HOME_TEAM_KEY_KEY = "home_team_key";

    private static final String AWAY_TEAM_KEY_KEY = "away_team_key";

    /**
     * Same JSON name as STATUS_KEY, but read from a by_team entry rather than from a game.
     */
    private static final String TEAM_STATUS_KEY = "status";

    private static final String GAMES_KEY = "games";

    private static final String GAME_IN_SEASON_TYPE_KEY = "game_in_season_type";

    private static final String SERIES_STATUS_KEY = "series_status";

    private static final String SERIES_GAME_NUMBER_KEY = "series_game_number";

    // Game event statuses
    public final static String POST_EVENT = "post-event";

    /**
     * Feed spelling of a status; getGame maps such strings to Game.EventStatus, e.g. "pre-event"
     * becomes PRE_EVENT.
     */
    public final static String PRE_EVENT = "pre-event";

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized ScoresDao getInstance() {
    
        if(scoresDao == null) {
            
            scoresDao = new ScoresDao();
            
        }
        
        return scoresDao;
        
    }
    
    public URL getScoresFeed() {
        
        return this.scoresFeed;
        
    }
    
    /**
     * The URL is stored before the fetch, so after an IOException getScoresFeed returns the new
     * URL while jsonString still holds the previous feed's text.
     */
    public synchronized void setScoresFeed(URL scoresFeed) {

        URLConnection conn = null;
        InputStream in = null;
        BufferedReader read = null;

        // A null URL is rejected before any field changes.
        if(scoresFeed == null) {

            throw new IllegalArgumentException("Missing URL");

        }

        this.scoresFeed = scoresFeed;

        try {

            conn = scoresFeed.openConnection();

            // Turns off HTTP caching so each load fetches current scores.
            conn.setUseCaches(false);
            Log.d(this.getClass().getName(), "Caching: " + conn.getUseCaches());

            in = conn.getInputStream();

            if (in != null) {

                read = new BufferedReader(new InputStreamReader(in));
                String line = "";
                StringBuilder builder = new StringBuilder();

                // readLine strips line terminators, so the lines are joined with no separator
                // between them and a single newline is added at the end.
                while ((line = read.readLine()) != null) {

                    builder.append(line);

                }

                // Reached only after the whole body was read; on an IOException the previous text
                // is kept.
                this.setJsonString(builder.toString() + "\n");

            }

        } catch (IOException ioe) {
    
            Log.e(this.getClass().getName(), "Could not load scores feed: " + scoresFeed.getPath() + "\n" + ioe);

        } finally {

            try {

                if(read != null) {
                    
                    read.close();
                 
                }
                
                if(in != null) {

                    in.close();
                    
                }

            } catch (Exception e) {

                Log.e(this.getClass().getName(), "Error closing input stream: " + e);

            }

        }

    }

    /**
     * Collects home-team keys of games in the requested playoff round: DIVISION_SERIES matches
     * season types ending in "DS", LEAGUE_SERIES those ending in "CS", and SUPERBOWL only "WS",
     * all compared uppercased. For example, "nlds" becomes "NLDS" and counts as a division-series
     * game. Any other mode, or no loaded feed, gives an empty list; on a parse error the error is
     * logged and the keys found so far are returned.
     */
    public List<String> getPostSeasonHomeTeamKeys(SeasonUtil.SeasonMode seasonMode) {

        List<String> homeTeamKeys = new ArrayList<String>(4);

        JSONObject json = null;
        JSONTokener tokener = null;

        try {

            if(jsonString != null) {

                tokener = new JSONTokener(this.getJsonString());
                json = (JSONObject) tokener.nextValue();

                json = json.getJSONObject(GAMES_KEY);

                // List order follows the JSON object's key iteration.
                Iterator<String> gameIter = json.keys();

                while(gameIter.hasNext()) {

                    String gameKey = gameIter.next();

                    JSONObject game = json.getJSONObject(gameKey);

                    // getString throws when the field is missing, which ends the whole loop
                    // through the catch below.
                    String gameSeasonType = game.getString(GAME_IN_SEASON_TYPE_KEY);

                    if(seasonMode == SeasonUtil.SeasonMode.DIVISION_SERIES && gameSeasonType.toUpperCase().endsWith("DS")) {

                        homeTeamKeys.add(game.getString(HOME_TEAM_KEY_KEY));

                    } else if(seasonMode == SeasonUtil.SeasonMode.LEAGUE_SERIES && gameSeasonType.toUpperCase().endsWith("CS")) {

                        homeTeamKeys.add(game.getString(HOME_TEAM_KEY_KEY));

                    } else if(seasonMode == SeasonUtil.SeasonMode.SUPERBOWL && gameSeasonType.toUpperCase().equals("WS")) {

                        homeTeamKeys.add(game.getString(HOME_TEAM_KEY_KEY));

                    }

                }

            }

        } catch(Exception e) {

            Log.e(this.getClass().getName(), "Error parsing JSON String: " + e);

        }

        return homeTeamKeys;

    }

    /**
     * Returns an empty string when no feed is loaded or the team entry or its status is absent,
     * because the error is logged and swallowed; Home's favorites read it without a null check.
     */
    public String getTeamStatus(String teamKey) {

        JSONObject json = null;
        JSONTokener tokener = new JSONTokener(this.getJsonString());
        String status = "";

        try {

            json = (JSONObject) tokener.nextValue();

            // Lookup path is by_team, then the team key, then that entry's status.
            json = json.getJSONObject(BY_TEAM_KEY);

            JSONObject team = json.getJSONObject(teamKey);

            status = team.getString(TEAM_STATUS_KEY);

        } catch(Exception e) {

            Log.e(this.getClass().getName(), "Error parsing JSON String: " + e);

        }

        return status;

    }

    /**
     * Returns null when no feed is loaded, when the team's next_game is empty, or on any parse
     * error. Example: the team is away, home scored 10 and away 14, so home is false, score is
     * "14-10" and win is true.
     */
    public Game getGame(String teamKey) {
        
        JSONObject json = null;
        JSONObject game = null;
        Game gameObj = null;
        
        try {

            if(jsonString != null) {
                
                // The cached text is reparsed on every call.
                JSONTokener tokener = new JSONTokener(this.getJsonString());
                JSONObject mainObject = (JSONObject) tokener.nextValue();

                json = mainObject.getJSONObject(BY_TEAM_KEY);

                JSONObject team = json.getJSONObject(teamKey);

                // Holds the key of this team's game inside the games object.
                String nextGame = team.getString(NEXT_GAME_KEY);

                if(nextGame != null && !"".equals(nextGame)) {

                    gameObj = new Game();

                    json = mainObject.getJSONObject(GAMES_KEY);

                    game = json.getJSONObject(nextGame);

                    String startDay = game.getString(START_DAY_KEY);

                    // A start time of "1:00" becomes "1:00 ET".
                    String startTime = game.getString(START_TIME_KEY) + " ET";

                    gameObj.setStartDay(startDay);

                    gameObj.setStartTime(startTime);

                    String statusString = game.getString(STATUS_KEY);

                    try {

                        // "post-event" becomes POST_EVENT; a value that matches no constant throws
                        // IllegalArgumentException and falls back to PRE_EVENT.
                        gameObj.setStatus(Game.EventStatus.valueOf(statusString.toUpperCase().replace("-", "_")));

                    } catch(IllegalArgumentException iae) {

                        gameObj.setStatus(Game.EventStatus.PRE_EVENT);

                    }

                    String quarter = game.getString(QUARTER_KEY);

                    gameObj.setQuarter(quarter);

                    String timeRemaining = game.getString(TIME_REMAINING_KEY);

                    gameObj.setTimeRemaining(timeRemaining);

                    String homeTeamKey = game.getString(HOME_TEAM_KEY_KEY);
                    
                    // getInt throws when a score is missing or not a number, and the outer catch
                    // then discards the whole game.
                    int homeScore = game.getInt(HOME_SCORE_KEY);
                    
                    int awayScore = game.getInt(AWAY_SCORE_KEY);

                    gameObj.setHomeScore(homeScore);

                    gameObj.setAwayScore(awayScore);

                    // Optional fields: when absent they become "" and 0 instead of failing the
                    // lookup.
                    gameObj.setSeriesStatus(game.optString(SERIES_STATUS_KEY));

                    gameObj.setSeriesGameNumber(game.optInt(SERIES_GAME_NUMBER_KEY));
                    
                    // Any key other than the home team's key is treated as the away side.
                    if(teamKey.equals(homeTeamKey)) {
        
                        gameObj.setHome(true);
        
                        gameObj.setOpposingTeamAbbrev(game.getString(AWAY_TEAM_ABBREV_KEY));
                        
                        gameObj.setOpposingTeamKey(game.getString(AWAY_TEAM_KEY_KEY));
                        
                        gameObj.setScore(homeScore + "-" + awayScore);

                        // A tie leaves win false.
                        if(homeScore > awayScore) {

                            gameObj.setWin(true);

                        }
                        
                    } else {
                        
                        gameObj.setHome(false);

                        gameObj.setOpposingTeamAbbrev(game.getString(HOME_TEAM_ABBREV_KEY));
                        
                        gameObj.setOpposingTeamKey(game.getString(HOME_TEAM_KEY_KEY));
                        
                        gameObj.setScore(awayScore + "-" + homeScore);

                        if(awayScore > homeScore) {

                            gameObj.setWin(true);

                        }
                        
                    }

                }

            }

        } catch(Exception e) {
            
            Log.e(this.getClass().getName(), "Error parsing JSON String: " + e);
            // Any failure, including a team key missing from by_team, clears the cached feed, so
            // later getGame and getPostSeasonHomeTeamKeys calls return nothing until setScoresFeed
            // or setJsonString fills it again.
            this.jsonString = null;
            gameObj = null;

        }

        return gameObj;

    }
    
    /**
     * Replaces the cached text directly without downloading; the next query parses this value.
     */
    public void setJsonString(String jsonString) {
        
        this.jsonString = jsonString;
        
    }
    
    public String getJsonString() {
        
        return jsonString;
        
    }
    
}
