/*
 * Stand-in for the app's backend server, which can't be had here: a small HTTP server whose
 * api.php takes the app's form posts (field "process"). It registers accounts and signs them in
 * (the account's id, or -1), and keeps each account's table rows, one JSON object a line, for
 * the upload and download calls. Everything lives in memory until the server stops.
 *
 * Start: java stubs/server/ApiServer.java [port]   (8080 by default, on this machine only)
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
	/** name -> {password, id} */
	private final Map<String, String[]> accounts = new HashMap<>();
	/** id -> table -> rows */
	private final Map<String, Map<String, List<String>>> tables = new HashMap<>();

	public static HttpServer start(int port) throws IOException {
		ApiServer api = new ApiServer();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api.php", exchange -> {
			Map<String, String> form = new HashMap<>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
			byte[] reply = api.handle(form).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		return server;
	}

	synchronized String handle(Map<String, String> form) {
		String name = form.getOrDefault("username", "");
		String password = form.getOrDefault("password", "");
		Map<String, List<String>> account = tables.get(form.getOrDefault("uid", ""));
		switch (form.getOrDefault("process", "")) {
		case "register":
			if (name.isEmpty() || password.isEmpty() || accounts.containsKey(name))
				return "-1";
			String id = String.valueOf(accounts.size() + 1);
			accounts.put(name, new String[] { password, id });
			tables.put(id, new HashMap<>());
			return id;
		case "login":
			String[] known = accounts.get(name);
			return known != null && known[0].equals(password) ? known[1] : "-1";
		case "upload":
			if (account == null)
				return "-1";
			List<String> rows = account.computeIfAbsent(form.getOrDefault("table", ""), t -> new ArrayList<>());
			if ("1".equals(form.get("replace")))
				rows.clear();
			for (String row : form.getOrDefault("rows", "").split("\n"))
				if (!row.isEmpty())
					rows.add(row);
			return String.valueOf(rows.size());
		case "download":
			if (account == null)
				return "-1";
			return String.join("\n", account.getOrDefault(form.getOrDefault("table", ""), new ArrayList<>()));
		default:
			return "-1";
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("api.php stand-in listening on localhost:" + port);
	}
}
