/*
 * Drives Fyber interstitial and rewarded video ads for the game activity and reports results back
 * through UE3JavaApp callbacks. One isRequestingState flag is shared by both ad kinds, so while
 * either request is in flight, calls for the other are refused. The SDK callbacks deliver ads as
 * Intents, which are cached in intentStaticAdv and intentVideo. Interstitials launch as soon as
 * they arrive, while videos wait for showRewardedVideo. onCreate must run first, because it stores
 * the app, clears state and starts the SDK.
 */
package com.talbedor.realboxing;

import android.content.Intent;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.utils.FyberLogger;

class FyberAndroid {
    private static final String TAG = "FyberAds";
	/**
	 * Set by onCreate or startSDK. Every request and show path dereferences it, so one of those
	 * must run first.
	 */
	private UE3JavaApp App = null;
    private String AppId = "";
    private String SecurityToken = "";
	
    protected Intent intentStaticAdv;
    protected Intent intentVideo;
    /**
     * True from the moment a request is issued until one of its callbacks, or the null-context
     * branch, clears it.
     */
    protected boolean isRequestingState;
    protected boolean isRequestingState() { return isRequestingState; }

    /**
     * Only tells whether a video Intent is held. showRewardedVideo does not clear it, so this
     * stays true after showing until resetVideoIntent runs.
     */
    public boolean isRewardedVideoCached() {
        FyberLogger.d(TAG, "Fyber IsRewardedVideoCached");
        return isVideoIntentAvailable();
    }

    protected boolean isStaticAdvIntentAvailable() { return this.intentStaticAdv != null; }
    protected boolean isVideoIntentAvailable() { return this.intentVideo != null; }

    public boolean onBackPressed() { return true; }

    /**
     * State is cleared before the SDK is started.
     */
    public void onCreate(UE3JavaApp theApp, String appID, String secOauthToken) {
        App = theApp;
        AppId = appID;
        SecurityToken = secOauthToken;

        // Clearing before the SDK starts means a repeated onCreate begins with no cached ads and
        // no pending request.
        resetRequestingState();
        resetInterstitialIntent();
        resetVideoIntent();
		
		// Starts the SDK with completion and reward notifications to the user turned off. The game
		// learns of results through the App callbacks.
		Fyber.with(AppId, App).withSecurityToken(SecurityToken).start().notifyUserOnCompletion(false)
.notifyUserOnReward(false);
        FyberLogger.enableLogging(false);
    }

    public void onDestroy() {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onStart() {
    }

    public void onStop() {
    }

    protected void performInterstitialRequest()
    {
        FyberLogger.d(TAG, "Fyber performInterstitialRequest");
		
		// Without an application context no request is made, and the failure is reported at once
		// so the game still gets an answer.
		if(App.getApplicationContext() != null) {
        InterstitialRequester.create(new RequestCallback() {
            @Override
            public void onAdAvailable(Intent theIntent) {
                resetRequestingState();
                // The intent is cached before its activity starts, so requestOrShowInterstitial
                // can launch it again with request code 8792 without asking the SDK.
                setStaticAdvIntent(theIntent);
                Logger.LogOut(" \n Fyber startActivityForResult INTERSTITIAL_REQUEST_CODE");

                App.startActivityForResult(intentStaticAdv, 8792);

                App.FyberCallbackInterstitialStarted();
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {

                Logger.LogOut(" \n Fyber No ad available");

                resetRequestingState();
                resetInterstitialIntent();

                App.FyberCallbackInterstitialFailed();
            }

            @Override
            public void onRequestError(RequestError requestError) {

                Logger.LogOut("\n Fyber Something went wrong with the request: " + requestError.getDescription());

                resetRequestingState();
                resetInterstitialIntent();

                App.FyberCallbackInterstitialFailed();
            }
        }).request(App.getApplicationContext());
		}
		else
		{
			resetRequestingState();
            resetInterstitialIntent();
			
			if(App.getApplicationContext() == null) {
				Logger.LogOut("Fyber performInterstitialRequest getApplicationContext is null ");
				App.FyberCallbackInterstitialFailed();
			}
		}
    }

    protected void performVideoRequest() 
	{
        FyberLogger.d(TAG, "Fyber requestVideo");
		
		if(App.getApplicationContext() != null) {
        RewardedVideoRequester.create(new RequestCallback() {
            @Override
            public void onAdAvailable(Intent theIntent) {
                Logger.LogOut("\n FYBER  video available  \n");

                resetRequestingState();
                // No activity starts and no game callback fires here; the video stays cached until
                // showRewardedVideo is called.
                setVideoIntent(theIntent);
            }

            @Override
            public void onAdNotAvailable(AdFormat adFormat) {

                Logger.LogOut("\n Fyber No video available");

                // The game is told before isRequestingState is cleared, so a requestRewardedVideo
                // made from inside this callback is refused as already requesting and reports
                // failure again.
                App.FyberCallbackVideoFailedToRequest();
                resetRequestingState();
                resetVideoIntent();
            }

            @Override
            public void onRequestError(RequestError requestError) {

                Logger.LogOut("\n Fyber Semething went wrong with the request: " + requestError.getDescription());

                App.FyberCallbackVideoFailedToRequest();
                resetRequestingState();
                resetVideoIntent();
            }
        }).request(App.getApplicationContext());
		}
		else
		{
			App.FyberCallbackVideoFailedToRequest();
            resetRequestingState();
            resetVideoIntent();
			
			if(App.getApplicationContext() == null) {
				Logger.LogOut("\n Fyber performVideoRequest getApplicationContext is null ");
			}
		}
    }

    public void requestOrShowInterstitial() {

        FyberLogger.d(TAG, "Fyber requestOrShowInterstitial");

        // A pending request of either kind blocks this call. It then only writes a log line, and
        // no callback reaches the game.
        if(!isRequestingState()) {
            if(isStaticAdvIntentAvailable()) {
                FyberLogger.d(TAG, "Fyber isStaticAdvIntentAvailable()");
                App.startActivityForResult(intentStaticAdv, 8792);
            } else {
                FyberLogger.d(TAG, "Fyber performInterstitialRequest");
                // The flag is set before the request, so a second call that arrives before any
                // callback is refused.
                isRequestingState = true;
                performInterstitialRequest();
            }
        } else {
            Logger.LogOut(" \n Fyber (interstitial) is already Requesting");
        }
    }

    public void requestRewardedVideo() {
        FyberLogger.d(TAG, "Fyber requestRewardedVideo");
        if(!isRequestingState()) {
            // When a video is already cached nothing is requested and no callback fires; the
            // cached Intent waits for showRewardedVideo.
            if(!isVideoIntentAvailable()){
                isRequestingState = true;

                performVideoRequest();
            }
        } else {
            // A refused video request is reported to the game as a failure, whereas a refused
            // interstitial only logs.
            Logger.LogOut("\n Fyber (video) is already requesting");
            App.FyberCallbackVideoFailedToRequest();
        }
    }

    public void resetInterstitialIntent() {
        FyberLogger.d(TAG, "Fyber resetInterstitialIntent");
        this.intentStaticAdv = null;
    }

    public void resetRequestingState() {
        this.isRequestingState = false;
    }

    public void resetVideoIntent() {
        FyberLogger.d(TAG, "Fyber resetVideoIntent");
        this.intentVideo = null;
    }

    protected void setStaticAdvIntent(Intent theIntent) {
        this.intentStaticAdv = theIntent;
    }

    protected void setVideoIntent(Intent theIntent) 
	{
        this.intentVideo = theIntent;
    }

    public void showRewardedVideo() 
    {
        if(isVideoIntentAvailable()) 
		{
            Logger.LogOut(" Fyber ShowRewardedVideo ");
            // Request code 8796 differs from the 8792 used for interstitials, so the activity
            // results of the two ad kinds can be told apart.
            App.startActivityForResult(intentVideo, 8796);
            App.FyberCallbackRewardedVideoStarted();
        } 
		else 
		{
            Logger.LogOut(" Fyber video is not cached ");
            App.FyberCallbackVideoFailedToShow();
        }
    }
	
    /**
     * Only stores the app; unlike onCreate, it neither clears state nor starts the SDK.
     */
    public void startSDK(UE3JavaApp theApp)
    {
        App = theApp;
    }

}
