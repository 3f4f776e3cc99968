/*
 * Robolectric tests of the ads on WebActivity. open first creates the content database file at the
 * app's path and sets the AdManager package name that init would otherwise set, then builds the
 * activity for one section. interstitials counts the ExpandableAdView children of the web layout,
 * and that count is how the tests tell whether the interstitial is up.
 */
package com.renravel.adslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.renravel.adslib.mocean.ExpandableAdView;
import com.renravel.corelib.RenravelApplicationBase;
import com.renravel.nfl.WebActivity;
import com.renravel.nfl09.R;
import com.renravel.stubs.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * The web screen opens with the interstitial or the banner as AdDisplayLogic decides for its
 * section, and a page notify brings a new banner.
 */
@RunWith(RobolectricTestRunner.class)
public class WebScreenAdsTest {

	private WebActivity open(String section) {
		RenravelApplicationBase app = (RenravelApplicationBase) RuntimeEnvironment.getApplication();
		SQLiteDatabase.openOrCreateDatabase(app.getContentDBPath(), null).close();
		AdManager.getInstance().packageName = app.getPackageName();
		Intent i = new Intent(app, WebActivity.class).putExtra(WebActivity.INTENT_RQST_WEB_SECTION, section);
		return Robolectric.buildActivity(WebActivity.class, i).setup().get();
	}

	private static int interstitials(RelativeLayout layout) {
		int n = 0;
		for (int i = 0; i < layout.getChildCount(); i++) {
			n += (layout.getChildAt(i) instanceof ExpandableAdView) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void scoresOpensWithInterstitialAndNotifyBringsBanner() {
		AdServer.start();
		// Scores opens with one interstitial and the banner hidden.
		WebActivity web = open(WebActivity.SECTION_VIEW_SCORES);
		RelativeLayout layout = (RelativeLayout) web.findViewById(R.id.web_layout);
		assertEquals(View.GONE, web.findViewById(R.id.bannerAd).getVisibility());
		assertEquals(1, interstitials(layout));

		HashMap<String, String> notify = new HashMap<String, String>();
		notify.put("section", "games");
		// The first notify leaves the interstitial in place. Only the second removes it and shows
		// the banner, which then requests an ad for the notified section, games.
		web.processClientNotify(notify);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, interstitials(layout));
		web.processClientNotify(notify);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, interstitials(layout));
		BannerAdView banner = (BannerAdView) web.findViewById(R.id.bannerAd);
		assertEquals(View.VISIBLE, banner.getVisibility());
		BannerAdViewTest.await(() -> banner.webview != null);
		assertTrue(AdServer.count("/ads?section=games&type=banner") > 0);
	}

	@Test
	public void newsOpensWithItsBanner() {
		AdServer.start();
		WebActivity web = open(WebActivity.SECTION_VIEW_NEWS);
		BannerAdView banner = (BannerAdView) web.findViewById(R.id.bannerAd);
		// News opens with no interstitial, and its banner is visible at once and shows the News
		// ad.
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(0, interstitials((RelativeLayout) web.findViewById(R.id.web_layout)));
		BannerAdViewTest.await(() -> banner.webview != null);
		assertTrue(shadowOf(banner.webview).getLastLoadDataWithBaseURL().data.contains("News sponsor"));
	}
}
