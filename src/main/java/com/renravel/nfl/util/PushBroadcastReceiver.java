package com.renravel.nfl.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.urbanairship.push.PushManager;
import com.renravel.android.nfl2010.LoadingScreenActivity;
import com.renravel.nfl.BaseSportingNewsActivity;
import com.renravel.nfl.HomeActivity;
import com.renravel.nfl.WebActivity;

/**
 * Receives the push client's events. Opening a notification opens the app at Home, which forwards
 * to the web section named by the push's "section" extra (for example "team&key=abc"). While the
 * app's data is not loaded, the loading screen loads it first and hands the section on to Home.
 */
public class PushBroadcastReceiver extends BroadcastReceiver {

	private static final String EXTRA_SECTION = "section";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (PushManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent home = new Intent(context, BaseSportingNewsActivity.isDataPending() ? LoadingScreenActivity.class : HomeActivity.class);
			home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			home.putExtra(WebActivity.INTENT_RQST_WEB_SECTION, intent.getStringExtra(EXTRA_SECTION));
			context.startActivity(home);
		}
	}
}
