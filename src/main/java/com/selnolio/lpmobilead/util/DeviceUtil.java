/*
 * Reads device identifiers: a telephony ID with a Wi-Fi MAC fallback, a UUID hashed from several
 * identifiers, and the advertising ID, which a background thread stores into the shared static
 * AdView.adId.
 */
package com.selnolio.lpmobilead.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.selnolio.lpmobilead.AdView;

import java.io.IOException;
import java.util.UUID;

public class DeviceUtil {
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// A null telephony ID switches to the Wi-Fi MAC address.
		String deviceId = tm.getDeviceId();
		if (deviceId == null) {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			return wifiInfo.getMacAddress();
		} else {
			return deviceId;
		}
	}
	
	public static String getUniqueId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// Concatenating with "" turns a null value into the text "null", so hashing never fails on
		// a missing ID.
		String tmDevice = "" + tm.getDeviceId();
		String tmSerial = "" + tm.getSimSerialNumber();
		String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// The Android ID hash fills the high 64 bits; the device ID hash shifted up 32 is ORed
		// with the serial hash for the low 64.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}
	
	public static void loadAdvertisingId(final android.content.Context context) {
		
		// Skips the lookup once an ID is stored. The field is filled later on another thread, so
		// callers cannot read it right after this returns; on failure it stays null and a later
		// call tries again.
		if (AdView.adId != null) return;
		
		new Thread(new Runnable() {
 
		    @Override
		    public void run() {
		        try {
		        	AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
		        	AdView.adId = adInfo.getId();
		        } catch (IOException e) {
		        	e.printStackTrace();
		 
		        } catch (GooglePlayServicesNotAvailableException e) {
		            // Google Play services is not available.
		        	e.printStackTrace();
		        } catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				}
		    }
		}).start();
	}
}
