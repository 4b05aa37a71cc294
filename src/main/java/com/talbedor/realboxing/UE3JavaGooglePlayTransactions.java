/*
 * Connects the game's native microtransaction interface to Google Play in-app billing through
 * IabHelper. Init creates the helper and starts setup on the app handler. Once the setup callback
 * sets bStarted, QueryInventory and Purchase post billing requests to that handler and return at
 * once. Results come back through three listener fields: inventory queries refresh the cached item
 * list and settle owned purchases, consumable purchases are consumed before they are reported, and
 * each finished consumption starts a new inventory query. Every outcome reaches the game through
 * App's NativeCallback methods, and bConsuming keeps only one consumption running at a time.
 */
package com.talbedor.realboxing;

import android.content.Intent;

import com.talbedor.iab.Base64;
import com.talbedor.iab.IabHelper;
import com.talbedor.iab.IabResult;
import com.talbedor.iab.Inventory;
import com.talbedor.iab.Purchase;
import com.talbedor.iab.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * GooglePlay specific implementation of microtransactions.
 */

class UE3JavaGooglePlayTransactions implements UE3JavaIMicroTransactions
{
    /**
     * App we were instantiated from.   Used to register callbacks
     */
    private UE3JavaApp App = null;

    /**
     * Built from the array passed to Init. Any SKU in this set is consumed after purchase or
     * inventory query, and any SKU not in it is treated as a permanent, owned item.
     */
    private Set<String> ConsumableSKUs = null;
    /**
     * Filled only by QueryInventoryListener with owned non-consumables, and Purchase checks it so
     * those SKUs are not bought again.
     */
    private Set<String> OwnedSKUs = null;

    private IabHelper Helper = null;
    /**
     * Set only by the setup callback and cleared by OnDestroy. CanMakePayments, QueryInventory and
     * Purchase all refuse to work while it is false.
     */
    private boolean bStarted = false;
    /**
     * True from the moment consumeAsync is requested until onConsumeFinished runs, so that two
     * consumptions are never started together.
     */
    private boolean bConsuming = false;


    /**
     * Replaced by each successful inventory query and read by GetItemDetailsBySKU. It holds only
     * the SKUs asked for in the most recent query.
     */
    private UE3JavaSkuCommon[] items = null;

    /** MicroTransaction Result Codes */

    final int  MTR_Succeeded            = 0;
    final int  MTR_Failed               = 1;
    final int  MTR_Canceled             = 2;
    /**
     * Sent only for non-consumable purchases that an inventory query finds already owned.
     */
    final int  MTR_RestoredFromServer   = 3;

    /**
     * Initializes the helper
     *
     * @param Activity The activity we are to register for callbacks from
     * @param InitString The string parameter from the .ini file to pass to the native android code
     * @param ConsumableSKUsArray Names of the purchase names we want consumed.
     * @param bShipping Flag passed in by the game; only logged here.
     */
    public void Init(UE3JavaApp Activity, String InitString, String[] ConsumableSKUsArray, boolean bShipping)
    {
        // Init must run once per lifetime; OnDestroy sets App back to null, which allows Init to
        // run again. The check only runs when Java assertions are enabled.
        assert(App == null);

        Logger.LogOut("[GooglePlayTrans] Init() InitStr: " + InitString);
        // ConsumableSKUsArray must not be null, because both this loop and the HashSet built below
        // read it directly.
        for ( int i = 0; i < ConsumableSKUsArray.length; i++ )
        {
            Logger.LogOut("[GooglePlayTrans] Init() Sku[" + i + "]: " + ConsumableSKUsArray[i]);
        }
        Logger.LogOut("[GooglePlayTrans] Init() Shipp: " + bShipping);

        App = Activity;

        ConsumableSKUs = new HashSet<String>(Arrays.asList(ConsumableSKUsArray));
        OwnedSKUs = new HashSet<String>();

        Logger.LogOut("[GooglePlayTrans] Creating IAB helper.");

        Helper = new IabHelper(App, InitString);

        Helper.enableDebugLogging(Logger.ShouldAllowLogging());

        Logger.LogOut("[GooglePlayTrans] Starting setup.");

        // Setup itself runs later, on App.handler. bStarted stays false until onIabSetupFinished
        // reports success.
        retryInitialisation();
    }


    /**
     * Can be called again after a failed setup, because bStarted stays false then. It does nothing
     * before Init, after OnDestroy, or once setup has succeeded.
     */
    public void retryInitialisation(){
        // Make sure we have an App we have initialized with.
        if (App != null && !bStarted){
            App.handler.post(new Runnable() {
                public void run() {
                    // Make sure we have a helper, and that its setup isn't done yet
                    if(Helper != null && !Helper.mSetupDone){

                        // Start the initialization process with a listener for onIabSetupFinished
                        Helper.startSetup( new IabHelper.OnIabSetupFinishedListener() {
                            public void onIabSetupFinished(IabResult result) {
                                Logger.LogOut("[GooglePlayTrans] Setup finished.");

                                if (!result.isSuccess())
                                {
                                    Logger.LogOut("[GooglePlayTrans] Problem setting up in-app billing: " + result);
                                    bStarted = false;
                                }
                                else
                                {
                                    Logger.LogOut("[GooglePlayTrans] Setup successful.");
                                    bStarted = true;
                                }

                                // The native side is told the outcome on both success and failure,
                                // so it can decide whether to call retryInitialisation.
                                App.NativeCallback_MicroTransactionsHandleInitResult(bStarted);
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Disposes the helper and clears every field. After this, CanMakePayments, QueryInventory and
     * Purchase all return false until Init is called again.
     */
    public void OnDestroy()
    {

        Logger.LogOut("[GooglePlayTrans] Destroying helper.");

        if (Helper != null)
        {
            Helper.dispose();
        }

        App = null;
        ConsumableSKUs = null;
        OwnedSKUs = null;
        items = null;
        Helper = null;
        bStarted = false;
    }

    public boolean OnActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Pass on the activity result to the helper for handling
        boolean bResult = false;
        // 10000 is the request code Purchase passes to both launch flows. Only those results go to
        // the helper; false tells the caller the result belongs to something else.
        if (requestCode == 10000)
        {
            Helper.handleActivityResult(requestCode, resultCode, data);
            bResult = true;
        }
        return bResult;
    }

    public boolean CanMakePayments()
    {
        // True only after a successful setup callback and before OnDestroy.
        return (Helper != null && bStarted);
    }

    /**
     * Checks if the passed product SKU is actually a subscription
     *
     * @param inName The product SKU
     * @return True if the product is a subscription. Otherwise false.
     */
    private boolean IsSubscriptionName(String inName)
    {
        // A plain, case-sensitive substring test: "vip_subscription_1" counts as a subscription,
        // but "VIP_Subscription" does not.
        return (inName != null && inName.contains("subscription"));
    }

    /**
     * Gets an SKU array from an in-game array.
     *
     * @param SKUs Original SKU array as received from Unreal
     * @param bSubscription Wants a subscription array
     * @return SKU array (null if SKUs is null)
     */
    private ArrayList<String> GetSKUs(String[] SKUs, boolean bSubscription)
    {
        // Splits the array by IsSubscriptionName and returns one side. For example, ["coins",
        // "vip_subscription"] gives ["vip_subscription"] when bSubscription is true and ["coins"]
        // when it is false; an empty array gives an empty list.
        ArrayList<String> NonSubscriptionSKUs;
        ArrayList<String> SubscriptionSKUs;
        ArrayList<String> RetVal;

        if (SKUs != null)
        {
            NonSubscriptionSKUs = new ArrayList<String>();
            SubscriptionSKUs = new ArrayList<String>();

            for (int i = 0; i < SKUs.length; i++)
            {
                if (IsSubscriptionName(SKUs[i]))
                {
                    SubscriptionSKUs.add(SKUs[i]);
                }
                else
                {
                    NonSubscriptionSKUs.add(SKUs[i]);
                }
            }

            RetVal = bSubscription ? SubscriptionSKUs : NonSubscriptionSKUs;
        }
        else
        {
            RetVal = null;
        }

        return RetVal;
    }

    /* Callback functions and Runnables for MicroTransactions */

    private IabHelper.QueryInventoryFinishedListener QueryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            Logger.LogOut("[GooglePlayTrans] Query inventory finished.");
            if (result.isFailure())
            {
                Logger.LogOut("[GooglePlayTrans] Failed to query inventory: " + result);
                // An empty array is still sent on failure, so the native side always receives
                // exactly one reply for each query.
                App.NativeCallback_MicroTransactionsHandleQueryPurchasesResult(new UE3JavaSkuCommon[0]);
            }
            else
            {
                Logger.LogOut("[GooglePlayTrans] Query inventory was successful.");

                SkuDetails[] Details = inventory.getSkuDetails().toArray(new SkuDetails[0]);

                // The cached details are replaced as a whole, so SKUs left out of this query
                // disappear from GetItemDetailsBySKU.
                items = new UE3JavaSkuCommon[Details.length];
                for (int i = 0; i < Details.length; ++i) {
                    SkuDetails item = Details[i];
                    items[i] = new UE3JavaSkuCommon(item.getSku(), item.getPrice(), item.getTitle(), item.getDescription(), item.getCurrency(), item.getPriceMicroUnits());
                    Logger.LogOut("[GooglePlayTrans] Found SKU:" + items[i].getSku() + "(" + items[i].getPrice() + ") in UE3JavaGooglePlayTransaction.onQueryInventoryFinished()");
                }

                // Item details are reported before any owned purchase is handled, so the game
                // already knows the catalogue when restored or consumed results arrive.
                App.NativeCallback_MicroTransactionsHandleQueryPurchasesResult(items);

                // Handle each owned purchase.
                for(String SKU : inventory.getAllOwnedSkus())
                {
                    Purchase purchase = inventory.getPurchase(SKU);
                    if (purchase == null || !VerifyDeveloperPayload(purchase))
                    {
                        Logger.LogOut("[GooglePlayTrans] Purchase not verified: " + SKU);
                        continue;
                    }


                    if (ConsumableSKUs.contains(SKU))
                    {
                        // When a consumption is already running, this SKU is skipped for now.
                        // onConsumeFinished queries the inventory again, and that later query
                        // finds the still-owned purchase and consumes it. Pending consumables are
                        // therefore worked off one per query.
                        if (!bConsuming)
                        {
                            Logger.LogOut("[GooglePlayTrans] onQueryInventoryFinished Consuming pending consumable purchase: " + SKU);


                            // Consume the purchase.
                            bConsuming = true;
                            try
                            {
                                if (Helper != null)
                                {
                                    Helper.consumeAsync(inventory.getPurchase(SKU), ConsumeFinishedListener);
                                }
                            }
                            catch(IllegalStateException ie)
                            {
                                Logger.LogOut("[GooglePlayTrans] onQueryInventoryFinished: "+ie);
                            }
                        }
                    }
                    // A non-consumable purchase: remember it as owned and report it to the game as restored.
                    else
                    {
                        Logger.LogOut("[GooglePlayTrans] Non-consumable purchase owned: " + SKU);

                        // Recording the SKU here makes Purchase refuse to start another purchase
                        // flow for it.
                        OwnedSKUs.add(SKU);

                        String SkuID = purchase.getSku();
                        String transactionId = purchase.getOrderId();
                        // The receipt sent to the game is the purchase's original JSON encoded as
                        // Base64, while the signature is passed on unchanged.
                        String receipt  = Base64.encode(purchase.getOriginalJson().getBytes());
                        String signature = purchase.getSignature();

                        Logger.LogOut("[GooglePlayTrans] BUY RESTORE Non-consumable purchase owned: " + SkuID + "\n transactionId: " + transactionId +
                                "\n receipt: " + receipt + "\n Signature: " + signature);

                        App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_RestoredFromServer, SkuID, transactionId, receipt, signature);
                    }
                }
            }
        }
    };

    // Callback for when a purchase is finished
    private IabHelper.OnIabPurchaseFinishedListener PurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            Logger.LogOut("[GooglePlayTrans] Purchase finished: " + result + ", purchase: " + purchase);

            // If the user canceled the purchase (response 1), stop here and report the cancel
            if (result.getResponse() == 1)
            {
                App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Canceled, "", "", "", "");
            }

            // If some sort of Error has occurred, end here
            else if (result.isFailure())
            {
                Logger.LogOut("[GooglePlayTrans] Purchase finished: result.isFailure() ");
                App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed, "", "", "", "");
            }

            // If we've gotten here, then the purchase is successful.
            // Consumable purchases are consumed first and reported to Unreal on consumption.

            else if (!VerifyDeveloperPayload(purchase))
            {
                // Purchase is assumed valid, but wasn't, so mark it failed
                Logger.LogOut("[GooglePlayTrans] Error purchasing. Authenticity verification failed.");
                App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed, purchase.getSku(), "", "", "");
            }

            else if (ConsumableSKUs.contains(purchase.getSku()))
            {
                // For a consumable, nothing is reported here. The game learns of success only from
                // onConsumeFinished. If a consumption is already running, this purchase waits for
                // the inventory query that follows it.
                if (!bConsuming)
                {
                    bConsuming = true;
                    Logger.LogOut("[GooglePlayTrans] onIabPurchaseFinished Consuming pending consumable purchase: " + purchase );

                    try
                    {
                        if (Helper != null)
                        {
                            // consumeAsync may throw IllegalStateException. bConsuming then stays
                            // true, and later consumable purchases and inventory results skip
                            // consumption.
                            Helper.consumeAsync(purchase, ConsumeFinishedListener);
                        }
                    }
                    catch(IllegalStateException ie)
                    {
                        // Ignored
                    }
                }
            }
            // Non-consumable purchase, reported directly
            else
            {
                String SkuID = purchase.getSku();
                String transactionId = purchase.getOrderId();
                String receipt  = Base64.encode(purchase.getOriginalJson().getBytes());
                String signature = purchase.getSignature();

                Logger.LogOut("[GooglePlayTrans] BUY : " + SkuID + "\n transactionId: " + transactionId +
                        "\n receipt: " + receipt + "\n Signature: " + signature);

                App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Succeeded, SkuID, transactionId, receipt, signature);
            }
        }
    };

    // Callback for when a consumption is finished.
    private IabHelper.OnConsumeFinishedListener ConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener()
    {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result)
        {
            Logger.LogOut("[GooglePlayTrans] Consumption finished. Purchase: " + purchase + ", result: " + result);
            // Cleared before the inventory query below so that the query can start consuming the
            // next pending consumable.
            bConsuming = false;

            if (result.getResponse() == 1)
            {
                App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Canceled, "", "", "", "");
            }
            else if (result.getResponse() == 8)
            {
                // Response 8 is reported to the game as success, but with empty purchase details.
                App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Succeeded, "", "", "", "");
            }
            else if (result.isFailure())
            {
                // Only the generic failure branch asks the app to refresh its network status
                // before it reports the failure.
                App.UpdateNetworkStatus();
                App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed, "", "", "", "");
            }
            else
            {
                // Send some details back to the game about the item purchased
                String SkuID = purchase.getSku();
                String transactionId = purchase.getOrderId();
                String receipt  = Base64.encode(purchase.getOriginalJson().getBytes());
                String signature = purchase.getSignature();

                App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Succeeded, SkuID, transactionId, receipt, signature);
            }

            // Re-query the inventory, except after a failure with response 6
            if (!(result.isFailure() && result.getResponse() == 6))
            {
                // Only consumable SKUs are queried here, so the new result replaces items with
                // consumable details alone. This query is also what picks up consumables skipped
                // while bConsuming was true.
                QueryInventory(ConsumableSKUs.toArray(new String[0]));
            }
        }
    };

    /**
     * Queries the local IAP system.
     *
     * @param SKUs Array of names of the SKUs we want to query for.
     * @return True if query was started successfully.
     */
    public boolean QueryInventory(final String[] SKUs)
    {
        // True means the request was posted to the handler, not that it finished. The result
        // arrives later through QueryInventoryListener.
        boolean bResult = false;


        if (App != null && bStarted)
        {
            // While the helper has an async operation in progress, the request is dropped and
            // false is returned; nothing queues it for later.
            if (Helper != null && Helper.mAsyncInProgress)
            {
                Logger.LogOut("[GooglePlayTrans] Helper in progress.");
            }
            else
            {
            	// Both lists are split on the calling thread and captured as finals. A null SKUs
            	// array makes normalSKU null, and the posted runnable then skips the query.
            	final List<String> subsSKU  = GetSKUs(SKUs, true);
            	final List<String> normalSKU = GetSKUs(SKUs, false);

                App.handler.post(new Runnable() {
                    public void run() {

                        Logger.LogOut("[GooglePlayTrans] Querying inventory.");

                        if (QueryInventoryListener != null && Helper != null && normalSKU != null)
                        {
                            Helper.queryInventoryAsync(true, normalSKU, subsSKU, QueryInventoryListener);
                        }
                    }
                });

                bResult = true;


            }
        }
        else
        {
            Logger.LogOut("[GooglePlayTrans] MicroTransactions not started.");
        }

        return bResult;
    }


    /**
     * Searches the items cached by the last successful query in order. It never returns null: a
     * default UE3JavaSkuCommon comes back when no query has succeeded yet or when the SKU is not
     * listed.
     */
    public UE3JavaSkuCommon GetItemDetailsBySKU(String Sku)
    {
        if(items == null)
        {
            Logger.LogOut("[GooglePlayTrans] Something is wrong!! ItemArray does not exist.");
            return new UE3JavaSkuCommon();
        }
        else
        {
            for (int i = 0; i < items.length; i++) {
                if (items[i].getSku().equals(Sku))
                    return items[i];
            }
            // we haven't found a listed item that matches the specified SKU.
            return new UE3JavaSkuCommon();
        }
    }


    /**
     * Initiates a purchase.
     *
     * @param SKU Name of the product to purchase.
     * @return True if the purchase was started successfully.
     */
    public boolean Purchase(final String SKU)
    {
        boolean bResult = false;

        // OwnedSKUs is filled only by inventory queries. A non-consumable bought in this session
        // is not blocked here until a later query reports it as owned.
        if (App != null && bStarted)
        {

            if (OwnedSKUs.contains(SKU))
            {
                // We've already received and acknowledged the purchase.
                Logger.LogOut("[GooglePlayTrans] Purchase already owned: " + SKU);
            }
            else
            {
                // A busy helper makes this return false without starting a purchase. The caller
                // has to try again.
                if (Helper != null && Helper.mAsyncInProgress)
                {
                    Logger.LogOut("[GooglePlayTrans] Purchase return.");
                }
                else
                {
                    try
                    {
                        App.handler.post(new Runnable() {
                            public void run() {

                                Logger.LogOut("[GooglePlayTrans] Purchase MicroTransactions Started.");

                                // No developer payload is sent with the purchase request.
                                String ExtraData = "";

                                if (PurchaseFinishedListener != null && Helper != null && SKU != null)
                                {
                                	// The launch flow is chosen by IsSubscriptionName, so
                                	// subscription SKUs need "subscription" in their name, as they
                                	// do in GetSKUs.
                                	if(IsSubscriptionName(SKU))
                                	{
                                		Helper.launchSubscriptionPurchaseFlow(App, SKU, 10000, PurchaseFinishedListener, ExtraData);
                                	}
                                	else
                                	{
                                		Helper.launchPurchaseFlow(App, SKU, 10000, PurchaseFinishedListener, ExtraData);
                                	}
                                }
                            }
                        });

                        // True only means the launch was posted. Exceptions thrown while posting
                        // are swallowed and leave bResult false.
                        bResult = true;


                    }
                    catch (Exception ie)
                    {
                    }
                }
            }
        }
        else
        {
            Logger.LogOut("[GooglePlayTrans] Purchase MicroTransactions not started.");
        }

        return bResult;
    }


    // Checks that a purchase was built by us; currently accepts every purchase.
    private boolean VerifyDeveloperPayload(Purchase p)
    {
        return true;
    }


    /**
     * Owned non-consumables are instead reported with MTR_RestoredFromServer when the results of
     * QueryInventory arrive.
     */
    public boolean Restore()
    {
        // Not supported; always returns false.

        return false;
    }

}
