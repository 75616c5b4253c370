/*
 * Lets the user change their password. The typed current password must match the one stored
 * locally by UserStore, all three fields must be filled in, and the two new entries must agree. A
 * worker thread then posts the new password with the stored user id to the server. On a reply of
 * 1, the new password is saved back into UserStore and the activity finishes; otherwise a failure
 * toast is shown, and in both cases the progress dialog is dismissed on the UI thread.
 */
package com.alviria.nynn.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alviria.nynn.BaseActivity;
import com.alviria.nynn.R;
import com.alviria.nynn.login.User;
import com.alviria.nynn.login.UserStore;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.LoginUtil;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mOriginPassword;
	private EditText mNewPassword;
	private EditText mNewPasswordConfirm;
	private Button mConfirmButton;

	private String mOriginPasswordStr;
	private String mNewPasswordStr;
	private String mNewPasswordConfirmStr;

	private ProgressDialog mProgressDialog;
	private UserStore mUserStore;
	
	private String oldPasswordStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_change_password);
		super.onCreate(savedInstanceState);
		
		mUserStore = new UserStore(this);

		setActionbarTitle(R.string.title_change_password);

		initViews();
	}

	private void initViews() {
		mOriginPassword = (EditText) findViewById(R.id.origin_password);
		mNewPassword = (EditText) findViewById(R.id.new_password);
		mNewPasswordConfirm = (EditText) findViewById(R.id.new_password_confirm);
		mConfirmButton = (Button) findViewById(R.id.change_password_button);
		mConfirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both the stored password and each entry are trimmed, so leading or trailing spaces never
		// cause a mismatch. With no stored password, the stored value is "", so an empty
		// current-password field passes this check and is then caught by the empty-input check.
		oldPasswordStr=mUserStore.getUserInfo().getPassword().trim();
		mOriginPasswordStr = mOriginPassword.getText().toString().trim();
		mNewPasswordStr = mNewPassword.getText().toString().trim();
		mNewPasswordConfirmStr = mNewPasswordConfirm.getText().toString()
				.trim();
		switch (v.getId()) {
		case R.id.change_password_button:
			// The current-password check comes first, so a mismatch shows its message even when
			// the other fields are empty.
			if(!mOriginPasswordStr.equals(oldPasswordStr)){
				Toast.makeText(this, R.string.setting_password_origin_wrong, Toast.LENGTH_LONG).show();
			}else{
			if (LoginUtil.noInput(mOriginPasswordStr)
					|| LoginUtil.noInput(mNewPasswordStr)
					|| LoginUtil.noInput(mNewPasswordConfirmStr)) {
				Toast.makeText(this, R.string.regist_must_input_hint,
						Toast.LENGTH_SHORT).show();
				break;
			}
			
			if (!mNewPasswordStr.equals(mNewPasswordConfirmStr)) {
				Toast.makeText(this, R.string.regist_passsword_noequal,
						Toast.LENGTH_SHORT).show();
				break;
			} else {
				// The last two arguments make the dialog indeterminate and cancelable.
				mProgressDialog = ProgressDialog.show(this,
						getText(R.string.login_progress_title),
						getText(R.string.change_pwd_progress_content), true,
						true);
				Thread changeThread = new Thread(new ChangePasswordHandler());
				changeThread.start();
			}
			}
			break;
		}
	}

	private class ChangePasswordHandler implements Runnable {
		public void run() {
			// Runs on the worker thread because changePassword() makes the network request.
			final boolean changePassword = changePassword();
			if (changePassword) {
				// the new password is the one the next check (and the next login) compares with
				User user = mUserStore.getUserInfo();
				user.setPassword(mNewPasswordStr);
				mUserStore.setUserInfo(user);
				// finish() is called before the UI runnable is posted; the runnable still runs and
				// dismisses the dialog.
				ChangePasswordActivity.this.finish();
			}
			ChangePasswordActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					if (mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
					if (!changePassword) {
						Toast.makeText(ChangePasswordActivity.this,
								R.string.login_failed_toast, Toast.LENGTH_SHORT)
								.show();
					}
				}
			});
		}
	}

	private boolean changePassword() {
		String path = BaseURL.Base_Url + BaseURL.PasswordChangeRequest;
		// The new password is read from the field again, trimmed, and passed through
		// LoginUtil.formValue; the user id is appended as stored.
		String data = "password="
				+ LoginUtil.formValue(mNewPassword.getText().toString().trim())
				+ "&userid=" + mUserStore.getUserInfo().getUserId().trim();
		int passwordChange = 0;
		passwordChange = BaseURL.init(path, data);
		// Only a return value of exactly 1 counts as success; any other value is treated as
		// failure.
		return (passwordChange == 1);
	}
}
