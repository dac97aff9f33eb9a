// Stand-in for the shop server api.shop.example, a billing service that can't be had here: a small
// HTTP server on 127.0.0.1 that answers the Alipay order query. An order is placed and unpaid
// ({"status":-2}) until markPaid names its trade id ({"status":1}). The app's URLs stay as they
// are; the JVM's http.proxyHost/http.proxyPort point them here.
package example.shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Set;

public class ShopServer {
	private final Set<String> paid = new HashSet<String>();
	private HttpServer server;

	// Starts on a free port of 127.0.0.1 and points the JVM's HTTP proxy at it.
	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/m/wap/alipay/alipay_query.php", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String query = exchange.getRequestURI().getRawQuery();
				String tradeid = null;
				for (String pair : query == null ? new String[0] : query.split("&"))
					if (pair.startsWith("tradeid="))
						tradeid = URLDecoder.decode(pair.substring(8), "utf-8");
				byte[] body = ("{\"status\":" + (isPaid(tradeid) ? 1 : -2) + "}").getBytes("utf-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public synchronized void markPaid(String tradeid) {
		paid.add(tradeid);
	}

	private synchronized boolean isPaid(String tradeid) {
		return paid.contains(tradeid);
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}
}
