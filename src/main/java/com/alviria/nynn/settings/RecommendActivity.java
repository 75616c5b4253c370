/*
 * Offers four ways to recommend the app. SMS, QQ and WeChat go straight to ShareHelper. Weibo
 * instead opens WeiboRequestActivity with the text to share in the "content" extra, since that
 * activity sends the post and receives the Weibo client's reply.
 */
package com.alviria.nynn.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alviria.nynn.BaseActivity;
import com.alviria.nynn.R;

public class RecommendActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mSmsSend;
	private ImageView mQQSend;
	private ImageView mWeiboSend;
	private ImageView mWeixinSend;
	
	private ShareHelper mSharedHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recommend);
		super.onCreate(savedInstanceState);
		setActionbarTitle(R.string.title_recommend);
		
		// One helper for the activity's lifetime serves the SMS, QQ and WeChat buttons.
		mSharedHelper = new ShareHelper(this);
		
		mSmsSend = (ImageView) findViewById(R.id.send_sms);
		mSmsSend.setOnClickListener(this);
		
		mQQSend = (ImageView) findViewById(R.id.send_qq);
		mQQSend.setOnClickListener(this);
		
		mWeiboSend = (ImageView) findViewById(R.id.send_weibo);
		mWeiboSend.setOnClickListener(this);
		
		mWeixinSend = (ImageView) findViewById(R.id.send_weixin);
		mWeixinSend.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.send_sms:
			mSharedHelper.sendSMS();
			break;
		case R.id.send_qq:
			mSharedHelper.sendQQ();
			break;
		case R.id.send_weibo:
			// Passes a download link as the shared text; WeiboRequestActivity reads it from
			// "content".
			Intent intent = new Intent(RecommendActivity.this, WeiboRequestActivity.class);
			intent.putExtra("content", "http://download.example/app.apk");
			startActivity(intent);
			break;
		case R.id.send_weixin:
			mSharedHelper.sendWeixin();
			break;
		default:
			break;
		}
	}
	
}
