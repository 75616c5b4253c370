/*
 * Screen that asks the server to reset the password for a username, then blocks a resend for 180
 * seconds. The button is enabled only while the trimmed name is non-empty. A click posts the name
 * on a worker thread, and the result comes back to handler as SUCCESS or FAILED. On SUCCESS a
 * Timer lowers secondsLeft once a second and posts TIME messages that show the count on the
 * button. At zero the label returns, and onDestroy cancels any running timer.
 */
package com.alviria.nynn.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alviria.nynn.BaseActivity;
import com.alviria.nynn.R;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;
import com.alviria.nynn.util.LoginUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mUserName;
	private Button mOkButton;
	/**
	 * Message codes that handler switches on.
	 */
	private int SUCCESS = 1;
	private int FAILED = 0;
	private int TIME = 2;
	private Timer timer;
	private int secondsLeft = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_password);
		super.onCreate(savedInstanceState);
		setActionbarTitle(R.string.login_forget_password);
		mUserName = (EditText) findViewById(R.id.regist_user_name);
		mOkButton = (Button) findViewById(R.id.commit_button);
		mOkButton.setOnClickListener(this);
		// Stays disabled until the watcher sees a non-empty name.
		mOkButton.setEnabled(false);
		mUserName.addTextChangedListener(mWatcher);
		
		
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.commit_button) {
			// The request runs off the main thread; its result reaches the UI only through
			// handler.
			new Thread(new Runnable() {

				@Override
				public void run() {

					String data = "username="
							+ LoginUtil.formValue(mUserName.getText().toString().trim());
					boolean success;
					try {
						success = BusinessUtil
								.getStateAction(BaseURL.Base_Url + BaseURL.ForgetPasswordRequest,
										data);

						Log.d("caowei", "success=" + success);
						Message message = new Message();
						if (success) {
							message.what = SUCCESS;
							
						} else {
							message.what = FAILED;
						}
						// When getStateAction throws, no message is sent, so the user sees no
						// toast.
						handler.sendMessage(message);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

	}
	@Override
	protected void onDestroy() {
		// the countdown stops with the screen
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	 /**
	  * Created during field setup on the main thread, so handleMessage runs there and may touch
	  * views.
	  */
	 Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == SUCCESS) {
				// For example, the first tick after one second shows 179 and the tick at 180
				// seconds shows 0.
				secondsLeft = 180;
				mOkButton.setEnabled(false);
				if (timer != null) {
					timer.cancel();
				}
				// Cancelling any earlier timer first keeps repeated successes from running two
				// countdowns.
				timer = new Timer();
				// count down once per second and report the remaining seconds
				timer.schedule(new TimerTask() {
					
					

					@Override
					public void run() {
						Message msg = new Message();
						msg.what = TIME;
						// Runs on the Timer thread; only the posted message touches the UI.
						secondsLeft--;
						msg.obj=secondsLeft;
						// Values below zero are not posted, so 0 is the last one shown.
						if(secondsLeft>=0){
							handler.sendMessage(msg);
						}
						
					}
				}, 1000, 1000);
				Toast.makeText(ForgetPasswordActivity.this, R.string.getMessage, Toast.LENGTH_LONG).show();
			}else if(msg.what==TIME){
				mOkButton.setText(msg.obj.toString());
				mOkButton.setEnabled(false);
				// At zero the original label returns, and the button is enabled only if a name is
				// present; the timer then stops.
				if(msg.obj  == (Integer)0){
					mOkButton.setText(R.string.setting_password_confirm);
					if( TextUtils.isEmpty(mUserName.getText().toString().trim()) ){
						mOkButton.setEnabled(false);
						}else{
							mOkButton.setEnabled(true);
						}
					timer.purge();
					timer.cancel();
				}
				
			}	
			else {
				// Reached for FAILED and any other code.
				Toast.makeText(ForgetPasswordActivity.this, R.string.tryAgain, Toast.LENGTH_LONG).show();
			}

		}

	};
	private TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (TextUtils.isEmpty(s.toString().trim())) {
				mOkButton.setEnabled(false);
			} else {
				mOkButton.setEnabled(true);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The check on the text after the edit decides the button's final state.
			if (TextUtils.isEmpty(s.toString().trim())) {
				mOkButton.setEnabled(false);
			} else {
				mOkButton.setEnabled(true);
			}
		}
	};

}
