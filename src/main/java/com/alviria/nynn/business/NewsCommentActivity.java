/*
 * Shows one news article and its reader comments in a single list, and lets the user post
 * comments, reply to or report a comment, collect or vote for the article, and share it. Row 0 of
 * mNewsCommentList stands for the article and is drawn as a WebView, while later rows are comments
 * fetched page by page as the list is scrolled to its footer. Each network call runs on a new
 * background thread and reports back either through MainHandler message codes or through
 * runOnUiThread. Collect and vote taps flip a local flag and icon at once, then, after a 500 ms
 * delay, ask the server to change the state and re-query it. onCreate must read the intent and
 * create the handler before any worker thread starts, because those threads read mNewsId and post
 * to mHandler.
 */
package com.alviria.nynn.business;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alviria.nynn.R;
import com.alviria.nynn.business.model.CommentHolder;
import com.alviria.nynn.business.util.NewsCollectDataBase;
import com.alviria.nynn.business.util.NewsVoteDataBase;
import com.alviria.nynn.login.UserStore;
import com.alviria.nynn.settings.ShareHelper;
import com.alviria.nynn.settings.WeiboRequestActivity;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;
import com.alviria.nynn.util.LoginUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity handles clicks on the three action-bar buttons itself, and its scroll callback
 * drives loading of further comment pages.
 */
public class NewsCommentActivity extends BaseActivity implements OnClickListener,
        OnScrollListener {
    private static final String TAG = "NewsCommentActivity";

    /**
     * Every request below appends a servlet name to this base, with a slash between them.
     */
    private static final String SERVER_URL = BaseURL.Base_Url + "/";

    /**
     * Message codes handled by MainHandler, numbered from 1001 upward: 1002 is the collect-icon
     * refresh and 1006 is the vote-icon refresh.
     */
    private static final int MSG_REFRESH_LIST = 1001;
    private static final int MSG_REFRESH_COLLECT_STATE = MSG_REFRESH_LIST + 1;
    private static final int MSG_COMMENT_REFRESH_LIST = MSG_REFRESH_COLLECT_STATE + 1;
    private static final int MSG_COLLECT_NEWS = MSG_COMMENT_REFRESH_LIST + 1;
    private static final int MSG_VOTE_NEWS = MSG_COLLECT_NEWS + 1;
    private static final int MSG_REFRESH_VOTE_STATE = MSG_VOTE_NEWS + 1;

    /**
     * Page size sent to the server; a page with fewer rows than this ends paging.
     */
    private static final int COUNT = 10;

    /**
     * Size of the last page fetched, or 0 when the server returned null; MainHandler reads it to
     * decide whether more pages exist.
     */
    private int mLoadedCount;
    /**
     * Set when a scroll-triggered load starts and cleared in MSG_REFRESH_LIST, so a second idle
     * scroll cannot start another load while one is running.
     */
    private boolean mLoadingMore;
    /**
     * Becomes false once a short page arrives; after that the footer is gone and scrolling no
     * longer loads.
     */
    private boolean mCanLoad = true;
    /**
     * Offset of the next page on the server, set in onLoadMore from the list size minus the
     * article row.
     */
    private int mFrom = 0;
    /**
     * Index 0 holds an empty CommentHolder that the adapter renders as the article; comments start
     * at index 1.
     */
    private List<CommentHolder> mNewsCommentList;
    /**
     * Page fetched on a worker thread; it is appended to mNewsCommentList only on the UI thread.
     */
    private List<CommentHolder> mTempList;
    private MainHandler mHandler;
    private ListView mCommentListView;
    private View mFooterView;
    private TextView mNewsLoading;
    private NewsCommentAdapter mAdapter;

    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;

    private EditText mCommentEdit;
    private Button mSendButton;

    /**
     * Set once the article page first finishes loading; after that row 0 reloads from cache first.
     */
    private boolean mPageLoaded;

    private UserStore mUserStore;
    private String mNewsId;
    private String mUserId;
    /**
     * Comment id of the row whose reply or report button was tapped last; reportNewsComment sends
     * it.
     */
    private String mClickedCommentId;
    /**
     * Local guess at the collect state, flipped at once on a tap and later overwritten by the
     * server query.
     */
    private boolean mNewsCollected;
    private boolean mNewsVoted;

    private ProgressDialog mProgressDialog;
    private PopupWindow mShareWindow;
    private View mRootView;
    private ShareHelper mShareHelper;

    /**
     * Adapter position of the last tapped reply or report button; getReplyHead reads it.
     */
    private int mClickedPosition;

    /**
     * Local per-user records of collected and voted news, toggled alongside the server calls.
     */
    private NewsCollectDataBase mNewsCollectDataBase;
    private NewsVoteDataBase mNewsVoteDataBase;

    /**
     * Builds one share text from a string resource plus the article URL, then dispatches on which
     * of the four share icons was tapped.
     */
    private OnClickListener mShareListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            String content = getText(R.string.share_head).toString();
            // Same URL that row 0 loads into its WebView.
            String url = SERVER_URL + "QueryNewsByNewsIdServlet?newsid="
                    + mNewsId;
            switch (v.getId()) {
            case R.id.send_sms:
                mShareHelper.sendSMS(content + "\n" + url);
                break;
            case R.id.send_qq:
                mShareHelper.sendQQ(content, url);
                break;
            case R.id.send_weibo:
                // Weibo sharing goes through a separate activity, which gets the text in the
                // "content" extra.
                Intent intent = new Intent(NewsCommentActivity.this,
                        WeiboRequestActivity.class);
                intent.putExtra("content", content + "\n" + url);
                startActivity(intent);
                break;
            case R.id.send_weixin:
                mShareHelper.sendWeixin(content + "\n" + url);
                break;

            default:
                break;
            }

        }
    };

    /**
     * A Thread object can be started only once, so initButtons must run only once per activity
     * instance; a second start() throws IllegalThreadStateException.
     */
    private Thread mAddReadTimesThread = new Thread() {
        public void run() {
            addNewsReadTimes();
        }
    };

    /**
     * Created in onCreate on the UI thread without a Looper argument, so every case below runs on
     * the main thread; worker threads reach the views only through it.
     */
    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            boolean newsColleted;
            boolean newsVoted;
            switch (msg.what) {
            case MSG_REFRESH_LIST:
                // A short page means the server has no more comments. Example: 7 rows come back, 7
                // < 10, so mCanLoad turns false and the footer is removed.
                if (mLoadedCount < COUNT) {
                    mCanLoad = false;
                    mCommentListView.removeFooterView(mFooterView);
                }
                mLoadingMore = false;
                // An empty page adds nothing, but mLoadingMore is still cleared above so paging
                // can continue if it is still allowed.
                if (mLoadedCount != 0) {
                    mNewsCommentList.addAll(mTempList);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case MSG_REFRESH_COLLECT_STATE:
                // mNewsCollected was just set by GetCollectStateHandler from the server's answer.
                setActionbar_button1Option(0,
                        mNewsCollected ? R.drawable.ic_favorite_collected
                                : R.drawable.ic_favorite, NewsCommentActivity.this);
                break;
            case MSG_COMMENT_REFRESH_LIST:
                mAdapter.notifyDataSetChanged();

                mCommentListView.invalidate();

                // The 100 ms delay gives the list time to lay out the new rows before it scrolls
                // to the last one.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mCommentListView.smoothScrollToPosition(mCommentListView
                                .getCount() - 1);
                    }
                }, 100);
                break;
            case MSG_COLLECT_NEWS:
                // arg1 holds the flag as it was just before the tap: 1 means the news was
                // collected, so the delete request is sent; 0 sends the add request.
                newsColleted = msg.arg1 == 1;
                if (newsColleted) {
                    Thread collectThread = new Thread(new DeleteCollectNewsHandler());
                    collectThread.start();
                } else {
                    Thread collectThread = new Thread(new CollectNewsHandler());
                    collectThread.start();
                }
                break;
            case MSG_VOTE_NEWS:
                // Same rule as collect: arg1 of 1 removes the vote, 0 adds it.
                newsVoted = msg.arg1 == 1;
                if (newsVoted) {
                    Thread voteThread = new Thread(new DeleteVoteNewsHandler());
                    voteThread.start();
                } else {
                    Thread voteThread = new Thread(new VoteNewsHandler());
                    voteThread.start();
                }
                break;
            case MSG_REFRESH_VOTE_STATE:
                setActionbar_button2Option(0, mNewsVoted ? R.drawable.ic_vote_colleted
                        : R.drawable.ic_vote, NewsCommentActivity.this);
                break;
            }

        }

    }

    private TextWatcher mWatcher = new TextWatcher() {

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
            // Whitespace-only text counts as empty. Example: "   " trims to "" and disables Send.
            if (TextUtils.isEmpty(s.toString().trim())) {
                mSendButton.setEnabled(false);
            } else {
                mSendButton.setEnabled(true);
            }
        }
    };

    private OnClickListener mSendListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hides the keyboard first so the progress dialog is not covered; the two true flags
            // make the dialog indeterminate and cancelable.
            hideKeyBoard(mCommentEdit);
            mProgressDialog = ProgressDialog.show(NewsCommentActivity.this,
                    getText(R.string.login_progress_title),
                    getText(R.string.comment_progress_content), true, true);
            Thread commentThread = new Thread(new CommentHandler());
            commentThread.start();
        }
    };

    /**
     * Posts the edit-text content as a new comment for the current user and news. success stays
     * false if anything throws, which the UI reports as a failure.
     */
    private class CommentHandler implements Runnable {

        boolean success;

        @Override
        public void run() {
            String url = SERVER_URL + "AddNewsReplyServlet";
            String replyBody = mCommentEdit.getText().toString();
            try {
                // Only the free-text body is URL-encoded as UTF-8; the user and news ids are
                // inserted as they are.
                String data = "userid=" + mUserId + "&newsid=" + mNewsId + "&newsreplybody="
                        + URLEncoder.encode(replyBody, "UTF-8");
                success = BusinessUtil.getStateAction(url, data);
                // When every page was already loaded, the new comment lies beyond the end of the
                // list, so one more page is fetched from the current end to show it.
                if(success && !mCanLoad) {
                    onLoadMore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The dialog may already have been dismissed by the user, because it is
                    // cancelable.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (!success) {
                        Toast.makeText(NewsCommentActivity.this,
                                R.string.comment_failed_toast,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(NewsCommentActivity.this,
                                R.string.comment_success_toast,
                                Toast.LENGTH_SHORT).show();
                        // Clearing the text also disables Send through mWatcher.
                        mCommentEdit.setText("");
                    }
                }
            });

        }
    }

    /**
     * Fetches one page at mFrom and then always signals MSG_REFRESH_LIST, even if the fetch
     * failed, so mLoadingMore is reset.
     */
    private class LoadCommentsHandler implements Runnable {

        @Override
        public void run() {
            Log.d(TAG, "mFrom=" + mFrom);
            getComments(mFrom, COUNT);
            mHandler.sendEmptyMessage(MSG_REFRESH_LIST);

        }
    }

    /**
     * Overwrites the optimistic collect flag with the server's answer, then asks the UI thread to
     * redraw the icon.
     */
    private class GetCollectStateHandler implements Runnable {

        @Override
        public void run() {
            mNewsCollected = getCollectState();
            mHandler.sendEmptyMessage(MSG_REFRESH_COLLECT_STATE);

        }
    }

    private class GetVoteStateHandler implements Runnable {

        @Override
        public void run() {
            mNewsVoted = getVoteState();
            mHandler.sendEmptyMessage(MSG_REFRESH_VOTE_STATE);

        }
    }

    /**
     * Only a successful add triggers a re-query; on failure the icon keeps the state flipped by
     * the tap.
     */
    private class CollectNewsHandler implements Runnable {

        boolean success;

        @Override
        public void run() {
            String url = SERVER_URL + "AddNewsCollectsServlet";
            String data = "userid=" + mUserId + "&newsid=" + mNewsId;
            try {
                success = BusinessUtil.getStateAction(url, data);
                if (success) {
                    Thread getCollectStateThread = new Thread(
                            new GetCollectStateHandler());
                    getCollectStateThread.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Mirror of CollectNewsHandler for removing the collection; a success re-queries the server
     * state.
     */
    private class DeleteCollectNewsHandler implements Runnable {

        boolean success;

        @Override
        public void run() {
            String url = SERVER_URL + "DelNewsCollectsServlet";
            String data = "userid=" + mUserId + "&newsid=" + mNewsId;
            try {
                success = BusinessUtil.getStateAction(url, data);
                if (success) {
                    Thread getCollectStateThread = new Thread(
                            new GetCollectStateHandler());
                    getCollectStateThread.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds a vote; a success re-queries the vote state so the icon follows the server.
     */
    private class VoteNewsHandler implements Runnable {

        boolean success;

        @Override
        public void run() {
            String url = SERVER_URL + "AddNewsLikeServlet";
            String data = "userid=" + mUserId + "&newsid=" + mNewsId;
            try {
                success = BusinessUtil.getStateAction(url, data);
                Log.d("cbm","voteNews---"+success);
                if (success) {
                    Thread getVoteStateThread = new Thread(
                            new GetVoteStateHandler());
                    getVoteStateThread.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes a vote; a success re-queries the vote state.
     */
    private class DeleteVoteNewsHandler implements Runnable {

        boolean success;

        @Override
        public void run() {
            String url = SERVER_URL + "DelNewsLikeServlet";
            String data = "userid=" + mUserId + "&newsid=" + mNewsId;
            try {
                success = BusinessUtil.getStateAction(url, data);
                Log.d("cbm","delvoteNews---"+success);
                if (success) {
                    Thread getVoteStateThread = new Thread(
                            new GetVoteStateHandler());
                    getVoteStateThread.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the share counter in the background when the share popup opens.
     */
    private class AddNewsSharedTimesHandler implements Runnable {

        @Override
        public void run() {
            addNewsSharedTimes();
        }
    }

    /**
     * Sends the report for mClickedCommentId; reportNewsComment shows the result.
     */
    private class ReportNewsCommentHandler implements Runnable {

        @Override
        public void run() {
            reportNewsComment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_comment);

        setBackUpOption(0, R.drawable.actionbar_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The icons start in the not-collected and not-voted state until the state queries in
        // initButtons answer.
        setActionbar_button1Option(0, R.drawable.ic_favorite,
                NewsCommentActivity.this);
        setActionbar_button2Option(0, R.drawable.ic_vote,
                NewsCommentActivity.this);
        setActionbar_button3Option(0, R.drawable.ic_forward,
                NewsCommentActivity.this);

        // initViews must run first because showWebView needs the views, and initContents must run
        // before the threads and databases below because they use mNewsId and mUserStore.
        initViews();
        initContents();
        initImageLoader();

        // Must exist before any worker thread starts, since each one posts to it.
        mHandler = new MainHandler();
        mNewsCommentList = new ArrayList<CommentHolder>();
        // Row 0 for the article, so the first comment page is appended from index 1.
        mNewsCommentList.add(new CommentHolder());// add news content
        // The footer is added before setAdapter; on Android versions before 4.4, addFooterView
        // after setAdapter throws.
        mCommentListView.addFooterView(mFooterView);
        mAdapter = new NewsCommentAdapter(this);
        mCommentListView.setAdapter(mAdapter);

        Thread loadCommentThread = new Thread(new LoadCommentsHandler());
        loadCommentThread.start();

        initButtons();
        initShareWindow();
        // Both local databases are scoped to the logged-in user's id.
        mNewsCollectDataBase = new NewsCollectDataBase(
                getApplicationContext(), mUserStore.getUserInfo().getUserId());

        mNewsVoteDataBase = new NewsVoteDataBase(
                getApplicationContext(), mUserStore.getUserInfo().getUserId());
    }

    /**
     * Avatars show the default image while loading and on failure, are cached in memory and on
     * disk, and are decoded as RGB_565, which uses 2 bytes per pixel instead of 4.
     */
    private void initImageLoader() {
        mImageLoader = ImageLoader.getInstance();
        // comment avatar options
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_avatar_default_1)
                .showImageOnFail(R.drawable.ic_avatar_default_1)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    /**
     * count the news read, then initialize collect and vote button state
     */
    private void initButtons() {
        // Counts a read for this article; the thread object is shared, so this line may run only
        // once.
        mAddReadTimesThread.start();
        Thread getCollectStateThread = new Thread(new GetCollectStateHandler());
        getCollectStateThread.start();
        Thread getVoteStateThread = new Thread(new GetVoteStateHandler());
        getVoteStateThread.start();
    }

    @Override
    public void onClick(View v) {
        Message msg;
        switch (v.getId()) {
        case R.id.ab_bar_button1:
            // Dropping the pending message makes quick taps collapse into one request. Example:
            // flag false, one tap sends arg1 0 after 500 ms and the news is added to the server's
            // collection.
            mHandler.removeMessages(MSG_COLLECT_NEWS);
            msg = new Message();
            msg.what = MSG_COLLECT_NEWS;
            msg.arg1 = mNewsCollected ? 1 : 0;
            
            mHandler.sendMessageDelayed(msg, 500);
            
            // The icon flips at once for feedback; the server's answer later replaces the flag
            // through GetCollectStateHandler.
            mNewsCollected = !mNewsCollected;
            setActionbar_button1Option(0,
                    mNewsCollected ? R.drawable.ic_favorite_collected
                            : R.drawable.ic_favorite, NewsCommentActivity.this);
            // The local record toggles from its own stored state, not from mNewsCollected.
            if (mNewsCollectDataBase.isCollect(mNewsId)) {
                mNewsCollectDataBase.DelItem(mNewsId);
            } else {
                mNewsCollectDataBase.insertItem(mNewsId);
            }
            break;
        case R.id.ab_bar_button2:
            // Same 500 ms collapsing of quick taps as for collect.
            mHandler.removeMessages(MSG_VOTE_NEWS);
            msg = new Message();
            msg.what = MSG_VOTE_NEWS;
            msg.arg1 = mNewsVoted ? 1 : 0;
            
            mHandler.sendMessageDelayed(msg, 500);
            mNewsVoted = !mNewsVoted;
            setActionbar_button2Option(0,
                    mNewsVoted ? R.drawable.ic_vote_colleted : R.drawable.ic_vote,
                    NewsCommentActivity.this);
            // The local vote record toggles from its own stored state.
            if (mNewsVoteDataBase.isVoted(mNewsId)) {
                mNewsVoteDataBase.DelItem(mNewsId);
            } else {
                mNewsVoteDataBase.insertItem(mNewsId);
            }
            break;
        case R.id.ab_bar_button3:
            // The share count goes up when the popup opens, whether or not a share target is
            // chosen.
            Thread addNewsSharedThread = new Thread(new AddNewsSharedTimesHandler());
            addNewsSharedThread.start();
            mShareWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
            // Dims the activity window to 40% while the popup is shown; the dismiss listener
            // restores it.
            backgroundAlpha(0.4f);
         
            break;
        }

    }
    /**
     * Sets the whole activity window's alpha, in the range 0.0 to 1.0.
     */
    public void backgroundAlpha(float bgAlpha)
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
    /**
     * Builds the share popup once; its content holds four icons that all use mShareListener.
     */
    private void initShareWindow() {

        mShareHelper = new ShareHelper(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        mShareWindow = new PopupWindow(this);
        View shared = inflater.inflate(R.layout.share_popup_layout, null);
        mShareWindow.setWidth(LayoutParams.WRAP_CONTENT);
        mShareWindow.setHeight(LayoutParams.WRAP_CONTENT);
        mShareWindow.setContentView(shared);
        // A non-null background together with outside touch and focus lets a tap outside the
        // popup, or Back, dismiss it, and the dismiss listener then undims the window.
        mShareWindow
                .setBackgroundDrawable(new BitmapDrawable());
        mShareWindow.setOutsideTouchable(true);
        mShareWindow.setFocusable(true);
        mShareWindow.setOnDismissListener(new OnDismissListener() {
            
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);               
            }
        });


       
        ImageView sendSms = (ImageView) shared.findViewById(R.id.send_sms);
        ImageView sendQQ = (ImageView) shared.findViewById(R.id.send_qq);
        ImageView sendWeibo = (ImageView) shared.findViewById(R.id.send_weibo);
        ImageView sendWeixin = (ImageView) shared.findViewById(R.id.send_weixin);

        sendSms.setOnClickListener(mShareListener);
        sendQQ.setOnClickListener(mShareListener);
        sendWeibo.setOnClickListener(mShareListener);
        sendWeixin.setOnClickListener(mShareListener);
    }

    /**
     * load up to count comments starting from the given position
     * 
     * @param from
     *            load region start
     * @param count
     *            comment count to load
     */
    private void getComments(int from, int count) {
        String url = SERVER_URL + "QueryNewsReplyByPageAndNewsIdServlet";

        String data = "newsid=" + mNewsId + "&from=" + from + "&count="
                + count;
        try {

            // The page is left in fields instead of being returned; MainHandler reads them in
            // MSG_REFRESH_LIST. If the request throws, both fields keep the values from the
            // previous page.
            mTempList = BusinessUtil.getCommentListByPost(url, data, false);
            mLoadedCount = (mTempList == null) ? 0 : mTempList.size();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server whether this user has collected this news; any exception yields false, which
     * shows as not collected.
     */
    private boolean getCollectState() {
        String url = SERVER_URL + "QueryNewsIsCollectServlet";
        boolean state = false;
        String data = "newsid=" + mNewsId + "&userid=" + mUserId;
        try {
            state = BusinessUtil.getStateAction(url, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Same query for the vote state; an exception also yields false.
     */
    private boolean getVoteState() {
        String url = SERVER_URL + "QueryNewsIsLikeServlet";
        boolean state = false;
        String data = "newsid=" + mNewsId + "&userid=" + mUserId;
        try {
            state = BusinessUtil.getStateAction(url, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Increments the article's browse counter; the result is only logged.
     */
    private void addNewsReadTimes() {
        String url = SERVER_URL + "AddNewsBrowsetimesServlet";
        String data = "newsid=" + mNewsId;
        try {
            boolean success = BusinessUtil.getStateAction(url, data);
            Log.d(TAG, "add NewsReadTimes " + (success ? "success" : "failed"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Increments the article's share counter; the result is only logged.
     */
    private void addNewsSharedTimes() {
        String url = SERVER_URL + "AddNewssharetimesServlet";
        String data = "newsid=" + mNewsId;
        try {
            boolean success = BusinessUtil.getStateAction(url, data);
            Log.d(TAG, "add NewsReadTimes " + (success ? "success" : "failed"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the comment held in mClickedCommentId and shows a success or failure toast on the UI
     * thread; if the request throws, no toast appears.
     */
    private void reportNewsComment() {
        String url = SERVER_URL + "QueryAddNewsReplytimesById";
        String data = "newsreplyid=" + mClickedCommentId;
        try {
            final boolean success = BusinessUtil.getStateAction(url, data);
            Log.d(TAG, "report news " + mClickedCommentId
                    + (success ? " success" : " failed"));

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (success) {
                        Toast.makeText(NewsCommentActivity.this,
                                R.string.report_news_comment_success,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(NewsCommentActivity.this,
                                R.string.report_news_comment_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Renders row 0 as the article WebView and every other row as a comment; both layouts live in
     * one item view and are switched by visibility.
     */
    private class NewsCommentAdapter extends BaseAdapter implements OnClickListener{

        private Context mContext;
        private LayoutInflater mInflater;
        private View mReplyButton;
        private View mReportButton;
        private View mCancelButton;

        public NewsCommentAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                 
            }
        }

        @Override
        public int getCount() {
            // Counts the article row too, so a news item with no comments still has 1 row.
            return mNewsCommentList == null ? 0 : mNewsCommentList.size();
        }

        @Override
        public Object getItem(int position) {
            return mNewsCommentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder holder;
            // View-holder reuse: child views are looked up only when a row is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.news_comment_item,
                        null, false);
                holder.mNewsLayout = convertView.findViewById(R.id.news_layout);
                holder.mCommentLayout = convertView
                        .findViewById(R.id.comment_layout);
                holder.mNewsWebView = (WebView) convertView
                        .findViewById(R.id.news_webview);
                holder.mUserName = (TextView) convertView
                        .findViewById(R.id.user_name);
                holder.mFloor = (TextView) convertView.findViewById(R.id.floor);
                holder.mDateTime = (TextView) convertView
                        .findViewById(R.id.date_time);
                holder.mNewsCommentContent = (TextView) convertView
                        .findViewById(R.id.news_comment_content);
                holder.mButtonReply = (ImageButton) convertView
                        .findViewById(R.id.button_reply);
                holder.mButtonReport = (ImageButton) convertView
                        .findViewById(R.id.button_report);
                holder.mUserAvatar = (ImageView) convertView
                        .findViewById(R.id.user_avatar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Row 0 reloads the article URL each time it is bound. Once the page has loaded, or
            // when there is no network, the cache is tried before the network.
            if (position == 0) {
                holder.mNewsLayout.setVisibility(View.VISIBLE);
                holder.mCommentLayout.setVisibility(View.GONE);
                // The client flips mPageLoaded and reveals the list after the first load finishes.
                holder.mNewsWebView.setWebViewClient(mClient);
                WebSettings settings = holder.mNewsWebView.getSettings();
                if (mPageLoaded || !LoginUtil.isNetworkAvailable(NewsCommentActivity.this)) {
                    settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                } else {
                    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                }
                holder.mNewsWebView.setVerticalScrollBarEnabled(false);
                holder.mNewsWebView.loadUrl(SERVER_URL
                        + "QueryNewsByNewsIdServlet?newsid=" + mNewsId);
            } else {
                holder.mNewsLayout.setVisibility(View.GONE);
                holder.mCommentLayout.setVisibility(View.VISIBLE);
                CommentHolder comment = mNewsCommentList.get(position);
                holder.mUserName.setText(comment.getNickName());
                // The floor number followed by a fixed suffix.
                holder.mFloor.setText(comment.getFloor() + "楼");
                String dateTime = BusinessUtil
                        .formatDate(comment.getDateTime());
                holder.mDateTime.setText(dateTime);

                holder.mNewsCommentContent.setText(comment.getContent());

                // The avatar loads asynchronously into the recycled ImageView with the options
                // from initImageLoader.
                mImageLoader.displayImage(comment.getAvatar(),
                        holder.mUserAvatar, mOptions);
                ImageButton button = holder.mButtonReply;
                // Listeners are set again on every bind so a recycled row reports its current
                // position, not the one it was inflated for.
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        
                        mClickedPosition = position;
                        // Remembers which comment is being replied to, then prefills the reply
                        // heading and moves the cursor to its end.
                        mClickedCommentId = mNewsCommentList.get(mClickedPosition).getCommentId();
                        mCommentEdit.requestFocus();
                        mCommentEdit.setText(getReplyHead());
                        mCommentEdit.setSelection(mCommentEdit.length());
                        showKeyBoard(mCommentEdit);
                    }
                });
                ImageButton buttonReport = holder.mButtonReport;
                buttonReport.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mClickedPosition = position;
                        // Reports run on a worker thread; the outcome appears as a toast.
                        mClickedCommentId = mNewsCommentList.get(mClickedPosition).getCommentId();
                        Thread reportNewsThread = new Thread(new ReportNewsCommentHandler());
                        reportNewsThread.start();
                    }
                });

            }

            return convertView;
        }

        /**
         * Only the first finished load changes state; later reloads of row 0 leave the list as it
         * is.
         */
        private WebViewClient mClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(TAG, "webview page loaded");
                if (!mPageLoaded) {
                    mPageLoaded = true;
                    showWebView(true);
                }
            }
        };

        private class ViewHolder {
            View mNewsLayout;
            WebView mNewsWebView;
            View mCommentLayout;
            ImageView mUserAvatar;
            TextView mUserName;
            TextView mFloor;
            TextView mDateTime;
            TextView mNewsCommentContent;
            ImageButton mButtonReply;
            ImageButton mButtonReport;
        }
    }

    /**
     * Returns an empty string for position 0, otherwise the reply label, the floor with its
     * suffix, a space, the nickname, a colon and a newline. Example: floor 3 with nickname "abc"
     * gives the label, then "3", the suffix, " abc:" and a line break.
     */
    private String getReplyHead() {
        String replyHead = "";
        if (mClickedPosition == 0) {// news itself

        } else {
            CommentHolder comment = mNewsCommentList.get(mClickedPosition);
            replyHead = getText(R.string.reply_button) + comment.getFloor() + "楼 " + comment.getNickName() + ":\n";
        }
        
        return replyHead;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging is checked only when scrolling stops, not on every scroll frame.
        ifNeedLoad(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

    }

    private void ifNeedLoad(AbsListView view, int scrollState) {
        // Stays off for good once a short page has removed the footer.
        if (!mCanLoad) {
            return;
        }
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            try {
                // Loads only when the footer is the last visible row and no load is running. An
                // exception from the position lookup is ignored, and no load starts.
                if (!mLoadingMore
                        && view.getLastVisiblePosition() == view
                                .getPositionForView(mFooterView)) {
                    mLoadingMore = true;
                    onLoadMore();
                }
            } catch (Exception ex) {
            }
        }

    }

    private void onLoadMore() {

        // Subtracts the article row. Example: after one full page the list holds 11 rows, so the
        // next request starts at 10.
        mFrom = mNewsCommentList.size() - 1;

        Thread loadCommentThread = new Thread(new LoadCommentsHandler());
        loadCommentThread.start();
    }

    /**
     * Looks up the views, keeps Send disabled until text is typed, and hides the list behind the
     * loading text until the article loads.
     */
    private void initViews() {
        mRootView = findViewById(R.id.activity_root);
        mCommentListView = (ListView) findViewById(R.id.news_content);
        mFooterView = LayoutInflater.from(this).inflate(
                R.layout.footer_loadmore, null);
        mCommentEdit = (EditText) findViewById(R.id.edit_text_comment);
        mNewsLoading = (TextView) findViewById(R.id.news_loading);
        mSendButton = (Button) findViewById(R.id.btn_send_comment);
        mSendButton.setOnClickListener(mSendListener);
        mSendButton.setEnabled(false);
        mCommentEdit.addTextChangedListener(mWatcher);
        mCommentListView.setOnScrollListener(this);
        showWebView(false);
    }

    private void showWebView(boolean show) {
        // INVISIBLE rather than GONE keeps the list's layout space while the loading text shows.
        mCommentListView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mNewsLoading.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * get current system date time
     * 
     * @return date time formatted as yyyy-MM-dd HH:mm:ss
     */
    private String getDateTime() {
        Date nowDate = new Date();
        // A new formatter on each call, using the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTime = sdf.format(nowDate);
        Log.d(TAG, "dateTime=" + dateTime);
        return dateTime;
    }

    private void initContents() {
        Intent intent = getIntent();
        // The news id comes from the "news_id" intent extra; the user id comes from the stored
        // login.
        mNewsId = intent.getStringExtra("news_id");
        mUserStore = new UserStore(this);
        mUserId = mUserStore.getUserInfo().getUserId();
        Log.d(TAG, "mNewsId=" + mNewsId + "mUserId=" + mUserId);

    }

    /**
     * Only calls the superclass.
     */
    protected void onResume() {
        super.onResume();
    }
    
    private void showKeyBoard(final View v) {   
        
        final InputMethodManager imm = (InputMethodManager) v.getContext()     
            .getSystemService(Context.INPUT_METHOD_SERVICE);     
        // The 50 ms delay lets the focus request take effect before the keyboard is forced open.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                
            }
        }, 50);
    }   
    private void hideKeyBoard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides only if the input method is currently serving this view; HIDE_NOT_ALWAYS leaves
        // open a keyboard that was explicitly forced open.
        if (imm.isActive(v)) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
