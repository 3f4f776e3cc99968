package com.renravel.adslib;

/**
 * Told whether a launch ad was shown or failed.
 */
public interface ImageDisplayListener {

	public void onImageDisplay();

	public void onImageFail();
}
