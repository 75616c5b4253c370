/*
 * Collects an email address and a message and sends them, with the stored user id, to the server's
 * feedback endpoint. The action-bar button validates on the UI thread: empty email, then empty
 * content, then email format, with the first failure shown. It then starts a worker thread that
 * posts the form and switches back to the UI thread to dismiss the progress dialog. On success it
 * finishes with a toast; on failure it shows a failure toast.
 */
package com.alviria.nynn.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alviria.nynn.BaseActivity;
import com.alviria.nynn.R;
import com.alviria.nynn.login.UserStore;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;
import com.alviria.nynn.util.LoginUtil;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private TextView mSendView;
	private EditText mEmail;
	private EditText mContent;

	private String mEmailStr;
	private String mContentStr;

	private String mUserId;

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
		super.onCreate(savedInstanceState);

		setActionbarTitle(R.string.title_feedback);
		mSendView = (TextView) findViewById(R.id.action_button);
		mSendView.setText(R.string.feedback_send);
		mSendView.setOnClickListener(this);

		mEmail = (EditText) findViewById(R.id.feedback_email);
		mContent = (EditText) findViewById(R.id.feedback_content);

		UserStore userStore = new UserStore(this);
		// The user id is read once at creation; if none is stored it is "", since getUserInfo uses
		// empty defaults.
		mUserId = userStore.getUserInfo().getUserId();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_button:
			mEmailStr = mEmail.getText().toString().trim();
			mContentStr = mContent.getText().toString().trim();
			// The checks run in order and stop at the first failure, so an empty email is reported
			// even when the content is also empty.
			if (TextUtils.isEmpty(mEmailStr)) {
				Toast.makeText(this, R.string.email_is_empty,
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(mContentStr)) {
				Toast.makeText(this, R.string.content_is_empty,
						Toast.LENGTH_SHORT).show();
			} else if (!BusinessUtil.isEmail(mEmailStr)) {
				Toast.makeText(this, R.string.email_not_correct,
						Toast.LENGTH_SHORT).show();
			} else {
				mProgressDialog = ProgressDialog.show(this, this
						.getText(R.string.login_progress_title), this
						.getText(R.string.feedback_progress_content), true,
						true);
				Thread feedbackThread = new Thread(new FeedbackHandler());
				feedbackThread.start();
			}
			break;
		}
	}

	private class FeedbackHandler implements Runnable {

		public void run() {
			// The user id is inserted as stored, while the email and body go through
			// LoginUtil.formValue.
			String data = "userid=" + mUserId + "&email=" + LoginUtil.formValue(mEmailStr)
					+ "&body=" + LoginUtil.formValue(mContentStr);

			try {
				final boolean success = BusinessUtil
						.addFeedback(
								BaseURL.Base_Url + BaseURL.FeedBackRequest,
								data);
				FeedbackActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						if (success) {
							Toast.makeText(FeedbackActivity.this,
									R.string.feedback_success_toast,
									Toast.LENGTH_SHORT).show();
							FeedbackActivity.this.finish();
						} else {
							Toast.makeText(FeedbackActivity.this,
									R.string.feedback_fail_toast,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			} catch (Exception e) {
				// If addFeedback throws, no UI runnable is posted, so the progress dialog stays
				// until the user cancels it; it was created cancelable.
				e.printStackTrace();
			}
		}

	}
}
