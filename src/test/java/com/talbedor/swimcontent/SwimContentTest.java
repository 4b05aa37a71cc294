/*
 * Tests the downloadable-content client against a local server whose answer names the requested
 * path and the device id header. Each test resets the singleton and initialises it with a delegate
 * that records callbacks into thread-safe collections. The base URL is then configured. Downloads
 * run in the background, so tests poll the engine console until the file's finished callback
 * arrives. They then check status codes, local paths and file contents.
 */
package com.talbedor.swimcontent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.talbedor.realboxing.UE3JavaApp;
import com.talbedor.realboxing.engine.EngineConsole;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SwimContentTest {

	private final List<Boolean> initialized = new CopyOnWriteArrayList<>();
	private final List<String> progress = new CopyOnWriteArrayList<>();
	private final Map<String, Integer> finished = new ConcurrentHashMap<>();
	private HttpServer server;
	private SwimContent content;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/content/", exchange -> {
			// Anything starting with "missing" answers 404, still with a body; everything else
			// answers 200.
			String name = exchange.getRequestURI().getPath().substring("/content/".length());
			byte[] body = ("file " + name + " for " + exchange.getRequestHeaders().getFirst("X-Device-Id")).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(name.startsWith("missing") ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		UE3JavaApp app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		// each test starts as a new process does, with no instance yet
		ReflectionHelpers.setStaticField(SwimContent.class, "staticInstance", null);
		content = SwimContent.getInstance(app);
		// Callbacks arrive from other threads, hence the concurrent collections.
		content.initWith(new SwimContent.SwimContentDelegate() {
			public void swimContentIsInitialized(boolean success) {
				initialized.add(success);
			}

			public void swimContentUpdateFileDownloadProgress(String aName, float aProgress) {
				progress.add(aName + " " + aProgress);
			}

			public void swimContentFileDownloadFinished(String aName, int errorCode) {
				finished.put(aName, errorCode);
			}
		}, "");
		// Sets the base URL and the device id the server echoes back, among other settings.
		content.setConfiguration(url(server.getAddress().getPort()), "boxing", "global", "device-1", "1.0");
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static String url(int port) {
		return "http://127.0.0.1:" + port + "/content";
	}

	/**
	 * Polls up to 500 times at 10 ms. On timeout get returns null and unboxing it throws, failing
	 * the test.
	 */
	private int await(String name) throws Exception {
		for (int i = 0; i < 500 && !finished.containsKey(name); i++) {
			EngineConsole.idle(Duration.ofMillis(10));
		}
		return finished.get(name);
	}

	@Test
	public void initialises() throws Exception {
		for (int i = 0; i < 500 && initialized.isEmpty(); i++) {
			EngineConsole.idle(Duration.ofMillis(10));
		}
		assertEquals(List.of(true), initialized);
		assertTrue(content.isReadyToUse());
	}

	/** Two requests in quick succession each get their own file. */
	@Test
	public void downloadsRemoteFiles() throws Exception {
		assertTrue(content.getRemoteFile("a.txt", true));
		assertTrue(content.getRemoteFile("b.txt", true, "hd"));
		// The status is already downloading as soon as the request returns.
		assertEquals(SwimContent.SwimFileStatusDownloading, content.getFileStatus("a.txt"));
		assertEquals(SwimContent.SwimContentErrorCodeNone, await("a.txt"));
		assertEquals(SwimContent.SwimContentErrorCodeNone, await("b.txt"));
		// Progress is reported at least at 0.0 and 1.0 for a file.
		assertTrue(progress.containsAll(List.of("a.txt 0.0", "a.txt 1.0")));
		assertEquals(SwimContent.SwimFileStatusLocal, content.getFileStatus("a.txt"));
		assertArrayEquals("file a.txt for device-1".getBytes(StandardCharsets.UTF_8),
				Files.readAllBytes(new File(content.getLocalFilePath("a.txt")).toPath()));
		// The "hd" argument becomes a path folder, so the server saw hd/b.txt.
		assertArrayEquals("file hd/b.txt for device-1".getBytes(StandardCharsets.UTF_8),
				Files.readAllBytes(new File(content.getLocalFilePath("b.txt", "hd")).toPath()));
	}

	@Test
	public void aMissingFileOrServerFails() throws Exception {
		assertTrue(content.getRemoteFile("missing.txt", false));
		assertEquals(SwimContent.SwimContentErrorCodeFile, await("missing.txt"));
		// A failed download leaves no local path.
		assertEquals("", content.getLocalFilePath("missing.txt"));

		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Pointing at a port with no listener turns the download into a connection error, and the
		// file's status stays unknown.
		content.setConfiguration(url(port), "boxing", "global", "device-1", "1.0");
		assertTrue(content.getRemoteFile("c.txt", false));
		assertEquals(SwimContent.SwimContentErrorCodeConnection, await("c.txt"));
		assertEquals(SwimContent.SwimFileStatusUnknown, content.getFileStatus("c.txt"));
	}

	/** An I/O error without a message is still answered, as a connection error. */
	@Test
	public void anErrorWithoutAMessageIsAnswered() throws Exception {
		((DefaultHttpClient) content.privateHttpClient).addRequestInterceptor((request, context) -> {
			// An IOException with no message, thrown before the request is sent.
			throw new IOException();
		});
		assertTrue(content.getRemoteFile("e.txt", true));
		assertEquals(SwimContent.SwimContentErrorCodeConnection, await("e.txt"));
	}

	@Test
	public void cleanDiskFilesDeletesTheStoredFiles() throws Exception {
		content.getRemoteFile("d.txt", true);
		assertEquals(SwimContent.SwimContentErrorCodeNone, await("d.txt"));
		File stored = new File(content.getLocalFilePath("d.txt"));
		// Passing false keeps the downloaded file; true deletes it and resets its status to
		// unknown.
		assertTrue(content.cleanDiskFiles(false));
		assertTrue(stored.isFile());
		assertTrue(content.cleanDiskFiles(true));
		assertTrue(!stored.exists());
		assertEquals(SwimContent.SwimFileStatusUnknown, content.getFileStatus("d.txt"));
	}
}
