package com.renravel.nfl;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renravel.adslib.AdManager;
import com.renravel.adslib.AdView;
import com.renravel.adslib.BannerAdView;
import com.renravel.adslib.VideoActivity;
import com.renravel.corelib.AdDisplayLogic;
import com.renravel.corelib.ConfigManager;
import com.renravel.corelib.Metrics;
import com.renravel.nfl.data.FavoritesManager;
import com.renravel.nfl.data.SportsDao;
import com.renravel.nfl.data.Team;
import com.renravel.nfl.data.WebViewHelper;
import com.renravel.nfl.util.DialogUtil;
import com.renravel.nfl.util.NotificationUtil;
import com.renravel.nfl.util.SharingUtil;
import com.renravel.nfl09.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WebActivity which displays all Sporting News content and handles all communication with the web pages.
 */
public class WebActivity extends BaseSportingNewsActivity {

	/**
	 * For starting a WebActivity, pass in one of the following as a string value using the bundle key {@link WebActivity#INTENT_RQST_WEB_SECTION}<br>
	 * to indicate which start state the web view is expected to display.
	 */
	public static final String SECTION_VIEW_STANDINGS = "standings&key=";
	public static final String SECTION_VIEW_SCORES = "games&conf=";
	public static final String SECTION_VIEW_NEWS = "news&filter=";
	public static final String SECTION_VIEW_TWITTER = "twitter&key=";
	public static final String SECTION_VIEW_POLLS = "polls&key=";
	public static final String SECTION_VIEW_TEAM = "team&key=";
	public static final String SECTION_VIEW_TEAMS = "teams";
	public static final String SECTION_VIEW_LEADERS = "leaders";
	public static final String SECTION_VIEW_STATS = "stats";
	public static final String SECTION_VIEW_NEWS_ARTICLE = "&digest=detail_"; //The article ID should be appended directly after "detail_"
	public static final String SECTION_VIEW_NEWS_IN_TEAM = "activeTab=2&digest=detail_"; //Same as above except will show news article while still being in the team context
	public static final String PREF_LAST_NEWS_FILTER = "news_filter";
	public static final String PREF_LAST_TEAM_NEWS_FILTER = "team_filter";
	private static final String PREF_LAST_STANDINGS_FILTER = "standings_filter";
	private static final String PREF_LAST_TWITTER_FILTER = "twitter_filter";
	private static final String PREF_LAST_SCORES_FILTER = "scores_filter";
	private static final String PREF_LAST_POLLS_FILTER = "polls_filter";

    /**
     * The String extra key to be used to indicate which one of the SECTION_VIEW_ strings above corresponds to the desired start state of the web view.
     */
    public static final String INTENT_RQST_WEB_SECTION = "INTENT_RQST_WEB_SECTION";
    
    /**
     * The String extra key to be used when using the SECTION_VIEW_TEAM section view type, so that the appropriate team is loaded.<br> 
     * The value should correspond to the "key" value of the desired team e.g. "h.nc" for the North Carolina Tar Heels.
     */
    public static final String INTENT_RQST_TEAM_ID = "INTENT_RQST_TEAM_ID";
    
    /**
     * The boolean extra key to suppress the ad that used to display when first reaching the WebActivity.  
     */
    public static final String INTENT_RQST_SUPPRESS_INTERSITIAL = "INTENT_RQST_INTERSITIAL";

	/**
	 * Log tag
	 */
	private static final String TAG = "WebActivity";

	/**
	 * Sections determined by start state String (not necessarily the section of the incoming request extra) 
	 */
	private static final String STANDINGS_SECTION = "standings";
	private static final String SCORES_SECTION = "games";
	private static final String NEWS_SECTION = "news";
	private static final String TWITTER_SECTION = "twitter";
	private static final String POLLS_SECTION = "polls";
	
	/**
	 * Menu item constants
	 */
	private static final int MENU_PREVIOUS = 0;
	private static final int MENU_SHARE = 1;
	private static final int MENU_FORWARD = 2;

	/**
	 * Possible values from the web that indicate the type of content we're sharing
	 */
	private static final String SHARE_KEY_LINK = "link";  //URL
	private static final String SHARE_KEY_TITLE = "title";
	private static final String SHARE_KEY_SUMMARY = "summary";
	private static final String SHARE_KEY_WITH = "share_with";
	private static final String SHARE_VALUE_FACEBOOK = "facebook"; //The value to expect when sharing with facebook
	private static final String SHARE_VALUE_TWITTER = "twitter"; //The value to expect when sharing with twitter

	/**
	 * Used to determine which button to display.
	 */
	private boolean mBackBtn = false;
	private boolean mNudgeNav = false;

	/**
	 * URL 
	 */
	private String mSharingUrl;
    
    /**
     * The url prefix used in conjunction with the request extra to access the SPN mobile site.
     */
    private String mBaseUrl;
    
    /**
     * The WebViewHelper instance used with the mWebView in this class.
     */
    private WebViewHelper mWebViewHelper;
    
    /**
     * The web view instance used to display SPN web content
     */
    private WebView mWebView;
    
    /**
     * HashTable containing the section and the respective titles keyed to them.
     */
    private Map<String, Integer> mHeaderMap;
    
    /**
     * Holds extras from an activity intent with WebActivity.INTENT_RQST key in the bundle.
     */
    private Bundle mExtras;
    
    /**
     * The section specific title of the header/banner.
     */
    private String mViewSection;
    
    /**
     * When true, the next page notify skips requesting a new banner ad.
     */
    private boolean firstAd;

    SharingUtil sharingUtil;
    
	/**
	 * Raw data from the JS all of which is not used but kept here in case needed:
	 * metric
       action
       buttons      
       team
       filter
       title      
       sharing_url
     */
    
    private String mMetric;
    private String mTitle;
    private String mButtons;
    private String mTeam;
    private String mFilter;
    private String mAction;
    private String mSection;
    private boolean mValue;
    
    /**
     * The interface that receives javascript events from the web page.
     */
    private WebViewHelper.OnPageActionListener actionListener = new WebViewHelper.OnPageActionListener() {
		@Override
		public void onPageFinished(WebView view, String url) {
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}
				
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.e(TAG, "onReceivedError: " + description + " for " + failingUrl);			
		}
		
		@Override
		public void onPageQuery(WebView view, String queryString) {
			// The page reports its state as a query string. Each key=value pair becomes a map
			// entry for processClientNotify.
			HashMap<String, String> map = WebViewHelper.getUrlKeyValues(queryString);
			processClientNotify(map);
		}
	};
	
	
	/**
	 * Handler for html requests with custom values
	 * 
	 */
	private WebViewHelper.URLOverrideHandler urlHandler = new WebViewHelper.URLOverrideHandler() {
		@Override
		public Intent overrideURL(String url) {
			Intent intent = null;
			Log.d(TAG, "URLOverrideHandler$overrideURL: " + url);
			// Only lowercase and all-uppercase ".mp3" endings are matched. Mixed-case endings fall
			// through to the checks below.
			if (url.endsWith(".mp3") || url.endsWith(".MP3")) {
				Log.d(TAG, "Mp3/Audio url");
				intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "audio/*");
				
			} else if (url.indexOf("http://") != -1) {
				Log.d(TAG, "External url");
				// The match ignores case. "&fd=http" is appended as a further query parameter, so
				// the URL is expected to already contain a '?'.
				if (url.toUpperCase().contains(".mp4".toUpperCase())) {
					Log.d(TAG, "LimeLight url");
					String limeLightUrl = url + "&fd=http";
					
					try {
						intent = new Intent(WebActivity.this, VideoActivity.class);
						intent.putExtra("extraVideoUrl", limeLightUrl);
					} catch (Exception e)
					{
						Log.e(TAG, "Failed to redirect; using standard Uri for video request (may fail on some devices)", e);
					}
				}
				
				// if our special case for limelight url failed for some reason, or it was a non-limelight url, do below:
				if (null == intent) {
					intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
				}
			} else if (url.indexOf("share_article") != -1) {
				Log.d(TAG, "Share url");
				HashMap<String, String> urlParamMap = WebViewHelper.getUrlKeyValues(url);
				
				if (null != urlParamMap) {
					String shareLink = urlParamMap.get(SHARE_KEY_LINK);
					String shareTitle = urlParamMap.get(SHARE_KEY_TITLE);
					String shareSummary = urlParamMap.get(SHARE_KEY_SUMMARY);
					String shareWith = urlParamMap.get(SHARE_KEY_WITH);
					
					Log.d(TAG, "Begin sharing intent");
					intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					
					// Some APK's offer just a link and others offer a subject line;
					// (e.g. Facebook, only pulls Link). This sets rules per APK.
					if (shareWith.equals(SHARE_VALUE_FACEBOOK)) {
						Log.d(TAG, "Share with Facebook");
						intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);		                
		                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareLink);
					} else if (shareWith.equals(SHARE_VALUE_TWITTER)) {
						Log.d(TAG, "Share with Twitter");
						intent.putExtra(android.content.Intent.EXTRA_TEXT, shareLink);
					} else {
						Log.d(TAG, "Share with all other (email, sms, etc)");
						intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);		                
		                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareSummary + "\n\n" + shareLink);
					}
				}
			}

			// Null when no rule above applies.
			return intent;
		}
	};

    @Override
    public void onSuccessfulCreate(Bundle savedInstanceState) {
    	// The base class swaps this screen for the loading screen when the data is not loaded.
    	super.onSuccessfulCreate(savedInstanceState);
    	setContentView(R.layout.web_layout);
    	
    	// See if there is a connection and if not, present a dialog asking the user
    	// if they would like to check their settings
    	DialogUtil.showDialogIfNoConnection(this);

    	initHeaderMap();
    	
    	HashMap<?,?> snUrlsConfig = ConfigManager.getInstance().hashmapForKey("SportingNewsUrls");
    	// Without this config entry, the rest of setup is skipped: no page is loaded, and no
    	// helper or listener is set up.
    	if(snUrlsConfig == null)
    		return;
    	mBaseUrl = snUrlsConfig.get("BaseUrl").toString();
    	
    	//Append the app version so the mobile web can flag when there's a new incompatible version
    	try {
    	    PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(),0);
    	    String versionName = pinfo.versionName;
    	    // mBaseUrl now ends with '#', so every view parameter appended by generateUrl lands in
    	    // the fragment. For example, with versionName "3.1" the scores URL ends
    	    // "&version=3.1#view=games&conf=top25".
    	    mBaseUrl += "&version=" + versionName + "#";
    	} catch (PackageManager.NameNotFoundException e) {
    	    Log.e(getClass().getName(),"Could not load package name to determine version info: " + e);
    	    // The fallback keeps the trailing '#' so that generated URLs keep the same shape.
    	    mBaseUrl += "&version=unknown#";
    	}
    	
    	//Capture extra requests
    	mExtras = getIntent().getExtras();
    	
    	//Get last saved news filter or use default
    	SharedPreferences default_prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	mFilter = default_prefs.getString(PREF_LAST_NEWS_FILTER, "index_articles");
    	populateHeader(); //Filler header until we get title from the JS	    	

    	//Set up interface to receive callbacks from JavaScript on the page
        mWebViewHelper = WebViewHelper.getInstance();
        mWebViewHelper.setURLOverrideHandler(urlHandler);
        
        //Get the webview to be used by the WebViewHelper
        mWebView = (WebView) findViewById(R.id.renravel_web_view);
        WebViewHelper.initWebView(mWebView);

    	//Generate the URL using the start state identifier provided via the intent extra bundle.
    	String url = generateUrl();  
        Log.d(TAG, "URL to execute: " + url);
        mWebViewHelper.loadUrl(mWebView, url);

        // Setting firstAd before the page loads makes the first notify from the new page skip the
        // banner request. The interstitial shown below covers that first page.
        firstAd = true;
        displayFirstAd();
        
        sharingUtil = new SharingUtil(this);
    }
    
    @Override
    public void onRestart() {
    	super.onRestart();
 
    	// The last metric reported by the page, if any, is recorded again when the activity comes
    	// back.
    	if (mMetric != null) Metrics.getInstance().recordView("/ContentView" + mMetric);
    }
    
    @Override
    public void onStartedFromBackground() {
    	super.onStartedFromBackground();
    	//Not needed for this activity
    }
    
	/**
	 * Determines the URL to be requested based on the desired start state contained in the request extra.
	 * Also will add the preference for the last news filter used if its news, or the last standings filter 
	 * used if its standings.
	 * 
	 * @return String of the URL corresponding to the request extra
	 */
	private String generateUrl() {
		String url;
		
    	// With no requested section, the bare base URL is loaded, ending at '#'.
    	if(mExtras.getString(INTENT_RQST_WEB_SECTION) != null) {
    		String rqstdSection = mExtras.getString(INTENT_RQST_WEB_SECTION);
    		Log.d(TAG, "Requested section: " + rqstdSection);
    		
    		if(rqstdSection.equals(SECTION_VIEW_TEAM)) { //If this is a specific team
    			String teamId = mExtras.getString(INTENT_RQST_TEAM_ID);
    			Log.d(TAG, "Requested team: " + teamId);
    			// The team key is appended directly after "team&key=", for example
    			// "view=team&key=h.nc".
    			url = mBaseUrl + "view=" + rqstdSection + teamId;
    		}
    		else if(rqstdSection.equals(SECTION_VIEW_NEWS)) {//If this is news
    			url = mBaseUrl + "view=" + rqstdSection + mFilter;
    		}
    		else if (rqstdSection.equals(SECTION_VIEW_STANDINGS)) {//If this is NFL standings
    			String conf_key = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_LAST_STANDINGS_FILTER, "c.acc");
    			url = mBaseUrl + ("view=standings&key=" + conf_key);
    		} 
    		else if (rqstdSection.equals(SECTION_VIEW_TWITTER)) { //If this is twitter
    			String twitterFilter = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_LAST_TWITTER_FILTER, "");
    			url = mBaseUrl + ("view=twitter&key=" + twitterFilter);
    		}
    		else if (rqstdSection.equals(SECTION_VIEW_SCORES)) {
    			String filter = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_LAST_SCORES_FILTER, "top25");
    			url = mBaseUrl + ("view=games&conf=" + filter);
    		}
    		else if (rqstdSection.equals(SECTION_VIEW_POLLS)) {
    			String filter = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_LAST_POLLS_FILTER, "poll-ap");
    			url = mBaseUrl + ("view=polls&key=" + filter);
    		}
    		else {//Any other desired state
	    		// Sections without a stored filter, such as teams, leaders and stats, are appended
	    		// as they are.
	    		url = mBaseUrl + "view=" + rqstdSection;
    		}
    	}
    	else {
    		url = mBaseUrl;
    	}
    	
    	return url;
	}  
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The null checks here and in onPause and onResume cover the case where onSuccessfulCreate
		// returned before mWebViewHelper was assigned.
		if (mWebViewHelper != null && actionListener != null) {
			mWebViewHelper.removeOnPageActionListener(actionListener);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The listener is attached only while the activity is resumed, so page notifies are not
		// handled while it is in the background.
		if (mWebViewHelper != null) mWebViewHelper.removeOnPageActionListener(actionListener);
	}
	
	@Override
	public void onResume()  {
		super.onResume();
		if (mWebViewHelper != null) mWebViewHelper.addOnPageActionListener(actionListener);
	}
			
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		Resources res = getResources();
		boolean createdMenu;
		
		// Without NudgeNav, the base class menu is used, and the back and share items are never
		// shown.
		if (!mNudgeNav) {
			createdMenu = super.onCreateOptionsMenu(menu);
		} else {
			
			if (mBackBtn) {
			    menu.add(Menu.NONE, MENU_PREVIOUS, Menu.NONE, res.getString(R.string.news_article_prev))
			    	.setIcon(R.drawable.ic_menu_back);
			}
			
		    if (null != mSharingUrl) {
			    menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, res.getString(R.string.news_article_share))
			    	.setIcon(android.R.drawable.ic_menu_share);
		    }
		    
		    if (mNudgeNav) {
		    	menu.add(Menu.NONE, MENU_FORWARD, Menu.NONE, res.getString(R.string.news_article_next))
		    		.setIcon(R.drawable.ic_menu_forward);
		    }
		    
		    // did we create the menu?
		    createdMenu = (mBackBtn || (null != mSharingUrl) || mNudgeNav);
		}
		
		return createdMenu;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {	
		// The menu is rebuilt each time it opens so that it follows the latest notify from the
		// page.
		menu.clear();
		return onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String navigate;
		boolean handled = true; // did we handle the event?
		
		switch (item.getItemId()) {
		case MENU_SHARE:
			// Share the current page
			HashMap<String, String> shareUrl = WebViewHelper.getUrlKeyValues(mSharingUrl);
			// mSharingUrl is parsed like a query string. This item is only added while mSharingUrl
			// is non-null.
			sharingUtil.onShare(shareUrl.get(SHARE_KEY_TITLE), shareUrl.get(SHARE_KEY_LINK));
			break;
		case MENU_PREVIOUS:
			navigate = "prev";
			mWebViewHelper.sendToPage("nudge", navigate);
			break;
		case MENU_FORWARD:
			navigate = "next";
			mWebViewHelper.sendToPage("nudge", navigate);
			break;
		case R.id.scores_menu:
			// Navigate to  scores
			mExtras.putString(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_SCORES); 
			mWebViewHelper.loadUrl(mWebView, generateUrl());
			break;
		case R.id.news_menu:
			//Navigate to news
			mExtras.putString(INTENT_RQST_WEB_SECTION, SECTION_VIEW_NEWS);
			// When no news filter is saved, this path defaults to "index", while the start URL
			// defaults to "index_articles".
			mFilter = PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_LAST_NEWS_FILTER, "index");
			mWebViewHelper.loadUrl(mWebView,generateUrl());
			break;
		case R.id.twitter_menu:
			// Navigate to twitter
			mExtras.putString(INTENT_RQST_WEB_SECTION, SECTION_VIEW_TWITTER);
			mWebViewHelper.loadUrl(mWebView, generateUrl());
			break;
		case R.id.standings_menu:
			// Navigate to standings
			mExtras.putString(INTENT_RQST_WEB_SECTION, SECTION_VIEW_STANDINGS);
			mWebViewHelper.loadUrl(mWebView, generateUrl());
			break;
		case R.id.teams_menu:
			// navigate to teams page
			mExtras.putString(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_TEAMS); 
			mWebViewHelper.loadUrl(mWebView, generateUrl());
			break;	
		case R.id.leaders_menu:
			// Navigate to leaders page
			mExtras.putString(INTENT_RQST_WEB_SECTION, SECTION_VIEW_LEADERS);
			mWebViewHelper.loadUrl(mWebView, generateUrl());
			break;
		case R.id.stats_menu:
			// navigate to stats page
			mExtras.putString(WebActivity.INTENT_RQST_WEB_SECTION, WebActivity.SECTION_VIEW_STATS); 
			mWebViewHelper.loadUrl(mWebView, generateUrl());
			break;
			
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		
		return handled;
	}

	
	/**
	 * Process the queries submitted by the mobile web. Queries only provide "clientNotify" level of access.
	 * 
	 * TODO: Query parameters types are notated as optional since not all pages provide all params.
	 * 
	 * @param map - A HashMap containing any of following optional parameters:</br>
	 * metric - a string from a number of metrics (eg. "welcome_page") </br>
	 * buttons - string regarding the state of the buttons e.g. "NudgeNav:Back" 
	 * 			 Alternating between buttons and banner to indicate detail page. </br>
	 * section - optional string which matches the section returned by notifySection </br>
	 * filter - optional filter of string represents the url filter that the request has to be sent to </br>
	 * title - optional header of page </br>
	 */
	public void processClientNotify(HashMap<String,String> map) {
		// Initialize possible buttons
		mNudgeNav = false;
		mBackBtn = false;
		mSharingUrl = null;

		if (map.get("metric") != null) {
			mMetric = map.get("metric").toString();
			String val = "/ContentView" + mMetric;
			Log.d(TAG, "Web submitted metric: " + val);
			Metrics.getInstance().recordView(val);
		}

		if (map.get("title") != null) {
			mTitle = map.get("title").toString();
		}
		
		//Run populateHeader since it modifies the UI, which can only be done on UI thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				populateHeader();
			}
		});
		
		// Figure out the layout of the buttons, by what is sent
		if (map.get("buttons") != null) {
			mButtons = map.get("buttons").toString();
			Log.d(TAG, "Found buttons: " + mButtons);
			//Convert to array because then you can use Array.asList to do string contains
			String[] buttonArray = mButtons.split(":");
			
			// Tokens are matched exactly after splitting on ':'. For example, "NudgeNav:Back" sets
			// both flags, while "NudgeNavBack" sets neither.
			if(Arrays.asList(buttonArray).contains("NudgeNav")) {
				mNudgeNav = true;
			} else {
				mNudgeNav = false;
			}
			
			if(Arrays.asList(buttonArray).contains("Back")) {
				mBackBtn = true;
			} else {
				mBackBtn = false;
			}
		}

		if (map.get("section") != null) {
			mSection = map.get("section").toString();
			
			//Set the section name for the use of ads.
			adSectionName = mSection; 
		}
		
		if (map.get("filter") != null) {
			String value = map.get("filter").toString();
			
			// "<None>" is the page's way of saying no filter. Twitter then uses an empty key and
			// every other section uses "index".
			if(value.equals("<None>")) {
				if(TWITTER_SECTION.equals(mSection)) {
					mFilter = "";
				} else {
					mFilter = "index";
				}
			} else {
				mFilter = value;
			}
			
			Log.d(TAG, "Filter: " + mFilter);

			SharedPreferences.Editor settings = PreferenceManager.getDefaultSharedPreferences(this).edit();
			
			// Filters are remembered per section, keyed by mSection. The section must arrive in
			// the same notify as the filter, or in an earlier one, to be stored under the right
			// key.
			if (NEWS_SECTION.equals(mSection)) {
				
				if (mFilter.contains("index_team")) {
					// Update filter key value pair with team id
					// e.g. "&activeTab=2&key=news%25index_team%253A%253ADAL&digest=detail_

					// Store the last team news request in preferences
					String[] filterTeamSplit = mFilter.split("::");
					// Team news filters arrive as "index_team::<team>". For example,
					// "index_team::DAL" becomes "index_team&key=DAL", and "DAL" is stored as the
					// last team news filter. The rewritten mFilter is later appended after
					// "view=news&filter=", so it carries its own key parameter.
					mFilter = "index_team&key=" + filterTeamSplit[1];
					settings.putString(PREF_LAST_TEAM_NEWS_FILTER, filterTeamSplit[1]);
				} else {
					// A null value removes the key, so a non-team news filter clears the
					// remembered team.
					settings.putString(PREF_LAST_TEAM_NEWS_FILTER, null);
				}
				
				// Store the news request in preferences
				settings.putString(PREF_LAST_NEWS_FILTER, mFilter);
			} else if (STANDINGS_SECTION.equals(mSection)) {
				settings.putString(PREF_LAST_STANDINGS_FILTER, mFilter);
			} else if (TWITTER_SECTION.equals(mSection)) {
				settings.putString(PREF_LAST_TWITTER_FILTER, mFilter);
			} else if (SCORES_SECTION.equals(mSection)) {
				settings.putString(PREF_LAST_SCORES_FILTER, mFilter);
			} else if (POLLS_SECTION.equals(mSection)) {
				settings.putString(PREF_LAST_POLLS_FILTER, mFilter);
			}
			
			settings.commit();
		}
		
		if (map.get("sharing_url") != null
				&& map.get("sharing_url").toString().length() > 0) {
			mSharingUrl = map.get("sharing_url").toString();
		}
		
		if (map.get("team") != null) {
			mTeam = map.get("team").toString();
		}
		
		if (map.get("value") != null) {
			// parseBoolean yields true only for "true", ignoring case. Any other text yields
			// false.
			mValue = Boolean.parseBoolean(map.get("value").toString());
		}
		
		// Process notify requests (if any) that pertain to WebActivity only
		// processActions determines if there is a relevant queryAction
		if (map.get("action") != null) {
			// mTeam and mValue are read by processActions. They are parsed above in this same
			// call, but keep their previous values when the page omits them.
			mAction = map.get("action");
			
			processActions(mAction);
		}
		
		//Do not request new ads for interstitial ads or new page loads
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Every notify after the first one requests a fresh banner for the current
				// section. firstAd is consumed once here.
				if(!firstAd) {
					Log.d(TAG, "Requesting ad with section: " + mSection);
					AdManager.getInstance().getNewBannerAd((RelativeLayout) findViewById(R.id.web_layout), 
							(AdView)findViewById(R.id.bannerAd),mSection);
					
				} else {
					firstAd = false; //Means the page just started
				}
			}
		});
	}
	
	/**
	 * Handles any actions that were specifically requested by the site through notifyAction.
	 * 
	 * @param actionName - A string specifying which action is to be executed.
	 */
	private void processActions(String actionName) {
		//Process native actions
		FavoritesManager favesManager = FavoritesManager.getInstance();
		
		//Send current value of faves and push tags
		if(actionName.equals("getFavesAndNotifs")) {
			
			JSONObject jsonObj = new JSONObject();
			
			try {
				jsonObj.put("faves", favesManager.getFavoritesAsJSONArray());
				jsonObj.put("notifs", NotificationUtil.getPushTagsAsJSONArray());
			} catch (JSONException e) {
				Log.e(TAG, "Unable to build JSON object to send to web", e);
			}
			
			Log.d(TAG, "Sending to client 'getFavesAndNotifs'");
			mWebViewHelper.sendToPage("favesAndNotifs", jsonObj);
		}
		
		//Set value of fave and push tag
		if(actionName.equals("setFave")) {
			SportsDao dao = SportsDao.getInstance();
			// The team is looked up by the key last sent by the page.
			Team t = dao.getTeamByKey(mTeam);
			
			if(mValue) {
				favesManager.addFavorite(t);
				favesManager.loadLatestGame(t);
			} else {
				favesManager.removeFavorite(t);
			}
			favesManager.saveFavorites();
			
			//Make it so when the page returns to the foreground, the new page gets a fresh unique ad.
			firstAd = true;
		}
		
		if(actionName.equals("setNotif")) {
			
			if(mValue) {
				NotificationUtil.enableNotification(this);
				NotificationUtil.addPushTag(mTeam);
			} else {
				NotificationUtil.removePushTag(mTeam);
			}
			
			// As with setFave, the next notify skips the banner request.
			firstAd = true;
		}
	}
	
	/**
	 * Check to see where back is pressed at in the web view
	 * or back out of activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {			
        	switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Check if we can go back in web history
				if (mWebView.canGoBack()) {
					WebBackForwardList bf = mWebView.copyBackForwardList();
					int historySize = bf.getSize();
					String currentTarget = bf.getItemAtIndex(historySize-1).getUrl(); // current page
					// The last entry of the list is taken as the current page, and the scan starts
					// one entry before it.
					int i = historySize-2;
                    // Each duplicate is stepped over with its own goBack() so the user never lands
                    // on the same page twice. A URL counts as a duplicate when the current URL
                    // ends with it. Stepping stops at the first older entry that does not match.
                    while (i >= 0 && currentTarget.endsWith(bf.getItemAtIndex(i).getUrl())) {
                        mWebView.goBack(); // page refresh causes a new page to be added to the history - JS causes a refresh
                        i--;
                    }
                    if (i >= 0) {
                        mWebView.goBack();
                        return (true);
                    } else {
                            // When every older entry was a duplicate, the key is still consumed,
                            // so the activity is not closed by this press.
                            return (true);
                    }
				}
			}
        } catch (Exception e) {
        	Log.e(TAG, "Trouble processing back behavior on web view");
        }
		
		// Reached for keys other than back, when there is no web history, or after an exception.
		// The base class then applies its default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	private void displayFirstAd() {
		TextView sectionTextView = (TextView) findViewById(R.id.web_header_text);
		// The header text set by populateHeader during creation becomes the section name for the
		// first interstitial.
		sectionName = (String)sectionTextView.getText();
		adSectionName = sectionName;
		AdDisplayLogic.getInstance().swapInterstitialForSection((RelativeLayout) findViewById(R.id.web_layout), (BannerAdView)findViewById(R.id.bannerAd), adSectionName);
	}
	
	/**
	 * Populates the section header based on the view type that was requested by WebActivity.INTENT_RQST extra when starting the activity.
	 * Otherwise it defaults to using the title from the html.
	 */
	private void populateHeader() {
		if(mTitle == null) {
			// Until the page sends a title, the header comes from the requested section. Once a
			// title has been received, it is kept for later headers.
			Integer headerId = mHeaderMap.get(mExtras.getString(INTENT_RQST_WEB_SECTION));
			
			if(headerId != null) {
				mViewSection = this.getResources().getString(headerId);
			} 
		} else {
			mViewSection = mTitle;
		}
		
		TextView webHeaderTxt = (TextView) this.findViewById(R.id.web_header_text);
		webHeaderTxt.setText(mViewSection);
	}
	
	
	/**
	 * Initialize key value pairs for SECTION_VIEW and associated title 
	 */
	private void initHeaderMap() {
		mHeaderMap = new HashMap<String, Integer>();
		mHeaderMap.put(SECTION_VIEW_NEWS, R.string.news_header);
		mHeaderMap.put(SECTION_VIEW_SCORES, R.string.scores_header);
		mHeaderMap.put(SECTION_VIEW_TEAM, R.string.team_header);
		mHeaderMap.put(SECTION_VIEW_TEAMS, R.string.teams_header);
		mHeaderMap.put(SECTION_VIEW_LEADERS, R.string.leaders_header);
		mHeaderMap.put(SECTION_VIEW_STATS, R.string.stats_header);
		mHeaderMap.put(SECTION_VIEW_TWITTER, R.string.twitter_header);
		mHeaderMap.put(SECTION_VIEW_LEADERS, R.string.leaders_header);
		mHeaderMap.put(SECTION_VIEW_STANDINGS, R.string.standings_header);
		// A news article opened in team context shows the team header.
		mHeaderMap.put(SECTION_VIEW_NEWS_IN_TEAM, R.string.team_header);
	}
}
