// Stand-in for the scores feed the app loads its games from (see the class comment).
package com.renravel.stubs;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the scores feed: serves http://127.0.0.1:8802/scores.json, computed on each request
 * from the games data file stubs/data/games.json ("current_week", "teams", "games").
 *
 * "games" holds every game in the file by key, with the fields ScoresDao reads: start_day and
 * start_time from "start", the status, scores, quarter and time remaining, both team keys and
 * abbreviations (a team key is its abbreviation), game_in_season_type from "type", and the series
 * fields. "by_team" gives each team its game of the current week as next_game (status
 * "in-season"); a team without one is on a "bye-week" when it plays later, "off-season" when it only
 * played earlier, else it has "no-game".
 *
 * Tests point it at another games file with setGamesFile; a system property, so a server started
 * from another Robolectric sandbox obeys it too.
 */
public class ScoresServer {

	private static final String GAMES_FILE = "stubs.scores.gamesFile";

	private static boolean started;

	public static synchronized void start() {
		if (!started) {
			started = true;
			StubServers.serve(StubServers.SCORES_PORT, "/scores.json", ScoresServer::handle);
		}
	}

	/** Serves games from this file; null goes back to stubs/data/games.json. */
	public static void setGamesFile(String path) {
		if (path == null) {
			System.clearProperty(GAMES_FILE);
		} else {
			System.setProperty(GAMES_FILE, path);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = feed().toString().getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	private static JSONObject feed() throws Exception {
		File file = new File(System.getProperty(GAMES_FILE, "stubs/data/games.json"));
		JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		int currentWeek = data.getInt("current_week");
		JSONArray gameList = data.getJSONArray("games");
		SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		SimpleDateFormat day = new SimpleDateFormat("EEE M/d", Locale.US);
		SimpleDateFormat time = new SimpleDateFormat("h:mm a", Locale.US);

		JSONObject games = new JSONObject();
		for (int i = 0; i < gameList.length(); i++) {
			JSONObject g = gameList.getJSONObject(i);
			Date start = in.parse(g.getString("start"));
			JSONObject game = new JSONObject();
			game.put("start_day", day.format(start));
			game.put("start_time", time.format(start));
			game.put("status", g.getString("status"));
			game.put("quarter", g.optString("quarter"));
			game.put("time_remaining", g.optString("time_remaining"));
			game.put("home_score", g.optInt("home_score"));
			game.put("away_score", g.optInt("away_score"));
			game.put("home_team_key", g.getString("home"));
			game.put("away_team_key", g.getString("away"));
			game.put("home_team_abbrev", g.getString("home"));
			game.put("away_team_abbrev", g.getString("away"));
			game.put("game_in_season_type", g.getString("type"));
			game.put("series_status", g.optString("series_status"));
			game.put("series_game_number", g.optInt("series_game_number", 1));
			games.put(g.getString("key"), game);
		}

		JSONObject byTeam = new JSONObject();
		JSONArray teams = data.getJSONArray("teams");
		for (int t = 0; t < teams.length(); t++) {
			String team = teams.getString(t);
			String nextGame = "";
			boolean later = false;
			boolean earlier = false;
			for (int i = 0; i < gameList.length(); i++) {
				JSONObject g = gameList.getJSONObject(i);
				if (team.equals(g.getString("home")) || team.equals(g.getString("away"))) {
					int week = g.getInt("week");
					if (week == currentWeek) {
						nextGame = g.getString("key");
					}
					later |= week > currentWeek;
					earlier |= week < currentWeek;
				}
			}
			String status = !nextGame.isEmpty() ? "in-season" : later ? "bye-week" : earlier ? "off-season" : "no-game";
			byTeam.put(team, new JSONObject().put("status", status).put("next_game", nextGame));
		}
		return new JSONObject().put("by_team", byTeam).put("games", games);
	}
}
