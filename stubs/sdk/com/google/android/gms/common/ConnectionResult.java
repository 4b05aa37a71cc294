/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services): the outcome
 * of a GoogleApiClient connection, with the screen that resolves it when there is one.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int mErrorCode;
	private final Intent mResolution;

	/**
	 * Takes a plain Intent, unlike Play services, whose resolution is a PendingIntent started
	 * through startIntentSenderForResult.
	 */
	public ConnectionResult(int errorCode, Intent resolution) {
		mErrorCode = errorCode;
		mResolution = resolution;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public boolean isSuccess() {
		return mErrorCode == SUCCESS;
	}

	public boolean hasResolution() {
		return mResolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (mResolution == null) {
			throw new IntentSender.SendIntentException("no resolution for " + this);
		}
		activity.startActivityForResult(mResolution, requestCode);
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + mErrorCode + ", resolution=" + mResolution + "}";
	}
}
