/*
 * Shows forum topics in a list that grows five at a time. Each page is fetched on a new background
 * thread and handed to MyHandler, which applies it to mTopicList on the UI thread. A reload starts
 * again from offset zero and replaces the list; it runs on first creation, on a swipe-to-refresh
 * and on the "BROADCAST_POST_TOPIC" broadcast. A load-more starts when scrolling stops with the
 * footer row as the last visible row, and asks for the page after the topics already shown.
 * Tapping a topic opens TopicDetailActivity with that topic's fields as extras.
 */
package com.alviria.nynn.business.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.business.model.ForumTopicHolder;
import com.alviria.nynn.forum.TopicDetailActivity;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;

public class ForumFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "ForumFragment";

    private BusinessActivity mActivity;

    private ListView mTopicListView;
    private List<ForumTopicHolder> mTopicList;
    private TopicListAdapter mAdapter;

    private SwipeRefreshLayout mRefreshLayout;
    private View mFooterView;
    /**
     * Gate for load-more, checked first in ifNeedLoad. Cleared when a load-more page comes back
     * shorter than COUNT, and set again by every reload.
     */
    private boolean mCanLoad = true;
    /**
     * Set when a load-more is triggered and cleared only in MyHandler, so more scroll events
     * cannot start a second load while one is pending. A page dropped as stale leaves it set until
     * the next reload message clears it.
     */
    private boolean mLoadingMore;
    /**
     * True from reloadListView until its MSG_RELOAD_LIST message is handled. While it is true,
     * onLoadMore starts no thread and MSG_REFRESH_LIST results are discarded.
     */
    private boolean mReloading;
    private View mLoadingView;

    /**
     * Offset of the next load-more page. It is written on the UI thread in onLoadMore and read by
     * the LoadTopicHandler worker.
     */
    private int mFrom = 0;
    /**
     * Page size sent to the server. A page with fewer topics than this is taken to mean there is
     * nothing more to load.
     */
    private static final int COUNT = 5;

    /**
     * The page a worker loaded, taken from its message on the UI thread, and its size.
     */
    private int mLoadedCount;
    private List<ForumTopicHolder> mTempList;

    private MyHandler mHandler;
    private static final int MSG_REFRESH_LIST = 1001;
    private static final int MSG_RELOAD_LIST = 1002;

    private PostTopicReceiver mPostTopicReceiver;

    private int mSelectedPosition;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forum, container, false);

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        mTopicList = new ArrayList<>();

        mTopicListView = (ListView)view.findViewById(R.id.topic_list);
        mTopicListView.setOnItemClickListener(this);

        mLoadingView = view.findViewById(R.id.topic_loading);
        mLoadingView.setVisibility(View.VISIBLE);

        mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loadmore, null);

        mTopicListView.setOnScrollListener(this);

        mRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        reloadListView();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        ifNeedLoad(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        Log.d(TAG, "firstVisibleItem=" + firstVisibleItem + " visibleItemCount=" + visibleItemCount +
                " totalItemCount=" + totalItemCount);
    }

    /**
     * Fires only when scrolling comes to rest. The footer's adapter position is compared with the
     * last visible position, so a load starts only once the footer row has actually scrolled into
     * view.
     */
    private void ifNeedLoad(AbsListView view, int scrollState) {

        if (!mCanLoad) {
            return ;
        }

        if (scrollState == SCROLL_STATE_IDLE) {
            try {
                // Example: with five topics plus the footer, the footer sits at position 5.
                // Getting the last visible position of 5 at idle starts a load.
                if (!mLoadingMore && view.getLastVisiblePosition() == view.getPositionForView(mFooterView)){
                    mLoadingMore = true;
                    onLoadMore();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * if roll to the last,then load more *
     */
    private void onLoadMore() {

        if (!mReloading) {
            // The offset is the number of topics already shown. Ten topics give from=10, which
            // requests topics 10 to 14.
            mFrom = mTopicList.size();
            Thread loadTopicThread = new Thread(new LoadTopicHandler());
            loadTopicThread.start();
        }
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // the footer view has no topic behind it
        if (position >= mTopicList.size()) {
            return;
        }

        Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
        ForumTopicHolder holder = mTopicList.get(position);
        intent.putExtra("forum_id",holder.getHolder_topic_id());
        intent.putExtra("read_comment",holder.getHolder_topic_comment_number()+"/"+holder.getHolder_topic_read_times());
        intent.putExtra("read_times",holder.getHolder_topic_read_times());
        intent.putExtra("comment_times",holder.getHolder_topic_comment_number());
        intent.putExtra("nick_name",holder.getHolder_topic_username());
        intent.putExtra("content",holder.getHolder_topic_content());
        intent.putExtra("date_time",holder.getHolder_topic_post_time());
        intent.putExtra("user_id",holder.getHolder_topic_userid());
        intent.putExtra("title",holder.getHolder_topic_title());
        intent.putExtra("avatar", holder.getHolder_topic_avatar());

        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_left_exit);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here on the main thread, so handleMessage runs on that thread. It must exist
        // before reloadListView starts a worker that posts to it.
        mHandler = new MyHandler();
        mAdapter = new TopicListAdapter(getActivity());
        mTopicListView.setAdapter(mAdapter);

        mPostTopicReceiver = new PostTopicReceiver();
        // Paired with the unregisterReceiver call in onDestroy.
        getActivity().registerReceiver(mPostTopicReceiver, new IntentFilter("BROADCAST_POST_TOPIC"));

        reloadListView();
    }

    /**
     * The flags are set before the worker starts, so a load-more triggered meanwhile is held back
     * by onLoadMore or discarded by the handler.
     */
    private void reloadListView() {
        mReloading = true;
        mCanLoad = true;
        Thread loadTopicThread = new Thread(new ReloadTopicHandler());
        loadTopicThread.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * loads a page of topics; null when it failed*
     */
    private List<ForumTopicHolder> getTopics(int from, int count) {
        // Form-style body sent with the request. For example, from=5 and count=5 give
        // "from=5&count=5".
        String data = "from=" + from + "&count=" + count;
        try {
            return BusinessUtil.geTopicListByPost(BaseURL.Base_Url + BaseURL.GetTopicsByPageRequest,
                    data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads mTopicList directly. Only MyHandler changes that list, on the UI thread, and it calls
     * notifyDataSetChanged after doing so.
     */
    private class TopicListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public TopicListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // The list is created in initViews, before the adapter exists in onActivityCreated.
            // The null check only guards a call made before that point.
            return mTopicList == null ? 0 : mTopicList.size();
        }

        public Object getItem(int position) {
            return mTopicList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row gets its TextViews looked up once and stored in a ViewHolder tag. A
            // recycled row reuses those references.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = mInflater.inflate(R.layout.forum_topic_item, null, false);
                holder.mTitle = (TextView)convertView.findViewById(R.id.topic_title);
                holder.mSummary = (TextView)convertView.findViewById(R.id.topic_summary);
                holder.mUserName = (TextView)convertView.findViewById(R.id.topic_user_name);
                holder.mDateTime = (TextView)convertView.findViewById(R.id.topic_datetime);
                holder.mReadComment = (TextView)convertView.findViewById(R.id.topic_read_comment);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            ForumTopicHolder topic = mTopicList.get(position);

            holder.mTitle.setText(topic.getHolder_topic_title());
            holder.mSummary.setText(topic.getHolder_topic_content());
            holder.mUserName.setText(topic.getHolder_topic_username());

            String  dateTime = BusinessUtil.formatDate(topic.getHolder_topic_post_time());
            holder.mDateTime.setText(dateTime);
            // Comment count, then read count, joined by a slash. For example, 3 comments and 120
            // reads show "3/120", the same text onItemClick passes as "read_comment".
            holder.mReadComment.setText(topic.getHolder_topic_comment_number() + "/" +
                    topic.getHolder_topic_read_times());

            return convertView;
        }

        private class ViewHolder {
            TextView mTitle;
            TextView mSummary;
            TextView mUserName;
            TextView mDateTime;
            TextView mReadComment;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Setting the field to null after unregistering means a second onDestroy call does not
        // unregister again.
        if (mPostTopicReceiver != null) {
            getActivity().unregisterReceiver(mPostTopicReceiver);
            mPostTopicReceiver = null;
        }
    }

    /**
     * Always fetches the first page. The result goes back as MSG_RELOAD_LIST with the list, or
     * null on failure, as msg.obj.
     */
    private class ReloadTopicHandler implements Runnable {

        @Override
        public void run() {
            mHandler.obtainMessage(MSG_RELOAD_LIST, getTopics(0, COUNT)).sendToTarget();
        }
    }

    private class LoadTopicHandler implements Runnable {

        @Override
        public void run() {
            // The offset is copied once, so the request, the log line and arg1 all use the same
            // value even if onLoadMore changes mFrom meanwhile.
            int from = mFrom;
            Log.d(TAG, "mFrom=" + from);

            // arg1 carries the requested offset, so the handler can tell whether this page still
            // follows the list as it now stands.
            mHandler.obtainMessage(MSG_REFRESH_LIST, from, 0, getTopics(from, COUNT)).sendToTarget();
        }
    }

    private class MyHandler extends Handler {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // A null result from getTopics counts as an empty page, so mLoadedCount becomes 0.
            mTempList = (List<ForumTopicHolder>) msg.obj;
            mLoadedCount = mTempList == null ? 0 : mTempList.size();
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    // A page asked for before a reload (still running, or since done with another
                    // first page) is dropped; the reload shows the list and releases mLoadingMore.
                    if (mReloading || msg.arg1 != mTopicList.size()) {
                        break;
                    }
                    mRefreshLayout.setRefreshing(false);
                    mLoadingView.setVisibility(View.GONE);

                    // Example: the list holds 5 topics, a page requested at from=5 returns 3
                    // topics, and arg1 is 5, which matches the list size. Because 3 < 5, load-more
                    // is turned off and the footer removed, and the list grows to 8.
                    if (mLoadedCount < COUNT) {
                        mCanLoad = false;
                        mTopicListView.removeFooterView(mFooterView);
                    }
                    mLoadingMore = false;
                    if (mLoadedCount != 0) {
                        mTopicList.addAll(mTempList);
                        mAdapter.notifyDataSetChanged();
                    }
                    mReloading = false;
                    break;

                case MSG_RELOAD_LIST:
                    mRefreshLayout.setRefreshing(false);
                    mLoadingView.setVisibility(View.GONE);

                    // The old topics are dropped even when the new page is empty or the request
                    // failed.
                    mTopicList.clear();

                    // The footer is added only when none is present and the first page is full. A
                    // first page of 2 topics therefore adds no footer row to reach.
                    if (mTopicListView.getFooterViewsCount() == 0 && (mLoadedCount >= COUNT)) {
                        mTopicListView.addFooterView(mFooterView);
                    }

                    mLoadingMore = false;
                    if (mLoadedCount != 0) {
                        mTopicList.addAll(mTempList);
                    }
                    // also when the new first page is empty: the list was cleared above
                    mAdapter.notifyDataSetChanged();
                    mReloading = false;
                    break;
            }
        }
    }

    /**
     * Any broadcast matching the filter registered in onActivityCreated reloads the list from its
     * first page.
     */
    private class PostTopicReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            reloadListView();
        }
    }
}
