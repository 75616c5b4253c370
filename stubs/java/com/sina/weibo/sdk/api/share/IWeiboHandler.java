/*
 * Stand-in for Sina Weibo SDK's com.sina.weibo.sdk.api.share.IWeiboHandler, which can't be had
 * here: the handler a share's answer is given to.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResponse);
	}
}
