/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), which no registry
 * serves: a purchase, which exists only when a test's own call sets it with BillingClient.addPurchase.
 * Its JSON holds what was set; its signature is the Base64 SHA-256 digest of that JSON.
 */
package com.android.billingclient.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;

public class Purchase {
	/**
	 * Only PURCHASED is defined here; the library's PurchaseState also has UNSPECIFIED_STATE and
	 * PENDING.
	 */
	public static final class PurchaseState {
		public static final int PURCHASED = 1;
	}

	final String productId;
	private final int purchaseState;
	private final String orderId;
	private final String purchaseToken;
	private final String originalJson;
	boolean acknowledged = false;

	Purchase(String productId, int purchaseState, int number) {
		this.productId = productId;
		this.purchaseState = purchaseState;
		orderId = "GPA.0000-" + number;
		purchaseToken = "token-" + number;
		originalJson = "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\",\"purchaseState\":"
				+ purchaseState + ",\"purchaseToken\":\"" + purchaseToken + "\"}";
	}

	public int getPurchaseState() {
		return purchaseState;
	}

	public List<String> getProducts() {
		return Collections.singletonList(productId);
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	/**
	 * A plain SHA-256 digest of the JSON, where Google Play signs the JSON with the app's RSA key,
	 * so a check against that key fails here.
	 */
	public String getSignature() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
			return android.util.Base64.encodeToString(digest, android.util.Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean isAcknowledged() {
		return acknowledged;
	}
}
