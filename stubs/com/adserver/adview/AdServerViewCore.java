// Stand-in for the Mocean ad SDK's AdServerViewCore (com.adserver.adview), which is not available:
// a WebView that takes the settings the app's Mocean views give it, shows a placeholder ad on
// update() and reports its load, and passes a click on the ad to the click listener.
package com.adserver.adview;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Hashtable;

public class AdServerViewCore extends WebView {

	/** Where the placeholder ad's link points: the stand-in ad server's Mocean click redirect. */
	public static final String CLICK_URL = "http://127.0.0.1:8803/mocean/click?zone=";

	public interface OnAdDownload {
		public void begin();

		public void end();

		public void error(String msg);
	}

	public interface OnAdClickListener {
		public void click(String url);
	}

	protected int site;
	protected int zone;
	protected int maxSizeX;
	protected int maxSizeY;
	protected int defaultImage;
	protected String carrier;
	protected String keywords;
	protected boolean locationDetection;
	protected Hashtable<String, String> customParameters;
	private OnAdDownload onAdDownload;
	private OnAdClickListener onAdClickListener;
	private WebChromeClient chromeClient;

	public AdServerViewCore(Context context) {
		super(context);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (onAdClickListener != null) {
					onAdClickListener.click(url);
				}
				return true;
			}
		});
	}

	public void setSite(int site) {
		this.site = site;
	}

	public void setZone(int zone) {
		this.zone = zone;
	}

	public void setMaxSizeX(int x) {
		maxSizeX = x;
	}

	public void setMaxSizeY(int y) {
		maxSizeY = y;
	}

	public void setDefaultImage(int resId) {
		defaultImage = resId;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setLocationDetection(boolean on) {
		locationDetection = on;
	}

	public void setCustomParameters(Hashtable<String, String> params) {
		customParameters = params;
	}

	public void setOnAdDownload(OnAdDownload l) {
		onAdDownload = l;
	}

	public void setOnAdClickListener(OnAdClickListener l) {
		onAdClickListener = l;
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		chromeClient = client;
		super.setWebChromeClient(client);
	}

	/**
	 * Loads the placeholder ad for the site and zone on the view's thread, then reports progress
	 * 100; a view with no site or zone reports an error instead.
	 */
	public void update() {
		post(new Runnable() {
			public void run() {
				if (onAdDownload != null) {
					onAdDownload.begin();
				}
				if (site <= 0 || zone <= 0) {
					if (onAdDownload != null) {
						onAdDownload.error("No site or zone");
					}
					return;
				}
				String section = (customParameters == null) ? null : customParameters.get("section");
				String html = "<html><body style='margin:0;background:#2E7D32'><a href='" + CLICK_URL + zone
						+ "' style='color:#FFFFFF;font:bold 16px sans-serif'>Ad: site " + site + " zone " + zone
						+ (section == null ? "" : " " + section) + "</a></body></html>";
				loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				if (chromeClient != null) {
					chromeClient.onProgressChanged(AdServerViewCore.this, 100);
				}
				if (onAdDownload != null) {
					onAdDownload.end();
				}
			}
		});
	}
}
