package com.renravel.corelib;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Collection helpers shared by the library.
 */
public class CollectionsUtility {

	/**
	 * Parses the key=value pairs of a URL's query (the text after its first '?'), or of a bare
	 * query string when there is no '?'. Keys and values are URL-decoded; pairs without '=' are
	 * skipped, so a URL without a query gives an empty map.
	 */
	public static HashMap<String, String> parseGetQuery(String url) {
		HashMap<String, String> result = new HashMap<String, String>();
		String query = url.substring(url.indexOf('?') + 1);
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq == -1) continue;
			try {
				result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported
			}
		}
		return result;
	}
}
