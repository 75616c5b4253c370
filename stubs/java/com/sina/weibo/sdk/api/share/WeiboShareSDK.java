/*
 * Stand-in for Sina Weibo SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK, which can't be had
 * here: makes the share API stand-in.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI();
	}
}
