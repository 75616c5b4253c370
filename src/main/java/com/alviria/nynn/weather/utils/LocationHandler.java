/*
 * Relays an update signal from whatever calls handle() to a single listener held by an eagerly
 * created shared instance. Setting a new listener replaces the old one, and handle() does nothing
 * while none is set.
 */
package com.alviria.nynn.weather.utils;

import android.util.Log;

public class LocationHandler {

    private static LocationHandler instance = new LocationHandler();
    private static final String TAG = "LocationHandler";
    private Listen listen;

    public static LocationHandler getInstance(){
        return instance;
    }

    public void setListen(Listen listen) {
        Log.d(TAG, "setListen");
        this.listen = listen;
    }

    public void handle() {
        Log.d(TAG, "handle");
        if(listen != null) {
            listen.onUpdate();
        }
    }

    public static class Listen {
        public void onUpdate() {
        }
    }
}
