/*
 * Robolectric tests open WebActivity from HomeActivity's section buttons and act as the page by
 * feeding notify URLs and links to the WebView's client. They then check what the screen loads,
 * the clientReceive JavaScript it sends back, its menus and the intents it starts. Home is built
 * before each test and paused after it. openFromHome pauses the previous web screen before
 * building the next one from Home's started intent, so only one web screen is live at a time.
 * Saved filters, favorites and push tags carry across screens within a test and are checked
 * through preferences and the data singletons.
 */
package com.renravel.nfl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.renravel.adslib.VideoActivity;
import com.renravel.android.nfl2010.AppStart;
import com.renravel.corelib.ConfigManager;
import com.renravel.nfl.data.FavoritesManager;
import com.renravel.nfl.data.SportsDao;
import com.renravel.nfl.data.WebViewHelper;
import com.renravel.nfl.util.NotificationUtil;
import com.renravel.nfl09.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.HashMap;

import xmlwise.Plist;

/**
 * The web section opened from Home; the tests play the page's part by sending its notifies.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	/**
	 * Every URL loaded in these tests is this prefix followed by view= and the section's query.
	 */
	private static final String BASE = "http://127.0.0.1:8802/mobile/index.html?app=android&version=1.0#";

	private ActivityController<HomeActivity> homeController;
	private HomeActivity home;
	private ActivityController<WebActivity> controller;
	private WebActivity web;
	private WebView view;

	@Before
	public void setUp() {
		homeController = Robolectric.buildActivity(HomeActivity.class, AppStart.launchToHome()).setup();
		home = homeController.get();
	}

	/** Pauses the open web screen, as the app does when the user leaves it (it stops listening). */
	private void leave() {
		if (controller != null) controller.pause();
	}

	/** Also pauses Home, whose one-minute refresh timer would otherwise run into later tests. */
	@After
	public void leaveAll() {
		leave();
		homeController.pause();
	}

	private void openFromHome(int button) {
		leave();
		home.findViewById(button).performClick();
		// The intent Home started is used to build the web screen, so the loaded URL comes from
		// what the button put into that intent.
		controller = Robolectric.buildActivity(WebActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		web = controller.get();
		view = (WebView) web.findViewById(R.id.renravel_web_view);
	}

	private String loaded() {
		return shadowOf(view).getLastLoadedUrl();
	}

	/** What the page does to report its state. */
	private void pageNotifies(String query) {
		// The client receives a URL on WebViewHelper.NOTIFY_SCHEME with the query appended, as a
		// page link would deliver it; the main looper is then idled so work the screen posts has
		// run before the asserts.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, WebViewHelper.NOTIFY_SCHEME + "?" + query);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent clickLink(String url) {
		// The assertion requires the client to have intercepted the link; the started intent is
		// then returned for inspection.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
		return shadowOf(web).getNextStartedActivity();
	}

	private Menu menu() {
		// A new menu is prepared on each call, so it reflects the buttons from the latest notify.
		RoboMenu menu = new RoboMenu(web);
		web.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void homeSectionButtonsOpenTheirPages() {
		int[] buttons = {R.id.scores_button, R.id.news_button, R.id.standings_button, R.id.twitter_button,
				R.id.teams_button, R.id.stats_button, R.id.leaders_button};
		// Each button's expected view query, matched to buttons by index; these are what open when
		// no filter has been saved.
		String[] views = {"games&conf=top25", "news&filter=index_articles", "standings&key=c.acc", "twitter&key=",
				"teams", "stats", "leaders"};
		for (int i = 0; i < buttons.length; i++) {
			openFromHome(buttons[i]);
			assertEquals(BASE + "view=" + views[i], loaded());
		}
		assertEquals("Leaders", ((TextView) web.findViewById(R.id.web_header_text)).getText().toString());

		// A title in the notify replaces the header text, here turning Leaders into NFL Leaders.
		pageNotifies("title=NFL+Leaders&section=leaders&metric=/leaders");
		assertEquals("NFL Leaders", ((TextView) web.findViewById(R.id.web_header_text)).getText().toString());
	}

	@Test
	public void filtersAreSavedPerSectionAndReusedOnNextOpen() {
		openFromHome(R.id.standings_button);
		pageNotifies("section=standings&filter=c.nfc");
		openFromHome(R.id.news_button);
		pageNotifies("section=news&filter=index_team%3A%3AGB");
		openFromHome(R.id.scores_button);
		// Filters from notifies are saved per section and used on the next open: c.nfc becomes
		// key=c.nfc, index_team::GB splits into filter=index_team&key=GB, and <None> for games
		// opens conf=index.
		pageNotifies("section=games&filter=%3CNone%3E");

		openFromHome(R.id.standings_button);
		assertEquals(BASE + "view=standings&key=c.nfc", loaded());
		openFromHome(R.id.news_button);
		assertEquals(BASE + "view=news&filter=index_team&key=GB", loaded());
		openFromHome(R.id.scores_button);
		assertEquals(BASE + "view=games&conf=index", loaded());

		// a league news filter forgets the team
		pageNotifies("section=news&filter=index_articles");
		// After a league filter, the saved team news filter preference is gone.
		assertNull(PreferenceManager.getDefaultSharedPreferences(web)
				.getString(WebActivity.PREF_LAST_TEAM_NEWS_FILTER, null));
	}

	@Test
	public void articleButtonsGiveNavigationMenuAndOtherwiseMainMenu() {
		openFromHome(R.id.news_button);
		// The sharing_url value is encoded so its own & and = stay inside one parameter; with
		// NudgeNav:Back and sharing, the menu holds prev, share and next at indices 0, 1 and 2.
		pageNotifies("section=news&buttons=NudgeNav:Back&sharing_url=" + Uri.encode("title=Big win&link=http://news.example/1"));
		Menu menu = menu();
		assertEquals(3, menu.size());

		web.onOptionsItemSelected(menu.getItem(0));
		assertEquals("clientReceive(\"nudge\", \"prev\");", shadowOf(view).getLastEvaluatedJavascript());
		web.onOptionsItemSelected(menu.getItem(2));
		assertEquals("clientReceive(\"nudge\", \"next\");", shadowOf(view).getLastEvaluatedJavascript());
		web.onOptionsItemSelected(menu.getItem(1));
		// Share starts a chooser whose wrapped intent carries the title as subject and the link as
		// text.
		Intent share = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Big win", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://news.example/1", share.getStringExtra(Intent.EXTRA_TEXT));

		// NudgeNav without Back and sharing_url gives only "next"; no NudgeNav gives the main menu
		pageNotifies("section=news&buttons=NudgeNav");
		assertEquals(1, menu().size());
		pageNotifies("section=news&buttons=Back");
		// With buttons lacking NudgeNav the main menu is back, and its scores item reloads the
		// default games view.
		web.onOptionsItemSelected(menu().findItem(R.id.scores_menu));
		assertEquals(BASE + "view=games&conf=top25", loaded());
	}

	@Test
	public void pageActionsReadAndChangeFavoritesAndNotifications() {
		openFromHome(R.id.teams_button);
		// The favorite and the tag are set directly, and getFavesAndNotifs must then report both
		// as JSON arrays in one clientReceive call.
		FavoritesManager.getInstance().addFavorite(SportsDao.getInstance().getTeamByKey("BAL"));
		NotificationUtil.addPushTag("BAL");
		pageNotifies("section=teams&action=getFavesAndNotifs");
		assertEquals("clientReceive(\"favesAndNotifs\", {\"faves\":[\"BAL\"],\"notifs\":[\"BAL\"]});",
				shadowOf(view).getLastEvaluatedJavascript());

		// setFave and setNotif with value true add the team and value false removes it; setNotif
		// true also enables notifications.
		pageNotifies("section=teams&action=setFave&team=GB&value=true");
		pageNotifies("section=teams&action=setNotif&team=GB&value=true");
		assertTrue(FavoritesManager.getInstance().containsFavorite(SportsDao.getInstance().getTeamByKey("GB")));
		assertTrue(NotificationUtil.containsTag("GB"));
		assertTrue(NotificationUtil.isNotificationEnabled(web));

		pageNotifies("section=teams&action=setFave&team=BAL&value=false");
		pageNotifies("section=teams&action=setNotif&team=BAL&value=false");
		assertFalse(FavoritesManager.getInstance().containsFavorite(SportsDao.getInstance().getTeamByKey("BAL")));
		assertFalse(NotificationUtil.containsTag("BAL"));
	}

	@Test
	public void pageAnswersGoToTheScreenInFront() {
		openFromHome(R.id.teams_button);
		// The Teams web screen is kept so it can be resumed after the two screens opened from it
		// are closed.
		ActivityController<WebActivity> teams = controller;
		web.onOptionsItemSelected(menu().findItem(R.id.customize_menu));
		// Each screen is paused and stopped before the next one is built, copying the back stack:
		// Teams, then Customize, then a News web screen.
		teams.pause().stop();
		ActivityController<CustomizeActivity> customize = Robolectric.buildActivity(CustomizeActivity.class,
				shadowOf(web).getNextStartedActivity()).setup();
		RoboMenu customizeMenu = new RoboMenu(customize.get());
		customize.get().onCreateOptionsMenu(customizeMenu);
		customize.get().onOptionsItemSelected(customizeMenu.findItem(R.id.news_menu));
		customize.pause().stop();
		controller = Robolectric.buildActivity(WebActivity.class, shadowOf(customize.get()).getNextStartedActivity()).setup();
		web = controller.get();
		view = (WebView) web.findViewById(R.id.renravel_web_view);
		String answer = "clientReceive(\"favesAndNotifs\", {\"faves\":[],\"notifs\":[]});";
		// The answer is expected in the front News screen's WebView.
		pageNotifies("section=news&action=getFavesAndNotifs");
		assertEquals(answer, shadowOf(view).getLastEvaluatedJavascript());

		// Back, Back: the Teams screen is in front again
		web.onBackPressed();
		// Each back press destroys the front screen and restarts the one under it until Teams is
		// resumed; Teams gets the same empty answer, and its menu with NudgeNav:Back and no share
		// puts next at index 1.
		controller.pause().stop().destroy();
		customize.restart().resume();
		customize.get().onBackPressed();
		customize.pause().stop().destroy();
		controller = teams.restart().resume();
		web = teams.get();
		view = (WebView) web.findViewById(R.id.renravel_web_view);
		pageNotifies("section=teams&buttons=NudgeNav:Back&action=getFavesAndNotifs");
		assertEquals(answer, shadowOf(view).getLastEvaluatedJavascript());
		web.onOptionsItemSelected(menu().getItem(1));
		assertEquals("clientReceive(\"nudge\", \"next\");", shadowOf(view).getLastEvaluatedJavascript());
	}

	@Test
	public void linksOpenAudioVideoBrowserOrShare() {
		openFromHome(R.id.news_button);
		Intent audio = clickLink("http://media.example/cast.mp3");
		assertEquals("audio/*", audio.getType());

		Intent video = clickLink("http://media.example/clip.MP4?id=7");
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		// An MP4 link, in capitals and with a query, opens VideoActivity with &fd=http appended to
		// the URL.
		assertEquals("http://media.example/clip.MP4?id=7&fd=http", video.getStringExtra("extraVideoUrl"));

		Intent browser = clickLink("http://www.example.com/story");
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/story", browser.getDataString());

		// sn:share_article links build share intents from title, summary and the decoded link:
		// facebook gets the subject and link, twitter no subject, and email the summary, a blank
		// line and the link.
		String share = "sn:share_article?title=Win&summary=Recap&link=https%3A%2F%2Fn.example%2F2&share_with=";
		Intent facebook = clickLink(share + "facebook");
		assertEquals("Win", facebook.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://n.example/2", facebook.getStringExtra(Intent.EXTRA_TEXT));
		Intent twitter = clickLink(share + "twitter");
		assertNull(twitter.getStringExtra(Intent.EXTRA_SUBJECT));
		Intent mail = clickLink(share + "email");
		assertEquals("Recap\n\nhttps://n.example/2", mail.getStringExtra(Intent.EXTRA_TEXT));

		// links no rule takes load in the page
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://secure.example/"));
	}

	@Test
	public void backWalksWebHistorySkippingRepeatsOfTheCurrentPage() {
		openFromHome(R.id.news_button);
		// the page's own navigation: a list, an article, and the article again (a script refresh)
		shadowOf(view).pushEntryToHistory(BASE + "view=news&filter=index_articles");
		shadowOf(view).pushEntryToHistory(BASE + "view=news&digest=detail_1");
		shadowOf(view).pushEntryToHistory(BASE + "view=news&digest=detail_1");

		// The history ends with two equal article entries; one Back press must call goBack twice,
		// skipping the repeat and landing on the list.
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(2, shadowOf(view).getGoBackInvocations());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void withoutUrlSettingsTheScreenStillPausesAndResumes() throws Exception {
		// The parsed config plist loses its SportingNewsUrls entry and is applied again; the test
		// passes if the screen's lifecycle runs without throwing.
		HashMap<String, Object> settings = (HashMap<String, Object>) Plist.fromXml(ConfigManager.getInstance().getRawPlist());
		settings.remove("SportingNewsUrls");
		ConfigManager.getInstance().configureWithHashMap(settings, true);
		Robolectric.buildActivity(WebActivity.class, new Intent(home, WebActivity.class)).setup().pause().resume().pause();
	}
}
