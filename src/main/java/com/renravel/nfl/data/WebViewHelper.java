package com.renravel.nfl.data;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renravel.corelib.CollectionsUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Joins a WebView showing the mobile site to the native screen. The page reports its state by
 * navigating to a "clientnotify:" URL whose query string ("metric=...&title=...") goes to every
 * listener's onPageQuery; any other link goes to the URLOverrideHandler first. The app answers the
 * page with sendToPage, which calls the page's clientReceive(name, value).
 */
public class WebViewHelper {

    /**
     * Receives page events of the WebView set up by initWebView.
     */
    public interface OnPageActionListener {
        void onPageFinished(WebView view, String url);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        /**
         * @param queryString the query string the page sent, e.g. "title=News&section=news"
         */
        void onPageQuery(WebView view, String queryString);
    }

    /**
     * Decides what a link opens.
     */
    public interface URLOverrideHandler {
        /**
         * @return the Intent to start instead of loading the link, or null to load it in the page
         */
        Intent overrideURL(String url);
    }

    public static final String NOTIFY_SCHEME = "clientnotify:";

    private static WebViewHelper instance;

    private final List<OnPageActionListener> listeners = new ArrayList<OnPageActionListener>();

    private URLOverrideHandler urlOverrideHandler;

    /**
     * The view last loaded through loadUrl or last to send a notify; sendToPage talks to its page.
     */
    private WebView webView;

    private final WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(NOTIFY_SCHEME)) {
                webView = view;
                String query = url.substring(url.indexOf('?') + 1);
                for (OnPageActionListener l : listenersCopy()) {
                    l.onPageQuery(view, query);
                }
                return true;
            }
            if (urlOverrideHandler != null) {
                Intent intent = urlOverrideHandler.overrideURL(url);
                if (intent != null) {
                    view.getContext().startActivity(intent);
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            for (OnPageActionListener l : listenersCopy()) {
                l.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            for (OnPageActionListener l : listenersCopy()) {
                l.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            for (OnPageActionListener l : listenersCopy()) {
                l.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    };

    public static synchronized WebViewHelper getInstance() {
        if (instance == null) {
            instance = new WebViewHelper();
        }
        return instance;
    }

    /**
     * Enables JavaScript and routes the view's page events and links through the helper.
     */
    public static void initWebView(WebView view) {
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        view.setWebViewClient(getInstance().client);
    }

    /**
     * Key=value pairs of a query string, or of a whole URL's query, decoded.
     */
    public static HashMap<String, String> getUrlKeyValues(String url) {
        return CollectionsUtility.parseGetQuery(url);
    }

    public void loadUrl(WebView view, String url) {
        webView = view;
        view.loadUrl(url);
    }

    public void setURLOverrideHandler(URLOverrideHandler handler) {
        urlOverrideHandler = handler;
    }

    public synchronized void addOnPageActionListener(OnPageActionListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeOnPageActionListener(OnPageActionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls clientReceive(name, value) on the page: a String is passed as a JavaScript string,
     * a JSONObject as an object.
     */
    public void sendToPage(String name, Object value) {
        String arg = (value instanceof String) ? JSONObject.quote((String) value) : String.valueOf(value);
        webView.evaluateJavascript("clientReceive(" + JSONObject.quote(name) + ", " + arg + ");", null);
    }

    private synchronized List<OnPageActionListener> listenersCopy() {
        return new ArrayList<OnPageActionListener>(listeners);
    }
}
