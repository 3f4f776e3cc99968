package com.renravel.adslib;

/**
 * The ad manager that ad views register with when they are created. AdManager.getInstance sets
 * it, so views created before that find it null and stay unregistered.
 */
public abstract class AdManagerAbstractor {

	public static AdManagerAbstractor manager;

	public abstract void registerAd(Initable ad);
}
