/*
 * Bridges the IronSource mediation SDK's rewarded video, interstitial and offerwall ads to the
 * host UE3JavaApp. The game calls the show, load and availability methods, and the SDK calls back
 * through the listener methods, which update cached flags and forward results through
 * AppActivity.Callback_IronSource_* methods. onCreate must run first: until it sets IsInitialized,
 * most entry points return early or report false. Interstitial readiness is cached in
 * InterstitialAvailable, which is set by onInterstitialAdReady and cleared on close or failure,
 * and clearing it is followed by a new load request where shown. Rewarded video availability is
 * asked of the SDK on each call, and offerwall availability comes only from onOfferwallAvailable.
 */
package com.talbedor.realboxing;

import android.util.Log;

import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

class IronSourceAndroid implements RewardedVideoListener, InterstitialListener, OfferwallListener {
    /**
     * Receives every JNI notification. The listener callbacks dereference it, so onCreate or
     * setActivity must have set it before SDK events arrive, and onResume replaces it with the
     * resumed activity.
     */
    private UE3JavaApp AppActivity = null;       // The host application's activity

	private String AppKey = ""; // Provided by IronSource
	/**
	 * Gates both debug logging in onLog and the integration validation in onCreate.
	 */
	private boolean AppShipping = false;  // Are we shipping the app or debugging

	/**
	 * Written by showInterstitialAd and read later, when the posted runnable runs on the handler's
	 * thread.
	 */
	private String InterstitialPlacementName = "";
	/**
	 * Written only by onOfferwallAvailable, so it stays false until the SDK reports the offerwall.
	 */
	private boolean OfferwallAvailable = false;

	/**
	 * Set once, right after IronSource.init; nothing in this class clears it, so onDestroy leaves
	 * it true.
	 */
	private boolean IsInitialized = false;
	/**
	 * Local cache of interstitial readiness; loadInterstitialAd and showInterstitialAd both branch
	 * on it.
	 */
	private boolean InterstitialAvailable = false;

	private void onLog(String Message) {
		if ( !AppShipping )
 			Log.d("IronSource", Message);
	}

	/**
	 * Unlike the other queries it has no IsInitialized guard, and it returns the cached flag
	 * rather than asking the SDK.
	 */
	public boolean isAvailableOfferwallAd() {
		onLog("isAvailableOfferwallAd Available: " + OfferwallAvailable);
		return OfferwallAvailable;
	}

	public boolean isAvailableRewardedVideoAd() {

		if ( !IsInitialized )
			return false;

		// Asked of the SDK on each call, because onRewardedVideoAvailabilityChanged only logs and
		// caches nothing.
		boolean ret = IronSource.isRewardedVideoAvailable();
		onLog("isAvailableRewardedVideoAd Available: " + ret);
		return ret;
	}

	public void loadInterstitialAd() {
		if ( !IsInitialized )
			return;

		onLog("loadInterstitialAd " + InterstitialAvailable);

		// Skips the request while an interstitial is already loaded, so repeated calls issue at
		// most one load per shown ad.
		if ( InterstitialAvailable )
			return;

		IronSource.loadInterstitial();
	}

    public void onCreate(UE3JavaApp inAppActivity, String inAppKey, boolean inAppShipping, String inSegmentId ) {
		// Logged before AppShipping is assigned, so this line follows the previous flag, which is
		// false on the first call.
		onLog("onCreate");

		// Repeat calls are ignored entirely, including any new activity, key or segment id they
		// pass.
		if ( IsInitialized )
			return;

		AppActivity = inAppActivity;
		AppKey = inAppKey;
		AppShipping = inAppShipping;

		if ( !AppShipping )
			IntegrationHelper.validateIntegration(AppActivity);

		///// Set Listerners /////

		IronSource.setRewardedVideoListener(this);
		// The listeners are registered before IronSource.init below, so this object receives
		// callbacks from the moment the SDK starts.
		IronSource.setInterstitialListener(this);
		IronSource.setOfferwallListener(this);

		// Enable Supersonic client-side callbacks in the SupersonicAdapter.
		SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

		///// Init Options /////

        if (!inSegmentId.isEmpty()) {
            // An empty segment id leaves the user id unset; inSegmentId must be non-null because
            // isEmpty is called on it.
            IronSource.setUserId(inSegmentId);
        }

        IronSource.setConsent(true);

		IronSource.init(AppActivity, AppKey); // Call once at bootup
		// The flag is set before the loadInterstitialAd call below; otherwise that call's guard
		// would make the first load a no-op.
		IsInitialized = true;

		loadInterstitialAd();
    }

	public void onDestroy() {
		onLog("onDestroy");
	}

	@Override
	public void onGetOfferwallCreditsFailed(IronSourceError e) {
		onLog("onGetOfferwallAdCreditsFailed " + e);

		// Notify the JNI code

		AppActivity.Callback_IronSource_OfferwallAdShowFailed();
	}

	@Override
	public void onInterstitialAdClicked() {
		onLog("onInterstitialAdClicked");
	}

	@Override
	public void onInterstitialAdClosed() {
		onLog("onInterstitialAdClosed");

		// Notify the JNI code

		AppActivity.Callback_IronSource_InterstitialAdClosed();

		// The flag is cleared before reloading because loadInterstitialAd returns early while it
		// is true.
		InterstitialAvailable = false;
		loadInterstitialAd();
	}

	@Override
	public void onInterstitialAdLoadFailed(IronSourceError e) {
		onLog("onInterstitialAdLoadFailed Error: " + e);

		// A failed load does not retry here; the next request comes from showInterstitialAd's
		// fallback, or from a later close or show failure.
		InterstitialAvailable = false;
	}

	@Override
	public void onInterstitialAdOpened() {
		onLog("onInterstitialAdOpened");

		// Notify the JNI code

		AppActivity.Callback_IronSource_InterstitialAdOpened();
	}

	@Override
	public void onInterstitialAdReady() {
		// Ready events that arrive before onCreate finishes are dropped, leaving
		// InterstitialAvailable false.
		if ( !IsInitialized )
			return;

		onLog("onInterstitialAdReady");

		InterstitialAvailable = true;
	}

	@Override
	public void onInterstitialAdShowFailed(IronSourceError e) {
		onLog("onInterstitialAdShowFailed Error: " + e);

		// Notify the JNI code

		AppActivity.Callback_IronSource_InterstitialAdShowFailed();

		InterstitialAvailable = false;
		loadInterstitialAd();
	}

	@Override
	public void onInterstitialAdShowSucceeded() {
		onLog("onInterstitialAdShowSucceeded");
	}

	@Override
	public boolean onOfferwallAdCredited(int Credits, int TotalCredits, boolean TotalCreditsFlag) {
		// Only Credits is forwarded, as a decimal string (25 becomes "25"); TotalCredits and the
		// flag are logged only. The method returns true in every case.
		onLog("onOfferwallAdCredited Credits: " + Credits + " TotalCredits: " + TotalCredits + " TotalCreditsFlag: " + TotalCreditsFlag);

		// Notify the JNI code

		AppActivity.Callback_IronSource_OfferwallAdRewarded(Integer.toString(Credits));
		return true;
	}

	@Override
	public void onOfferwallAvailable(boolean Available) {
		onLog("onOfferwallAdAvailable Available: " + Available);

		OfferwallAvailable = Available;
	}

	@Override
	public void onOfferwallClosed() {
		onLog("onOfferwallAdClosed");

		// Notify the JNI code

		AppActivity.Callback_IronSource_OfferwallAdClosed();
	}

	@Override
	public void onOfferwallOpened() {
		onLog("onOfferwallAdOpened");

		// Notify the JNI code

		AppActivity.Callback_IronSource_OfferwallAdOpened();
	}

	@Override
	public void onOfferwallShowFailed(IronSourceError e) {
		onLog("onOfferwallAdShowFailed " + e);

		// Notify the JNI code

		AppActivity.Callback_IronSource_OfferwallAdShowFailed();
	}

    public void onPause() {
		onLog("onPause");

		// Both lifecycle forwards are skipped until onCreate has initialized the SDK.
		if ( !IsInitialized )
			return;

		///// Pause IronSource Resources /////

		IronSource.onPause(AppActivity);
    }

    public void onResume( UE3JavaApp inAppActivity ) {
		onLog("onResume");

    	// The activity is swapped before the init check, so later callbacks reach the resumed
    	// activity even if the SDK was never initialized.
    	setActivity(inAppActivity);

		if ( !IsInitialized )
			return;

		///// Resume IronSource Resources /////

		IronSource.onResume(AppActivity);
    }

	@Override
	public void onRewardedVideoAdClicked(Placement p) {
		onLog("onRewardedVideoAdClicked Placement: " + p );
	}

	@Override
	public void onRewardedVideoAdClosed() {
		onLog("onRewardedVideoAdClosed");

		// Notify the JNI code

		AppActivity.Callback_IronSource_RewardedVideoAdClosed();
	}

	@Override
	public void onRewardedVideoAdEnded() {
		onLog("onRewardedVideoAdEnded");
	}

	@Override
	public void onRewardedVideoAdOpened() {
		onLog("onRewardedVideoAdOpened");

		AppActivity.Callback_IronSource_RewardedVideoAdOpened();
	}

	@Override
	public void onRewardedVideoAdRewarded(Placement p) {
		// The placement is only logged; the JNI callback carries no reward details.
		onLog("onRewardedVideoAdRewarded Placement: " + p );

		// Notify the JNI code

		AppActivity.Callback_IronSource_RewardedVideoAdRewarded();
	}

	@Override
	public void onRewardedVideoAdShowFailed(IronSourceError e) {
		onLog("onRewardedVideoAdShowFailed Error: " + e);

		// Notify the JNI code

		AppActivity.Callback_IronSource_RewardedVideoAdShowFailed();
	}

	@Override
	public void onRewardedVideoAdStarted() {
		onLog("onRewardedVideoAdStarted");
	}

	@Override
	public void onRewardedVideoAvailabilityChanged(boolean Available) {
		// Availability is not cached here; isAvailableRewardedVideoAd and showRewardedVideoAd
		// query the SDK directly.
		onLog("onRewardedVideoAvailabilityChanged Available: " + Available );
	}

	public void onStart() {
		onLog("onStart");
	}

	public void onStop() {
		onLog("onStop");
	}

	public void requestRewardedVideoAd() {
        if ( !IsInitialized )
            return;

		// Only logs current availability; no load request is made.
		onLog("requestRewardedVideoAd Available: " + IronSource.isRewardedVideoAvailable());
	}

    public void setActivity(UE3JavaApp inAppActivity) {
    	onLog("setActivity");
    	AppActivity = inAppActivity;
    }

    public void showInterstitialAd(String PlacementName) {
		if ( !IsInitialized )
			return;

		onLog("showInterstitialAd Placement: " + PlacementName);

		InterstitialPlacementName = PlacementName;

		// When an interstitial is cached, the show is posted to AppActivity.handler instead of
		// running on the caller's thread.
		if ( InterstitialAvailable )
			AppActivity.handler.post( new Runnable() {
                public void run() { IronSource.showInterstitial(InterstitialPlacementName); }
               });
		else {
			//No Ad Delivered
			AppActivity.Callback_IronSource_InterstitialAdShowFailed();

			// With nothing cached, the game is told the show failed at once and a load is
			// requested, so a later call can succeed.
			loadInterstitialAd();
		}
    }

	public void showOfferwallAd(String PlacementName) {
		if ( !IsInitialized )
			return;

		onLog("showOfferwallAd Available: " + OfferwallAvailable + " Placement: " + PlacementName);

		// The offerwall is shown directly on the caller's thread, with no handler post.
		if ( OfferwallAvailable )
			IronSource.showOfferwall(PlacementName);
		else {
			//No Ad Delivered
			AppActivity.Callback_IronSource_OfferwallAdShowFailed();
		}
	}

	public void showRewardedVideoAd(String PlacementName) {
        if ( !IsInitialized )
            return;

		// Availability is read from the SDK at call time; when false, the game gets an immediate
		// show-failed callback.
		boolean RewardedVideoAvailable = IronSource.isRewardedVideoAvailable();

		onLog("showRewardedVideoAd Available: " + RewardedVideoAvailable + " Placement: " + PlacementName);

		if ( RewardedVideoAvailable )
			IronSource.showRewardedVideo(PlacementName);
		else {
			//No Ad Delivered
			AppActivity.Callback_IronSource_RewardedVideoAdShowFailed();
		}
    }
}
