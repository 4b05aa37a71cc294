/*
 * Runs the content download end to end against a local HTTP server, checking both the status the
 * engine receives and the file that is written.
 */
package com.talbedor.realboxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import com.sun.net.httpserver.HttpServer;
import com.talbedor.realboxing.engine.Engine;
import com.talbedor.realboxing.engine.EngineConsole;
import com.talbedor.realboxing.engine.Screens;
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

@RunWith(RobolectricTestRunner.class)
public class EAMobileDownloadActivityTest {

	private UE3JavaApp app;
	private HttpServer server;

	@Before
	public void start() throws Exception {
		Engine.clear();
		app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		// Port 0 lets the system pick a free port, which is read back below to build the download
		// URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/packs/RealBoxing", exchange -> {
			byte[] body = "pack".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Points eamobile.download.server at the local server; stop() clears it again.
		System.setProperty("eamobile.download.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/packs");
	}

	@After
	public void stop() {
		server.stop(0);
		System.clearProperty("eamobile.download.server");
	}

	/** The engine asks, the screen opens, downloads and finishes, and the engine hears the status. */
	private int download(File directory) throws Exception {
		Engine.clear();
		app.StartContentDownload(directory.getPath());
		Screens screens = new Screens(app);
		// Polls at most 500 times, about 5 seconds of 10 ms idles, stepping the screens until the
		// status arrives.
		for (int i = 0; i < 500 && Engine.last("NativeCallback_ContentDownloadFinished") == null; i++) {
			screens.update();
			EngineConsole.idle(Duration.ofMillis(10));
		}
		return (Integer) Engine.last("NativeCallback_ContentDownloadFinished").args[0];
	}

	@Test
	public void theEngineAsksAndThePackIsDownloaded() throws Exception {
		File directory = new File(app.getFilesDir(), "RealBoxing");
		assertEquals(Activity.RESULT_OK, download(directory));
		// The served body lands inside the directory, in a file named after the directory.
		assertArrayEquals("pack".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(directory, "RealBoxing").toPath()));
	}

	@Test
	public void aFailedDownloadGivesItsStatus() throws Exception {
		// No server context matches Missing, so the server answers 404, and that status is passed
		// through.
		assertEquals(404, download(new File(app.getFilesDir(), "Missing")));
		server.stop(0);
		// With the server stopped there is no HTTP status, and the result is RESULT_FIRST_USER.
		assertEquals(Activity.RESULT_FIRST_USER, download(new File(app.getFilesDir(), "RealBoxing")));
	}
}
