/*
 * Stand-in for the ad server behind RapidFireAndroid (com.alsarel.sdk.Manager's ajs.php zone
 * requests). A test or a run starts it on 127.0.0.1; the app's fixed URLs reach it as an HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>). It answers a zone request with the markup of
 * the zone's ad (an image under /www/images/, a tracker under /www/delivery/lg.php?, and for a zone
 * given one a third-party impression image), serves that image as a plain placeholder PNG of the ad's
 * size and the impression as a 1x1 PNG, and records and prints every request.
 */
package com.talbedor.realboxing.engine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class AdServer {

	private static HttpServer server;
	private static final Map<Integer, int[]> ads = new HashMap<>();
	private static final List<String> requests = new ArrayList<>();
	/** While set, image requests fail with 404. */
	public static volatile boolean imagesDown;

	/** Starts on 127.0.0.1 at the port (0 for any free one), with no ads; returns the port. */
	public static synchronized int start(int port) throws IOException {
		stop();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", AdServer::answer);
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		ads.clear();
		requests.clear();
		imagesDown = false;
	}

	/** Gives the zone an image ad of that pixel size. */
	public static synchronized void ad(int zone, int width, int height) {
		ad(zone, width, height, "");
	}

	/** The same, and with "impression" a third-party impression image in the zone's markup too. */
	public static synchronized void ad(int zone, int width, int height, String tag) {
		ads.put(zone, new int[] {width, height, tag.equals("impression") ? 1 : 0});
	}

	/** How many requests so far contain the text. */
	public static synchronized int count(String text) {
		int n = 0;
		for (String request : requests) {
			n += request.contains(text) ? 1 : 0;
		}
		return n;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String request = path + (query == null ? "" : "?" + query);
		int[] size = null;
		boolean down;
		synchronized (AdServer.class) {
			requests.add(request);
			down = imagesDown;
			if (path.endsWith("/www/delivery/ajs.php")) {
				size = ads.get(zone(query));
			}
		}
		System.out.println("adserver GET " + request);
		byte[] body = null;
		if (path.endsWith("/www/delivery/ajs.php")) {
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host")
					+ path.substring(0, path.indexOf("/www/delivery/ajs.php"));
			body = markup(base, zone(query), size).getBytes(StandardCharsets.UTF_8);
		} else if (path.contains("/www/images/") && !down) {
			String[] name = path.substring(path.lastIndexOf('/') + 1).replace(".png", "").split("[_x]");
			body = png(Integer.parseInt(name[1]), Integer.parseInt(name[2]));
		} else if (path.endsWith("/www/delivery/lg.php")) {
			body = new byte[0];
		} else if (path.equals("/impression.png")) {
			body = png(1, 1);
		}
		// Paths outside these branches get 404 with no body, the ck.php click link that the markup
		// carries included; an ad server's click link answers with a redirect to the ad's target.
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null || body.length == 0 ? -1 : body.length);
		if (body != null && body.length > 0) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	private static int zone(String query) {
		for (String pair : query.split("&")) {
			if (pair.startsWith("zoneid=")) {
				return Integer.parseInt(pair.substring(7));
			}
		}
		return -1;
	}

	/** The zone's ad as the delivery script writes it, tags split and quotes escaped; none without an ad. */
	private static String markup(String base, int zone, int[] size) {
		String script = "var OX_ad = '';\n";
		if (size != null) {
			script += "OX_ad += \"<\"+\"a href=\\'" + base + "/www/delivery/ck.php?zoneid=" + zone + "\\' target=\\'_blank\\'>"
					+ "<\"+\"img src=\\'" + base + "/www/images/" + zone + "_" + size[0] + "x" + size[1] + ".png\\'"
					+ " width=\\'" + size[0] + "\\' height=\\'" + size[1] + "\\' alt=\\'\\' border=\\'0\\' /><\"+\"/a>\";\n"
					+ (size[2] == 1 ? "OX_ad += \"<\"+\"img src=\\'http://impression.example/impression.png?zoneid=" + zone
							+ "\\' width=\\'1\\' height=\\'1\\' alt=\\'\\' />\";\n" : "")
					+ "OX_ad += \"<\"+\"div style=\\'visibility: hidden;\\'><\"+\"img src=\\'" + base
					+ "/www/delivery/lg.php?bannerid=" + zone + "&amp;zoneid=" + zone + "\\'"
					+ " width=\\'0\\' height=\\'0\\' alt=\\'\\' /><\"+\"/div>\";\n";
		}
		return script + "document.write(OX_ad);\n";
	}

	/** A solid grey PNG of that size. */
	private static byte[] png(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
