/*
 * Runs Home on data the loading screen loaded and checks what its panels show: the news box under
 * each filter, postseason series rows, favorites pages for each game case, section buttons, the
 * first-run dialog and the options menu. startApp writes the favorite keys to preferences and lets
 * AppStart carry the app to Home. home() builds HomeActivity from that intent, records the
 * controller for tearDown and idles the looper. Settings and preferences are changed between pause
 * and resume, which is how Home picks them up in these tests. Assertions compare the joined texts
 * built by texts() and page(), so any hidden or empty view drops out of the string.
 */
package com.renravel.nfl;

import static com.renravel.android.nfl2010.AppStart.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renravel.android.nfl2010.AppStart;
import com.renravel.corelib.ConfigManager;
import com.renravel.corelib.RenravelStrings;
import com.renravel.nfl.data.ScoresDao;
import com.renravel.nfl09.R;
import com.renravel.stubs.ScoresServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Home run from the app's start: the loading screen loads the content database (teams and news of
 * stubs/data/content/10_sports.sql) and the scores feed (stubs/data/games.json, week 17), then opens
 * Home.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Every Home built by home(); tearDown closes each of them.
	 */
	private final List<ActivityController<HomeActivity>> homes = new ArrayList<ActivityController<HomeActivity>>();

	@After
	public void tearDown() {
		// Null returns the scores server to its default games file.
		ScoresServer.setGamesFile(null);
		// ends each Home's minute refresh timer, which would otherwise run on into later tests
		for (ActivityController<HomeActivity> home : homes) {
			home.close();
		}
	}

	@Test
	public void newsBoxShowsTwoNewestItemsWithHeadingPerFilter() {
		ActivityController<HomeActivity> home = home(startApp(""));
		// With no filter set, the box shows the two newest items overall, the first of them a
		// video.
		assertNews(home.get(), "News", "Packers practice report", "Ravens sign a kicker");
		TextView video = (TextView) newsRow(home.get(), 0).findViewById(R.id.video_text);
		assertEquals(View.VISIBLE, video.getVisibility());

		assertNews(refilter(home, "index_video", null), "News: Videos", "Packers practice report", "Colts press conference");
		assertNews(refilter(home, "index_articles", null), "News: Articles", "Ravens sign a kicker", "Eagles injury update");
		assertNews(refilter(home, "index_al", null), "News: AFC", "Ravens sign a kicker", "Chargers rest their starters");
		assertNews(refilter(home, "index_nl", null), "News: NFC", "Packers practice report", "Eagles injury update");
		// a team filter wins over the news filter; a team without news shows its conference
		assertNews(refilter(home, "index_video", "DAL"), "NEWS: Dallas Cowboys", "Cowboys clinch the NFC East", "Cowboys defense ranks first");
		assertNews(refilter(home, null, "KC"), "NEWS: AFC");
	}

	@Test
	public void postSeasonModesShowSeriesRows() throws Exception {
		// current_week 19 in the feed is paired with the DIVISION_SERIES mode, which is set after
		// the app has started and right before Home is built.
		useGames(games().put("current_week", 19));
		Intent intent = startApp("");
		ConfigManager.getInstance().hashmapForKey("SeasonMode").put("Mode", "DIVISION_SERIES");
		ActivityController<HomeActivity> home = home(intent);

		assertEquals("POSTSEASON: Divisional Playoffs", text(home.get(), R.id.newsText));
		assertEquals(2, newsList(home.get()).getAdapter().getCount());
		View upcoming = newsRow(home.get(), 0);
		// An upcoming game has no scores, so only the league, the teams and the series label are
		// joined.
		assertEquals("AF: Baltimore Indianapolis AFC Divisional", texts(upcoming, R.id.league_text, R.id.visiting_team,
				R.id.visiting_score, R.id.home_team, R.id.home_score, R.id.series_score));
		assertEquals("Sat 1/16\n8:15 PM ET", text(upcoming, R.id.game_status));
		View fin = newsRow(home.get(), 1);
		assertEquals("NF: Arizona 14 New Orleans 45 Final", texts(fin, R.id.league_text, R.id.visiting_team, R.id.visiting_score, R.id.home_team, R.id.home_score, R.id.game_status));
		// The winner of a final game is shown in bold; in this row that is the home team.
		assertSame(Typeface.DEFAULT_BOLD, ((TextView) fin.findViewById(R.id.home_team)).getTypeface());

		// the news button replaces scores, and the news box opens the games
		assertEquals(View.INVISIBLE, home.get().findViewById(R.id.scores_button).getVisibility());
		assertEquals(View.VISIBLE, home.get().findViewById(R.id.news_button).getVisibility());
		home.get().findViewById(R.id.news_layout).performClick();
		// In postseason, the news box opens the games section.
		assertEquals("games&conf=", section(home.get()));

		ConfigManager.getInstance().hashmapForKey("SeasonMode").put("Mode", "LEAGUE_SERIES");
		home.pause().resume();
		idle();
		assertEquals("POSTSEASON: Conference Championships", text(home.get(), R.id.newsText));
		// LEAGUE_SERIES shows the conference heading with no rows from this feed.
		assertEquals(0, newsList(home.get()).getAdapter().getCount());
	}

	@Test
	public void favoritesPagesShowEachGameCase() {
		ActivityController<HomeActivity> home = home(startApp("DAL,PHI,NE,BUF,MIA,SEA,KC,OAK,"));
		ViewFlipper pages = (ViewFlipper) home.get().findViewById(R.id.favoritesView);
		// Eight favorite pages plus one last page with no team name; the paging test shows that
		// this last page opens the add screen.
		assertEquals(9, pages.getChildCount());
		// One page per game case: upcoming, in progress, won, lost, postponed, bye week, season
		// over, and no game.
		String[] expected = {
				"Dallas (11-5) vs NYG Sun 1/3 4:15 PM ET",
				"Philadelphia (11-5) @ WAS 3rd 8:21 14-10",
				"New England (10-6) vs BUF Sun 1/3 W 24-17",
				"Buffalo (6-10) @ NE Sun 1/3 L 17-24",
				"Miami (7-9) @ NYJ postponed",
				"Seattle (5-11) Bye Week",
				"Kansas City (4-12) Season complete",
				"Oakland (5-11) No game scheduled" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], page(pages.getChildAt(i)));
		}
		assertNull(pages.getChildAt(8).findViewById(R.id.favoriteTeamNameText));
		// the logo drawable is found by the team's abbreviation in lower case
		ImageView logo = (ImageView) pages.getChildAt(0).findViewById(R.id.teamLogoImage);
		assertEquals(R.drawable.logo_dal_medium, shadowOf(logo.getDrawable()).getCreatedFromResId());

		// off-season hides every game
		ConfigManager.getInstance().hashmapForKey("SeasonMode").put("Mode", "OFF");
		home.pause().resume();
		idle();
		pages = (ViewFlipper) home.get().findViewById(R.id.favoritesView);
		// With the mode OFF, a team shows Season complete in place of its game.
		assertEquals("Dallas (11-5) Season complete", page(pages.getChildAt(0)));
	}

	@Test
	public void favoritesShowNoGameWhenScoresFeedFails() {
		// With the cached JSON cleared and the server pointed at a missing file, no scores are
		// available at all.
		ScoresDao.getInstance().setJsonString(null);
		ScoresServer.setGamesFile("stubs/data/missing.json");
		HomeActivity home = home(startApp("DAL,")).get();
		ViewFlipper pages = (ViewFlipper) home.findViewById(R.id.favoritesView);
		assertEquals("Dallas (11-5) No game scheduled", page(pages.getChildAt(0)));
	}

	@Test
	public void favoritesPagingIsRememberedPagesOpenTeamOrAddAndScoresRefresh() throws Exception {
		ActivityController<HomeActivity> home = home(startApp("DAL,PHI,"));
		HomeActivity activity = home.get();
		ViewFlipper pages = (ViewFlipper) activity.findViewById(R.id.favoritesView);
		assertEquals(0, pages.getDisplayedChild());
		// With two favorites, two right clicks from page 0 reach the third page, which opens the
		// add screen.
		activity.findViewById(R.id.favoritesRightButton).performClick();
		activity.findViewById(R.id.favoritesRightButton).performClick();
		activity.findViewById(R.id.favoritesButton).performClick();
		assertEquals(AddFavoriteTeamsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// One left click goes back to PHI's page.
		activity.findViewById(R.id.favoritesLeftButton).performClick();
		activity.findViewById(R.id.favoritesButton).performClick();
		assertEquals("team&key=PHI", section(activity));
		home.pause();

		ActivityController<HomeActivity> again = home(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
		ViewFlipper newPages = (ViewFlipper) again.get().findViewById(R.id.favoritesView);
		// A new Home reopens on the page that was last shown.
		assertEquals(1, newPages.getDisplayedChild());

		// each resume refreshes the scores at once (then every minute) from the feed
		JSONObject games = games();
		// The second game in the feed is marked final with a home score of 31, which Dallas's page
		// must then show as W 31-0.
		games.getJSONArray("games").getJSONObject(1).put("status", "post-event").put("home_score", 31);
		useGames(games);
		again.pause().resume();
		// Polls up to 500 rounds of about 20 ms for the refreshed page.
		for (int i = 0; i < 500 && page(newPages.getChildAt(0)).indexOf("W 31-0") < 0; i++) {
			idle();
			AppStart.sleep(20);
		}
		assertEquals("Dallas (11-5) vs NYG Sun 1/3 W 31-0", page(newPages.getChildAt(0)));
		assertEquals(1, newPages.getDisplayedChild());
	}

	@Test
	public void sectionButtonsOpenWebSectionsOrNoConnectionDialogAndGalleryOpens() {
		HomeActivity home = home(startApp("")).get();
		int[] buttons = {R.id.scores_button, R.id.standings_button, R.id.twitter_button, R.id.teams_button,
				R.id.stats_button, R.id.leaders_button, R.id.news_layout};
		// Paired with buttons by index; section() reads each one from the next started WebActivity
		// intent.
		String[] sections = {"games&conf=", "standings&key=", "twitter&key=", "teams", "stats", "leaders", "news&filter="};
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(sections[i], section(home));
		}

		// the network gallery opens and closes, recording its view and then Home's again
		View handle = ((ViewGroup) home.findViewById(R.id.zgallery)).getChildAt(0);
		handle.performClick();
		assertEquals("/ContentView/ZGallery", lastMetric());
		handle.performClick();
		assertEquals("/ContentView/Home", lastMetric());

		ConnectivityManager conn = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a network, the stats button starts nothing and shows the network-unavailable
		// message instead.
		shadowOf(conn).setActiveNetworkInfo(null);
		home.findViewById(R.id.stats_button).performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(RenravelStrings.NETWORK_UNAVAILABLE_MESSAGE, shadowOf(dialog).getMessage());
	}

	@Test
	public void firstRunDialogShowsOnceAndOkOpensCustomize() {
		HomeActivity home = home(startApp("")).get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.first_time_message), shadowOf(dialog).getMessage());
		// The negative button is the one expected to open Customize.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(CustomizeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home(new Intent(home, HomeActivity.class));
		// A second Home must show no new dialog.
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void optionsMenuOpensEachSectionButNotOnHome() {
		HomeActivity home = home(startApp("")).get();
		// Home builds no options menu, so the menu items are clicked on Customize instead.
		assertFalse(home.onCreateOptionsMenu(new RoboMenu(home)));
		home.findViewById(R.id.btn_customize_app).performClick();
		Intent customize = shadowOf(home).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(CustomizeActivity.class, customize).setup().get();

		int[] items = {R.id.news_menu, R.id.scores_menu, R.id.twitter_menu, R.id.teams_menu, R.id.standings_menu,
				R.id.stats_menu, R.id.leaders_menu};
		String[] sections = {"news&filter=", "games&conf=", "twitter&key=", "teams", "standings&key=", "stats", "leaders"};
		for (int i = 0; i < items.length; i++) {
			shadowOf(screen).clickMenuItem(items[i]);
			assertEquals(sections[i], section(screen));
		}
		shadowOf(screen).clickMenuItem(R.id.home_menu);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		// Compared as the whole flags value, so FLAG_ACTIVITY_CLEAR_TOP must be the only flag set.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
		shadowOf(screen).clickMenuItem(R.id.customize_menu);
		assertEquals(CustomizeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	/** Saves the favorites, runs the loading screen and returns the intent it opens Home with. */
	private static Intent startApp(String favoriteKeys) {
		// Keys are comma separated with a trailing comma; an empty string means no favorites.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.renravel.nfl09.Preferences", 0).edit()
				.putString("com.renravel.nfl09.FavoriteTeams", favoriteKeys).commit();
		return AppStart.launchToHome();
	}

	private static JSONObject games() throws Exception {
		// Reads the default feed relative to the working directory, so a test can change it and
		// serve the changed copy through useGames.
		return new JSONObject(new String(Files.readAllBytes(new File("stubs/data/games.json").toPath()), "UTF-8"));
	}

	private static void useGames(JSONObject games) throws Exception {
		// A temp file, deleted when the JVM exits, holds the changed feed for the scores server.
		File file = File.createTempFile("games", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), games.toString().getBytes("UTF-8"));
		ScoresServer.setGamesFile(file.getPath());
	}

	private ActivityController<HomeActivity> home(Intent intent) {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		homes.add(home);
		idle();
		return home;
	}

	private static HomeActivity refilter(ActivityController<HomeActivity> home, String newsFilter, String teamFilter) {
		// A null value removes that preference, so refilter(home, null, "KC") clears the news
		// filter.
		PreferenceManager.getDefaultSharedPreferences(home.get()).edit()
				.putString("news_filter", newsFilter).putString("team_filter", teamFilter).commit();
		home.pause().resume();
		idle();
		return home.get();
	}

	private static void assertNews(HomeActivity home, String heading, String... headlines) {
		assertEquals(heading, text(home, R.id.newsText));
		ListAdapter adapter = newsList(home).getAdapter();
		assertEquals(headlines.length, adapter.getCount());
		for (int i = 0; i < headlines.length; i++) {
			assertEquals(headlines[i], text(newsRow(home, i), R.id.news_headline));
		}
	}

	private static ListView newsList(Activity home) {
		return (ListView) home.findViewById(R.id.news_list);
	}

	private static View newsRow(Activity home, int position) {
		ListView list = newsList(home);
		// The row is built from the adapter rather than read from the list's child views.
		return list.getAdapter().getView(position, null, list);
	}

	/** The visible texts of a favorites page, in layout order. */
	private static String page(View page) {
		return texts(page, R.id.favoriteTeamNameText, R.id.favoriteTeamRecordText, R.id.homeOrAwayText,
				R.id.opponentAbbreviation, R.id.gameDateText, R.id.gameProgress, R.id.winText, R.id.loseText,
				R.id.scoreText);
	}

	/** The visible, non-empty texts of the given views, space separated. */
	private static String texts(View view, int... ids) {
		StringBuilder out = new StringBuilder();
		for (int id : ids) {
			TextView text = (TextView) view.findViewById(id);
			if (text.getVisibility() == View.VISIBLE && text.getText().length() > 0) {
				// Texts are trimmed and joined with single spaces: a visible "Dallas", a visible
				// "(11-5)" and an empty score give "Dallas (11-5)".
				out.append(out.length() > 0 ? " " : "").append(text.getText().toString().trim());
			}
		}
		return out.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The web section of the next started activity, which must be the web screen. */
	private static String section(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("INTENT_RQST_WEB_SECTION");
	}

	/** The view the last Metrics log line records. */
	private static String lastMetric() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Metrics");
		String msg = logs.get(logs.size() - 1).msg;
		// Takes everything after " view "; 6 is that marker's length, so "... view
		// /ContentView/Home" yields "/ContentView/Home".
		return msg.substring(msg.indexOf(" view ") + 6);
	}
}
