package com.renravel.adslib.webplayer;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public class WebPlayerChromeClient extends WebChromeClient {

	private static final String TAG = WebPlayer.TAG + ":WebPlayerChromeClient";

	// The page's console, where the bridge's javascript calls report their errors
	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		Log.d(TAG, consoleMessage.message() + " (" + consoleMessage.sourceId() + ":"
				+ consoleMessage.lineNumber() + ")");
		return true;
	}

}
