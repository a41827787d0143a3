/*
 * Performs one request per call and disconnects afterwards; a body turns the request into a form
 * POST, and a null body sends none.
 */
package com.solritro.chevrolet.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP requests over HttpURLConnection. Bodies are read and written as UTF-8. Any status
 * other than 200 throws an IOException whose message holds the status and the answered text.
 */
public class HttpClient {
	/**
	 * Milliseconds, applied to the connect and to each read separately.
	 */
	private static final int TIMEOUT = 15000;

	public String get(String url) throws IOException {
		return execute("GET", url, null);
	}

	String execute(String method, String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				// A 404 with an empty or missing error body gives the message "HTTP 404: ".
				throw new IOException("HTTP " + status + ": " + read(conn.getErrorStream()));
			}
			return read(conn.getInputStream());
		} finally {
			// Runs both on success and on the thrown status error.
			conn.disconnect();
		}
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		// Bytes are gathered first and decoded once, so a multi-byte character split across two
		// 4096-byte reads still decodes correctly.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		in.close();
		return bo.toString("UTF-8");
	}
}
