/*
 * A view group that hosts an AdServerView ad. It configures the ad from the per-section config and
 * routes measure, layout and draw through a swappable DrawingBehavior. Each constructor ends in
 * setup. In the layout editor, setup shows a preview label. Otherwise it hides the view, looks up
 * the config, creates or adopts the ad and wires its listeners. Then the subclass's onSetup sizes
 * the ad and installs its behavior. Calling init later makes the view visible and applies the
 * parameters and the offline image. Clicks on the ad are followed through redirects and opened
 * according to their URI scheme.
 */
package com.renravel.adslib.mocean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.adserver.adview.AdServerView;
import com.adserver.adview.AdServerViewCore;
import com.renravel.adslib.AdManager;
import com.renravel.adslib.AdManagerAbstractor;
import com.renravel.adslib.BrandBlastWebViewActivity;
import com.renravel.adslib.HttpRedirectResolver;
import com.renravel.adslib.Initable;
import com.renravel.adslib.VideoActivity;

import java.util.HashMap;
import java.util.Hashtable;

public abstract class MoceanAdView extends ViewGroup implements Initable {
    
    private static final String TAG = "MoceanAdView";
    
    protected static final int EDIT_BACKGROUND_COLOR = 0xff666666;
    /**
     * Section config from AdManager. setup reads SiteId and ZoneId from it, and init reads
     * OfflineAdImage. It stays null when the lookup finds nothing.
     */
    protected HashMap<?, ?> config;
    /**
     * The hosted ad. It is either created in setup when a config exists, or it is the instance
     * passed to the constructor that takes an AdServerView, such as one detached from another view
     * with removeAd.
     */
    protected AdServerView ad;
    /**
     * Pixels per density-independent unit. calculatePreviewDimensions and onSetup multiply their
     * base sizes by it.
     */
    protected float screenDensity;
    protected int previewHeight;
    protected int previewWidth;
    protected String sectionName;
    private TextView previewText;
    
    protected OnAnimationEndListener animationEndListener;
    
    /**
     * The target of onMeasure, onLayout and onDraw. It is set to the preview behavior in edit
     * mode, or by the subclass's onSetup otherwise.
     */
    protected DrawingBehavior currentBehavior;
    
    public MoceanAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttrs(attrs);
        setup(null);
    }

    public MoceanAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttrs(attrs);
        setup(null);
    }
    
    public MoceanAdView(Context context, AdServerView ad) {
        super(context);
        setup(ad);
    }
    
    public MoceanAdView(Context context) {
        super(context);
        setup(null);
    }
    
    protected abstract AdManager.MoceanAdType getAdType();
    
    protected abstract void calculatePreviewDimensions();
    
    protected abstract void onSetup();

    /**
     * Hook for reading XML attributes. The attribute constructors call it before setup; the base
     * version reads nothing.
     */
    protected void parseAttrs(AttributeSet attrs) {
        //Do Nothing.
    };

    protected final void setup(AdServerView ad) {
        // Must come first, because calculatePreviewDimensions and onSetup scale their sizes by
        // this value.
        screenDensity = getContext().getResources().getDisplayMetrics().density;
        calculatePreviewDimensions();
        
        // isInEditMode is true inside layout preview tools. There, no ad is fetched, and the class
        // name is shown sized to the preview dimensions.
        if (isInEditMode()) {
            
            setBackgroundColor(0xAAAAAAAA);
            
            currentBehavior = new DrawingBehavior() {
                @Override
                public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    onPreviewMeasure(widthMeasureSpec, heightMeasureSpec);
                }

                @Override
                public void onLayout(boolean changed, int l, int t, int r, int b) {
                    onPreviewLayout(changed, l, t, r, b);
                }

                @Override
                public void onDraw(Canvas canvas) {
                    //Do nothing.
                }
            };
            
            TextView tv = new TextView(getContext());
            tv.setText(getClass().getName());
            tv.setTextColor(Color.BLACK);
            addView(tv);
            previewText = tv;
            
        } else {
            
            setBackgroundColor(Color.TRANSPARENT);
            // The view stays hidden until init, and any failure below leaves it gone.
            setVisibility(View.GONE);
            
            try {
                // This runs during construction, before setSectionName can be called on this
                // instance, so the section used is whatever parseAttrs has set.
                config = AdManager.getInstance().configForSection(getAdType(), sectionName);

                if (config == null) {
                    // No ad is created on this path, so ad stays null and onSetup is not run.
                    onAdLoadError("Config is null.");
                } else {
                    if (AdManagerAbstractor.manager != null) {
                        AdManagerAbstractor.manager.registerAd(this);
                    }
                    
                    // Integer.parseInt throws if SiteId or ZoneId is missing or not numeric. The
                    // catch below then leaves the view hidden, and the ad is never added.
                    this.ad = (ad == null) ? new AdServerView(getContext()) : ad;
                    this.ad.setSite(Integer.parseInt(config.get("SiteId").toString()));
                    this.ad.setZone(Integer.parseInt(config.get("ZoneId").toString()));

                    this.ad.setOnAdDownload(new AdServerViewCore.OnAdDownload() {

                        @Override
                        public void error(String arg0) {
                            Log.d(TAG, "Error downloading ad: " + arg0);
                            onAdLoadError(arg0);
                        }

                        @Override
                        public void end() {
                            //Do nothing.
                        }

                        @Override
                        public void begin() {
                            //Do nothing.
                        }
                    });

                    this.ad.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int newProgress) {
                            Log.d(TAG, "Ad load progress: " + newProgress);
                            // Swapping in a plain client stops further progress callbacks, so
                            // onAdLoadSuccess fires once, for the first complete load.
                            if (newProgress == 100) {
                                MoceanAdView.this.ad.setWebChromeClient(new WebChromeClient());
                                onAdLoadSuccess();
                            }
                        }
                    });

                    this.ad.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            // Returning true consumes only move events. The ad's own handling
                            // never sees drags, while taps and other actions still reach it.
                            return (event.getAction() == MotionEvent.ACTION_MOVE);
                        }
                    });

                    this.ad.setOnAdClickListener(new AdServerViewCore.OnAdClickListener() {
                        @Override
                        public void click(String url) {
                            // Click URLs are followed through redirects before deciding how to
                            // open them. The final URI arrives in onAdRedirectResolved.
                            final HttpRedirectResolver resolver = new HttpRedirectResolver();
                            
                            resolver.setOnRedirectListener(new HttpRedirectResolver.OnRedirectListener() {
                                @Override
                                public void onRedirect(Uri resolvedUri) {
                                    onAdRedirectResolved(resolvedUri);
                                }
                            });
                            
                            resolver.execute(Uri.parse(url));
                        }
                    });
                    
                    this.ad.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

                    this.ad.setLocationDetection(AdManager.getInstance().useLocation());

                    // Runs after every base listener is set, so a subclass can replace them, and
                    // before addView. Fields a subclass assigns here are written inside the
                    // superclass constructor, so they must have no field initializers, which would
                    // reset them afterwards.
                    onSetup();
                    addView(this.ad);
                }
            } catch (Exception e) {
                //leave hidden if we had an error. 
            }
        }
    };
    
    protected void onAdLoadSuccess() {
        //Derived classes to override.
    };
    
    protected void onAdLoadError(String error) {
        //Derived classes to override.
    };
    
    protected void onAdRedirectResolved(Uri uri) {
        try {
            String scheme = uri.getScheme();
            String url = uri.toString();
            Intent i;
            
            if (scheme.equals("http")) {
                i = new Intent(getContext(), BrandBlastWebViewActivity.class);
                i.putExtra(BrandBlastWebViewActivity.URL_KEY, url);
                i.putExtra(BrandBlastWebViewActivity.NAVIGABLE_KEY, true);
                ((Activity) getContext()).startActivityForResult(i, 10);
            } else if (scheme.equals("zzbrowser")) {
                url = url.replace("zzbrowser", "http");
                i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getContext().startActivity(Intent.createChooser(i, "View Link"));                
            } else if (scheme.equals("zzbrandblast")) {
                url = url.replace("zzbrandblast", "http");
                i = new Intent(getContext(), BrandBlastWebViewActivity.class);

                i.putExtra(BrandBlastWebViewActivity.URL_KEY, url);
                i.putExtra(BrandBlastWebViewActivity.NAVIGABLE_KEY, true);
                ((Activity) getContext()).startActivityForResult(i, 10);
            } else if (scheme.equals("zzvideo")) {
                url = url.replace("zzvideo", "http");
                i = new Intent(getContext(), VideoActivity.class);
                i.putExtra("extraVideoUrl", url);
                ((Activity) getContext()).startActivityForResult(i, 10);
            }
        } catch (Exception e) {
            Log.d(TAG, "Problem dealing with ad click:", e);
        }
    }
    
    @Override
    public void setSectionName(String key) {
        sectionName = key;
    }
    
    public AdServerView removeAd() {
        removeView(ad);
        return ad;
    }
    
    /**
     * Expects setup to have created the ad. Failures in the first block are logged and reported
     * through onAdLoadError. The carrier lookup is a separate block, so its failure never affects
     * the rest.
     */
    @Override
    public void init() {
        try {
            ad.setBackgroundColor(Color.TRANSPARENT);
            setVisibility(View.VISIBLE);
            setCustomParams();
            
            Object testConfig = config.get("OfflineAdImage");
            if (testConfig != null) {
                String defaultImageName = testConfig.toString();

                // getIdentifier returns 0 when no drawable has that name, so the library package
                // is tried first and the app's own package second. If both miss, no default image
                // is set.
                int defaultImage = getContext().getResources().getIdentifier(defaultImageName, "drawable", "com.renravel.adslib");
                if (defaultImage == 0) {
                    defaultImage = getContext().getResources().getIdentifier(defaultImageName, "drawable", getContext().getPackageName());
                }

                if (defaultImage != 0) {
                    ad.setDefaultImage(defaultImage);
                }
            }
            
        } catch (Exception e) {
            Log.d(TAG, "Problem configuring ad:", e);
            onAdLoadError(e.getMessage());
        }
        try {
            TelephonyManager tm = ((TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE));
            ad.setCarrier(tm.getNetworkOperatorName());
        } catch (Exception e) {
            //Ignore failures; the carrier stays unset.
        }
    }
    
    /**
     * Sends the section, the bridge version and the app package name with ad requests. Subclasses
     * override this to change that set.
     */
    protected void setCustomParams() {
        final Hashtable<String, String> customParams = new Hashtable<String, String>();
        customParams.put("section", sectionName);
        customParams.put("adlib", AdManager.AD3_BRIDGE_VERSION);
        customParams.put("appname", AdManager.getInstance().packageName);
        ad.setCustomParameters(customParams);
    }
    
    @Override
    protected final void onDraw(Canvas canvas) {
        // These three overrides are final, so subclasses can change sizing and drawing only
        // through currentBehavior.
        currentBehavior.onDraw(canvas);
    }
    
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        currentBehavior.onLayout(changed, l, t, r, b);
    }
    
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        currentBehavior.onMeasure(widthMeasureSpec, heightMeasureSpec);        
    }
    
    /**
     * The View framework calls this when an animation on this view ends. It is forwarded only if a
     * listener is set.
     */
    @Override
    protected final void onAnimationEnd() {
        if (animationEndListener != null) {
            animationEndListener.onAnimationEnd();    
        }
    }
    
    private void onPreviewMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(previewWidth, previewHeight);
    }
    
    private void onPreviewLayout(boolean changed, int l, int t, int r, int b) {
        // The label fills the preview box exactly, matching the size onPreviewMeasure reports.
        previewText.layout(0, 0, previewWidth, previewHeight);
    }
    
    public void setKeywords(String mergedKeywords) {
        ad.setKeywords(mergedKeywords);
    }

    public void update() {
        ad.update();
    }

    protected interface OnAnimationEndListener {
        void onAnimationEnd();
    }
    
    //Used to switch behavior of some of the views' state.
    protected interface DrawingBehavior {
        void onMeasure(int widthMeasureSpec, int heightMeasureSpec);
        void onLayout(boolean changed, int l, int t, int r, int b);
        void onDraw(Canvas canvas);
    }
    
}
