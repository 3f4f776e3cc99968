/*
 * Shows an ad of 320 by 150 units, scaled by density, as a launch image that cannot be touched,
 * and reports the result to an ImageDisplayListener. The base class's page-progress and
 * download-error callbacks reach onAdLoadSuccess and onAdLoadError. These forward to the listener
 * as onImageDisplay or onImageFail. onSetup runs during base construction: it fixes the size,
 * sends measure, layout and draw to the onLoaded methods, and blocks every touch on the ad. Its
 * custom parameters leave out the section entry.
 */
package com.renravel.adslib.mocean;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.adserver.adview.AdServerView;
import com.renravel.adslib.AdManager;
import com.renravel.adslib.ILaunchAd;
import com.renravel.adslib.ImageDisplayListener;

import java.util.Hashtable;

public class LoadingAdView extends MoceanAdView implements ILaunchAd {
    
    private final static int BASE_HEIGHT = 150;
    private final static int BASE_WIDTH = 320;
    
    private int calculatedWidth;
    private int calculatedHeight;
    
    private DrawingBehavior loadedBehavior;
    private ImageDisplayListener listener;
    
    /**
     * Fixed at 4 and returned by getDisplayTime. No setter in this class changes it.
     */
    private int displayTime = 4;
    
    @SuppressWarnings("unused")
    private static final String TAG = "LoadingAdView";
    

    
    public LoadingAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoadingAdView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    
    public LoadingAdView(Context context, AdServerView ad) {
        super(context, ad);
    }
    
    public LoadingAdView(Context context) {
        super(context);
    }
    
    @Override
    protected AdManager.MoceanAdType getAdType() {
        return AdManager.MoceanAdType.LoadingAdType;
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
        
        // At density 2 this gives 640 by 300 pixels. The casts drop fractions.
        calculatedHeight = (int) (BASE_HEIGHT * screenDensity);
        calculatedWidth = (int) (BASE_WIDTH * screenDensity);
        
        ad.setMaxSizeX(calculatedWidth);
        ad.setMaxSizeY(calculatedHeight);
        ad.setMinimumWidth(calculatedWidth);
        ad.setMinimumHeight(calculatedHeight);
        
        ad.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //Ignore clicks on the ad.
            }
        });
        // onSetup runs after the base class set its touch listener, so this one replaces the
        // listener that consumed only moves. Because it returns true for every event, the ad
        // view's own touch handling never runs, so the ad cannot be tapped or scrolled.
        ad.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Consume every touch so the WebView doesn't handle it.
                return true;
            }
        });
        
    }
    
    @Override
    protected void onAdLoadSuccess() {
        // Reached when page progress first reaches 100. The listener is called directly, so set it
        // through setImageDisplayListener before the ad loads.
        listener.onImageDisplay();
    }
    
    @Override
    protected void onAdLoadError(String errorMsg) {
        // Reached from the base class on ad download errors and when init fails to configure the
        // ad.
        listener.onImageFail();
    }
    
    @Override
    public void init() {
        // Unlike HomescreenAdView and InlineAdView, this does not call ad.update() after the base
        // init.
        super.init();
    }

    protected final void onLoadedDraw(Canvas canvas) {
        // Do nothing.
    }
    
    protected final void onLoadedLayout(boolean changed, int l, int t, int r, int b) {
        // Pins the ad to the top-left corner at the fixed size, whatever bounds are passed in.
        ad.layout(0, 0, calculatedWidth, calculatedHeight);
    }

    protected final void onLoadedMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(calculatedWidth, calculatedHeight);
    }

    @Override
    public int getDisplayTime() {
        return displayTime;
    }

    @Override
    public void setImageDisplayListener(ImageDisplayListener l) {
        listener = l;
    }

    @Override
    protected void setCustomParams() {
        // Sends the same parameters as the base version except the section entry, so requests from
        // this view carry only the library version and the app package name.
        final Hashtable<String, String> customParams = new Hashtable<String, String>();
        customParams.put("adlib", AdManager.AD3_BRIDGE_VERSION);
        customParams.put("appname", AdManager.getInstance().packageName);
        ad.setCustomParameters(customParams);
    }
    
}
