// Stand-in for the CMS server, which can't be had here:
// serves the branch lists from stubs/branches and images from stubs/images.
package stubs;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;

public class CmsServer {
	public static HttpServer start(int port) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.createContext("/branches", ex -> {
			String id = null, q = ex.getRequestURI().getQuery();
			if (q != null)
				for (String p : q.split("&"))
					if (p.startsWith("listId=")) id = p.substring(7);
			send(ex, id != null && id.matches("\\w+") ? "branches/" + id + ".json" : null, "application/json; charset=utf-8");
		});
		s.createContext("/images/", ex -> {
			String n = ex.getRequestURI().getPath().substring(8);
			send(ex, n.matches("[\\w.-]+") && !n.contains("..") ? "images/" + n : null, "image/png");
		});
		s.start();
		return s;
	}

	static void send(HttpExchange ex, String name, String type) throws IOException {
		try (ex) {
			Path f = name == null ? null : Path.of("stubs", name);
			if (f == null || !ex.getRequestMethod().equals("GET") || !Files.isRegularFile(f)) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			byte[] b = Files.readAllBytes(f);
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		start(port);
		System.out.println("CMS stub listening on http://127.0.0.1:" + port);
	}
}
