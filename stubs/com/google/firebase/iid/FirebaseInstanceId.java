// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: gives this process one push
// token, made at random on first use (no Firebase service here), and, as Firebase does with a new
// token, hands it to the app's messaging service (its new-token callback).
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();
	/**
	 * A new token every process start; Firebase keeps its token across launches until deleted.
	 */
	private final String token = UUID.randomUUID().toString().replace("-", "");
	private boolean announced;

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		announceNewToken();
		return new Task<InstanceIdResult>(new InstanceIdResult() {
			@Override
			public String getToken() {
				return token;
			}
		});
	}

	private synchronized void announceNewToken() {
		if (announced) {
			return;
		}
		announced = true;
		try {
			// Firebase reaches the app through its own start-up provider; the stand-in asks the process.
			Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			ResolveInfo service = app.getPackageManager().resolveService(
					new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(app.getPackageName()), 0);
			if (service != null) {
				app.startService(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
						.setClassName(app.getPackageName(), service.serviceInfo.name).putExtra("token", token));
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
