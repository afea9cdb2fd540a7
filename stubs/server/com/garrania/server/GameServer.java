/*
 * Stand-in for the game's servers, on 127.0.0.1 at the port in the manifest's meta-data. It serves
 * the token service (and the test one that the test config names), the channel login check at
 * PluginSkin.qk_url (reached through http.proxyHost), the test config and the BI report. Every
 * answer is computed from the request; the requests are kept, in order, for the tests.
 */
package com.garrania.server;

import com.garrania.support.Config;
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

	interface Answer {
		/** The body to answer with, or null for a 400. */
		String answer(Map<String, String> query) throws Exception;
	}

	public GameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		context("/sanguo/token", GameServer::token);
		context("/sanguo/test/token", GameServer::token);
		context("/rq-sanguo-hengsao/skCheckLogin",
				q -> "{\"feedback\":" + (empty(q.get("openId")) || empty(q.get("token")) ? 1002 : 1000) + "}");
		context("/sanguoUpgrade/cn/xml/" + Config.TEST_CONFIG_FILE,
				q -> new String(Files.readAllBytes(Paths.get("stubs/server/testConfig.xml")), "UTF-8"));
		context("/bi/report", q -> "install".equals(q.get("event")) ? "ok" : null);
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
		return s == null || s.isEmpty();
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private void context(String path, Answer answer) {
		server.createContext(path, exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			requests.add(exchange.getRequestURI().getPath() + (query == null ? "" : "?" + query));
			Map<String, String> q = new HashMap<String, String>();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
			}
			String body;
			int status;
			try {
				body = answer.answer(q);
				status = body == null ? 400 : 200;
			} catch (Exception e) {
				body = e.toString();
				status = 500;
			}
			byte[] bytes = (body == null ? "" : body).getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		});
	}
}
