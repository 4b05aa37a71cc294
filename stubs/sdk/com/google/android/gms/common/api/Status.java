/*
 * Stand-in for com.google.android.gms.common.api.Status (Google Play services): a status code, 0
 * for success, 4 when no player is signed in, 16 when cancelled.
 */
package com.google.android.gms.common.api;

public final class Status implements Result {
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int DEVELOPER_ERROR = 10;
	public static final int CANCELED = 16;

	private final int mStatusCode;

	public Status(int statusCode) {
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public boolean isSuccess() {
		return mStatusCode <= 0;
	}

	public boolean isCanceled() {
		return mStatusCode == CANCELED;
	}

	@Override
	public Status getStatus() {
		return this;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + mStatusCode + "}";
	}
}
