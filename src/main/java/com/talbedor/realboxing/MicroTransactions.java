/*
 * Connects native game code to in-app billing through one static, process-wide state. Init must
 * run first: it stores the activity and the set of consumable SKUs, creates the helper, and posts
 * setup to the activity's handler, which reports the outcome to native code. QueryInventory and
 * Purchase are refused until setup succeeds, and they also post their work to that handler.
 * Results come back through the three listener fields, which call native code with the MTR_ codes.
 * Consumable SKUs are consumed before success is reported, and owned non-consumables are recorded
 * so Purchase can reject them. OnDestroy disposes of the helper and clears every field, which lets
 * Init run again.
 */
package com.talbedor.realboxing;

import android.content.Intent;

import com.talbedor.iab.IabHelper;
import com.talbedor.iab.IabResult;
import com.talbedor.iab.Inventory;
import com.talbedor.iab.Purchase;
import com.talbedor.iab.SkuDetails;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Handles in-app billing.
 */
class MicroTransactions {
    /**
     * These codes are the first argument that every listener passes to
     * NativeCallback_MicroTransactionsHandlePurchaseResult.
     */
    static final int MTR_Succeeded = 0;
    static final int MTR_Failed = 1;
    static final int MTR_Canceled = 2;
    static final int MTR_RestoredFromServer = 3;
    private static UE3JavaApp App = null;
    /**
     * SKUs that are consumed after purchase instead of being kept as owned; this set is filled
     * once in Init.
     */
    private static Set<String> ConsumableSKUs = null;
    /**
     * Holds non-consumable SKUs that an inventory query found as owned; Purchase refuses these. A
     * fresh non-consumable purchase is never added here.
     */
    private static Set<String> OwnedSKUs = null;

    // In app billing helper
    private static IabHelper Helper = null;
    /**
     * Only a successful setup callback sets this to true. It gates CanMakePayments, QueryInventory
     * and Purchase.
     */
    private static boolean bStarted = false;

    public static void Init(UE3JavaApp Activity,
            String LicenseKey,
            String[] ConsumableSKUsArray) {
        // Init expects cleared state, and only OnDestroy resets App to null, so calling Init twice
        // without OnDestroy trips this assertion when assertions are on.
        assert (App == null);
        App = Activity;
        // The HashSet gives constant-time lookups in the listeners, and duplicate SKUs in the
        // array collapse to one entry.
        ConsumableSKUs = new HashSet<String>(Arrays.asList(ConsumableSKUsArray));
        OwnedSKUs = new HashSet<String>();

        Logger.LogOut("Creating IAB helper.");
        Helper = new IabHelper(App, LicenseKey);
        Helper.enableDebugLogging(Logger.ShouldAllowLogging());

        Logger.LogOut("Starting setup.");
        // Setup finishes asynchronously on the handler, so bStarted stays false until the callback
        // runs, and calls made before then are refused.
        App.handler.post(new Runnable() {
            public void run() {
                Helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        Logger.LogOut("[MicropaymentsRunnable] Setup finished.");

                        if (!result.isSuccess()) {
                            Logger.LogOut("[MicropaymentsRunnable] Problem setting up in-app billing: " + result);
                        } else {
                            Logger.LogOut("[MicropaymentsRunnable] Setup successful.");
                            bStarted = true;
                        }
                        // Reports false when in-app billing could not be set up.
                        App.NativeCallback_MicroTransactionsHandleInitResult(bStarted);
                    }
                });
            }
        });
    }

    public static void OnDestroy() {
        Logger.LogOut("Destroying helper.");
        // This guard covers OnDestroy being called without Init, or being called twice.
        if (Helper != null) {
            Helper.dispose();
        }
        App = null;
        ConsumableSKUs = null;
        OwnedSKUs = null;
        Helper = null;
        // After this, every entry point refuses work until a new Init completes setup.
        bStarted = false;
    }

    public static boolean OnActivityResult(int RequestCode, int ResultCode, Intent Data) {
        // 10000 is the request code that Purchase passes to launchPurchaseFlow. Returning false
        // tells the caller to route any other activity result elsewhere.
        if (RequestCode == 10000) {
            Helper.handleActivityResult(RequestCode, ResultCode, Data);
            return true;
        } else {
            return false;
        }
    }

    public static boolean CanMakePayments() {
        // This is true only after Init's setup has succeeded, and false again after OnDestroy.
        return (Helper != null && bStarted);
    }

    public static boolean QueryInventory(final String[] SKUs) {
        // A return of true only means the query was queued. The outcome arrives later through
        // QueryInventoryListener.
        if (App != null && bStarted) {
            App.handler.post(new Runnable() {
                public void run() {
                    Logger.LogOut("Querying inventory.");
                    Helper.queryInventoryAsync(true, Arrays.asList(SKUs), QueryInventoryListener);
                }
            });
            return true;
        } else {
            Logger.LogOut("MicroTransactions not started.");
            return false;
        }
    }

    public static boolean Purchase(final String SKU) {
        if (App != null && bStarted) {
            // Only non-consumables seen in an earlier inventory query are here, so a consumable
            // SKU is never blocked by this check.
            if (OwnedSKUs.contains(SKU)) {
                Logger.LogOut("Purchase already owned: " + SKU);
                return false;
            } else {
                App.handler.post(new Runnable() {
                    public void run() {
                        String PayoutID = "";
                        // The request code must match the one checked in OnActivityResult, so the
                        // result reaches handleActivityResult and then PurchaseFinishedListener.
                        Helper.launchPurchaseFlow(App, SKU, 10000, PurchaseFinishedListener, PayoutID);
                    }
                });
                return true;
            }
        } else {
            Logger.LogOut("MicroTransactions not started.");
        }
        return false;
    }

    // Not implemented yet
    private static boolean VerifyDeveloperPayload(Purchase p) {
        return true;
    }

    private static IabHelper.QueryInventoryFinishedListener QueryInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    Logger.LogOut("Query inventory finished.");

                    if (result.isFailure()) {
                        Logger.LogOut("Failed to query inventory: " + result);
                        // Even on failure, native code receives a result, an empty array, so it is
                        // not left waiting.
                        App.NativeCallback_MicroTransactionsHandleQueryPurchasesResult(new SkuDetails[]{});
                        return;
                    }
                    Logger.LogOut("Query inventory was successful.");

                    // SKU details are sent before owned purchases are processed, so native code
                    // gets the product list before any restore callbacks.
                    SkuDetails[] Details = inventory.getSkuDetails().toArray(new SkuDetails[]{});
                    App.NativeCallback_MicroTransactionsHandleQueryPurchasesResult(Details);

                    for (String SKU : inventory.getAllOwnedSkus()) {
                        Purchase p = inventory.getPurchase(SKU);
                        if (p != null && VerifyDeveloperPayload(p)) {
                            // A consumable that is still owned is consumed now, and
                            // ConsumeFinishedListener then reports MTR_Succeeded for it.
                            if (ConsumableSKUs.contains(SKU)) {
                                Logger.LogOut("Consuming pending consumable purchase: " + SKU);
                                Helper.consumeAsync(inventory.getPurchase(SKU), ConsumeFinishedListener);
                            } else {
                                Logger.LogOut("Non-consumable purchase owned: " + SKU);
                                // Recording the SKU makes Purchase reject a repeat purchase.
                                // Native code hears MTR_RestoredFromServer once for each owned SKU
                                // per query.
                                OwnedSKUs.add(SKU);
                                App.NativeCallback_MicroTransactionsHandlePurchaseResult(
                                        MTR_RestoredFromServer, SKU);
                            }
                        } else {
                            // A null or unverified purchase produces no callback for this SKU.
                            Logger.LogOut("Purchase not verified: " + SKU);
                        }
                    }
                }
            };

    private static IabHelper.OnIabPurchaseFinishedListener PurchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    Logger.LogOut("Purchase finished: " + result + ", purchase: " + purchase);

                    // Response code 1 means the user canceled.
                    if (result.getResponse() == 1) {
                        // Cancel and generic failure report an empty SKU, so native code cannot
                        // tell which item was involved.
                        App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Canceled, "");
                    } else if (result.isFailure()) {
                        App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed, "");
                    } else if (!VerifyDeveloperPayload(purchase)) {
                        Logger.LogOut("Error purchasing. Authenticity verification failed.");
                        // Unlike a generic failure, a failed verification reports the SKU.
                        App.NativeCallback_MicroTransactionsHandlePurchaseResult(
                                MTR_Failed, purchase.getSku());
                    } else if (ConsumableSKUs.contains(purchase.getSku())) {
                        // For a consumable, success is reported only after consumption, so buying
                        // one yields a single callback, from ConsumeFinishedListener.
                        Helper.consumeAsync(purchase, ConsumeFinishedListener);
                    } else {
                        // This non-consumable is not added to OwnedSKUs here. Only an inventory
                        // query adds it.
                        App.NativeCallback_MicroTransactionsHandlePurchaseResult(
                                MTR_Succeeded, purchase.getSku());
                    }
                }
            };

    private static IabHelper.OnConsumeFinishedListener ConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    Logger.LogOut("Consumption finished. Purchase: "
                            + purchase + ", result: " + result);

                    // This listener serves both purchase-time and restore-time consumption, so
                    // native code cannot tell which path produced the callback.
                    if (result.getResponse() == 1) {
                        App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Canceled, "");
                    } else if (result.isFailure()) {
                        App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed, "");
                    } else {
                        // Success carries the consumed SKU, the same form used for a
                        // non-consumable purchase.
                        App.NativeCallback_MicroTransactionsHandlePurchaseResult(
                                MTR_Succeeded, purchase.getSku());
                    }
                }
            };
}
