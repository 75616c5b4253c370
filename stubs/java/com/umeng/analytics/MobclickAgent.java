/*
 * Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent, which can't be had here: a
 * plain stand-in that lets the code run; it only logs the session hooks.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}
}
