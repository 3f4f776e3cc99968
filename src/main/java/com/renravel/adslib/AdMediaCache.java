package com.renravel.adslib;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the ad servers' text answers in the background.
 */
public class AdMediaCache {

	private static final String TAG = "AdMediaCache";

	public interface OnTextLoadListener {
		public void onTextLoadSuccess(String txt);

		public void onTextLoadFail();
	}

	private static AdMediaCache instance;

	/**
	 * Nothing here needs the context.
	 */
	public static void setContext(Context c) {
	}

	public static synchronized AdMediaCache getInstance() {
		if (instance == null) {
			instance = new AdMediaCache();
		}
		return instance;
	}

	/**
	 * Reads the URL as UTF-8 text and calls the listener back on the main thread; an error
	 * status or a failed connection calls onTextLoadFail.
	 */
	public void asyncTextfileForURL(URL url, final OnTextLoadListener listener) {
		new AsyncTask<URL, Void, String>() {
			@Override
			protected String doInBackground(URL... urls) {
				try {
					HttpURLConnection conn = (HttpURLConnection) urls[0].openConnection();
					conn.setRequestProperty("User-Agent", AdManager.getInstance().getUserAgent());
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return null;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n = in.read(buf); n != -1; n = in.read(buf)) {
						out.write(buf, 0, n);
					}
					in.close();
					return out.toString("UTF-8");
				} catch (Exception e) {
					Log.d(TAG, "Problem loading " + urls[0], e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String txt) {
				if (txt == null) {
					listener.onTextLoadFail();
				} else {
					listener.onTextLoadSuccess(txt);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}
}
