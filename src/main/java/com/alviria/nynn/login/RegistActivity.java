/*
 * Registration runs in commit: it reads the trimmed fields, refuses missing required ones or
 * unequal passwords with a toast, then posts a URL-encoded form on a background thread while a
 * progress dialog blocks the screen. The answer comes back through runOnUiThread, where the dialog
 * closes and success finishes the screen. Every exit runs the overridden finish, which starts
 * LoginActivity first.
 */
package com.alviria.nynn.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alviria.nynn.BaseActivity;
import com.alviria.nynn.R;
import com.alviria.nynn.settings.DisclaimerActivity;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;
import com.alviria.nynn.util.LoginUtil;

/**
 * Registers a new account: account, password twice, phone, email (required) and nick name. The
 * login screen closes itself before opening this one, so leaving this screen, by success or
 * back, opens the login screen again.
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

	private EditText mUserName;
	private EditText mPassword;
	private EditText mPasswordConfirm;
	private EditText mPhoneNumber;
	private EditText mEmail;
	private EditText mNickName;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_regist);
		super.onCreate(savedInstanceState);
		setActionbarTitle(R.string.title_regist);

		mUserName = (EditText) findViewById(R.id.regist_user_name);
		mPassword = (EditText) findViewById(R.id.regist_password);
		mPasswordConfirm = (EditText) findViewById(R.id.regist_password_confirm);
		mPhoneNumber = (EditText) findViewById(R.id.regist_phone_number);
		mEmail = (EditText) findViewById(R.id.regist_email);
		mNickName = (EditText) findViewById(R.id.regist_nick_name);
		((Button) findViewById(R.id.commit_button)).setOnClickListener(this);
		findViewById(R.id.regist_disclaimer).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_disclaimer:
			startActivity(new Intent(this, DisclaimerActivity.class));
			overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_left_exit);
			break;
		case R.id.commit_button:
			commit();
			break;
		}
	}

	private void commit() {
		String account = text(mUserName);
		String password = text(mPassword);
		String phoneNumber = text(mPhoneNumber);
		String email = text(mEmail);
		// The nick name is the only optional field; a value of only spaces counts as missing,
		// since text trims it.
		if (LoginUtil.noInput(account) || LoginUtil.noInput(password)
				|| LoginUtil.noInput(text(mPasswordConfirm)) || LoginUtil.noInput(phoneNumber)
				|| LoginUtil.noInput(email)) {
			Toast.makeText(this, R.string.regist_must_input_hint, Toast.LENGTH_SHORT).show();
			return;
		}
		// Both sides are trimmed, so "abc " and "abc" count as equal.
		if (!password.equals(text(mPasswordConfirm))) {
			Toast.makeText(this, R.string.regist_passsword_noequal, Toast.LENGTH_SHORT).show();
			return;
		}
		// Each value is URL-encoded, so a password "a&b" is sent as "a%26b" and cannot split into
		// an extra field.
		final String data = "account=" + LoginUtil.formValue(account)
				+ "&password=" + LoginUtil.formValue(password)
				+ "&phoneNumber=" + LoginUtil.formValue(phoneNumber)
				+ "&email=" + LoginUtil.formValue(email)
				+ "&nickName=" + LoginUtil.formValue(text(mNickName));
		// Indeterminate and not cancelable: the user cannot dismiss it, so it stays until the
		// background thread's result dismisses it.
		mProgressDialog = ProgressDialog.show(this, getText(R.string.login_progress_title),
				getText(R.string.regist_progress_content), true, false);
		new Thread(new Runnable() {
			public void run() {
				boolean registered;
				try {
					// Only a server answer with changeInt 1 counts as success; a network error, an
					// error status or a non-JSON answer all land in the catch as failure.
					registered = BusinessUtil.getStateAction(BaseURL.Base_Url + BaseURL.Reg_Request, data);
				} catch (Exception e) {
					e.printStackTrace();
					registered = false;
				}
				final boolean success = registered;
				// The dialog and toasts belong to the UI thread, so the result is handed back
				// there.
				runOnUiThread(new Runnable() {
					public void run() {
						mProgressDialog.dismiss();
						if (success) {
							Toast.makeText(RegistActivity.this, R.string.regist_success_toast,
									Toast.LENGTH_LONG).show();
							// Goes through the overridden finish, so a successful registration
							// returns to the login screen.
							finish();
						} else {
							Toast.makeText(RegistActivity.this, R.string.regist_failed_toast,
									Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_right_exit);
	}

	/** Leaving goes back to the login screen, which closed itself to open this one. */
	@Override
	public void finish() {
		// The login screen is started before this one closes, because the login screen is no
		// longer on the back stack.
		startActivity(new Intent(this, LoginActivity.class));
		super.finish();
	}

	private static String text(EditText field) {
		return field.getText().toString().trim();
	}
}
