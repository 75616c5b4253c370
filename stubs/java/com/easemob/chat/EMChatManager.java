/*
 * Stand-in for the Easemob chat SDK's com.easemob.chat.EMChatManager (2.x), which can't be had
 * here: a plain sign-in stand-in. login reports success for what it is given (on the caller's
 * thread, which the app's callers keep off the main thread); the signed-in user and nick are kept.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

public class EMChatManager {

	private static final EMChatManager INSTANCE = new EMChatManager();

	private String currentUser;
	private String currentNick = "";

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public synchronized void login(String user, String password, EMCallBack callback) {
		if (user == null || user.length() == 0) {
			callback.onError(-1, "no user");
			return;
		}
		currentUser = user;
		callback.onSuccess();
	}

	public void loadAllConversations() {
	}

	public synchronized boolean updateCurrentUserNick(String nick) {
		currentNick = nick;
		return true;
	}

	public synchronized void logout() {
		currentUser = null;
		currentNick = "";
	}
}
