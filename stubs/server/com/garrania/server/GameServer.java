/*
 * Stand-in for the game's servers, on 127.0.0.1 at the port in the manifest's meta-data. It serves
 * the token service (and the test one that the test config names), the channel login check at
 * PluginSkin.qk_url (reached through http.proxyHost), the test config and the BI report. Every
 * answer is computed from the request; the requests are kept, in order, for the tests.
 */
package com.garrania.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameServer {

	public static final int PORT = 18080;
	/** The salt that PluginSkin appends to the openId before signing it. */
	static final String SIGN_SALT = "PLACEHOLDER_SIGN_SALT";

	/** Path and query of each request, in the order they came. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/sanguo/token", new Handler() {
			String answer(Map<String, String> q) throws Exception {
				return token(q);
			}
		});
		server.createContext("/sanguo/test/token", new Handler() {
			String answer(Map<String, String> q) throws Exception {
				return token(q);
			}
		});
		server.createContext("/rq-sanguo-hengsao/skCheckLogin", new Handler() {
			String answer(Map<String, String> q) {
				return "{\"feedback\":" + (empty(q.get("openId")) || empty(q.get("token")) ? 1002 : 1000) + "}";
			}
		});
		server.createContext("/sanguoUpgrade/cn/xml/testConfig.xml", new Handler() {
			String answer(Map<String, String> q) throws Exception {
				return new String(Files.readAllBytes(Paths.get("stubs/server/testConfig.xml")), "UTF-8");
			}
		});
		server.createContext("/bi/report", new Handler() {
			String answer(Map<String, String> q) {
				return "install".equals(q.get("event")) ? "ok" : null;
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** A signed openId gets the login result; anything else another feedback code. */
	static String token(Map<String, String> q) throws Exception {
		String openId = q.get("openId");
		if (empty(openId) || !md5(openId + SIGN_SALT).equals(q.get("sign"))) {
			return "{\"feedback\":1003}";
		}
		return "{\"feedback\":1000,\"openId\":\"" + openId + "\",\"channel\":\"" + q.get("channel")
				+ "\",\"session\":\"" + UUID.randomUUID() + "\"}";
	}

	static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	abstract class Handler implements HttpHandler {

		/** The body to answer with, or null for a 400. */
		abstract String answer(Map<String, String> query) throws Exception;

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String query = exchange.getRequestURI().getRawQuery();
			requests.add(exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
			Map<String, String> q = new HashMap<String, String>();
			if (query != null) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					q.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			byte[] body;
			int status = 200;
			try {
				String answer = answer(q);
				status = answer == null ? 400 : 200;
				body = (answer == null ? "" : answer).getBytes("UTF-8");
			} catch (Exception e) {
				status = 500;
				body = e.toString().getBytes("UTF-8");
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
