/*
 * Checks connectivity through the system ConnectivityManager and, only when offline, shows an
 * alert built from the RenravelStrings texts. Both public methods share the private isConnected
 * check. One reports through its return value whether it showed the dialog; the other also offers
 * a Settings button.
 */
package com.renravel.nfl.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.renravel.corelib.RenravelStrings;

/**
 * Dialogs shown when there is no network connection.
 */
public class DialogUtil {

	/**
	 * Shows the feature-unavailable dialog when offline.
	 * 
	 * @return true if the dialog was shown.
	 */
	public static boolean showFeatureUnavailableDialogIfNoConnection(Activity activity) {
		// When connected nothing is shown and false is returned, so the caller can go on with the
		// feature.
		if (isConnected(activity)) {
			return false;
		}
		new AlertDialog.Builder(activity)
			.setTitle(RenravelStrings.NETWORK_UNAVAILABLE_TITLE)
			.setMessage(RenravelStrings.NETWORK_UNAVAILABLE_MESSAGE)
			.setNegativeButton(RenravelStrings.NETWORK_UNAVAILABLE_CLOSE, null)
			.show();
		return true;
	}

	/**
	 * When offline, shows the network-unavailable dialog with a button to the network settings.
	 */
	public static void showDialogIfNoConnection(final Activity activity) {
		if (isConnected(activity)) {
			return;
		}
		new AlertDialog.Builder(activity)
			.setTitle(RenravelStrings.NETWORK_UNAVAILABLE_TITLE)
			.setMessage(RenravelStrings.NETWORK_UNAVAILABLE_MESSAGE)
			.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Opens the system wireless settings screen; activity is final so this
					// listener can reach it.
					activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				}
			})
			.setNegativeButton(RenravelStrings.NETWORK_UNAVAILABLE_CLOSE, null)
			.show();
	}

	private static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// No active network makes getActiveNetworkInfo return null, which counts as offline; so
		// does a network that exists but is not yet connected.
		return info != null && info.isConnected();
	}
}
