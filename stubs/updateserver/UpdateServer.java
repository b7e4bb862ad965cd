package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the maker's update server, which can't be had. It answers the POST that
 * update/UpdateChecker sends to validate_url with "version::forced::package url" and serves the
 * published package at that url, for update/UpdateDownloader.
 *
 * java -cp target/classes updateserver.UpdateServer VERSION FORCED(1|0) PACKAGE [VALIDATE_URL]
 */
public class UpdateServer {
	private final HttpServer server;

	public UpdateServer(URL validateUrl, String version, boolean forced, File packageFile) throws IOException {
		server = HttpServer.create(new InetSocketAddress(validateUrl.getHost(), validateUrl.getPort()), 0);
		final String packageUrl = "http://" + validateUrl.getHost() + ":" + validateUrl.getPort() + "/package";
		final byte[] answer = (version + "::" + (forced ? "1" : "0") + "::" + packageUrl).getBytes(StandardCharsets.UTF_8);
		final byte[] bytes = Files.readAllBytes(packageFile.toPath());
		server.createContext(validateUrl.getPath(), exchange -> send(exchange, answer));
		server.createContext("/package", exchange -> send(exchange, bytes));
		server.start();
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.getRequestBody().readAllBytes();
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		URL url = new URL(args.length > 3 ? args[3] : "http://127.0.0.1:8765/update");
		new UpdateServer(url, args[0], args[1].equals("1"), new File(args[2]));
		System.out.println("Publishing " + args[0] + " at " + url);
	}
}
