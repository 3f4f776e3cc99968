/*
 * Sizes a Mocean banner at a fixed 320 by 50 base size scaled by screenDensity, and switches it
 * between two drawing states. onSetup builds a preload and a loaded DrawingBehavior, each
 * forwarding measure, layout and draw to the matching delegate below, and starts in preload, where
 * the view measures zero height and takes no space. init asks ad to update; onAdLoadSuccess then
 * makes the loaded behavior current and requests layout, so the view measures at full banner
 * height.
 */
package com.renravel.adslib.mocean;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import com.adserver.adview.AdServerView;
import com.renravel.adslib.AdManager;

public class BannerAdView extends MoceanAdView {
	private static final String TAG = "BannerAdView";
	
	private int calculatedWidth;
	private int calculatedHeight;

	/**
	 * Base sizes in density-independent units; at screenDensity 1.5 they give 480 by 75 pixels.
	 */
	private static final int BASE_HEIGHT = 50;
	private static final int BASE_WIDTH = 320;

	private DrawingBehavior preloadBehavior;
	private DrawingBehavior loadedBehavior;

	public BannerAdView (Context context) {
		super (context);
	}
	
	public BannerAdView (Context context, AdServerView reusedAd) {
		super (context, reusedAd);
	}
	
	public BannerAdView (Context context, AttributeSet attrs) {
		super (context, attrs);
	}
	
	public BannerAdView (Context context, AttributeSet attrs, int defaultStyle) {
		super (context, attrs, defaultStyle);
	}
	
	@Override
	protected AdManager.MoceanAdType getAdType () {
		return AdManager.MoceanAdType.BannerAdType;
	}
	
	@Override
	protected void calculatePreviewDimensions () {
		previewHeight = (int)(BASE_HEIGHT * screenDensity);
		previewWidth = (int)(BASE_WIDTH * screenDensity);
	}
	
	@Override
	protected void onSetup () {

		preloadBehavior = new DrawingBehavior () {

			public void onMeasure(int wSpec, int hSpec) {
				BannerAdView.this.onPreloadMeasure(wSpec, hSpec);
			}

			public void onLayout(boolean changed, int l, int t, int r, int b) {
				BannerAdView.this.onPreloadLayout(changed, l, t, r, b);
			}

			public void onDraw(Canvas canvas) {
				BannerAdView.this.onPreloadDraw(canvas);
			}
		};

		loadedBehavior = new DrawingBehavior () {

			public void onMeasure(int wSpec, int hSpec) {
				BannerAdView.this.onLoadedMeasure(wSpec, hSpec);
			}

			public void onLayout(boolean changed, int l, int t, int r, int b) {
				BannerAdView.this.onLoadedLayout(changed, l, t, r, b);
			}

			public void onDraw(Canvas canvas) {
				BannerAdView.this.onLoadedDraw(canvas);
			}
		};

		currentBehavior = preloadBehavior;
		
		// The int cast truncates, so at a density of 1.33 the height is 66 rather than 66.5.
		calculatedHeight = (int)(BASE_HEIGHT * screenDensity);
		calculatedWidth = (int)(BASE_WIDTH * screenDensity);
		
		// Caps and floors ad at the same computed size, so it is asked for exactly one banner
		// size.
		ad.setMaxSizeX (calculatedWidth);
		ad.setMaxSizeY (calculatedHeight);
		
		ad.setMinimumWidth (calculatedWidth);
		ad.setMinimumHeight (calculatedHeight);
	}
	
	public void init () {
		super.init ();
		
		Log.d(TAG, "**** Mocean banner updating!!!");
		ad.update();
	}
	
	protected void onAdLoadSuccess () {
		currentBehavior = loadedBehavior;
		// A new measure pass is needed before the loaded behavior's nonzero height takes effect.
		requestLayout ();
	}
	
	/*********************************** Drawing Delegates ********************/
	
	protected final void onPreloadMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		// Zero height hides the banner until it loads, while onPreloadLayout still lays ad out at
		// full size.
		setMeasuredDimension(calculatedWidth, 0);
	}
	
	protected final void onPreloadDraw (Canvas canvas) {}
	
	protected final void onPreloadLayout (boolean changed, int l, int t, int r, int b) {
		ad.layout (0, 0, calculatedWidth, calculatedHeight);
	}
	
	
	protected final void onLoadedMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension (calculatedWidth, calculatedHeight);
	}
	
	protected final void onLoadedDraw (Canvas canvas) {}
	
	protected final void onLoadedLayout (boolean changed, int l, int t, int r, int b) {
		ad.layout (0, 0, calculatedWidth, calculatedHeight);
	}
}
