/*
 * Tests the about screen through a subclass whose whole layout is one WebView, opened with an
 * Intent naming a settings entry, by reading back what that WebView was last given to load.
 * openItem adds an entry to the parsed settings that names a content item and holds no HTML,
 * applies the settings again and opens the screen on that entry. The tests cover an entry's own
 * HTML, HTML built from a content item through its formatter or the defaults, the error page for
 * an unknown key, and where tapped links are sent.
 */
package com.renravel.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.renravel.adslib.VideoActivity;
import com.renravel.android.nfl2010.AppStart;
import com.renravel.corelib.ConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import xmlwise.Plist;

/**
 * An example about screen over the content database of the app's start (items and formatters of
 * stubs/data/content/20_formatters.sql).
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	/** The example: a screen that is one WebView, filled from the settings entry it is opened with. */
	public static class ExampleAboutActivity extends AboutActivity {
		/**
		 * Kept so open can return the very view the screen loaded into; every assertion reads this
		 * instance's shadow.
		 */
		WebView web;

		@Override
		protected void onSuccessfulCreate(Bundle savedInstanceState) {
			// The view is set as the content view and handed to setWebContentView, so the screen
			// loads into the same WebView the test reads.
			web = new WebView(this);
			setContentView(web);
			setWebContentView(web);
		}
	}

	@Before
	public void setUp() {
		// Runs before each test so that the app's settings and content database are in place for
		// the lookups below.
		AppStart.launch();
	}

	private static WebView open(String configKey) {
		Intent intent = new Intent().putExtra(AboutActivity.EXTRA_CONFIG_KEY, configKey);
		// setup drives the activity through create and resume, so onSuccessfulCreate has filled
		// web by the time it is read here.
		return Robolectric.buildActivity(ExampleAboutActivity.class, intent).setup().get().web;
	}

	/** A settings entry naming a content item by its key, added to the app's settings. */
	@SuppressWarnings("unchecked")
	private static WebView openItem(String key) throws Exception {
		HashMap<String, Object> entry = new HashMap<String, Object>();
		entry.put("ContentItemKey", key);
		// The raw plist is parsed into a map, the new entry is put in under "ExampleAbout", and
		// the whole map is given back to configureWithHashMap.
		HashMap<String, Object> settings = (HashMap<String, Object>) Plist.fromXml(ConfigManager.getInstance().getRawPlist());
		settings.put("ExampleAbout", entry);
		ConfigManager.getInstance().configureWithHashMap(settings, true);
		return open("ExampleAbout");
	}

	private static String shown(WebView web) {
		// Only the last loadDataWithBaseURL call is read, so the error page, which arrives through
		// loadData, is read separately in the test.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void showsEntryHtmlOrItsContentItemThroughTheItemsFormatter() throws Exception {
		WebView web = open(AboutActivity.ABOUT_RENRAVEL_CONFIG_KEY);
		// An entry carrying its own HTML is shown as it stands.
		assertEquals(ConfigManager.getInstance().hashmapForKey(AboutActivity.ABOUT_RENRAVEL_CONFIG_KEY).get("HTML"), shown(web));
		// relative references in the HTML resolve inside the app's assets
		assertEquals("file:///android_asset/", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		assertEquals("<html><head></head><body><h1>Our partner</h1><p>Our partner brings the scores.</p></body></html>",
				shown(openItem("about_partner")));
	}

	@Test
	public void itemsWithoutOrWithUnknownFormatterUseTheDefaultsAndUnknownKeysTheErrorPage() throws Exception {
		assertEquals("<html><head></head><body><h2>About us</h2><h3></h3><p>Who we are.</p></body></html>",
				shown(openItem("about_company")));
		// "about_partner_old" names a formatter the app does not know, so the default formatting
		// is used.
		assertEquals("<html><head></head><body><h1>Partner (old)</h1><p>Our partner brings the scores.</p></body></html>",
				shown(openItem("about_partner_old")));
		// The error page is ERROR_MSG filled with the key that was not found.
		assertEquals(String.format(AboutActivity.ERROR_MSG, "no_such_item"),
				shadowOf(openItem("no_such_item")).getLastLoadData().data);
	}

	@Test
	public void linksGoToVideoPlayerOrBrowserWithYoutubeInDesktopForm() {
		WebView web = open(AboutActivity.ABOUT_RENRAVEL_CONFIG_KEY);
		ExampleAboutActivity about = (ExampleAboutActivity) web.getContext();

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://media.example/clip.MP4?id=3");
		Intent video = shadowOf(about).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		// The extra holds the link with "&fd=http" appended: "...clip.MP4?id=3" becomes
		// "...clip.MP4?id=3&fd=http". The upper-case extension still counts as a video.
		assertEquals("http://media.example/clip.MP4?id=3&fd=http", video.getStringExtra("extraVideoUrl"));

		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.youtube.com/watch?feature=m&v=abc");
		// The mobile YouTube link gets the www host and loses feature=m, leaving only v=abc, while
		// another site's link with a v parameter passes unchanged.
		assertEquals("http://www.youtube.com/watch?v=abc", linkOf(shadowOf(about).getNextStartedActivity()));
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.example.com/a?v=1");
		assertEquals("http://www.example.com/a?v=1", linkOf(shadowOf(about).getNextStartedActivity()));
	}

	private static String linkOf(Intent chooser) {
		// Links start a chooser, and the address is the data of the Intent wrapped in its
		// EXTRA_INTENT.
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
	}
}
