// Stand-in for the Tnk ad SDK's com.tnkfactory.ad.TnkSession: the ad wall is a plain dialog with the
// wall's title and the user name set before (no ad service here, so it lists no offers).
package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class TnkSession {
	private static String userName = "";

	public static void setUserName(Context context, String name) {
		userName = name;
	}

	/** Shown on the UI thread: the app calls this from its JavaScript bridge. */
	public static void showAdList(final Activity activity, final String title) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle(title).setMessage(userName)
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});
	}
}
