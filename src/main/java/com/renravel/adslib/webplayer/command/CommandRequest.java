/*
 * Splits a command into class name, method name and string arguments. The class name is everything
 * before the last dot, so "a.Share.post" gives class "a.Share" and method "post".
 */
package com.renravel.adslib.webplayer.command;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * A command the page asks for: "ClassName.methodName" with its JSON arguments, either apart or
 * as one signature "ClassName.methodName({...})".
 */
public class CommandRequest {

	private String mClassName;
	private String mMethodName;
	private HashMap<String, String> mArguments;

	public CommandRequest(String signature) throws JSONException {
		int open = signature.indexOf('(');
		if (open == -1) {
			init(signature, null);
		} else {
			// Splits at the first '(' and the last ')': "Share.post({"a":1})" gives "Share.post"
			// and {"a":1}.
			init(signature.substring(0, open), signature.substring(open + 1, signature.lastIndexOf(')')));
		}
	}

	public CommandRequest(String command, String params) throws JSONException {
		init(command, params);
	}

	private void init(String command, String params) throws JSONException {
		int dot = command.lastIndexOf('.');
		mClassName = command.substring(0, dot).trim();
		mMethodName = command.substring(dot + 1).trim();

		mArguments = new HashMap<String, String>();
		if (params != null && params.trim().length() > 0) {
			JSONObject json = new JSONObject(params);
			Iterator<String> keys = json.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Values become strings: a number as its digits, a nested object or array as JSON
				// text, and JSON null as a Java null.
				mArguments.put(key, json.isNull(key) ? null : json.get(key).toString());
			}
		}
	}

	public String getClassName() {
		return mClassName;
	}

	public String getMethodName() {
		return mMethodName;
	}

	public HashMap<String, String> getArguments() {
		return mArguments;
	}
}
