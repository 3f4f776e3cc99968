package com.renravel.adslib;

/**
 * An ad on the current screen, set up by AdManager.initCurrentAds.
 */
public interface Initable {

	public void setSectionName(String sectionName);

	public void init();
}
