/*
 * Shows an about page in a WebView, picked by a config key passed as an intent extra. Subclasses
 * call setWebContentView with their WebView. It sets the view up, then loads the config entry's
 * inline HTML. When that entry is missing, setDetail instead renders a stored content item through
 * its formatter. Every link the page follows is sent by MyWebViewClient to onLinkClick.
 * onLinkClick opens video links in VideoActivity and other links through an external chooser.
 */
package com.renravel.settings;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renravel.adslib.VideoActivity;
import com.renravel.corelib.CollectionsUtility;
import com.renravel.corelib.ConfigManager;
import com.renravel.corelib.RenravelActivityBase;
import com.renravel.corelib.RenravelApplicationBase;
import com.renravel.database.ContentItemDAO;
import com.renravel.database.DatabaseManager;
import com.renravel.database.FormatterDAO;
import com.renravel.woven.ContentItem;
import com.renravel.woven.ContentItemDetailActivity;
import com.renravel.woven.DefaultArticleFormatter;
import com.renravel.woven.Formatter;

import java.util.HashMap;

public abstract class AboutActivity extends RenravelActivityBase
{

    private static final String TAG = "AboutActivity";

    /**
     * Keys looked up inside the config map: the HTML key holds inline markup, and the other key
     * holds a content item ID used when no markup is present.
     */
    protected final static String ABOUT_ID_KEY = "ContentItemKey";
    protected final static String ABOUT_HTML_KEY = "HTML";
    /**
     * The %s receives the content item ID, so an ID of abc gives a body reading Error finding
     * content item abc.
     */
    protected final static String ERROR_MSG = "<html><head></head><body>Error finding content item %s</body></html>";

    public static final String ABOUT_RENRAVEL_CONFIG_KEY = "AboutRenravel";
    public static final String ABOUT_PARTNER_CONFIG_KEY = "AboutPartner";
    /**
     * Intent extra whose value is the config key read in setWebContentView.
     */
    public static final String EXTRA_CONFIG_KEY = "extraConfigKey";

    private WebView contentView;

    protected void setWebContentView(WebView view)
    {
        contentView = view;
        // set up the webview
        WebSettings settings = view.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The client is installed before any load, so every navigation from the loaded page
        // reaches onLinkClick.
        view.setWebViewClient(new MyWebViewClient());

        // get the html to load from the config
        String configKey = getIntent().getStringExtra(EXTRA_CONFIG_KEY);
        HashMap<?, ?> config = ConfigManager.getInstance().hashmapForKey(configKey);
        // A missing HTML entry makes toString throw NullPointerException, which triggers the
        // content item fallback. A missing config map fails both lookups and is only logged.
        try {
            String html = config.get(ABOUT_HTML_KEY).toString();
            // Relative references in the markup resolve against the app's assets folder through
            // this base URL.
            contentView.loadDataWithBaseURL("file:///android_asset/",
                    html, "text/html", "utf-8", null);
        } catch(NullPointerException ne) {
            try {
                // this may be a content item
                setDetail(contentView, config.get(ABOUT_ID_KEY).toString());
            } catch(Exception e) {
                Log.d(TAG, "Problem loading detail", e);
            }
        }
    }

    protected void setDetail(WebView web, String appUniqueId) {
        try {
            DatabaseManager mgr = ((RenravelApplicationBase)getApplication()).getDatabaseManager();
            // A missing item or any lookup failure lands in the catch below, which shows ERROR_MSG
            // instead.
            ContentItem ci = ContentItemDAO.getInstance().findByAppUniqueId(appUniqueId, mgr);
            Formatter f;
            String formatter = ci.getFormatterName();
            // A null or empty formatter name falls back to DefaultArticleFormatter; otherwise the
            // named formatter is looked up in the database.
            if(formatter != null && formatter.length() > 0)
            {
                f = FormatterDAO.getInstance().findByName(ci.getFormatterName(), mgr, "BasicArticleFormatter");
            }else{
                f = new DefaultArticleFormatter(mgr);
            }
            f.formatView(web, ci);
        } catch (Exception e) {
            web.loadData(String.format(ERROR_MSG, appUniqueId), "text/html", "utf-8");
            Log.d(TAG, "Problem loading detail", e);
        }
    }

    protected void onLinkClick(String url)
    {
        HashMap<String, String> parameterMap = CollectionsUtility.parseGetQuery(url);

        if (ContentItemDetailActivity.isAVideo(url))
        {
            String videoUrl = url + ((url.indexOf("?") == -1) ? "?fd=http" : "&fd=http");
            Intent i = new Intent(this, VideoActivity.class);
            i.putExtra("extraVideoUrl", videoUrl);
            this.startActivity(i);
        }
        else
        {
            // Non-video links are rewritten by getDesktopYoutubeURL, using the parsed query
            // parameters, before the chooser opens them.
            url = ContentItemDetailActivity.getDesktopYoutubeURL(url, parameterMap);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(Intent.createChooser(intent, "View link"));
        }
    }

    protected void onJSAlert(String message)
    {

    }

    class MyWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            onLinkClick(url);
            // Returning true stops the WebView from loading the URL itself, so the about page
            // stays shown while onLinkClick handles the link.
            return true;
        }
    }

}
