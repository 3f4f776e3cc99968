/*
 * Sends calls from native code into the page's script by loading javascript: URLs into a WebView.
 * Each method wraps its call in a try/catch that logs failures to the page console, so a missing
 * Api object or a throwing handler never surfaces on the native side. Each method does nothing
 * when the WebView is null. Text values placed inside quoted script literals pass through escapeJs
 * first.
 */
package com.renravel.adslib.webplayer;

import android.webkit.WebView;

public class ClientToWebRequest {
    private static final String TAG = "ClientToWebRequest";

    public static void resetWebQueue(WebView webView) {
        if (webView != null) {

            String query =
                    new StringBuilder().append("javascript:")
                            .append("try{")
                            .append("Api.queueReady();")
                            .append("}catch(e)")
                            .append("{ console.log('Error executing resetWebQueue: ' + e);}")
                            .toString();

            webView.loadUrl(query);

        }
    }

    /**
     * The device string is inserted unescaped as a statement, so it must already be valid script,
     * such as the assignment WebPlayerWebViewClient passes after each page load.
     */
    public static void sendDeviceInfo(WebView webView, String device) {
        if (webView != null) {

            String query =
                    new StringBuilder().append("javascript:")
                            .append("try{")
                            .append(device)
                            .append("}catch(e){console.log('Error executing sendDeviceInfo: ' + e);}")
                            .toString();

            webView.loadUrl(query);

        }
    }

    public static void fireNativeButton(WebView webView, int button) {
        if (webView != null) {

            String query =
                    new StringBuilder().append("javascript:")
                            .append("try{")
                            .append("Api.fireNativeButton(")
                            .append(button)
                            .append(");")
                            .append("}catch(e)")
                            .append("{console.log('Error executing fireNativeButton: ' + e);}")
                            .toString();

            webView.loadUrl(query);

        }
    }

    public static void clientErrorCallback(WebView webView, String transId, String message) {
        if (webView != null) {

            // Example: transId 42 and message bad "x" yield Api.clientErrorCallback('42',
            // {"message":"bad \"x\""}); a null value is appended as the text null.
            String msq = String.format("{\"message\":\"%1$s\"}", escapeJs(message));

            String query =
                    new StringBuilder().append("javascript:")
                            .append("try{")
                            .append("Api.clientErrorCallback('")
                            .append(escapeJs(transId)).append("', ")
                            .append(msq).append(");")
                            .append("}catch(e)")
                            .append("{console.log('Error executing clientErrorCallback: ' + e);}")
                            .toString();

            webView.loadUrl(query);

        }
    }

    // Escapes a value so it stays inside a quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s.
        return value.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }
}
