/*
 * Robolectric tests that drive each ad integration through the activity's public fields and check,
 * in order, the native callbacks recorded by Engine. Each test builds a resumed UE3JavaApp, and
 * idle() runs the main looper's queued tasks so posted callbacks arrive before the assertions.
 */
package com.talbedor.realboxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.chartboost.sdk.Chartboost;
import com.playhaven.android.view.FullScreen;
import com.talbedor.realboxing.engine.Engine;
import com.tapjoy.TJActionRequest;
import com.tapjoy.Tapjoy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	private UE3JavaApp app;

	@Before
	public void start() {
		app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		// Cleared after setup, so calls made during the activity lifecycle do not count.
		Engine.clear();
	}

	private static void idle() {
		// Callbacks are posted to the main looper; without idling, they would not have run when
		// the assertions check them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String names() {
		StringBuilder text = new StringBuilder();
		for (Engine.Call call : Engine.calls()) {
			text.append(call).append(' ');
		}
		// Clearing after reading means each assertion sees only the calls made since the previous
		// one.
		Engine.clear();
		return text.toString().trim();
	}

	@Test
	public void chartboostInterstitialIsCachedShownAndClosedByBack() {
		// Showing before anything is cached fails at once with code 6.
		app.ChartboostAds.showInterstitial("Menu");
		idle();
		assertEquals("Chartboost_didFailToLoadInterstitial(\"Menu\", 6)", names());

		app.ChartboostAds.cacheInterstitial("Menu");
		idle();
		assertEquals("Chartboost_shouldRequestInterstitial(\"Menu\") Chartboost_didCacheInterstitial(\"Menu\")", names());

		app.ChartboostAds.showInterstitial("Menu");
		idle();
		assertEquals("Chartboost_shouldDisplayInterstitial(\"Menu\") Chartboost_didShowInterstitial(\"Menu\")", names());

		// The first back press is consumed by closing the ad, so the activity keeps running; the
		// second reaches Activity.onBackPressed and finishes it.
		app.onBackPressed();
		idle();
		assertFalse(app.isFinishing());
		assertEquals("Chartboost_didCloseInterstitial(\"Menu\") Chartboost_didDismissInterstitial(\"Menu\")", names());
		app.onBackPressed();
		assertTrue(app.isFinishing());
	}

	@Test
	public void chartboostMoreAppsIsCachedShownAndClosed() {
		app.ChartboostAds.showMoreApps("Shop");
		idle();
		assertEquals("Chartboost_didFailToLoadMoreApps(6)", names());

		app.ChartboostAds.cacheMoreApps("Shop");
		app.ChartboostAds.showMoreApps("Shop");
		idle();
		assertEquals("Chartboost_shouldRequestMoreApps() Chartboost_didCacheMoreApps() "
				+ "Chartboost_shouldDisplayMoreApps() Chartboost_didShowMoreApps()", names());

		Chartboost.close();
		idle();
		assertEquals("Chartboost_didCloseMoreApps() Chartboost_didDismissMoreApps()", names());
	}

	@Test
	public void applovinShowsAReadyAdOnlyOnce() {
		app.ApplovinAds.ContentShow("Menu");
		// Before InitializeSDK, ContentShow reports failure code 100 at once.
		assertArrayEquals(new Object[] {100}, Engine.last("Applovin_didFailToLoadContent").args);

		app.ApplovinAds.InitializeSDK(app);
		idle();
		app.ApplovinAds.ContentShow("Menu");
		// After init one ad is ready. The first show adds no failure, and the second finds it used
		// up and adds a second failure.
		assertEquals(1, Engine.calls("Applovin_didFailToLoadContent").size());
		app.ApplovinAds.ContentShow("Menu");
		assertEquals(2, Engine.calls("Applovin_didFailToLoadContent").size());
	}

	@Test
	public void adGenerationAcceptsItsCallsAndIsNeverActive() {
		app.AdGenerationAds.showAdBanner(50, 320);
		app.AdGenerationAds.showInterstitial("id", 30, 5);
		app.AdGenerationAds.ShowRewardedVideo("video");
		app.AdGenerationAds.pauseADG();
		app.AdGenerationAds.resumeADG();
		app.AdGenerationAds.stopADG();
		app.AdGenerationAds.reset();
		// None of these calls reaches the engine, and the network never reports an active ad.
		assertFalse(app.AdGenerationAds.isAdActive());
		assertEquals("", names());
	}

	@Test
	public void playHavenContentRunsForAResult() {
		// Both R classes must give the same id for the PlayHaven layout.
		assertEquals(R.layout.playhaven_activity, com.playhaven.android.R.layout.playhaven_activity);

		app.PlayHavenAds.ContentRequest("main_menu");
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(FullScreen.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("main_menu", started.intent.getStringExtra("placementTag"));
		// ContentRequest first asks PlayHaven_AreAdsEnable, then starts FullScreen for a result
		// under request code 12745, with the placement in placementTag.
		assertEquals(12745, started.requestCode);
		assertEquals("PlayHaven_AreAdsEnable()", names());

		shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		// Results on 12745 map as follows: RESULT_OK reports 0 and RESULT_CANCELED reports 3,
		// while other request codes and RESULT_FIRST_USER report nothing.
		assertEquals("PlayHaven_didFailToLoadContent(0)", names());
		shadowOf(app).callOnActivityResult(12745, Activity.RESULT_CANCELED, null);
		assertEquals("PlayHaven_didFailToLoadContent(3)", names());
		shadowOf(app).callOnActivityResult(1, Activity.RESULT_OK, null);
		shadowOf(app).callOnActivityResult(12745, Activity.RESULT_FIRST_USER, null);
		assertEquals("", names());
	}

	@Test
	public void tapjoyOfferwallNeedsAConnection() {
		// With an empty app id the offerwall request fails; with a non-empty id the offerwall
		// appears.
		app.TapJoyAds.startSDK("");
		idle();
		app.TapJoyAds.requestOfferwall("coins");
		idle();
		assertEquals("NativeCallback_OnTapJoyCallbackResultFailed()", names());

		app.TapJoyAds.startSDK("tapjoy-app");
		idle();
		app.TapJoyAds.requestOfferwall("coins");
		idle();
		assertEquals("NativeCallback_OnTapJoyCallbackViewAppeared()", names());

		Tapjoy.earn("coins", 25);
		Tapjoy.close();
		idle();
		// Earned currency is reported as text before the close callback.
		assertEquals("NativeCallback_OnTapJoyCallbackResult(\"25\") NativeCallback_OnTapJoyCallbackViewClosed()", names());
	}

	@Test
	public void tapjoyRewardAndPurchaseRequestsBringTheGameBackAndAreCompleted() {
		app.TapJoyAds.startSDK("tapjoy-app");
		idle();
		app.TapJoyAds.requestOfferwall("coins");
		idle();
		TJActionRequest reward = Tapjoy.rewardRequest("gloves", 2);
		TJActionRequest purchase = Tapjoy.purchaseRequest("coins_pack");
		idle();
		for (TJActionRequest request : new TJActionRequest[] {reward, purchase}) {
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(UE3JavaApp.class.getName(), started.getComponent().getClassName());
			// Each reward and purchase request brings UE3JavaApp back to the front with CLEAR_TOP
			// and SINGLE_TOP and marks the request done.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags());
			assertTrue(request.done);
		}
	}
}
