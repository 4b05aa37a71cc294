/*
 * Checks how IronSourceAndroid reports interstitial, rewarded video and offerwall events to the
 * engine as Callback_IronSource_* calls. Setup initializes it with an app key and user id, then
 * idles so the loading started by onCreate finishes. The IronSource methods userCloses,
 * userWatchesToTheEnd and userEarnsCredits act out the player's side, and setAdsAvailable switches
 * whether ads can be loaded.
 */
package com.talbedor.realboxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.ironsource.mediationsdk.IronSource;
import com.talbedor.realboxing.engine.Engine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IronSourceAndroidTest {

	private IronSourceAndroid ironSource;

	@Before
	public void start() {
		// Set before setup so every test begins with ads available, whatever an earlier test
		// switched off.
		IronSource.setAdsAvailable(true);
		Engine.clear();
		UE3JavaApp app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		ironSource = app.IronSourceAds;
		ironSource.onCreate(app, "iron-key", false, "user-1");
		// Without this idle, the first show could run before anything was loaded at init.
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Adds the common prefix, so tests name only the event.
	 */
	private int count(String callback) {
		return Engine.calls("Callback_IronSource_" + callback).size();
	}

	@Test
	public void interstitialLoadedAtInitShowsAndReloadsAfterClosing() {
		ironSource.showInterstitialAd("menu");
		idle();
		assertEquals(1, count("InterstitialAdOpened"));
		IronSource.userCloses();
		idle();
		assertEquals(1, count("InterstitialAdClosed"));

		ironSource.showInterstitialAd("menu");
		idle();
		// The second show opens, because closing the first interstitial loaded the next one.
		assertEquals(2, count("InterstitialAdOpened"));

		IronSource.setAdsAvailable(false);
		// Ads are switched off before this close, so the reload after it gets nothing and the
		// third show fails without opening.
		IronSource.userCloses();
		idle();
		ironSource.showInterstitialAd("menu");
		idle();
		assertEquals(2, count("InterstitialAdOpened"));
		assertEquals(1, count("InterstitialAdShowFailed"));
	}

	@Test
	public void rewardedVideoOpensRewardsAndClosesOrFails() {
		ironSource.showRewardedVideoAd("menu");
		idle();
		assertEquals(1, count("RewardedVideoAdOpened"));
		IronSource.userWatchesToTheEnd();
		IronSource.userCloses();
		idle();
		assertEquals(1, count("RewardedVideoAdRewarded"));
		assertEquals(1, count("RewardedVideoAdClosed"));

		IronSource.setAdsAvailable(false);
		ironSource.showRewardedVideoAd("menu");
		idle();
		assertEquals(1, count("RewardedVideoAdOpened"));
		assertEquals(1, count("RewardedVideoAdShowFailed"));
	}

	@Test
	public void offerwallOpensCreditsAndClosesOrFails() {
		ironSource.showOfferwallAd("store");
		idle();
		assertEquals(1, count("OfferwallAdOpened"));
		IronSource.userEarnsCredits(25);
		IronSource.userCloses();
		idle();
		// Credits reach the engine as a string: 25 arrives as "25".
		assertArrayEquals(new Object[] {"25"}, Engine.last("Callback_IronSource_OfferwallAdRewarded").args);
		assertEquals(1, count("OfferwallAdClosed"));

		IronSource.setAdsAvailable(false);
		idle();
		ironSource.showOfferwallAd("store");
		idle();
		assertEquals(1, count("OfferwallAdOpened"));
		assertEquals(1, count("OfferwallAdShowFailed"));
	}

	@Test
	public void emptyAppKeyStartsNothingAndEveryShowFails() {
		UE3JavaApp app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		app.IronSourceAds.onCreate(app, "", false, "user-1");
		idle();
		app.IronSourceAds.showOfferwallAd("store");
		app.IronSourceAds.showRewardedVideoAd("menu");
		app.IronSourceAds.showInterstitialAd("menu");
		idle();
		assertEquals(1, count("OfferwallAdShowFailed"));
		assertEquals(1, count("RewardedVideoAdShowFailed"));
		assertEquals(1, count("InterstitialAdShowFailed"));
		assertEquals(0, count("OfferwallAdOpened") + count("RewardedVideoAdOpened") + count("InterstitialAdOpened"));
	}
}
