/*
 * Sends one form-encoded POST through HttpURLConnection and reads the whole reply as UTF-8 text,
 * and any exception along the way becomes null.
 */
package com.vx.core.android.service;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OTPWebServicesCalling {

	/** POSTs the form body to the URL and returns the response body, or null when it fails. */
	public String setUpHttpPost(String url, String body) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			// getInputStream throws for error statuses such as 404 or 500, so those replies also
			// end in the catch and return null.
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				// read returns -1 at the end of the stream, which ends the loop. Writing only n
				// bytes keeps a short last read from copying stale bytes left in the buffer.
				for (int n; (n = in.read(buffer)) > 0;) {
					response.write(buffer, 0, n);
				}
			}
			return response.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
