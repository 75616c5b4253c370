/*
 * Screen for writing a forum topic, with two text fields and a post button. The button is enabled
 * only while both trimmed fields are non-empty. Tapping post starts a background thread that sends
 * the topic and closes the screen at once. The network call, the failure toast and the broadcast
 * therefore all happen after the activity has finished. BROADCAST_POST_TOPIC is sent after every
 * request that returns, whether the server reports success or not, but not when an exception is
 * thrown.
 */
package com.alviria.nynn.forum;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URLEncoder;

import com.alviria.nynn.R;
import com.alviria.nynn.business.BaseActivity;
import com.alviria.nynn.login.UserStore;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;

public class PostTopicActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PostTopicActivity";
    public static final String BROADCAST_POST_TOPIC = "BROADCAST_POST_TOPIC";
    private EditText mTopicTitle;
    private EditText mTopicContent;
    private Button mPostButton;

    /**
     * Trimmed copies of the two fields, updated by the watchers. These, not the EditText contents,
     * are what postTopic sends.
     */
    private String mTitle;
    private String mContent;
    private String mUserId;
    
    private UserStore mUserStore;

    private TextWatcher mTitleWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both watchers apply the same rule, so typing only spaces in either field keeps the
            // button disabled.
            mTitle = s.toString().trim();
            if (!TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mContent)) {
                mPostButton.setEnabled(true);
            } else {
                mPostButton.setEnabled(false);
            }
        }
    };

    private TextWatcher mContentWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            mContent = s.toString().trim();
            if (!TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mContent)) {
                mPostButton.setEnabled(true);
            } else {
                mPostButton.setEnabled(false);
            }
        }
    };


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_topic);

        setActionBarTitle(R.string.title_post_topic);
        setActionbar_button1Option(View.INVISIBLE, -1, null);
        setActionbar_button2Option(View.INVISIBLE, -1, null);
        setBackUpOption(View.VISIBLE, R.drawable.actionbar_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        mUserStore = new UserStore(this);
        mUserId = mUserStore.getUserInfo().getUserId();
        initViews();
    }
 
    
    private void initViews() {
        mTopicTitle = (EditText)findViewById(R.id.topic_title);
        mTopicContent = (EditText)findViewById(R.id.topic_content);
        mPostButton = (Button)findViewById(R.id.commit_button);
        
        mPostButton.setOnClickListener(this);
        
        mTopicTitle.addTextChangedListener(mTitleWatcher);
        mTopicContent.addTextChangedListener(mContentWatcher);
    }

    /**
     * A Thread can be started only once, which is why onClick checks its state before calling
     * start.
     */
    private Thread mPostTopicThread = new Thread() {
        public void run() {
            postTopic();
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.commit_button) {
            // a second tap before the screen closes posts nothing more
            if (mPostTopicThread.getState() == Thread.State.NEW) {
                mPostTopicThread.start();
            }
            // This runs on the first tap and on any later tap; the thread keeps running after the
            // activity finishes.
            finish();
        }
    }
    
    private void postTopic() {
        try {
            // Fields are form-encoded in UTF-8, so the title "Hi there" becomes
            // forumtitle=Hi+there. A null field makes encode throw, which ends in the failure
            // toast.
            String data = "userid=" + URLEncoder.encode(mUserId, "UTF-8") +
                    "&&forumtitle=" + URLEncoder.encode(mTitle, "UTF-8") +
                    "&&forumbody=" + URLEncoder.encode(mContent, "UTF-8");
            // getStateAction receives the full request URL and the data string and returns a
            // boolean read as success. It runs on this background thread.
            boolean result = BusinessUtil.getStateAction(BaseURL.Base_Url + BaseURL.TopicPostRequest, data);
            Log.d(TAG, "post forum topic " + (result ? "success":"failed"));
            if (!result) {
                showPostFailed();
            }
            
            
            // This is posted to the UI thread and is reached on both success and reported failure.
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    sendBroadcast(new Intent(BROADCAST_POST_TOPIC));
                }
            });
            
        } catch (Exception e) {
            e.printStackTrace();
            showPostFailed();
        }
    }

    /** The screen is closed by then, so the toast tells the user that the topic was not posted. */
    private void showPostFailed() {
        // runOnUiThread moves the toast off the background thread that calls this method.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), R.string.post_topic_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
