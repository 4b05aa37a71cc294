package com.talbedor.realboxing;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

class UE3JavaAmazonStoreTransactions extends BasePurchasingObserver implements UE3JavaIMicroTransactions
{
	/** Preference key for the purchase updates offset. */
	private final String OFFSET = "offset";

	private UE3JavaApp App = null;
	private Set<String> ConsumableSKUs = null;
	private Set<String> OwnedSKUs = null;
	private boolean bStarted = false;
	/** Collection of request IDs mapped to item SKUs */
	private Map<String, String> requestIds;
	/** Store the current user ID */
	private String userId;
	// SKU details from the last item data query
	UE3JavaSkuCommon[] items	= null;

	@Override
	public void Init(UE3JavaApp Activity, String InitString, String[] ConsumableSKUsArray, boolean debug)
	{
		assert App == null;
		// Duplicate entries collapse into one.
		ConsumableSKUs = new HashSet<String>(Arrays.asList(ConsumableSKUsArray));
		OwnedSKUs = new HashSet<String>();
		Logger.LogOut("Init Amazon Micropayments start.");
		PurchasingManager.registerObserver(this);
		// Start-up is reported as successful as soon as the observer is registered, before the SDK
		// or user ID is available.
		bStarted = true;
		App.NativeCallback_MicroTransactionsHandleInitResult(bStarted);
	}

	/**
	 * Result codes passed to NativeCallback_MicroTransactionsHandlePurchaseResult.
	 */
	final int MTR_Succeeded = 0;
	final int MTR_Failed = 1;
	final int MTR_Canceled = 2;
	final int MTR_RestoredFromServer = 3;

	public UE3JavaAmazonStoreTransactions(UE3JavaApp Activity)
	{
		super(Activity);
		App = Activity;
	}
	
	@Override
	public void OnDestroy()
	{
		// With App null and bStarted false, QueryInventory, Purchase and Restore return false
		// without sending requests.
		App = null;
		ConsumableSKUs = null;
		OwnedSKUs = null;
		bStarted = false;
		items = null;
		requestIds = null;
	}

	@Override
	public boolean OnActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Claims only results with request code 10000, and leaves every other code to other
		// handlers.
		return requestCode == 10000;
	}
	
	@Override
	public boolean CanMakePayments()
	{
		boolean res = bStarted;
		return res;
	}
	
	@Override
	public boolean QueryInventory( String[] SKUs )
	{
		boolean bRes = false;
		if( App != null && bStarted)
		{
			// Duplicate SKUs collapse in the set. True means only that the request was sent;
			// results come back through onItemDataResponse.
			Set<String> skus = new HashSet<String>(Arrays.asList(SKUs));
			PurchasingManager.initiateItemDataRequest(skus);
			bRes = true;
		}
		else
			Logger.LogOut( "MicroTransactions not started." );
		return bRes;
	}
	
	@Override
	public boolean Purchase( String SKU )
	{
		boolean bRes = false;
		if( App != null && bStarted)
		{
 			// Only SKUs present in OwnedSKUs are refused here.
 			if( OwnedSKUs.contains( SKU ) == true ) 
			{
				Logger.LogOut( "Purchase already owned: "  + SKU );
				bRes = false;
			}
			else
			{
				// The purchase request is started on App.handler's thread. Returning true means
				// only that it was posted; the outcome arrives through onPurchaseResponse.
				App.handler.post(new Runnable() 
				{
					public void run()
					{
						String requestId = PurchasingManager.initiatePurchaseRequest(SKU);
						storeRequestId(requestId, SKU);
					}
				});
				
				bRes = true;
			}
		}
		else
			Logger.LogOut( "MicroTransactions not started." );
		return bRes;
	}

	@Override
	public boolean Restore()
	{
		boolean bRes = true;
		if( App != null && bStarted)
		{
			Logger.LogOut("initiate purchase updates.");
			// Reads the stored offset, defaulting to BEGINNING so that a user with no saved offset
			// is asked for every update. The preferences file is chosen by userId, which is set
			// only once GetUserIdAsyncTask succeeds.
			PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(getSharedPreferencesForCurrentUser().getString(OFFSET, Offset.BEGINNING.toString())));
		}
		else
		{
			Logger.LogOut( "MicroTransactions not started." );
			bRes = false;
		}
		return bRes;
	}

	/**
	 * Helpful method to log out the details in a {@link com.amazon.inapp.purchasing.Receipt}
	 *
	 * @param receipt
	 */
	private void printReceipt(final Receipt receipt) {
		Logger.LogOut(String
				.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s",
						receipt.getItemType(), receipt.getSku(),
						receipt.getSubscriptionPeriod()));
	}

	/**
	 * Retrieves the shared preferences for the current user.
	 */
	public SharedPreferences getSharedPreferencesForCurrentUser() {
		// There is one preferences file per user ID, and mode 0 is Context.MODE_PRIVATE.
		return App.getSharedPreferences(userId, 0);
	}

	/**
	 * Called after the Amazon App environment is verified on this device.
	 *
	 * @param isSandboxMode
	 *            Unused in this observer.
	 */
	@Override
	public void onSdkAvailable(final boolean isSandboxMode) {
		// Here we initialize our member variables.
		requestIds = new HashMap<String, String>();
		PurchasingManager.initiateGetUserIdRequest();
	}


	/**
	 * Stores the request id in the request to item SKU map.
	 *
	 * Map: request ID -> Item SKU.
	 *
	 * @param requestId
	 *            Request identifier.
	 * @param itemSku
	 *            Item SKU.
	 */
	private void storeRequestId(String requestId, String itemSku) {
		requestIds.put(requestId, itemSku);
	}

	/**
	 * Call when the User Id response is acknowledged. You should execute the
	 * Async task.
	 *
	 * @param getUserIdResponse
	 *            the response object
	 */
	@Override
	public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
		// Each observer callback hands the response to an AsyncTask. Preference writes and native
		// callbacks therefore run on a background thread.
		new GetUserIdAsyncTask()
				.execute(getUserIdResponse);
	}

	/**
	 * Call when the Item Data Response is acknowledged.
	 *
	 * @param itemDataResponse
	 *            the response object.
	 */
	@Override
	public void onItemDataResponse(ItemDataResponse itemDataResponse) {
		new ItemDataAsyncTask()
				.execute(itemDataResponse);
	}

	/**
	 * Call when the Purchase response is acknowledged.
	 *
	 * @param purchaseResponse
	 *            the response object
	 */
	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		new PurchaseAsyncTask()
				.execute(purchaseResponse);
	}

	/**
	 * Call when the Purchase Updates response is acknowledged.
	 *
	 * @param purchaseUpdatesResponse
	 *            the response object
	 */
	@Override
	public void onPurchaseUpdatesResponse(
			final PurchaseUpdatesResponse purchaseUpdatesResponse) {
		new PurchaseUpdatesAsyncTask()
				.execute(purchaseUpdatesResponse);
	}

    /**
     * Try to get the User ID, which is important for getting purchase
     * information.
     *
     */
    private class GetUserIdAsyncTask
    extends
    AsyncTask<GetUserIdResponse, Void, Boolean> {
        /**
         * Default constructor.
         */
        public GetUserIdAsyncTask() {
            // Does nothing
        }

        /**
         * Gets a response object, returning true if the method was successful.
         *
         * @param params
         *            The response object.
         *
         * @return true / false depending on the method being successfully executed.
         */
        @Override
        protected Boolean doInBackground(
                final GetUserIdResponse... params) {

            boolean result = true;
            final GetUserIdResponse response = params[0];

            // On failure userId keeps its previous value, which is null before the first success.
            if (response.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
                userId = response.getUserId();
            } else {
                result = false;
                Logger.LogOut("UE3JavaAmazonStoreTransaction::onGetUserIdResponse: Unable to get user ID.");
            }

            return result;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);

            if (result) {
            }
        }
    }


	/**
	 * Collects the returned item data and passes it to the native side.
	 */
	private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {
		@Override
		protected Void doInBackground(final ItemDataResponse... params) {
			final ItemDataResponse itemDataResponse = params[0];
			switch (itemDataResponse.getItemDataRequestStatus()) {
				// Falling through is intended: unavailable SKUs are only logged, and the available
				// ones are still reported below.
				case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
					// Skus that you can not purchase will be here.
					for (final String s : itemDataResponse.getUnavailableSkus()) {
						Logger.LogOut("Unavailable SKU: " + s);
					}
					// falls through to report the available items

				case SUCCESSFUL:
					final Map<String, Item> itemData = itemDataResponse.getItemData();
					int itemsNum = itemData.size();
					// Each successful response replaces items entirely. The array is sized to the
					// map so every slot is filled, in the map's key iteration order.
					items = new UE3JavaSkuCommon[itemsNum];
					int i = 0;
					for (final String key : itemData.keySet()) {
						final Item item = itemData.get(key);
						items[i] = new UE3JavaSkuCommon(item.getSku(), item.getPrice(), item.getTitle(), item.getDescription());
						i++;
					}
					App.NativeCallback_MicroTransactionsHandleQueryPurchasesResult(items);

					break;
				case FAILED:
					Logger.LogOut("USE3JavaAmazonStoreTransactions::ItemDataAsyncTask item data failed");
					break;
			}
			return null;
		}
	}

	/**
	 * Asynchronous task applying purchase updates to the current user's preferences.
	 */
	private class PurchaseUpdatesAsyncTask extends
			AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {
		/**
		 * Default constructor for AsyncTask.
		 */
		public PurchaseUpdatesAsyncTask() {
			// Does nothing right now
		}

		/**
		 * Retrieves a response object that has query results from Amazon.
		 *
		 * @param params
		 *            The response object.
		 *
		 * @return true if the query is successful.
		 */
		@Override
		protected Boolean doInBackground(
				final PurchaseUpdatesResponse... params) {
			Boolean result = false;
			final PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];
			final SharedPreferences prefs = getSharedPreferencesForCurrentUser();
			final SharedPreferences.Editor editor = prefs.edit();

			// A response for a user other than the current one is reported as a single failure.
			// Its revocations and receipts are ignored. The preferences above were opened under
			// the current userId, before this check.
			if (!purchaseUpdatesResponse.getUserId().equals(userId)) {
				App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed, "");
				result = false;
			} else {
				// If response is asking us to revoke a certain SKU, we update
				// the current shared preferences for the current user.
				for (final String sku : purchaseUpdatesResponse.getRevokedSkus()) {
					editor.putBoolean(sku, false);
					// A missing "_START" value reads as 0, so the key is reset only when a start
					// time was actually recorded.
					if (prefs.getLong(sku + "_START", 0) > 0) {
						editor.putLong(sku + "_START", 0);
					}
					editor.commit();
				}

				switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
					case FAILED:
						App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed, "");
					result = false;
					break;
			
					case SUCCESSFUL:
						SubscriptionPeriod latestSubscriptionPeriod = null;
						final LinkedList<SubscriptionPeriod> currentSubscriptionPeriods = new LinkedList<SubscriptionPeriod>();
						// An empty receipt list is reported as a failure rather than a successful
						// restore. Any revocations above are already committed.
						if(purchaseUpdatesResponse.getReceipts().size() == 0)
						{
							App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed, "");
							result = false;
							break;
						}
				
					for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
							final String sku = receipt.getSku();
							switch (receipt.getItemType()) {
							case ENTITLED:
								editor.putBoolean(sku, true);
								editor.commit();
								break;
							case SUBSCRIPTION:
								final SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
								final Date startDate = subscriptionPeriod.getStartDate();

								// Keeps only the subscription periods with the latest start date,
								// and ties are collected. Example: start dates 1, 5, 5 leave two
								// periods starting at 5. A later receipt starting at 3 is then
								// ignored.
								if (latestSubscriptionPeriod == null || startDate.after(latestSubscriptionPeriod.getStartDate())) {
									currentSubscriptionPeriods.clear();
									latestSubscriptionPeriod = subscriptionPeriod;
									currentSubscriptionPeriods.add(latestSubscriptionPeriod);
								} else if (startDate.equals(latestSubscriptionPeriod.getStartDate())) {
									currentSubscriptionPeriods.add(receipt.getSubscriptionPeriod());
								}
								break;
							default:
								break;

							}
							printReceipt(receipt);
						}

						// If we have a subscription period, the subscription is
						// active only while none of the latest periods has an
						// end date set.
						if (latestSubscriptionPeriod != null) {
							// The subscription counts as active only if every period in the latest
							// group has no end date. A single end date clears hasSubscription.
							boolean hasSubscriptionTerm = true;
							for (final SubscriptionPeriod subscriptionPeriod : currentSubscriptionPeriods) {
								if (subscriptionPeriod.getEndDate() != null) {
									hasSubscriptionTerm = false;
									break;
								}
							}
							editor.putBoolean("hasSubscription",
									hasSubscriptionTerm);
							editor.commit();
						}
						result = true;
						// Each receipt is reported as restored first, then one MTR_Succeeded with
						// an empty SKU closes the batch. Keep this order so the native side sees
						// every restored SKU before the success.
						for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
							App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_RestoredFromServer, receipt.getSku());
						}
						App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Succeeded, "");

				break;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Asynchronous task storing the result of a purchase and reporting it to
	 * the native side.
	 */
	private class PurchaseAsyncTask extends
            AsyncTask<PurchaseResponse, Void, Boolean> {
        /**
         * Default constructor for AsyncTask.
         */
        public PurchaseAsyncTask() {
            // Currently does nothing
        }

        /**
         * Gets a response object.
         *
         * @param params
         *            The response object.
         *
         * @return true / false depending on the method being successfully executed.
         */
        @Override
        protected Boolean doInBackground(
                final PurchaseResponse... params) {
            boolean result = false;
            final PurchaseResponse purchaseResponse = params[0];
            // If the purchasing user differs from the current one, switch to
            // that user and request their purchase updates.
            if (!purchaseResponse.getUserId().equals(userId)) {
                userId = purchaseResponse.getUserId();
                PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(getSharedPreferencesForCurrentUser()
                        .getString(OFFSET,
                                Offset.BEGINNING.toString())));
            }

            final SharedPreferences settings = getSharedPreferencesForCurrentUser();
            final SharedPreferences.Editor editor = settings.edit();

            switch (purchaseResponse.getPurchaseRequestStatus()) {
            case SUCCESSFUL:
                final Receipt receipt = purchaseResponse.getReceipt();
                result = true;
                String sku = "";
                switch (receipt.getItemType()) {
                case CONSUMABLE:
                    editor.putInt(sku, settings.getInt(sku, 0) + 1);
                    break;
                case ENTITLED:
                    sku = receipt.getSku();
                    editor.putBoolean(sku, true);
                    break;
                case SUBSCRIPTION:
                    editor.putBoolean(sku, true);
                    editor.putLong(sku + "_START",
                            new Date().getTime());
                    break;
                default:
                    break;
                }
                editor.commit();

                printReceipt(purchaseResponse
                        .getReceipt());
				App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Succeeded, receipt.getSku());
                break;
            case ALREADY_ENTITLED:
				{
					// This status is handled without reading a receipt, so the SKU comes from the
					// requestIds map filled by storeRequestId when Purchase posted the request.
					final String requestId = purchaseResponse.getRequestId();
					editor.putBoolean(requestIds.get(requestId), true);
					editor.commit();
					App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Succeeded, requestIds.get(requestId));
				}
                break;

            case FAILED:
            case INVALID_SKU:
				App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed, "");
                break;
            }

            return result;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);

        }
    }
}
