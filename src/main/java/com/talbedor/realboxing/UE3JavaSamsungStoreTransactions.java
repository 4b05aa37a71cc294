/*
 * Connects the game's native micro-transaction calls to the Samsung in-app purchase helper and
 * sends every outcome back through App's NativeCallback methods, using the MTR_* result codes.
 * Init binds the IAP service, and bStarted gates every later request. Purchase and Restore do not
 * act at once: they record what is pending in isPurchaseStatus or isRestoreStatus (and
 * currentItemSKU), then open the account activity. OnActivityResult with request code 2 resumes
 * that pending work on an AsyncTask. A purchase ends in a second activity, whose request code 1
 * result comes back through OnActivityResult, while QueryInventory fetches the item list once and
 * then serves it from the items cache.
 */
package com.talbedor.realboxing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.talbedor.SamsungIap.ErrorVO;
import com.talbedor.SamsungIap.SamsungIapHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

class UE3JavaSamsungStoreTransactions implements UE3JavaIMicroTransactions {
	// Test mode
	public final static int IAP_MODE_TEST_FAIL = -1;	// Test failure item
	public final static int IAP_MODE_COMMERCIAL = 0;	// Commercial mode
	public final static int IAP_MODE_TEST_SUCC = 1;		// Test success item
	
	/**
	 * Null until Init and set back to null by OnDestroy; QueryInventory, Purchase and Restore
	 * check it before doing anything.
	 */
	private UE3JavaApp App = null;
	/**
	 * Restore uses this set to decide which inbox entries to skip; entries whose id is not in it
	 * are treated as owned non-consumables.
	 */
	private Set<String> ConsumableSKUs = null;
	/**
	 * Filled only by RestoreItemsTask, so Purchase refuses an SKU only after a restore has
	 * reported it.
	 */
	private Set<String> OwnedSKUs = null;

	private int transactionId = 0;
	private boolean isItemsRecaived = false;
	/**
	 * Becomes true only when the service bind reports result 0.
	 */
	private boolean bStarted = false;
	private boolean bConsuming = false;

	/**
	 * Item list cache written by GetItemListTask on its background thread; once it is non-null,
	 * QueryInventory answers from it without asking the store again.
	 */
	UE3JavaSkuCommon[] items = null; 

	//SamsungGalaxyAcc
	private SamsungIapHelper Helper = null;
	private GetItemListTask itemListTask = null;
	private PurchaseItemTask purchaseItemTask = null;
	private RestoreItemsTask restoreItemsTask = null;
	/**
	 * Shared by RestoreItemsTask and PurchaseItemTask: written in doInBackground and read in
	 * onPostExecute. GetItemListTask uses its own field of the same name.
	 */
	private ErrorVO mErrorVO = null;
	private boolean isPurchaseStatus = false;
	private boolean isRestoreStatus = false;
	private String groupId;
	private String currentItemSKU;

	/**
	 * Result codes passed as the first argument of
	 * NativeCallback_MicroTransactionsHandlePurchaseResult.
	 */
	final int MTR_Succeeded=0;
	final int MTR_Failed=1;
	final int MTR_Canceled=2;
	final int MTR_RestoredFromServer=3;

	public void Init(UE3JavaApp Activity, String InitString, String[] ConsumableSKUsArray, boolean debug)
	{
	    // Init is meant to run once per instance, before any other method here.
	    assert(App == null);
	    App = Activity;
		ConsumableSKUs = new HashSet<String>(Arrays.asList(ConsumableSKUsArray));
		OwnedSKUs = new HashSet<String>();

	    // Create the helper, passing it our context
		Helper = new SamsungIapHelper(App);
	    Logger.LogOut( "Init Samsung Micropayments start. Item Group Id: " + InitString + " debug: " + debug);
	    groupId = InitString;
	    // debug=true selects mode 1, the same value as IAP_MODE_TEST_SUCC, and false selects 0,
	    // IAP_MODE_COMMERCIAL; mode -1 is never chosen here.
	    Helper.setMode(debug?1:0);
	    Logger.LogOut("Helper UE3JavaSamsungStoreTransactions mMode " + Helper.mMode);
	    // Galaxy Apps
		if(Helper.isInstalledIapPackage(App) == true) {
			Helper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
				@Override
				public void onBindIapFinished(int result) {
					// Only a successful bind reports the init result to native code; a non-zero
					// result leaves bStarted false and sends no callback.
					if(result == 0) {
						bStarted = true;
						App.NativeCallback_MicroTransactionsHandleInitResult(bStarted);
					}
					else {
						bStarted = false;
					}
				}
			});
		} else {
			// With no IAP package installed, the failure is reported straight away and nothing is
			// bound.
			bStarted = false; 
			App.NativeCallback_MicroTransactionsHandleInitResult(bStarted);
		}
	}

	public void OnDestroy()
	{
		App = null;
		ConsumableSKUs = null;
		OwnedSKUs = null;	
		bStarted = false;
		//dispose helper
		if(Helper != null){
			Helper.dispose();
		}
		
		// Cancelling keeps a task that is still running from reaching onPostExecute, because
		// AsyncTask calls onCancelled instead. This matters since App is already null at this
		// point.
		if(purchaseItemTask != null && purchaseItemTask.getStatus() != AsyncTask.Status.FINISHED) {
			purchaseItemTask.cancel(true);
		}
		
		if(itemListTask != null && itemListTask.getStatus() != AsyncTask.Status.FINISHED) {
			itemListTask.cancel(true);
		}
		
		if(restoreItemsTask != null && restoreItemsTask.getStatus() != AsyncTask.Status.FINISHED) {
			restoreItemsTask.cancel(true);
		}
	}

	// Handle results of the purchase and account login activities
	public boolean OnActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true only when a purchase ends in RESULT_OK or RESULT_CANCELED; a handled login
		// result still returns false.
		switch (requestCode){
		case 1: // purchase request
			if (data != null) {
				Bundle bundle = data.getExtras();
				// If the result intent has no extras, success is reported with an empty item id.
				String itemId="";
				if (null != bundle) {
					itemId = bundle.getString("ITEM_ID");
				}
				if (resultCode == App.RESULT_OK) {
					App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Succeeded,itemId);	
					return true;
				}
				else if (resultCode == App.RESULT_CANCELED) { 
					App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Canceled,"");
					return true;
				}
				// Error handling
				else 
					isPurchaseStatus = false;
			}
			break;
		case 2: // account login
			// after login.
			if (-1 == resultCode) {
				if (isPurchaseStatus) {
					purchaseItem(currentItemSKU);
					isPurchaseStatus = false;
				}
				else if (isRestoreStatus){
					restoreItems();
					isRestoreStatus = false;
				}
			}
			else if (resultCode == App.RESULT_CANCELED) {
				App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed,"");	
			}
			break;
		default:
			// Other activities passed
			return false;
		}
		return false;
	}

	public boolean CanMakePayments()
	{
		// Starts the IAP package install when it is missing, but still returns the current
		// readiness, so the first call reports false.
		if(!Helper.isInstalledIapPackage(App)){
			// Install Galaxy Apps
			Helper.installIapPackage(App);
		}

		return Helper != null && bStarted;
	}

	public boolean QueryInventory(String[] SKUs)
	{
		// QueryInventory ignores the SKUs argument; the store returns the whole item group.
		if (App == null || !bStarted) { 
			Logger.LogOut( "MicroTransactions not started.");
			return false; 
		}
		else {
			if(items != null){
				App.NativeCallback_MicroTransactionsHandleQueryPurchasesResult(items);
			}
			else{
				getItemListTask();
			}
		}
		return true; 
	}

	public boolean Purchase(String SKU)
	{
		if(!Helper.isInstalledIapPackage(App)){
			// Install Galaxy Apps
			Helper.installIapPackage(App);
		}
		if (App == null || !bStarted) {
			Logger.LogOut( "MicroTransactions not started.");
			return false;
		} else if(OwnedSKUs.contains(SKU)) {
			Logger.LogOut("Purchase already owned: " + SKU);
			return false;
		} else {
			currentItemSKU = SKU;
			isPurchaseStatus = true;
			// The real purchase starts only after login returns RESULT_OK in OnActivityResult,
			// which then calls purchaseItem(currentItemSKU).
			Helper.startAccountActivity(App);
		}
		
		return true;
	}

	public boolean Restore()
	{
		if(App == null || !bStarted){
			Logger.LogOut("MicroTransactions not started.");
			return false;
		}else{
			isRestoreStatus = true;
			Helper.startAccountActivity(App);
		}

		return true;
	}
	
	private void getItemListTask() {
		try {
			// Keeps at most one list task running by cancelling the previous one first. execute()
			// throws RejectedExecutionException when the executor cannot take the task, and that
			// is only logged.
			if(itemListTask != null && itemListTask.getStatus() != AsyncTask.Status.FINISHED) {
				itemListTask.cancel(true);
			}
			itemListTask = new GetItemListTask(App);
			itemListTask.execute();
		} catch (RejectedExecutionException e) {
			Logger.LogOut("safeGetItemListTask()\n" + e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.LogOut("safeGetItemListTask()\n" + e.toString());
		}
	}
	
	private void purchaseItem(String SKU) {
		try {
			if(purchaseItemTask != null && purchaseItemTask.getStatus() != AsyncTask.Status.FINISHED){
				purchaseItemTask.cancel(true);
			}
			purchaseItemTask = new PurchaseItemTask(SKU);
			purchaseItemTask.execute();
		} catch (RejectedExecutionException e) {
			Logger.LogOut("purchseItem()\n" + e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.LogOut("purchseItem()\n" + e.toString());
		}
	}

	private void restoreItems() {
		try {
			if(restoreItemsTask != null && restoreItemsTask.getStatus() != AsyncTask.Status.FINISHED){
				restoreItemsTask.cancel(true);
			}
			restoreItemsTask = new RestoreItemsTask(App);
			restoreItemsTask.execute();
		} catch (RejectedExecutionException e) {
			Logger.LogOut("restoreItem()\n" + e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.LogOut("restoreItem()\n" + e.toString());
		}
	}

	// Restore Item Async Task
	private class RestoreItemsTask extends AsyncTask<String, Object, Boolean> {
		private Context mContext = null;

		public RestoreItemsTask(Context _context) {
			mContext = _context;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = true;
			try {
				// Initialize the SamsungApps SDK.
				mErrorVO = Helper.init();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.LogOut(e.getMessage());
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(true == result) {
				try {
					Bundle extraParams = Helper.getItemsInbox(groupId);
					// A status code other than 0, an empty list or a null list each end in
					// MTR_Failed. An exception in this block is only logged, with no callback.
					if (extraParams.getInt("STATUS_CODE") == 0) {
						ArrayList<String> purchaseItemStringList = null;
						purchaseItemStringList = extraParams.getStringArrayList("RESULT_LIST");

						int itemsCount = purchaseItemStringList != null ? purchaseItemStringList.size() : 0;
						int nonConsumable = 0;
						if(purchaseItemStringList != null && itemsCount > 0){
							for(int i = 0; i < itemsCount; i++){
								try {
									// An entry that fails to parse is skipped and does not count
									// toward nonConsumable.
									JSONObject jObject = new JSONObject((String) purchaseItemStringList.get(i));
									if (ConsumableSKUs.contains(jObject.getString("mItemId"))) {
										Logger.LogOut( "Consumable item ");
									}
									else {
										// Remember the owned non-consumable item
										nonConsumable++;
										OwnedSKUs.add(jObject.getString("mItemId"));
										App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_RestoredFromServer, jObject.getString("mItemId"));
										Logger.LogOut( "Restore item id: " +      jObject.getString("mItemId") + jObject.getString("mItemName"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}							
							}

							if(nonConsumable == 0) {
								App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed,"");
							}
							else {
								App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Succeeded,"");
							}
						}
						else{
							Logger.LogOut(" Bundle Value 'RESULT_LIST' is null. \n");
							App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed,"");
						}
					} else {
						Logger.LogOut((extraParams.getString("ERROR_STRING")));
						App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed,"");
					}
				} catch(Exception e) {
					e.printStackTrace();
					Logger.LogOut(e.getMessage());
				}
			}
		}
	}

	// Purchase Item Async Task
	private class PurchaseItemTask extends AsyncTask<String, Object, Boolean> {
		private String sku = null;
		
		public PurchaseItemTask(String SKU) {
			sku = SKU;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = true;
			try {
				// Initialize the SamsungApps SDK.
				mErrorVO = Helper.init();
			} catch (Exception e) {
				e.printStackTrace();
				Logger.LogOut(e.getMessage());
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(true == result) {
				// A null mErrorVO reaching here would throw; it is set by the Helper.init() call
				// in doInBackground.
				if(mErrorVO.getErrorCode() == 0) {
					// Request code 1 is handled in OnActivityResult
					Helper.startPurchase(App, 1, groupId, sku);
				}
				else if(mErrorVO.getErrorCode() == -1001){
					// IAP package upgrade is needed
					Runnable OkBtnRunnable = new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							// Error -1001 carries the upgrade address in the extra string, which
							// the dialog's OK action opens as a new task.
							intent.setData(Uri.parse(mErrorVO.getExtraString()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								App.startActivity(intent);
							} catch (ActivityNotFoundException e) {
								e.printStackTrace();
							}
						}
					};
					Helper.showIapDialog(App, "In-app purchase", "In-app Purchase upgrade is required\n\n" + mErrorVO.getErrorString(), true, OkBtnRunnable);
					// Failure is reported while the dialog is still showing, so native code does
					// not wait for the user's choice.
					App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed,"");
					Logger.LogOut(mErrorVO.getErrorString());
				}
				else {
					App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed,"");
					Logger.LogOut(mErrorVO.getErrorString());
				}
			} else {
				App.NativeCallback_MicroTransactionsHandlePurchaseResult(MTR_Failed,"");
				Logger.LogOut("initTask false...");
			}
		}
	}

	/**
	 * Fetches the item group and builds the items cache entirely in the background. Native code
	 * receives the list from this background thread, not from onPostExecute.
	 */
	private class GetItemListTask extends AsyncTask<String, Object, Boolean> {
		private Context mContext = null;
		/**
		 * A separate ErrorVO, so a list fetch never overwrites the one shared by the purchase and
		 * restore tasks.
		 */
		private ErrorVO mErrorVO = new ErrorVO();
		
		public GetItemListTask(Context context){
			mContext = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				Bundle extraParams = Helper.getItemList(groupId, "10");

				mErrorVO.setErrorCode(extraParams.getInt("STATUS_CODE"));
				mErrorVO.setErrorString(extraParams.getString("ERROR_STRING"));
				mErrorVO.setExtraString(extraParams.getString("IAP_UPGRADE_URL"));
				
				// A non-zero status returns false, which lets onPostExecute look for -1001 and
				// offer the upgrade.
				if (mErrorVO.getErrorCode() != 0) {
					Logger.LogOut((extraParams.getString("ERROR_STRING")));
					return false;
				}
				
				// Get the item list information
				ArrayList<String> itemStringList = null;
				itemStringList = extraParams.getStringArrayList("RESULT_LIST");			

				// A null or empty list leaves items unchanged (null on a first fetch) and sends no
				// callback, so a later QueryInventory asks the store again.
				int itemsCount = itemStringList != null ? itemStringList.size() : 0;
				if(itemStringList != null && itemsCount > 0) {
					items = new UE3JavaSkuCommon[itemsCount];

					for(int i = 0; i < itemsCount; i++) {
						try {
							// An entry that fails to parse leaves a null slot in items, and the
							// array is still passed to native code.
							JSONObject jObject = new JSONObject(itemStringList.get(i));

							items[i] = new UE3JavaSkuCommon(jObject.getString("mItemId"),
									jObject.getString("mItemPrice"),
									jObject.getString("mItemName"),
									jObject.getString("mItemDesc"));
							Logger.LogOut("Samsung IAP Found SKU:" + items[i].sku + " " + items[i].title + " in UE3JavaSamsungStoreTransactions.getItemList()");
							Logger.LogOut("ConsumableSKUs:" + ConsumableSKUs.size());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					App.NativeCallback_MicroTransactionsHandleQueryPurchasesResult(items);
				}
				else{
					Logger.LogOut("Bundle Value 'RESULT_LIST' is null.\n");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
            if(true == result) {
            	try {
            		if (TextUtils.isEmpty(mErrorVO.getErrorString())) {

            		}
            	} catch (Exception e) {
            		e.printStackTrace();
            		Logger.LogOut(e.getMessage());
            	}
            } else {
            	// Only -1001 gets a user-facing dialog here; other failures, including exceptions
            	// thrown in doInBackground, end with no callback to native code.
            	if(mErrorVO.getErrorCode() == -1001){
            		// IAP package upgrade is needed
            		Runnable OkBtnRunnable = new Runnable() {
            			@Override
            			public void run() {
            				Intent intent = new Intent();
            				intent.setData(Uri.parse(mErrorVO.getExtraString()));
            				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            				try {
            					App.startActivity(intent);
            				} catch (ActivityNotFoundException e) {
            					e.printStackTrace();
            				}
            			}
            		};
            		Helper.showIapDialog(App, "In-app purchase", "In-app Purchase upgrade is required\n\n" + mErrorVO.getErrorString(), true, OkBtnRunnable);
            		Logger.LogOut(mErrorVO.getErrorString());
            	}
            	else if (!TextUtils.isEmpty(mErrorVO.getErrorString())) {

            	}
            }
		}
	}
}
