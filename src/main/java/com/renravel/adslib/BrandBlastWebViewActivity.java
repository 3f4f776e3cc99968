/*
 * Runs an in-app web browser for an ad click URL, with back, forward, close and home buttons.
 * onCreate wires the buttons, lets WebPlayer set up the WebView, and installs a client that offers
 * each link to onLinkClick before the player's routes. It then passes the starting URL to
 * HttpRedirectResolver, adds the client capability query to the URI it reports, and loads that. In
 * navigable mode, video, YouTube, z_external=true and links java.net.URL cannot parse are sent to
 * other activities. In non-navigable mode the first link loads in place and later ones go to a
 * chooser, and closing always calls saveWasBackgrounded before finish.
 */
package com.renravel.adslib;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.renravel.adslib.webplayer.WebPlayer;
import com.renravel.adslib.webplayer.WebPlayerWebViewClient;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * BrandBlast Ad for Banners
 * 
 */

public class BrandBlastWebViewActivity extends AdActivity {

	protected static final String Z_CLICK_URL = "http://www.brand.example/";

	/**
	 * Filled in onRedirect with four AdManager values in this order.
	 */
	protected static final String CLIENT_QUERY_STRING = "one_touch_social=%s&photo_upload=%s&app_blast=%s&adlib=%s";

	/**
	 * A link whose query has this name with the value true, in any letter case, opens in an
	 * external browser.
	 */
	protected static final String EXTERNAL_BROWSER_PARAMETER = "z_external";

	/**
	 * Intent extra keys that BannerAdView sets when it opens this activity.
	 */
	public static final String URL_KEY = "Click_Url";

	public static final String NAVIGABLE_KEY = "Is_Navigable";

	private static final String TAG = "BrandBlastWebViewActivity";

	/** Setup Menu constants **/
	protected static final int MENU_CLOSE = 0;
	protected static final int MENU_REFRESH = 1;
	protected static final int MENU_FORWARD = 2;

	/** Brandblast web view cluster */
	private WebView view;
	private WebPlayer player;

	/**
	 * Overwritten in onCreate from the intent; Bundle.getBoolean returns false when the extra is
	 * missing.
	 */
	private boolean navigable = true;

	/**
	 * In non-navigable mode the first link loads in place, and this flag sends every later link to
	 * a chooser.
	 */
	private boolean nonNavigableRedirected = false;

	public interface ActivityResultListener {
		abstract public void onActivityResult(int requestCode, int resultCode,
				Intent data);
	}

	/**
	 * Optional; onActivityResult forwards only when one has been set.
	 */
	private ActivityResultListener resultListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.brandblast);
		
		view = (WebView) findViewById(R.id.brandblastwebview);
		view.setBackgroundColor(Color.TRANSPARENT);

		// Hidden at start and again by onPageLoad after each finished page.
		findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);

		player = new WebPlayer(this);

		try {
			// The command package is optional; any failure reading it is ignored and WebPlayer
			// keeps its current default.
			String defaultPackage = AdManager.getConfig().get("CommandPackage")
					.toString();
			WebPlayer.setDefaultPackageLocation(defaultPackage);
		} catch (Exception e) {
			// do nothing
		}

		/** Setup back button clicks **/
		findViewById(R.id.bb_back_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						BrandBlastWebViewActivity.this.onBackPressed();
					}
				});

		/** Setup forward button clicks **/
		findViewById(R.id.bb_forward_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						view.goForward();
					}
				});

		/** Setup close button clicks **/
		findViewById(R.id.bb_close_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						close();
					}
				});

		/** Setup 'z' icon button **/
		findViewById(R.id.bb_z_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onZClick();
					}
				});

		player.setupWebView(view);

		/** Links go through onLinkClick's rules first, finished pages to onPageLoad **/
		WebPlayerWebViewClient client = new WebPlayerWebViewClient(view) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView v, String url) {
				// If onLinkClick handles the link, the player's routing is skipped; true from
				// either keeps the WebView from loading the URL.
				return onLinkClick(url) || super.shouldOverrideUrlLoading(v, url);
			}

			@Override
			public void onPageFinished(WebView v, String url) {
				super.onPageFinished(v, url);
				onPageLoad();
			}
		};
		client.setRoutes(player.getRoutes());
		view.setWebViewClient(client);

		/** Draw scrollbars inside the content area, overlaid **/
		view.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		// The intent must carry extras; without them getExtras returns null and this line throws.
		final String url = getIntent().getExtras().getString(URL_KEY);

		HttpRedirectResolver resolver = new HttpRedirectResolver(AdManager
				.getInstance().getUserAgent());
		resolver.setOnRedirectListener(new HttpRedirectResolver.OnRedirectListener() {
			@Override
			public void onRedirect(Uri uri) {
				String ad3Url = uri.toString();
				if (ad3Url.indexOf("?") == -1) {
					ad3Url += "?";
				} else {
					ad3Url += "&";
				}
				ad3Url += String.format(CLIENT_QUERY_STRING,
						AdManager.AD3_ONE_TOUCH_SOCIAL,
						AdManager.AD3_PHOTO_UPLOAD, AdManager.AD3_APP_BLAST,
						AdManager.AD3_BRIDGE_VERSION);
				Log.d(TAG, "** loading URL: " + ad3Url);

				try {
					view.loadUrl(ad3Url);
					enableDisableNavigationButtons();
				} catch (NullPointerException e) {

				}
			}
		});
		resolver.execute(Uri.parse(url));

		// Retrieve navigable from the extras
		navigable = getIntent().getExtras().getBoolean(NAVIGABLE_KEY);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The client is cleared before destroy so no callbacks reach the finished activity;
			// any failure here is ignored.
			view.setWebViewClient(null);
			view.destroy();
		} catch (Exception e) {

		}
	}

	public void setActivityResultListener(ActivityResultListener listener) {
		resultListener = listener;
	}

	private boolean isAVideo(URL oUrl) {
		String[] tokens;
		String brokenUrl = oUrl.getFile();
		tokens = brokenUrl.split("\\.");

		Log.d(TAG, "******** protocol: " + oUrl.getProtocol());

		// Check first to see if a streaming video
		if ((oUrl.getProtocol().compareTo("rtsp") != 0)
				&& (oUrl.getProtocol().compareTo("rtmp") != 0)) {
			// Parse extension to see if a video
			if (oUrl.toString().matches(
					".+\\.(?i:(mov|m4v|flv|mp4|mpg|avi|wmv|ogg|3gp)).*"))
				return true;
		} else {
			return true;
		}
		return false;
	}

	protected boolean onLinkClick(String url) {
		Log.d(TAG, "************ LINK:" + url + " ****************");

		// Buttons are refreshed on every link, before routing, from the history as it stands at
		// that moment.
		enableDisableNavigationButtons();

		boolean handled = false;
		if (navigable) {
			try {
				// java.net.URL throws MalformedURLException for schemes it has no handler for,
				// such as tel:, rtsp: or rtmp:, which sends those links to the catch block.
				URL oUrl = new URL(url);
				String[] tokens;

				if (isAVideo(oUrl)) {
					sendToVideoPlayer(url);
					handled = true;
				} else if (oUrl.getHost().compareToIgnoreCase(
						"www.youtube.com") == 0) {
					view.reload();

					// Open YouTube links outside of this activity
					startActivity(Intent.createChooser(new Intent(
							android.content.Intent.ACTION_VIEW, Uri
									.parse(url)), "View link"));
					handled = true;
				} else {
					// If query is z_external=true then send it to the default
					// browser
					String query = oUrl.getQuery();
					String brokenUrl = oUrl.getFile();

					tokens = brokenUrl.split("\\.");

					if (query != null) {
						Log.d(TAG, "To external? query:" + query);

						// Only name=value pairs with exactly two parts are checked, so
						// "z_external=TRUE" sends the link out but a bare "z_external" does not.
						String[] arguments = query.split("\\&");
						int argumentCount = arguments.length;
						Log.d(TAG,
								"arguments length:"
										+ String.valueOf(arguments.length));
						for (int i = 0; i < argumentCount; i++) {
							String[] parameters = arguments[i].split("=");
							Log.d(TAG,
									"parameters length:"
											+ String.valueOf(parameters.length));

							if (parameters.length == 2) {
								Log.d(TAG,
										"parameters[0]:"
												+ parameters[0]);

								if ((parameters[0]
										.compareToIgnoreCase(EXTERNAL_BROWSER_PARAMETER) == 0)
										&& (parameters[1]
												.compareToIgnoreCase("true") == 0)) {
									view.reload();

									// Send this url to default external browser
									startActivity(Intent.createChooser(
											new Intent(
													android.content.Intent.ACTION_VIEW,
													Uri.parse(url)), "View link"));
									return true;
								}
							}
						}
					}
				}
			} catch (MalformedURLException e) {
				Log.d(TAG, "Malformed URL exception", e);
				// Unparseable links starting with rtsp or rtmp go to the video player; tel: links
				// open the dialer, and anything else is viewed by another app.
				if ((url.substring(0, 4).compareToIgnoreCase("rtsp") != 0)
						&& (url.substring(0, 4).compareToIgnoreCase("rtmp") != 0)) {
					// "tel:" links open the dialer, anything else is viewed
					if ((url.toLowerCase().startsWith("tel:"))) {

						Intent tel = new Intent(android.content.Intent.ACTION_DIAL,
					    Uri.parse(url)
					);
					    startActivity(tel);
					}
					else {
						Intent viewIntent = new Intent(android.content.Intent.ACTION_VIEW,
					    	Uri.parse(url)
					);
					 startActivity(viewIntent);
					}
				} else {
					sendToVideoPlayer(url);
				}

				// Every unparseable URL counts as handled, so the WebView never tries to load it.
				handled = true;
			}
		} else {
			if (nonNavigableRedirected == true) {
				startActivity(Intent.createChooser(new Intent(
						android.content.Intent.ACTION_VIEW, Uri.parse(url)),
						"View link"));
				handled = true;
			} else {
				nonNavigableRedirected = true;
			}
		}
		// False lets WebPlayerWebViewClient's own routing decide next.
		return handled;
	}

	private void enableDisableNavigationButtons() {
		findViewById(R.id.bb_back_button).setEnabled(view.canGoBack());
		findViewById(R.id.bb_forward_button).setEnabled(view.canGoForward());
	}

	protected void sendToVideoPlayer(String url) {
		Intent intent = new Intent(this, VideoActivity.class);
		// Same extra name BannerAdView uses when it starts VideoActivity directly.
		intent.putExtra("extraVideoUrl", url);
		startActivity(intent);
	}

	protected void onPageLoad() {
		findViewById(R.id.loading_layout).setVisibility(View.INVISIBLE);
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "can go back? " + String.valueOf(view.canGoBack())
				+ ", has window focus? " + String.valueOf(hasWindowFocus()));
		// Back walks the WebView history first and closes, like close(), only when there is none
		// left.
		if (view.canGoBack()) {
			view.goBack();
		} else {
			saveWasBackgrounded();
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent e) {

		// onBackPressed exists only from API 5, so on older versions the back key is consumed on
		// key-down and handled on key-up.
		if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.DONUT) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			return true;
		}

		return super.onKeyDown(keyCode, e);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent e) {

		if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.DONUT) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			onBackPressed();
			return true;
		}

		return super.onKeyUp(keyCode, e);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item IDs are compared with the MENU_ constants, and the superclass handler is still
		// called afterwards.
		switch (item.getItemId()) {
		case MENU_CLOSE:
			close();
			break;
		case MENU_REFRESH:
			view.reload();
			break;
		case MENU_FORWARD:
			view.goForward();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void onZClick() {
		// Loads the fixed Z_CLICK_URL into the same WebView, keeping the current page in its back
		// history.
		view.loadUrl(Z_CLICK_URL);
	}

	private void close() {
		saveWasBackgrounded();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded only to the listener; the superclass handler is not called.
		if (resultListener != null) {
			resultListener.onActivityResult(requestCode, resultCode, data);
		}
	}

}
