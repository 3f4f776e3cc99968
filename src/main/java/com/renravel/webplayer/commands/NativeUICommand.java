/*
 * A web player command that opens a URL passed from the page in an external viewer, chosen by the
 * user through a chooser.
 */
package com.renravel.webplayer.commands;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.renravel.adslib.AdManager;
import com.renravel.adslib.webplayer.command.Command;

import java.util.HashMap;

public class NativeUICommand extends Command
{

    public static final String LIB_VERSION = "1.0";
    private static final String TAG = "NativeUICommand";

    static {
        // Runs once when the class is initialized, reporting LIB_VERSION to AdManager before any
        // instance exists.
        AdManager.setAppBlastVersion(LIB_VERSION);
    }

    public void openExternalLink(HashMap<String, String> args) {
        try {
            // A missing url argument throws here and is only logged; an empty one does nothing.
            String url = args.get("url").toString();
            if (url.length() > 0) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(Intent.createChooser(intent, "View link"));
            }
        } catch (Exception e) {
            Log.d(TAG, "Problem opening URL", e);
        }
    }

}
