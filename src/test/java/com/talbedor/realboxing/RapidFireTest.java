/*
 * Tests the ad-texture path end to end against a local ad server. The HTTP proxy properties are
 * set before the activity is built so the app's plain-HTTP requests reach that server. Each test
 * registers ads by zone and asks RapidFire to cache a texture by index. It then polls the engine
 * console until a PNG appears in the external-storage folder and checks the request counts the
 * server recorded. The per-test markers shared between calls are the cached zone markup in the app
 * cache and the files in that folder.
 */
package com.talbedor.realboxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import com.alsarel.sdk.Manager;
import com.alsarel.sdk.OnLoadListener;
import com.alsarel.sdk.Resource;
import com.talbedor.realboxing.engine.AdServer;
import com.talbedor.realboxing.engine.EngineConsole;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Manager's loads run one after the other, so a texture that appears also ends the loads before it. */
@RunWith(RobolectricTestRunner.class)
public class RapidFireTest {

	private UE3JavaApp app;
	private File folder;

	@Before
	public void start() throws Exception {
		// Port 0 lets the server pick a free port; the returned number becomes the proxy port, so
		// requests reach the server whatever host they name.
		int port = AdServer.start(0);
		// Java's HTTP stack reads these properties, so every plain-HTTP URL the app opens goes to
		// the local server, including the fixed ad host used by the Manager test.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
		app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		app.mRapidFire.RapidFireStart(app);
		// Texture index N is expected here as temprfad<N>.png, for example index 0 as
		// temprfad0.png.
		folder = new File(Environment.getExternalStorageDirectory(), "UnrealEngine3/RealBoxingGame/RF");
	}

	@After
	public void stop() {
		// System properties are JVM-wide, so they are cleared or later test classes would still be
		// routed to the stopped server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		AdServer.stop();
	}

	/**
	 * Polls up to 2000 times, idling 10 ms each time (about 20 seconds). The final assert turns a
	 * timeout into a failure instead of a hang.
	 */
	private static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			EngineConsole.idle(Duration.ofMillis(10));
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void adTextureIsFetchedTrackedAndSavedBySize() throws Exception {
		// Zone 290 gets a 1024x1024 image; texture index 0 requests zone 290, as the counts below
		// show.
		AdServer.ad(290, 1024, 1024);
		File saved = new File(folder, "temprfad0.png");
		app.mRapidFire.CacheAdTexture(0);
		await(saved::exists);

		// Markup, image and tracker are each fetched exactly once; the image path carries the
		// banner id and its size.
		assertEquals(1, AdServer.count("ajs.php?zoneid=290&"));
		assertEquals(1, AdServer.count("/www/images/290_1024x1024.png"));
		assertEquals(1, AdServer.count("lg.php?bannerid=290&zoneid=290"));
		// The fetched markup is kept in the app cache under the zone id; the cached-zone test
		// relies on it.
		assertTrue(new File(app.getCacheDir(), "AdCache/290.bin").length() > 0);
		Bitmap image = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(1024, image.getWidth());
		assertEquals(1024, image.getHeight());
	}

	@Test
	public void otherTexturePicksItsZoneAndAZoneWithoutAdWritesNothing() throws Exception {
		AdServer.ad(294, 1024, 256);
		app.mRapidFire.CacheAdTexture(1);
		app.mRapidFire.CacheAdTexture(2);
		// Waiting for index 2 alone is enough: loads run one after the other, so index 1 has
		// finished too.
		await(new File(folder, "temprfad2.png")::exists);

		assertEquals(1, AdServer.count("ajs.php?zoneid=296&"));
		assertEquals(1, AdServer.count("/www/images/294_1024x256.png"));
		assertEquals(1, AdServer.count("lg.php"));
		// Index 1's zone has no ad, so the folder holds only index 2's file, and only one tracker
		// hit was counted.
		assertArrayEquals(new String[] {"temprfad2.png"}, folder.list());
	}

	@Test
	public void cachedZoneIsServedFromTheCache() throws Exception {
		AdServer.ad(291, 512, 1024);
		File saved = new File(folder, "temprfad4.png");
		app.mRapidFire.CacheAdTexture(4);
		await(saved::exists);
		// Deleting the file lets the second await see a fresh write rather than the first one.
		assertTrue(saved.delete());

		app.mRapidFire.CacheAdTexture(4);
		await(saved::exists);
		// A second tracker hit with no new markup or image means the repeat was served from the
		// cache.
		assertEquals(2, AdServer.count("lg.php"));
		assertEquals(1, AdServer.count("ajs.php"));
		assertEquals(1, AdServer.count("/www/images/"));
	}

	@Test
	public void cachedZoneIsDeliveredOnceOnTheMainThread() throws Exception {
		AdServer.ad(291, 512, 1024);
		List<String> deliveries = new CopyOnWriteArrayList<>();
		Manager manager = new Manager(app);
		manager.setBaseURL("http://adserver.example/ads/www/delivery/ajs.php");
		manager.setOnLoadListener(new OnLoadListener() {
			public void OnSuccess(Resource resource) {
				// Records which thread's looper delivered each success, to prove deliveries happen
				// on the main thread.
				deliveries.add(Looper.myLooper() == Looper.getMainLooper() ? "main" : "worker");
			}

			public void OnError(com.alsarel.sdk.Exception e) {
			}
		});
		manager.getAd(291);
		await(() -> deliveries.size() == 1);
		manager.getAd(291);
		// lastIndexOf > 0 waits for a "main" entry at position 1 or later, which is the cached
		// second delivery.
		await(() -> deliveries.lastIndexOf("main") > 0);
		assertEquals(Arrays.asList("main", "main"), deliveries);
	}

	@Test
	public void impressionImageIsAskedWithTheTrackerEachTimeTheAdIsShown() throws Exception {
		AdServer.ad(290, 1024, 1024, "impression");
		AdServer.ad(291, 512, 1024);
		File saved = new File(folder, "temprfad0.png");
		app.mRapidFire.CacheAdTexture(0);
		app.mRapidFire.CacheAdTexture(4);
		await(new File(folder, "temprfad4.png")::exists);
		// Read once for a script that would name another image, then asked as the ad is shown;
		// zone 291 asks its markup, image and tracker only.
		assertEquals(2, AdServer.count("/impression.png?zoneid=290"));
		// An empty prefix counts every request: zone 290 makes five (markup, image, tracker, two
		// impressions) and zone 291 makes three, 5 + 3 = 8.
		assertEquals(8, AdServer.count(""));
		assertTrue(saved.delete());

		app.mRapidFire.CacheAdTexture(0);
		await(saved::exists);
		// Showing index 0 again from the cache adds one tracker and one impression hit to the two
		// of each already counted.
		assertEquals(3, AdServer.count("lg.php"));
		assertEquals(3, AdServer.count("/impression.png"));
	}

	@Test
	public void failedImageDownloadIsNotKeptAndTriedAgain() throws Exception {
		AdServer.ad(290, 1024, 1024);
		// Image requests fail while this is set.
		AdServer.imagesDown = true;
		app.mRapidFire.CacheAdTexture(0);
		// No file will appear, so the wait is on the failed image request itself.
		await(() -> AdServer.count("/www/images/") == 1);

		AdServer.imagesDown = false;
		app.mRapidFire.CacheAdTexture(0);
		await(new File(folder, "temprfad0.png")::exists);
		// A second image request shows the failed download was not cached. The single tracker hit
		// shows tracking happened only for the successful display.
		assertEquals(2, AdServer.count("/www/images/"));
		assertEquals(1, AdServer.count("lg.php"));
	}
}
