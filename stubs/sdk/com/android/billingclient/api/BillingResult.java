/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), which no registry
 * serves: the outcome of a request, as BillingClient answers it.
 */
package com.android.billingclient.api;

public class BillingResult {
	private final int responseCode;
	private final String debugMessage;

	/**
	 * Only code in this package can make a result; the library also offers
	 * BillingResult.newBuilder().
	 */
	BillingResult(int responseCode, String debugMessage) {
		this.responseCode = responseCode;
		this.debugMessage = debugMessage;
	}

	public int getResponseCode() {
		return responseCode;
	}

	public String getDebugMessage() {
		return debugMessage;
	}
}
