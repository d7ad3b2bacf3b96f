/*
 * Stand-in for the app's site and its OAuth token endpoint, which can't be had here. Serves, on
 * localhost:8080 (base_url and oauth_token_uri in src/main/res/values/strings.xml):
 *   GET  /global_2015/xml/android/external_urls.xml  the file stubs/site/external_urls.xml, read anew each time
 *   POST /oauth/token  grant_type=authorization_code with a non-empty code: 200 and a fresh token as JSON;
 *                      anything else: 400 and a JSON error
 * Run from the project's root: java stubs/site/StandInSite.java
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StandInSite {

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		server.createContext("/global_2015/xml/android/external_urls.xml", exchange ->
				reply(exchange, 200, "text/xml", Files.readAllBytes(Paths.get("stubs/site/external_urls.xml"))));
		server.createContext("/oauth/token", StandInSite::token);
		server.start();
		System.out.println("Stand-in site on http://localhost:8080");
	}

	private static void token(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2) {
				form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
			}
		}
		String code = form.get("code");
		if (!"POST".equals(exchange.getRequestMethod()) || !"authorization_code".equals(form.get("grant_type"))
				|| code == null || code.isEmpty()) {
			reply(exchange, 400, "application/json", "{\"error\":\"invalid_request\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String json = "{\"access_token\":\"" + UUID.randomUUID() + "\",\"refresh_token\":\"" + UUID.randomUUID()
				+ "\",\"scope\":\"account\",\"token_type\":\"Bearer\",\"expires_in\":3600}";
		reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
