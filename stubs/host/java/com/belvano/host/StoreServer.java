// Stand-in for the app store, ad and download servers (app.example, downloads.example and the
// root-tools host). It serves the recommended-app list page by page and the banner list from
// stubs/data, and any other file under stubs/data by its URL path. The app reaches it through
// the JVM's http.proxyHost/http.proxyPort, which start() points at this machine.
package com.belvano.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreServer {

	private static final File DATA = new File("stubs/data");
	private static HttpServer server;

	/** Starts the server once on a free loopback port and routes plain HTTP through it. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", StoreServer::handle);
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (path.equals("/index.php/Package/lists")) {
				send(exchange, 200, appPage(body).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/index.php/AdPackage/display")) {
				JSONObject answer = new JSONObject().put("code", 200).put("display", read("banners.json"));
				send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				File file = new File(DATA, path);
				if (file.isFile()) {
					send(exchange, 200, Files.readAllBytes(file.toPath()));
				} else {
					send(exchange, 404, new byte[0]);
				}
			}
		} catch (Exception e) {
			send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** One page of apps.json for the request's "page" and "num"; "0" past the last page. */
	private static String appPage(String body) throws Exception {
		int page = number(body, "page");
		int num = number(body, "num");
		JSONArray apps = read("apps.json");
		if (num <= 0 || page * num >= apps.length()) {
			return "0";
		}
		JSONArray items = new JSONArray();
		for (int i = page * num; i < Math.min(apps.length(), (page + 1) * num); i++) {
			items.put(apps.get(i));
		}
		// "total" is the index of the last page
		return new JSONObject().put("code", 200).put("total", (apps.length() - 1) / num)
				.put("item", items).toString();
	}

	private static int number(String body, String key) {
		Matcher m = Pattern.compile("\"" + key + "\":(-?\\d+)").matcher(body);
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	private static JSONArray read(String name) throws Exception {
		return new JSONArray(new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
