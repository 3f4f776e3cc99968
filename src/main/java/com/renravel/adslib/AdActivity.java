package com.renravel.adslib;

import android.app.Activity;
import android.content.Intent;

/**
 * Base of the ad screens opened for result 10. It notes whether the app went to the background
 * while it was open, and saveWasBackgrounded hands that back as the result's "wasBackgrounded",
 * so the opener can reload stale content.
 */
public class AdActivity extends Activity {

	private boolean startArmed = false;
	protected boolean wasBackgrounded = false;

	@Override
	protected void onStart() {
		super.onStart();
		// As in RenravelActivityBase: the first start arms the flag and starting another screen
		// from here clears it, so only a return from outside counts as a background return.
		if (!startArmed) {
			startArmed = true;
		} else {
			wasBackgrounded = true;
		}
	}

	@Override
	public void startActivity(Intent i) {
		super.startActivity(i);
		startArmed = false;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		startArmed = false;
	}

	protected void saveWasBackgrounded() {
		Intent data = new Intent();
		data.putExtra("wasBackgrounded", wasBackgrounded);
		setResult(RESULT_OK, data);
	}
}
