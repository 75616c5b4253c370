package com.alviria.nynn.business.util;

import android.graphics.Bitmap;
import android.util.Log;

import com.alviria.nynn.util.BusinessUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The user's avatar picture: its bytes (PNG) and their upload to the server as a multipart form
 * (one part "file" with the given file name; wire format: stubs/README.md).
 */
public class UploadAvatarUtil {
	private static final String TAG = "UploadAvatarUtil";
	private static final int TIMEOUT_MS = 15000;

	/** The bitmap as PNG bytes; null for no bitmap. */
	public static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	/**
	 * Uploads the bytes under the file name; returns the picture's path on the server (the user's
	 * new avatar path), or null when there is nothing to send or the upload fails.
	 */
	public static String sendImageByByteArray(String url, byte[] data, String fileName) {
		if (data == null) {
			return null;
		}
		String boundary = "----nynnAvatar" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			out.write(data);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			String path = new JSONObject(new String(BusinessUtil.read(conn), "UTF-8")).optString("avatar");
			return path.length() == 0 ? null : path;
		} catch (Exception e) {
			Log.w(TAG, "upload failed", e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
