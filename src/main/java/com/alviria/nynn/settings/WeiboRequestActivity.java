/*
 * Sends a Weibo post as soon as it is created, using the text from the "content" extra, and shows
 * the outcome. The Weibo client answers through a new intent, which onNewIntent hands to
 * ShareHelper.handleWeiboResponse. Results delivered to onResponse produce a toast and close the
 * activity.
 */
package com.alviria.nynn.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboRequestActivity extends Activity implements IWeiboHandler.Response {

	private ShareHelper mShareHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShareHelper = new ShareHelper(this);
		String content = getIntent().getStringExtra("content");
		mShareHelper.sendWeibo(content);
	}

	@Override
	public void onResponse(BaseResponse baseResponse) {
        // Codes other than OK, cancel and fail show nothing, but the activity still finishes.
        switch (baseResponse.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, "ok", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, "cancel", Toast.LENGTH_LONG).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this, "fail Error Message: " + baseResponse.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
        finish();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mShareHelper.handleWeiboResponse(intent);
    }
}
