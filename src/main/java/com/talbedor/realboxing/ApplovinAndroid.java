/*
 * Shows AppLovin interstitials for the game activity: onCreate stores the activity, InitializeSDK
 * starts the SDK, and ContentShow either shows a ready ad or reports code 100 to that activity.
 */
package com.talbedor.realboxing;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;

class ApplovinAndroid
{
	private UE3JavaApp MainActivity;
	private Context context;
	
	public void onCreate(UE3JavaApp AppActivity)
	{
		MainActivity = AppActivity;
	}
	
	public void InitializeSDK(Context ctx)
	{
		context = ctx;
		AppLovinSdk.initializeSdk( context );
	}
	
	public void ContentShow(String location)
	{
		Logger.LogOut("ApplovinAndroid ContentShow");
		// onCreate must run first, or MainActivity is still null here.
		if(AppLovinInterstitialAd.isAdReadyToDisplay(MainActivity))
		{
			AppLovinInterstitialAd.show(MainActivity);
			return;
		}
		MainActivity.Applovin_didFailToLoadContent(100);
	}
}
