/*
 * Checks, under Robolectric, how FyberAndroid fetches and shows interstitials and rewarded videos
 * and which engine callbacks it reports. Each test starts from a fresh UE3JavaApp with ads
 * available and an empty Engine call log. It then drives FyberAndroid, runs the main looper so
 * posted work completes, and closes any started ad screen by feeding its result back to the
 * activity.
 */
package com.talbedor.realboxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.fyber.Fyber;
import com.talbedor.realboxing.engine.Engine;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class FyberAndroidTest {

	private UE3JavaApp app;
	private FyberAndroid fyber;

	@Before
	public void start() {
		// Set before the activity is built so every test starts with ads available, whatever an
		// earlier test switched off.
		Fyber.setAdsAvailable(true);
		Engine.clear();
		app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		fyber = app.FyberAds;
		fyber.onCreate(app, "fyber-app", "token");
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The player closes the ad screen, and its result goes back to the app. */
	private void closeScreen(int requestCode, int resultCode) {
		// Returns null when no screen was started, in which case the next line throws
		// NullPointerException.
		IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		assertEquals("fyber-app", started.intent.getStringExtra("appId"));
		shadowOf(app).receiveResult(started.intent, resultCode, null);
	}

	@Test
	public void eachInterstitialIsFetchedAndShownOrFailsWithoutAnAd() {
		for (int shown = 1; shown <= 2; shown++) {
			fyber.requestOrShowInterstitial();
			idle();
			// 8792 is the request code the interstitial screen must carry; closing it with
			// RESULT_CANCELED still counts as a started interstitial.
			closeScreen(8792, Activity.RESULT_CANCELED);
			// Counts accumulate: one Started call after the first pass and two after the second,
			// so every request shows its own ad.
			assertEquals(shown, Engine.calls("FyberCallbackInterstitialStarted").size());
		}

		Fyber.setAdsAvailable(false);
		fyber.requestOrShowInterstitial();
		idle();
		assertNull(shadowOf(app).getNextStartedActivityForResult());
		assertEquals(1, Engine.calls("FyberCallbackInterstitialFailed").size());
	}

	@Test
	public void rewardedVideoIsCachedShownThenRequestedAgain() {
		fyber.requestRewardedVideo();
		// This second request comes before the looper runs, while the first is still pending, and
		// is reported as FailedToRequest.
		fyber.requestRewardedVideo();
		assertEquals(1, Engine.calls("FyberCallbackVideoFailedToRequest").size());
		assertFalse(fyber.isRewardedVideoCached());
		// The video becomes cached only once idling runs the posted fetch.
		idle();
		assertTrue(fyber.isRewardedVideoCached());

		fyber.showRewardedVideo();
		closeScreen(8796, Activity.RESULT_OK);
		assertEquals(1, Engine.calls("FyberCallbackRewardedVideoStarted").size());
		// Showing uses up the cache, so a second show without a new request starts no screen and
		// reports FailedToShow.
		assertFalse(fyber.isRewardedVideoCached());
		fyber.showRewardedVideo();
		assertNull(shadowOf(app).getNextStartedActivityForResult());
		assertEquals(1, Engine.calls("FyberCallbackVideoFailedToShow").size());

		fyber.requestRewardedVideo();
		idle();
		assertTrue(fyber.isRewardedVideoCached());
	}

	@Test
	public void rewardedVideoRequestWithoutAnAdFails() {
		Fyber.setAdsAvailable(false);
		fyber.requestRewardedVideo();
		idle();
		assertFalse(fyber.isRewardedVideoCached());
		assertEquals(1, Engine.calls("FyberCallbackVideoFailedToRequest").size());
	}
}
