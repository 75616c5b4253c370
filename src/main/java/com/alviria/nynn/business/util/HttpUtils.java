/*
 * Reports the device's current connectivity from the active network in ConnectivityManager, either
 * as a transport code or as a plain connected flag.
 */
package com.alviria.nynn.business.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class HttpUtils {
	
	private final static String TAG = "HttpUtils";
	public static final int TYPE_MOGILE = 0;
    public static final int TYPE_WIFI = 1;
    
    /*获取网络的类型，WIFI或MOBILE*/
	public static int getNetworkType(Context context){
        int result = -1;
        ConnectivityManager mConnectManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = mConnectManager.getActiveNetworkInfo();
        // Null info means there is no active network. A network that exists but is not connected,
        // or that uses any transport other than Wi-Fi or mobile, leaves result at -1, so callers
        // must treat -1 as having no usable Wi-Fi or mobile link.
        if (netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI){
        	result = TYPE_WIFI;
        }else if(netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_MOBILE){
        	result = TYPE_MOGILE;
        }
        Log.d("ALVIRIA", "HttpUtils------>getNetworkType,result = " + result);
        return result;
	}
	
	/*获取手机是否联网*/
	public static boolean getNetworkConnected(Context context){
		boolean result = false;
		ConnectivityManager mConnectManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = mConnectManager.getActiveNetworkInfo();
        // Unlike getNetworkType, any connected transport counts here, so this can return true
        // while getNetworkType returns -1.
        if (netInfo != null && netInfo.isConnected()){
        	result = true;
        }
        Log.d("ALVIRIA", "HttpUtils------>getNetworkConnected,result = " + result);
        return result;
	}
	
}
