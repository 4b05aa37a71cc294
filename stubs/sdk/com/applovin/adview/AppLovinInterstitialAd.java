/*
 * Stand-in for AppLovin's interstitial (com.applovin.adview.AppLovinInterstitialAd): ready once the SDK
 * has loaded one; showing it uses it up.
 */
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;

public class AppLovinInterstitialAd
{
	private static boolean ready;

	/** The SDK has loaded an interstitial. */
	public static void loaded()
	{
		ready = true;
	}

	public static boolean isAdReadyToDisplay(Context context)
	{
		return ready;
	}

	/**
	 * Draws nothing and calls no listener; it only marks the loaded ad as spent.
	 */
	public static void show(Activity activity)
	{
		ready = false;
	}
}
