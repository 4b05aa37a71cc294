package com.talbedor.realboxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import com.sun.net.httpserver.HttpServer;
import com.talbedor.realboxing.engine.Engine;
import com.talbedor.realboxing.engine.EngineConsole;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class EAMobileDownloadActivityTest {

	private UE3JavaApp app;
	private HttpServer server;

	@Before
	public void start() throws Exception {
		Engine.clear();
		app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/packs/RealBoxing", exchange -> {
			byte[] body = "pack".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("eamobile.download.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/packs");
	}

	@After
	public void stop() {
		server.stop(0);
		System.clearProperty("eamobile.download.server");
	}

	/** The engine asks, the screen downloads and finishes, and the engine hears the status. */
	private int download(File directory) throws Exception {
		app.StartContentDownload(directory.getPath());
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(directory.getPath(), started.intent.getStringExtra("StorageDirectory"));
		EAMobileDownloadActivity screen = Robolectric.buildActivity(EAMobileDownloadActivity.class, started.intent).setup().get();
		screen.renderer.onSurfaceCreated(null, null);
		for (int i = 0; i < 500 && !screen.isFinishing(); i++) {
			EngineConsole.idle(Duration.ofMillis(10));
		}
		assertTrue(screen.isFinishing());
		shadowOf(app).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return (Integer) Engine.last("NativeCallback_ContentDownloadFinished").args[0];
	}

	@Test
	public void theEngineAsksAndThePackIsDownloaded() throws Exception {
		File directory = new File(app.getFilesDir(), "RealBoxing");
		assertEquals(Activity.RESULT_OK, download(directory));
		assertArrayEquals("pack".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(directory, "RealBoxing").toPath()));
	}

	@Test
	public void aFailedDownloadGivesItsStatus() throws Exception {
		assertEquals(404, download(new File(app.getFilesDir(), "Missing")));
		server.stop(0);
		assertEquals(Activity.RESULT_FIRST_USER, download(new File(app.getFilesDir(), "RealBoxing")));
	}
}
