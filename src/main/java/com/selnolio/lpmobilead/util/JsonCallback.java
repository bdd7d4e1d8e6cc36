/*
 * Single-method callback that hands a JSONObject to its receiver.
 */
package com.selnolio.lpmobilead.util;

import org.json.JSONObject;

public interface JsonCallback {
	void onResponse(JSONObject object);
}
