/*
 * Checks the report string that SwimMultiplayerWorm gives after startWorm. The first run is
 * against a loopback TCP server that echoes each line back prefixed with "ok ", the second against
 * a port with no listener. Each check waits in awaitReport for that run's device id to appear. The
 * context, a Robolectric-built UE3JavaApp, is set once before both starts.
 */
package com.talbedor.swimmultiplayer.client;

import static org.junit.Assert.assertTrue;

import com.talbedor.realboxing.UE3JavaApp;
import com.talbedor.realboxing.engine.EngineConsole;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwimMultiplayerWormTest {

	private static String awaitReport(String deviceId) throws Exception {
		// At most 500 polls with a 10 ms idle each, about five seconds; on timeout the last report
		// is still returned, so the assertions fail with it as their message.
		for (int i = 0; i < 500 && !SwimMultiplayerWorm.getReport().contains(deviceId); i++) {
			EngineConsole.idle(Duration.ofMillis(10));
		}
		return SwimMultiplayerWorm.getReport();
	}

	@Test
	public void reportsTheSessionWithTheNetworkFields() throws Exception {
		SwimMultiplayerWorm.setContext(Robolectric.buildActivity(UE3JavaApp.class).setup().get());
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			Thread echo = new Thread(() -> {
				try (Socket client = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
					PrintWriter out = new PrintWriter(client.getOutputStream(), true);
					for (String line; (line = in.readLine()) != null; ) {
						out.println("ok " + line);
					}
				} catch (Exception e) {
					// the session is over
				}
			});
			echo.start();
			SwimMultiplayerWorm.startWorm("dev-1", 1, 5, 3, 10, 0, 10, "stun.local:3478", 0, "127.0.0.1", server.getLocalPort());
			String report = awaitReport("dev-1");
			assertTrue(report, report.startsWith("{\"id\":\"dev-1\",\"server\":\"127.0.0.1:" + server.getLocalPort()
					+ "\",\"attempts\":1,\"answered\":3,\"connected\":true,\"ct\":\""));
			assertTrue(report, report.contains("\"cn\":") && report.contains("\"so\":") && report.endsWith("}"));
		}

		int port;
		// Binding port 0 and closing at once leaves a free port with nothing listening, so
		// connecting there is refused, as the last assertion expects.
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		// Differs from the first start in its sixth argument, 1 instead of 0, and an empty eighth;
		// the expected report then counts two attempts.
		SwimMultiplayerWorm.startWorm("dev-2", 1, 5, 3, 10, 1, 10, "", 0, "127.0.0.1", port);
		String report = awaitReport("dev-2");
		assertTrue(report, report.contains("\"attempts\":2,\"answered\":0,\"connected\":false,\"error\":\"Connection refused"));
	}
}
