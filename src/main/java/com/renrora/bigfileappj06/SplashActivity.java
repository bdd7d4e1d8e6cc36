/*
 * Runs the splash screen: on API 23+ it first gathers storage, phone-state and write-settings
 * permission, then fetches the Firebase instance-ID token, registers it with the push server
 * through HttpPostThread, and opens StartActivity. Permission results re-enter
 * requestPermissionsIfNeeded until every check passes or the user declines. The write-settings
 * step leaves for the system screen and relies on pendingWriteSettings, read again in onResume and
 * onRestart, to continue or quit. Token success reaches StartActivity through sendDeviceToken and
 * onHttpResult; token failure opens it directly, and the launching intent's extras are always
 * forwarded.
 */
package com.renrora.bigfileappj06;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrora.bigfileappj06.listener.HttpResultListener;
import com.renrora.app.config.AppConfig;
import com.renrora.app.state.AppState;
import com.renrora.app.util.CommonUtils;
import com.renrora.app.util.Logger;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SplashActivity extends Activity implements HttpResultListener {
	private String TAG = "SplashActivity";

	private HttpPostThread tokenTask;

	private ImageView loadingImage;
	private AnimationDrawable loadingAnimation;

	/**
	 * Set once the user is sent to the system write-settings screen; onResume continues the flow
	 * if granted, onRestart finishes if not.
	 */
	private boolean pendingWriteSettings = false;

	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermissionsIfNeeded() {
		// Checks run in fixed order: storage pair (request 100), then phone state (101), then
		// write-settings; each granted result comes back here so the next check runs.
		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				if (!Settings.System.canWrite(this)) {
					pendingWriteSettings = true;

					Intent wsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
					wsIntent.setData(Uri.parse("package:" + this.getPackageName()));
					wsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(wsIntent);
					// Returning here defers the token request until onResume sees the setting
					// granted.
					return;
				}

				requestFirebaseToken();
			} else {
				requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE }, 101);
			}
		} else {
			requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 100);
		}
	}

	private void requestFirebaseToken() {
		// The instance is not kept; sendDeviceToken later reads the static AppState.prefStore.
		new AppState(this);

		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
			@Override
			public void onSuccess(InstanceIdResult result) {
				sendDeviceToken(result.getToken());
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				// 토큰 없이도 시작 화면으로 (등록 실패 때와 같이)
				openStartActivity();
			}
		});
	}

	private void applyNetworkSettings() {
		// Disable HTTP keep-alive on versions before Froyo.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		// FROYO is API 8, so keep-alive is turned off only on API 7 and below.
		if (sdkVersion < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	private void openStartActivity() {
		Intent intent = new Intent(this, StartActivity.class);
		// Copies all extras of the launching intent so push data reaches StartActivity; finish
		// removes the splash from the back stack.
		intent.putExtras(getIntent());
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// onResume also runs on return from the write-settings screen, so this is where a
			// grant resumes the flow; with pendingWriteSettings false it does nothing.
			recheckWriteSettings();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate");
		applyNetworkSettings();

		setContentView(R.layout.splash);

		int height = getResources().getDisplayMetrics().heightPixels;
		LinearLayout root = (LinearLayout)findViewById(R.id.ly_splash);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)root.getLayoutParams();
		// Places the content at the vertical middle, e.g. a 1920 px screen gives a 960 px top
		// margin.
		params.topMargin = height / 2;
		root.setLayoutParams(params);

		// loading 이미지
		loadingImage = (ImageView)this.findViewById(R.id.iv_loading);
		// The cast requires iv_loading's drawable to be an AnimationDrawable; it is started in
		// onWindowFocusChanged.
		loadingAnimation = (AnimationDrawable)loadingImage.getDrawable();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissionsIfNeeded();
		} else {
			requestFirebaseToken();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		String message;

		// Unknown request codes are ignored; known ones choose the message shown if the user
		// declined.
		switch (requestCode) {
			case 100:
				message = getString(R.string.storage_permission_check);
				break;
			case 101:
				message = getString(R.string.read_phone_permission_check);
				break;
			case 102:
				message = getString(R.string.accounts_permission_check);
				break;
			default:
				return;
		}

		showPermissionDialog(grantResults, message);
	}

	public void showPermissionDialog(int[] grantResults, String message) {
		// Any non-granted entry counts as a denial; an empty grantResults array counts as granted
		// and simply re-runs the checks.
		boolean granted = true;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
				break;
			}
		}

		if (granted) {
			requestPermissionsIfNeeded();
		} else {
			// The positive button opens the app's details settings; either button dismisses the
			// dialog, and the dismiss listener then finishes the splash, so a denial always ends
			// it.
			AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.alert)).setMessage(message).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:" + getPackageName()));
					startActivity(intent);
				}
			}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			dialog.show();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 설정 화면에서 허용하지 않고 돌아오면 종료
		if (pendingWriteSettings && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(this)) {
			finish();
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public void recheckWriteSettings() {
		if (pendingWriteSettings && Settings.System.canWrite(this)) {
			requestFirebaseToken();
		}
	}

	// 앱버전 정보 리턴
	public String getAppVersionInfo() {
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Joined with carets as versionName^phoneType^packageName; null is returned when the
			// package lookup fails.
			return (packageInfo.versionName + "^" + AppConfig.phoneType + "^" + getPackageName());
		} catch (PackageManager.NameNotFoundException e) {
		}

		return null;
	}

	@Override
	public void onHttpResult(int resultCode, String body) {
		// Only codes 0, -99, -100 and -101 move on to StartActivity; any other code leaves the
		// splash showing.
		switch (resultCode) {
		case 0:
		case -99:
		case -100:
		case -101:
			openStartActivity();
			break;

		}
	}

	public void sendDeviceToken(String token) {
		// Builds key=value pairs joined by "&", each key and value UTF-8 URL-encoded, so a token
		// "a b" becomes "a+b"; if encoding throws, postData keeps the pairs already built.
		String postData = "";

		try {
			postData = URLEncoder.encode("cmd", "UTF-8") + "=" + URLEncoder.encode("INS", "UTF-8");
			postData += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(token, "UTF-8");
			postData += "&" + URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode("AND", "UTF-8");
			postData += "&" + URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(getAppVersionInfo(), "UTF-8");
			postData += "&" + URLEncoder.encode("agent", "UTF-8") + "=" + URLEncoder.encode(AppConfig.phoneType, "UTF-8");
			postData += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(AppState.prefStore.getUserId(), "UTF-8");
			postData += "&" + URLEncoder.encode("device_key", "UTF-8") + "=" + URLEncoder.encode(CommonUtils.getDeviceId(getApplicationContext()), "UTF-8");
			postData += "&" + URLEncoder.encode("os", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(android.os.Build.VERSION.SDK_INT), "UTF-8");

		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}

		Logger.verbose("FCM", "splash: registering the push token");

		// The pairs are appended as the query string; this activity is the listener, so the
		// outcome arrives in onHttpResult.
		tokenTask = new HttpPostThread("https://www.pushapi.example/service/push/getDeviceToken.php?" + postData, this);
		tokenTask.start();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Starting here rather than in onCreate waits for window focus; it runs on every focus
		// change, including loss.
		loadingAnimation.start();
	}

}
