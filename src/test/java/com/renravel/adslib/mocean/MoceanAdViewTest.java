/*
 * Drives the banner, inline, homescreen, launch and expandable ad views inside a Robolectric
 * activity. Each view is started by adding it to a RelativeLayout, calling AdManager's
 * initCurrentAds for the "news" section, then letting the main looper run half a second so the ad
 * loads and lays out. setUp starts the AdServer and saves the config that tearDown puts back, so a
 * test that swaps settings through setMocean leaves the bundled ones for the next test. Sizes are
 * compared in pixels through dp, which scales by the display density. The click tests hand click
 * URLs to the ad's WebViewClient and read the started Intent from the activity's shadow.
 */
package com.renravel.adslib.mocean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adserver.adview.AdServerViewCore;
import com.renravel.adslib.AdManager;
import com.renravel.adslib.BannerAdViewTest;
import com.renravel.adslib.BrandBlastWebViewActivity;
import com.renravel.adslib.R;
import com.renravel.adslib.VideoActivity;
import com.renravel.android.nfl2010.AppStart;
import com.renravel.android.nfl2010.LoadingScreenActivity;
import com.renravel.stubs.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;

/**
 * The Mocean ad views, set up from the bundled AndroidAdvertising settings and started the way
 * a screen starts its ads (AdManager.initCurrentAds), on the stand-in ad SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class MoceanAdViewTest {

	private Activity activity;
	private RelativeLayout layout;
	/**
	 * Settings AdManager held before the test; setMocean copies from it and tearDown restores it,
	 * so changed settings never outlive a test.
	 */
	private HashMap<String, Object> bundled;
	/**
	 * Pixels per dp of the test activity, read once in setUp for dp().
	 */
	private float density;

	@Before
	public void setUp() {
		AdServer.start();
		bundled = AdManager.getConfig();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new RelativeLayout(activity);
		activity.setContentView(layout);
		density = activity.getResources().getDisplayMetrics().density;
		AdManager.getInstance().resetCurrentAds();
		// Set by the app's init on the loading screen.
		AdManager.getInstance().packageName = activity.getPackageName();
	}

	@After
	public void tearDown() {
		AdManager.setConfig(bundled);
	}

	/**
	 * Moves the paused main looper's clock forward 500 ms and runs every task due in that window;
	 * this is all the time a load gets.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Attaches the view with WRAP_CONTENT params before initCurrentAds runs, so the view is
	 * already in the layout when the section's ads start. It returns the same view with its own
	 * type so callers can chain.
	 */
	private <T extends MoceanAdView> T start(T view) {
		layout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		AdManager.getInstance().initCurrentAds("news");
		idle();
		return view;
	}

	/**
	 * The cast truncates: at density 1.5, dp(50) is 75 and dp(1) is 1.
	 */
	private int dp(int n) {
		return (int) (n * density);
	}

	@Test
	public void eachViewLoadsAndTakesItsSize() {
		BannerAdView banner = new BannerAdView(activity);
		// A banner starts hidden, and when measured with unspecified specs it has no height until
		// an ad has loaded.
		assertEquals(View.GONE, banner.getVisibility());
		layout.addView(banner);
		banner.measure(0, 0);
		assertEquals(0, banner.getMeasuredHeight());
		AdManager.getInstance().initCurrentAds("news");
		idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The loaded HTML names the zone and the section, which shows which settings the banner
		// used.
		assertTrue(shadowOf(banner.ad).getLastLoadDataWithBaseURL().data.contains("zone 11 news"));
		assertEquals(dp(320), banner.getWidth());
		assertEquals(dp(50), banner.getHeight());

		// The web view child keeps no frame under Robolectric, so the views' own sizes are checked.
		InlineAdView inline = start(new InlineAdView(activity));
		// AT_MOST 400 dp offers a width limit; the assertions below expect the inline view to take
		// all of it, with a fixed height of 70 dp.
		inline.measure(View.MeasureSpec.makeMeasureSpec(dp(400), View.MeasureSpec.AT_MOST), 0);
		assertTrue(shadowOf(inline.ad).getLastLoadDataWithBaseURL().data.contains("zone 12 news"));
		assertEquals(dp(400), inline.getMeasuredWidth());
		assertEquals(dp(70), inline.getMeasuredHeight());

		HomescreenAdView home = start(new HomescreenAdView(activity));
		home.measure(0, 0);
		assertEquals(dp(80), home.getMeasuredWidth());
		assertEquals(dp(70), home.getMeasuredHeight());
	}

	@Test
	public void launchAdReportsDisplayOrFailureToTheLoadingScreen() {
		long start = SystemClock.uptimeMillis();
		// AppStart.launch() does not run in real time, but idling the paused looper still moves
		// SystemClock forward, so the uptime check below counts the display time.
		ActivityController<LoadingScreenActivity> loading = AppStart.launch();
		LoadingAdView launch = (LoadingAdView) loading.get().findViewById(R.id.launchAd);
		assertEquals(View.VISIBLE, launch.getVisibility());
		assertTrue(shadowOf(launch.ad).getLastLoadDataWithBaseURL().data.contains("zone 14"));
		assertEquals(dp(150), launch.getHeight());
		// Home opens once the ad has had its display time, not before
		assertNotNull(shadowOf(loading.get()).getNextStartedActivity());
		// getDisplayTime is in seconds: a display time of 3 requires at least 3000 ms of looper
		// time between launch and Home's start.
		assertTrue(SystemClock.uptimeMillis() - start >= launch.getDisplayTime() * 1000);

		// The loading screen hides an ad that fails, and opens Home without waiting
		setMocean("LoadingAdType", "ZoneId", 0);
		start = SystemClock.uptimeMillis();
		loading = AppStart.launch();
		assertEquals(View.GONE, loading.get().findViewById(R.id.launchAd).getVisibility());
		assertNotNull(shadowOf(loading.get()).getNextStartedActivity());
		// The failing case must reach Home in less than the display time, which shows the screen
		// did not wait on the ad.
		assertTrue(SystemClock.uptimeMillis() - start < launch.getDisplayTime() * 1000);
	}

	/** Settings like the bundled ones, with one key of one Mocean ad type changed. */
	@SuppressWarnings("unchecked")
	private void setMocean(String type, String key, int value) {
		// Each map level is copied before it is changed, so the bundled maps stay untouched for
		// tearDown to restore.
		HashMap<String, Object> config = new HashMap<String, Object>(bundled);
		HashMap<String, Object> mocean = new HashMap<String, Object>((HashMap<String, Object>) config.get("Mocean"));
		HashMap<String, Object> typeConfig = new HashMap<String, Object>((HashMap<String, Object>) mocean.get(type));
		typeConfig.put(key, value);
		mocean.put(type, typeConfig);
		config.put("Mocean", mocean);
		AdManager.setConfig(config);
	}

	/**
	 * Sets the expandable type's minimum display time, and update() then opens the ad. Once open,
	 * the controls are attached, the height is the controls plus 150 dp, and a negative top margin
	 * of that full height lifts the view above its slot.
	 */
	private ExpandableAdView openExpandable(int displaySeconds) {
		setMocean("ExpandableAdType", "MinimumAdDisplayTime", displaySeconds);
		ExpandableAdView ad = start(new ExpandableAdView(activity));
		ad.update();
		idle();
		assertTrue(ad.controls.getParent() == ad);
		assertEquals(ad.calculatedControlsHeight + dp(150), ad.getHeight());
		assertEquals(-ad.getHeight(), ((ViewGroup.MarginLayoutParams) ad.getLayoutParams()).topMargin);
		return ad;
	}

	private void assertClosed(ExpandableAdView ad) {
		// Closing detaches the controls first. onAnimationEnd is then called by hand to finish the
		// slide, after which the view must be a 50 dp banner again with a zero top margin.
		assertNull(ad.controls.getParent());
		// Robolectric runs the slide without the parent's draw pass that ends it on a device.
		assertTrue(ad.animationEndListener != null);
		ad.onAnimationEnd();
		ad.measure(0, 0);
		assertEquals(dp(50), ad.getMeasuredHeight());
		assertEquals(0, ((ViewGroup.MarginLayoutParams) ad.getLayoutParams()).topMargin);
	}

	@Test
	public void expandableClosesOnCloseButton() {
		ExpandableAdView ad = openExpandable(60);
		ad.controls.findViewById(R.id.interstitialCloseBtn).performClick();
		idle();
		assertClosed(ad);
	}

	@Test
	public void expandableClosesWhenItsTimeIsUp() {
		ExpandableAdView ad = openExpandable(1);
		// With a one-second display time the view closes itself; await polls until the controls
		// are detached.
		BannerAdViewTest.await(() -> ad.controls.getParent() == null);
		assertClosed(ad);
	}

	private Intent click(BannerAdView banner, int zone) {
		// Passing the WebViewClient the SDK's CLICK_URL with a zone number appended is how a click
		// on that zone's ad is simulated.
		shadowOf(banner.ad).getWebViewClient().shouldOverrideUrlLoading(banner.ad, AdServerViewCore.CLICK_URL + zone);
		// The started activity is awaited rather than read at once, because it may not be there
		// when the call returns.
		BannerAdViewTest.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void clicksRouteByTheRedirectsScheme() {
		BannerAdView banner = start(new BannerAdView(activity));
		// Zone 11 routes into BrandBlastWebViewActivity, zone 12 into a chooser around a VIEW of
		// the URL, and zone 13 into VideoActivity.
		Intent i = click(banner, 11);
		assertEquals(BrandBlastWebViewActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8803/landing", i.getStringExtra(BrandBlastWebViewActivity.URL_KEY));

		i = click(banner, 12);
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		assertEquals("http://127.0.0.1:8803/landing", ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

		i = click(banner, 13);
		assertEquals(VideoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("http://127.0.0.1:8803/video/spot.mp4", i.getStringExtra("extraVideoUrl"));

		i = click(banner, 14);
		// Zone 14's landing URL carries a query string, and the ad server must also have logged at
		// least one click request for that zone.
		assertEquals("http://127.0.0.1:8803/landing?from=mocean", i.getStringExtra(BrandBlastWebViewActivity.URL_KEY));
		assertFalse(AdServer.count("/mocean/click?zone=14") == 0);
	}
}
