/*
 * Sells in-app items through an external payment window and reports each outcome to native code
 * through the App callbacks. Init must run first: it stores the host activity and registers a
 * receiver for three broadcast actions. QueryInventory then builds the items catalogue of prices
 * and titles, and Purchase reads that catalogue to fill an order intent that start() launches with
 * request code 2001. Results come back on two paths: OnActivityResult reports a cancelled window
 * as failed, and the receiver reports success or failure from result broadcasts or passes an order
 * number on to another broadcast. OnDestroy unregisters the receiver and clears the shared state,
 * so later calls log "not started".
 */
package com.talbedor.realboxing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class UE3JavaThe9FunBoxTransactions implements UE3JavaIMicroTransactions
{	
	private final static String VIVID_PARTNER_ID = "YOUR_PARTNER_ID";
	private static final String ACTION_NAME = "com.example.payment.activity.PaymentWindowActivity";
	private static final String ACTION_B_NAME = "com.ocloud.payment.broadcastreceiver.StartServiceReceiver";
	/**
	 * 返回状态码
	 *
	 */
	final int MTR_Succeeded = 0;
	final int MTR_Failed = 1;
	final int MTR_Canceled = 2;
	final int MTR_RestoredFromServer = 3;
	
	/**
	 * Host activity, set by Init and cleared by OnDestroy; QueryInventory and Purchase treat null
	 * as "not started".
	 */
	private UE3JavaApp App = null;

	/**
	 * One entry per SKU passed to the latest QueryInventory, in the same order; Purchase searches
	 * it, so QueryInventory must run before any Purchase.
	 */
	private UE3JavaSkuCommon[] items = null;
	private Set<String> ConsumableSKUs = null;
	/**
	 * Starts empty in Init; Purchase refuses any SKU found here.
	 */
	private Set<String> OwnedSKUs = null;
	private boolean bStarted = false;
	
	/**
	 * Extra keys and broadcast action names; the receiver and steOrderMessage must use the same
	 * strings as the payment side.
	 */
	private static final String RESULTCODE 		 = "resultCode";
	private static final String PARTNERID 		 = "partnerId";
	private static final String PRODUCTID 		 = "productId";
	private static final String GET_RESULT_CODE_TRUE = "GET_RESULT_CODE_TRUE";
	private static final String FUN_BOX_RESULT_CODE  = "FUN_BOX_RESULT_CODE";
	private static final String SEND_ORDER_ID  		 = "SEND_ORDER_ID";
	private static final String OUTTRADENO  		 = "outTradeNo";	
	
	/**
	 * Order number from the latest SEND_ORDER_ID broadcast, passed on unchanged.
	 */
	private String outTradeNo = "";
	
	/**
	 * SKU of the order in progress; Purchase sets it and OnActivityResult clears it when request
	 * 2001 returns.
	 */
	private String purchasingSKU = "";

	/**
	 * Arrays.asList throws on a null ConsumableSKUsArray before any receiver is registered. The
	 * init result sent to native code is always true, because bStarted is set just before the
	 * callback.
	 */
	public void Init( UE3JavaApp Activity, String InitString, String[] ConsumableSKUsArray, boolean bSetupDebugging )	
	{
		Logger.LogOut( "UE3JavaThe9FunBoxTransactions::Init ( " + InitString + " debug = " + bSetupDebugging );

		App = Activity;
		ConsumableSKUs = new HashSet<String>( Arrays.asList( ConsumableSKUsArray ) );
		OwnedSKUs = new HashSet<String>();
		
		// The receiver gets these three actions from now until OnDestroy unregisters it; a second
		// Init without OnDestroy would register a second receiver and overwrite the field.
		IntentFilter filter = new IntentFilter();
		filter.addAction(GET_RESULT_CODE_TRUE);
		filter.addAction(FUN_BOX_RESULT_CODE);
		filter.addAction(SEND_ORDER_ID);
		The9FunBoxReceiver = new UE3JavaThe9FunBoxReceiver();
		App.registerReceiver(The9FunBoxReceiver, filter);
		bStarted = true;
		App.NativeCallback_MicroTransactionsHandleInitResult(bStarted);
	}
	
	public void OnDestroy()
	{
		Logger.LogOut( "UE3JavaThe9FunBoxTransactions::OnDestroy()" );
		// Unregistering needs the same instance that Init registered, so the field is read before
		// anything is cleared.
		App.unregisterReceiver(The9FunBoxReceiver);
		App = null;
		ConsumableSKUs = null;
		OwnedSKUs = null;
		bStarted = false;
	}
	
	/**
	 * Returns true only for request 2001, the code start() uses. Only RESULT_CANCELED sends a
	 * callback from here. Other result codes send nothing from this method, and results on that
	 * path come from the receiver's broadcasts.
	 */
	public boolean	OnActivityResult( int requestCode, int resultCode, Intent data )
	{
		Logger.LogOut("UE3JavaThe9FunBoxTransactions::OnActivityResult requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data );
		boolean bExternalEventHandled = false;
		if ( requestCode == 2001 )
		{
			bExternalEventHandled = true;
			if( !(purchasingSKU.equals("")) )
			{
				Logger.LogOut("UE3JavaThe9FunBoxTransactions::OnActivityResult purchasingSKU = " + purchasingSKU );
				purchasingSKU = "";	
			}
			// The payment window was closed without a result: report the purchase as failed
			if(resultCode == Activity.RESULT_CANCELED)
			{
				App.NativeCallback_MicroTransactionsHandlePurchaseResult( MTR_Failed, "" );
			}
		}
		return bExternalEventHandled; 
	}
		
	/**
	 * After OnDestroy the receiver field is still set, but bStarted is false, so this returns
	 * false.
	 */
	public boolean CanMakePayments()
	{
		return (The9FunBoxReceiver != null) && bStarted;
	}
	
	/**
	 * Maps each requested SKU to a fixed price string and a localized title. An unknown SKU gets
	 * an empty price and title. For example, ["com.talbedor.realboxing.pack_small", "x"] gives
	 * prices "6.0" and "". An empty price, as for seasonpass1, monthly_pass or disable_ads, makes
	 * Purchase refuse that SKU. A null array throws.
	 */
	public boolean QueryInventory( String[] SKUs )
	{
		boolean bSuccess = false;
		if( (App != null) && bStarted )
		{
			bSuccess = true;
			items = new UE3JavaSkuCommon[ SKUs.length ];

			for( int i = 0; i < SKUs.length; ++i )
			{
			 if( SKUs[ i ].equals( "com.talbedor.realboxing.credits5" ) )
			    items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "118.0", App.getString(R.string.com_talbedor_realboxing_credits5 ), "" );
			 else if( SKUs[ i ].equals( "com.talbedor.realboxing.credits4" ) )
		    	items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "60.0", App.getString(R.string.com_talbedor_realboxing_credits4 ), "" );
			 else if( SKUs[ i ].equals( "com.talbedor.realboxing.credits3" ) )
		    	items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "30.0", App.getString(R.string.com_talbedor_realboxing_credits3 ), "" );
			 else if( SKUs[ i ].equals( "com.talbedor.realboxing.credits2" ) )
		    	items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "20.0", App.getString(R.string.com_talbedor_realboxing_credits2 ), "" );
			 else if( SKUs[ i ].equals( "com.talbedor.realboxing.maxskill_new" ) )
		    	items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "60.0", App.getString(R.string.com_talbedor_realboxing_maxskill_new ), "" );
			 else if( SKUs[ i ].equals( "com.talbedor.realboxing.all_power_up" ) )
		    	items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "18.0", App.getString(R.string.com_talbedor_realboxing_all_power_up ), "" );
			 else if( SKUs[ i ].equals( "com.talbedor.realboxing.seasonpass1" ) )
		    	items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "", App.getString(R.string.com_talbedor_realboxing_seasonpass1 ), "" );
			 else if( SKUs[ i ].equals( "com.talbedor.realboxing.credits_unique" ) )
			    items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "30.0", App.getString(R.string.com_talbedor_realboxing_credits_unique ), "" );
			 else if( SKUs[ i ].equals( "com.talbedor.realboxing.pack_small" ) )
		    	items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "6.0", App.getString(R.string.com_talbedor_realboxing_pack_small ), "" );
			 else if( SKUs[ i ].equals( "com.talbedor.realboxing.pack_medium" ) )
		    	items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "18.0", App.getString(R.string.com_talbedor_realboxing_pack_medium ), "" );
			 else if( SKUs[ i ].equals( "com.talbedor.realboxing.pack_skill" ) )
		    	items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "88.0", App.getString(R.string.com_talbedor_realboxing_pack_skill ), "" );
			 else if( SKUs[ i ].equals( "com.talbedor.realboxing.pack_super" ) )
		    	items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "60.0", App.getString(R.string.com_talbedor_realboxing_pack_super ), "" );
			 else if( SKUs[ i ].equals( "com.talbedor.realboxing.pack_punch_town" ) )
		    	items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "25.0", App.getString(R.string.com_talbedor_realboxing_pack_punch_town ), "" );
			 else if( SKUs[ i ].equals( "com.talbedor.realboxing.pack_maxi" ) )
		    	items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "258.0", App.getString(R.string.com_talbedor_realboxing_pack_maxi ), "" );
			 else if( SKUs[ i ].equals( "com.talbedor.realboxing.credits_unique2" ) )
			    items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "6.0", App.getString(R.string.com_talbedor_realboxing_credits_unique2 ), "" );
			 else if( SKUs[ i ].equals( "com.talbedor.realboxing.monthly_pass" ) )
			    items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "", App.getString(R.string.com_talbedor_realboxing_monthly_pass ), "" );
			 else if( SKUs[ i ].equals( "com.talbedor.realboxing.daily_spin3" ) )
			    items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "6.0", App.getString(R.string.com_talbedor_realboxing_daily_spin3 ), "" );
			 else if( SKUs[ i ].equals( "com.talbedor.realboxing.disable_ads" ) )
			    items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "", App.getString(R.string.com_talbedor_realboxing_disable_ads ), "" );
			 else if( SKUs[ i ].equals( "com.talbedor.realboxing.allperks" ) )
			    items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "25.0", App.getString(R.string.com_talbedor_realboxing_allperks ), "" );
			 else if( SKUs[ i ].equals( "com.talbedor.realboxing.condition_refill5" ) )
			    items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "6.0", App.getString(R.string.com_talbedor_realboxing_condition_refill5 ), "" );
			 else
			 	items[ i ] = new UE3JavaSkuCommon( SKUs[ i ], "", "", "" );
			 
			  Logger.LogOut( "UE3JavaThe9FunBoxTransactions::QueryInventory SKU:" + items[i].getSku() );
			}
			// The whole catalogue goes to native code in one call after every entry is filled.
			App.NativeCallback_MicroTransactionsHandleQueryPurchasesResult( items );
		}
		else
		{
			Logger.LogOut( "MicroTransactions not started." );
		}
		return bSuccess;
	}
	
	/**
	 * Returns true once the order intent is passed to start(). Because start() catches its own
	 * exceptions, true means the launch was attempted, not that the payment succeeded.
	 */
	public boolean Purchase( String SKU )
	{
		boolean bSuccess = false;
		if( (App != null) && bStarted )
		{
			if(!(OwnedSKUs.contains(SKU)))
			{
				Logger.LogOut( "UE3JavaThe9FunBoxTransactions::Purchase("+ SKU +")" );
				purchasingSKU = SKU;
				String sTempName 	="";
				String sTempPrice 	="";
				
				// Stops at the first matching SKU. If nothing matches, the price stays "" and no
				// order is sent.
				for(int i = 0 ; i < items.length ; ++i)
	        	{
	        		if(items[i].getSku().equals( SKU ))
	        		{
	        			sTempName 	= items[i].getTitle();
	        			sTempPrice 	= items[i].getPrice();
	        			break;
	        		}
	        	}
				
				// Only priced items can be bought through the payment window
				if(sTempPrice.length() > 0)
				{
					// The item title fills both subject and productName. Body, partner order id
					// and notify URL are sent as null.
					steOrderMessage(VIVID_PARTNER_ID,SKU,sTempName,sTempPrice,App.NativeCallback_GetGameName(),sTempName,null,null,null);
					bSuccess = true;
				}
				
			}
			else
			{
				Logger.LogOut( "Purchase already owned: " + SKU );
			}
		}
		else
		{
			Logger.LogOut( "MicroTransactions not started." );
		}
		return bSuccess;
	}
	/**
	 * Packs the nine order fields as string extras under the key names the payment window reads,
	 * then launches it through start().
	 */
	public void steOrderMessage(String partnerId,String productId,String subject,
			String total_fee,String gameName,String productName,
			String body,String partnerOrderId,String notifyUrl){
		Intent intent = new Intent();
		intent.putExtra("partnerId", partnerId);  //String 类型 合作商唯一标识
		intent.putExtra("productId", productId);  //String 类型 商品ID 在合作商条出件的唯一编号
		intent.putExtra("subject", subject);	  //String 类型 商品名称
		intent.putExtra("total_fee", total_fee);  //String 类型 商品价格
		intent.putExtra("gameName", gameName);    //String 类型游戏名称
		intent.putExtra("productName", productName);  //String 类型 商品名称
		intent.putExtra("body", body);		 		//String 类型 商品描述
		intent.putExtra("partnerOrderId", partnerOrderId);//String 类型合作商订单号
		intent.putExtra("notifyUrl", notifyUrl);		//String 类型合作商通知地址
		Logger.LogOut("UE3JavaThe9FunBoxTransactions steOrderMessage( " + "partnerId=" + partnerId + "productId=" + productId + "subject=" + subject + "total_fee=" + total_fee + "gameName=" + gameName + "productName=" + productName + ")");
		start(intent);
    }
	/**
	 * Request code 2001 links the launched window to OnActivityResult. A failed launch is only
	 * logged, so native code gets no purchase result for it.
	 */
	private void start(Intent intent){
		try{
			intent.setAction(ACTION_NAME);
			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			App.startActivityForResult(intent,2001);
		}catch(Exception e){
			Logger.LogOut("UE3JavaThe9FunBoxTransactions start(Intent intent) Exception = " + e );
		}
	}
	/**
	 * Created and registered in Init. CanMakePayments uses it being non-null as one of its two
	 * conditions.
	 */
	private UE3JavaThe9FunBoxReceiver The9FunBoxReceiver = null;
	/**
	 * As an inner class it reads and writes the outer App, ConsumableSKUs and outTradeNo directly.
	 */
	class UE3JavaThe9FunBoxReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Logger.LogOut("UE3JavaThe9FunBoxReceiver::BroadcastReceiver::onReceive intent = " + intent );
				if(intent!=null){
					String action=intent.getAction();
					Logger.LogOut("UE3JavaThe9FunBoxReceiver::onReceive action = " + action );
					// Both result actions share one path. Only GET_RESULT_CODE_TRUE reads the
					// "boolean" extra, with a default of false, so a FUN_BOX_RESULT_CODE broadcast
					// always reports MTR_Failed.
					if(action == GET_RESULT_CODE_TRUE || action == FUN_BOX_RESULT_CODE ){
						boolean boolenString=false ;
						if(action == GET_RESULT_CODE_TRUE){
							boolenString = intent.getBooleanExtra("boolean",false);
						}
						// partnerId and sresultCode are only logged. productId is what goes back
						// to native code on success.
						String partnerId= intent.getStringExtra(PARTNERID);
						String productId= intent.getStringExtra(PRODUCTID);
						String sresultCode = intent.getStringExtra(RESULTCODE);
						
						Logger.LogOut("UE3JavaThe9FunBoxReceiver::onReceive boolenString:" + boolenString );
						Logger.LogOut("UE3JavaThe9FunBoxReceiver::onReceive partnerId:" + partnerId );
						Logger.LogOut("UE3JavaThe9FunBoxReceiver::onReceive productId:" + productId );
						Logger.LogOut("UE3JavaThe9FunBoxReceiver::onReceive sresultCode:" + sresultCode );
						
						// On success the broadcast's productId is reported. On failure the SKU is
						// reported as "", the same as the cancel path in OnActivityResult.
						if( boolenString ){
							if( ConsumableSKUs.contains( productId ) )
							{
								App.NativeCallback_MicroTransactionsHandlePurchaseResult( MTR_Succeeded, productId );
							}
							else
							{
								App.NativeCallback_MicroTransactionsHandlePurchaseResult( MTR_Succeeded, productId );
							}
						}else{
							App.NativeCallback_MicroTransactionsHandlePurchaseResult( MTR_Failed, "" );
						}
							
					}else if(action == SEND_ORDER_ID){
						
						// Forward the order number to the payment service
						outTradeNo= intent.getStringExtra(OUTTRADENO);
						Logger.LogOut("UE3JavaThe9FunBoxReceiver::onReceive outTradeNo:" + outTradeNo );
						// The order number is sent again under the same extra key on a different
						// action; nothing is reported to native code here.
						Intent newIntent = new Intent();
						newIntent.setAction(ACTION_B_NAME);
						newIntent.putExtra(OUTTRADENO, outTradeNo);
						App.sendBroadcast(newIntent);
						
					}
			}
		}
	}
	/**
	 * Always returns false; no restore is attempted.
	 */
	public boolean Restore()
	{
		return false;
	}
}
