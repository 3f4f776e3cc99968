/*
 * Holds fixed English user-facing texts as constants: network-unavailable dialog parts, video
 * error messages, data-unavailable errors, a stale-data toast and the review prompt.
 */
package com.renravel.corelib;

public class RenravelStrings {
	public static final String NETWORK_UNAVAILABLE_TITLE = "Network Unavailable";
	public static final String NETWORK_UNAVAILABLE_MESSAGE = "You must have connectivity to use this feature.";
	public static final String NETWORK_UNAVAILABLE_CLOSE = "Close";

	public static final String VIDEO_ERROR_TITLE = "Video error";
	public static final String VIDEO_ERROR_MESSAGE = "Sorry, this video cannot be played.";
	public static final String VIDEO_SERVER_ERROR_MESSAGE = "Sorry, there was a server error. This video cannot be played.";
	
	public static final String FTUI_ERROR_TITLE = "Data Unavailable";
	/**
	 * The two sentences are separated by a double space.
	 */
	public static final String FTUI_ERROR_MESSAGE = "The data used by this application is momentarily unavailable.  Please close the app and visit again when you are online.";
	
	public static final String STUE_TOAST = "Updated data unavailable. Some content may be out of date or unavailable.";
	
	public static final String REVIEW_MESSAGE = "Would you like to review this app in the marketplace?";
	
	/**
	 * Separates its sentences with a blank line (two newlines), unlike FTUI_ERROR_MESSAGE.
	 */
	public static final String IOEXCEPTION_MESSAGE = "The data used by this application is momentarily unavailable.\n\nPlease close the app and try again later.";
}
