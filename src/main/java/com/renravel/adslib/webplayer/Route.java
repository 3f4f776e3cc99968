/*
 * Matches URLs to open outside the WebView and builds the Intent for them.
 */
package com.renravel.adslib.webplayer;

import android.content.Intent;

public interface Route {

	boolean matchesScheme(String url);
	
	Intent getIntent(String url);
	
}
