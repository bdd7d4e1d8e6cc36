/*
 * Writes debug and error messages under one log tag, only while the static enabled flag is set; it
 * starts false.
 */
package com.selnolio.lpmobilead.util;

import android.util.Log;

public class Logger {
	public static boolean enabled;

	public static void logDebug(String message) {
		if (enabled) {
			Log.v("selnolio", message);
		}
	}

	public static void logError(String message) {
		if (enabled) {
			Log.e("selnolio", message);
		}
	}
}
