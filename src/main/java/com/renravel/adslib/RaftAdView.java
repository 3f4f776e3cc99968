package com.renravel.adslib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * This is a special BannerAdView subclass specifically made for OpenX AdServer.  
 * Not meant to be used with any other type of ads.
 * 
 *  It works by first downloading a JSON config for the section.
 *  
 *  "webviewWidth" and "webviewHeight" are hardcoded to 300 and 50, respectively.  The hardcoded
 *  numbers are what allow centering the ad width and height automatically.
 *  
 *  Because the ad is piped into a WebView, we cannot get the metadata from it after the content loads
 *  in.  The dimensions have to be hardcoded and we're acting as if everything is "normal" or 1x resolution.
 *  That in mind, "actualX" variables are multiplied by scaleFactor to figure out what the real 
 *  dimensions of the ad should fill.
 *  
 *  While loading, a no-ad image is shown; if the ad fails to load, the offline ad image is shown.
 *
 */

public class RaftAdView extends BannerAdView {

	private static final String TAG = "RaftAdView";

	public RaftAdView (Context context) {
		super (context);
	}

	public RaftAdView (Context context, AttributeSet attrs) {
		super (context, attrs);
	}

	public RaftAdView (Context context, AttributeSet attrs, int defaultStyle) {
		super (context, attrs, defaultStyle);
	}

	public void setSectionName (String s) {
		sectionName = s;
	}

	public String getSectionName () {
		return sectionName;
	}

	public AdManager.AdType getAdType() {
		return AdManager.AdType.ListBanner;
	}

	@Override
	public void setup () {
		super.setup();
		// Replaces the inherited preload behavior so that preload layout goes through this class's
		// onPreloadLayout, which positions noAdView.
		preloadBehavior = new DrawingBehavior (this) {

			public void onMeasure(int wSpec, int hSpec) {
				((BannerAdView)ref.get()).onPreloadMeasure(wSpec, hSpec);
			}

			public void onLayout(boolean changed, int l, int t, int r, int b) {
				((RaftAdView)ref.get()).onPreloadLayout(changed, l, t, r, b);
			}

			public void onDraw(Canvas canvas) {
				((BannerAdView)ref.get()).onPreloadDraw(canvas);
			}
		};
	}

	public void init () {

		setBackgroundColor (Color.TRANSPARENT);
		currentBehavior = preloadBehavior;

		// Grab the configuration settings
		config = AdManager.getInstance().configForSection (getAdType());

		// Set the parent ad's "baseURL"
		setOpenXConfigURL (config.get("BaseUrl").toString());


	} 
	
	protected void getMeasurements () {
		super.getMeasurements();

		// Converts the fixed 300x50 web view size into real pixels. For example, a scaleFactor of
		// 1.5 gives 450x75, and the cast truncates any fraction.
		actualWebviewWidth = (int)(scaleFactor * webviewWidth);
		actualWebviewHeight = (int)(scaleFactor * webviewHeight);

		// Centers the web view inside the measured area. For example, an actualWidth of 480 with a
		// web view width of 450 leaves 15 on each side. With an odd leftover, integer division
		// puts the extra pixel on the right or bottom.
		webviewMarginLeft = (actualWidth - actualWebviewWidth) / 2;
		webviewMarginTop = (actualHeight - actualWebviewHeight) / 2;
		
	}

	protected int adWidth = 320;
	protected int adHeight = 70;

	protected int previewHeight = 70;
	protected int previewWidth = 320;

	protected int webviewWidth = 300;
	protected int webviewHeight = 50;

	protected int webviewMarginLeft;
	protected int webviewMarginTop;

	public static int NO_AD_DRAWABLE = 0;

	protected ImageView noAdView;

	protected int actualWebviewWidth;
	protected int actualWebviewHeight;

	protected int getAdHeight () {
		return adHeight;
	}

	public void setOpenXConfigURL (String s) {
		openXURL = s;
	}

	public void loadOpenXConfig () {
		try {

			// Each request gets a fresh random string, and the section name is URL-encoded before
			// it is put into the query.
			String fullURL = openXURL.replace("__RANDOM__", AdView.getRandomString());
			fullURL = fullURL.replace("__SECTIONNAME__", URLEncoder.encode(sectionName));

			Log.d(TAG, "loadOpenXConfig - Loading ad config from URL:" + fullURL);

			AdMediaCache.getInstance().asyncTextfileForURL(new URL(fullURL), this);
		} catch (MalformedURLException e) {
			// Doesn't matter.  We're just creating a no-ad image anyway.
		}

		// The placeholder is added whether or not the config request started. onPreloadLayout
		// dereferences noAdView, so this must run before the first preload layout.
		noAdView = new ImageView (getContext());
		noAdView.setImageResource(NO_AD_DRAWABLE);

		addView (noAdView);

		
	}


	protected void loadAdImage () {
		super.loadAdImage ();
		if (webview != null) {
			webview.setHorizontalScrollBarEnabled (false);
		}
	}


	/**
	 * Bad JSON or a missing Click_Action key falls through to the offline image.
	 */
	public void onTextLoadSuccess (String txt) {

		try {

			openXConfig = new JSONObject (txt);
			clickThruType = AdManager.getClickThruTypeForKey (openXConfig.getString("Click_Action"));
			
			loadAdImage();
			
		} catch (Exception e) {
			Log.d(TAG, "Raft Exception onTextLoadSuccess", e);
			showOfflineAdImage();
		}
	}

	public void onTextLoadFail () {
		showOfflineAdImage();
	}

	public void onImageLoadFail () {
		showOfflineAdImage();
	}


	private void showOfflineAdImage () {
		try {

			if (webview == null) {
				// Fills scaleFactor before it is used for the initial zoom below.
				getMeasurements();
				webview = new WebView (getContext());
				// setInitialScale takes a percentage, so a scaleFactor of 1.5 becomes 150.
				webview.setInitialScale((int)(scaleFactor*100));
				webview.setBackgroundColor(Color.TRANSPARENT);
				webview.getSettings().setJavaScriptEnabled (true);
				webview.setWebViewClient (new WebViewClient () {
					public boolean shouldOverrideUrlLoading (WebView view, String url) {
						// Returning true stops any navigation away from the offline page.
						return true;
					}
					public void onPageFinished (WebView view, String urlString) {
						try {
							// Finishing the offline page counts as loaded, which removes the no-ad
							// placeholder.
							toLoaded();	
						} catch (NullPointerException e) {
						}
					}
				});
			}

			try {
				// The offline image is read from the Banner section config, not this view's
				// ListBanner config.
				HashMap<?,?> config = AdManager.getInstance().configForSection(AdManager.AdType.Banner);
				if (!config.containsKey("OfflineAdImage")) {
					Log.d(TAG, "Raft OfflineAdImage null");
					// If the key is missing, the web view exists but stays empty, and the
					// placeholder remains.
					return;
				}
				// The CSS reset puts the image flush at the top-left corner of the web view.
				String content = "<html><head><style type='text/css'>* {margin:0;padding:0;}</style></head><body><img src='%1$s' /></body></html>";
				String targ = config.get("OfflineAdImage").toString();
				content = String.format(content, targ);

				// Relative image paths resolve against the app's assets folder.
				webview.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
			} catch (Exception e) {
				Log.d(TAG, "Raft Exception decoding HTML", e);
			}
		} catch (Exception e) {
			Log.d(TAG, "Raft Exception generic", e);
		}
	}

	protected void onLoadedLayout (boolean changed, int l, int t, int r, int b) {
		webview.layout(webviewMarginLeft,
				webviewMarginTop,
				(webviewMarginLeft + actualWebviewWidth),
				(webviewMarginTop + actualWebviewHeight));
		Log.d(TAG, "height:" + String.valueOf(getHeight()) + ", adHeight:" + String.valueOf(adHeight));
	}

	protected void onPreloadMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		super.onNormalMeasure(widthMeasureSpec, heightMeasureSpec);
		// A scaleFactor of 0 means the measurements have not been computed yet.
		if (scaleFactor == 0) {
			getMeasurements();
		}
		setMeasuredDimension (actualWidth, actualHeight);
	}


	protected void onPreloadLayout (boolean changed, int l, int t, int r, int b) {
		noAdView.layout(webviewMarginLeft,
				webviewMarginTop,
				(webviewMarginLeft + actualWebviewWidth),
				(webviewMarginTop + actualWebviewHeight));
	}

	protected void toLoaded () {
		super.toLoaded();
		if (noAdView != null) {
			removeView (noAdView);
			noAdView = null;
		}
	}
}
