package com.talbedor.realboxing;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

/**
 * The launcher Activity. It holds what the engine and the Java integrations share, creates the
 * integrations and hands the lifecycle on to them. Every callback into the engine is native.
 */
public class UE3JavaApp extends Activity
{
	public Handler handler = null;

	// Gamepad state, kept up to date by UE3JavaBluetoothReceiver.
	public int ControllerType = -1;
	public boolean ControllerConnected = false;
	public String ControllerNameDualShock = "wireless controller";
	public boolean ControllerCallbackEnabled = false;

	private UE3JavaBluetoothReceiver BluetoothReceiver = null;

	// The engine's WebSocket connection.
	public UE3JavaWebSocket WebSocket = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		handler = new Handler();

		BluetoothReceiver = new UE3JavaBluetoothReceiver();
		BluetoothReceiver.init(this);
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(BluetoothReceiver, filter);

		WebSocket = new UE3JavaWebSocket(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(BluetoothReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Engine HTTP requests
	public static native void AHRProcessRequestComplete(int RequestId, boolean bSucceeded);

	// Gamepad
	public native void NativeCallback_AnalogControllerStatusChanged(boolean connected, int type, String name);

	// ApplovinAndroid
	public native void Applovin_didFailToLoadContent(int arg0);

	// ChartboostAndroid
	public native void Chartboost_didCacheInterstitial(String arg0);
	public native void Chartboost_didCacheMoreApps();
	public native void Chartboost_didClickInterstitial(String arg0);
	public native void Chartboost_didClickMoreApps();
	public native void Chartboost_didCloseInterstitial(String arg0);
	public native void Chartboost_didCloseMoreApps();
	public native void Chartboost_didDismissInterstitial(String arg0);
	public native void Chartboost_didDismissMoreApps();
	public native void Chartboost_didFailToLoadInterstitial(String arg0, int arg1);
	public native void Chartboost_didFailToLoadMoreApps(int arg0);
	public native void Chartboost_didFailToRecordClick(String arg0, int arg1);
	public native void Chartboost_didShowInterstitial(String arg0);
	public native void Chartboost_didShowMoreApps();
	public native boolean Chartboost_shouldDisplayInterstitial(String arg0);
	public native boolean Chartboost_shouldDisplayLoadingViewForMoreApps();
	public native boolean Chartboost_shouldDisplayMoreApps();
	public native boolean Chartboost_shouldRequestInterstitial(String arg0);
	public native boolean Chartboost_shouldRequestInterstitialsInFirstSession();
	public native boolean Chartboost_shouldRequestMoreApps();
	public native boolean JavaCallback_IsAdsUseSecondId();

	// FyberAndroid
	public native void FyberCallbackInterstitialFailed();
	public native void FyberCallbackInterstitialStarted();
	public native void FyberCallbackRewardedVideoStarted();
	public native void FyberCallbackVideoFailedToRequest();
	public native void FyberCallbackVideoFailedToShow();

	// GcmIntentService
	public native void OnGCMNotificationReceived(int arg0, String arg1);

	// IronSourceAndroid
	public native void Callback_IronSource_InterstitialAdClosed();
	public native void Callback_IronSource_InterstitialAdOpened();
	public native void Callback_IronSource_InterstitialAdShowFailed();
	public native void Callback_IronSource_OfferwallAdClosed();
	public native void Callback_IronSource_OfferwallAdOpened();
	public native void Callback_IronSource_OfferwallAdRewarded(String arg0);
	public native void Callback_IronSource_OfferwallAdShowFailed();
	public native void Callback_IronSource_RewardedVideoAdClosed();
	public native void Callback_IronSource_RewardedVideoAdOpened();
	public native void Callback_IronSource_RewardedVideoAdRewarded();
	public native void Callback_IronSource_RewardedVideoAdShowFailed();

	// PlayHavenAndroid
	public native boolean PlayHaven_AreAdsEnable();
	public native void PlayHaven_didFailToLoadContent(int arg0);

	// TapJoyAndroid
	public native void NativeCallback_OnTapJoyCallbackResult(String arg0);
	public native void NativeCallback_OnTapJoyCallbackResultFailed();
	public native void NativeCallback_OnTapJoyCallbackViewAppeared();
	public native void NativeCallback_OnTapJoyCallbackViewClosed();

	// UE3JavaGooglePlayBilling
	public native void NativeCallback_MicroTransactionsHandleInitResult(boolean arg0);
	public native void NativeCallback_MicroTransactionsHandlePurchaseResult(int arg0, String arg1, String arg2, String arg3, String arg4);

	// UE3JavaGooglePlayServicesIntegration
	public native int NativeCallback_GooglePlayGetGameVariant();
	public native void NativeCallback_GooglePlayOnAchievementUpdated(boolean arg0);
	public native void NativeCallback_GooglePlayOnConnectionMysteriouslyLost();
	public native void NativeCallback_GooglePlayOnGameInviteAccepted();
	public native void NativeCallback_GooglePlayOnLeaderboardScoresLoaded(Object[] arg0, Object[] arg1, boolean arg2);
	public native void NativeCallback_GooglePlayOnLeaveRoom(boolean arg0);
	public native void NativeCallback_GooglePlayOnLeftRoom(boolean arg0);
	public native void NativeCallback_GooglePlayOnOpponentLeftGame();
	public native void NativeCallback_GooglePlayOnReadAchievementsComplete(boolean arg0);
	public native void NativeCallback_GooglePlayOnReadFriendsComplete(boolean arg0);
	public native void NativeCallback_GooglePlayOnRealTimeMessageReceived(byte[] arg0);
	public native void NativeCallback_GooglePlayOnReceivedGameInvite(String arg0);
	public native void NativeCallback_GooglePlayOnRoomConnected(boolean arg0, boolean arg1);
	public native void NativeCallback_GooglePlayOnRoomCreated(boolean arg0);
	public native void NativeCallback_GooglePlayOnScoreSubmitted(boolean arg0);
	public native void NativeCallback_GooglePlayOnShowAllLeaderboardsUIComplete();
	public native void NativeCallback_GooglePlayOnShowInviteUIComplete(int arg0);
	public native void NativeCallback_GooglePlayOnSignInCancelled();
	public native void NativeCallback_GooglePlayOnSignInFailed();
	public native void NativeCallback_GooglePlayOnSignInSucceeded();
	public native void NativeCallback_GooglePlayOnSignOutComplete();
	public native void NativeCallback_GooglePlaySetAutomaticLoginEnabled(boolean arg0);
	public native void NativeCallback_GooglePlayonAvatarDownloaded(boolean arg0, String arg1);

	// UE3JavaTwitterIntegration
	public native void OnTwitterDateTimeError();
	public native void OnTwitterMessageSendingCancelled();
	public native void OnTwitterMessageSendingFailed();
	public native void OnTwitterMessageSendingSuccess();

	// UE3JavaWebSocket
	public native void NativeCallback_WSClose(int arg0, String arg1, boolean arg2);
	public native void NativeCallback_WSConnected();
	public native void NativeCallback_WSFail(int arg0);
	public native void NativeCallback_WSReceived(String arg0);
}

