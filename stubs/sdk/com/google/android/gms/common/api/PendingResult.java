/*
 * Stand-in for com.google.android.gms.common.api.PendingResult (Google Play services): the answer
 * to a request, handed to the callback later on the main looper unless the request is cancelled.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {
	private final R mResult;
	private boolean mCanceled = false;

	public PendingResult(R result) {
		mResult = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mCanceled) {
					callback.onResult(mResult);
				}
			}
		});
	}

	public void cancel() {
		// Only stops the callback; Play services also releases a result not yet consumed.
		mCanceled = true;
	}
}
