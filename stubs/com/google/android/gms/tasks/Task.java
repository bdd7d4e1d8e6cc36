// Stand-in for Google Play services' com.google.android.gms.tasks.Task: a task already completed with
// its result; success listeners are called on the main thread, as the real one does, and failure
// listeners never (it does not fail).
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
	private final TResult result;

	public Task(TResult result) {
		this.result = result;
	}

	public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSuccess(result);
			}
		});
		return this;
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener) {
		return this;
	}
}
