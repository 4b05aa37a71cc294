/*
 * Stands in for libpjsua and libswimMultiplayer, the native libraries behind
 * com.talbedor.swimmultiplayer.client.SwimMultiplayerWorm: a Robolectric shadow of the library
 * loading and of startCppWorm. startCppWorm connects to the multiplayer server and port (TCP), sends
 * msgInSession lines "<deviceId> <n>" msgSendingInterval ms apart and reads one answer line for
 * each, within maxSessionTime seconds; a failed session is tried again after retryInterval ms, up
 * to retries more times. What happened goes to setReport as a JSON object. No STUN lookup is made.
 */
package com.talbedor.realboxing.engine;

import com.talbedor.swimmultiplayer.client.SwimMultiplayerWorm;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs each startCppWorm call synchronously on the caller's thread, with no state kept between
 * calls. Every attempt opens a new socket. The call blocks through connect and read timeouts and
 * through the pauses between messages and between retries. It then writes one report and returns 0
 * when an attempt got an answer to every message, else 1.
 */
@Implements(SwimMultiplayerWorm.class)
public class ShadowSwimMultiplayerWorm {

	/** No native libraries to load; the static fields get their plain starting values. */
	@Implementation
	protected static void __staticInitializer__() {
		for (String field : new String[] {"report", "deviceId", "stunServers", "mplayServer"}) {
			ReflectionHelpers.setStaticField(SwimMultiplayerWorm.class, field, "");
		}
	}

	@Implementation
	protected static int startCppWorm(String deviceId, int maxSessionTime, int msgInSession, int msgSendingInterval,
			int retries, int retryInterval, String stunServers, int stunServerToUse, String mplayServer, int mplayServerPort) {
		int timeout = Math.max(1, maxSessionTime) * 1000;
		int attempts = 0;
		int answered = 0;
		String error = null;
		while (attempts <= Math.max(0, retries)) {
			if (attempts++ > 0) {
				pause(retryInterval);
			}
			answered = 0;
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress(mplayServer, mplayServerPort), timeout);
				socket.setSoTimeout(timeout);
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				for (int n = 1; n <= msgInSession; n++) {
					if (n > 1) {
						pause(msgSendingInterval);
					}
					out.println(deviceId + " " + n);
					if (in.readLine() == null) {
						throw new IOException("closed by the server");
					}
					answered++;
				}
				error = null;
				break;
			} catch (IOException e) {
				error = String.valueOf(e.getMessage());
			}
		}
		SwimMultiplayerWorm.setReport("{\"id\":\"" + json(deviceId) + "\",\"server\":\"" + json(mplayServer) + ":"
				+ mplayServerPort + "\",\"attempts\":" + attempts + ",\"answered\":" + answered + ",\"connected\":"
				+ (error == null) + (error == null ? "" : ",\"error\":\"" + json(error) + "\"") + "}");
		return error == null ? 0 : 1;
	}

	private static String json(String text) {
		return text.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private static void pause(int ms) {
		try {
			Thread.sleep(Math.max(0, ms));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
