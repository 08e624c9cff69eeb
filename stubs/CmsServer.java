// Stand-in for the CMS server, which can't be had here: serves the branch lists stored in
// stubs/branches and the placeholder images in stubs/images, read from the current folder.
// Run it with `java stubs/CmsServer.java [port]` (127.0.0.1:8089 by default); tests call start.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class CmsServer {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		// GET /branches?listId=X answers stubs/branches/X.json.
		server.createContext("/branches", exchange -> {
			String listId = null, query = exchange.getRequestURI().getQuery();
			for(String param : query == null ? new String[0] : query.split("&")) {
				if(param.startsWith("listId=")) {
					listId = param.substring("listId=".length());
				}
			}
			send(exchange, listId != null && listId.matches("\\w+") ? "branches/" + listId + ".json" : null, "application/json; charset=utf-8");
		});
		// GET /images/NAME serves stubs/images/NAME.
		server.createContext("/images/", exchange -> {
			String name = exchange.getRequestURI().getPath().substring("/images/".length());
			send(exchange, name.matches("[\\w.-]+") && !name.contains("..") ? "images/" + name : null, "image/png");
		});
		server.start();
		return server;
	}

	/**
	 * Answers the stubs file at path with its content, or 404 when there is none.
	 */
	private static void send(HttpExchange exchange, String path, String contentType) throws IOException {
		try(exchange) {
			Path file = path == null ? null : Path.of("stubs", path);
			if(file == null || !exchange.getRequestMethod().equals("GET") || !Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = Files.readAllBytes(file);
			exchange.getResponseHeaders().set("Content-Type", contentType);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port);
		System.out.println("CMS stub listening on http://127.0.0.1:" + port);
	}
}
