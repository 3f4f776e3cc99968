/*
 * Drives the JavaScript bridge of a BrandBlast screen by calling WebClientBridge.exec as the page
 * would, in both forms seen here: the command and its JSON params as two strings, or one string
 * with the params in parentheses. The shadowed WebView records every address it is sent, in order,
 * so a callback to the page and the queue reset that follows a call can both be counted and read.
 * Each test opens a fresh screen, takes the bridge registered under "WebClientBridge" and clears
 * the record before calling. Outcomes are read from started Intents, toasts, log lines and the
 * recorded addresses.
 */
package com.renravel.webplayer.commands;

import static com.renravel.adslib.BrandBlastWebViewActivityTest.open;
import static com.renravel.adslib.BrandBlastWebViewActivityTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.renravel.adslib.BrandBlastWebViewActivity;
import com.renravel.adslib.webplayer.OnPageInteractionListener;
import com.renravel.adslib.webplayer.WebClientBridge;
import com.renravel.adslib.webplayer.WebPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The page's calls, played through the bridge of a BrandBlast screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BridgeCommandsTest.RecordingWebView.class)
public class BridgeCommandsTest {

	/** Keeps every address the page is sent, so a callback followed by the queue reset is seen. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Static, and so shared by every WebView and every test, which is why openAd clears it.
		 */
		static final List<String> loaded = new ArrayList<String>();

		@Implementation
		protected void loadUrl(String url) {
			// As on a device, a WebView refuses calls from another thread than its own
			if (Looper.myLooper() != Looper.getMainLooper()) {
				// Failing here turns a bridge call that reaches loadUrl off the main looper into a
				// test failure, which the threaded test relies on.
				throw new IllegalStateException("WebView called on " + Thread.currentThread().getName());
			}
			loaded.add(url);
			// Recorded before the superclass call, so the shadow still keeps its own last-loaded
			// address as usual.
			super.loadUrl(url);
		}
	}

	private BrandBlastWebViewActivity activity;
	private ShadowActivity shadow;
	private WebClientBridge bridge;

	@Before
	public void openAd() throws Exception {
		activity = open("about:blank", true);
		shadow = shadowOf(activity);
		bridge = (WebClientBridge) shadowOf(webView(activity)).getJavascriptInterface("WebClientBridge");
		// Cleared after the screen is opened, so addresses loaded while it set up are not counted.
		RecordingWebView.loaded.clear();
	}

	private Uri viewedInChooser() {
		// getNextStartedActivity takes each started Intent off the queue, so each call checks the
		// next link opened.
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getData();
	}

	@Test
	public void openExternalLinkOpensTheChooserAndIgnoresAnEmptyUrl() {
		bridge.exec("NativeUICommand.openExternalLink", "{\"url\":\"http://shop.example/deal\"}");
		assertEquals(Uri.parse("http://shop.example/deal"), viewedInChooser());

		bridge.exec("NativeUICommand.openExternalLink({\"url\":\"\"})");
		// An empty url starts nothing, and the earlier chooser was already taken by
		// viewedInChooser, so the queue is empty.
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void sharePhotoSendsTheShareIntentOrToasts() {
		String share = "OneTouchSocialCommand.sharePhoto({\"url\":\"http://photos.example/1.jpg\","
				+ "\"photoName\":\"Sunset\",\"group\":\"Fans\"})";
		bridge.exec(share);
		Intent sent = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.facebook.katana", sent.getPackage());
		// The subject is built as "<photoName> from <group>", giving "Sunset from Fans".
		assertEquals("Sunset from Fans", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("http://photos.example/1.jpg", sent.getStringExtra(Intent.EXTRA_TEXT));

		// No app takes the share
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		bridge.exec(share);
		assertEquals("Couldn't post photo!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followAndUnfollowOpenTheProfile() {
		bridge.exec("OneTouchSocialCommand.follow", "{\"screenName\":\"renravel\"}");
		assertEquals(Uri.parse("http://www.twitter.com/renravel"), viewedInChooser());
		bridge.exec("OneTouchSocialCommand.unfollow({\"screenName\":\"renravel\"})");
		// follow and unfollow open the same profile address, built from screenName.
		assertEquals(Uri.parse("http://www.twitter.com/renravel"), viewedInChooser());
	}

	@Test
	public void doesUserFollowCallsThePageBack() {
		bridge.exec("OneTouchSocialCommand.doesUserFollow", "{\"requestId\":\"r9\"}");
		// The page is called back through a loaded address that echoes the requestId, with
		// isFollowing given as the string "false".
		assertTrue(RecordingWebView.loaded.get(0),
				RecordingWebView.loaded.get(0).contains("Api.clientCallback(\"r9\", {\"isFollowing\":\"false\"});"));
	}

	@Test
	public void aCallOnTheBridgeThreadRunsOnTheUiThreadAndReachesThePlayersListener() throws Exception {
		final List<String> heard = new ArrayList<String>();
		WebPlayer player = new WebPlayer(activity);
		player.setOnPageInteractionListener(new OnPageInteractionListener() {
			public void onBridgeExec(String command) {
				heard.add(command);
			}

			public void onBridgeExec(String command, String params) {
				// The two-string form reaches the listener with command and params together, which
				// heard joins into one entry.
				heard.add(command + params);
			}
		});
		WebView web = new WebView(activity);
		player.setupWebView(web);
		final WebClientBridge playerBridge = (WebClientBridge) shadowOf(web).getJavascriptInterface("WebClientBridge");

		Thread page = new Thread(new Runnable() {
			public void run() {
				playerBridge.exec("OneTouchSocialCommand.doesUserFollow", "{\"requestId\":\"r9\"}");
			}
		});
		page.start();
		page.join();
		// Idling after the join runs what the bridge posted to the main looper; had loadUrl run on
		// the page thread, RecordingWebView would have thrown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[OneTouchSocialCommand.doesUserFollow{\"requestId\":\"r9\"}]", heard.toString());
		// Two addresses: the callback first, then the queue reset.
		assertEquals(2, RecordingWebView.loaded.size());
		assertTrue(RecordingWebView.loaded.get(1).contains("Api.queueReady();"));
	}

	@Test
	public void unknownCommandOrMethodIsLoggedAndTheQueueReset() {
		bridge.exec("NoSuchCommand.run", "{}");
		bridge.exec("NativeUICommand.noSuchMethod()");

		// Each failed call still loads exactly one queue reset, so the page can send its next
		// call.
		assertEquals(2, RecordingWebView.loaded.size());
		for (String reset : RecordingWebView.loaded) {
			assertTrue(reset, reset.contains("Api.queueReady();"));
		}
		String logged = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WebClientBridge")) {
			logged += item.msg + "\n";
		}
		// The log names the unknown command or method in single quotes, whichever form exec was
		// called with.
		assertTrue(logged, logged.contains("'NoSuchCommand.run'"));
		assertTrue(logged, logged.contains("'NativeUICommand.noSuchMethod'"));
	}
}
