/*
 * Stand-in for the AppLovin SDK's entry point (com.applovin.sdk.AppLovinSdk): initialising it loads an
 * interstitial, which is ready later on the main looper.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinInterstitialAd;

public class AppLovinSdk
{
	public static void initializeSdk(Context context)
	{
		// No ad is fetched; one counts as loaded on the next turn of the main looper.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				AppLovinInterstitialAd.loaded();
			}
		});
	}
}
