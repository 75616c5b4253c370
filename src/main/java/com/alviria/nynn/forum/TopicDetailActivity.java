/*
 * Shows one forum topic with its replies and lets the user reply, report, and mark the topic as a
 * favourite. The topic comes in through Intent extras and becomes entry 0 of mNewsCommentList with
 * floor "0". Replies are fetched in pages of COUNT on worker threads. Every network call runs on
 * its own Thread and reports back either through MainHandler messages or through runOnUiThread, so
 * views are touched only on the main thread. mFrom, mLoadedCount, mCanLoad and mForumCollected are
 * shared between those threads and the handler.
 */
package com.alviria.nynn.forum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alviria.nynn.R;
import com.alviria.nynn.business.BaseActivity;
import com.alviria.nynn.business.model.CommentHolder;
import com.alviria.nynn.login.UserStore;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as click listener for the action bar buttons and as scroll listener, so that reaching the
 * footer while the list is idle requests the next page of replies.
 */
public class TopicDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    // for forum detail
    public static final String KEY_FORUM_ID = "forum_id";
    /**
     * Intent extra keys read in initValues; the read-times and comment-times extras must be
     * decimal strings, because Integer.parseInt throws NumberFormatException on null or
     * non-numeric text.
     */
    public static final String KEY_FORUM_USER_ID = "user_id";
    public static final String KEY_FORUM_TITLE = "title";
    public static final String KEY_FORUM_READ_COMMENT = "read_comment";
    public static final String KEY_FORUM_NICKNAME = "nick_name";
    public static final String KEY_FORUM_DATE_TIME = "date_time";
    public static final String KEY_FORUM_CONTENT = "content";
    public static final String KEY_FORUM_READ_TIMES = "read_times";
    public static final String KEY_FORUM_COMMENT_TIMES = "comment_times";
    public static final String KEY_FORUM_AVATAR = "avatar";

    /**
     * Floor value given to the topic's own entry; isPoster compares against it to pick the poster
     * label instead of the "floor + suffix" label.
     */
    public static final String KEY_FLOOR_TOPIC_OWNER = "0";

    /**
     * Message "what" codes dispatched in MainHandler.handleMessage; worker threads send them to
     * hand results to the main thread.
     */
    private static final int MSG_REFRESH_LIST = 1001;
    private static final int MSG_REFRESH_COLLECT_STATE = 1002;
    private static final int MSG_COMMENT_REFRESH_LIST = 1003;
    private static final int MSG_READ_TIMES_REFRESH = 1004;
    private static final int MSG_COLLECT_TOPIC = 1005;

    private static final String TAG = "TopicDetailActivity";

    /**
     * Page size for each reply request; a page shorter than this marks the last page (see
     * MSG_REFRESH_LIST).
     */
    private static final int COUNT = 10;

    private MainHandler mHandler;
    private EditText mCommentEdit;
    private Button mSendButton;
    private ListView mCommentListView;
    private View mFooterView;
    private View mHeaderView;
    private ProgressDialog mProgressDialog;

    private NewsCommentAdapter mAdapter;
    private List<CommentHolder> mNewsCommentList;
    /**
     * Size of the page most recently returned by getComments, 0 when it returned null; written on
     * a worker thread and read in MainHandler.
     */
    private int mLoadedCount;

    /**
     * Offset sent as "from" for the next page request; onLoadMore sets it to the number of replies
     * already listed, not counting the topic entry.
     */
    private int mFrom;
    private UserStore mUserStore;
    private String mNewsId;
    private String mUserId;

    /**
     * Set when a scroll-triggered page request starts and cleared when its MSG_REFRESH_LIST
     * arrives, so a second idle scroll over the footer does not start a duplicate request.
     */
    private boolean mLoadingMore;

    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    private String mForumId;
    private String mForumTitle;
    private String mForumReadComment;
    private String mForumNickName;
    private String mForumDateTime;
    private String mForumContent;
    private String mForumUserId;
    private String mForumAvatar;

    private int mReadTimes;
    private int mCommentTimes;

    /**
     * The topic shown as a list row; it is kept at index 0 of mNewsCommentList, ahead of all
     * replies.
     */
    private CommentHolder mTopicHolder;

    /**
     * Stays true until a short page arrives; after that the footer is gone and scrolling never
     * pages again.
     */
    private boolean mCanLoad = true;

    /**
     * Row chosen by a reply or report button; both default to 0, which reportForumOrComment and
     * getReplyHead treat as the topic itself.
     */
    private String mClickedCommentId;
    private int mClickedPosition;
    /**
     * Favourite state. onClick flips it at once for the icon; GetCollectStateHandler later
     * overwrites it with the server's answer.
     */
    private boolean mForumCollected;

    /**
     * Header text that shows "comments/reads"; rewritten whenever the read count goes up.
     */
    private TextView mReadCommentView;

    /**
     * Order matters: initValues builds mTopicHolder before it is added to the list, and initViews
     * creates the list and footer before they are used. The handler exists before the three
     * threads start (first page, read-count increment, favourite state), because they all post to
     * it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        setBackUpOption(View.VISIBLE, R.drawable.actionbar_back, new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        setActionbar_button1Option(View.VISIBLE, R.drawable.ic_favorite, this);
        initValues();
        initViews();
        initContents();
        initImageLoader();
        // The first page starts at offset 0.
        mFrom = 0;
        mHandler = new MainHandler();
        mAdapter = new NewsCommentAdapter(this);
        mNewsCommentList = new ArrayList<CommentHolder>();
        // The topic takes index 0, so a reply's list index is its page offset plus one.
        mNewsCommentList.add(mTopicHolder);
        // The footer is what ifNeedLoad compares the last visible position with; it is removed
        // once the last page has arrived.
        mCommentListView.addFooterView(mFooterView);
        mCommentListView.setAdapter(mAdapter);
        initHeader();

        Thread loadCommentThread = new Thread(new LoadCommentsHandler());
        loadCommentThread.start();
        // A field Thread can be started only once, so the read count is bumped exactly once per
        // activity instance.
        mAddReadTimesThread.start();
        Thread getCollectStateThread = new Thread(new GetCollectStateHandler());
        getCollectStateThread.start();
    }

    private void initImageLoader() {
        mImageLoader = ImageLoader.getInstance();
        // Shows the default avatar while loading and when loading fails, and caches in memory and
        // on disk; RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
        mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_avatar_default_1)
                .showImageOnFail(R.drawable.ic_avatar_default_1).cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Copies the topic's fields out of the launching Intent and builds the topic's CommentHolder,
     * with the forum id as its comment id and floor "0".
     */
    private void initValues() {
        Intent i = getIntent();
        mForumId = i.getStringExtra(KEY_FORUM_ID);
        mForumUserId = i.getStringExtra(KEY_FORUM_USER_ID);
        mForumTitle = i.getStringExtra(KEY_FORUM_TITLE);
        mForumReadComment = i.getStringExtra(KEY_FORUM_READ_COMMENT);
        mForumNickName = i.getStringExtra(KEY_FORUM_NICKNAME);
        mForumDateTime = i.getStringExtra(KEY_FORUM_DATE_TIME);
        mForumContent = i.getStringExtra(KEY_FORUM_CONTENT);
        // For example, "41" becomes 41; a missing extra throws here and onCreate fails.
        mReadTimes = Integer.parseInt(i.getStringExtra(KEY_FORUM_READ_TIMES));
        mCommentTimes = Integer.parseInt(i.getStringExtra(KEY_FORUM_COMMENT_TIMES));
        mForumAvatar = i.getStringExtra(KEY_FORUM_AVATAR);
        mTopicHolder = new CommentHolder();
        mTopicHolder.setCommentId(mForumId);
        mTopicHolder.setContent(mForumContent);
        mTopicHolder.setDateTime(mForumDateTime);
        mTopicHolder.setFloor(KEY_FLOOR_TOPIC_OWNER);
        mTopicHolder.setNickName(mForumNickName);
        mTopicHolder.setAvatar(mForumAvatar);
    }

    private void initHeader() {
        // Inflated with the list as parent but not attached, so the list's layout params apply.
        // addHeaderView wraps the adapter, but getView still receives adapter positions, so
        // position 0 there is the topic.
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHeaderView = inflater.inflate(R.layout.forum_header, mCommentListView, false);
        TextView title = (TextView) mHeaderView.findViewById(R.id.topic_title);
        mReadCommentView = (TextView) mHeaderView.findViewById(R.id.topic_read_comment);
        title.setText(mForumTitle);
        mReadCommentView.setText(mForumReadComment);
        mHeaderView.setEnabled(false);
        mCommentListView.addHeaderView(mHeaderView);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_bar_button1:
                // Drops any favourite request that is still pending and posts a new one 500 ms
                // later, so rapid taps collapse into one server call. arg1 holds the state before
                // this tap: starting uncollected gives arg1=0, and 500 ms later
                // CollectTopicHandler runs.
                mHandler.removeMessages(MSG_COLLECT_TOPIC);
                Message m = new Message();
                m.what = MSG_COLLECT_TOPIC;
                m.arg1 = mForumCollected ? 1 : 0;
                mHandler.sendMessageDelayed(m, 500);

                mForumCollected = !mForumCollected;
                setActionbar_button1Option(View.VISIBLE, (mForumCollected ? R.drawable.ic_favorite_collected : R.drawable.ic_favorite), this);
                break;
            case R.id.ab_bar_button2:
                // Sends the shared-times request, which only logs its result.
                Thread addNewsSharedThread = new Thread(new AddNewsSharedTimesHandler());
                addNewsSharedThread.start();
                break;
        }
    }

    /**
     * Created in onCreate on the main thread, so it runs there and may update views; worker
     * threads only send it messages.
     */
    private class MainHandler extends Handler {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    // obj is the page list, or null when the request failed. A page below COUNT,
                    // such as 7 replies against 10, including an empty one, ends paging and
                    // removes the footer.
                    List<CommentHolder> newsCommentHolders = (ArrayList<CommentHolder>) msg.obj;
                    if (mLoadedCount < COUNT) {
                        mCanLoad = false;
                        mCommentListView.removeFooterView(mFooterView);
                    }
                    mLoadingMore = false;
                    // Only non-empty pages are appended, after the entries already shown, followed
                    // by a refresh of the adapter.
                    if (mLoadedCount != 0 && newsCommentHolders != null) {
                        mNewsCommentList.addAll(newsCommentHolders);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case MSG_REFRESH_COLLECT_STATE:
                    setActionbar_button1Option(View.VISIBLE, (mForumCollected ? R.drawable.ic_favorite_collected : R.drawable.ic_favorite), TopicDetailActivity.this);
                    break;
                case MSG_READ_TIMES_REFRESH:
                    // Counted locally instead of refetched; with 5 comments and 41 reads the
                    // header becomes "5/42".
                    mReadTimes++;
                    mReadCommentView.setText(String.valueOf(mCommentTimes) + "/" + String.valueOf(mReadTimes));
                    break;
                case MSG_COLLECT_TOPIC:
                    // arg1 of 1 means the topic was collected before the tap, so the favourite is
                    // deleted; otherwise it is added.
                    boolean newsColleted = (msg.arg1 == 1);
                    if (newsColleted) {
                        Thread voteThread = new Thread(new DeleteCollectTopicHandler());
                        voteThread.start();
                    } else {
                        Thread voteThread = new Thread(new CollectTopicHandler());
                        voteThread.start();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 从服务器获取本帖子的评论列表
     * 
     * @param from
     * @param count
     */
    private List<CommentHolder> getComments(int from, int count) {
        // Posts "forumid=...&from=10&count=10"-style form data and updates mLoadedCount as a side
        // effect. It returns null when the call throws, in which case mLoadedCount keeps its
        // earlier value. It runs on a worker thread through LoadCommentsHandler.
        List<CommentHolder> holders = null;
        String dataStr = "forumid=" + mForumId + "&from=" + from + "&count=" + count;
        try {
            holders = BusinessUtil.getCommentListByPost(BaseURL.Base_Url + BaseURL.QueryForumReplyByPage, dataStr, true);
            mLoadedCount = (holders != null) ? holders.size() : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return holders;
    }

    /**
     * 从服务器获取是否收藏本帖子的信息
     */
    private boolean getCollectState() {
        // A failed request yields false, so the icon then shows the topic as not collected.
        boolean collected = false;
        String dataStr = "forumid=" + mForumId + "&userid=" + mUserId;
        try {
            collected = BusinessUtil.getStateAction(BaseURL.Base_Url + BaseURL.GetForumCollectStateRequest, dataStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return collected;
    }

    /**
     * MSG_READ_TIMES_REFRESH is posted only when the server reports success, so the header count
     * changes only then.
     */
    private void addForumReadTimes() {
        boolean success = false;
        String dataStr = "forumid=" + mForumId;
        try {
            success = BusinessUtil.getStateAction(BaseURL.Base_Url + BaseURL.AddForumReadTimesRequest, dataStr);
            if (success) {
                mHandler.sendEmptyMessage(MSG_READ_TIMES_REFRESH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Thread mAddReadTimesThread = new Thread() {
        @Override
        public void run() {
            addForumReadTimes();
        }
    };

    /**
     * Uses the "news_id" extra read in initContents and only logs whether the server accepted it.
     */
    private void addNewsSharedTimes() {
        boolean success = false;
        String dataStr = "newsid=" + mNewsId;
        try {
            success = BusinessUtil.getStateAction(BaseURL.Base_Url + BaseURL.AddNewsSharedTimesRequest, dataStr);
            Log.d(TAG, "add NewsReadTimes " + (success ? "success" : "failed"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 给服务器发起请求，举报本帖子或所点击的评论回复
     */
    private void reportForumOrComment() {
        // Position 0 reports the topic by forum id; any other position reports the clicked reply
        // by its comment id. This runs on a worker thread, so the toast is posted with
        // runOnUiThread; both branches show the same success and failure messages.
        boolean success = false;
        if(mClickedPosition ==0){
            String dataStr = "forumid=" + mForumId;
            try {
                success = BusinessUtil.getStateAction(BaseURL.Base_Url + BaseURL.ReportForumTopicRequest, dataStr);
                Log.d(TAG, "report topic " + mForumId + (success ? " success" : " failed"));
                final boolean suc = success;
                runOnUiThread(new Runnable() {

                    public void run() {
                        if (suc) {
                            Toast.makeText(TopicDetailActivity.this, R.string.report_news_comment_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(TopicDetailActivity.this, R.string.report_news_comment_failed, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            String dataStr = "forumreplyid=" + mClickedCommentId;
            try {
                success = BusinessUtil.getStateAction(BaseURL.Base_Url + BaseURL.ReportForumCommentRequest, dataStr);
                Log.d(TAG, "report news " + mClickedCommentId + (success ? " success" : " failed"));
                final boolean suc = success;
                runOnUiThread(new Runnable() {

                    public void run() {
                        if (suc) {
                            Toast.makeText(TopicDetailActivity.this, R.string.report_news_comment_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(TopicDetailActivity.this, R.string.report_news_comment_failed, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }      
    }

    private void initViews() {
        // The footer is inflated without a parent because ListView attaches it in addFooterView.
        // Send starts disabled until mWatcher sees non-blank text.
        mCommentListView = (ListView) findViewById(R.id.news_content);
        mFooterView = LayoutInflater.from(this).inflate(R.layout.footer_loadmore, null);
        mCommentEdit = (EditText) findViewById(R.id.edit_text_comment);
        mSendButton = (Button) findViewById(R.id.btn_send_comment);
        mSendButton.setOnClickListener(mSendListener);
        mSendButton.setEnabled(false);
        mCommentEdit.addTextChangedListener(mWatcher);
        mCommentListView.setOnScrollListener(this);
    }

    /**
     * Paging is checked only when scrolling settles; onScroll below is left empty.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ifNeedLoad(view, scrollState);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * Requests the next page when the list is idle, nothing is loading, and the last visible
     * position is the footer's, meaning the footer is on screen. Any exception from the position
     * lookup is ignored and no page is requested.
     */
    private void ifNeedLoad(AbsListView view, int scrollState) {
        if (!mCanLoad) {
            return;
        }

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            try {
                if (!mLoadingMore
                        && (view.getLastVisiblePosition() == (view.getPositionForView(mFooterView)))) {
                    mLoadingMore = true;
                    onLoadMore();
                }
            } catch (Exception e) {
            }
        }
    }

    private void onLoadMore() {
        // the topic itself occupies the first list entry
        mFrom = mNewsCommentList.size() - 1;
        Thread loadTopicThread = new Thread(new LoadCommentsHandler());
        loadTopicThread.start();
    }

    private boolean isPoster(CommentHolder newsBean) {
        // The constant goes first so that a null floor compares as false instead of throwing.
        return KEY_FLOOR_TOPIC_OWNER.equals(newsBean.getFloor());
    }

    private String getDateTime() {
        // Formats the current local time with a 24-hour "yyyy-MM-dd HH:mm:ss" pattern and logs it.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTime = sdf.format(date);
        Log.d(TAG, "dateTime=" + dateTime);
        return dateTime;
    }

    private void initContents() {
        // The user id from the stored user info goes into the favourite, favourite-state and reply
        // requests.
        mNewsId = getIntent().getStringExtra("news_id");
        mUserStore = new UserStore(this);
        mUserId = mUserStore.getUserInfo().getUserId();

        Log.d(TAG, "mNewsId=" + mNewsId + "mUserId=" + mUserId);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Binds mNewsCommentList rows. It also owns a popup with reply, report and cancel buttons that
     * act on mClickedPosition, the same row state the per-row buttons set.
     */
    private class NewsCommentAdapter extends BaseAdapter implements View.OnClickListener {
        private LayoutInflater mInflater;
        private PopupWindow mPopWindow;
        private Context mContext;
        private View mReplyButton;
        private View mReportButton;
        private View mCancelButton;

        public NewsCommentAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            // The popup is focusable and touchable outside; its content is inflated once here and
            // reused.
            mPopWindow = new PopupWindow(TopicDetailActivity.this);
            mPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            View contentView = mInflater.inflate(R.layout.popup_reply_layout, null);
            mReplyButton = contentView.findViewById(R.id.reply_button);
            mReportButton = contentView.findViewById(R.id.report_button);
            mCancelButton = contentView.findViewById(R.id.cancel_button);
            mReplyButton.setOnClickListener(this);
            mReportButton.setOnClickListener(this);
            mCancelButton.setOnClickListener(this);
            mPopWindow.setContentView(contentView);
            mPopWindow.setOutsideTouchable(true);
            mPopWindow.setFocusable(true);
        }

        public void onClick(View v) {
            // Dismissing first covers all three buttons, so cancel needs no case of its own.
            mPopWindow.dismiss();
            switch (v.getId()) {
                case R.id.reply_button:
                    mCommentEdit.requestFocus();
                    showKeyBoard(mCommentEdit);
                    mCommentEdit.setText(getReplyHead());
                    mCommentEdit.setSelection(mCommentEdit.length());
                    break;
                case R.id.report_button:
                    Thread reportNewsThread = new Thread(new reportForumOrCommentHandler());
                    reportNewsThread.start();
                    break;
            }
        }

        public int getCount() {
            // Reports 0 rows while the list is null; the list holds at least the topic once
            // onCreate has run.
            return (mNewsCommentList == null) ? 0 : mNewsCommentList.size();
        }

        public Object getItem(int position) {
            return mNewsCommentList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows reuse their ViewHolder through the view tag. Listeners are set again on every bind,
         * because a recycled view would otherwise keep the previous row's captured position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.forum_comment_item, null, false);
                holder.mUserName = (TextView) convertView.findViewById(R.id.user_name);
                holder.mFloor = (TextView) convertView.findViewById(R.id.floor);
                holder.mDateTime = (TextView) convertView.findViewById(R.id.date_time);
                holder.mNewsCommentContent = (TextView) convertView.findViewById(R.id.news_comment_content);
                holder.mButtonReply = (ImageButton) convertView.findViewById(R.id.button_reply);
                holder.mButtonReport = (ImageButton) convertView.findViewById(R.id.button_report);
                holder.mUserAvatar = (ImageView) convertView.findViewById(R.id.user_avatar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CommentHolder newsBean = mNewsCommentList.get(position);
            holder.mUserName.setText(newsBean.getNickName());

            // The topic row shows the fixed poster label; replies show their floor number with a
            // suffix.
            if (isPoster(newsBean)) {
                holder.mFloor.setText("楼主");
            } else {
                holder.mFloor.setText(newsBean.getFloor() + "楼");
            }

            String reformedDateTime = BusinessUtil.formatDate(newsBean.getDateTime());
            holder.mDateTime.setText(reformedDateTime);
            holder.mNewsCommentContent.setText(newsBean.getContent());

            // The avatar loads asynchronously; the default drawable is shown meanwhile and on
            // failure.
            mImageLoader.displayImage(newsBean.getAvatar(), holder.mUserAvatar, mOptions);

            ImageButton buttonReply = holder.mButtonReply;
            buttonReply.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Records the row so getReplyHead and a later report act on it. The caret is
                    // moved after the inserted header so typing continues from there.
                    mClickedPosition = position;
                    mClickedCommentId = mNewsCommentList.get(mClickedPosition).getCommentId();
                    mCommentEdit.requestFocus();
                    showKeyBoard(mCommentEdit);
                    mCommentEdit.setText(getReplyHead());
                    mCommentEdit.setSelection(mCommentEdit.length());
                }

            });

            ImageButton buttonReport = holder.mButtonReport;
            buttonReport.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Reports this row at once on a worker thread, without going through the
                    // popup.
                    mClickedPosition = position;
                    mClickedCommentId = mNewsCommentList.get(mClickedPosition).getCommentId();
                    Thread reportNewsThread = new Thread(new reportForumOrCommentHandler());
                    reportNewsThread.start();
                }

            });

            return convertView;
        }

        private class ViewHolder {
            TextView mUserName;
            TextView mFloor;
            TextView mDateTime;
            TextView mNewsCommentContent;
            ImageButton mButtonReply;
            ImageButton mButtonReport;
            ImageView mUserAvatar;
        }

    }

    /**
     * The show request is posted to mHandler 50 ms later instead of being made at once, after the
     * caller's requestFocus.
     */
    private void showKeyBoard(final View v) {
        final InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        mHandler.postDelayed(new Runnable() {
            public void run() {
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            }
        }, 50);
    }

    private void hideKeyBoard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when the input method is attached to this view; a hidden keyboard stays
        // hidden.
        if (imm.isActive(v)) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Whitespace-only text such as "  \n" trims to empty and keeps Send disabled.
     */
    private TextWatcher mWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString().trim())) {
                mSendButton.setEnabled(false);
            } else {
                mSendButton.setEnabled(true);
            }
        }
    };

    private View.OnClickListener mSendListener = new View.OnClickListener() {

        public void onClick(View v) {
            // The progress dialog is indeterminate and cancelable; CommentHandler dismisses it if
            // it is still showing.
            hideKeyBoard(mCommentEdit);
            mProgressDialog = ProgressDialog.show(TopicDetailActivity.this,
                    getText(R.string.login_progress_title), getText(R.string.comment_progress_content), true, true);
            Thread commentThread = new Thread(new CommentHandler());
            commentThread.start();
        }
    };

    private String getReplyHead() {
        // Builds the reply prefix for the chosen row. Floor "3" with nickname "N" gives the reply
        // text, then "3", the suffix, a space and "N:\n"; the topic row uses the poster label
        // instead.
        CommentHolder bean = mNewsCommentList.get(mClickedPosition);
        String head;
        if (isPoster(bean)) {
            head = getText(R.string.reply_button) + "楼主" + bean.getNickName() + ":\n";
        } else {
            head = getText(R.string.reply_button) + bean.getFloor() + "楼 " + bean.getNickName() + ":\n";
        }
        return head;
    }

    /**
     * Reads mFrom when it runs, not when it is created, and sends MSG_REFRESH_LIST even when the
     * page is null, so mLoadingMore is always cleared.
     */
    private class LoadCommentsHandler implements Runnable {

        public void run() {
            Log.d(TAG, "mFrom=" + mFrom);
            Message msg = new Message();
            msg.what = MSG_REFRESH_LIST;
            List<CommentHolder> comments = getComments(mFrom, COUNT);
            msg.obj = comments;
            mHandler.sendMessage(msg);
        }

    }

    private class AddNewsSharedTimesHandler implements Runnable {

        public void run() {
            addNewsSharedTimes();
        }
    }

    /**
     * Writes mForumCollected on the worker thread, then asks the handler to redraw the icon from
     * it.
     */
    private class GetCollectStateHandler implements Runnable {
        public void run() {
            mForumCollected = getCollectState();
            mHandler.sendEmptyMessage(MSG_REFRESH_COLLECT_STATE);
        }
    }

    private class CollectTopicHandler implements Runnable {
        boolean success;

        public void run() {
            // Same user and forum form fields as the delete request; only the endpoint differs.
            String dataStr = "userid=" + mUserId + "&forumid=" + mForumId;
            try {
                success = BusinessUtil.getStateAction(BaseURL.Base_Url + BaseURL.CollectForumRequest, dataStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Re-reads the state from the server, whether the request went through or not,
            // instead of trusting the optimistic icon set in onClick.
            Thread getCollectStateThread = new Thread(new GetCollectStateHandler());
            getCollectStateThread.start();
        }

    }

    private class DeleteCollectTopicHandler implements Runnable {
        boolean success;

        public void run() {
            // Mirror of CollectTopicHandler that removes the favourite, then re-reads the state
            // from the server.
            String dataStr = "userid=" + mUserId + "&forumid=" + mForumId;
            try {
                success = BusinessUtil.getStateAction(BaseURL.Base_Url + BaseURL.DeleteCollectForumRequest, dataStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Thread getCollectStateThread = new Thread(new GetCollectStateHandler());
            getCollectStateThread.start();
        }

    }

    /**
     * Thread body shared by the row report button and the popup report button.
     */
    private class reportForumOrCommentHandler implements Runnable {

        public void run() {
            reportForumOrComment();
        }

    }

    /**
     * Posts the editor text as a reply, then reports the outcome on the main thread.
     */
    private class CommentHandler implements Runnable {
        boolean success;

        public void run() {
            // The text is read on the worker thread at run time, so it is whatever the editor
            // holds when the thread starts.
            String replyBody = mCommentEdit.getText().toString();
            try {
                // URL-encoding as UTF-8 keeps "&" and "=" in the text from splitting the form;
                // "a&b" is sent as "a%26b".
                String dataStr = "forumid=" + mForumId + "&userid=" + mUserId + "&forumreplybody="
                        + URLEncoder.encode(replyBody, "UTF-8");
                success = BusinessUtil.getStateAction(BaseURL.Base_Url + BaseURL.AddForumCommentsRequest, dataStr);
                if (success) {
                    // Once paging has ended the footer is gone and scrolling cannot fetch again,
                    // so a page starting after the last listed reply is requested directly.
                    if (!mCanLoad) {
                        onLoadMore();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            runOnUiThread(new Runnable() {
                public void run() {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // The editor is cleared only on success, so failed text stays in place for
                    // another try.
                    if(!success){
                        Toast.makeText(TopicDetailActivity.this, R.string.comment_failed_toast, Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(TopicDetailActivity.this, R.string.comment_success_toast, Toast.LENGTH_SHORT).show();
                        mCommentEdit.setText("");
                    }
                }
            });
        }

    }
}
