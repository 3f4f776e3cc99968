package com.renravel.corelib;

import android.content.Context;

import java.util.HashMap;

import xmlwise.Plist;

/**
 * Holds the app's settings: the plist dictionary read from the bundled config database, replaced
 * by the settings row of each content database update.
 */
public class ConfigManager {

	private static ConfigManager instance;

	private HashMap<String, Object> config = new HashMap<String, Object>();

	private String rawPlist;

	/**
	 * Nothing here needs the context.
	 */
	public static void setContext(Context c) {
	}

	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	/**
	 * The new map replaces the whole configuration (both callers replace); the raw plist then holds it.
	 */
	public synchronized void configureWithHashMap(HashMap<String, Object> map, boolean replace) {
		config = new HashMap<String, Object>(map);
		rawPlist = Plist.toXml(config);
	}

	public Object configForKey(String key) {
		return config.get(key);
	}

	/**
	 * Null when the key is missing or its value is not a dictionary.
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> hashmapForKey(String key) {
		Object value = config.get(key);
		return (value instanceof HashMap) ? (HashMap<String, Object>) value : null;
	}

	public String getRawPlist() {
		return rawPlist;
	}
}
