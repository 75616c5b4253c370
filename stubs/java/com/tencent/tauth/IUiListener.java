/*
 * Stand-in for the Tencent QQ open SDK's com.tencent.tauth.IUiListener, which can't be had here:
 * the listener of a QQ call, with only the members the app implements.
 */
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
