/*
 * Web player commands for social actions. sharePhoto sends a text share intent restricted to the
 * FACEBOOK_PACKAGE app. follow and unfollow both open a profile URL built from a screen name.
 * doesUserFollow answers through the client callback, keyed by the request's ID.
 */
package com.renravel.webplayer.commands;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.renravel.adslib.AdManager;
import com.renravel.adslib.webplayer.command.Command;

import java.util.HashMap;

public class OneTouchSocialCommand extends Command
{

    public static final String LIB_VERSION = "1.0";
    private static final String TAG = "OneTouchSocialCommand";
    private static final String TWITTER_URL = "http://www.twitter.com/%s";
    private static final String FACEBOOK_TITLE = "%s from %s";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    static {
        // Runs once at class initialization to report this command library's version to AdManager.
        AdManager.setOneTouchSocialVersion(LIB_VERSION);
    }

    public void sharePhoto(HashMap<String, String> args) {
        try {
            String url = args.get("url").toString();
            String photoName = args.get("photoName").toString();
            String group = args.get("group").toString();

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // For photoName Sunset and group Fans the subject reads Sunset from Fans.
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(FACEBOOK_TITLE, photoName, group));
            shareIntent.putExtra(Intent.EXTRA_TEXT, url);
            // Restricting the intent to one package makes startActivity throw when that app is
            // absent; the catch then shows the failure toast.
            shareIntent.setPackage(FACEBOOK_PACKAGE);
            activity.startActivity(shareIntent);
        } catch(Exception e) {
            Log.d(TAG, "Problem sharing photo:", e);
            Toast t = Toast.makeText(activity, "Couldn't post photo!", Toast.LENGTH_SHORT);
            t.show();
        }
    }

    public void follow(HashMap<String, String> args) {
        try {
            String uri = args.get("screenName").toString();
            uri = String.format(TWITTER_URL, uri);
            Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
            activity.startActivity(Intent.createChooser(i, "View link"));
        } catch (Exception e) {
            Log.d(TAG, "Problem following:", e);
        }

    }

    public void unfollow(HashMap<String, String> args)
    {
        // We have the user connect to their Twitter client for unfollowing, too.
        follow(args);
    }

    public void doesUserFollow(HashMap<String, String> args) {
        // A missing requestId throws here, and no callback is sent.
        String requestId = args.get("requestId").toString();

        // follow status is not determined; always reported as not following
        sendClientCallback(requestId, "{\"isFollowing\":\"false\"}", "problem determining follow status");

    }

}
