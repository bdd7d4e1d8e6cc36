/*
 * Shows a one-button alert whose label is the check_ok string. The titled form dismisses with no
 * callback. The message-only form passes okListener to the button. showAlert is another name for
 * the titled form.
 */
package com.selnolio.lpmobilead.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.selnolio.lpmobilead.R;

/**
 * 알림창: 제목과 메시지, [확인] 버튼 하나.
 */
public class AlertHelper {
	public static void show(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.check_ok, null).show();
	}

	public static void show(Context context, String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.check_ok, okListener).show();
	}

	public static void showAlert(Context context, String title, String message) {
		show(context, title, message);
	}
}
