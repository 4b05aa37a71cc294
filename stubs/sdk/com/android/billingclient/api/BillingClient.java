/*
 * Stand-in for the Google Play Billing Library (com.android.billingclient.api), which no registry
 * serves: the connection to the store. A run or a test gives the catalogue (addProduct) and can
 * drop every connection (disconnect); only a test's own call sets the user's purchases
 * (addPurchase), and the start refuses a run every other call here. Each client answers
 * through the listeners it was given, later on the main looper. It answers unpaid: a billing flow
 * ends with USER_CANCELED (the user backs out) unless a purchase of that product was set.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * Keeps one store for all clients in static lists: the catalogue, the purchases and the connected
 * clients. result() checks the connected list, so every answer to a client that is not connected
 * is SERVICE_DISCONNECTED. Each request is posted to the main looper, so its listener runs only
 * after that looper processes the post.
 */
public class BillingClient {
	public static final class ProductType {
		public static final String INAPP = "inapp";
		public static final String SUBS = "subs";
	}

	public static final class BillingResponseCode {
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int DEVELOPER_ERROR = 5;
		public static final int ITEM_NOT_OWNED = 8;
	}

	public static class Builder {
		private PurchasesUpdatedListener listener;

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		/**
		 * Builds with no listener and ignores the context, where Play Billing's build throws
		 * IllegalArgumentException when either is missing.
		 */
		public BillingClient build() {
			return new BillingClient(listener);
		}
	}

	private static final List<ProductDetails> catalogue = new ArrayList<>();
	private static final List<Purchase> purchases = new ArrayList<>();
	private static final List<BillingClient> connected = new ArrayList<>();
	private static int orders = 0;

	/** Adds a product to the store's catalogue: type "inapp" or "subs", price "<amount> <currency>". */
	public static void addProduct(String productId, String productType, String title, String price) {
		catalogue.add(new ProductDetails(productId, productType, title, price));
	}

	/** The user buys a product (state 1 purchased, 2 pending): it is owned, and its next billing flow ends with it. */
	public static Purchase addPurchase(String productId, int purchaseState) {
		Purchase purchase = new Purchase(productId, purchaseState, ++orders);
		purchases.add(purchase);
		return purchase;
	}

	/** The store drops every connection; each client hears of it through its state listener. */
	public static void disconnect() {
		for (BillingClient client : connected) {
			later(client.stateListener::onBillingServiceDisconnected);
		}
		connected.clear();
	}

	/** An empty store with no connections. */
	public static void clear() {
		catalogue.clear();
		purchases.clear();
		connected.clear();
	}

	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	private final PurchasesUpdatedListener listener;
	private BillingClientStateListener stateListener;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	private static void later(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	private BillingResult result(int responseCode, String debugMessage) {
		if (!connected.contains(this)) {
			return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
		}
		return new BillingResult(responseCode, debugMessage);
	}

	private static String typeOf(String productId) {
		for (ProductDetails product : catalogue) {
			if (product.productId.equals(productId)) {
				return product.productType;
			}
		}
		return "";
	}

	private static Purchase purchaseOf(Predicate<Purchase> wanted) {
		for (Purchase purchase : purchases) {
			if (wanted.test(purchase)) {
				return purchase;
			}
		}
		return null;
	}

	public void startConnection(BillingClientStateListener listener) {
		later(() -> {
			stateListener = listener;
			connected.add(this);
			listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
		});
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
		later(() -> {
			BillingResult result = result(BillingResponseCode.OK, "");
			List<ProductDetails> found = new ArrayList<>();
			for (QueryProductDetailsParams.Product asked : params.productList) {
				for (ProductDetails product : catalogue) {
					if (result.getResponseCode() == BillingResponseCode.OK && product.productId.equals(asked.productId)
							&& product.productType.equals(asked.productType)) {
						found.add(product);
					}
				}
			}
			listener.onProductDetailsResponse(result, found);
		});
	}

	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
		later(() -> {
			BillingResult result = result(BillingResponseCode.OK, "");
			List<Purchase> found = new ArrayList<>();
			for (Purchase purchase : purchases) {
				if (result.getResponseCode() == BillingResponseCode.OK && typeOf(purchase.productId).equals(params.productType)) {
					found.add(purchase);
				}
			}
			listener.onQueryPurchasesResponse(result, found);
		});
	}

	/**
	 * The activity is ignored, so no purchase screen opens, where Play Billing starts its own
	 * purchase activity from it. The outcome comes only from the purchases set through
	 * addPurchase.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		BillingFlowParams.ProductDetailsParams asked = params.productDetailsParamsList.get(0);
		ProductDetails product = asked.productDetails;
		if (product.productType.equals(ProductType.SUBS) && !product.offerToken().equals(asked.offerToken)) {
			return result(BillingResponseCode.DEVELOPER_ERROR, "A subscription needs one of its offer tokens.");
		}
		BillingResult launched = result(BillingResponseCode.OK, "");
		if (launched.getResponseCode() == BillingResponseCode.OK) {
			later(() -> {
				Purchase purchase = purchaseOf(p -> p.productId.equals(product.productId));
				if (purchase == null) {
					listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "The user backed out."), null);
				} else {
					listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
				}
			});
		}
		return launched;
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
		later(() -> {
			Purchase purchase = purchaseOf(p -> p.getPurchaseToken().equals(params.purchaseToken));
			BillingResult result = result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, "");
			if (result.getResponseCode() == BillingResponseCode.OK) {
				purchases.remove(purchase);
			}
			listener.onConsumeResponse(result, params.purchaseToken);
		});
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
		later(() -> {
			Purchase purchase = purchaseOf(p -> p.getPurchaseToken().equals(params.purchaseToken));
			BillingResult result = result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED, "");
			if (result.getResponseCode() == BillingResponseCode.OK) {
				purchase.acknowledged = true;
			}
			listener.onAcknowledgePurchaseResponse(result);
		});
	}
}
