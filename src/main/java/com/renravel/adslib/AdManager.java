package com.renravel.adslib;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.renravel.adslib.mocean.ExpandableAdView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the advertising settings (the AndroidAdvertising dictionary), the ads of the current
 * screen, and the calls that report to the ad servers.
 */
public class AdManager extends AdManagerAbstractor {

	private static final String TAG = "AdManager";

	public static final String AD3_BRIDGE_VERSION = "1.0";
	public static String AD3_PHOTO_UPLOAD = "0";
	public static String AD3_ONE_TOUCH_SOCIAL = "0";
	public static String AD3_APP_BLAST = "0";

	public enum AdType {
		Banner, ListBanner, HomeScreen
	}

	public enum MoceanAdType {
		BannerAdType, ExpandableAdType, InlineAdType, LoadingAdType
	}

	public enum ClickThruType {
		BrandBlast, InternalWeb, Video, ExternalWeb
	}

	public interface OnAdClickListener {
		public void onAdClick(ClickThruType type);
	}

	private static Context context;
	private static HashMap<String, Object> config;
	private static AdManager instance;

	public String packageName;

	private ArrayList<Initable> currentAds = new ArrayList<Initable>();
	private OnAdClickListener onAdClickListener;

	public static void setContext(Context c) {
		context = c;
	}

	public static void setConfig(HashMap<String, Object> c) {
		config = c;
	}

	public static HashMap<String, Object> getConfig() {
		return config;
	}

	public static void setPhotoUploadVersion(String v) {
		AD3_PHOTO_UPLOAD = v;
	}

	public static void setOneTouchSocialVersion(String v) {
		AD3_ONE_TOUCH_SOCIAL = v;
	}

	public static void setAppBlastVersion(String v) {
		AD3_APP_BLAST = v;
	}

	/**
	 * The Click_Action of an ad names a ClickThruType; an unknown name throws
	 * IllegalArgumentException.
	 */
	public static ClickThruType getClickThruTypeForKey(String key) {
		return ClickThruType.valueOf(key);
	}

	public static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
			manager = instance;
		}
		return instance;
	}

	@Override
	public void registerAd(Initable ad) {
		currentAds.add(ad);
	}

	/**
	 * Gives each ad registered since the last init or reset the screen's section and starts it;
	 * the OpenX-style views then request their ad.
	 */
	public void initCurrentAds(String section) {
		ArrayList<Initable> ads = new ArrayList<Initable>(currentAds);
		currentAds.clear();
		for (Initable ad : ads) {
			ad.setSectionName(section);
			ad.init();
			if (ad instanceof AdView) {
				((AdView) ad).loadOpenXConfig();
			}
		}
	}

	public void resetCurrentAds() {
		currentAds.clear();
	}

	public void setOnAdClickListener(OnAdClickListener l) {
		onAdClickListener = l;
	}

	public void registerAdClick(ClickThruType type) {
		if (onAdClickListener != null) {
			onAdClickListener.onAdClick(type);
		}
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> configForSection(AdType type) {
		return (HashMap<String, Object>) config.get(type.name());
	}

	/**
	 * The Mocean dictionary holds one dictionary per MoceanAdType; a section listed in its
	 * Sections dictionary overrides the type's keys. Null when the type has no settings.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> configForSection(MoceanAdType type, String section) {
		if (config == null || !(config.get("Mocean") instanceof HashMap)) {
			return null;
		}
		HashMap<String, Object> typeConfig = (HashMap<String, Object>) ((HashMap<String, Object>) config.get("Mocean")).get(type.name());
		if (typeConfig == null) {
			return null;
		}
		HashMap<String, Object> result = new HashMap<String, Object>(typeConfig);
		result.remove("Sections");
		Object sections = typeConfig.get("Sections");
		if (section != null && sections instanceof HashMap && ((HashMap<String, Object>) sections).get(section) != null) {
			result.putAll((HashMap<String, Object>) ((HashMap<String, Object>) sections).get(section));
		}
		return result;
	}

	/**
	 * Reports the install once; ConversionUrl takes __APPNAME__ and __UDID__.
	 */
	public void recordFirstRunWithConversionServer(Context c, String conversionPackage) {
		if (config == null || config.get("ConversionUrl") == null) {
			return;
		}
		String url = config.get("ConversionUrl").toString();
		url = url.replace("__APPNAME__", URLEncoder.encode(conversionPackage));
		url = url.replace("__UDID__", URLEncoder.encode(getUdid()));
		hitTrackingURL(url);
	}

	public String getUdid() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return (id == null) ? "" : id;
	}

	/**
	 * Requests the URL on a background thread and drops the answer.
	 */
	public void hitTrackingURL(final String url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestProperty("User-Agent", getUserAgent());
					InputStream in = conn.getInputStream();
					while (in.read() != -1) {
					}
					in.close();
				} catch (Exception e) {
					Log.d(TAG, "Tracking hit failed: " + url, e);
				}
			}
		}).start();
	}

	public String getUserAgent() {
		try {
			return WebSettings.getDefaultUserAgent(context);
		} catch (Exception e) {
			return System.getProperty("http.agent");
		}
	}

	public boolean useLocation() {
		return config != null && Boolean.TRUE.equals(config.get("UseLocation"));
	}

	/**
	 * Puts a fresh banner for the section in the old one's place, and drops an interstitial that
	 * AdDisplayLogic put there.
	 */
	public void getNewBannerAd(RelativeLayout layout, AdView oldAd, String section) {
		for (int i = layout.getChildCount() - 1; i >= 0; i--) {
			if (layout.getChildAt(i) instanceof ExpandableAdView) {
				layout.removeViewAt(i);
			}
		}
		BannerAdView ad = new BannerAdView(layout.getContext());
		ad.setId(oldAd.getId());
		int index = layout.indexOfChild(oldAd);
		layout.removeView(oldAd);
		oldAd.onDestroy();
		layout.addView(ad, index, oldAd.getLayoutParams());
		ad.setVisibility(View.VISIBLE);
		ad.setSectionName(section);
		ad.init();
		ad.loadOpenXConfig();
	}
}
