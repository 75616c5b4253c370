/*
 * Static helpers for the weather screens. They cover integer Fahrenheit/Celsius conversion and the
 * range labels built on it, and network checks through ConnectivityManager. One method colors or
 * clears the system bars and lets content draw behind them, and two others read the stored update
 * time and the app version. The methods share no state; each takes the Context or Activity it
 * needs. The broadcast action strings are only declared here.
 */
package com.alviria.nynn.weather.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alviria.nynn.R;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CommonUtils {

    private static final String TAG = "CommonUtils";

    /**
     * Intent action strings declared for other code to send and match; nothing in this class uses
     * them.
     */
    public static final String LOCATION_UPDATED_BROADCAST = "com.bravimex.weather.LOCATION_UPDATED_BROADCAST";
    public static final String AUTO_UPDATED_BROADCAST = "com.bravimex.weather.AUTO_UPDATED_BROADCAST";
    public static final String AUTO_UPDATE_BROADCAST = "com.bravimex.weather.AUTO_UPDATE_BROADCAST";
    public static final String NOTIFICATION_UPDATE_BROADCAST = "com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST";
    public static final String WIFI_ONLY_BROADCAST = "com.bravimex.weather.WIFI_ONLY_BROADCAST";

    public CommonUtils() {
    }

    /**
     * Converts both bounds with switchF2C and joins them as "low°~high°"; for example (50, 77)
     * gives 10 and 25, so "10°~25°".
     */
    public static String getTempLHByCelsius(int tempMin, int tempMax) {
        int tmpResLow = CommonUtils.switchF2C(tempMin);
        int tmpResHigh = CommonUtils.switchF2C(tempMax);
        return "" + tmpResLow + "°" + "~" + tmpResHigh + "°";
    }

    /**
     * Mirror of the method above using switchC2F: (10, 25) gives 50 and 77, so "50°~77°".
     */
    public static String getTempLHByFahrenheit(int tempMin, int tempMax) {
        int tmpResLow = CommonUtils.switchC2F(tempMin);
        int tmpResHigh = CommonUtils.switchC2F(tempMax);
        return "" + tmpResLow + "°" + "~" + tmpResHigh + "°";
    }

    public static int switchF2C(int tf) {
        // The cast truncates toward zero, so 100 gives 68 / 1.8 = 37.7 → 37, and 0 gives -17.7 →
        // -17 rather than -18.
        return (int)((tf - 32) / 1.8);
    }

    public static int switchC2F(int tc) {
        // Also truncated toward zero: 37 gives 98.6 → 98, and -21 gives -5.8 → -5.
        return (int)(1.8 * tc  + 32);
    }

    public static boolean isNetworkOpen(final Context context) {

        ConnectivityManager connectivity = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only availability is checked here, not whether the network is connected; with no active
        // network the result is false.
        if (connectivity.getActiveNetworkInfo() != null) {
            return connectivity.getActiveNetworkInfo().isAvailable();
        } else {
            return false;
        }
    }

    public static boolean isWifiEnabled(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // True only when the active network is Wi-Fi and in the CONNECTED state; a Wi-Fi link that
        // is not the active network gives false.
        if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED
                && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }


    public static void setupTransparentSystemBarsForLmp(Activity activity) {
        try {
            // Resolved by reflection; a missing field or method is logged and skipped
            Field drawsSysBackgroundsField = WindowManager.LayoutParams.class
                    .getField("FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS");
            // This flag lets the window paint the bar backgrounds itself, which the two color
            // setters below rely on; the translucent flags are cleared because they would keep
            // those colors from showing.
            activity.getWindow().addFlags(drawsSysBackgroundsField.getInt(null));
            activity.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            Method navigationColorSetter = Window.class
                    .getDeclaredMethod("setNavigationBarColor", int.class);
            // A zero ARGB value has zero alpha, so the navigation bar becomes fully transparent.
            navigationColorSetter.invoke(activity.getWindow(), 0x00000000);

            Method statusColorSetter = Window.class
                    .getDeclaredMethod("setStatusBarColor", int.class);
            // The status bar instead takes the action bar color, so it blends with the screen
            // header rather than turning transparent.
            statusColorSetter.invoke(activity.getWindow(),
                    activity.getResources().getColor(com.alviria.nynn.R.color.actionbar_background));
        } catch (final NoSuchFieldException e) {
            Log.w(TAG, "NoSuchFieldException while setting up transparent bars");
        } catch (final NoSuchMethodException e) {
            Log.w(TAG, "NoSuchMethodException while setting up transparent bars");
        } catch (final IllegalAccessException e) {
            Log.w(TAG, "IllegalAccessException while setting up transparent bars");
        } catch (final IllegalArgumentException e) {
            Log.w(TAG, "IllegalArgumentException while setting up transparent bars");
        } catch (final InvocationTargetException e) {
            Log.w(TAG, "InvocationTargetException while setting up transparent bars");
        }
        // Runs after any of the caught failures too, so content is still laid out behind the
        // status and navigation bars even when the steps after the first failing one in the try
        // block were skipped.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static long getUpdateTime(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no update time has been stored yet.
        return preferences.getLong("update_time", 0);
    }

    public static String getVersion(Context context) {
        // Stays null if any exception is thrown while reading the package info or the label, so
        // callers get null instead of an exception.
        String ret = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            // Prefixes the label resource to the manifest versionName.
            ret = context.getString(R.string.version_name) + version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
