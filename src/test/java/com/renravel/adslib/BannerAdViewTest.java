/*
 * Robolectric tests of the ad views, each one built inside AdScreen, which picks the view class
 * from the intent's "view" extra. setUp starts the ad server and clears its hit log and the
 * AdManager's current ads, so request counts start from zero in each test. The ad fetches run
 * asynchronously; await moves them forward by polling a condition while idling the main looper.
 * The tests drive each view's WebView by calling its shadow's WebViewClient directly.
 */
package com.renravel.adslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.renravel.corelib.RenravelActivityBase;
import com.renravel.corelib.RenravelApplicationBase;
import com.renravel.stubs.AdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/**
 * OpenX-style ads on a screen built on RenravelActivityBase, which starts them for its section on
 * resume, against the stand-in ad server (stubs/data/ads.json).
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdViewTest {

	/** A content screen holding one ad view; the section comes in the intent. */
	public static class AdScreen extends RenravelActivityBase {
		AdView ad;

		@Override
		protected boolean shouldCheckOnCreate() {
			return false;
		}

		@Override
		protected void onSuccessfulCreate(Bundle savedInstanceState) {
			// The section has to be set during create, before the base class's resume starts the
			// ad for it.
			adSectionName = getIntent().getStringExtra("section");
			RelativeLayout layout = new RelativeLayout(this);
			String view = getIntent().getStringExtra("view");
			// "raft" and "home" pick those views; any other value, or a missing extra, gives a
			// BannerAdView.
			ad = "raft".equals(view) ? new RaftAdView(this)
					: "home".equals(view) ? new HomescreenAdView(this) : new BannerAdView(this);
			layout.addView(ad);
			setContentView(layout);
		}
	}

	@Before
	public void setUp() {
		AdServer.start();
		AdServer.hits.clear();
		AdManager.getInstance().resetCurrentAds();
	}

	public static void await(BooleanSupplier done) {
		// At most 400 rounds of 50 ms, about 20 seconds, before the final assert fails; each round
		// idles the main looper so that posted callbacks can run.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private AdScreen start(String view, String section) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AdScreen.class);
		i.putExtra("view", view).putExtra("section", section);
		// Cleared here as well as in setUp because click builds several screens in one test.
		AdManager.getInstance().resetCurrentAds();
		return Robolectric.buildActivity(AdScreen.class, i).setup().get();
	}

	private AdScreen open(String view, String section) {
		AdScreen screen = start(view, section);
		BannerAdView ad = (BannerAdView) screen.ad;
		// The cast needs the webview field, so only BannerAdView and its subclasses open this way;
		// the home view is built with start instead.
		await(() -> ad.webview != null);
		return screen;
	}

	private static WebViewClient client(BannerAdView ad) {
		return shadowOf(ad.webview).getWebViewClient();
	}

	@Test
	public void bannerShowsSectionAdWithoutThirdPartyBlockAndHitsItsImagesOnce() {
		BannerAdView ad = (BannerAdView) open("banner", "Scores").ad;
		String html = shadowOf(ad.webview).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Scores sponsor"));
		// Neither the third-party block nor its tracking image may appear in the loaded HTML.
		assertFalse(html.contains("3rdParty") || html.contains("track/scores.gif"));
		assertEquals(0, ad.getMeasuredHeight());

		// The view stays 0 high until its page finishes, so onPageFinished is called by hand. It
		// then sizes to 320 by 50 dp, e.g. 480 by 75 pixels at density 1.5.
		client(ad).onPageFinished(ad.webview, "about:blank");
		await(() -> ad.getMeasuredHeight() > 0);
		float density = ad.getResources().getDisplayMetrics().density;
		assertEquals((int) (50 * density), ad.getMeasuredHeight());
		assertEquals((int) (320 * density), ad.getMeasuredWidth());

		// The block's images: one hit per source, double- or single-quoted; one without a source
		await(() -> AdServer.count("/track/") >= 3);
		// Each image source is requested exactly once, and the ad itself once with an r parameter.
		assertEquals(1, AdServer.count("/track/scores.gif"));
		assertEquals(1, AdServer.count("/track/pixel-scores.gif"));
		assertEquals(1, AdServer.count("/track/impression-scores.gif"));
		assertTrue(AdServer.count("/ads?section=Scores&type=banner&r=") == 1);
	}

	private Intent click(String section, String url) {
		// Set by the app's init on the loading screen.
		AdManager.getInstance().packageName = RuntimeEnvironment.getApplication().getPackageName();
		AdScreen screen = open("banner", section);
		BannerAdView ad = (BannerAdView) screen.ad;
		// The URL goes through the ad's link handling as if tapped; the started intent shows where
		// it was sent.
		client(ad).shouldOverrideUrlLoading(ad.webview, url);
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void eachClickActionOpensItsTarget() {
		// The __UDID__ and __FROMAPP__ placeholders must be filled in before the URL reaches
		// BrandBlast.
		Intent i = click("Scores", "http://127.0.0.1:8803/click/brandblast?udid=__UDID__&app=__FROMAPP__");
		assertEquals(BrandBlastWebViewActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra(BrandBlastWebViewActivity.NAVIGABLE_KEY, false));
		assertFalse(i.getStringExtra(BrandBlastWebViewActivity.URL_KEY).contains("__"));

		i = click("News", "http://127.0.0.1:8803/click/landing");
		assertEquals(BrandBlastWebViewActivity.class.getName(), i.getComponent().getClassName());
		assertFalse(i.getBooleanExtra(BrandBlastWebViewActivity.NAVIGABLE_KEY, true));

		i = click("games", "http://127.0.0.1:8803/video/spot.mp4");
		assertEquals(VideoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8803/video/spot.mp4", i.getStringExtra("extraVideoUrl"));
	}

	@Test
	public void externalClickOpensBrowserAndRestartsMetricsSession() {
		ShadowLog.clear();
		Intent i = click("standings", "http://127.0.0.1:8803/landing");
		// An external link leaves through a chooser that wraps a VIEW intent, and the click must
		// log a Metrics line ending in "started".
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		Intent view = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:8803/landing", view.getDataString());
		assertTrue(ShadowLog.getLogsForTag("Metrics").stream().anyMatch(l -> l.msg.endsWith("started")));
	}

	@Test
	public void raftShowsOfflineImageWhenTheAdFails() {
		RaftAdView ad = (RaftAdView) open("raft", "nothing").ad;
		// A section the server has no ad for still sends exactly one list-type request.
		assertEquals(1, AdServer.count("/ads?section=nothing&type=list"));
		// When the ad fails, the raft loads an offline image from the app's assets, with the
		// placeholder view still attached.
		assertEquals("file:///android_asset/", shadowOf(ad.webview).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(ad.webview).getLastLoadDataWithBaseURL().data.contains("<img src='offline_ad.png' />"));
		assertTrue(ad.noAdView.getParent() == ad);

		// Once that page finishes, the placeholder is dropped and the webview takes its place.
		client(ad).onPageFinished(ad.webview, "file:///android_asset/");
		assertNull(ad.noAdView);
		assertTrue(ad.webview.getParent() == ad);
	}

	@Test
	public void homescreenShowsImageAdAndTapOpensItsTarget() {
		AdScreen screen = start("home", "home");
		HomescreenAdView ad = (HomescreenAdView) screen.ad;
		// The home view is ready once its image is set and it has been laid out; its height is 70
		// dp.
		await(() -> ad.imageView != null && ad.getHeight() > 0);
		assertEquals((int) (70 * ad.getResources().getDisplayMetrics().density), ad.getHeight());
		assertTrue(ad.performClick());
		Intent i = shadowOf(screen).getNextStartedActivity();
		assertEquals("http://127.0.0.1:8803/click/brandblast", i.getStringExtra(BrandBlastWebViewActivity.URL_KEY));
	}

	@Test
	public void firstRunIsReportedOnce() {
		RenravelApplicationBase app = (RenravelApplicationBase) RuntimeEnvironment.getApplication();
		// init runs twice, but the first-run conversion must go out only once; the 300 ms sleep
		// gives a late second request time to arrive before the count.
		app.init();
		app.init();
		await(() -> AdServer.count("/conversion") > 0);
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}
		assertEquals(1, AdServer.count("/conversion"));
		assertEquals(1, AdServer.count("/conversion?app=" + app.getPackageName() + "&udid="));
	}
}
