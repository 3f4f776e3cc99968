package com.renravel.corelib;

import android.view.View;
import android.widget.RelativeLayout;

import com.renravel.adslib.AdManager;
import com.renravel.adslib.BannerAdView;
import com.renravel.adslib.mocean.ExpandableAdView;

import java.util.HashMap;
import java.util.List;

/**
 * Decides whether a screen opens with an interstitial or its banner. A section named in the
 * advertising settings' InterstitialSections opens with the expandable ad in the banner's place
 * (the banner is hidden until the next banner request); any other section keeps its banner.
 */
public class AdDisplayLogic {

	private static AdDisplayLogic instance;

	public static synchronized AdDisplayLogic getInstance() {
		if (instance == null) {
			instance = new AdDisplayLogic();
		}
		return instance;
	}

	public void swapInterstitialForSection(RelativeLayout layout, BannerAdView banner, String section) {
		HashMap<String, Object> config = AdManager.getConfig();
		Object sections = (config == null) ? null : config.get("InterstitialSections");
		if (sections instanceof List && ((List<?>) sections).contains(section)
				&& AdManager.getInstance().configForSection(AdManager.MoceanAdType.ExpandableAdType, section) != null) {
			// The new view registers itself with the ad manager, which starts it with the
			// screen's other ads.
			ExpandableAdView interstitial = new ExpandableAdView(layout.getContext());
			banner.setVisibility(View.GONE);
			layout.addView(interstitial, new RelativeLayout.LayoutParams((RelativeLayout.LayoutParams) banner.getLayoutParams()));
			interstitial.update();
		} else {
			banner.setVisibility(View.VISIBLE);
		}
	}
}
