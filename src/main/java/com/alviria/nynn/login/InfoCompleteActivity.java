/*
 * Completes an account for a third-party login identity: it sends the entered fields with the open
 * id from the intent, then logs the returned user into the chat service. A click checks that
 * phone, email and username are filled, shows a progress dialog and runs BindQQHandler on a worker
 * thread. If the server returns a user, it is kept in mUser and loginActionMethod starts the chat
 * login. On success the login callback sends SUCCESS to handler, which saves the user and login
 * state. It then loads groups and conversations, seeds the fixed contact entries and opens
 * BusinessActivity. Errors come back as FAILED and show a toast.
 */
package com.alviria.nynn.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.alviria.nynn.BaseActivity;
import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.business.message.YnHXSDKHelper;
import com.alviria.nynn.business.message.controller.HXSDKHelper;
import com.alviria.nynn.business.message.db.UserDao;
import com.alviria.nynn.business.message.nnynApplication;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.LoginJSONUtil;
import com.alviria.nynn.util.LoginUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoCompleteActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Codes that the login callbacks send to handler.
	 */
	private static final int SUCCESS = 1;
	private static final int FAILED = 0;

	private EditText mInfoPhoneNumber;
	private EditText mInfoEmail;
	private EditText mInfoUserName;
	private EditText mInfoNickName;
	private Button mCommitButton;

	/**
	 * Third-party identifier read from the KEY_UID extra and sent with the form.
	 */
	private String mOpenId;

	private UserStore mUserStore;
	private ProgressDialog mProgressDialog;
	public static final String KEY_UID = "key_uid";
	
	/**
	 * Written on the worker thread before login starts; handler reads it on SUCCESS.
	 */
	private User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_info_complete);
		super.onCreate(savedInstanceState);
		setActionbarTitle(R.string.title_info_complete);

		mInfoPhoneNumber = (EditText) findViewById(R.id.regist_phone_number);
		mInfoEmail = (EditText) findViewById(R.id.regist_email);
		mInfoUserName = (EditText) findViewById(R.id.regist_user_name);
		mInfoNickName = (EditText) findViewById(R.id.regist_nick_name);
		mCommitButton = (Button) findViewById(R.id.commit_button);
		mCommitButton.setOnClickListener(this);

		mUserStore = new UserStore(this);

		Intent intent = getIntent();
		mOpenId = intent.getStringExtra(KEY_UID);
	}

	@Override
	public void onClick(View v) {

		// Only the phone number is trimmed for this check; the nickname is optional.
		String phoneNumber = mInfoPhoneNumber.getText().toString().trim();
		String email = mInfoEmail.getText().toString();
		String username = mInfoUserName.getText().toString();

		if (R.id.commit_button == v.getId()) {
			if (LoginUtil.noInput(phoneNumber) || LoginUtil.noInput(email)
					|| LoginUtil.noInput(username)) {
				Toast.makeText(this, R.string.regist_must_input_hint,
						Toast.LENGTH_SHORT).show();
			} else {
				// The dialog is cancelable, so the user can dismiss it while the request runs.
				mProgressDialog = ProgressDialog.show(InfoCompleteActivity.this,
						getText(R.string.login_progress_title),
						getText(R.string.bind_account_progress_content), true,
						true);
				Thread bindQQThread = new Thread(new BindQQHandler());
				bindQQThread.start();

			}
		}
	}

	private class BindQQHandler implements Runnable {

		@Override
		public void run() {
			// A null result covers both a failed request and an exception in bindQQActionMethod.
			final User user = bindQQActionMethod();
			if (user != null) {
				mUser = user;
				loginActionMethod(user.getUserId(), user.getPassword());
			}
			// Runs whether or not binding worked: it dismisses the dialog and shows a toast only
			// when no user came back.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					if (user == null) {
						Toast.makeText(InfoCompleteActivity.this,
								R.string.bind_account_failed_toast,
								Toast.LENGTH_SHORT).show();
					}
				}
			});

		}

	}
	 /**
	  * Created on the main thread, so SUCCESS saves the user and FAILED shows its toast there.
	  */
	 Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SUCCESS:
					mUserStore.setUserInfo(mUser);
					mUserStore.setLoginState(true);
					break;
				case FAILED:
					if(mProgressDialog!=null&&mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), "登陆失败！请稍后重试", Toast.LENGTH_LONG).show();
					break;
				}

			}
		};
	private User bindQQActionMethod() {

		String phoneNumber = mInfoPhoneNumber.getText().toString();
		String email = mInfoEmail.getText().toString();
		String account = mInfoUserName.getText().toString();
		String nickName = mInfoNickName.getText().toString();

		String data = "phoneNumber=" + LoginUtil.formValue(phoneNumber) + "&email="
				+ LoginUtil.formValue(email) + "&account=" + LoginUtil.formValue(account)
				+ "&nickName=" + LoginUtil.formValue(nickName) + "&openId="
				+ mOpenId;
		User user = null;
		try {
			user = LoginJSONUtil
					.infoCompleteByPost(
							BaseURL.Base_Url + BaseURL.InfoCompleteRequest,
							data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return user;
	}

	private void loginActionMethod(final String userName, final String password) {

		// The server-issued user id and password serve as the chat login credentials.
		EMChatManager.getInstance().login(userName, password,
				new EMCallBack() {

					@Override
					public void onSuccess() {						
						Message msgnsuccess = new Message();
						msgnsuccess.what = SUCCESS;
						// SUCCESS is sent first, so the user and login state are saved even if the
						// loading below fails.
						handler.sendMessage(msgnsuccess);
						Log.d("caowei", "qq login success");
						nnynApplication.getInstance().setUserName(userName);
						nnynApplication.getInstance().setPassword(password);

						// If loading groups, conversations or contacts throws, the app logs out of
						// chat, shows a failure toast and returns before any navigation.
						try {
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance()
									.loadAllConversations();
							initializeContacts();
						} catch (Exception e) {
							e.printStackTrace();
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									mProgressDialog.dismiss();
									YnHXSDKHelper.getInstance().logout(true, null);
									Toast.makeText(
											getApplicationContext(),
											R.string.login_failure_failed, Toast.LENGTH_LONG).show();
								}
							});
							return;
						}

						// update current user's display name
						EMChatManager.getInstance()
								.updateCurrentUserNick(
										nnynApplication.currentUserNick.trim());
						
						// Dismissed only while the screen is still active and the dialog is still
						// showing.
						if (!InfoCompleteActivity.this.isFinishing()&&mProgressDialog.isShowing() ) {
							mProgressDialog.dismiss();
						}
						startActivity(new Intent(InfoCompleteActivity.this,
								BusinessActivity.class));
						overridePendingTransition(R.anim.slide_right_enter,	R.anim.slide_left_exit);
						// Finishing removes this screen, so Back does not return to the form.
						finish();
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(final int code, final String message) {

						// The FAILED message leads handler to show the failure toast; the dialog
						// is also dismissed here.
						InfoCompleteActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								
								Message msgerror = new Message();
								msgerror.what = FAILED;
								handler.sendMessage(msgerror);
								
								mProgressDialog.dismiss();
						
								Log.d("caowei", "qq login error end"+message);
							}
						});
					}
				});

	}

	/**
	 * Seeds three fixed entries, for notifications, group chat and the expert list, with display
	 * names from resources.
	 */
	private void initializeContacts() {
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(
				R.string.Application_and_notify);
		newFriends.setNick(strChat);

		// Each map key equals that entry's username.
		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);
		
		// 添加expert"专家列表"
		User expert = new User();
		String strExpert = getResources().getString(R.string.expert_list);
		expert.setUsername("item_expert");
		expert.setNick(strExpert);
		expert.setHeader("");
		userlist.put("item_expert", expert);
		
		// 存入内存
		((YnHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(InfoCompleteActivity.this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

}
