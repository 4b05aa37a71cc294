/*
 * Connects the Tapjoy SDK for one Activity and shows an offerwall placement, passing earnings and
 * view events back to the game. Every game callback casts the Activity to UE3JavaApp, so it must
 * be that class. startSDK connects first. The earned-currency and video listeners are registered
 * only after a successful connect, and requestOfferwall reports failure while the SDK is not
 * connected. Balance queries after a video or a closed offerwall only write to the log.
 */
package com.talbedor.realboxing;

import android.app.Activity;
import android.content.Intent;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

class TapJoyAndroid implements TJGetCurrencyBalanceListener {

	private TJPlacement offerwallPlacement;
	private Activity App = null;
	/**
	 * Off by default. EnableDebug turns on both this class's Log output and Tapjoy's own debug
	 * mode.
	 */
	private boolean enableLogs = false;

	public TapJoyAndroid(Activity theApp)
	{
		App = theApp;
	}

	/**
	 * Drops messages unless EnableDebug has run. Some lines call Logger.LogOut directly, and those
	 * are always written.
	 */
	private void Log(String message)
	{
		if (enableLogs) Logger.LogOut(message);
	}

	public void EnableDebug()
	{
		enableLogs = true;
		Tapjoy.setDebugEnabled(true);
	}

	public void OnPause()
	{

	}

	public void OnResume()
	{

	}

	public void onConnectFail()
	{
		Log("Tapjoy connect call failed ");
	}

	public void onConnectSuccess()
	{
		Logger.LogOut("tapjoy onConnectSuccess  ");
		// Each earned amount goes to the game as a decimal string, so 50 becomes "50"; the
		// currency name is not passed on.
		Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
			@Override
			public void onEarnedCurrency(final String currencyName, final int amount) {
				Log("Tapjoy on Earned Currency  tapjoy " + amount);

				((UE3JavaApp)App).NativeCallback_OnTapJoyCallbackResult(Integer.toString(amount));
			}
		});

		Tapjoy.setVideoListener(new TJVideoListener() {
			@Override
			public void onVideoStart() {
				Log("Tapjoy  on Video Start tapjoy");
			}

			@Override
			public void onVideoError(final int statusCode) {
				Log("Tapjoy  on Video Error tapjoy" + statusCode);
			}

			@Override
			public void onVideoComplete() {
				Log("Tapjoy  on  VideoComplete");
				// The reply arrives in onGetCurrencyBalanceResponse, which only logs it.
				Tapjoy.getCurrencyBalance(TapJoyAndroid.this);
			}
		});
	}

	@Override
	public void onGetCurrencyBalanceResponse(final String currencyName, final int balance) {
		Log("Tapjoy " + balance + " " + currencyName);
	}

	@Override
	public void onGetCurrencyBalanceResponseFailure(String error) {
		Log("Tapjoy getCurrencyBalance error: " + error);
	}

	public void onStart()
	{
		Tapjoy.onActivityStart(App);
	}

	public void onStop()
	{
		Tapjoy.onActivityStop(App);
	}

	// requests a new TapJoy Offerwall.
	public void requestOfferwall(String placementName)
	{
		// Request a TapJoy offerwall on the fixed placement.
		Log("tapjoy requestPlacement  " + "free_coins_new");
		// Each call builds a new placement and replaces any earlier one in offerwallPlacement.
		offerwallPlacement = new TJPlacement(App.getApplicationContext(), "free_coins_new", new TJPlacementListener() {
			@Override
			public void onRequestSuccess(TJPlacement tjPlacement) {
				Log("Tapjoy onRequestSuccess  ");
			}

			@Override
			public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
				Log("Tapjoy onRequestFailure  " + tjError.message);
				((UE3JavaApp)App).NativeCallback_OnTapJoyCallbackResultFailed();
			}

			@Override
			public void onContentReady(TJPlacement tjPlacement) {
				// Content is shown the moment it is ready, so a successful request leads straight
				// to display without a separate show call.
				if (tjPlacement.isContentReady()) {
					tjPlacement.showContent();
				} else {
					((UE3JavaApp)App).NativeCallback_OnTapJoyCallbackResultFailed();
				}
			}

			@Override
			public void onContentShow(TJPlacement tjPlacement) {

				((UE3JavaApp)App).NativeCallback_OnTapJoyCallbackViewAppeared();
				Log("Tapjoy onContentShow for placement " + tjPlacement.getName());
			}

			@Override
			public void onContentDismiss(TJPlacement tjPlacement) {
				Log("Tapjoy onContentDismiss for placement " + tjPlacement.getName());
				((UE3JavaApp)App).NativeCallback_OnTapJoyCallbackViewClosed();

				// The game hears about the close first. The balance reply that follows reaches
				// only the log.
				Tapjoy.getCurrencyBalance(TapJoyAndroid.this);
			}

			@Override
			public void onPurchaseRequest(final TJPlacement tjPlacement, final TJActionRequest request, final String productId) {
				// CLEAR_TOP finishes activities above the existing UE3JavaApp, and SINGLE_TOP
				// reuses that instance when it is on top. The request is then marked completed so
				// the SDK can move on.
				final Intent intent = new Intent(App.getApplicationContext(), UE3JavaApp.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				App.startActivity(intent);
				request.completed();
			}

			@Override
			public void onRewardRequest(final TJPlacement tjPlacement, final TJActionRequest request, final String itemId, final int quantity) {
				// Handled the same way as onPurchaseRequest.
				final Intent intent = new Intent(App.getApplicationContext(), UE3JavaApp.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				App.startActivity(intent);
				request.completed();
			}
		});

		// If TapJoy is connected.  Load the placement.
		if(Tapjoy.isConnected())
		{
			offerwallPlacement.requestContent();
		}
		else
		{
			// A request made before the connection finishes is reported to the game as a failure
			// and is not retried.
			Log("Tapjoy SDK must finish connecting before requesting content.");
			((UE3JavaApp)App).NativeCallback_OnTapJoyCallbackResultFailed();
		}
	}

	public void startSDK(String appID)
	{
		Logger.LogOut("tapjoy startSDK  ");

		Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		// The option value is passed as the string "false", not a Boolean.
		connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");

		// The connection finishes asynchronously, and the result is routed to onConnectSuccess or
		// onConnectFail on this object.
		Tapjoy.connect(App.getApplicationContext(), appID, connectFlags, new TJConnectListener() {
			@Override
			public void onConnectSuccess() {
				TapJoyAndroid.this.onConnectSuccess();
			}

			@Override
			public void onConnectFailure() {
				TapJoyAndroid.this.onConnectFail();
			}
		});
	}

}
