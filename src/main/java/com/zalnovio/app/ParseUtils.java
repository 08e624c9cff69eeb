/*
 * Reads optional strings from JSON, treating a missing key and JSON null alike.
 */
package com.zalnovio.app;

import org.json.JSONObject;

public class ParseUtils {

	/**
	 * The string under key, or null when the key is missing or JSON null.
	 */
	public static String getStringValueNotNull(JSONObject json, String key) {
		return getStringValueNotNull(json, key, null);
	}

	/**
	 * The string under key, or fallback when the key is missing or JSON null.
	 */
	public static String getStringValueNotNull(JSONObject json, String key, String fallback) {
		// isNull covers both of those cases. Any other value, such as the number 5, comes back as
		// its string "5".
		return json.isNull(key) ? fallback : json.optString(key, fallback);
	}
}
