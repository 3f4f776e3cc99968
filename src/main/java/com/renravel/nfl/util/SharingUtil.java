package com.renravel.nfl.util;

import android.app.Activity;
import android.content.Intent;

import com.renravel.nfl09.R;

/**
 * Shares a page's title and link through the apps that take plain text.
 */
public class SharingUtil {

	private Activity activity;

	public SharingUtil(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Opens a chooser of the apps that can send the title (as subject) and the link (as text).
	 */
	public void onShare(String title, String link) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, link);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_with)));
	}
}
