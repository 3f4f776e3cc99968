/*
 * Shows an ad in a fixed box of 80 by 70 units, scaled by screen density, both in the layout
 * preview and when live. During base construction, onSetup installs a behavior that sends measure,
 * layout and draw to the onLoaded methods. It also limits the ad view to the same box. Ad clicks
 * are ignored, and init requests an ad once the base configuration is done.
 */
package com.renravel.adslib.mocean;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.adserver.adview.AdServerView;
import com.adserver.adview.AdServerViewCore;
import com.renravel.adslib.AdManager;

public class HomescreenAdView extends MoceanAdView {

    private final static int BASE_HEIGHT = 70;
    private final static int BASE_WIDTH = 80;
    
    private int calculatedWidth;
    private int calculatedHeight;
    
    @SuppressWarnings("unused")
    private static final String TAG = "HomescreenAdView";
    
    
    public HomescreenAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomescreenAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public HomescreenAdView(Context context, AdServerView ad) {
        super(context, ad);
    }
    
    public HomescreenAdView(Context context) {
        super(context);
    }
    
    @Override
    protected AdManager.MoceanAdType getAdType() {
        return AdManager.MoceanAdType.InlineAdType;
    }
    
    @Override
    protected void calculatePreviewDimensions() {
        this.previewHeight = (int) (BASE_HEIGHT * screenDensity);
        this.previewWidth = (int) (BASE_WIDTH * screenDensity);
    }
    
    @Override
    protected void onSetup() {
        
        currentBehavior = new DrawingBehavior() {
            @Override
            public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                onLoadedMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            
            @Override
            public void onLayout(boolean changed, int l, int t, int r, int b) {
                onLoadedLayout(changed, l, t, r, b);
            }

            @Override
            public void onDraw(Canvas canvas) {
                onLoadedDraw(canvas);
            }
        };
        
        // The casts drop fractions. At density 1.5 the box is 120 by 105 pixels. At 1.33 the
        // height of 93.1 becomes 93.
        calculatedHeight = (int) (BASE_HEIGHT * screenDensity);
        calculatedWidth = (int) (BASE_WIDTH * screenDensity);
        
        ad.setMaxSizeX(calculatedWidth);
        ad.setMaxSizeY(calculatedHeight);
        ad.setMinimumWidth(calculatedWidth);
        ad.setMinimumHeight(calculatedHeight);
        // This replaces the click handler the base class set, which resolves redirects, so tapping
        // this ad opens nothing.
        ad.setOnAdClickListener(new AdServerViewCore.OnAdClickListener() {
            @Override
            public void click(String arg0) {
                // Do nothing. Replaces the click handling set up in MoceanAdView.
            }});

    }

    @Override
    public void init() {
        super.init();
        // The ad is fetched only after super.init has made the view visible and applied the custom
        // parameters and the offline image.
        ad.update();
    }

    protected final void onLoadedDraw(Canvas canvas) {
        // Do nothing.
    }
    
    protected final void onLoadedLayout(boolean changed, int l, int t, int r, int b) {
        // Pins the ad to the top-left corner at the computed size and ignores the bounds the
        // parent passed in.
        ad.layout(0, 0, calculatedWidth, calculatedHeight);
    }

    protected final void onLoadedMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reports the fixed size whatever the parent's measure specs allow.
        setMeasuredDimension(calculatedWidth, calculatedHeight);
    }
    
}
