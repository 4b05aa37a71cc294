/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), which no registry
 * serves: one product of the catalogue that a run or a test gives BillingClient.addProduct. A price
 * is given as "<amount> <currency>", e.g. "0.99 EUR"; a subscription has one offer with one phase.
 */
package com.android.billingclient.api;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

public class ProductDetails {
	final String productId;
	final String productType;
	private final String title;
	private final String price;
	private final String currency;
	private final long micros;

	ProductDetails(String productId, String productType, String title, String price) {
		this.productId = productId;
		this.productType = productType;
		this.title = title;
		this.price = price;
		String[] parts = price.split(" ");
		micros = new BigDecimal(parts[0]).movePointRight(6).longValue();
		currency = parts.length > 1 ? parts[1] : "";
	}

	public String getProductId() {
		return productId;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Always empty in this stub, where the library returns the product's description as set in
	 * Google Play.
	 */
	public String getDescription() {
		return "";
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return productType.equals(BillingClient.ProductType.INAPP) ? new OneTimePurchaseOfferDetails(this) : null;
	}

	public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
		return productType.equals(BillingClient.ProductType.SUBS) ? Collections.singletonList(new SubscriptionOfferDetails(this)) : null;
	}

	String offerToken() {
		return "offer:" + productId;
	}

	public static class PricingPhase {
		private final ProductDetails product;

		PricingPhase(ProductDetails product) {
			this.product = product;
		}

		/**
		 * Returns the catalogue string as given, e.g. "0.99 EUR", where the library returns a
		 * price already formatted for the user's locale with its currency sign.
		 */
		public String getFormattedPrice() {
			return product.price;
		}

		public String getPriceCurrencyCode() {
			return product.currency;
		}

		public long getPriceAmountMicros() {
			return product.micros;
		}
	}

	public static class OneTimePurchaseOfferDetails extends PricingPhase {
		OneTimePurchaseOfferDetails(ProductDetails product) {
			super(product);
		}
	}

	public static class PricingPhases {
		private final List<PricingPhase> phases;

		PricingPhases(List<PricingPhase> phases) {
			this.phases = phases;
		}

		public List<PricingPhase> getPricingPhaseList() {
			return phases;
		}
	}

	public static class SubscriptionOfferDetails {
		private final ProductDetails product;

		SubscriptionOfferDetails(ProductDetails product) {
			this.product = product;
		}

		public PricingPhases getPricingPhases() {
			// Each subscription has exactly one offer with one phase here, whereas the library can
			// list several offers and several pricing phases.
			return new PricingPhases(Collections.singletonList(new PricingPhase(product)));
		}

		public String getOfferToken() {
			return product.offerToken();
		}
	}
}
