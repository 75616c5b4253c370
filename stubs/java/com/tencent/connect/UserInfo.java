/*
 * Stand-in for the Tencent QQ open SDK's com.tencent.connect.UserInfo, which can't be had here:
 * reports the QQ profile of the token's user (a nickname from its openid, no picture).
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (!token.isSessionValid()) {
			listener.onError(new UiError(100030, "not logged in", null));
			return;
		}
		try {
			listener.onComplete(new JSONObject().put("ret", 0)
					.put("nickname", "QQ " + token.getOpenId()).put("figureurl_qq_2", ""));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), null));
		}
	}
}
