/*
 * Keeps the signed-in user's profile and a login flag in one private SharedPreferences file, and
 * caches the user's avatar as an image file in the app's internal files directory. getUserInfo and
 * setUserInfo map each profile field to its own string key. logOut wipes that preference file and
 * deletes the cached avatar. getAvatar tries the cached file first, then a download from the
 * server path stored under the avatar key, then a bundled default drawable, while saveAvatar
 * writes the file that getAvatar reads first.
 */
package com.alviria.nynn.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alviria.nynn.R;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserStore {
	private static final String USER_PREFERENCE_NAME = "user_info_preference";
	private static final String KEY_USER_NAME = "user_name";
	private static final String KEY_NICK_NAME = "nick_name";
	private static final String KEY_USER_SEX = "user_sex";
	private static final String KEY_USER_PASSWORD = "user_password";
	private static final String KEY_USER_POSITION = "user_position";
	private static final String KEY_USER_PHONE_NUMBER = "user_phonenumber";
	private static final String KEY_USER_LOCATION = "user_location";
	private static final String KEY_USER_ID = "user_id";
	
	private static final String KEY_USER_AVATAR = "user_avatar";
	private static final String KEY_USER_LOGIN_STATE = "user_login_state";

	private static String DEFAULT_AVATAR_FILE_NAME = "avatar.png";
	/**
	 * Static, and set by each constructor from the context's files directory, so all instances
	 * share the path written by the most recent constructor.
	 */
	private static String DEFAULT_AVATAR_PATH;

	private Context mContext;
	private SharedPreferences mUserPrference;

	public UserStore(Context context) {
		mContext = context;
		mUserPrference = context.getSharedPreferences(USER_PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		Log.d("WANG", "path="+context.getFilesDir());
		DEFAULT_AVATAR_PATH = context.getFilesDir() + File.separator + DEFAULT_AVATAR_FILE_NAME;
	}

	/**
	 * Every field is read with an empty-string default, so a user never saved, or one read after
	 * logOut, comes back with all fields equal to "" rather than null.
	 */
	public User getUserInfo() {
		User userInfo = new User();
		String userName = mUserPrference.getString(KEY_USER_NAME, "");
		String nickName = mUserPrference.getString(KEY_NICK_NAME, "");
		String userSex = mUserPrference.getString(KEY_USER_SEX, "");
		String password = mUserPrference.getString(KEY_USER_PASSWORD, "");
		String position = mUserPrference.getString(KEY_USER_POSITION, "");
		String phoneNumber = mUserPrference.getString(KEY_USER_PHONE_NUMBER, "");
		String location = mUserPrference.getString(KEY_USER_LOCATION, "");
		String userId = mUserPrference.getString(KEY_USER_ID, "");
		String userAvatar = mUserPrference.getString(KEY_USER_AVATAR, "");
		userInfo.setUserName(userName);
		userInfo.setNickName(nickName);
		userInfo.setSex(userSex);
		userInfo.setPassword(password);
		userInfo.setPosition(position);
		userInfo.setPhoneNumber(phoneNumber);
		userInfo.setLocation(location);
		userInfo.setUserId(userId);
		userInfo.setAvatar(userAvatar);
		return userInfo;
	}

	/**
	 * All nine fields go into one editor and are written by a single synchronous commit; a null
	 * field value makes putString remove that key, so the next getUserInfo returns "" for it.
	 */
	public void setUserInfo(User userInfo) {
		SharedPreferences.Editor editor = mUserPrference.edit();
		editor.putString(KEY_USER_NAME, userInfo.getUserName());
		editor.putString(KEY_NICK_NAME, userInfo.getNickName());
		editor.putString(KEY_USER_SEX, userInfo.getSex());
		editor.putString(KEY_USER_PASSWORD, userInfo.getPassword());
		editor.putString(KEY_USER_POSITION, userInfo.getPosition());
		editor.putString(KEY_USER_PHONE_NUMBER, userInfo.getPhoneNumber());
		editor.putString(KEY_USER_LOCATION, userInfo.getLocation());
		editor.putString(KEY_USER_ID, userInfo.getUserId());
		editor.putString(KEY_USER_AVATAR, userInfo.getAvatar());
		editor.commit();
	}

	/**
	 * The login flag is stored apart from the profile fields, so setUserInfo never changes it.
	 */
	public void setLoginState(boolean state) {
		SharedPreferences.Editor editor = mUserPrference.edit();
		editor.putBoolean(KEY_USER_LOGIN_STATE, state);
		editor.commit();
	}

	public boolean hasLoginState(){
		// Defaults to false, so a fresh install or a store cleared by logOut reads as logged out.
		return mUserPrference.getBoolean(KEY_USER_LOGIN_STATE, false);
	}

	public boolean logOut() {
		SharedPreferences.Editor editor = mUserPrference.edit();
		// clear() drops every key in this preference file, including the login flag, once the
		// commit below runs.
		editor.clear();
		File file = new File(DEFAULT_AVATAR_PATH);
		if (file.exists()) {
			file.delete();
		}
		// The returned value is the commit result only; it says nothing about whether the avatar
		// file was deleted.
		return editor.commit();
	}
	
	public Bitmap getAvatar() {
		File file = new File(DEFAULT_AVATAR_PATH);
		Bitmap bitmap = null;
		// Fallback order: cached file, then network download, then the bundled default image.
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(DEFAULT_AVATAR_PATH);
		} else if((!mUserPrference.getString(KEY_USER_AVATAR, "").equals(""))&&(mUserPrference.getString(KEY_USER_AVATAR, "")!=null)){
				try {
					// The stored avatar value is appended to the base URL; the downloaded bitmap
					// is not written to the cache here, so it is fetched again on every call until
					// saveAvatar stores one.
					bitmap = BusinessUtil.getImageFromNet(BaseURL.Base_Url + mUserPrference.getString(KEY_USER_AVATAR, ""));
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception during the download falls back to the same default drawable as
					// the no-avatar case.
					bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_avatar_default_1);
				}
		} else {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_avatar_default_1);
		}
		return bitmap;
	}
	
	/**
	 * Overwrites the cached file as JPEG at quality 80 even though its name ends in .png;
	 * BitmapFactory detects the format from the file's content, so getAvatar still decodes it.
	 */
	public void saveAvatar(Bitmap bitmap) {
		File path = new File(DEFAULT_AVATAR_PATH);
		try {
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(path));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
