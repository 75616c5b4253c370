/*
 * A thin front end for network work. Every method forwards to the object that
 * NetManager.getInstance() returns, so all NetClient instances drive that one manager.
 */
package com.bravimex.weather3.core.service;

import android.content.Context;
import android.location.LocationManager;

public class NetClient {
    private static final String TAG = "NetClient";

    private Context mContext;

    private LocationManager mLocationManager;

    private NetManager mNetManager;

    public NetClient() {
        mNetManager = NetManager.getInstance();
    }

    public NetClient(Context context) {
        mContext = context;

        mNetManager = NetManager.getInstance();
    }

    /**
     * The context given here goes to the manager; the constructor's context is only kept in a
     * field.
     */
    public void init(Context context){
        mNetManager.init(context);
    }

    public void setOption(NetOption option) {
        mNetManager.setOption(option);
    }

    public void registerNetListener(NetListener listener) {
        mNetManager.registerNetListener(listener);
    }

    public boolean start() {
        return mNetManager.start();
    }

    public boolean stop(int errorCode) {
        return mNetManager.stop(errorCode);
    }
}
