/*
 * Checks the activity's bridges into the engine under Robolectric: startup calls, Bluetooth
 * controller broadcasts, chained async tasks, and HTTP and HTTPS requests against local servers.
 * Engine records every native callback as a call; it is cleared before each activity is built, and
 * assertions read the recorded calls by name. Network tests start a request, then poll the engine
 * console until the completion callback is recorded.
 */
package com.talbedor.realboxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.talbedor.realboxing.engine.Engine;
import com.talbedor.realboxing.engine.EngineConsole;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UE3JavaAppTest {

	private UE3JavaApp app;
	private HttpServer server;

	@Before
	public void start() {
		// Cleared before the activity is built, so the first recorded call is one made during
		// onCreate.
		Engine.clear();
		app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
	}

	@After
	public void stopServer() {
		// Only the HTTP tests create a server; the others leave it null.
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void startsAndReportsToTheEngine() {
		assertNotNull(app.handler);
		// onCreate starts the integrations; Chartboost's start asks the engine which ids to use.
		assertEquals("JavaCallback_IsAdsUseSecondId()", Engine.calls().get(0).toString());
	}

	/**
	 * Sends the broadcast the system sends on a Bluetooth link change, carrying a device with the
	 * given name. The main looper is then idled so the app's receiver has run before the asserts.
	 */
	private void acl(String action, String name) {
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		shadowOf(app.getMainLooper()).idle();
	}

	@Test
	public void gamepadConnectAndDisconnectReachTheEngine() {
		// Enabled so that the receiver forwards controller changes to the engine.
		app.ControllerCallbackEnabled = true;
		acl(BluetoothDevice.ACTION_ACL_CONNECTED, "Other Headset");
		// A device whose name is not a controller's produces no engine call at all.
		assertNull(Engine.last("NativeCallback_AnalogControllerStatusChanged"));

		acl(BluetoothDevice.ACTION_ACL_CONNECTED, "Wireless Controller");
		assertArrayEquals(new Object[] {true, 12, "Wireless Controller"},
				Engine.last("NativeCallback_AnalogControllerStatusChanged").args);

		// Disconnect reports false, -1 and an empty name instead of the device's values.
		acl(BluetoothDevice.ACTION_ACL_DISCONNECTED, "Wireless Controller");
		assertArrayEquals(new Object[] {false, -1, ""},
				Engine.last("NativeCallback_AnalogControllerStatusChanged").args);
		// Exactly two calls: the headset added none.
		assertEquals(2, Engine.calls("NativeCallback_AnalogControllerStatusChanged").size());
	}

	@Test
	public void anAsyncTaskCallbackMayChainTheNextTask() {
		List<String> ran = new ArrayList<>();
		// The first callback finishes a second task from inside itself; two ticks are given and
		// the list proves both callbacks ran, in order.
		UE3JavaAsyncTask first = new UE3JavaAsyncTask();
		first.GameThreadCallback = () -> {
			ran.add("first");
			UE3JavaAsyncTask next = new UE3JavaAsyncTask();
			next.GameThreadCallback = () -> ran.add("next");
			next.FinishedTask();
		};
		first.FinishedTask();
		UE3JavaAsyncTask.TickAsyncTasks();
		UE3JavaAsyncTask.TickAsyncTasks();
		assertEquals(List.of("first", "next"), ran);
	}

	/**
	 * Polls up to 500 times at 10 ms (about 5 seconds) and returns null on timeout, so the
	 * caller's assert fails instead of hanging.
	 */
	private Engine.Call awaitRequest(UE3JavaHttpRequest request) throws Exception {
		request.ProcessRequest();
		for (int i = 0; i < 500 && Engine.last("AHRProcessRequestComplete") == null; i++) {
			EngineConsole.idle(Duration.ofMillis(10));
		}
		return Engine.last("AHRProcessRequestComplete");
	}

	@Test
	public void httpRequestCompletesWithTheServersAnswer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echoes the method, the X-Game header and the body in one string, so a single assert
		// proves all three reached the server.
		server.createContext("/hello", exchange -> {
			String sent = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game") + " " + sent)
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("X-Answer", "yes");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/missing", exchange -> {
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();

		UE3JavaHttpRequest request = new UE3JavaHttpRequest(7, app, app.handler);
		request.SetURL("http://127.0.0.1:" + server.getAddress().getPort() + "/hello", "", "");
		request.SetVerb("POST");
		request.SetHeader("X-Game", "boxing");
		request.SetContentAsString("jab");
		// The completion arguments are the id given to the constructor and whether the request
		// succeeded.
		assertArrayEquals(new Object[] {7, true}, awaitRequest(request).args);
		assertEquals(200, request.GetResponseCode());
		assertEquals("POST boxing jab", request.GetContentAsString());
		assertEquals("yes", request.GetHeader("X-Answer"));

		// An error answer without a body completes too.
		Engine.clear();
		request = new UE3JavaHttpRequest(8, app, app.handler);
		request.SetURL("http://127.0.0.1:" + server.getAddress().getPort() + "/missing", "", "");
		request.SetVerb("GET");
		assertArrayEquals(new Object[] {8, true}, awaitRequest(request).args);
		assertEquals(404, request.GetResponseCode());
	}

	@Test
	public void httpRequestToAClosedPortFails() throws Exception {
		int port;
		// Binds a free port and closes it at once, leaving a port with no listener to connect to.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		UE3JavaHttpRequest request = new UE3JavaHttpRequest(8, app, app.handler);
		request.SetURL("http://127.0.0.1:" + port + "/", "", "");
		request.SetVerb("GET");
		assertArrayEquals(new Object[] {8, false}, awaitRequest(request).args);
	}

	@Test
	public void httpsRequestWithABundledCertificateChecksTheHostName() throws Exception {
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Reuses the WebSocket test's TLS context, whose key matches the bundled wstest.crt.
		https.setHttpsConfigurator(new HttpsConfigurator(UE3JavaWebSocketTest.serverContext()));
		https.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server = https;
		server.start();

		// The certificate names 127.0.0.1 only: the same server reached as localhost is not trusted.
		for (String host : new String[] {"127.0.0.1", "localhost"}) {
			Engine.clear();
			UE3JavaHttpRequest request = new UE3JavaHttpRequest(9, app, app.handler);
			// The second SetURL argument names the bundled certificate the request trusts.
			request.SetURL("https://" + host + ":" + server.getAddress().getPort() + "/", "wstest.crt", "");
			request.SetVerb("GET");
			// The host is the assert message, so a failure shows which iteration broke; only the
			// loopback address succeeds.
			assertArrayEquals(host, new Object[] {9, host.equals("127.0.0.1")}, awaitRequest(request).args);
		}
	}
}
