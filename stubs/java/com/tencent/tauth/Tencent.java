/*
 * Stand-in for the Tencent QQ open SDK's com.tencent.tauth.Tencent, which can't be had here: a
 * plain sign-in stand-in. login reports, on the main thread, what the real one reports once the
 * user agrees in the QQ app: an openid for this device (from its ANDROID_ID) and an access token.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	/** The intent extra that carries the login answer handed to handleLoginData. */
	public static final String KEY_RESPONSE = "key_response";

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public QQToken getQQToken() {
		return token;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		String device = Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		final JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0);
			answer.put("openid", "qq-" + (device == null ? "device" : device));
			answer.put("access_token", Long.toHexString(System.nanoTime()));
			answer.put("expires_in", "7776000");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				complete(answer, listener);
			}
		});
		return 0;
	}

	public void handleLoginData(Intent data, IUiListener listener) {
		String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
		if (response == null) {
			listener.onError(new UiError(-1, "no login data", null));
			return;
		}
		try {
			complete(new JSONObject(response), listener);
		} catch (JSONException e) {
			listener.onError(new UiError(-4, "bad login data", response));
		}
	}

	private void complete(JSONObject answer, IUiListener listener) {
		token.setOpenId(answer.optString("openid", null));
		token.setAccessToken(answer.optString("access_token", null), answer.optString("expires_in", "0"));
		listener.onComplete(answer);
	}

	public void logout(Context context) {
		token.setAccessToken(null, "0");
		token.setOpenId(null);
	}
}
