/*
 * Stand-in for the Easemob chat SDK's com.easemob.chat.EMGroupManager (2.x), which can't be had
 * here: only the members the app calls; there are no groups to load.
 */
package com.easemob.chat;

public class EMGroupManager {

	private static final EMGroupManager INSTANCE = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	public void loadAllGroups() {
	}
}
