// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: gives this process one push
// token, made at random on first use (no Firebase service here).
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();
	private final String token = UUID.randomUUID().toString().replace("-", "");

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return new Task<InstanceIdResult>(new InstanceIdResult() {
			@Override
			public String getToken() {
				return token;
			}
		});
	}
}
