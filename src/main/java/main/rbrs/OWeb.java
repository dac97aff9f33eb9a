/*
 * Fetches a URL with a plain HttpURLConnection and returns the body decoded as UTF-8.
 */
package main.rbrs;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OWeb {
	// HTTP GET，返回正文；任何失败返回null
	public static String GetUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after 10 seconds, which also ends in null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// An error status makes this throw, which lands in the catch and yields null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			return out.toString("utf-8");
		} catch (Exception e) {
			return null;
		}
	}
}
