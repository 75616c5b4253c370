/*
 * Keeps app settings in a private SharedPreferences file holding only the OTA flag, written with
 * setOTA and read with getOTA.
 */
package com.alviria.nynn.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
	
	private static final String SETTING_PREFERENCE_NAME = "setting_info_preference";
	
	private static final String SETTING_KEY_OTA = "key_ota";
	
	private Context mContext;
	
	private SharedPreferences mSettingPreference;
	
	public Settings(Context context) {
		mContext = context;
		mSettingPreference = context.getSharedPreferences(SETTING_PREFERENCE_NAME, Context.MODE_PRIVATE);
	}
	
	public void setOTA(boolean enable) {
		SharedPreferences.Editor editor = mSettingPreference.edit();
		editor.putBoolean(SETTING_KEY_OTA, enable);
		// commit writes synchronously on the calling thread; its success flag is ignored.
		editor.commit();
	}
	
	public boolean getOTA() {
		// Returns false when the flag was never set.
		return mSettingPreference.getBoolean(SETTING_KEY_OTA, false);
	}
}
