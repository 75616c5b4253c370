/*
 * Signs a user in either with an account name and password posted to the server or through QQ,
 * then logs the same account into the Easemob chat service and opens BusinessActivity. Network
 * work runs on background threads. Results come back to the main thread through the Handler, which
 * stores the user and the login flag in UserStore and refreshes the local collect and vote tables,
 * or through runOnUiThread for dialog and navigation changes. mUser is shared state: the login
 * thread or the QQ lookup sets it before the chat login, and the SUCCESS message reads it. If
 * UserStore already records a login, onCreate goes straight to BusinessActivity.
 */
package com.alviria.nynn.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.business.message.YnHXSDKHelper;
import com.alviria.nynn.business.message.controller.HXSDKHelper;
import com.alviria.nynn.business.message.db.UserDao;
import com.alviria.nynn.business.message.nnynApplication;
import com.alviria.nynn.business.util.NewsCollectDataBase;
import com.alviria.nynn.business.util.NewsVoteDataBase;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.LoginJSONUtil;
import com.alviria.nynn.util.LoginUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {

	private static final String TAG = "LoginActivity";

	private static final boolean DEBUG_NNYN = false;

	private boolean loginState;

	private EditText mLoginUserName;
	private EditText mLoginPassword;
	private TextView mShowPasswordText;
	private CheckBox mShowPassword;
	private Button mForgetPassword;
	private Button mRegistButton;
	private Button mLoginButton;
	private View mQQLogin;

	private ProgressDialog mProgressDialog;

	/**
	 * Trimmed username text, kept current by mUserNameWatcher; together with mPassword it decides
	 * whether the login button is enabled.
	 */
	private String mUserName;

	private String mPassword;

	// for qq
	private Tencent mTencent;
	private BaseUiListener mLoginListener;

	/**
	 * Persists the signed-in User and the login flag; onCreate reads the flag to skip this screen.
	 */
	private UserStore mUserStore;

	/**
	 * Account returned by the server, set on a background thread by loginActionMethod or by the QQ
	 * lookup, and read by the SUCCESS branch of handler.
	 */
	private User mUser = null;

	/**
	 * Message codes sent to handler from the background login threads.
	 */
	private static final int FAILED = 0;
	private static final int SUCCESS = 1;

	/**
	 * Runs on the main thread, so background threads post results here to touch the dialog, the
	 * toast and UserStore. FAILED closes the progress dialog if it is showing and shows a long
	 * toast; SUCCESS saves mUser and the login flag, then reloads the user's collected and voted
	 * news ids.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) { // handle message
			super.handleMessage(msg);
			switch (msg.what) {
			case FAILED:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(getApplicationContext(), "没有该账户信息",
						Toast.LENGTH_LONG).show();
				break;
			case SUCCESS:
				// mUser is non-null here, because both senders of SUCCESS send it only after a
				// non-null user was obtained.
				mUserStore.setUserInfo(mUser);
				mUserStore.setLoginState(true);
				getUserCollectAndVote(mUser.getUserId());
				break;
			default:
				break;
			}
		}
	};

	private NewsCollectDataBase mNewsCollectDataBase;
	private NewsVoteDataBase mNewsVoteDataBase;

	/**
	 * Rebuilds the local collect and vote tables for userId. Both are emptied synchronously first,
	 * then one thread fetches each id list from the server and inserts it. If the collect request
	 * throws, the vote list is not fetched and the vote table stays empty.
	 */
	private void getUserCollectAndVote(final String userId) {
		mNewsCollectDataBase = new NewsCollectDataBase(LoginActivity.this,
				userId);
		mNewsVoteDataBase = new NewsVoteDataBase(LoginActivity.this, userId);

		// 删除数据库
		mNewsCollectDataBase.deleteAll();
		mNewsVoteDataBase.deleteAll();

		new Thread(new Runnable() {
			public void run() {
				// Both requests send the same form body, e.g. userid=42.
				String data = "userid=" + userId;
				try {
					List<String> collectedIdList = LoginJSONUtil.getUserCollect(
							BaseURL.Base_Url + BaseURL.getUserCollectsRequest, data);
					for (String newsid : collectedIdList) {
						mNewsCollectDataBase.insertItem(newsid);
					}

					List<String> votedIdList = LoginJSONUtil.getUserCollect(
							BaseURL.Base_Url + BaseURL.getUserVotesRequest, data);
					for (String newsid : votedIdList) {
						mNewsVoteDataBase.insertItem(newsid);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Each watcher stores its own trimmed field and enables login only when both fields are
	 * non-empty, so input made only of spaces keeps the button disabled.
	 */
	private TextWatcher mUserNameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			mUserName = s.toString().trim();

			if (!TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mPassword)) {
				mLoginButton.setEnabled(true);
			} else {
				mLoginButton.setEnabled(false);
			}

		}
	};

	/**
	 * Mirrors mUserNameWatcher for the password field.
	 */
	private TextWatcher mPwdWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			mPassword = s.toString().trim();

			if (!TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mPassword)) {
				mLoginButton.setEnabled(true);
			} else {
				mLoginButton.setEnabled(false);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// UserStore is created before the login-state check below reads it.
		mUserStore = new UserStore(this);
		initViews();
		Log.d("Log", "1");
		initQQ();

		// 是否登录过了。
		if (mUserStore.hasLoginState()) {
			startActivity(new Intent(LoginActivity.this, BusinessActivity.class));
			finish();
		}

		// The translucent status bar is only applied from API 19 (KitKat) onward.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

	}

	private void initViews() {
		mLoginUserName = (EditText) findViewById(R.id.login_username);
		mLoginPassword = (EditText) findViewById(R.id.login_password);
		mForgetPassword = (Button) findViewById(R.id.forget_password);
		mRegistButton = (Button) findViewById(R.id.regist_button);
		mLoginButton = (Button) findViewById(R.id.login_button);
		// Stays disabled until both watchers see non-empty text.
		mLoginButton.setEnabled(false);
		mQQLogin = findViewById(R.id.login_qq);

		mLoginButton.setOnClickListener(this);
		mRegistButton.setOnClickListener(this);
		mQQLogin.setOnClickListener(this);
		mForgetPassword.setOnClickListener(this);

		mLoginUserName.addTextChangedListener(mUserNameWatcher);
		mLoginPassword.addTextChangedListener(mPwdWatcher);
	}

	// QQ登录
	private void initQQ() {
		// Creates the QQ SDK handle and the listener that gets login results, both directly from
		// the SDK and relayed through onActivityResult.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		mLoginListener = new BaseUiListener();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.login_button:
			// Rechecks both fields with LoginUtil.isEmpty before starting. The progress dialog is
			// indeterminate and cancelable.
			if (!LoginUtil.isEmpty(mLoginUserName.getText().toString())
					&& !LoginUtil.isEmpty(mLoginPassword.getText().toString())) {
				mProgressDialog = ProgressDialog.show(this,
						getText(R.string.login_progress_title),
						getText(R.string.login_progress_content), true, true);
				// the login request runs off the ui thread
				Thread loginThread = new Thread(new LoginHandler());
				loginThread.start();
			}
			break;

		case R.id.login_qq:// qq login
			if (isQQInstalled()) {
				// When a QQ session is already valid, this click does nothing.
				if (!mTencent.isSessionValid()) {
					mTencent.login(LoginActivity.this, "all", mLoginListener);
				}
			} else {
				goToDownloadQQ();
			}

			break;

		case R.id.regist_button:// goto regist activity
			// This screen finishes before RegistActivity starts, so going back from registration
			// does not return here; the forget-password branch keeps it on the stack.
			finish();
			Intent i = new Intent(LoginActivity.this, RegistActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.slide_right_enter,
					R.anim.slide_left_exit);
			break;

		case R.id.forget_password:// forget password
			Intent intent = new Intent(LoginActivity.this,
					ForgetPasswordActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_enter,
					R.anim.slide_left_exit);
			break;
		}
	}

	/**
	 * check qq if installed
	 * 
	 * @return if qq installed, return true, else false
	 * */
	private boolean isQQInstalled() {
		// Scans every installed package for QQ's package name, ignoring case, and stops at the
		// first match.
		boolean bIsInstalled = false;
		PackageManager packageManager = getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
				bIsInstalled = true;
				break;
			}
		}

		return bIsInstalled;
	}

	/**
	 * if qq is not installed, we should send url to download qq
	 * */
	private void goToDownloadQQ() {
		// Opens the QQ download page in whichever app handles the view intent.
		Uri uri = Uri.parse("http://im.qq.com/mobileqq"); // url
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}

	/**
	 * Background body of the password login: it reads both fields and passes them to
	 * loginActionMethod.
	 */
	private class LoginHandler implements Runnable {
		public void run() {
			String userName = mLoginUserName.getText().toString().trim();
			String password = mLoginPassword.getText().toString().trim();

			// validate the user
			loginActionMethod(userName, password);
		}
	}

	/**
	 * Runs on a background thread. Posts the form to the login endpoint; when a user comes back it
	 * logs that account into chat, and when none comes back it sends FAILED. Exceptions from the
	 * request are printed, and mUser is then tested as it stands.
	 */
	private void loginActionMethod(final String userName, final String password) {
		// Both values pass through LoginUtil.formValue before being joined into an
		// account=...&password=... body.
		String data = "account=" + LoginUtil.formValue(userName) + "&password="
				+ LoginUtil.formValue(password);
		Log.d("nynn_login", "account=" + userName);
		try {
			mUser = LoginJSONUtil.getJSONDataByPost(
					BaseURL.Base_Url + BaseURL.LoginRequest, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// first we should login hx server
		Log.d("nynn_login", "123456789");
		if (mUser != null) {
			Log.d("nynn_login", (mUser != null ? true : false) + mUser.getUserId()
					+ "=====***===");
			// The chat login uses the user id and password returned by the server, not the typed
			// text.
			EMChatManager.getInstance().login(mUser.getUserId(),
					mUser.getPassword(), new EMCallBack() {
						@Override
						public void onSuccess() {
							// SUCCESS is queued before the groups and contacts load. If they fail,
							// the catch posts a runnable to the same main thread later, and it
							// resets the login flag and logs out of chat.
							Message msgnsuccess = new Message();
							msgnsuccess.what = SUCCESS;
							handler.sendMessage(msgnsuccess);

							Log.d("nynn_login", "login success");
							nnynApplication.getInstance().setUserName(
									mUser.getUserId());
							nnynApplication.getInstance().setPassword(
									mUser.getPassword());

							try {

								// 从DB获取自己群聊和联系人列表，页面显示
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance()
										.loadAllConversations();

								initializeContacts();

							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									public void run() {
										mProgressDialog.dismiss();
										mUserStore.setLoginState(false);
										YnHXSDKHelper.getInstance().logout(true,
												null);
										Toast.makeText(
												getApplicationContext(),
												R.string.login_failure_failed,
												Toast.LENGTH_LONG).show();
									}
								});
								return;
							}

							// 更新当前用户的nickname
							EMChatManager.getInstance()
									.updateCurrentUserNick(
											nnynApplication.currentUserNick
													.trim());
							// The dialog is closed only if the activity is alive and the dialog is
							// still showing; then BusinessActivity opens and this screen finishes.
							if (!LoginActivity.this.isFinishing()
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}

							startActivity(new Intent(LoginActivity.this,
									BusinessActivity.class));
							overridePendingTransition(R.anim.slide_right_enter,
									R.anim.slide_left_exit);
							LoginActivity.this.finish();
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						@Override
						public void onError(int code, String message) {
							// A chat login error only closes the dialog. No message is shown and
							// UserStore is unchanged.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mProgressDialog.dismiss();
									Log.d("nynn_login", "login error end");
								}
							});
						}
					});
		} else {
			Message msgnull = new Message();
			msgnull.what = FAILED;
			handler.sendMessage(msgnull);
		}

	}

	/**
	 * Looks up the account bound to a QQ openid. It returns null both when no account is bound and
	 * when the request throws.
	 */
	private User getBindQQAcount(String openId) {
		User user = null;
		String data = "openId=" + openId;
		try {
			user = LoginJSONUtil.getUserByOpenIdByPost(
					BaseURL.Base_Url + BaseURL.GetOpenIdBindRequest, data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return user;
	}

	/**
	 * Fetches the QQ profile asynchronously and copies the nickname and avatar URL into user when
	 * the SDK answers; errors and cancel are ignored.
	 */
	private void getUserInformation(final User user) {
		if (mTencent != null) {
			UserInfo userInfo = new UserInfo(getApplicationContext(),
					mTencent.getQQToken());
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(Object response) {
					JSONObject jsonObject = (JSONObject) response;
					try {
						user.setUserName(jsonObject.getString("nickname"));
						user.setAvatar(jsonObject.getString("figureurl_qq_2"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onCancel() {
				}
			};
			userInfo.getUserInfo(listener);
		}
	}

	/**
	 * Passes the openid to InfoCompleteActivity under key_uid; the caller finishes this screen
	 * afterwards.
	 */
	private void goToInfoComplete(final String openId) {
		Intent i = new Intent(LoginActivity.this, InfoCompleteActivity.class);
		i.putExtra("key_uid", openId);
		startActivity(i);
		overridePendingTransition(R.anim.slide_right_enter,
				R.anim.slide_left_exit);
	}

	/**
	 * Switches the password field between plain and masked display.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			mLoginPassword.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		} else {
			mLoginPassword.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Receives the QQ login result, either directly from the SDK or relayed through
	 * onActivityResult.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			Log.d(TAG, "onComplete");
			String uid = null;
			String accessToken = null;
			String expires_in = null;
			try {
				// Each of the three keys is read only if it is present, and stays null otherwise.
				JSONObject jsonObject = (JSONObject) response;
				if (jsonObject.has("openid")) {
					uid = jsonObject.getString("openid");
				}

				if (jsonObject.has("access_token")) {
					accessToken = jsonObject.getString("access_token");
				}

				if (jsonObject.has("expires_in")) {
					expires_in = jsonObject.getString("expires_in");
				}

				if (!LoginUtil.isEmpty(uid) && !LoginUtil.isEmpty(accessToken)
						&& !LoginUtil.isEmpty(expires_in)) {
				}

				// 通过openid获取用户信息: a network call, so off the main thread. A bound openid
				// logs in (whose success closes this screen); a new one goes to InfoComplete.
				final String openId = uid;
				new Thread(new Runnable() {
					public void run() {
						User user = getBindQQAcount(openId);
						if (user == null) {
							runOnUiThread(new Runnable() {
								public void run() {
									goToInfoComplete(openId);
									finish();
								}
							});
						} else {
							// mUser has to be set before the chat login, because the SUCCESS
							// branch of handler saves mUser.
							mUser = user;
							qqLoginActionMethod(user.getUserId(), user.getPassword());
						}
					}
				}).start();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError uiError) {
			Log.d(TAG, "onError");
		}

		/**
		 * On cancel, a valid QQ session is logged out and the SDK handle is dropped.
		 */
		@Override
		public void onCancel() {
			Log.d(TAG, "onCancel");
			if (mTencent != null && mTencent.isSessionValid()) {
				mTencent.logout(LoginActivity.this);
				mTencent = null;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request code of the QQ login
		if (requestCode == 11101) {
			// Only successful results are handed to the SDK, which then calls mLoginListener.
			if (resultCode == RESULT_OK) {
				// handledata
				mTencent.handleLoginData(data, mLoginListener);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds three fixed pseudo-contacts keyed by their usernames: new-friend notices, group chats
	 * and experts. They go into the chat helper's in-memory contact list and are saved to the
	 * contacts DB.
	 */
	private void initializeContacts() {
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		String strChat = getResources().getString(R.string.Application_and_notify);
		newFriends.setNick(strChat);

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		User expert = new User();
		String strExpert = getResources().getString(R.string.expert_list);
		expert.setUsername("item_expert");
		expert.setNick(strExpert);
		expert.setHeader("");
		userlist.put("item_expert", expert);
		
		// 存入内存
		((YnHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(LoginActivity.this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}


	/**
	 * QQ third part login
	 * 
	 * @param userId
	 *           登陆的账号
	 * @param password
	 *           登陆的密码
	 * */
	private void qqLoginActionMethod(final String userId, final String password) {
		// Follows the same chat login and post-login steps as loginActionMethod's callback.
		// mProgressDialog is null-checked because the QQ path never opens a dialog. Errors also
		// send FAILED, so the user sees a toast.
		EMChatManager.getInstance().login(userId, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				Message msgnsuccess = new Message();
				msgnsuccess.what = SUCCESS;
				handler.sendMessage(msgnsuccess);

				Log.d("nynn_login", "qq login success");
				nnynApplication.getInstance().setUserName(userId);
				nnynApplication.getInstance().setPassword(password);

				try {

					// 从DB获取自己群聊和联系人列表，页面显示
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();

					initializeContacts();

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							if (mProgressDialog != null) {
								mProgressDialog.dismiss();
							}
							mUserStore.setLoginState(false);
							YnHXSDKHelper.getInstance().logout(true, null);
							Toast.makeText(getApplicationContext(),
									R.string.login_failure_failed,
									Toast.LENGTH_LONG).show();
						}
					});
					return;
				}

				// 更新当前用户的nickname
				EMChatManager.getInstance().updateCurrentUserNick(
						nnynApplication.currentUserNick.trim());
				if (!LoginActivity.this.isFinishing() && mProgressDialog != null
						&& mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				startActivity(new Intent(LoginActivity.this,
						BusinessActivity.class));
				overridePendingTransition(R.anim.slide_right_enter,
						R.anim.slide_left_exit);
				LoginActivity.this.finish();
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				// FAILED is sent from the UI thread here; the handler shows the same toast as for
				// an unknown account.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Message msgerror = new Message();
						msgerror.what = FAILED;
						handler.sendMessage(msgerror);
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						Log.d("nynn_login", "qq login error end" + message);
					}
				});
			}
		});
	}
}
