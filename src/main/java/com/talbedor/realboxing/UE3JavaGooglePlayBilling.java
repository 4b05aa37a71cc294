/*
 * Connects the game's microtransaction interface to the Google Play Billing client and reports
 * outcomes through native callbacks on the UE3JavaApp activity. Init stores the activity, the
 * debug flag and the set of consumable skus, then retryInitialisation builds a BillingClient and
 * moves the status from DISCONNECTED through INITIALIZATION to CONNECTED. QueryInventory chains
 * asynchronous calls: in-app details, subscription details, then owned in-app purchases and owned
 * subscriptions, which are replayed as restores. Purchase launches the Play flow for a sku that
 * QueryInventory loaded, and the client answers in onPurchasesUpdated. Both paths end in
 * PurchasesCompleted, which consumes or acknowledges each purchase before reporting it.
 */
package com.talbedor.realboxing;

import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.talbedor.iab.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * retryInitialisation registers this object as the client's purchase listener, so results of a
 * purchase flow arrive in onPurchasesUpdated here.
 */
class UE3JavaGooglePlayBilling
implements UE3JavaIMicroTransactions, PurchasesUpdatedListener
{
	/**
	 * Appends each detail to AppBillingDetails, which Purchase searches later, and builds a
	 * matching UE3JavaSkuCommon in slot AppBillingSize of AppBillingItems. A subscription's price
	 * comes from the first pricing phase of its first offer, and a one-time product's price from
	 * its one-time offer. Micros are passed as a decimal string, so 1990000 micros becomes
	 * "1990000". The array must have a free slot for every detail.
	 */
	private void AddProductList( List<ProductDetails> inList, boolean inSubscription )
	{
		for (int i=0; i<inList.size(); i++)
		{
			AppBillingDetails.add(inList.get(i));
			AppBillingItems[AppBillingSize] = new UE3JavaSkuCommon(
				inList.get(i).getProductId(),
				(inSubscription) ? inList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice() : inList.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice(),
				inList.get(i).getTitle(),
				inList.get(i).getDescription(),
				(inSubscription) ? inList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode() : inList.get(i).getOneTimePurchaseOfferDetails().getPriceCurrencyCode(),
				(inSubscription) ? Long.toString(inList.get(i).getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros()) : Long.toString(inList.get(i).getOneTimePurchaseOfferDetails().getPriceAmountMicros())
			);
			onLog("ProductDetailsResponseListener() ProductDetails: " + AppBillingItems[AppBillingSize].getSku() + "( " + AppBillingItems[AppBillingSize].getPrice() + " )");
			// Both the in-app and the subscription batch share this index, so subscriptions land
			// after the in-app items.
			AppBillingSize++;
		}
	}

	/**
	 * With inSubscription true, only ids containing "subscription" are kept, as SUBS. With false,
	 * every id is kept as INAPP, including those. For example {"coins", "vip_subscription"} gives
	 * two INAPP entries and one SUBS entry.
	 */
	private List<QueryProductDetailsParams.Product> GetProductList( String[] inSkus, boolean inSubscription )
	{
		List<QueryProductDetailsParams.Product> bpProducts = new ArrayList<>();
		for (int i=0; i<inSkus.length; i++)
		{
			if (inSubscription && inSkus[i].contains("subscription"))
			{
				onLog("QueryInventory() Subscription Sku[" + i + "]: " + inSkus[i]);
				bpProducts.add(QueryProductDetailsParams.Product.newBuilder().setProductId(inSkus[i]).setProductType(BillingClient.ProductType.SUBS).build());
			} 
			else if (!inSubscription)
			{
				onLog("QueryInventory() Transaction Sku[" + i + "]: " + inSkus[i]);
				bpProducts.add(QueryProductDetailsParams.Product.newBuilder().setProductId(inSkus[i]).setProductType(BillingClient.ProductType.INAPP).build());
			}
		}
		return bpProducts;
	}

	/**
	 * AppDebug is set only after Init's first log line, so "Init() Start" is written only when
	 * debug was already on from an earlier Init.
	 */
	private void onLog( String inLog )
	{
		if (AppDebug)
		{
			Log.d("[GooglePlayBilling]", inLog);
		}
	}

	@Override
	public boolean CanMakePayments()
	{
		// True only after onBillingSetupFinished reported OK; it is false while a connection is
		// pending and after a disconnect or OnDestroy.
		boolean bResult = (AppBillingStatus.equals(BillingStatus.CONNECTED)) ? true : false;
		onLog(String.format("CanMakePayments() %b", bResult));
		return bResult;
	}

	/**
	 * Every sku passed here goes into AppConsSkus, so PurchasesCompleted consumes purchases of any
	 * of them instead of acknowledging them. inKey is only logged. The connection result arrives
	 * later through NativeCallback_MicroTransactionsHandleInitResult.
	 */
	@Override
	public void Init( UE3JavaApp inActivity, String inKey, String[] inSkus, boolean inDebug )
	{
		onLog("Init() Start");
		assert(AppActivity == null);
		AppActivity = inActivity;
		AppDebug = inDebug;
		AppConsSkus = new HashSet<>(Arrays.asList(inSkus));

		onLog("Init() InitStr: " + inKey);
		for (int i=0; i<inSkus.length; i++)
		{
			onLog("Init() Sku[" + i + "]: " + inSkus[i]);
		}
		onLog("Init() Shipp: " + inDebug);
		onLog("Init() End");

		this.retryInitialisation();
	}

	@Override
	public boolean OnActivityResult( int inRequestCode, int inResultCode, Intent inData )
	{
		// Purchase results come back through onPurchasesUpdated rather than an activity result, so
		// nothing is handled here.
		onLog("OnActivityResult()");
		return false;
	}
	
	/**
	 * Drops the client and the loaded catalog and sets DISCONNECTED, which lets
	 * retryInitialisation connect again; AppActivity is kept. Until a new connection reaches
	 * CONNECTED, Purchase and QueryInventory return false.
	 */
	@Override
	public void OnDestroy()
	{
		onLog("OnDestroy() Status: DISCONNECTED");
		AppBillingSize = 0;
		AppBillingDetails = null;
		AppBillingItems = null;
		AppBillingClient = null;
		AppBillingStatus = BillingStatus.DISCONNECTED;
		AppConsSkus = null;
	}

	/**
	 * Returns true only when the Play flow was launched, and the outcome arrives later in
	 * onPurchasesUpdated. If the sku's details were not loaded by QueryInventory, it returns false
	 * without any callback. A launch error sends MTR_Failed and also returns false.
	 */
	@Override
	public boolean Purchase( String inSku )
	{
		onLog("Purchase()");
		if (AppBillingStatus.equals(BillingStatus.CONNECTED) && AppBillingDetails != null && AppBillingDetails.size() > 0 && inSku != null)
		{
			ProductDetails bpProdDetail = null;
			// Linear search by product id; the first match wins.
			for (int i=0; i<AppBillingDetails.size(); i++)
			{
				if (AppBillingDetails.get(i).getProductId().equals(inSku))
				{
					bpProdDetail = AppBillingDetails.get(i);
					break;
				}
			}
			
			if (bpProdDetail != null)
			{
                BillingFlowParams.ProductDetailsParams bpParam;
                // Ids containing "subscription" are bought with the token of the first offer, the
                // same offer whose price AddProductList reported.
                if (bpProdDetail.getProductId().contains("subscription")) {
                    bpParam = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(bpProdDetail)
                            .setOfferToken(bpProdDetail.getSubscriptionOfferDetails().get(0).getOfferToken())
                            .build();
                } else {
                    bpParam = BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(bpProdDetail)
                            .build();
                }
					
                if (bpParam != null)
                {
					List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                    productDetailsParamsList.add(bpParam);

                    BillingFlowParams bpFlowParam = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();
                    BillingResult bpResult = AppBillingClient.launchBillingFlow(AppActivity, bpFlowParam);

					if (bpResult.getResponseCode() == BillingResponseCode.OK)
					{
						onLog("LaunchBillingFlow() InProgress: " + inSku);
						return true;
					} 
					else
					{
						onLog("LaunchBillingFlow() Error: " + bpResult.getDebugMessage());
						// The native side hears about this failure here, because
						// onPurchasesUpdated is not reached when the flow never started.
						AppActivity.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed, "", "", "", "");
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns true once the first request is sent, and the catalog reaches the native side later
	 * through NativeCallback_MicroTransactionsHandleQueryPurchasesResult. Each step starts inside
	 * the previous step's callback, so the order is fixed: in-app details, subscription details,
	 * catalog report, owned in-app purchases, owned subscriptions.
	 */
	@Override
	public boolean QueryInventory( String[] inSkus )
	{
		onLog("QueryInventory()");
		if (AppBillingStatus.equals(BillingStatus.CONNECTED) && inSkus.length > 0)
		{
			// The catalog is reset before the chain refills it. The array has one slot per
			// requested sku. If Play returns fewer details, the unfilled slots stay null, so with
			// 3 skus and 2 found, slot 2 is null in the array sent to the native side.
			AppBillingDetails = new ArrayList<>();
			AppBillingItems = new UE3JavaSkuCommon[inSkus.length];
			AppBillingSize = 0;
			
			
			List<QueryProductDetailsParams.Product> bpProductsInapp = GetProductList(inSkus, false);

			List<QueryProductDetailsParams.Product> bpProductsSubs = GetProductList(inSkus, true);


            QueryProductDetailsParams bpQueryParam = QueryProductDetailsParams.newBuilder().setProductList(bpProductsInapp).build();
            final QueryProductDetailsParams bpQueryParamSubs = QueryProductDetailsParams.newBuilder().setProductList(bpProductsSubs).build();
			
			AppBillingClient.queryProductDetailsAsync(bpQueryParam, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        onLog("ProductDetailsResponseListener(tran) Success");

                        AddProductList(productDetailsList, false);

                        AppBillingClient.queryProductDetailsAsync(bpQueryParamSubs, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> productDetailsList) {
                                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                    onLog("ProductDetailsResponseListener(subs) Success");

                                    AddProductList(productDetailsList, true);
                                    // The report comes after both batches, so the catalog lists
                                    // in-app items first and subscriptions after them.
                                    AppActivity.NativeCallback_MicroTransactionsHandleQueryPurchasesResult(AppBillingItems);

                                    // Owned purchases are replayed as MTR_RestoredFromServer. The
                                    // subscription query starts from this callback whatever this
                                    // query's result was.
                                    AppBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), new PurchasesResponseListener() {
                                        @Override
                                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                                            onLog("PurchasesResponseListener(tran)");
                                            PurchasesCompleted(billingResult, list, MTR_RestoredFromServer);

                                            AppBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesResponseListener() {
                                                @Override
                                                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                                                    onLog("PurchasesResponseListener(subs)");
                                                    PurchasesCompleted(billingResult, list, MTR_RestoredFromServer);
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    onLog("ProductDetailsResponseListener(subs) Error: " + billingResult.getDebugMessage());
                                    // Same reset and empty report as the in-app failure branch
                                    // below.
                                    AppBillingDetails = new ArrayList<>();
                                    AppBillingItems = new UE3JavaSkuCommon[0];
                                    AppBillingSize = 0;
                                    AppActivity.NativeCallback_MicroTransactionsHandleQueryPurchasesResult(AppBillingItems);
                                }
                            }
                        });
                    } else {
                        onLog("ProductDetailsResponseListener(tran) Error: " + billingResult.getDebugMessage());
                        // Any details failure clears the catalog and reports an empty array, so
                        // Purchase finds no product until a later query succeeds.
                        AppBillingDetails = new ArrayList<>();
                        AppBillingItems = new UE3JavaSkuCommon[0];
                        AppBillingSize = 0;
                        AppActivity.NativeCallback_MicroTransactionsHandleQueryPurchasesResult(AppBillingItems);
                    }
                }
            });

			return true;
		}
		return false;

	}

	@Override
	public boolean Restore()
	{
		onLog("Restore()");
		// Nothing is done here; owned purchases are replayed by the last two steps of
		// QueryInventory.
		return false;
	}

	//
	// PurchasesUpdatedListener
	//
	@Override
	public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases){
		// Every result here is treated as a new purchase, so an already acknowledged item is
		// reported as a failure in PurchasesCompleted.
		onLog("onPurchasesUpdated()");
		PurchasesCompleted(billingResult, purchases, MTR_Succeeded);

	}
	/**
	 * For each PURCHASED purchase, every product in it is consumed or acknowledged, and then one
	 * native result is sent for it. A purchase in any other state, such as pending, sends one
	 * MTR_Failed. A success carries the sku, the order id, the purchase JSON in Base64 and its
	 * signature. An OK result with an empty list sends nothing, which happens for a restore with
	 * no owned items. A null list, a cancel or another error sends a single result.
	 */
	public void PurchasesCompleted( BillingResult billingResult, List<Purchase> inPurchList, int inResult )
	{
		// Any code other than MTR_Succeeded is logged as restored.
		onLog("PurchasesCompleted( " + ( (inResult == MTR_Succeeded) ? "MTR_Succeeded )" : "MTR_Restored )" ));
		if (billingResult.getResponseCode() == BillingResponseCode.OK && inPurchList != null)
		{
			for (final Purchase bpPurchase : inPurchList) {
				if (bpPurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
				{
					for (final String sku : bpPurchase.getProducts())
					{
						onLog("PurchasesCompleted() Success: " + sku);
						// Consumed products can be bought again; other products are acknowledged
						// instead.
						if ( AppConsSkus.contains(sku) )
						{
							ConsumeParams bpConsumeParam = ConsumeParams.newBuilder()
									.setPurchaseToken(bpPurchase.getPurchaseToken())
									.build();

							AppBillingClient.consumeAsync(bpConsumeParam, new ConsumeResponseListener() {
								@Override
								public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
									if (billingResult.getResponseCode() == BillingResponseCode.OK)
									{
										onLog("ConsumeResponseListener() Success: " + sku);
										// This runs only after Play confirms consumption, so
										// success is reported to the native side only once the
										// consume request succeeded.
										AppActivity.NativeCallback_MicroTransactionsHandlePurchaseResult(inResult, sku, bpPurchase.getOrderId(), Base64.encode(bpPurchase.getOriginalJson().getBytes() ), bpPurchase.getSignature());
									} else {
										onLog("ConsumeResponseListener() Error: " + billingResult.getDebugMessage());
										AppActivity.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed, "", "", "", "");
									}
								}
							});

						}
						else
						{
							// An unacknowledged non-consumable is acknowledged first, and its
							// success is reported from the acknowledgement callback.
							if (!bpPurchase.isAcknowledged())
							{
								AcknowledgePurchaseParams bpAckParam = AcknowledgePurchaseParams.newBuilder()
										.setPurchaseToken(bpPurchase.getPurchaseToken())
										.build();

								AppBillingClient.acknowledgePurchase(bpAckParam, new AcknowledgePurchaseResponseListener() {
									@Override
									public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
										if (billingResult.getResponseCode() == BillingResponseCode.OK)
										{
											onLog("AcknowledgePurchaseResponseListener() Success: " + sku);
											AppActivity.NativeCallback_MicroTransactionsHandlePurchaseResult(inResult, sku, bpPurchase.getOrderId(), Base64.encode(bpPurchase.getOriginalJson().getBytes() ), bpPurchase.getSignature());
										} else {
											onLog("AcknowledgePurchaseResponseListener() Error: " + billingResult.getDebugMessage());
											AppActivity.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed, "", "", "", "");
										}
									}
								});

							}
							else
							{
								// An already acknowledged purchase is expected during a restore
								// and is reported again. From a purchase flow it is reported as
								// MTR_Failed.
								if (inResult == MTR_RestoredFromServer)
								{
									onLog("AcknowledgePurchaseResponseListener() Already Acknowledged Restore");
									AppActivity.NativeCallback_MicroTransactionsHandlePurchaseResult(inResult, sku, bpPurchase.getOrderId(), Base64.encode(bpPurchase.getOriginalJson().getBytes() ), bpPurchase.getSignature());
								}
								else
								{
									onLog("AcknowledgePurchaseResponseListener() Already Acknowledged");
									AppActivity.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed, "", "", "", "");
								}
							}
						}
					}
				}
				else
				{
					// The purchase is not in the PURCHASED state, so nothing is consumed or
					// acknowledged.
					onLog("PurchasesCompleted() Pending");
					AppActivity.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed, "", "", "", "");
				}
			}
		}
		else if ( billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED)
		{
			onLog("PurchasesCompleted() Canceled");
			AppActivity.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Canceled, "", "", "", "");
		}
		else
		{
			onLog("PurchasesCompleted() Error: " + billingResult.getDebugMessage());
			AppActivity.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed, "", "", "", "");
		}
	}

	@Override
	public void retryInitialisation()
	{
		onLog("RetryInitialisation()");
		// This guard blocks a second client while one is connecting or connected. Only the
		// disconnect paths below set DISCONNECTED again, which allows a later retry. Before Init
		// there is no activity to report to, so nothing connects.
		if ( AppActivity != null && AppBillingStatus.equals(BillingStatus.DISCONNECTED) )
		{
			onLog("BillingClientStateListener() Status: INITIALIZATION");
			AppBillingStatus = BillingStatus.INITIALIZATION;
			// A new client is built for each attempt, with this object as its purchase listener.
			// Pending purchases are enabled, and PurchasesCompleted reports them as MTR_Failed.
			AppBillingClient = BillingClient.newBuilder(AppActivity).setListener(this).enablePendingPurchases().build();
			AppBillingClient.startConnection(new BillingClientStateListener()
			{
				@Override
				public void onBillingServiceDisconnected()
				{
					onLog("BillingClientStateListener() Status: DISCONNECTED");
					// Going back to DISCONNECTED lets a later retryInitialisation call reconnect;
					// nothing reconnects automatically here.
					AppBillingStatus = BillingStatus.DISCONNECTED;
					AppActivity.NativeCallback_MicroTransactionsHandleInitResult(false);
				}

				@Override
				public void onBillingSetupFinished(@NonNull BillingResult billingResult)
				{
					// Only an OK setup result reaches CONNECTED; any other code goes back to
					// DISCONNECTED and reports false.
					if (billingResult.getResponseCode() == BillingResponseCode.OK) {
						onLog("BillingClientStateListener() Status: CONNECTED");
						AppBillingStatus = BillingStatus.CONNECTED;
						AppActivity.NativeCallback_MicroTransactionsHandleInitResult(true);
					} else {
						onLog("BillingClientStateListener() Error: " + billingResult.getDebugMessage());
						onLog("BillingClientStateListener() Status: DISCONNECTED");
						AppBillingStatus = BillingStatus.DISCONNECTED;
						AppActivity.NativeCallback_MicroTransactionsHandleInitResult(false);
					}
				}
			});
		}
	}

	//
	// Private members
	//
	private enum BillingStatus
	{
		/**
		 * INITIALIZATION covers a pending startConnection. Purchase, QueryInventory and
		 * CanMakePayments need CONNECTED to proceed.
		 */
		DISCONNECTED,
		INITIALIZATION,
		CONNECTED,
	}

	/**
	 * Set by Init and kept by OnDestroy; every native callback goes through it.
	 */
	private UE3JavaApp              AppActivity = null;
	private boolean                 AppDebug = false;
	/**
	 * Skus that are consumed rather than acknowledged; null before Init and after OnDestroy.
	 */
	private Set<String>             AppConsSkus = null;
	private BillingStatus			AppBillingStatus = BillingStatus.DISCONNECTED;
	/**
	 * Replaced on each connection attempt and set to null by OnDestroy.
	 */
	private BillingClient			AppBillingClient = null;
	/**
	 * The catalog sent to the native side; only slots below AppBillingSize are filled.
	 */
	private UE3JavaSkuCommon[]      AppBillingItems = null;
	/**
	 * The same products in the same order as AppBillingItems, kept so that Purchase can pass a
	 * ProductDetails to the flow.
	 */
	private List<ProductDetails>    AppBillingDetails = null;
	private int                     AppBillingSize = 0;

	//
	// Purchase result codes passed to the native callbacks
	//
	final int MTR_Succeeded         = 0;
	final int MTR_Failed            = 1;
	final int MTR_Canceled          = 2;
	/**
	 * Used for owned purchases found by QueryInventory; PurchasesCompleted reports already
	 * acknowledged purchases only with this code.
	 */
	final int MTR_RestoredFromServer= 3;
}
