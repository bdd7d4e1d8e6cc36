/*
 * Debug and verbose logging to Logcat, suppressed unless the static enabled flag is true; each tag
 * gets the MLog prefix.
 */
package com.renrora.app.util;

import android.util.Log;

/**
 * 디버그 로그 헬퍼.
 */
public class Logger {
	public static boolean enabled = false;
	private static String tagPrefix = "MLog ";

	public static void debug(String tag, String msg) {
		if (enabled) {
			Log.d(tagPrefix + tag, msg);
		}
	}

	public static void verbose(String tag, String msg) {
		if (enabled) {
			Log.v(tagPrefix + tag, msg);
		}
	}
}
