/*
 * Stand-in for Sina Weibo SDK's com.sina.weibo.sdk.api.share.IWeiboShareAPI, which can't be had
 * here (a plain share stand-in; the request carries the text only): registerApp and sendRequest
 * succeed, and the Weibo stand-in answers a share with ERR_OK, handed on the main thread to the
 * requesting activity when it is an IWeiboHandler.Response, as the real Weibo app answers through
 * a new intent. handleWeiboResponse reads such an answer from an intent.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sina.weibo.sdk.constant.WBConstants;

public class IWeiboShareAPI {

	private static final String TAG = "IWeiboShareAPI";

	public boolean registerApp() {
		return true;
	}

	public boolean sendRequest(final Activity activity, String text) {
		Log.d(TAG, "share to Weibo: " + text);
		if (activity instanceof IWeiboHandler.Response) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					((IWeiboHandler.Response) activity).onResponse(
							new BaseResponse(WBConstants.ErrorCode.ERR_OK, null));
				}
			});
		}
		return true;
	}

	/** Hands the answer carried by the intent to the handler; false when the intent carries none. */
	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		if (intent == null || handler == null || !intent.hasExtra(WBConstants.Response.ERRCODE)) {
			return false;
		}
		handler.onResponse(new BaseResponse(intent.getIntExtra(WBConstants.Response.ERRCODE,
				WBConstants.ErrorCode.ERR_FAIL), intent.getStringExtra(WBConstants.Response.ERRMSG)));
		return true;
	}
}
