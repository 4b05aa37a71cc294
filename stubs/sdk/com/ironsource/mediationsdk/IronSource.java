/*
 * Stand-in for the ironSource mediation SDK's com.ironsource.mediationsdk.IronSource (not served
 * by any registry): the static calls IronSourceAndroid makes. Every answer goes later, on the main
 * looper, to the listeners the code set. Ads are there after init() with a non-empty app key (an
 * empty one is no key: nothing starts) unless a run or a test says the network has none
 * (setAdsAvailable). What the user does on a shown ad is a call a run or a test
 * makes here: userCloses, userWatchesToTheEnd (rewarded video), userEarnsCredits (offerwall).
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSource {
	private enum Ad { INTERSTITIAL, REWARDED_VIDEO, OFFERWALL }

	private static RewardedVideoListener rewardedVideoListener;
	private static InterstitialListener interstitialListener;
	private static OfferwallListener offerwallListener;

	private static String appKey = null;
	private static String userId = null;
	private static boolean consent = false;
	private static boolean adsAvailable = true;
	private static boolean interstitialLoaded = false;
	private static Ad showing = null;
	private static String placement = null;
	private static int totalCredits = 0;

	private static void later(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	public static void setRewardedVideoListener(RewardedVideoListener listener) {
		rewardedVideoListener = listener;
	}

	public static void setInterstitialListener(InterstitialListener listener) {
		interstitialListener = listener;
	}

	public static void setOfferwallListener(OfferwallListener listener) {
		offerwallListener = listener;
	}

	/**
	 * userId and consent are stored only, and no ad or credit here depends on them, unlike the
	 * SDK, which passes them on to its networks.
	 */
	public static void setUserId(String id) {
		userId = id;
	}

	public static void setConsent(boolean given) {
		consent = given;
	}

	public static void init(Activity activity, String key) {
		appKey = key.isEmpty() ? null : key;
		interstitialLoaded = false;
		showing = null;
		totalCredits = 0;
		if (appKey != null) {
			availabilityChanged();
		}
	}

	/**
	 * Does nothing here, while the SDK pauses and resumes its ad work with the activity.
	 */
	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	private static void availabilityChanged() {
		later(() -> {
			rewardedVideoListener.onRewardedVideoAvailabilityChanged(isRewardedVideoAvailable());
			offerwallListener.onOfferwallAvailable(appKey != null && adsAvailable);
		});
	}

	public static boolean isRewardedVideoAvailable() {
		return appKey != null && adsAvailable && showing == null;
	}

	public static void loadInterstitial() {
		later(() -> {
			if (appKey == null) {
				interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(508, "init was not called"));
			} else if (adsAvailable) {
				interstitialLoaded = true;
				interstitialListener.onInterstitialAdReady();
			} else {
				interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(509, "No ads to show"));
			}
		});
	}

	public static void showInterstitial(String placementName) {
		later(() -> {
			if (interstitialLoaded && showing == null) {
				interstitialLoaded = false;
				show(Ad.INTERSTITIAL, placementName);
				interstitialListener.onInterstitialAdOpened();
				interstitialListener.onInterstitialAdShowSucceeded();
			} else {
				interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "No interstitial loaded"));
			}
		});
	}

	public static void showRewardedVideo(String placementName) {
		later(() -> {
			if (isRewardedVideoAvailable()) {
				show(Ad.REWARDED_VIDEO, placementName);
				rewardedVideoListener.onRewardedVideoAdOpened();
				rewardedVideoListener.onRewardedVideoAdStarted();
			} else {
				rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No video to show"));
			}
		});
	}

	public static void showOfferwall(String placementName) {
		later(() -> {
			if (appKey != null && adsAvailable && showing == null) {
				show(Ad.OFFERWALL, placementName);
				offerwallListener.onOfferwallOpened();
			} else {
				offerwallListener.onOfferwallShowFailed(new IronSourceError(509, "No offerwall to show"));
			}
		});
	}

	private static void show(Ad ad, String placementName) {
		showing = ad;
		placement = placementName;
	}

	/** The network has ads to give, or none; a run or a test sets it. */
	public static void setAdsAvailable(boolean available) {
		adsAvailable = available;
		if (appKey != null) {
			availabilityChanged();
		}
	}

	/** The user closes the ad on screen. */
	public static void userCloses() {
		later(() -> {
			Ad closed = showing;
			showing = null;
			if (closed == Ad.INTERSTITIAL) {
				interstitialListener.onInterstitialAdClosed();
			} else if (closed == Ad.REWARDED_VIDEO) {
				rewardedVideoListener.onRewardedVideoAdClosed();
			} else if (closed == Ad.OFFERWALL) {
				offerwallListener.onOfferwallClosed();
			}
		});
	}

	/** The user watches the rewarded video on screen to its end and earns the reward. */
	public static void userWatchesToTheEnd() {
		later(() -> {
			if (showing == Ad.REWARDED_VIDEO) {
				rewardedVideoListener.onRewardedVideoAdEnded();
				rewardedVideoListener.onRewardedVideoAdRewarded(new Placement(placement));
			}
		});
	}

	/** The user earns credits in the offerwall on screen. */
	public static void userEarnsCredits(int credits) {
		later(() -> {
			if (showing == Ad.OFFERWALL) {
				totalCredits += credits;
				// The listener's boolean answer is ignored; in the SDK, false leaves the credits
				// to be reported again later.
				offerwallListener.onOfferwallAdCredited(credits, totalCredits, false);
			}
		});
	}
}
