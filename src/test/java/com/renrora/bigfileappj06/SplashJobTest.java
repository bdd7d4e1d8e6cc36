/*
 * Launches SplashActivity with the package's launcher intent and plays the user's permission
 * answers back through answer. That helper fills in the results for the latest request, grants the
 * permissions when allowed, and dispatches them in the result form the platform uses for
 * permission requests. The tests follow the splash through to StartActivity and check that the
 * device's Firebase token is registered. Further tests cover returning from the write-settings
 * screen without permission, a registry answer other than OK, and a refused permission.
 */
package com.renrora.bigfileappj06;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.renrora.app.util.CommonUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashJobTest {
	/**
	 * Each test reads resources, the package manager and started activities through this
	 * application.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private SplashActivity launch() {
		// The servers must be running before the splash makes its network calls.
		standin.StandInServers.start();
		return Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
	}

	/** The user answers the pending permission request; Android hands the answer back to the activity. */
	private static void answer(Activity a, boolean allow) {
		ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
		int[] results = new int[r.requestedPermissions.length];
		Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		// Granting as well keeps later permission checks consistent with the answer delivered
		// below.
		if (allow) shadowOf(a.getApplication()).grantPermissions(r.requestedPermissions);
		Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", r.requestedPermissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		// This request code and the "@android:requestPermissions:" target route the result to the
		// activity's permission callback.
		shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, Activity.RESULT_OK, data);
	}

	@Test
	public void permissionsThenPushTokenRegisteredThenMain() throws Exception {
		CoreJobs.member("1001", "mediafan", "pw");
		SplashActivity splash = launch();
		// Each call answers whichever request is latest, so the second call answers a request made
		// after the first answer.
		answer(splash, true);
		answer(splash, true);
		CoreJobs.waitFor("splash hands on", splash::isFinishing);
		Intent i;
		// Skips started intents that name no component until one names an activity class.
		do i = CoreJobs.started(); while (i.getComponent() == null);
		assertEquals(StartActivity.class.getName(), i.getComponent().getClassName());

		// the push server holds this device's Firebase token
		String[] token = new String[1];
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(r -> token[0] = r.getToken());
		CoreJobs.idle();
		// Reflection reads the private static pushTokens map, which is keyed by device id.
		Field f = standin.StandInServers.class.getDeclaredField("pushTokens");
		f.setAccessible(true);
		assertEquals(token[0], ((Map<?, ?>) f.get(null)).get(CommonUtils.getDeviceId(app)));
	}

	@Test
	public void comingBackWithoutWriteSettingsEndsTheSplash() {
		// Setting MODE_ERRORED for write settings makes the splash send the user to the system
		// settings screen.
		shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
		ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, CoreJobs.started().getAction());
		// Runs the lifecycle of a return from the settings screen, with the permission still not
		// granted.
		c.pause().stop().restart().resume(); // back from the settings screen, not allowed
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void registryAnswerOtherThanOkStillReachesTheListener() {
		standin.StandInServers.start();
		int[] code = {1};
		// run() executes on the test thread, so the listener has already been called when it
		// returns; code starts at 1, so reading -99 proves the callback fired.
		new HttpPostThread("http://www.pushapi.example/service/push/none.php", (result, body) -> code[0] = result).run();
		assertEquals(-99, code[0]);
	}

	@Test
	public void refusedPermissionShowsItsDialog() {
		SplashActivity splash = launch();
		answer(splash, false);
		AlertDialog d = CoreJobs.dialog();
		assertEquals(app.getString(R.string.storage_permission_check), CoreJobs.message(d));
		// Pressing the negative button and idling must finish the splash.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		CoreJobs.idle();
		assertTrue(splash.isFinishing());
	}
}
