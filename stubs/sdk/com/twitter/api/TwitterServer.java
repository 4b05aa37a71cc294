/*
 * Stands in for the Twitter service that twitter4j talks to: the OAuth 1.0a request-token,
 * authenticate and access-token steps and statuses/update.json (update_with_media.json, a multipart
 * form, for a tweet with images), on 127.0.0.1. start() points twitter4j at it through its own
 * twitter4j.* URL properties (read once, at twitter4j's first use).
 * It keeps the tweets it accepts; it refuses a token it did not issue, an empty consumer key, a blank
 * status and a duplicate status.
 */
package com.twitter.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import twitter4j.JSONObject;

public class TwitterServer {

	/** The statuses accepted so far, in order. */
	public static final List<String> tweets = new ArrayList<>();

	private static HttpServer server;
	private static int issued;
	/** Request token to its callback, and to its verifier once the user has authenticated. */
	private static final Map<String, String> callbacks = new HashMap<>();
	private static final Map<String, String> verifiers = new HashMap<>();
	private static final Map<String, String> accessTokens = new HashMap<>();

	/** Starts the server on the port (0: any free one) and returns its base URL. */
	public static synchronized String start(int port) throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", TwitterServer::handle);
			server.start();
		}
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("twitter4j.oauth.requestTokenURL", base + "/oauth/request_token");
		System.setProperty("twitter4j.oauth.authorizationURL", base + "/oauth/authorize");
		System.setProperty("twitter4j.oauth.authenticationURL", base + "/oauth/authenticate");
		System.setProperty("twitter4j.oauth.accessTokenURL", base + "/oauth/access_token");
		System.setProperty("twitter4j.restBaseURL", base + "/1.1/");
		return base;
	}

	/**
	 * No oauth_signature is checked in this stub, unlike Twitter, which rejects a request whose
	 * signature does not match the consumer and token secrets.
	 */
	private static synchronized void handle(HttpExchange exchange) throws IOException {
		// The OAuth values from the Authorization header, the query and the form body together.
		Map<String, String> oauth = form(exchange.getRequestURI().getRawQuery());
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher part = Pattern.compile("name=\"status\"\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--", Pattern.DOTALL).matcher(body);
		if (part.find()) {
			oauth.put("status", part.group(1));
		} else {
			oauth.putAll(form(body));
		}
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header == null ? "" : header);
		while (m.find()) {
			oauth.put(m.group(1), decode(m.group(2)));
		}
		String path = exchange.getRequestURI().getPath();
		String token = oauth.get("oauth_token");
		// Any non-empty consumer key is accepted in this stub; Twitter accepts only registered
		// keys.
		if (path.equals("/oauth/request_token") && !oauth.getOrDefault("oauth_consumer_key", "").isEmpty()) {
			String request = "request-" + ++issued;
			callbacks.put(request, oauth.get("oauth_callback"));
			reply(exchange, 200, "oauth_token=" + request + "&oauth_token_secret=secret-" + issued
					+ "&oauth_callback_confirmed=true");
		} else if ((path.equals("/oauth/authenticate") || path.equals("/oauth/authorize"))
				&& callbacks.containsKey(token)) {
			// The user signs in and allows the app: the browser goes back to the callback.
			String request = token;
			verifiers.put(request, "verifier-" + ++issued);
			exchange.getResponseHeaders().add("Location", callbacks.get(request) + "?oauth_token=" + request
					+ "&oauth_verifier=" + verifiers.get(request));
			reply(exchange, 302, "");
		} else if (path.equals("/oauth/access_token") && token != null && verifiers.containsKey(token)
				&& verifiers.get(token).equals(oauth.get("oauth_verifier"))) {
			callbacks.remove(token);
			verifiers.remove(token);
			String access = "access-" + ++issued;
			accessTokens.put(access, "secret-" + issued);
			reply(exchange, 200, "oauth_token=" + access + "&oauth_token_secret=" + accessTokens.get(access)
					+ "&user_id=" + issued + "&screen_name=player");
		} else if (path.matches("/1\\.1/statuses/update(_with_media)?\\.json") && accessTokens.containsKey(token)) {
			String status = oauth.get("status");
			if (status == null || status.isBlank()) {
				reply(exchange, 403, "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}");
				return;
			}
			// The duplicate check covers every status accepted so far, while Twitter compares only
			// against the same account's recent tweets.
			if (tweets.contains(status)) {
				reply(exchange, 403, "{\"errors\":[{\"code\":187,\"message\":\"Status is a duplicate.\"}]}");
				return;
			}
			tweets.add(status);
			// The reply carries only id and text, where Twitter's tweet object has many more
			// fields such as user and created_at.
			reply(exchange, 200, new JSONObject().put("id", tweets.size()).put("text", status).toString());
		} else {
			// Every other path or token gets 401 in this stub, even an unknown path that Twitter
			// would answer with 404.
			reply(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
		}
	}

	private static Map<String, String> form(String text) {
		Map<String, String> values = new HashMap<>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			String[] kv = pair.split("=", 2);
			values.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
		}
		return values;
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, int code, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
