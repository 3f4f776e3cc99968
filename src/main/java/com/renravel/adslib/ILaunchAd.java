package com.renravel.adslib;

/**
 * An ad shown on the loading screen for getDisplayTime seconds once it reports display.
 */
public interface ILaunchAd {

	public int getDisplayTime();

	public void setImageDisplayListener(ImageDisplayListener l);
}
