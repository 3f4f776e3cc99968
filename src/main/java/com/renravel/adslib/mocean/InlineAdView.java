/*
 * Shows an ad of 300 by 50 units, scaled by screen density, centered in a strip 70 units tall that
 * spans the full width. During base construction, onSetup stores the scaled sizes and sends
 * measure, layout and draw to the onLoaded methods. Measuring takes the width the parent offers.
 * Layout centers the ad horizontally within that measured width and vertically within the strip
 * height. init requests an ad once the base configuration is done.
 */
package com.renravel.adslib.mocean;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.adserver.adview.AdServerView;
import com.renravel.adslib.AdManager;

public class InlineAdView extends MoceanAdView {
    
    private final static int BASE_HEIGHT = 70;
    private final static int BASE_AD_HEIGHT = 50;
    private final static int BASE_AD_WIDTH = 300;
    
    private int calculatedWidth;
    private int calculatedHeight;
    private int calculatedAdHeight;
    
    @SuppressWarnings("unused")
    private static final String TAG = "RaftAdView";
    
    public InlineAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InlineAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public InlineAdView(Context context, AdServerView ad) {
        super(context, ad);
    }
    
    public InlineAdView(Context context) {
        super(context);
    }
    
    @Override
    protected AdManager.MoceanAdType getAdType() {
        return AdManager.MoceanAdType.InlineAdType;
    }
    
    @Override
    protected void calculatePreviewDimensions() {
        this.previewHeight = (int) (BASE_HEIGHT * screenDensity);
        this.previewWidth = (int) (BASE_AD_WIDTH * screenDensity);        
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
        
        // At density 2 the strip is 140 pixels tall and the ad is 600 by 100. The casts drop
        // fractional pixels.
        calculatedHeight = (int) (BASE_HEIGHT * screenDensity);
        calculatedAdHeight = (int) (BASE_AD_HEIGHT * screenDensity);
        calculatedWidth = (int) (BASE_AD_WIDTH * screenDensity);
        
        ad.setMaxSizeX(calculatedWidth);
        // The ad is limited to the smaller ad height, not the strip height, which leaves room for
        // the vertical margins.
        ad.setMaxSizeY(calculatedAdHeight);
        ad.setMinimumWidth(calculatedWidth);
        ad.setMinimumHeight(calculatedAdHeight);

    }

    @Override
    public void init() {
        super.init();
        ad.update();
    }

    protected final void onLoadedDraw(Canvas canvas) {
        // Do nothing.
    }
    
    protected final void onLoadedLayout(boolean changed, int l, int t, int r, int b) {
        // At density 1.5 in a view 720 pixels wide, the ad is 450 by 75 inside a 105-pixel strip.
        // The margins are (720-450)/2 = 135 and (105-75)/2 = 15, so the ad spans 135,15 to 585,90.
        // A view narrower than the ad gives a negative margin.
        int horizontalMargin = (getMeasuredWidth() - calculatedWidth) / 2;
        int verticalMargin = (calculatedHeight - calculatedAdHeight) / 2;
        
        ad.layout(horizontalMargin, verticalMargin, 
                calculatedWidth + horizontalMargin, 
                calculatedAdHeight + verticalMargin);
    }

    protected final void onLoadedMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec's size whatever its mode, so the view fills the width the parent offers.
        // The height is always the strip height.
        int calculatedWidth = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(calculatedWidth, calculatedHeight);
    }
    
}
