/*
 * Serves a local HTTP port from the files of dataDir, which are read again on every request. Each
 * list path gives one page of up to 20 items from <name>.json that match the shortcut and engine
 * query values. /config gives the app_id entry of config.json, and /geo gives the caller's region
 * from geo.txt. answer sends a null result, such as an unknown app_id, as 404 and an exception as
 * 500.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

// Stands in for the app's own servers: lists, config and geolocation, all answered from the files of a data dir.
public class BackendServer {
	private static final int PAGE_SIZE = 20;
	private final HttpServer server;
	private final File dataDir;

	private BackendServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(port), 0);
		for (String list : new String[] {"keyboards", "more_themes", "wallpapers", "live_wallpapers"}) {
			server.createContext("/" + list, ex -> answer(ex, () -> list(list, query(ex))));
		}
		server.createContext("/config", ex -> answer(ex, () -> read("config.json").getAsJsonObject().get(query(ex).get("app_id"))));
		server.createContext("/geo", ex -> answer(ex, () -> geo(ex.getRemoteAddress().getAddress().getHostAddress())));
		server.start();
	}

	public static BackendServer start(int port, File dataDir) throws IOException {
		return new BackendServer(port, dataDir);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(8089, new File(args.length > 0 ? args[0] : "stubs/data"));
		System.out.println("Backend on http://localhost:8089/");
	}

	private interface Answer {
		JsonElement get() throws IOException;
	}

	// Items whose fields match the shortcut and engine asked for, one page of them.
	private JsonArray list(String name, Map<String, String> q) throws IOException {
		JsonArray out = new JsonArray();
		int from = Integer.parseInt(q.getOrDefault("page", "0")) * PAGE_SIZE, n = 0;
		for (JsonElement e : read(name + ".json").getAsJsonArray()) {
			JsonObject item = e.getAsJsonObject();
			if (matches(item, "shortcut", q) && matches(item, "engine", q) && n++ >= from && out.size() < PAGE_SIZE) {
				out.add(item);
			}
		}
		return out;
	}

	private static boolean matches(JsonObject item, String field, Map<String, String> q) {
		return !q.containsKey(field) || item.has(field) && item.get(field).getAsString().equals(q.get(field));
	}

	// geo.txt: one "address region name" per line.
	private JsonObject geo(String address) throws IOException {
		JsonObject out = new JsonObject();
		for (String line : Files.readAllLines(new File(dataDir, "geo.txt").toPath())) {
			String[] parts = line.trim().split("\\s+", 2);
			if (parts.length == 2 && parts[0].equals(address)) {
				out.addProperty("regionName", parts[1]);
			}
		}
		return out;
	}

	private JsonElement read(String file) throws IOException {
		return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, file).toPath()), StandardCharsets.UTF_8));
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}

	private static void answer(HttpExchange ex, Answer answer) throws IOException {
		int code = 200;
		byte[] body;
		try {
			JsonElement json = answer.get();
			if (json == null) {
				code = 404;
			}
			body = String.valueOf(json).getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException | IOException e) {
			code = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		System.out.println("backend: " + ex.getRequestURI() + " from " + ex.getRemoteAddress() + " -> " + code);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
