package com.talbedor.realboxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
		Fyber.setAdsAvailable(true);
		Engine.clear();
		app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		fyber = app.FyberAds;
		fyber.onCreate(app, "fyber-app", "token");
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertScreen(int requestCode) {
		IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		assertEquals("fyber-app", started.intent.getStringExtra("appId"));
	}

	@Test
	public void interstitialStartsTheAdScreenOrFailsWithoutAnAd() {
		fyber.requestOrShowInterstitial();
		idle();
		assertScreen(8792);
		assertEquals(1, Engine.calls("FyberCallbackInterstitialStarted").size());

		fyber.resetInterstitialIntent();
		Fyber.setAdsAvailable(false);
		fyber.requestOrShowInterstitial();
		idle();
		assertNull(shadowOf(app).getNextStartedActivityForResult());
		assertEquals(1, Engine.calls("FyberCallbackInterstitialFailed").size());
		assertEquals(1, Engine.calls("FyberCallbackInterstitialStarted").size());
	}

	@Test
	public void rewardedVideoIsCachedThenShown() {
		fyber.requestRewardedVideo();
		fyber.requestRewardedVideo();
		assertEquals(1, Engine.calls("FyberCallbackVideoFailedToRequest").size());
		assertFalse(fyber.isRewardedVideoCached());
		idle();
		assertTrue(fyber.isRewardedVideoCached());

		fyber.showRewardedVideo();
		assertScreen(8796);
		assertEquals(1, Engine.calls("FyberCallbackRewardedVideoStarted").size());

		fyber.resetVideoIntent();
		fyber.showRewardedVideo();
		assertNull(shadowOf(app).getNextStartedActivityForResult());
		assertEquals(1, Engine.calls("FyberCallbackVideoFailedToShow").size());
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
