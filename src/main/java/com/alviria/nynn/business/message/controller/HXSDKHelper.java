package com.alviria.nynn.business.message.controller;

import android.app.NotificationManager;
import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * The app's glue around the chat SDK: one instance per process (a YnHXSDKHelper, created by the
 * Application), its notifier, and logout.
 */
public abstract class HXSDKHelper {

	private static HXSDKHelper me;

	protected Context appContext;
	private final HXNotifier notifier = new HXNotifier();

	protected HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized void onInit(Context context) {
		appContext = context.getApplicationContext();
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/** Signs out of the chat service and forgets the session's data; the callback may be null. */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout();
		onLogout();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** What a subclass forgets at logout. */
	protected void onLogout() {
	}

	/** The chat notifications in the status bar: reset() takes them away. */
	public class HXNotifier {
		public static final int NOTIFY_ID = 341;

		public void reset() {
			if (appContext != null) {
				NotificationManager manager = (NotificationManager) appContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(NOTIFY_ID);
			}
		}
	}
}
