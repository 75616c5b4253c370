package com.alviria.nynn.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

/**
 * Tints the system bars, after jgilfelt's SystemBarTint (Apache-2.0), cut down to the members the
 * app calls. The app runs on API 21 and later, where the window colours the bars itself.
 */
public class SystemBarTintManager {

	private final Window mWindow;
	private boolean mStatusBarTintEnabled;
	private boolean mNavBarTintEnabled;

	public SystemBarTintManager(Activity activity) {
		mWindow = activity.getWindow();
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarTintEnabled = enabled;
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		mNavBarTintEnabled = enabled;
	}

	public void setStatusBarTintColor(int color) {
		if (mStatusBarTintEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mWindow.setStatusBarColor(color);
		}
	}
}
