/*
 * Robolectric tests of BrandBlastWebViewActivity, the in-app browser that ad clicks open. open
 * builds it from the same URL and navigable extras that an ad click sets. It then polls up to 100
 * rounds of 100 ms, idling the main looper each time, until the WebView has loaded a URL, because
 * the click address is resolved before anything loads. The tests read the shadow WebView and
 * shadow activity to see what was loaded, what intent was started and how the activity finished.
 */
package com.renravel.adslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class BrandBlastWebViewActivityTest {

	/**
	 * The flags appended to each resolved address, joined after any query the redirect target
	 * already has.
	 */
	private static final String CLIENT_QUERY = "one_touch_social=1.0&photo_upload=1.0&app_blast=1.0&adlib=1.0";

	/** Opens BrandBlast as an ad click does and waits until the resolved address is loaded. */
	public static BrandBlastWebViewActivity open(String clickUrl, boolean navigable) throws InterruptedException {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BrandBlastWebViewActivity.class);
		i.putExtra(BrandBlastWebViewActivity.URL_KEY, clickUrl);
		i.putExtra(BrandBlastWebViewActivity.NAVIGABLE_KEY, navigable);
		BrandBlastWebViewActivity a = Robolectric.buildActivity(BrandBlastWebViewActivity.class, i).setup().get();
		ShadowWebView web = shadowOf(webView(a));
		for (int n = 0; n < 100 && web.getLastLoadedUrl() == null; n++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return a;
	}

	public static WebView webView(Activity a) {
		return (WebView) a.findViewById(R.id.brandblastwebview);
	}

	@Test
	public void resolvesTheRedirectAndAddsTheClientQueryString() throws Exception {
		// Port 0 lets the system pick a free port, read back for the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every /click request gets a 302. A click with a query goes to /landing?a=1 and one
		// without goes to /landing, so CLIENT_QUERY is checked after both "?" and "&".
		server.createContext("/click", ex -> {
			ex.getResponseHeaders().set("Location", ex.getRequestURI().getQuery() == null ? "/landing" : "/landing?a=1");
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals(base + "/landing?" + CLIENT_QUERY,
					shadowOf(webView(open(base + "/click", true))).getLastLoadedUrl());
			assertEquals(base + "/landing?a=1&" + CLIENT_QUERY,
					shadowOf(webView(open(base + "/click?q", true))).getLastLoadedUrl());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void buttonsNavigateAndClose() throws Exception {
		BrandBlastWebViewActivity a = open("about:blank", true);
		ShadowWebView web = shadowOf(webView(a));

		// The brand button loads the brand's home page in the same WebView.
		a.findViewById(R.id.bb_z_button).performClick();
		assertEquals("http://www.brand.example/", web.getLastLoadedUrl());

		// Two history entries give the back and forward buttons something to move over.
		web.pushEntryToHistory("http://shop.example/1");
		web.pushEntryToHistory("http://shop.example/2");
		a.findViewById(R.id.bb_back_button).performClick();
		assertEquals(1, web.getGoBackInvocations());
		a.findViewById(R.id.bb_forward_button).performClick();
		assertEquals(1, web.getGoForwardInvocations());
		a.findViewById(R.id.bb_back_button).performClick();
		// After back, forward and back again, the activity is expected to stay open.
		assertFalse(a.isFinishing());

		// Nothing left to go back to: the ad closes
		a.findViewById(R.id.bb_back_button).performClick();
		assertTrue(a.isFinishing());

		a = open("about:blank", true);
		a.findViewById(R.id.bb_close_button).performClick();
		// Close finishes with RESULT_OK and wasBackgrounded false, since this activity never went
		// to the background.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("wasBackgrounded", true));
	}

	/**
	 * Unwraps a chooser, asserting both actions on the way, and returns the data of the VIEW
	 * intent inside it.
	 */
	private static Uri viewedInChooser(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		return view.getData();
	}

	@Test
	public void linkRulesRouteVideoYouTubeExternalAndTel() throws Exception {
		BrandBlastWebViewActivity a = open("about:blank", true);
		WebView view = webView(a);
		WebViewClient client = shadowOf(view).getWebViewClient();
		ShadowActivity sa = shadowOf(a);

		// The .mp4 check ignores case and the query after it, and an rtsp link goes to
		// VideoActivity too.
		for (String video : new String[] { "http://media.example/clip.MP4?x=1", "rtsp://media.example/live" }) {
			assertTrue(client.shouldOverrideUrlLoading(view, video));
			Intent i = sa.getNextStartedActivity();
			assertEquals(VideoActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(video, i.getStringExtra("extraVideoUrl"));
		}

		String youtube = "http://www.youtube.com/watch?v=abc";
		// YouTube links and links with z_external=true leave through a chooser, and each also
		// reloads the page, hence two reloads.
		assertTrue(client.shouldOverrideUrlLoading(view, youtube));
		assertEquals(Uri.parse(youtube), viewedInChooser(sa.getNextStartedActivity()));

		String external = "http://shop.example/deal?id=4&z_external=true";
		assertTrue(client.shouldOverrideUrlLoading(view, external));
		assertEquals(Uri.parse(external), viewedInChooser(sa.getNextStartedActivity()));
		assertEquals(2, shadowOf(view).getReloadInvocations());

		// tel: links open the dialer with the number instead of a chooser.
		assertTrue(client.shouldOverrideUrlLoading(view, "tel:5551234"));
		Intent dial = sa.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:5551234"), dial.getData());

		// Other links stay in the ad's browser
		assertFalse(client.shouldOverrideUrlLoading(view, "http://shop.example/deal?z_external=false"));
		assertNull(sa.getNextStartedActivity());
	}

	@Test
	public void nonNavigableAdSendsLinksAfterTheFirstOutside() throws Exception {
		BrandBlastWebViewActivity a = open("about:blank", false);
		WebView view = webView(a);
		WebViewClient client = shadowOf(view).getWebViewClient();

		// In a non-navigable ad the first link loads in place and the next one is sent out through
		// a chooser.
		assertFalse(client.shouldOverrideUrlLoading(view, "http://shop.example/landing"));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(view, "http://shop.example/deal"));
		assertEquals(Uri.parse("http://shop.example/deal"), viewedInChooser(shadowOf(a).getNextStartedActivity()));
	}
}
