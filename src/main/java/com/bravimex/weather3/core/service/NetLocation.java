/*
 * Obtains a device location for NetManager and reports the outcome by posting messages to that
 * manager's handler. startLocation resets the attempt count and calls doLocation, which registers
 * a listener and queues either a 10 s timeout or a 30 s retry on a private handler. A fix, a
 * timeout, exhausted retries or a disabled provider each post a message. stopLocation removes the
 * listener and any pending timers. The handler is created in the constructor, so the object must
 * be built on a thread that has a Looper.
 */
package com.bravimex.weather3.core.service;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

public class NetLocation {
    private static final String TAG = "NetLocation";

    private final     Context                   mContext;
    private final     LocationManager           mLocationManager;

    private           Criteria                  mCriteria;

    public  static final int MINUTE = 60*1000;

    /**
     * Passed to requestLocationUpdates as the minimum interval between updates (one minute) and
     * the minimum movement (200 m).
     */
    private long LOCATION_UPDATES_MIN_TIME  = MINUTE;       //MILLSECOND
    private long LOCATION_UPDATES_MIN_DISTANCE = 200;       //METER

    private NetManager.NetManagerHandler       mNetManagerHandler;

    /**
     * Counts attempts since the last startLocation; doLocation increments it before each request.
     */
    private int mRetryTimes;

    NetLocation(Context context) {
        mContext = context;
        mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        mNetManagerHandler = NetManager.getInstance().getNetManagerHandler();

        mCriteria = initCriteria();

        mHandler = new MyHandler();
    }

    /**
     * checking whether the location is enabled
     *
     * @return location enabled
     */
    public boolean isLocationEnabled(){
        // An unset or empty LOCATION_PROVIDERS_ALLOWED value means no location provider is allowed.
        boolean isLocationEnabled = !TextUtils.isEmpty(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));

        Log.d(TAG, "isLocationEnabled: " + isLocationEnabled);

        return isLocationEnabled;
    }

    private static final int MSG_LOCATE_RETRY   = 1001;
    private static final int MSG_LOCATE_TIMEOUT = 1002;

    /**
     * Retry mode waits 30 s per attempt before trying again, while single-shot mode gives up after
     * 10 s.
     */
    private static final int MSG_LOCATE_RETRY_DELAY   = 30*1000;
    private static final int MSG_LOCATE_NORETRY_DELAY = 10*1000;

    private MyHandler                      mHandler;

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Message m;
            switch (msg.what) {
                case MSG_LOCATE_TIMEOUT:
                    // The timeout ends the single attempt and reports a location error; no retry
                    // follows.
                    stopLocation();
                    m = new Message();
                    m.what = NetManager.MSG_LOCATION_ERROR;
                    mNetManagerHandler.sendMessage(m);
                    break;
                case MSG_LOCATE_RETRY:
                    Log.d(TAG, "MSG_LOCATE_RETRY");
                    stopLocation();
                    // startLocation makes attempt 1, and retries run while the count is 1 to 9.
                    // That gives 10 attempts in all, and the error is posted about 300 s after the
                    // start if none yields a fix.
                    if (mRetryTimes < 10) {
                        Log.d(TAG, "MSG_LOCATE_RETRY mRetryTimes=" + mRetryTimes);
                        doLocation(true);
                    } else {
                        Log.d(TAG, "MSG_LOCATE_RETRY > 10 times error!");
                        m = new Message();
                        m.what = NetManager.MSG_LOCATION_ERROR;
                        mNetManagerHandler.sendMessage(m);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void doLocation(boolean isRetry) {
        mRetryTimes++;

        // Get the best Provider. try NETWORK_PROVIDER first
        String provider;
        // Uses the network provider whenever it is enabled; otherwise GPS is requested without
        // checking whether GPS itself is enabled.
        boolean isNetworkProviderEnable = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isNetworkProviderEnable == true) {
            Log.d(TAG, "BestProvider: provider = NETWORK_PROVIDER");
            provider = LocationManager.NETWORK_PROVIDER;
        }
        else {
            Log.d(TAG, "BestProvider: provider = GPS_PROVIDER");
            provider = LocationManager.GPS_PROVIDER;
        }

        mLocationManager.requestLocationUpdates(provider, LOCATION_UPDATES_MIN_TIME, LOCATION_UPDATES_MIN_DISTANCE, locationListener);

        // Exactly one of the two timers is queued per attempt. Retries pass true again, so a retry
        // chain stays in retry mode.
        if (isRetry) {
            Log.d(TAG, "MSG_LOCATE_RETRY");
            mHandler.sendEmptyMessageDelayed(MSG_LOCATE_RETRY, MSG_LOCATE_RETRY_DELAY);
        } else {
            Log.d(TAG, "MSG_LOCATE_TIMEOUT");
            mHandler.sendEmptyMessageDelayed(MSG_LOCATE_TIMEOUT, MSG_LOCATE_NORETRY_DELAY);
        }
    }

    /**
     * Resets the counter so each new request gets its full ten attempts; calling doLocation alone
     * would keep counting from earlier attempts.
     */
    public void startLocation(boolean isRetry) {
        mRetryTimes = 0;

        doLocation(isRetry);
    }

    /**
     * Sets fine accuracy and low power, with no altitude, bearing or cost allowed. doLocation
     * chooses its provider by name, not from these criteria.
     */
    private Criteria initCriteria() {
        Criteria c = new Criteria();
        c.setAccuracy(Criteria.ACCURACY_FINE);
        c.setAltitudeRequired(false);
        c.setBearingRequired(false);
        c.setCostAllowed(false);
        c.setPowerRequirement(Criteria.POWER_LOW);
        return c;
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {

            Log.d(TAG, "onLocationChanged: location = " + location);
            
            // A null location is reported as MSG_UNKNOW instead of a fix, and stopLocation then
            // clears the pending timers.
            Message msg = new Message();
            msg.what = NetManager.MSG_UNKNOW;
            if (location != null) {
                // Message code 4 carries the located position to the manager
                msg.what = NetManager.MSG_LOCATION_OK;
                msg.obj = location;
                mHandler.removeMessages(MSG_LOCATE_RETRY);
            }
            mNetManagerHandler.sendMessage(msg);

            // Stopping after the first callback means each request delivers at most one location,
            // and it cancels that request's retry and timeout.
            stopLocation();
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            Log.d(TAG, "onStatusChanged: s = " + s + "; i = " + i);
        }

        @Override
        public void onProviderEnabled(String s) {
            Log.d(TAG, "onProviderEnabled: s = " + s);
        }

        @Override
        public void onProviderDisabled(String s) {
            Log.d(TAG, "onProviderDisabled: s = " + s);

            //Send LocationException message when the provider is disabled
            Message m = new Message();
            m.what = NetManager.MSG_LOCATION_ERROR;
            mNetManagerHandler.sendMessage(m);
        }
    };

    public void stopLocation() {
        mLocationManager.removeUpdates(locationListener);
        // A stopped request leaves no retry or timeout behind to restart it or report an error.
        mHandler.removeMessages(MSG_LOCATE_RETRY);
        mHandler.removeMessages(MSG_LOCATE_TIMEOUT);
    }
}
