package com.renravel.corelib;

import android.content.Context;
import android.util.Log;

/**
 * Records screen views per session. No analytics service exists here, so each view is written to
 * the log under the tag "Metrics".
 */
public class Metrics {

	private static final String TAG = "Metrics";

	private static Metrics instance;

	private int session = 1;

	/**
	 * Nothing here needs the context.
	 */
	public static void setContext(Context c) {
	}

	public static synchronized Metrics getInstance() {
		if (instance == null) {
			instance = new Metrics();
		}
		return instance;
	}

	/**
	 * Starts a new session, after a return from the background or an ad click.
	 */
	public synchronized void restart() {
		session++;
		Log.i(TAG, "session " + session + " started");
	}

	public synchronized void recordView(String view) {
		Log.i(TAG, "session " + session + " view " + view);
	}
}
