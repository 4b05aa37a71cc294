/*
 * Robolectric tests of the Flurry and Facebook wrappers, checked against what FlurryAgent and
 * AppEventsLogger recorded. Each test resets those records, the Flurry initialised flag and the
 * static memory warning count, then builds a resumed UE3JavaApp.
 */
package com.talbedor.realboxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import java.util.HashMap;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	private ActivityController<UE3JavaApp> controller;
	private UE3JavaApp app;

	@Before
	public void start() {
		Flurry.FlurryInitialized = false;
		FlurryAgent.clear();
		AppEventsLogger.clear();
		ApplicationInformation.NumMemoryWarnings = 0; // as in a new process
		controller = Robolectric.buildActivity(UE3JavaApp.class).setup();
		app = controller.get();
	}

	@Test
	public void flurrySessionStartsOnlyWithAKey() {
		// The key ERROR FLURRY NOT AVAILABLE is refused by both Init and StartSession: no key is
		// set, no session starts and the wrapper is not initialised.
		Flurry.Init("ERROR FLURRY NOT AVAILABLE");
		Flurry.StartSession("ERROR FLURRY NOT AVAILABLE");
		assertFalse(Flurry.IsFlurryInitialized());
		assertNull(FlurryAgent.apiKey);
		assertEquals(0, FlurryAgent.sessionsStarted);

		// Any other key initialises on the first StartSession, sets log level 7 and opens a
		// session that EndSession closes.
		Flurry.StartSession("KEY1");
		assertTrue(Flurry.IsFlurryInitialized());
		assertEquals("KEY1", FlurryAgent.apiKey);
		assertEquals(7, FlurryAgent.settings.get("logLevel"));
		assertTrue(FlurryAgent.inSession);
		Flurry.EndSession();
		assertFalse(FlurryAgent.inSession);
		assertEquals(1, FlurryAgent.sessionsStarted);
		assertEquals(Integer.toString(FlurryAgent.AGENT_VERSION), Flurry.GetAgentVersion());
	}

	@Test
	public void flurryEventsCarryTheirParameters() {
		Flurry.LogStringEvent("Start", false);
		Flurry.LogStringEventParamArray("Fight", new String[] {"opponent", "round"}, new String[] {"Bull", "3"}, true);
		Flurry.EndStringEvent("Fight");
		Flurry.LogErrorMessage("E1", "lost");
		Flurry.SetUserInfo("u7", 30, "M");
		Flurry.SetVersionName("2.0");
		Flurry.LogEventEngineData("Engine", 864, false);

		// The timed event is recorded with its parameters and marked timed, then EndStringEvent
		// marks it ended.
		assertEquals("[Start, Fight {opponent=Bull, round=3} timed, ended]", FlurryAgent.events.subList(0, 2).toString());
		// The error record gets an empty third element.
		assertArrayEquals(new String[] {"E1", "lost", ""}, FlurryAgent.errors.get(0));
		assertEquals("u7", FlurryAgent.settings.get("userId"));
		assertEquals(30, FlurryAgent.settings.get("age"));
		// Gender is stored as the byte of its character.
		assertEquals((byte) 'M', FlurryAgent.settings.get("gender"));
		assertEquals("2.0", FlurryAgent.settings.get("versionName"));

		// Expected engine data: a non-debuggable build, the default phone screen, no crashes or
		// warnings yet, and the package hash computed the same way.
		Map<String, String> data = new HashMap<>();
		data.put("DevBit", "0");
		data.put("DeviceModel", Build.MODEL);
		data.put("DeviceType", "Phone");
		data.put("NumCrashes", "0");
		data.put("NumMemoryWarnings", "0");
		data.put("PackageHash", ApplicationInformation.ScanForDLC());
		data.put("EngineVersion", "864");
		data.put("AppVersion", "1.0");
		data.put("OSVersion", Build.VERSION.RELEASE);
		FlurryAgent.Event engine = FlurryAgent.events.get(2);
		assertEquals("Engine", engine.name);
		assertEquals(data, engine.params);
	}

	@Test
	public void engineDataCountsMemoryWarningsAndCrashes() throws Exception {
		Flurry.LogEventEngineData("Before", 100, false);
		app.onLowMemory();
		app.onLowMemory();
		// Two low-memory callbacks between the events raise the count from 0 to 2.
		Flurry.LogEventEngineData("After", 101, false);
		assertEquals("0", FlurryAgent.events.get(0).params.get("NumMemoryWarnings"));
		assertEquals("2", FlurryAgent.events.get(1).params.get("NumMemoryWarnings"));

		Thread crash = new Thread(() -> {
			throw new IllegalStateException("crash");
		});
		crash.start();
		// The uncaught exception reaches CrashCounter, which stores the crash but leaves
		// NumCrashes unchanged.
		crash.join();
		assertEquals("0", FlurryAgent.events.get(1).params.get("NumCrashes"));
		// A new activity runs CountCrashes again, which loads the stored count of 1.
		Robolectric.buildActivity(UE3JavaApp.class).setup();
		Flurry.LogEventEngineData("Again", 102, false);
		assertEquals("1", FlurryAgent.events.get(2).params.get("NumCrashes"));
	}

	@Test
	public void facebookLogsTutorialCustomAndPurchase() {
		assertTrue(AppEventsLogger.active);
		// The tutorial event maps to the standard tutorial name, a custom event logs its second
		// argument as the name, and an unknown type logs nothing.
		app.mFacebook.SendEventCombine("event_completed_tutorial", "", "");
		app.mFacebook.SendEventCombine("event_custom", "won_title", "");
		app.mFacebook.SendEventCombine("event_other", "nothing", "");
		app.mFacebook.SendEventPurchased("gloves", "4.99", "EUR");

		assertEquals("[fb_mobile_tutorial_completion, won_title, fb_mobile_purchase 4.99 Bundle[{fb_currency=EUR, fb_content_id=gloves}]]",
				AppEventsLogger.events.toString());
		// Pausing the activity deactivates app event logging, which resume had activated.
		controller.pause();
		assertFalse(AppEventsLogger.active);
	}
}
