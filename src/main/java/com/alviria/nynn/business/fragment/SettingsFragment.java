/*
 * Shows the signed-in user's avatar and name above a list of settings rows, most of which open
 * another screen, plus an OTA checkbox stored through Settings and a logout button. onAttach
 * creates the UserStore and Settings before onCreateView, because initSettings reads the OTA value
 * while wiring the views. Logout goes through a confirmation dialog built together with the view.
 * Confirming shows a progress dialog, asks the chat SDK helper to log out, and starts a background
 * thread that clears the stored login, opens the login screen and finishes the host activity. That
 * thread then dismisses the progress dialog on the UI thread. onResume refreshes the avatar and
 * name each time the fragment becomes visible.
 */
package com.alviria.nynn.business.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.business.message.YnHXSDKHelper;
import com.alviria.nynn.login.LoginActivity;
import com.alviria.nynn.login.User;
import com.alviria.nynn.login.UserStore;
import com.alviria.nynn.settings.AboutUsActivity;
import com.alviria.nynn.settings.ChangePasswordActivity;
import com.alviria.nynn.settings.FeedbackActivity;
import com.alviria.nynn.settings.PersonalInfoActivity;
import com.alviria.nynn.settings.RecommendActivity;
import com.alviria.nynn.settings.Settings;
import com.alviria.nynn.weather.DetailActivity;

/**
 * Acts as the single click listener for every settings row and the logout button, and as the
 * checked-change listener for the OTA checkbox, so all clicks are dispatched by view id in
 * onClick.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private TextView mNickName;
    private Button mLogoutButton;
    private ImageView mUserAvatar;

    private View mUserSetting;
    private View mPasswordSetting;
    private CheckBox mOtaSetting;
    private View mWeatherSetting;
    private View mFeedbackSetting;
    private View mAboutUsSetting;
    private View mRecommendSetting;
    private View mUpdateSetting;

    private UserStore mUserStore;
    private AlertDialog mLogoutDialog;
    private ProgressDialog mProgressDialog;

    private Settings mSettings;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Created here rather than in onCreateView, because initSettings needs mSettings to set
        // the checkbox before any view callback runs.
        mUserStore = new UserStore(getActivity());
        mSettings = new Settings(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container,
                false);

        initSettings(view);

        return view;
    }

    private void initSettings(View view) {
        mUserAvatar = (ImageView) view.findViewById(R.id.user_avatar);
        mNickName = (TextView) view.findViewById(R.id.nick_name);

        mUserSetting = view.findViewById(R.id.user_setting);

        mPasswordSetting = view.findViewById(R.id.password_setting);

        mOtaSetting = (CheckBox) view.findViewById(R.id.ota_setting);

        // The stored value is applied before the checked-change listener is attached below, so
        // restoring it does not write it back through onCheckedChanged.
        mOtaSetting.setChecked(mSettings.getOTA());

        mWeatherSetting = view.findViewById(R.id.weather_setting);

        mFeedbackSetting = view.findViewById(R.id.feedback_setting);

        mAboutUsSetting = view.findViewById(R.id.aboutus_setting);

        mRecommendSetting = view.findViewById(R.id.recommend_setting);

        mUpdateSetting = view.findViewById(R.id.update_setting);

        mLogoutButton = (Button) view.findViewById(R.id.logout_setting);

        mUserSetting.setOnClickListener(this);
        mPasswordSetting.setOnClickListener(this);
        mOtaSetting.setOnCheckedChangeListener(this);
        mWeatherSetting.setOnClickListener(this);
        mFeedbackSetting.setOnClickListener(this);
        mAboutUsSetting.setOnClickListener(this);
        mRecommendSetting.setOnClickListener(this);
        mUpdateSetting.setOnClickListener(this);
        mLogoutButton.setOnClickListener(this);

        // 初始化登出对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so back or an outside tap cannot close it; the user must pick cancel or
        // OK.
        builder.setCancelable(false);
        builder.setMessage(R.string.logout_dialog_message);
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mLogoutDialog.dismiss();
            }
        }).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mLogoutDialog.dismiss();
                // Held in a final local so the anonymous SDK callback below can reach the activity
                // without going through the fragment.
                final Activity activity = getActivity();
                // Indeterminate and cancelable by the user; LogoutHandler dismisses it later from
                // the UI thread only if it is still showing.
                mProgressDialog = ProgressDialog.show(getActivity(),
                        getText(R.string.login_progress_title),
                        getText(R.string.logout_progress_content),
                                true, true);
                // The SDK logout runs asynchronously and its callbacks only log, so the thread
                // started below does not wait for either outcome.
                YnHXSDKHelper.getInstance().logout(true, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        Log.d("tester_a", "login out success");
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {
                        // onError may arrive off the UI thread, so the log is posted to it (through
                        // the activity itself: the fragment may be detached by then).
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Log.d("tester_b", "login out error");
                            }
                        });

                    }
                });
                Thread logoutThread = new Thread(new LogoutHandler());
                logoutThread.start();
            }
        });
        mLogoutDialog = builder.create();
    }

    /*
     * UI changed to UI thread.
     */
    private class LogoutHandler implements Runnable {
        @Override
        public void run() {
            
            final boolean logoutState = logoutActionMethod();
            if (logoutState) {
                if (mUserStore.logOut()) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                    BusinessActivity.refushContactsList = -1;
                }
            }
            
            // Dismissing the dialog and showing a toast touch the UI, so they are posted to the UI
            // thread; the isShowing check covers a dialog the user already cancelled.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // The failure toast depends only on logoutActionMethod's result; a false
                    // return from mUserStore.logOut shows no message.
                    if (!logoutState) {
                        Toast.makeText(getActivity(), R.string.login_failed_toast,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume, so the header shows the currently stored avatar and user after
        // returning from another screen.
        mUserAvatar.setImageBitmap(mUserStore.getAvatar());
        User user = mUserStore.getUserInfo();
        // Falls back to the user name when the nick name is null or empty, e.g. nick "" and user
        // name "u100" displays "u100".
        String name = TextUtils.isEmpty(user.getNickName()) ? user.getUserName() : user
                .getNickName();
        mNickName.setText(name);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * do logout operation.
     * 
     * @return logout succeed, return true, else return false.
     */
    private boolean logoutActionMethod() {

        return true;
    }

    @Override
    public void onClick(View v) {
        // Ids without a case below reach default and are ignored.
        int id = v.getId();

        switch (id) {
        case R.id.user_setting:
            goTo(PersonalInfoActivity.class);
            break;

        case R.id.password_setting:
            goTo(ChangePasswordActivity.class);
            break;

        case R.id.weather_setting:
            goTo(DetailActivity.class);
            break;

        case R.id.feedback_setting:
            goTo(FeedbackActivity.class);
            break;

        case R.id.recommend_setting:
            goTo(RecommendActivity.class);
            break;

        case R.id.aboutus_setting:
            goTo(AboutUsActivity.class);
            break;

        case R.id.logout_setting:
            // Only shows the dialog built in initSettings; the logout work starts from its OK
            // button.
            mLogoutDialog.show();
            break;

        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The id check keeps any other button that might share this listener from writing the OTA
        // setting.
        if (buttonView.getId() == R.id.ota_setting) {
            mSettings.setOTA(isChecked);
        }
    }

    /**
     * overridePendingTransition is called right after startActivity so the slide animation
     * replaces the default transition for that launch.
     */
    private void goTo(Class activity) {
        Intent intent = new Intent(getActivity(), activity);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_left_exit);
    }
}
