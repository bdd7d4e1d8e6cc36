/*
 * Reads values from a wrapped JSONObject with fallbacks: 0 for a missing or non-numeric int and an
 * empty string for a missing string, each logged as an error.
 */
package com.selnolio.lpmobilead.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader {
	JSONObject json;

	public JsonReader(JSONObject json) {
		this.json = json;
	}

	public int optIntValue(String key) {
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.logError(key + " is null or not a number");
			return 0;
		}
	}

	public String optStringValue(String key) {
		if (json.has(key)) {
			try {
				return json.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		Logger.logError(key + " = null");
		return "";
	}
}
