/*
 * Reports whether the Wi-Fi or the mobile network is connected or connecting, using the Context
 * held in AppState, so AppState must be constructed first.
 */
package com.renrora.app.state;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Wifi / 모바일 연결 여부 조회. */
public class NetworkChecker {
	public boolean isWifiConnected() {
		boolean bRet;
		try {
			ConnectivityManager manager = (ConnectivityManager) AppState.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Any exception, such as a null AppState.context or no NetworkInfo for that type,
			// yields false instead of propagating.
			bRet = info.isConnectedOrConnecting();
		} catch (Exception ex) {
			bRet = false;
		}
		return bRet;
	}

	public boolean isMobileConnected() {
		boolean bRet;
		try {
			ConnectivityManager manager = (ConnectivityManager) AppState.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			bRet = info.isConnectedOrConnecting();
		} catch (Exception ex) {
			bRet = false;
		}
		return bRet;
	}
}
