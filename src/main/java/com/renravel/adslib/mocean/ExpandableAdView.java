/*
 * Shows an expandable Mocean ad that opens with a toolbar above it, stays open for a set number of
 * seconds, then slides away to a closed banner height. onSetup builds preload, open, closed and
 * edit DrawingBehaviors that forward to the matching delegates, and currentBehavior holds the
 * active one; it also inflates the toolbar and sizes ad for the open state. onAdLoadSuccess calls
 * toOpen, which shifts the view up with a negative top margin, animates it in and schedules
 * toClosed on a Timer. toClosed runs from that timer or the close button, removes the toolbar and
 * animates the view down.
 */
package com.renravel.adslib.mocean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import com.adserver.adview.AdServerView;
import com.renravel.adslib.AdManager;
import com.renravel.adslib.BrandBlastWebViewActivity;
import com.renravel.adslib.R;

import java.util.Timer;
import java.util.TimerTask;

public class ExpandableAdView extends MoceanAdView {

	private static final String TAG = "ExpandableAdView";

	protected View controls;

	protected Timer closeTimer;

	/**
	 * Animation length in milliseconds, used for both opening and closing.
	 */
	private static long ANIMATION_TIME = 300;
	/**
	 * Seconds the ad stays open before closing itself; init may replace it from config, and
	 * because it is static the new value applies to every instance.
	 */
	private static int DEFAULT_DISPLAY_LENGTH = 4;

	protected static int BASE_WIDTH = 320;
	protected static int BASE_CLOSED_HEIGHT = 50;
	protected static int BASE_OPEN_HEIGHT = 150;
	protected static int BASE_CONTROLS_HEIGHT = 40;

	protected int calculatedWidth;
	protected int calculatedClosedHeight;
	protected int calculatedOpenHeight;
	/**
	 * -1 marks the toolbar as not yet measured; onPreloadMeasure fills it in on its first pass.
	 */
	protected int calculatedControlsHeight = -1;
	
	protected int animatingHeight = 0;
	
	protected DrawingBehavior preloadBehavior;
	protected DrawingBehavior openBehavior;
	protected DrawingBehavior closedBehavior;
	protected DrawingBehavior editBehavior;

	/**
	 * Lets onPreloadLayout lay ad out only on the first preload layout pass.
	 */
	protected boolean wasLaidOut = false;

	public ExpandableAdView (Context context) {
		super (context);
	}

	public ExpandableAdView (Context context, AttributeSet attrs) {
		super (context, attrs);
	}

	public ExpandableAdView (Context context, AttributeSet attrs, int defaultStyle) {
		super (context, attrs, defaultStyle);
	}

	public ExpandableAdView (Context context, AdServerView reusedView) {
		super (context, reusedView);
	}

	@Override
	protected AdManager.MoceanAdType getAdType () {
		return AdManager.MoceanAdType.ExpandableAdType;
	}

	@Override
	protected void calculatePreviewDimensions () {
		previewHeight = (int)(BASE_CLOSED_HEIGHT * screenDensity);
		previewWidth = (int)(BASE_WIDTH * screenDensity);
	}

	@Override
	protected void onSetup () {

		preloadBehavior = new DrawingBehavior () {

			public void onMeasure(int wSpec, int hSpec) {
				ExpandableAdView.this.onPreloadMeasure(wSpec, hSpec);
			}

			public void onLayout(boolean changed, int l, int t, int r, int b) {
				ExpandableAdView.this.onPreloadLayout(changed, l, t, r, b);
			}

			public void onDraw(Canvas canvas) {
				ExpandableAdView.this.onPreloadDraw(canvas);
			}
		};

		openBehavior = new DrawingBehavior () {

			public void onMeasure(int wSpec, int hSpec) {
				ExpandableAdView.this.onOpenMeasure(wSpec, hSpec);
			}

			public void onLayout(boolean changed, int l, int t, int r, int b) {
				ExpandableAdView.this.onOpenLayout(changed, l, t, r, b);
			}

			public void onDraw(Canvas canvas) {
				ExpandableAdView.this.onOpenDraw(canvas);
			}
		};

		closedBehavior = new DrawingBehavior () {

			public void onMeasure(int wSpec, int hSpec) {
				ExpandableAdView.this.onClosedMeasure(wSpec, hSpec);
			}

			public void onLayout(boolean changed, int l, int t, int r, int b) {
				ExpandableAdView.this.onClosedLayout(changed, l, t, r, b);
			}

			public void onDraw(Canvas canvas) {
				ExpandableAdView.this.onClosedDraw(canvas);
			}
		};

		editBehavior = new DrawingBehavior () {

			public void onMeasure(int wSpec, int hSpec) {
				ExpandableAdView.this.onEditMeasure(wSpec, hSpec);
			}

			public void onLayout(boolean changed, int l, int t, int r, int b) {
				ExpandableAdView.this.onEditLayout(changed, l, t, r, b);
			}

			public void onDraw(Canvas canvas) {
				ExpandableAdView.this.onEditDraw(canvas);
			}

		};

		// At screenDensity 1.5 these give width 480, closed height 75 and open height 225 pixels.
		calculatedWidth = (int)(screenDensity * BASE_WIDTH);
		calculatedClosedHeight = (int)(screenDensity * BASE_CLOSED_HEIGHT);
		calculatedOpenHeight = (int)(screenDensity * BASE_OPEN_HEIGHT);

		// In the layout editor no toolbar is inflated and ad is not sized; the edit delegates only
		// reserve the closed size.
		if (isInEditMode()) {
			currentBehavior = editBehavior;
			setBackgroundColor (EDIT_BACKGROUND_COLOR);
		} else {

			currentBehavior = preloadBehavior;
			setBackgroundColor (Color.TRANSPARENT);

			controls = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.interstitial_toolbar, null);

			// Both click handlers post their work, so the transition runs on a later pass of the
			// UI thread's message queue rather than inside the click.
			OnClickListener closeClick = new OnClickListener () {
				public void onClick (View arg0) {
					post (new Runnable () {
						public void run () {
							toClosed();
						}
					});
				}
			};
			controls.findViewById(R.id.interstitialCloseBtn).setOnClickListener (closeClick);			

			controls.findViewById(R.id.interstitialLogo).setOnClickListener (new OnClickListener () {
				public void onClick (View v) {
					post (new Runnable () {
						public void run () {
							sendToRenravel ();
						}
					});
				}
			});

			addView (controls);

			// ad is sized for the open state from the start and keeps that size whether the view
			// is open or closed.
			ad.setMinimumHeight (calculatedOpenHeight);
			ad.setMinimumWidth (calculatedWidth);

			ad.setMaxSizeY (calculatedOpenHeight);
			ad.setMaxSizeX (calculatedWidth);

		}
	}

	@Override 
	protected void onAdLoadSuccess () {
		toOpen();
	}

	/**
	 * Load errors are ignored, so the view stays in preload with zero height.
	 */
	@Override 
	protected void onAdLoadError (String msg) {
	}

	public void init () {
		super.init();

		// Only a MinimumAdDisplayTime that parses as an integer is used; any other value is logged
		// and the current length kept.
		if (config != null) {
			Object testConfig = config.get("MinimumAdDisplayTime");
			if (testConfig != null) {
				try {
					DEFAULT_DISPLAY_LENGTH = Integer.parseInt(testConfig.toString());
				} catch (Exception e) {
					Log.d(TAG, "Problem trying to set Minimum display time:", e);
				}
			}
		}
	}

	/************************** Drawing Delegates *************************/

	protected final void onPreloadDraw (Canvas canvas) {}

	protected final void onPreloadLayout (boolean changed, int l, int t, int r, int b) {
		if (!wasLaidOut) {
			wasLaidOut = true;
			// Places ad below where the toolbar will sit, using the height found in
			// onPreloadMeasure, which Android runs before layout.
			ad.layout (0, calculatedControlsHeight, calculatedWidth, calculatedControlsHeight+calculatedOpenHeight);
		}
	}

	protected final void onPreloadMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		// Zero height keeps the unloaded ad from taking space, while controls and ad are still
		// measured so their sizes are ready for layout.
		setMeasuredDimension(calculatedWidth, 0);

		if (calculatedControlsHeight == -1) {
			// Measured once, bounded by the width and the open height; a 60 px toolbar makes
			// calculatedControlsHeight 60.
			controls.measure(MeasureSpec.makeMeasureSpec(calculatedWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(calculatedOpenHeight, MeasureSpec.AT_MOST));
			calculatedControlsHeight = controls.getMeasuredHeight();
			ad.measure(MeasureSpec.makeMeasureSpec(calculatedWidth, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(calculatedOpenHeight, MeasureSpec.AT_MOST));
		}
	}


	protected final void onOpenDraw (Canvas canvas) {}

	protected final void onOpenLayout (boolean changed, int l, int t, int r, int b) {
		controls.layout (0, 0, calculatedWidth, controls.getMeasuredHeight());
		ad.layout (0, calculatedControlsHeight, calculatedWidth, calculatedControlsHeight + calculatedOpenHeight);
	}

	protected final void onOpenMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		// Open height is toolbar plus ad: 60 + 225 = 285 at density 1.5 with a 60 px toolbar.
		setMeasuredDimension (calculatedWidth, calculatedControlsHeight+calculatedOpenHeight);
		ad.measure (MeasureSpec.makeMeasureSpec(calculatedWidth, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(calculatedOpenHeight, MeasureSpec.AT_MOST));
	}

	protected final void onClosedDraw (Canvas canvas) {}

	protected final void onClosedLayout (boolean changed, int l, int t, int r, int b) {
		// The view measures only the closed height, so only the top calculatedClosedHeight pixels
		// of ad fall inside its bounds.
		ad.layout (0, 0, calculatedWidth, calculatedOpenHeight);
	}

	protected final void onClosedMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension (calculatedWidth, calculatedClosedHeight);
	}


	protected final void onEditDraw (Canvas canvas) {}

	protected final void onEditLayout (boolean changed, int l, int t, int r, int b) {}

	protected final void onEditMeasure (int widthMeasureSpec, int heightMeasureSpec) {

		setMeasuredDimension (calculatedWidth, calculatedClosedHeight);
	}	

	/************************** State Transition Delegates ****************/

	private void toOpen () {
		// Repeated load successes do not stack animations or timers.
		if (currentBehavior != openBehavior) {

			try {
				// currentBehavior is set before the cast, so a ClassCastException leaves the open
				// behavior in place with no animation or timer.
				currentBehavior = openBehavior;

				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)getLayoutParams();
				// A negative margin equal to the full open height pulls the view up by its own
				// height, -285 at the sizes above.
				params.topMargin = -(calculatedControlsHeight+calculatedOpenHeight);
				setLayoutParams (params);

				// The view starts drawn 285 px lower, where it sat before the margin change, and
				// slides to its new place.
				TranslateAnimation anim = new TranslateAnimation (0, 0, calculatedControlsHeight+calculatedOpenHeight, 0);
				anim.setDuration (ANIMATION_TIME);
				setAnimation (anim);

				// java.util.Timer runs its task on a background thread, so the task posts toClosed
				// back to the UI thread.
				closeTimer = new Timer ();
				int displayLength = DEFAULT_DISPLAY_LENGTH * 1000;

				closeTimer.schedule (new TimerTask () {

					public void run () {
						post (new Runnable () {
							public void run () {
								toClosed ();
							}
						});
					}

				}, displayLength);
			} catch (ClassCastException e) {
				Log.d(TAG, "Problem opening:",e);
			}
		}
	}

	private void toClosed () {
		// The animationEndListener check drops a close request while a close animation is already
		// underway, as when the button and the timer fire together.
		if (currentBehavior != closedBehavior && animationEndListener == null) {
			if (closeTimer != null) {
				// Cancelled so a manual close does not trigger a second close later.
				closeTimer.cancel();
				closeTimer = null;
			}
			removeView (controls);

			// The behavior and margin reset wait for this listener, so the view keeps its open
			// layout during the slide; clearing the listener lets a later close proceed.
			animationEndListener = new OnAnimationEndListener () {
				public void onAnimationEnd () {
					currentBehavior = closedBehavior;
					try {
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)getLayoutParams();
						params.topMargin = 0;
						setLayoutParams (params);
					} catch (ClassCastException e) { }

					animationEndListener = null;
				}
			};
			// Slides down 100 dp, which is 150 px at density 1.5.
			TranslateAnimation anim = new TranslateAnimation (0, 0, 0, 100 * screenDensity);
			anim.setDuration (ANIMATION_TIME);
			setAnimation (anim);

		}
	}


	/**************************** Linking out ****************************/

	private void sendToRenravel () {

		// getContext must be an Activity or the cast below throws; the result comes back with
		// request code 10.
		Intent i = new Intent (getContext(), BrandBlastWebViewActivity.class);
		i.putExtra(BrandBlastWebViewActivity.URL_KEY, "http://www.vendor.example");
		i.putExtra(BrandBlastWebViewActivity.NAVIGABLE_KEY, true);
		((Activity)getContext()).startActivityForResult (i, 10);
	}

}
