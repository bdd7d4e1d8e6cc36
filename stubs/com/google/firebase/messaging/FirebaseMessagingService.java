// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (firebase-messaging), which no
// open registry serves. A Service that Android starts with the message intent
// (com.google.firebase.MESSAGING_EVENT) or with a new token (com.google.firebase.messaging.NEW_TOKEN,
// extra "token"); like the real one it calls back on a worker thread that has no Looper.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
	public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
	public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

	public void onMessageReceived(RemoteMessage message) {
	}

	public void onNewToken(String token) {
	}

	public void onSendError(String msgId, Exception exception) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		new Thread("Firebase-Messaging-Intent-Handle") {
			@Override
			public void run() {
				try {
					if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
						onNewToken(intent.getStringExtra("token"));
					} else if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
						onMessageReceived(new RemoteMessage(intent.getExtras()));
					}
				} finally {
					stopSelf(startId);
				}
			}
		}.start();
		return START_NOT_STICKY;
	}
}
