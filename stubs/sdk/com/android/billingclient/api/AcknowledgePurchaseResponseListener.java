/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), which no registry
 * serves: the listener that BillingClient answers through.
 */
package com.android.billingclient.api;

/**
 * Called once per acknowledgePurchase with its result, posted to the main looper.
 */
public interface AcknowledgePurchaseResponseListener {
	void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
