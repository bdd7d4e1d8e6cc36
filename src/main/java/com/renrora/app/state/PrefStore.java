/*
 * Reads and writes app preferences through the shared AppState.prefs, so AppState must be
 * constructed before any call. Setters commit one key at a time; getters return fixed defaults for
 * missing keys: empty strings for user data, Y for auto-login, false for flags and -1 for def.
 */
package com.renrora.app.state;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences 게터/세터 모음.
 * 실제 값은 SharedPreferences 에 저장.
 */
public class PrefStore {
	private static final String PREF_PUSHTOKEN = "PREF_PUSHTOKEN";
	private static final String PREF_DOWNLOAD3G = "download3G";
	private static final String PREF_LIVE3G = "live3G";
	private static final String PREF_USERID = "PREF_USERID";
	private static final String PREF_USER_SEQ = "PREF_USER_SEQ";
	private static final String PREF_PASSWORD = "PREF_PASSWORD";
	private static final String PREF_AUTOLOGIN = "PREF_AUTOLOGIN";

	/** 다른 곳에서 저장한 값을 읽도록 SharedPreferences 를 다시 가져온다. */
	public void refresh() {
		// Replaces the shared AppState.prefs, which every getter here and
		// CommonUtils.openLiveMedia then read.
		AppState.prefs = PreferenceManager.getDefaultSharedPreferences(AppState.context);
	}

	public void setPushToken(String token) {
		SharedPreferences.Editor prefEditor = AppState.prefs.edit();
		prefEditor.putString(PREF_PUSHTOKEN, token);
		// commit writes before returning, so a read that follows sees the new value.
		prefEditor.commit();
	}

	public void setDownload3G(boolean isCheck) {
		SharedPreferences.Editor prefEditor = AppState.prefs.edit();
		prefEditor.putBoolean(PREF_DOWNLOAD3G, isCheck);
		prefEditor.commit();
	}

	public void setLive3G(boolean isCheck) {
		SharedPreferences.Editor prefEditor = AppState.prefs.edit();
		prefEditor.putBoolean(PREF_LIVE3G, isCheck);
		prefEditor.commit();
	}

	public boolean hasUserId() {
		// A missing user id reads as the empty default, which counts as absent.
		return "".equals(getUserId()) ? false : true;
	}

	public String getUserId() {
		return AppState.prefs.getString(PREF_USERID, "");
	}

	public String getUserSeq() {
		return AppState.prefs.getString(PREF_USER_SEQ, "");
	}

	public String getPassword() {
		return AppState.prefs.getString(PREF_PASSWORD, "");
	}

	public String getAutoLogin() {
		return AppState.prefs.getString(PREF_AUTOLOGIN, "Y");
	}

	public boolean hasCredentials() {
		// True only when both user id and password are non-empty; this class has no setter for
		// either.
		return "".equals(getUserId()) || "".equals(getPassword()) ? false : true;
	}

	public int getDefaultOption() {
		return AppState.prefs.getInt("def", -1);
	}

	public boolean isDownload3G() {
		return AppState.prefs.getBoolean(PREF_DOWNLOAD3G, false);
	}

	public boolean isLive3G() {
		return AppState.prefs.getBoolean(PREF_LIVE3G, false);
	}

	public boolean isFcmEnabled() {
		return AppState.prefs.getBoolean("fcm", false);
	}
}
