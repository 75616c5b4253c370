/*
 * Reads user preferences from the default SharedPreferences under the keys declared here:
 * notification, Wi-Fi-only and auto-update switches, audio effect, and temperature unit. The
 * stored unit value is an index string into two string-array resources, and the unit lookups map
 * it to its display entry. convertTemp2C rewrites a temperature only when the Fahrenheit value is
 * stored. The class also repeats connectivity checks like those in CommonUtils.
 */
package com.alviria.nynn.weather.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.alviria.nynn.R;

public class Settings {
	public static final String KEY_SETTINGS_NOTIFICATION = "settings_notification";
	public static final String KEY_TEMPERATURE_UNIT = "settings_temperature_unit";
	public static final String KEY_WIFI_UPDATE = "settings_wifi_update";
	public static final String KEY_AUTO_UPDATE = "settings_auto_update";
	public static final String KEY_APP_UPGRADE = "settings_app_upgrade";
	public static final String KEY_AUDIO_EFFECT = "settings_audio_effect";

	/**
	 * Stored unit values; the unit lookups parse them as indexes into the entries array, so "0"
	 * selects the first entry.
	 */
	public static final String TEMPERATURE_UNIT_VALUE_CELSIUS = "0";
	public static final String TEMPERATURE_UNIT_VALUE_FAHRENHEIT = "1";

	public static final String UPGRADE_APP_KEY = "com.bravimex.weather3";

    private static String[] getTempUnitEntries(Context context) {
        Resources res = context.getResources();
        return res.getStringArray(R.array.temperature_unit_entries);
    }

    private static String[] getTempUnitValues(Context context) {
        Resources res = context.getResources();
        return res.getStringArray(R.array.temperature_unit_values);
    }	

    public static boolean getCurrNotification(SharedPreferences sharedPrefs) {
        return sharedPrefs.getBoolean(Settings.KEY_SETTINGS_NOTIFICATION, false);
    }

    public static String getCurrTempUnitValue(Context context) {
        String[] tempUnitValues = getTempUnitValues(context);
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With nothing stored, the first element of the values array is returned as the default.
        return sharedPrefs.getString(Settings.KEY_TEMPERATURE_UNIT, tempUnitValues[0]);
    }

    public static String getCurrTempUnitEntry(Context context) {
        String[] tempUnitEntries = getTempUnitEntries(context);
        String value = getCurrTempUnitValue(context);
        // The stored value must parse as an int inside the entries array's bounds; anything else
        // throws NumberFormatException or ArrayIndexOutOfBoundsException.
        int i = Integer.valueOf(value);
        return tempUnitEntries[i];
    }

    public static String getTempUnitEntry(Context context, String value) {
        String[] tempUnitEntries = getTempUnitEntries(context);
        // Same index mapping for a caller-supplied value, e.g. "1" returns the second entry.
        int i = Integer.valueOf(value);
        return tempUnitEntries[i];
    }

    public static boolean getCurrWifiUpdate(SharedPreferences sharedPrefs) {
        return sharedPrefs.getBoolean(Settings.KEY_WIFI_UPDATE, false);
    }

    /**
     * Same key and default as getCurrWifiUpdate, but reads the default preferences from a Context.
     */
    public static boolean isOnlyWifi(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPrefs.getBoolean(Settings.KEY_WIFI_UPDATE, false);
    }

    public static boolean isAudioEffect(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Audio effect and auto update default to on when unset, while the notification and
        // Wi-Fi-only switches default to off.
        return sharedPrefs.getBoolean(Settings.KEY_AUDIO_EFFECT, true);
    }

    public static boolean isAutoUpdate(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        return sharedPrefs.getBoolean(Settings.KEY_AUTO_UPDATE, true);
    }

    public static boolean getCurrAudioEffect(SharedPreferences sharedPrefs) {
        return sharedPrefs.getBoolean(Settings.KEY_AUDIO_EFFECT, true);
    }

    public static String convertTemp2C(String temp, Context context) {
    	String tempret = temp;
    	// Only when the stored unit is "1" is the input changed; in every other case, including no
    	// stored value, the string comes back as given.
    	if(TEMPERATURE_UNIT_VALUE_FAHRENHEIT.equals(getCurrTempUnitValue(context))){
    		float raw = Float.valueOf(temp);
    		// Applies the Celsius-to-Fahrenheit formula, then truncates toward zero: "25" gives
    		// 77.0 → "77", and "-3.5" gives 25.7 → "25"; a non-numeric string throws
    		// NumberFormatException.
    		raw = raw * 9.0f / 5.0f + 32.0f;
    		tempret = String.valueOf((int)raw);
    	}
    	
    	return tempret;
    }
    
	public static boolean isNetWorkConnected(Context context) {
		boolean ret = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Since ret starts false, this equals the expression alone: the active network must be
		// present, available and in the CONNECTED state.
		ret |= netInfo != null && netInfo.isAvailable() && netInfo.getState() == NetworkInfo.State.CONNECTED;
        return ret;
	}


    public static boolean isWifiEnabled(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // Same test as CommonUtils.isWifiEnabled: true only when the active network is Wi-Fi and
        // connected.
        if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED
                && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }
}
