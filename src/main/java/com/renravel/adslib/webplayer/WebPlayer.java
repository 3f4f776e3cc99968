/*
 * Configures a WebView to host a local web app. It applies the settings, installs a client that
 * forwards page events and sends matching URLs to other apps, and adds a script bridge that runs
 * native command classes. Listeners and routes are read only when setupWebView runs, so they must
 * be set before it; later setter calls do not reach the objects already created. computeHomePage
 * then picks the first URL to load from the launching Intent. The home page and the command
 * package are static and shared by every instance.
 */
package com.renravel.adslib.webplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class WebPlayer {

    public static final String EXTRA_TARGET_PAGE_PARAM = "targetPageParam";

    static final String TAG = "WebHelper";

    private Activity mActivity;

    private OnPageActionListener mOnPageActionListener;
    private OnPageInteractionListener mOnPageInteractionListener;

    private String mWebRootLocation = "file:///android_asset/";

    private static String DEFAULT_HOME_PAGE = "index.html";
    /**
     * WebClientBridge prefixes a command's class name with this package to load the class by
     * reflection.
     */
    private static String DEFAULT_PACKAGE_LOCATION = "com.renravel.webplayer.commands.";

    private List<Route> mRoutes;

    public static String getDefaultHomePage() {
        return DEFAULT_HOME_PAGE;
    }

    public static void setDefaultPackageLocation(String defaultPackageLocation) {
        // Appends a trailing dot when it is missing, so "com.app.cmds" becomes "com.app.cmds."; an
        // empty string makes substring throw.
        int lastCharIdx = defaultPackageLocation.length() - 1;
        String lastChar = defaultPackageLocation.substring(lastCharIdx);
        if (!lastChar.equals(".")) {
            defaultPackageLocation += ".";
        }
        DEFAULT_PACKAGE_LOCATION = defaultPackageLocation;
    }

    public static String getDefaultPackageLocation() {
        return DEFAULT_PACKAGE_LOCATION;
    }

    public WebPlayer(Activity context) {
        mActivity = context;

        if (DEFAULT_PACKAGE_LOCATION == null) {
            DEFAULT_PACKAGE_LOCATION = mActivity.getPackageName() + ".command.";
        }

        mRoutes = new ArrayList<Route>();

	}

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView(WebView webview) {
        WebSettings webSettings = webview.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(false);
        webSettings.setSupportMultipleWindows(false);

		webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath("");
		// Change cache size to 10 MB;
        webSettings.setAppCacheMaxSize(10 * 1024 * 1024);

        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabasePath(mActivity.getFilesDir().getAbsolutePath());

        webview.setWebChromeClient(new WebPlayerChromeClient());

        WebPlayerWebViewClient webViewClient = new WebPlayerWebViewClient(webview);

        // The listener held at this moment is copied into the client; a later
        // setOnPageActionListener call does not reach it.
        webViewClient.setOnPageActionListener(mOnPageActionListener);

        // This replaces the client's own list, including the route it adds in its constructor, so
        // only this player's routes are checked; later changes to the list's contents are still
        // seen.
        webViewClient.setRoutes(mRoutes);

        webview.setWebViewClient(webViewClient);

        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);

        webview.setInitialScale(100);

        WebClientBridge webClientBridge = new WebClientBridge(webview, mActivity);
        webClientBridge.setOnPageInteractionListener(mOnPageInteractionListener);

        // Page script reaches the bridge under the global name WebClientBridge, calling
        // WebClientBridge.exec(...).
        webview.addJavascriptInterface(webClientBridge, WebClientBridge.class.getSimpleName());

    }

    public String computeHomePage() {

        String url;
        String targetParam;
        Intent intent = mActivity.getIntent();
        targetParam = intent.getStringExtra(EXTRA_TARGET_PAGE_PARAM);

        if (targetParam == null) {
            Log.d(TAG, "targetPageParam was null; using default");
            url = getWebRootLocation() + getDefaultHomePage();
        } else {
            if (targetParam.contains(getDefaultHomePage())) {
                url = getWebRootLocation() + targetParam;
            } else {
                url = getWebRootLocation() + getDefaultHomePage() + "?" + targetParam;
            }

            Log.d(TAG, "Computed page: " + url);

        }

        return url;
    }

    public void setOnPageActionListener(OnPageActionListener listener) {
        this.mOnPageActionListener = listener;
    }

    public void setOnPageInteractionListener(OnPageInteractionListener listener) {
        this.mOnPageInteractionListener = listener;
    }

    public void setWebRootLocation(String location) {
        mWebRootLocation = location;
    }

    public String getWebRootLocation() {
        return mWebRootLocation;
    }

    public void setDefaultHomePage(String page) {
        // This instance method writes a static field, so it changes the home page for every
        // WebPlayer.
        DEFAULT_HOME_PAGE = page;
    }

    public void setRoutes(List<Route> routes) {
        this.mRoutes = routes;
    }

    public List<Route> getRoutes() {
        return this.mRoutes;
    }

}
