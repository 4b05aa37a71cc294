/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), which no registry
 * serves: the parameters of a BillingClient request.
 */
package com.android.billingclient.api;

public class QueryPurchasesParams {
	String productType;

	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final QueryPurchasesParams params = new QueryPurchasesParams();

		public Builder setProductType(String productType) {
			params.productType = productType;
			return this;
		}

		/**
		 * Accepts a missing product type, which the library's build() rejects.
		 */
		public QueryPurchasesParams build() {
			return params;
		}
	}
}
