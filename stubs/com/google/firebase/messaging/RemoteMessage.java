// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging), which no open
// registry serves. A received message: the data payload as the message intent carries it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
	private final Bundle bundle;

	public RemoteMessage(Bundle bundle) {
		this.bundle = bundle == null ? new Bundle() : bundle;
	}

	/** The data payload: the message's string entries. */
	public Map<String, String> getData() {
		Map<String, String> data = new HashMap<>();
		for (String key : bundle.keySet()) {
			Object value = bundle.get(key);
			if (value instanceof String) {
				data.put(key, (String) value);
			}
		}
		return data;
	}
}
