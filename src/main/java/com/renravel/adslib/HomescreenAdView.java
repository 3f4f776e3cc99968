/*
 * Shows a home-screen image ad with its own dp sizes, 80x70, and a background highlight that
 * follows focus and touch. It overrides the size getters the superclass reads, because the fields
 * declared here only hide the superclass fields. Focus changes and touch down/up events post a
 * BGRunnable that sets OVER_BG as the background or clears it. Both helper classes hold the view
 * weakly. init follows the same order as the banner: section config, then the preload behavior,
 * then the base URL.
 */
package com.renravel.adslib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * HomescreenAd is a Homescreen, money-generating Ad. Use this class to display
 * your Homescreen Ads.
 * 
 * 
 */
public class HomescreenAdView extends ImageAdView {

	private static final String TAG = "HomescreenAdView";
	/**
	 * These hide the superclass fields, so superclass code sees them only through the getter
	 * overrides below.
	 */
	protected int adWidth = 80;
	protected int adHeight = 70;
	protected int previewDisplayWidth = 80;
	protected int previewDisplayHeight = 70;
	private boolean hidden = false;

	/**
	 * Background resource ID used for the highlight, with 0 meaning none; it is public and not
	 * final, so callers can set a drawable.
	 */
	public static int OVER_BG = 0;

	public HomescreenAdView(Context context) {
		super(context);
	}

	public HomescreenAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HomescreenAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setup() {
		super.setup();
		// Attached after super.setup so the highlight listener is in place once the base setup is
		// done.
		this.setOnTouchListener(new BGTouchListener(this));

	}

	@SuppressWarnings("unused")
	@Override
	protected int getAdWidth() {
		return this.adWidth;
	}

	@SuppressWarnings("unused")
	@Override
	protected int getAdHeight() {
		return this.adHeight;
	}

	@Override
	protected int getPreviewWidth() {
		return this.previewDisplayWidth;
	}

	@Override
	protected int getPreviewHeight() {
		return this.previewDisplayHeight;
	}

	@Override
	protected AdManager.AdType getAdType() {
		return AdManager.AdType.HomeScreen;
	}

	@Override
	public void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {

		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			// The background change is posted to run on a later pass of the view's message queue
			// instead of being applied inside the focus callback.
			this.post(new BGRunnable(this, OVER_BG));
		} else {
			this.post(new BGRunnable(this, 0));
		}

	}

	@Override
	public void init() {
		setBackgroundColor(Color.TRANSPARENT);
		this.hidden = true;
		this.config = AdManager.getInstance().configForSection(this.getAdType());

		this.currentBehavior = preloadBehavior;
		this.setOpenXConfigURL(this.config.get("BaseUrl").toString());
	}

	/**
	 * Public wrapper exposing the superclass's tracking-URL requests to callers.
	 */
	public void hitTrackingUrls() {
		super.hitTrackingURLs();
	}

	private static class BGRunnable implements Runnable {

		private int id = 0;
		/**
		 * The view is held weakly, so a queued runnable does not keep it alive on its own.
		 */
		private WeakReference<HomescreenAdView> ref;

		public BGRunnable(HomescreenAdView view, int id) {
			this.ref = new WeakReference(view);
			this.id = id;
		}

		@Override
		public void run() {
			// setBackgroundResource(0) removes the background, and the explicit transparent color
			// then restores the non-highlighted look.
			ref.get().setBackgroundResource(id);
			if (id == 0) {
				ref.get().setBackgroundColor(Color.TRANSPARENT);
			}
			ref.get().invalidate();
		}
	}

	private static class BGTouchListener implements View.OnTouchListener {

		private WeakReference<HomescreenAdView> ref;

		public BGTouchListener(HomescreenAdView v) {
			ref = new WeakReference(v);

		}

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {

			// Only ACTION_DOWN and ACTION_UP change the background; other actions, including
			// ACTION_CANCEL, leave it as it is.
			int action = arg1.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				ref.get().post(new BGRunnable(ref.get(), OVER_BG));
				break;
			case MotionEvent.ACTION_UP:
				ref.get().post(new BGRunnable(ref.get(), 0));
				break;
			}
			// return false so click is still captured.
			ref.get().invalidate();
			// Returning false lets the event continue to normal click handling.
			return false;
		}
	}
}
