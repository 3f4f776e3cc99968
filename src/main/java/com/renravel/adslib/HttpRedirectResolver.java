package com.renravel.adslib;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Follows a URL's HTTP redirects in the background, then hands the final address to the
 * listener on the main thread. A redirect to another scheme (zzvideo:, tel:...) ends the walk
 * there; a failed request hands on the last address reached.
 */
public class HttpRedirectResolver extends AsyncTask<Uri, Void, Uri> {

	private static final String TAG = "HttpRedirectResolver";

	private static final int MAX_REDIRECTS = 10;

	public interface OnRedirectListener {
		public void onRedirect(Uri uri);
	}

	private String userAgent;
	private OnRedirectListener listener;

	public HttpRedirectResolver() {
	}

	public HttpRedirectResolver(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setOnRedirectListener(OnRedirectListener l) {
		listener = l;
	}

	@Override
	protected Uri doInBackground(Uri... uris) {
		String url = uris[0].toString();
		try {
			for (int i = 0; i < MAX_REDIRECTS && url.startsWith("http"); i++) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setInstanceFollowRedirects(false);
				if (userAgent != null) {
					conn.setRequestProperty("User-Agent", userAgent);
				}
				int code = conn.getResponseCode();
				String location = conn.getHeaderField("Location");
				conn.disconnect();
				if (code < 300 || code >= 400 || location == null) {
					break;
				}
				url = (Uri.parse(location).getScheme() != null) ? location
						: new URL(new URL(url), location).toString();
			}
		} catch (Exception e) {
			Log.d(TAG, "Problem resolving " + url, e);
		}
		return Uri.parse(url);
	}

	@Override
	protected void onPostExecute(Uri uri) {
		if (listener != null) {
			listener.onRedirect(uri);
		}
	}
}
