/*
 * Stand-in for Sina Weibo SDK's com.sina.weibo.sdk.api.share.BaseResponse, which can't be had
 * here: the answer to a share request (error code and message).
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;

	public BaseResponse() {
	}

	public BaseResponse(int errCode, String errMsg) {
		this.errCode = errCode;
		this.errMsg = errMsg;
	}
}
