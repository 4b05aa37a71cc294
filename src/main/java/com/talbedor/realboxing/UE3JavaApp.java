/*
 * Main activity that bridges the native game engine and the Java integrations. onCreate builds the
 * ad networks, the gamepad Bluetooth receiver, the push binding, the billing store, analytics,
 * Play Games and WebSocket objects, and the other lifecycle methods forward to them, so those
 * fields are non-null from onCreate on. The engine calls the fields' public methods and a few
 * helpers here, and Java code answers through the native methods declared at the end. Activity
 * results go out to every integration that starts activities, and the content download result goes
 * back to the engine by its request code.
 */
package com.talbedor.realboxing;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

/**
 * The launcher Activity. It holds what the engine and the Java integrations share, creates the
 * integrations and hands the lifecycle on to them. Every callback into the engine is native.
 */
public class UE3JavaApp extends Activity
{
	/**
	 * Made in onCreate on the main thread, so anything posted to it runs on the main thread.
	 */
	public Handler handler = null;

	// Gamepad state, kept up to date by UE3JavaBluetoothReceiver.
	public int ControllerType = -1;
	public boolean ControllerConnected = false;
	public String ControllerNameDualShock = "wireless controller";
	public boolean ControllerCallbackEnabled = false;

	/**
	 * Registered in onCreate for ACL connect and disconnect broadcasts and unregistered in
	 * onDestroy; the two calls must stay paired.
	 */
	private UE3JavaBluetoothReceiver BluetoothReceiver = null;

	// Ad networks; the engine calls their public methods, and starts Fyber and ironSource with their
	// onCreate (app id and keys are the engine's).
	public FyberAndroid FyberAds = null;
	public IronSourceAndroid IronSourceAds = null;
	public ChartboostAndroid ChartboostAds = null;
	public ApplovinAndroid ApplovinAds = null;
	public AdGenerationAndroid AdGenerationAds = null;
	public PlayHavenAndroid PlayHavenAds = null;
	public TapJoyAndroid TapJoyAds = null;

	// Push messages: while bound, GcmIntentService reports each one through OnGCMNotificationReceived.
	private GcmIntentService GcmService = null;
	private final ServiceConnection GcmConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// Only the service's own local binder is accepted; any other binder leaves GcmService
			// null.
			if (service instanceof GcmIntentService.LocalBinder)
			{
				GcmService = ((GcmIntentService.LocalBinder) service).getService();
				GcmService.registerNotificationReceiver(UE3JavaApp.this);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			GcmService = null;
		}
	};
	/**
	 * Request code for the next local notification alarm, raised once per scheduled alarm.
	 */
	private int LocalNotificationCount = 0;

	// The store for in-app purchases; the engine calls Init and the rest on it.
	public UE3JavaIMicroTransactions MicroTransactionsStore = null;

	// The asset pack download screen answers with this request code.
	static final int ContentDownloadRequestCode = 7300;

	// Analytics: Facebook app events (Flurry is static).
	public UE3JavaFB mFacebook = null;

	// Ad textures
	public RapidFireAndroid mRapidFire = null;

	// Play Games, with real-time multiplayer
	public UE3JavaGooglePlayServicesIntegration mGooglePlayServicesIntegration = null;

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

		FyberAds = new FyberAndroid();
		IronSourceAds = new IronSourceAndroid();
		ChartboostAds = new ChartboostAndroid();
		ChartboostAds.onCreate(this);
		ApplovinAds = new ApplovinAndroid();
		ApplovinAds.onCreate(this);
		AdGenerationAds = new AdGenerationAndroid();
		AdGenerationAds.onCreate(this);
		PlayHavenAds = new PlayHavenAndroid();
		PlayHavenAds.onCreate(this);
		TapJoyAds = new TapJoyAndroid(this);

		// Notification channels exist only from API 26, so the call is skipped on older systems.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
					getString(R.string.gcm_channel_id), getString(R.string.gcm_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		// BIND_AUTO_CREATE creates the service if needed; the binding result arrives later in
		// GcmConnection.
		bindService(new Intent(this, GcmIntentService.class), GcmConnection, BIND_AUTO_CREATE);
		Intent launch = getIntent();
		// A launch from a tapped notification carries its badge (0 if absent) and its data, and
		// both go straight to the engine.
		if (launch != null && launch.getBooleanExtra("ActivityLaunchedFromNotification", false))
		{
			OnGCMNotificationLaunched(launch.getIntExtra("GcmNotifBadge", 0), launch.getStringExtra("GcmNotifData"));
		}

		MicroTransactionsStore = new UE3JavaGooglePlayBilling();

		// Must come before anything that reads Flurry.ApplicationContext, such as the
		// ApplicationInformation getters.
		Flurry.SetApplicationContext(this);
		// Installs the crash counter and loads the stored crash total for this launch.
		ApplicationInformation.CountCrashes(this);
		// savedInstanceState is passed on as is, and it is null on a fresh start.
		mFacebook = new UE3JavaFB(this, savedInstanceState);

		mRapidFire = new RapidFireAndroid();
		mRapidFire.onCreate(this);

		mGooglePlayServicesIntegration = new UE3JavaGooglePlayServicesIntegration(this);
		mGooglePlayServicesIntegration.initialise();

		WebSocket = new UE3JavaWebSocket(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Only the integrations that have start and stop hooks are forwarded here, and onStop
		// stops the same set.
		FyberAds.onStart();
		IronSourceAds.onStart();
		ChartboostAds.onStart(this);
		TapJoyAds.onStart();
		mGooglePlayServicesIntegration.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		FyberAds.onResume();
		IronSourceAds.onResume(this);
		mFacebook.onResume();
		mGooglePlayServicesIntegration.onResume();
	}

	@Override
	protected void onPause()
	{
		// Integrations pause before super.onPause, the reverse of onResume, where they resume
		// after super.
		FyberAds.onPause();
		IronSourceAds.onPause();
		mFacebook.onPause();
		mGooglePlayServicesIntegration.onPause();
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		FyberAds.onStop();
		IronSourceAds.onStop();
		ChartboostAds.onStop(this);
		TapJoyAds.onStop();
		mGooglePlayServicesIntegration.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Undoes the registration from onCreate; unregistering a receiver that is not registered
		// throws IllegalArgumentException.
		unregisterReceiver(BluetoothReceiver);
		FyberAds.onDestroy();
		IronSourceAds.onDestroy();
		ChartboostAds.onDestroy(this);
		// The service drops this activity before the unbind, so it stops calling
		// OnGCMNotificationReceived on it.
		if (GcmService != null)
		{
			GcmService.unregisterNotificationReceiver();
			GcmService = null;
		}
		unbindService(GcmConnection);
		MicroTransactionsStore.OnDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to each integration that starts activities, and each one acts only on
		// its own request codes, for example PlayHaven on 12745.
		mGooglePlayServicesIntegration.onActivityResult(requestCode, resultCode, data);
		PlayHavenAds.OnActivityResult(requestCode, resultCode, data);
		// A Fyber ad that was shown is used up: the next request fetches a new one.
		if (requestCode == 8792)
		{
			FyberAds.resetInterstitialIntent();
		}
		else if (requestCode == 8796)
		{
			FyberAds.resetVideoIntent();
		}
		MicroTransactionsStore.OnActivityResult(requestCode, resultCode, data);
		// The download screen's result code goes to the engine unchanged, and it can be an HTTP
		// status such as 404.
		if (requestCode == ContentDownloadRequestCode)
		{
			NativeCallback_ContentDownloadFinished(resultCode);
		}
	}

	@Override
	public void onLowMemory()
	{
		// Read by ApplicationInformation.GetNumMemoryWarnings for the next engine data event; two
		// calls make it report 2.
		ApplicationInformation.NumMemoryWarnings++;
		super.onLowMemory();
	}

	@Override
	public void onBackPressed()
	{
		// Back closes a Chartboost ad on screen before it reaches the game.
		if (ChartboostAds.onBackPressed())
		{
			return;
		}
		super.onBackPressed();
	}

	// Local notification asked for by the engine: GcmTimeAlarm shows Message after DelaySeconds.
	public void ScheduleLocalNotification(String Message, int DelaySeconds)
	{
		Intent alarm = new Intent(this, GcmTimeAlarm.class);
		alarm.putExtra("push_message", Message);
		alarm.putExtra("push_local", "active");
		// A distinct request code per call keeps the alarms apart. With the same code and intent,
		// FLAG_UPDATE_CURRENT would overwrite the earlier alarm's extras and set would replace its
		// alarm. The counter starts again at 0 in each new activity.
		PendingIntent operation = PendingIntent.getBroadcast(this, LocalNotificationCount++, alarm,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + DelaySeconds * 1000L, operation);
	}

	public void MicroTransactionsRetryInit()
	{
		// Stores that do not override retryInitialisation ignore this call.
		MicroTransactionsStore.retryInitialisation();
	}

	// The engine asks for the asset pack stored in StorageDirectory; the download screen's status
	// comes back through NativeCallback_ContentDownloadFinished.
	public void StartContentDownload(String StorageDirectory)
	{
		Intent intent = new Intent(this, EAMobileDownloadActivity.class);
		intent.putExtra("StorageDirectory", StorageDirectory);
		// The result comes back through onActivityResult under ContentDownloadRequestCode.
		startActivityForResult(intent, ContentDownloadRequestCode);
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
	/**
	 * These boolean callbacks let the engine decide whether Chartboost may request or display. The
	 * tests show shouldRequestInterstitial before each cache and shouldDisplayInterstitial before
	 * each show.
	 */
	public native boolean Chartboost_shouldDisplayInterstitial(String arg0);
	public native boolean Chartboost_shouldDisplayLoadingViewForMoreApps();
	public native boolean Chartboost_shouldDisplayMoreApps();
	public native boolean Chartboost_shouldRequestInterstitial(String arg0);
	public native boolean Chartboost_shouldRequestInterstitialsInFirstSession();
	public native boolean Chartboost_shouldRequestMoreApps();
	public native boolean JavaCallback_IsAdsUseSecondId();

	// EAMobileDownloadActivity
	public native void NativeCallback_ContentDownloadFinished(int arg0);

	// FyberAndroid
	public native void FyberCallbackInterstitialFailed();
	public native void FyberCallbackInterstitialStarted();
	public native void FyberCallbackRewardedVideoStarted();
	public native void FyberCallbackVideoFailedToRequest();
	public native void FyberCallbackVideoFailedToShow();

	// GcmIntentService
	public native void OnGCMNotificationReceived(int arg0, String arg1);
	/**
	 * Called from onCreate with the launch intent's notification extras, before the push service
	 * is bound.
	 */
	public native void OnGCMNotificationLaunched(int arg0, String arg1);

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
	/**
	 * Receives UE3JavaSkuCommon objects, whose public fields carry each product's data.
	 */
	public native void NativeCallback_MicroTransactionsHandleQueryPurchasesResult(UE3JavaSkuCommon[] arg0);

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

