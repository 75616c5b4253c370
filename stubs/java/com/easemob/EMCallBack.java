/*
 * Stand-in for the Easemob chat SDK's com.easemob.EMCallBack (2.x), which can't be had here:
 * the callback of an asynchronous chat call, with only the members the app calls.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
