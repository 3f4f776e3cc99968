/*
 * Shows a banner ad as HTML inside a WebView and switches the view's measure, layout and draw
 * handling between preview, preload, measurement and loaded states. setup builds four
 * DrawingBehavior objects that call back into this view and starts with the preview one. init must
 * run after setup because it selects the preload behavior and reads the section config.
 * loadAdImage creates the WebView once, removes third-party tracking blocks from the ad HTML
 * (requesting each distinct image URL in them once) and loads the result. When the page finishes,
 * toLoaded attaches the WebView and switches to the loaded behavior, and link taps are routed
 * through onAdClick by clickThruType.
 */
package com.renravel.adslib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;
import java.util.HashMap;

public class BannerAdView extends AdView {
	private static final String TAG = "BannerAdView";
	/**
	 * Sizes in dp; getMeasurements multiplies them by screen density, so 320x50 at density 2.0
	 * becomes 640x100 pixels.
	 */
	protected int adWidth = 320;
	protected int adHeight = 50;
	/**
	 * These start as dp but getMeasurements overwrites them with pixels, reading them back through
	 * getPreviewWidth/Height, so each call scales them again.
	 */
	protected int previewHeight = 50;
	protected int previewWidth = 320;
	private int baseWidth = 320;
	/**
	 * Zero means the density has not been read yet, and the measure callbacks use that to trigger
	 * getMeasurements.
	 */
	protected float scaleFactor = 0;
	public WebView webview;
	/**
	 * Markers around the third-party tracking blocks that decodeHTML removes.
	 */
	private static final String THIRD_PARTY_TRACKING_TAG = "<!-- 3rdParty_Start -->";
	private static final String THIRD_PARTY_TRACKING_TAG_END = "<!-- 3rdParty_End -->";

	protected DrawingBehavior previewBehavior;
	protected DrawingBehavior preloadBehavior;
	protected DrawingBehavior loadedBehavior;
	protected DrawingBehavior getMeasurementsBehavior;

	public BannerAdView(Context context) {
		super(context);
	}

	public BannerAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setup() {
		super.setup();

		// Preview state: the view is measured to the preview size and draws nothing itself.
		previewBehavior = new DrawingBehavior(this) {
			@Override
			public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				((BannerAdView) ref.get()).onInitMeasure(widthMeasureSpec,
						heightMeasureSpec);
			}

			@Override
			public void onLayout(boolean changed, int l, int t, int r, int b) {
				((BannerAdView) ref.get()).onNormalLayout(changed, l, t, r, b);
			}

			@Override
			public void onDraw(Canvas canvas) {
				((BannerAdView) ref.get()).onInitDraw(canvas);
			}
		};

		// Preload state: the view measures to zero height, so it takes no vertical space before
		// the ad loads.
		preloadBehavior = new DrawingBehavior(this) {
			@Override
			public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				((BannerAdView) ref.get()).onPreloadMeasure(widthMeasureSpec,
						heightMeasureSpec);
			}

			@Override
			public void onLayout(boolean changed, int l, int t, int r, int b) {
				((BannerAdView) ref.get()).onNormalLayout(changed, l, t, r, b);
			}

			@Override
			public void onDraw(Canvas canvas) {
				((BannerAdView) ref.get()).onPreloadDraw(canvas);
			}
		};

		// Loaded state: the WebView is laid out at the full ad size.
		loadedBehavior = new DrawingBehavior(this) {
			@Override
			public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				((BannerAdView) ref.get()).onLoadedMeasure(widthMeasureSpec,
						heightMeasureSpec);
			}

			@Override
			public void onLayout(boolean changed, int l, int t, int r, int b) {
				((BannerAdView) ref.get()).onLoadedLayout(changed, l, t, r, b);
			}

			@Override
			public void onDraw(Canvas canvas) {
				((BannerAdView) ref.get()).onLoadedDraw(canvas);
			}
		};

		// Measurement state: each measure pass also calls loadAdImage.
		getMeasurementsBehavior = new DrawingBehavior(this) {
			@Override
			public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				Log.d(TAG, "onGetMeasurementsMeasure");
				((BannerAdView) ref.get()).onGetMeasurementsMeasure(
						widthMeasureSpec, heightMeasureSpec);
			}

			@Override
			public void onLayout(boolean changed, int l, int t, int r, int b) {
				((BannerAdView) ref.get()).onNormalLayout(changed, l, t, r, b);
			}

			@Override
			public void onDraw(Canvas canvas) {
				((BannerAdView) ref.get()).onPreloadDraw(canvas);
			}
		};

		this.currentBehavior = previewBehavior;
	}

	@Override
	public void init() {
		setBackgroundColor(Color.TRANSPARENT);
		this.currentBehavior = preloadBehavior;
		this.config = AdManager.getInstance().configForSection(this.getAdType());
		this.setOpenXConfigURL(this.config.get("BaseUrl").toString());
	}

	protected void getMeasurements() {
		// Density converts dp to pixels, so density 1.5 turns 320x50 into 480x75.
		scaleFactor = this.getContext().getResources().getDisplayMetrics().density;

		actualWidth = (int) (this.getAdWidth() * scaleFactor);
		actualHeight = (int) (this.getAdHeight() * scaleFactor);

		this.previewWidth = (int) (this.getPreviewWidth() * scaleFactor);
		this.previewHeight = (int) (this.getPreviewHeight() * scaleFactor);
	}

	/**
	 * Subclasses override these getters to supply their own sizes, because a subclass field with
	 * the same name hides this one rather than replacing it.
	 */
	protected int getAdWidth() {
		return this.adWidth;
	}

	protected int getAdHeight() {
		return this.adHeight;
	}

	protected int getPreviewWidth() {
		return this.previewWidth;
	}

	protected int getPreviewHeight() {
		return this.previewHeight;
	}

	@Override
	protected AdManager.AdType getAdType() {
		return AdManager.AdType.Banner;
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before its reference is cleared, and the behaviors are dropped,
		// so nothing should measure or draw through them afterwards.
		super.onDestroy();
		if (this.webview != null) {
			this.webview.destroy();
		}
		this.webview = null;
		this.preloadBehavior = null;
		this.previewBehavior = null;
		this.loadedBehavior = null;
		this.getMeasurementsBehavior = null;
	}

	protected void onLoadedLayout(boolean changed, int l, int t, int r, int b) {
		// Places the WebView at the top-left at full pixel size, whatever bounds are passed in.
		this.webview.layout(0, 0, this.actualWidth, this.actualHeight);
	}

	protected void onInitMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// The superclass measure runs first, and setMeasuredDimension then overrides its result
		// with the preview size.
		super.onNormalMeasure(widthMeasureSpec, heightMeasureSpec);
		if (scaleFactor == 0)
			getMeasurements();
		this.setMeasuredDimension(previewWidth, this.previewHeight);
	}

	protected void onPreloadMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onNormalMeasure(widthMeasureSpec, heightMeasureSpec);
		if (scaleFactor == 0)
			getMeasurements();
		// Full width but zero height keeps the view collapsed until the ad has loaded.
		this.setMeasuredDimension(this.actualWidth, 0);
	}

	protected void onLoadedMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// The superclass measure and the density lookup run only on the first pass, and later
		// passes reuse the cached pixel sizes.
		if (scaleFactor == 0) {
			super.onNormalMeasure(widthMeasureSpec, heightMeasureSpec);
			getMeasurements();
		}
		this.setMeasuredDimension(this.actualWidth, this.actualHeight);
	}

	protected void onGetMeasurementsMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		if (scaleFactor == 0) {
			super.onNormalMeasure(widthMeasureSpec, heightMeasureSpec);
			getMeasurements();
		}
		this.setMeasuredDimension(this.actualWidth, this.actualHeight);
		// Runs on every measure pass in this state; the existing WebView is reused, but the HTML
		// is reloaded each time.
		this.loadAdImage();
	}

	protected void onInitDraw(Canvas canvas) {

	}

	protected void onPreloadDraw(Canvas canvas) {

	}

	protected void onLoadedDraw(Canvas canvas) {

	}

	/**
	 * Called from onPageFinished; the parent check stops the WebView being added twice on repeated
	 * loads, and requestLayout lets the parent pick up the new loaded size.
	 */
	protected void toLoaded() {
		this.currentBehavior = loadedBehavior;
		if (webview.getParent() == null)
			this.addView(webview);
		if (this.getParent() != null)
			getParent().requestLayout();
	}

	@Override
	protected void loadAdImage() {
		Log.d(TAG, "loadAdImage");
		try {
			// Nothing loads unless the config's Ad flag is true; any exception, including a
			// missing key, is logged and dropped.
			if (openXConfig.getBoolean("Ad") == true) {

				if (webview == null) {
					getMeasurements();
					webview = new WebView(getContext());
					// setInitialScale takes a percentage, so density 2.0 gives 200.
					webview.setInitialScale((int) (scaleFactor * 100));
					webview.setBackgroundColor(Color.TRANSPARENT);
					WebSettings webviewSettings = this.webview.getSettings();
					webviewSettings.setJavaScriptEnabled(true);
					webview.setWebViewClient(new WebViewClient() {
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,
								String url) {
							// Every link the ad tries to open goes to onAdClick, and returning
							// true keeps the WebView itself from navigating.
							BannerAdView.this.onAdClick(url);
							return true;
						}

						@Override
						public void onPageFinished(WebView view, String url) {

							// After onDestroy the webview field is null, so toLoaded would throw
							// here; that exception is ignored.
							try {
								BannerAdView.this.toLoaded();
							} catch (NullPointerException e) {

							}
						}
					});
				}
				try {
					String html = decodeHTML(openXConfig.getString("Html"));
					// The cleaned HTML is loaded with about:blank as its base URL and UTF-8
					// encoding.
					webview.loadDataWithBaseURL("about:blank", html,
							"text/html", "utf-8", null);
				} catch (Exception e) {
					Log.d(TAG, "Exception decoding HTML:", e);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception? ", e);
		}
	}

	protected void onAdClick(String url) {
		// The click is registered before the URL is rewritten or routed.
		AdManager.getInstance().registerAdClick(clickThruType);

		try {
			// If a replacement value is null, replace throws; the error is logged and the URL
			// opens with whatever substitutions were already made.
			url = url.replace("__UDID__", AdManager.getInstance().getUdid());
			url = url.replace("__FROMAPP__",
					AdManager.getInstance().packageName);
		} catch (Exception e) {
			Log.d(TAG, "Problem while replacing UDID or from_app:", e);
		}

		// BrandBlast and InternalWeb both open BrandBlastWebViewActivity, navigable or not, Video
		// opens VideoActivity, and any other type goes to the system chooser. Each activity is
		// started from the parent view's context cast to Activity, with request code 10.
		if (clickThruType == AdManager.ClickThruType.BrandBlast) {
			Intent i = new Intent(getContext(),
					BrandBlastWebViewActivity.class);
			i.putExtra(BrandBlastWebViewActivity.URL_KEY, url);
			i.putExtra(BrandBlastWebViewActivity.NAVIGABLE_KEY, true);
			((Activity) ((View) this.getParent()).getContext())
					.startActivityForResult(i, 10);

		} else if (clickThruType == AdManager.ClickThruType.InternalWeb) {
			Intent i = new Intent(getContext(),
					BrandBlastWebViewActivity.class);
			i.putExtra(BrandBlastWebViewActivity.URL_KEY, url);
			i.putExtra(BrandBlastWebViewActivity.NAVIGABLE_KEY, false);
			((Activity) ((View) this.getParent()).getContext())
					.startActivityForResult(i, 10);

		} else if (clickThruType == AdManager.ClickThruType.Video) {
			Intent intent = new Intent(this.getContext(), VideoActivity.class);
			intent.putExtra("extraVideoUrl", url);
			((Activity) ((View) this.getParent()).getContext())
					.startActivityForResult(intent, 10);
		} else {
			// ACTION_VIEW wrapped in a chooser, so the user picks the app that opens the link.
			Intent i = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse(url));
			((View) this.getParent()).getContext().startActivity(
					Intent.createChooser(i, "View Link"));

		}
	}

	/**
	 * decodeHTML removes all third party tracking blocks, hitting the image
	 * URLs found inside them.
	 * 
	 * @param html
	 *            originally returned from the ad server
	 * @return returns HTML without third party code.
	 * @throws Exception
	 */
	protected String decodeHTML(String html) throws Exception {

		// The one-argument decode uses the platform default charset and turns '+' into spaces
		// before the markers are searched.
		html = URLDecoder.decode(html);
		int trackingTagLength = THIRD_PARTY_TRACKING_TAG_END.length();
		// Shared across all blocks in this call, so an image tag repeated in several blocks is
		// requested once.
		HashMap hit = new HashMap();
		// Each pass searches from the start again because the found block is removed. For example,
		// "a<!-- 3rdParty_Start -->x<!-- 3rdParty_End -->b" becomes "ab".
		for (int index = html.indexOf(THIRD_PARTY_TRACKING_TAG); index != -1; index = html
				.indexOf(THIRD_PARTY_TRACKING_TAG)) {
			// The end marker is searched from the start of the string, not from index.
			int endIndex = html.indexOf(THIRD_PARTY_TRACKING_TAG_END);
			String tag = THIRD_PARTY_TRACKING_TAG;
			// With no end marker, only the start marker itself is removed, so the loop still moves
			// forward.
			if (endIndex != -1) {
				tag = html.substring(index, endIndex + trackingTagLength);
				hackThirdParty(tag, hit);
			}
			// replace removes every identical copy of the block at once.
			html = html.replace(tag, "");
		}
		return html;
	}

	/**
	 * Cuts each <img ...> tag out of a tracking block, undoes JavaScript-style escaping, and
	 * requests its source URL once per distinct tag in hit.
	 */
	protected void hackThirdParty(String tag, HashMap hit) {
		int start = tag.indexOf("<img");
		String imgTag;
		for (; start != -1; start = tag.indexOf("<img")) {
			int end = tag.indexOf(">", start);
			imgTag = tag.substring(start, end + 1);
			tag = tag.replace(imgTag, "");
			// Unescaping \", \' and \/ lets extractAndHitURL find a normal src attribute, and the
			// unescaped text is the key used to skip duplicates.
			imgTag = imgTag.replace("\\\"", "\"");
			imgTag = imgTag.replace("\\'", "'");
			imgTag = imgTag.replace("\\/", "/");
			if (hit.get(imgTag) == null) {
				hit.put(imgTag, new Boolean(true));
				extractAndHitURL(imgTag);
			}
		}
	}

	protected void extractAndHitURL(String tag) {
		String srcAtt = "src=\"";
		int end;
		int start = tag.indexOf(srcAtt);
		// The source may be single-quoted; an image without one is not hit.
		if (start == -1) {
			srcAtt = "src='";
			start = tag.indexOf(srcAtt);
		}
		if (start == -1) {
			return;
		}
		// charAt(4) is the opening quote character, so the URL ends at the matching quote; <img
		// src='t.gif'> yields t.gif.
		end = tag.indexOf(srcAtt.charAt(4), start + srcAtt.length());
		String url = tag.substring(start + srcAtt.length(), end);
		AdManager.getInstance().hitTrackingURL(url);

	}
}
