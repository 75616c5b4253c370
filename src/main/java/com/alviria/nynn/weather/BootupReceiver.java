/*
 * Keeps the located-city weather update running from two system broadcasts. After boot it
 * schedules LocationUpdateService on a repeating alarm. On a connectivity change it starts that
 * service once, but only when the device is connected and no located city is stored yet.
 */
package com.alviria.nynn.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class BootupReceiver extends BroadcastReceiver {

    private static final String TAG = "BootupReceiver";
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, so the alarm starts the service every 30 minutes.
     */
    private static final int UPDATE_LOCATION_INTERVAL = 30 * 60 * 1000;
    private AlarmManager mAlarmManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "action=" + action);
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            startLocationService(context);
        }
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (isNetWorkConnected(context)) {
                if (WeatherManager.getLocationCity(context) == null) {
                    Intent i = new Intent(context, LocationUpdateService.class);
                    context.startService(i);
                }
            }
        }
    }

    private void startLocationService(Context context) {
        Intent i = new Intent(context, LocationUpdateService.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0,
                i, 0);
        mAlarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // A trigger time of 0 lies in the past, so the first start fires at once; request code 0
        // with the same intent gives the same PendingIntent, so a repeated boot broadcast replaces
        // the alarm instead of adding a second.
        mAlarmManager.setRepeating(AlarmManager.RTC, 0,
                UPDATE_LOCATION_INTERVAL, pendingIntent);
    }

    private boolean isNetWorkConnected(Context context) {
        boolean ret = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means no active network and gives false, and a network that is
        // available but not yet CONNECTED also counts as disconnected.
        ret |= (networkInfo != null && networkInfo.isAvailable()
                && networkInfo.getState() == NetworkInfo.State.CONNECTED);
        return ret;
    }
}
