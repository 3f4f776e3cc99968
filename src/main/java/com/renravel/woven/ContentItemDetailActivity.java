package com.renravel.woven;

import java.util.HashMap;

/**
 * Link rules for content detail pages.
 */
public class ContentItemDetailActivity {

	/**
	 * True when the URL's path, without its query, ends in ".mp4" in any case.
	 */
	public static boolean isAVideo(String url) {
		int query = url.indexOf('?');
		String path = (query == -1) ? url : url.substring(0, query);
		return path.toLowerCase().endsWith(".mp4");
	}

	/**
	 * A YouTube link with a video id (its "v" parameter) becomes the desktop watch page of that
	 * video, e.g. "http://m.youtube.com/watch?v=abc&feature=m" gives
	 * "http://www.youtube.com/watch?v=abc". Other links are returned as they are.
	 *
	 * @param params the link's query parameters
	 */
	public static String getDesktopYoutubeURL(String url, HashMap<String, String> params) {
		if (url.contains("youtube.com") && params.get("v") != null) {
			return "http://www.youtube.com/watch?v=" + params.get("v");
		}
		return url;
	}
}
