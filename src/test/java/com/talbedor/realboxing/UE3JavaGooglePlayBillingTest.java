/*
 * Drives the in-app store wrapper against a BillingClient double whose products and purchases are
 * static and seeded per test. Store calls post their listener results to the main looper. Each
 * step therefore calls the store, idles the looper, then reads the matching callback recorded by
 * Engine. Init must come first to connect; QueryInventory must follow for Purchase to succeed;
 * destroying the activity ends the store's state.
 */
package com.talbedor.realboxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.talbedor.realboxing.engine.Engine;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UE3JavaGooglePlayBillingTest {

	private static final String INIT = "NativeCallback_MicroTransactionsHandleInitResult";
	private static final String QUERY = "NativeCallback_MicroTransactionsHandleQueryPurchasesResult";
	private static final String PURCHASE = "NativeCallback_MicroTransactionsHandlePurchaseResult";
	/**
	 * "gone" is deliberately left out of the catalogue, so queries return no details for it.
	 */
	private static final String[] SKUS = {"coins", "vip_subscription", "gone"};

	private ActivityController<UE3JavaApp> controller;
	private UE3JavaApp app;
	private UE3JavaIMicroTransactions store;

	@Before
	public void start() {
		Engine.clear();
		// The double's products and purchases are static, so they are cleared and reseeded for
		// every test.
		BillingClient.clear();
		BillingClient.addProduct("coins", "inapp", "Coins", "0.99 EUR");
		BillingClient.addProduct("vip_subscription", "subs", "VIP", "4.99 EUR");
		controller = Robolectric.buildActivity(UE3JavaApp.class).setup();
		app = controller.get();
		store = app.MicroTransactionsStore;
	}

	/**
	 * Billing results are delivered through the main looper; idling runs them before the asserts.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Only "coins" is given to Init, so it is consumed and the subscription acknowledged. */
	private void init() {
		store.Init(app, "key", new String[] {"coins"}, true);
		idle();
	}

	private void initAndQuery() {
		init();
		assertTrue(store.QueryInventory(SKUS));
		idle();
	}

	/**
	 * Builds the expected purchase-result arguments: result code, first product id, order id, the
	 * original JSON Base64-encoded from UTF-8, and the signature.
	 */
	private static Object[] soldAs(int result, Purchase purchase) {
		String receipt = Base64.getEncoder().encodeToString(purchase.getOriginalJson().getBytes(StandardCharsets.UTF_8));
		return new Object[] {result, purchase.getProducts().get(0), purchase.getOrderId(), receipt, purchase.getSignature()};
	}

	private static String describe(UE3JavaSkuCommon item) {
		return item.sku + " " + item.title + " " + item.price + " " + item.currencyCode + " " + item.priceMicros;
	}

	/**
	 * Result code 1 with every other field empty, the shape a failed purchase is reported with.
	 */
	private static final Object[] FAILED = {1, "", "", "", ""};

	@Test
	public void initConnectsAndALostConnectionIsRetried() {
		// A retry before Init reports nothing and leaves payments disabled.
		app.MicroTransactionsRetryInit();
		idle();
		assertTrue(Engine.calls(INIT).isEmpty());
		assertFalse(store.CanMakePayments());

		init();
		assertArrayEquals(new Object[] {true}, Engine.last(INIT).args);
		assertTrue(store.CanMakePayments());

		// A lost connection is reported as a failed init and disables payments until the retry.
		BillingClient.disconnect();
		idle();
		assertArrayEquals(new Object[] {false}, Engine.last(INIT).args);
		assertFalse(store.CanMakePayments());

		app.MicroTransactionsRetryInit();
		idle();
		assertArrayEquals(new Object[] {true}, Engine.last(INIT).args);
		assertTrue(store.CanMakePayments());
	}

	@Test
	public void queryInventoryListsTheCatalogueThenRestoresOwnedPurchases() {
		initAndQuery();
		// Items come back in SKUS order. Prices are micros, so 0.99 becomes 990000, and the
		// unknown "gone" entry is null.
		UE3JavaSkuCommon[] items = (UE3JavaSkuCommon[]) Engine.last(QUERY).args[0];
		assertEquals(3, items.length);
		assertEquals("coins Coins 0.99 EUR EUR 990000", describe(items[0]));
		assertEquals("vip_subscription VIP 4.99 EUR EUR 4990000", describe(items[1]));
		assertNull(items[2]);
		assertTrue(Engine.calls(PURCHASE).isEmpty());

		// A subscription owned before the query is reported with result 3 and acknowledged during
		// the query.
		Purchase owned = BillingClient.addPurchase("vip_subscription", Purchase.PurchaseState.PURCHASED);
		store.QueryInventory(SKUS);
		idle();
		assertArrayEquals(soldAs(3, owned), Engine.last(PURCHASE).args);
		assertTrue(owned.isAcknowledged());

		// Already acknowledged, it is still reported as restored.
		Engine.clear();
		store.QueryInventory(SKUS);
		idle();
		assertEquals(1, Engine.calls(PURCHASE).size());
		assertArrayEquals(soldAs(3, owned), Engine.last(PURCHASE).args);
	}

	@Test
	public void purchaseEndsUnpaidUnlessBoughtAndABoughtConsumableIsConsumed() {
		init();
		// Purchase is refused before any query, and refused for a product the query could not
		// describe.
		assertFalse(store.Purchase("coins"));
		store.QueryInventory(SKUS);
		idle();
		assertFalse(store.Purchase("gone"));
		idle();
		assertTrue(Engine.calls(PURCHASE).isEmpty());

		assertTrue(store.Purchase("coins"));
		idle();
		// A flow that ends with nothing bought reports code 2 with empty fields.
		assertArrayEquals(new Object[] {2, "", "", "", ""}, Engine.last(PURCHASE).args);

		Purchase bought = BillingClient.addPurchase("coins", Purchase.PurchaseState.PURCHASED);
		assertTrue(store.Purchase("coins"));
		idle();
		// A completed purchase reports code 0 and the purchase's details.
		assertArrayEquals(soldAs(0, bought), Engine.last(PURCHASE).args);

		// Consumed: the next flow has nothing bought and ends unpaid.
		assertTrue(store.Purchase("coins"));
		idle();
		assertArrayEquals(new Object[] {2, "", "", "", ""}, Engine.last(PURCHASE).args);
	}

	@Test
	public void restoreAndActivityResultsAreNotClaimedAndDestroyDropsTheState() {
		initAndQuery();
		assertFalse(store.Restore());
		assertFalse(store.OnActivityResult(10000, -1, null));

		// Destroying the activity drops the store's state, so every later call is refused.
		controller.pause().stop().destroy();
		assertFalse(store.CanMakePayments());
		assertFalse(store.Purchase("coins"));
		assertFalse(store.QueryInventory(SKUS));
	}

	@Test
	public void purchasesCompletedAcknowledgesOrFails() {
		initAndQuery();
		Purchase vip = BillingClient.addPurchase("vip_subscription", Purchase.PurchaseState.PURCHASED);
		assertTrue(store.Purchase("vip_subscription"));
		idle();
		assertArrayEquals(soldAs(0, vip), Engine.last(PURCHASE).args);
		assertTrue(vip.isAcknowledged());

		// Bought again while it is owned and acknowledged.
		Engine.clear();
		assertTrue(store.Purchase("vip_subscription"));
		idle();
		assertArrayEquals(FAILED, Engine.last(PURCHASE).args);

		// Pending.
		Engine.clear();
		BillingClient.addPurchase("coins", 2);
		assertTrue(store.Purchase("coins"));
		idle();
		assertArrayEquals(FAILED, Engine.last(PURCHASE).args);

		// The connection is lost while the flow is open.
		Engine.clear();
		assertTrue(store.Purchase("coins"));
		BillingClient.disconnect();
		idle();
		// On disconnect the open flow fails first, then the lost connection is reported as a
		// failed init.
		List<Engine.Call> calls = Engine.calls();
		assertEquals(PURCHASE + "(1, \"\", \"\", \"\", \"\")", calls.get(0).toString());
		assertEquals(INIT + "(false)", calls.get(1).toString());
	}
}
