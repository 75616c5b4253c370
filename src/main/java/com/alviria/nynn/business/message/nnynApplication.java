package com.alviria.nynn.business.message;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: creates the chat helper (one YnHXSDKHelper a process), initialises
 * Universal Image Loader, and keeps the chat user and password of the session.
 */
public class nnynApplication extends Application {

	/** The signed-in user's chat nick; "" until one is known. */
	public static String currentUserNick = "";

	private static nnynApplication instance;

	private String userName;
	private String password;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		new YnHXSDKHelper().onInit(this);
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader.isInited()) {
			// a new Application in the same process (as between tests) brings its own context
			imageLoader.destroy();
		}
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
	}

	public static nnynApplication getInstance() {
		return instance;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
