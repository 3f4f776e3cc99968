/*
 * Once the section is set and init has run, loadOpenXConfig fills in the URL and fetches it
 * through AdMediaCache. The answer comes back on the main thread to onTextLoadSuccess, where JSON
 * with Ad true sets clickThruType, starts the subclass's loadAdImage and reports each tracking
 * URL. Until a subclass puts a behavior in currentBehavior, the view measures as 0 by 0 and lays
 * out and draws nothing; onDestroy returns it to that state.
 */
package com.renravel.adslib;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the OpenX-style ads. The view registers with the ad manager when created; init reads
 * the section settings, and loadOpenXConfig fetches the section's ad JSON (Ad, Html,
 * Click_Action, Tracking). Measure, layout and draw go through currentBehavior.
 */
public abstract class AdView extends ViewGroup implements Initable,
		AdMediaCache.OnTextLoadListener {

	private static final String TAG = "AdView";

	protected HashMap<String, Object> config;
	protected JSONObject openXConfig;
	protected String openXURL;
	protected String sectionName;
	protected AdManager.ClickThruType clickThruType;
	protected int actualWidth;
	protected int actualHeight;

	protected DrawingBehavior currentBehavior;

	public AdView(Context context) {
		super(context);
		create();
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		create();
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		create();
	}

	/**
	 * setWillNotDraw(false) is needed because a ViewGroup skips onDraw by default, and the
	 * behaviors' onDraw would then never run. In the layout editor the view is not registered, so
	 * AdManager.initCurrentAds never starts it.
	 */
	private void create() {
		setWillNotDraw(false);
		setup();
		if (!isInEditMode()) {
			AdManager.getInstance().registerAd(this);
		}
	}

	/**
	 * Subclasses build their drawing behaviors here and pick the first one.
	 */
	public void setup() {
	}

	public abstract void init();

	protected abstract AdManager.AdType getAdType();

	public void setSectionName(String s) {
		sectionName = s;
	}

	public void setOpenXConfigURL(String s) {
		openXURL = s;
	}

	/**
	 * Requests the ad JSON; __RANDOM__ and __SECTIONNAME__ in the URL are filled in.
	 */
	public void loadOpenXConfig() {
		// Needs openXURL and sectionName set first: a null in either throws before the catch,
		// which only handles a malformed URL. Each placeholder is replaced everywhere it appears,
		// e.g. section "Top News" turns s=__SECTIONNAME__ into s=Top+News.
		try {
			String fullURL = openXURL.replace("__RANDOM__", getRandomString());
			fullURL = fullURL.replace("__SECTIONNAME__", URLEncoder.encode(sectionName));
			AdMediaCache.getInstance().asyncTextfileForURL(new URL(fullURL), this);
		} catch (MalformedURLException e) {
			Log.d(TAG, "Bad ad URL", e);
		}
	}

	/**
	 * Bad JSON, or a Click_Action that names no ClickThruType, throws into the catch, so neither
	 * the image load nor the tracking hits happen; a missing or false Ad does nothing.
	 */
	public void onTextLoadSuccess(String txt) {
		try {
			openXConfig = new JSONObject(txt);
			if (openXConfig.optBoolean("Ad")) {
				clickThruType = AdManager.getClickThruTypeForKey(openXConfig.getString("Click_Action"));
				loadAdImage();
				hitTrackingURLs();
			}
		} catch (Exception e) {
			Log.d(TAG, "Bad ad config", e);
		}
	}

	public void onTextLoadFail() {
	}

	protected abstract void loadAdImage();

	/**
	 * Hits every URL in the ad JSON's Tracking list.
	 */
	protected void hitTrackingURLs() {
		JSONArray urls = (openXConfig == null) ? null : openXConfig.optJSONArray("Tracking");
		if (urls != null) {
			for (int i = 0; i < urls.length(); i++) {
				AdManager.getInstance().hitTrackingURL(urls.optString(i));
			}
		}
	}

	public static String getRandomString() {
		return String.valueOf(Math.abs(new Random().nextLong()));
	}

	/**
	 * With currentBehavior null, onMeasure reports 0 by 0 and layout and draw do nothing.
	 */
	protected void onDestroy() {
		removeAllViews();
		currentBehavior = null;
		config = null;
		openXConfig = null;
	}

	protected void onNormalMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Each child fills the whole view in the view's own coordinates: for l=0, t=50, r=320, b=100
	 * every child gets layout(0, 0, 320, 50).
	 */
	protected void onNormalLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (currentBehavior == null) {
			setMeasuredDimension(0, 0);
		} else {
			currentBehavior.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (currentBehavior != null) {
			currentBehavior.onLayout(changed, l, t, r, b);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (currentBehavior != null) {
			currentBehavior.onDraw(canvas);
		}
	}
}
