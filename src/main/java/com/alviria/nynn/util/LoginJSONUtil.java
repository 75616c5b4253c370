package com.alviria.nynn.util;

import com.alviria.nynn.login.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The login screens' calls to the app's server and the parsers of their answers. A user is a JSON
 * object (keys in stubs/README.md); {} means no such user.
 */
public class LoginJSONUtil {

	/** Log in by account and password: the user, or null when none matches. */
	public static User getJSONDataByPost(String url, String body) throws Exception {
		return parseUser(BusinessUtil.post(url, body));
	}

	/** The user bound to a QQ openid, or null when none is. */
	public static User getUserByOpenIdByPost(String url, String body) throws Exception {
		return parseUser(BusinessUtil.post(url, body));
	}

	/** Binds a QQ openid to a new account: the new user, or null when the server refused. */
	public static User infoCompleteByPost(String url, String body) throws Exception {
		return parseUser(BusinessUtil.post(url, body));
	}

	/** A user's collected (or voted) news ids; never null. */
	public static List<String> getUserCollect(String url, String body) throws Exception {
		JSONArray rows = new JSONArray(BusinessUtil.post(url, body));
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			ids.add(rows.getJSONObject(i).getString("newsid"));
		}
		return ids;
	}

	/** A user from its JSON text; null for {} or no user id. */
	public static User parseUser(String text) throws Exception {
		JSONObject o = new JSONObject(text);
		if (!o.has("userid")) {
			return null;
		}
		User user = new User();
		user.setUserId(o.getString("userid"));
		user.setUserName(o.optString("account"));
		user.setPassword(o.optString("password"));
		user.setNickName(o.optString("nickname"));
		user.setSex(o.optString("sex"));
		user.setPosition(o.optString("position"));
		user.setPhoneNumber(o.optString("phonenumber"));
		user.setLocation(o.optString("location"));
		user.setAvatar(o.optString("avatar"));
		return user;
	}
}
