/*
 * Shows the profile kept by UserStore, lets the user edit it, and sends the edits to the server.
 * The TextViews act as the edit buffer: nickname, phone and location change through an in-place
 * dialog, sex and position through UserInfoSelector, and the avatar through AvatarSettingActivity,
 * whose bitmap is held in mNewAvatar. Nothing is saved until the commit button starts
 * ModifyInfoHandler on a worker thread. That thread posts the TextView values and uploads
 * mNewAvatar if set. Only when the server answers 1 does it write the values to mUser and
 * UserStore and push the nickname and avatar to the chat profile.
 */
package com.alviria.nynn.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alviria.nynn.BaseActivity;
import com.alviria.nynn.R;
import com.alviria.nynn.business.message.YnHXSDKHelper;
import com.alviria.nynn.business.message.controller.HXSDKHelper;
import com.alviria.nynn.business.util.UploadAvatarUtil;
import com.alviria.nynn.login.User;
import com.alviria.nynn.login.UserInfoSelector;
import com.alviria.nynn.login.UserStore;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.LoginUtil;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "PersonalInfoActivity";
	
	/**
	 * Request codes that tell results apart in onActivityResult, which acts only on the avatar,
	 * sex and position codes.
	 */
	private static final int REQUEST_CODE_AVATAR = 1001;
	private static final int REQUEST_CODE_SEX = 1002;
	private static final int REQUEST_CODE_POSITION = 1003;
	private static final int REQUEST_CODE_NAME = 1004;
	private static final int REQUEST_CODE_PHONE = 1005;
	private static final int REQUEST_CODE_LOCATION = 1006;
	
	private UserStore mUserStore;
	
	/**
	 * Placeholder until onCreate replaces it with the stored profile in getUserInfo;
	 * ModifyInfoHandler later updates this same object before saving it.
	 */
	private User mUser = new User();
	
	/**
	 * Extra key under which UserInfoSelector's result carries the chosen value.
	 */
	public static final String USER_INFO = "USER_INFO";
	
	private View mUserAvatarSetting;
	private View mUserSexSetting;
	private View mUserPositionSetting;
	private View mNickNameSetting;
	private View mUserNameSetting;
	private View mUserPhoneNumberSetting;
	private View mUserLocationSetting;
	
	private ImageView mUserAvatar;
	private TextView mUserSex;
	private TextView mUserPosition;
	private TextView mUserName;
	private TextView mNickName;
	private TextView mUserPhoneNumber;
	private TextView mUserLocation;
	
	private String mUserAccountStr;
	private String mUserAvatarStr;
	private String mUserSexStr;
	private String mUserPositionStr;
	private String mUserNameStr;
	private String mUserPhoneNumberStr;
	private String mUserLocationStr;
	
	/**
	 * Most recent popup built by showPopup; its buttons dismiss it through this field.
	 */
	private AlertDialog mDialog;
	
	private ProgressDialog mProgressDialog;
	private String mAvatarName;
	/**
	 * Null until AvatarSettingActivity returns a bitmap; when set, each commit uploads it and, on
	 * success, stores it locally. It is not cleared afterwards, so a later commit sends it again.
	 */
	Bitmap mNewAvatar = null;
	
	private Button mCommitButton;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_personal_info);
		super.onCreate(savedInstanceState);
		setActionbarTitle(R.string.title_personal_info);
		
		mUserAvatarSetting = findViewById(R.id.user_avatar_setting);
		mUserSexSetting = findViewById(R.id.user_sex_setting);
		mUserPositionSetting = findViewById(R.id.user_position_setting);
		mNickNameSetting = findViewById(R.id.nick_name_setting);
		mUserNameSetting = findViewById(R.id.user_name_setting);
		mUserPhoneNumberSetting = findViewById(R.id.user_phone_setting);
		mUserLocationSetting = findViewById(R.id.user_location_setting);
		mCommitButton = (Button)findViewById(R.id.commit_button);
		
		// mUserNameSetting gets no listener, so the account name is shown but cannot be edited
		// here.
		mCommitButton.setOnClickListener(this);
		mUserSexSetting.setOnClickListener(this);
		mUserPositionSetting.setOnClickListener(this);
		mUserAvatarSetting.setOnClickListener(this);
		mNickNameSetting.setOnClickListener(this);
		mUserPhoneNumberSetting.setOnClickListener(this);
		mUserLocationSetting.setOnClickListener(this);
		
		mUserAvatar = (ImageView) findViewById(R.id.user_avatar);
		mUserSex = (TextView) findViewById(R.id.user_sex);
		mUserPosition = (TextView) findViewById(R.id.user_position);
		mNickName = (TextView) findViewById(R.id.nick_name);
		mUserName = (TextView) findViewById(R.id.user_name);
		mUserPhoneNumber = (TextView) findViewById(R.id.user_phone_number);
		mUserLocation = (TextView) findViewById(R.id.user_location);
		
		mUserStore = new UserStore(this);
		// Must run after the TextViews are looked up, since it writes into them.
		getUserInfo();
	}

	/**
	 * Copies the stored profile into mUser and into the views; the avatar comes from a separate
	 * UserStore call.
	 */
	private void getUserInfo() {
		mUser = mUserStore.getUserInfo();
		mNickName.setText(mUser.getNickName());
		mUserName.setText(mUser.getUserName());
		mUserSex.setText(mUser.getSex());
		mUserPosition.setText(mUser.getPosition());
		mUserPhoneNumber.setText(mUser.getPhoneNumber());
		mUserLocation.setText(mUser.getLocation());
		mUserAvatar.setImageBitmap(mUserStore.getAvatar());
	}
	
	
	
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		// The dialog is indeterminate and cancelable; cancelling only hides it while the request
		// thread keeps running. The network call runs off the UI thread, and ModifyInfoHandler
		// reports back when it ends.
		case R.id.commit_button:
				mProgressDialog = ProgressDialog.show(PersonalInfoActivity.this,
                        getText(R.string.login_progress_title), getText(R.string.modify_progress_content), true, true);
				Thread modifyThread = new Thread(
                        new ModifyInfoHandler());
                modifyThread.start();
			break;
		case R.id.user_avatar_setting:
			goToAvatarSetting();
			break;
		// These three free-text fields share one popup editor, set up according to the clicked
		// view's id.
		case R.id.nick_name_setting:
		case R.id.user_phone_setting:
		case R.id.user_location_setting:	
			showPopup(viewId);
			break;
		case R.id.user_sex_setting:
			goToUserInfoSelector(REQUEST_CODE_SEX, "TYPE_SEX");
			break;
		case R.id.user_position_setting:
			goToUserInfoSelector(REQUEST_CODE_POSITION, "TYPE_POSITION");
			break;		
		default:
			break;
		}
	}

	/**
	 * Sends the current TextView text, not mUser, so unsaved edits go out; the nickname travels as
	 * "username" and the account name as "account". Returns true only when BaseURL.init yields 1;
	 * 0 or any other value, e.g. -1, leaves false.
	 */
	private boolean modifyInfoActionMethod() {
		boolean netReturn = false;
		
		String netPost = "username=" + LoginUtil.formValue(mNickName.getText().toString())
				+ "&gender=" + LoginUtil.formValue(mUserSex.getText().toString())
				+ "&position=" + LoginUtil.formValue(mUserPosition.getText().toString())
				+ "&phonenumber=" + LoginUtil.formValue(mUserPhoneNumber.getText().toString())
				+ "&address=" + LoginUtil.formValue(mUserLocation.getText().toString())
				+ "&account=" + LoginUtil.formValue(mUserName.getText().toString()) ;
		String User_url = BaseURL.Base_Url + BaseURL.PersonalSettingRequest;
		
		int changeInt = BaseURL.init(User_url, netPost);
		// The avatar upload runs after the profile post whatever that post returned, and its own
		// outcome does not change the return value.
		if(mNewAvatar != null)
		{
		//获取到图片的字节数组
		byte[]avatarBytes = UploadAvatarUtil.getByteArrayFromBitmap(mNewAvatar);
		// The file name is the user id plus ".png", e.g. id 42 gives "42.png".
		mAvatarName = mUser.getUserId()+".png";
		Log.d("avatar_upload", "name--"+mAvatarName);
		String img_url = BaseURL.Base_Url + BaseURL.UploadAvatarRequest;
		UploadAvatarUtil.sendImageByByteArray(img_url,avatarBytes,mAvatarName);
		}
		// 只有服务器返回 1 才算修改成功
		switch(changeInt) {
		case 0: netReturn = false;
				break;
		case 1: netReturn = true;
				break;
		}	
		return netReturn;
	}

	/**
	 * Worker-thread body of a commit. On success it copies the edited fields into mUser (not the
	 * account name, which is not editable here), saves it, and stores a new avatar if there is
	 * one. It then updates the chat profile and switches to the UI thread to close the progress
	 * dialog and show the outcome.
	 */
	private class ModifyInfoHandler implements Runnable{
        @Override
        public void run() {
            final boolean modifyState = modifyInfoActionMethod();
            if (modifyState) {
            	mUser.setNickName(mNickName.getText().toString());
    			mUser.setSex(mUserSex.getText().toString());
    			mUser.setPosition(mUserPosition.getText().toString());
    			mUser.setPhoneNumber(mUserPhoneNumber.getText().toString());
    			mUser.setLocation(mUserLocation.getText().toString());
    			saveUserInfo(mUser);
    			
    			((BitmapDrawable) mUserAvatar.getDrawable()).getBitmap();
    			if(mNewAvatar!=null){
    				mUserStore.saveAvatar(mNewAvatar);
    			}
    			// 更新聊天资料中的昵称
    			((YnHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager().updateParseNickName(mUserStore.getUserInfo().getNickName());
    			//更新头像    		
                ((YnHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager().uploadUserAvatar(UploadAvatarUtil.getByteArrayFromBitmap(mUserStore.getAvatar()));
            }
            // Toasts and dialogs must be touched on the UI thread; the isShowing check covers a
            // dialog the user already cancelled.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (modifyState) {
                        Toast.makeText(PersonalInfoActivity.this, R.string.modify_success_toast, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(PersonalInfoActivity.this, R.string.modify_failed_toast, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };
		
	private void saveUserInfo(User userInfo) {
		mUserStore.setUserInfo(userInfo);
	}

	
	/**
	 * Builds a fresh dialog on each call, prefilled with the field's current text and with the
	 * cursor at its end. OK copies the editor text back into that TextView only; nothing is stored
	 * until commit.
	 */
	private void showPopup(int viewId) {
		LayoutInflater inflater =
				(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupDialog = inflater.inflate(R.layout.popup_userinfo, null);
		final EditText editor = (EditText) popupDialog.findViewById(R.id.editor);				
		TextView title = (TextView) popupDialog.findViewById(R.id.popup_title);
		Button cancelButton = (Button) popupDialog.findViewById(R.id.cancel);
		Button okButton = (Button) popupDialog.findViewById(R.id.ok);
		
		final TextView content ;
		switch(viewId) {
			case R.id.nick_name_setting:
				title.setText(R.string.info_username);
				editor.setText(mNickName.getText());
				editor.setHint("请输入姓名");
				editor.setSelection(mNickName.length());
				content = mNickName;
				break;
			case R.id.user_phone_setting:
				title.setText(R.string.info_phone_number);
				editor.setText(mUserPhoneNumber.getText());	
				editor.setHint("请输入联系方式");
				editor.setSelection(mUserPhoneNumber.length());
				content = mUserPhoneNumber;
				break;	
			case R.id.user_location_setting:
				title.setText(R.string.info_location);
				editor.setText(mUserLocation.getText());	
				editor.setHint("请输入所在地区");
				editor.setSelection(mUserLocation.length());
				content = mUserLocation;
				break;
			// Gives content a value on every path, as a final local used by the listeners below
			// must be definitely assigned.
			default:
				content = mNickName;
				break;		
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
			}
		});
		
		okButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				if(content != null) {
					content.setText(editor.getText());						
				}
				mDialog.dismiss();
			}
		});
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(popupDialog);		
		mDialog = builder.create();		
		mDialog.show();
	
	}
	
	/**
	 * The type string selects which list UserInfoSelector shows; its answer returns to
	 * onActivityResult under requestCode.
	 */
	private void goToUserInfoSelector(int requestCode, String type) {
		Intent intent = new Intent(PersonalInfoActivity.this, UserInfoSelector.class);
		intent.putExtra("USER_INFO_TYPE", type);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_left_exit);
	}
	
	private void goToAvatarSetting() {
		Intent intent = new Intent(PersonalInfoActivity.this, AvatarSettingActivity.class);
		startActivityForResult(intent, REQUEST_CODE_AVATAR);
		overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_left_exit);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult data="+data);
		// Cancelled or failed results leave the views unchanged.
		if (resultCode == RESULT_OK) {
			if(REQUEST_CODE_AVATAR == requestCode) {
				// Shown at once but only sent and stored on the next commit.
				Bitmap bitmap = data.getParcelableExtra("AVATAR_BITMAP");
				mUserAvatar.setImageBitmap(bitmap);
				mNewAvatar  = bitmap;
				
			}
			
			if(REQUEST_CODE_SEX == requestCode) {
				mUserSex.setText(data.getStringExtra(USER_INFO));
			}
			
			if(REQUEST_CODE_POSITION == requestCode) {
				mUserPosition.setText(data.getStringExtra(USER_INFO));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
