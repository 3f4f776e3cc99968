package com.renravel.adslib.webplayer.command;

import android.app.Activity;
import android.webkit.WebView;

import com.renravel.adslib.webplayer.ClientToWebRequest;

import org.json.JSONObject;

/**
 * Base of the native commands the page runs through WebClientBridge.
 */
public abstract class Command {

	protected Activity activity;

	protected WebView webView;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	/**
	 * Answers the page's request with a JSON object; when json is not one, the page gets
	 * errorMessage through its error callback instead.
	 */
	protected void sendClientCallback(String requestId, String json, String errorMessage) {
		try {
			new JSONObject(json);
		} catch (Exception e) {
			ClientToWebRequest.clientErrorCallback(webView, requestId, errorMessage);
			return;
		}

		if (webView != null) {
			String query =
					new StringBuilder().append("javascript:")
							.append("try{")
							.append("Api.clientCallback(")
							.append(JSONObject.quote(requestId)).append(", ")
							.append(json).append(");")
							.append("}catch(e)")
							.append("{console.log('Error executing clientCallback: ' + e);}")
							.toString();

			webView.loadUrl(query);
		}
	}
}
