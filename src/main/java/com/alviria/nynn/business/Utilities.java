/*
 * Static checks of the device's Android API level, used to choose between Lollipop and KitKat
 * system bar handling.
 */
package com.alviria.nynn.business;

import android.os.Build;

public final class Utilities {
	private static final String TAG = "Utilities";

	public static boolean isLmpOrAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isKitKatOrAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
