/*
 * Tests the app's WebSocket client against a local server that answers each text with "got
 * <text>", plain or over TLS. Each test connects, then polls the engine console until the expected
 * native callback is recorded. Callback arguments and the server's received list show what crossed
 * the socket. The TLS context is shared with the HTTPS request test.
 */
package com.talbedor.realboxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talbedor.realboxing.engine.Engine;
import com.talbedor.realboxing.engine.EngineConsole;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.KeyStore;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UE3JavaWebSocketTest {

	private UE3JavaApp app;
	private WebSocketServer server;
	/**
	 * Synchronized because the server thread adds messages while the test thread reads them.
	 */
	private final List<String> received = Collections.synchronizedList(new ArrayList<>());

	@Before
	public void start() {
		Engine.clear();
		app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
	}

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			// Waits up to 1000 ms for the server's connections to close.
			server.stop(1000);
		}
	}

	/** A local server that answers each text with "got <text>"; over TLS with the test key when asked. */
	private int startServer(boolean tls) throws Exception {
		// start() returns before the server is bound, so the latch makes the port read wait for
		// onStart.
		CountDownLatch started = new CountDownLatch(1);
		server = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
				received.add(message);
				conn.send("got " + message);
			}

			@Override
			public void onError(WebSocket conn, Exception e) {
			}

			@Override
			public void onStart() {
				started.countDown();
			}
		};
		if (tls) {
			// Makes the server accept TLS connections with the test key.
			server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(serverContext()));
		}
		server.start();
		assertTrue(started.await(5, TimeUnit.SECONDS));
		return server.getPort();
	}

	/** The TLS context of a test server with the key of wstest.crt. */
	static SSLContext serverContext() throws Exception {
		char[] password = "password".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		// The keystore loads from the test resources and uses one password for both the store and
		// the key.
		keys.load(UE3JavaWebSocketTest.class.getResourceAsStream("/wstest.p12"), password);
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		// Only key managers are given; null trust managers and a null random use the defaults, and
		// the server does not check clients.
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	private Engine.Call await(String name) throws Exception {
		for (int i = 0; i < 500 && Engine.last(name) == null; i++) {
			EngineConsole.idle(Duration.ofMillis(10));
		}
		return Engine.last(name);
	}

	@Test
	public void connectsSendsAndReceives() throws Exception {
		int port = startServer(false);
		assertFalse(app.WebSocket.IsConnected());
		// An empty second argument names no certificate to trust.
		app.WebSocket.Connect("ws://127.0.0.1:" + port, "", 0);
		assertNotNull(await("NativeCallback_WSConnected"));
		assertTrue(app.WebSocket.IsConnected());

		app.WebSocket.Send("jab");
		assertArrayEquals(new Object[] {"got jab"}, await("NativeCallback_WSReceived").args);
		assertEquals(List.of("jab"), received);
	}

	@Test
	public void closeReachesTheEngine() throws Exception {
		app.WebSocket.Connect("ws://127.0.0.1:" + startServer(false), "", 0);
		assertNotNull(await("NativeCallback_WSConnected"));
		app.WebSocket.Close();
		assertFalse(app.WebSocket.IsConnected());
		// 1000 is the WebSocket normal-closure code; the reason is empty.
		assertArrayEquals(new Object[] {1000, "", false}, await("NativeCallback_WSClose").args);
	}

	@Test
	public void aServerThatIsNotThereFails() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		app.WebSocket.Connect("ws://127.0.0.1:" + port, "", 0);
		// A refused connection reports a failure with -1 and never a close.
		assertArrayEquals(new Object[] {-1}, await("NativeCallback_WSFail").args);
		assertNull(Engine.last("NativeCallback_WSClose"));
		assertFalse(app.WebSocket.IsConnected());
	}

	@Test
	public void wssTrustsTheNamedCertificateOnly() throws Exception {
		int port = startServer(true);
		app.WebSocket.Connect("wss://127.0.0.1:" + port, "", 0);
		// Without a named certificate the server's certificate is not trusted, so the handshake
		// fails.
		assertNotNull(await("NativeCallback_WSFail"));

		// Naming "wstest" trusts the bundled certificate, so the same server now connects.
		app.WebSocket.Connect("wss://127.0.0.1:" + port, "wstest", 0);
		assertNotNull(await("NativeCallback_WSConnected"));
		app.WebSocket.Send("hook");
		assertArrayEquals(new Object[] {"got hook"}, await("NativeCallback_WSReceived").args);
	}
}
