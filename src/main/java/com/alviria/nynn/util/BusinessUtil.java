package com.alviria.nynn.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls to the app's server and the parsers of its answers (wire format: stubs/README.md). This
 * issue brings in the members the login screens call; the other areas add theirs.
 */
public class BusinessUtil {

	private static final int TIMEOUT_MS = 15000;

	/** POSTs the form body (UTF-8) and returns the answer as text; an error status throws. */
	public static String post(String url, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write((body == null ? "" : body).getBytes("UTF-8"));
			out.close();
			return new String(read(conn), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** GETs the URL and returns the answer's bytes; an error status throws. */
	public static byte[] get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] read(HttpURLConnection conn) throws IOException {
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + status + " from " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/** Downloads an image; null when the bytes are no image. */
	public static Bitmap getImageFromNet(String url) throws Exception {
		byte[] bytes = get(url);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** POSTs the form body; true when the server answers {"changeInt": 1}. */
	public static boolean getStateAction(String url, String body) throws Exception {
		return new JSONObject(post(url, body)).optInt("changeInt") == 1;
	}

	/** POSTs the form body and reads one user (stubs/README.md); null when the server has none. */
	public static com.alviria.nynn.login.User getJSONDataByPost(String url, String body) throws Exception {
		return LoginJSONUtil.parseUser(post(url, body));
	}
}
