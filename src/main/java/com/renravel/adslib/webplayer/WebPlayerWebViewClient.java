/*
 * Handles WebView navigation events for the player. It logs them, forwards them to an optional
 * OnPageActionListener, and after each page finishes pushes device info and a queue reset into the
 * page script. File URLs stay in this WebView. Other URLs go to the first Route that matches and
 * can be started; when none can, the WebView loads them itself.
 */
package com.renravel.adslib.webplayer;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class WebPlayerWebViewClient extends WebViewClient {

	private static final String TAG = WebPlayer.TAG + ":WebPlayerWebViewClient";

	protected static final String EXTERNAL_BROWSER_PARAMETER = "z_external";

	private WebView mWebView;

	private OnPageActionListener mOnPageActionListener;

	private List<Route> mRoutes;

	public WebPlayerWebViewClient(WebView webview) {
		this.mWebView = webview;

		mRoutes = new ArrayList<Route>();

		// Matches hosts containing youtube.com and the tel, mailto and plain http schemes; https
		// does not match.
		Route youtubeRoute = new Route() {

			private Uri uri;

			@Override
			public boolean matchesScheme(String url) {
				boolean result = false;

				Uri uri = Uri.parse(url);
				// tel: and mailto: URIs have no host
				String host = uri.getHost();
				result = host != null && host.indexOf("youtube.com") != -1;

				if (!result) {
					String scheme = uri.getScheme();
					result = scheme != null && (scheme.equalsIgnoreCase("tel") ||
							scheme.equalsIgnoreCase("mailto") ||
							scheme.equalsIgnoreCase("http"));
				}

				if (result) {
					// getIntent ignores its argument and uses the URI saved here, so it must
					// follow a true matchesScheme result for the same URL.
					this.uri = uri;
				}

				return result;
			}

			@Override
			public Intent getIntent(String url) {
				return new Intent(Intent.ACTION_VIEW, this.uri);
			}

		};
		mRoutes.add(youtubeRoute);

	}

	@Override
	public void onPageFinished(WebView view, String url) {

		Log.d(TAG, "onPageFinished: " + url);

		String deviceInfo = "DeviceInfo = { available : true };";

		// Device info is sent first so the page's DeviceInfo object is set before Api.queueReady
		// runs.
		ClientToWebRequest.sendDeviceInfo(mWebView, deviceInfo);
		ClientToWebRequest.resetWebQueue(mWebView);

		Log.i(
				TAG,
				"WebView dimension: " + mWebView.getWidth() + "x"
						+ mWebView.getHeight() + " pixels");

		if (mOnPageActionListener != null) {
			mOnPageActionListener.onPageFinished(view, url);
		}

	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {

		Log.d(TAG, "onPageStarted: " + url);

		if (mOnPageActionListener != null) {
			mOnPageActionListener.onPageStarted(view, url, favicon);
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.d(TAG, "onReceivedError: " + failingUrl);

		if (mOnPageActionListener != null) {
			mOnPageActionListener.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("file://")) {
			mWebView.loadUrl(url);
			return true;
		} else if (mRoutes != null) {
			// Routes are tried in list order; if starting an activity throws
			// ActivityNotFoundException, the next matching route is tried.
			for (Route route : mRoutes) {
				if (route.matchesScheme(url)) {
					try {
						mWebView.getContext().startActivity(route.getIntent(url));
						return true;
					} catch (ActivityNotFoundException e) {
						Log.e(TAG, "Error executing route for url" + url, e);
					}
				}
			}
		}

		// Returning false lets the WebView load the URL itself.
		return false;
	}

	public OnPageActionListener getOnPageActionListener() {
		return mOnPageActionListener;
	}

	public void setOnPageActionListener(OnPageActionListener onPageActionListener) {
		this.mOnPageActionListener = onPageActionListener;
	}

	/**
	 * WebPlayer.setupWebView calls this, replacing the list built in the constructor.
	 */
	public void setRoutes(List<Route> routes) {
		this.mRoutes = routes;
	}

	public List<Route> getRoutes() {
		return mRoutes;
	}

}
