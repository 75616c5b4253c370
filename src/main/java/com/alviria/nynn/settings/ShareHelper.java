package com.alviria.nynn.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.alviria.nynn.R;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * Shares a text: by SMS through the system's SMS screen, to QQ and WeChat through a send intent
 * to their app, to Weibo through the Weibo SDK. The calls without arguments share the app's
 * recommendation text (RecommendActivity); the others the given news text (NewsCommentActivity).
 */
public class ShareHelper {
	private static final String TAG = "ShareHelper";

	public static final String QQ_PACKAGE = "com.tencent.mobileqq";
	public static final String WEIXIN_PACKAGE = "com.tencent.mm";
	private static final String WEIBO_APP_KEY = "nynn";

	private final Activity mActivity;
	private IWeiboShareAPI mWeiboShareAPI;

	public ShareHelper(Activity activity) {
		mActivity = activity;
	}

	private String recommendText() {
		return mActivity.getString(R.string.share_app_text);
	}

	public void sendSMS() {
		sendSMS(recommendText());
	}

	/** Opens the system's SMS screen with the text. */
	public void sendSMS(String content) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", content);
		start(intent);
	}

	public void sendQQ() {
		sendQQ(recommendText(), null);
	}

	/** Sends the title and the link to the QQ app. */
	public void sendQQ(String title, String url) {
		sendTo(QQ_PACKAGE, url == null ? title : title + "\n" + url);
	}

	public void sendWeixin() {
		sendWeixin(recommendText());
	}

	/** Sends the text to the WeChat app. */
	public void sendWeixin(String content) {
		sendTo(WEIXIN_PACKAGE, content);
	}

	/** Shares the text on Weibo; the answer comes to the activity when it is an IWeiboHandler.Response. */
	public void sendWeibo(String content) {
		weibo().sendRequest(mActivity, content);
	}

	/** Hands a Weibo answer that came back in a new intent to the activity. */
	public void handleWeiboResponse(Intent intent) {
		if (mActivity instanceof IWeiboHandler.Response) {
			weibo().handleWeiboResponse(intent, (IWeiboHandler.Response) mActivity);
		}
	}

	private IWeiboShareAPI weibo() {
		if (mWeiboShareAPI == null) {
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mActivity, WEIBO_APP_KEY);
			mWeiboShareAPI.registerApp();
		}
		return mWeiboShareAPI;
	}

	private void sendTo(String pkg, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.setPackage(pkg);
		start(intent);
	}

	private void start(Intent intent) {
		try {
			mActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "no app for " + intent);
			Toast.makeText(mActivity, R.string.share_no_app, Toast.LENGTH_SHORT).show();
		}
	}
}
