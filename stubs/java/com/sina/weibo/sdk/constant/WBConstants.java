/*
 * Stand-in for Sina Weibo SDK's com.sina.weibo.sdk.constant.WBConstants, which can't be had
 * here: the answer codes and the extras a share's answer is carried in.
 */
package com.sina.weibo.sdk.constant;

public class WBConstants {

	public static class ErrorCode {
		public static final int ERR_OK = 0;
		public static final int ERR_CANCEL = 1;
		public static final int ERR_FAIL = 2;
	}

	public static class Response {
		public static final String ERRCODE = "_weibo_resp_errcode";
		public static final String ERRMSG = "_weibo_resp_errstr";
	}
}
