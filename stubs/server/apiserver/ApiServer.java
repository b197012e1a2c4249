/*
 * Stand-in for the programs API (http://api.outdoors.example/), which can't be had here: a small
 * HTTP server that serves the files of a data folder, a path ending in "/" giving that folder's
 * index.json, and 404 for what is missing. It also answers requests in proxy form, so the JVM
 * settings http.proxyHost/http.proxyPort point the app's fixed URL at this machine.
 *
 * On its own: java stubs/server/apiserver/ApiServer.java [DATA_FOLDER [PORT]]
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ApiServer {

	/** Starts serving folder on port of this machine's loopback; port 0 takes a free one. */
	public static HttpServer start(Path folder, int port) throws IOException {
		Path root = folder.toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> serve(root, exchange));
		server.start();
		return server;
	}

	private static void serve(Path root, HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/")) {
			path += "index.json";
		}
		Path file = root.resolve(path.substring(1)).normalize();

		if (!file.startsWith(root) || !Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}

		byte[] body = Files.readAllBytes(file);
		String name = file.getFileName().toString();
		exchange.getResponseHeaders().set("Content-Type",
				name.endsWith(".json") ? "application/json; charset=utf-8"
						: name.endsWith(".png") ? "image/png" : "application/octet-stream");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		Path folder = Paths.get(args.length > 0 ? args[0] : "stubs/data");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
		HttpServer server = start(folder, port);
		System.out.println("Serving " + folder + " on http://localhost:" + server.getAddress().getPort()
				+ "/ (also as a proxy for the programs API)");
	}
}
