/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), which no registry
 * serves: the parameters of a BillingClient request.
 */
package com.android.billingclient.api;

public class ConsumeParams {
	String purchaseToken;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final ConsumeParams params = new ConsumeParams();

		public Builder setPurchaseToken(String purchaseToken) {
			params.purchaseToken = purchaseToken;
			return this;
		}

		/**
		 * Accepts a missing purchase token, which the library's build() rejects.
		 */
		public ConsumeParams build() {
			return params;
		}
	}
}
