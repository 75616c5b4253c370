/*
 * Shows a paged list of news items for one subscription, or for the user's collected news, inside
 * a pull-to-refresh list. When a BusinessActivity hosts it, a worker thread reads the rows saved
 * in a local database and posts MSG_SHOW_NEWS_CACHE to a main-thread Handler. That handler shows
 * the rows, or starts an online fetch of the first page if there are none. Online fetches run on
 * worker threads through NewsOnlineManager, and onGetNewsInfoCompleted posts each result back as
 * MSG_REFRESH_NEWS, which appends to news_list, advances mFromIndex and toggles the empty view and
 * the "more" footer. Pull-to-refresh refetches everything counted so far from index 0, and
 * onDestroy writes up to one page of news_list back to the database so the next start has rows to
 * show.
 */
package com.alviria.nynn.business.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageMemoryCache;
import cn.trinea.android.common.service.impl.RemoveTypeLastUsedTimeFirst;

import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.business.NewsCommentActivity;
import com.alviria.nynn.business.adapter.NewsAdapter;
import com.alviria.nynn.business.model.NewsHolder;
import com.alviria.nynn.business.online.NewsOnlineManager;
import com.alviria.nynn.business.util.Constants;
import com.alviria.nynn.business.util.HttpUtils;
import com.alviria.nynn.business.util.NewsDataBase;
import com.alviria.nynn.business.util.SubscriptionConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the manager's result callback, the swipe layout's refresh listener and the click
 * listener for the "more" footer text.
 */
public class NewsListFragment extends BaseFragment implements NewsOnlineManager.CallBack,
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String TAG = "NewsListFragment";
    /**
     * Posted after the database read finishes; the rows themselves are already in news_list_cache.
     */
    private static final int MSG_SHOW_NEWS_CACHE = 1001;
    /**
     * Carries an online result list in msg.obj.
     */
    private static final int MSG_REFRESH_NEWS = 1002;
    /**
     * Delay after which onRefresh's posted runnable stops the spinner and clears isRefresh,
     * whether or not the reply has arrived.
     */
    private static final int REFRESH_TIME = 3 * 1000;
    /**
     * Built once when the class loads; onActivityCreated hands it to IMAGE_CACHE as the cache
     * folder.
     */
    public static final String NEWS_CACHE_FOLDER = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + File.separator
            + "NNYN2"
            + File.separator
            + "News"
            + File.separator + "ImageCache";
    /**
     * Static, so every instance of this fragment shares one cache, configured once in the static
     * block below; each instance also calls initData with TAG and saveDataToDb with TAG in
     * onDestroy.
     */
    public static final ImageCache IMAGE_CACHE = new ImageCache(Constants.PRIMARY_CACHE_MAXSIZE, Constants.SECONDARY_CACHE_MAXSIZE);
    static { // init image cache when the class is loaded
        // Receives image load events for the views passed with each request.
        ImageMemoryCache.OnImageCallbackListener imageCallBack = new ImageMemoryCache.OnImageCallbackListener() {
            @Override
            public void onGetSuccess(String imageUrl, Bitmap loadedImage,
                    View view, boolean isInCache) {
                // The view is cast to ImageView without a type check, so requests that reach here
                // must pass an ImageView.
                if (null != view && null != loadedImage) {
                    ImageView imageView = (ImageView) view;
                    if (loadedImage == null) {
                        Log.d("ALVIRIA", "NewsListFragment,onGetSuccess------>loadedImage is null");
                    }
                    Bitmap b = null;
                    if (b == null) {
                        Log.d("ALVIRIA", "NewsListFragment,onGetSuccess------>b is null");
                    }
                    if (b == null) {
                        imageView.setImageBitmap(loadedImage);
                    } else {
                        imageView.setImageBitmap(b);
                    }
                }
            }

            @Override
            public void onPreGet(String imageUrl, View view) {

            }

            @Override
            public void onGetFailed(String imageUrl, Bitmap loadedImage,
                    View view, FailedReason failedReason) {
                // Logs the image URL together with the library's failure type and the cause's
                // message.
                Log.e(TAG,
                        new StringBuilder(128).append("get image ")
                                .append(imageUrl)
                                .append(" error, failed type is: ")
                                .append(failedReason.getFailedType())
                                .append(", failed reason is: ")
                                .append(failedReason.getCause().getMessage())
                                .toString());
            }

            @Override
            public void onGetNotInCache(String imageUrl, View view) {
                // Shows a placeholder drawable while the image is not yet cached, and only for
                // ImageView targets.
                if (null == view || !(view instanceof ImageView)) {
                    return;
                }
                ((ImageView) view).setImageResource(R.drawable.news_item_image_bg);
            }
        };

        IMAGE_CACHE.setOnImageCallbackListener(imageCallBack);
        IMAGE_CACHE.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<Bitmap>());
        IMAGE_CACHE.setHttpReadTimeOut(Constants.HTTP_READ_TIME_OUT);
        IMAGE_CACHE.setOpenWaitingQueue(true);
        IMAGE_CACHE.setValidTime(-1L);
    }
    /**
     * Kept so that repeated offline warnings reuse one toast and change its text instead of
     * building a new toast each time.
     */
    private Toast toast;
    private ListView newslistview;
    /**
     * Rows received online, in display order; item clicks read this list first, and onDestroy
     * saves its first page.
     */
    private List<NewsHolder> news_list = new ArrayList<NewsHolder>();
    private NewsOnlineManager newsOnlineManager;
    private NewsAdapter mNewsAdapter;
    /**
     * Subscription whose news is fetched; it also scopes the local database together with the user
     * account.
     */
    private int selected_sub_id;
    private MainHandler mHandler;
    private boolean isRefresh = false;// 控制下来刷新频率，防止多次快速下来刷新。
    TextView emptyView;
    private NewsDataBase mNewsDataBase;
    /**
     * Page size: the request size for "more", the row count at which the footer appears, and the
     * cap on rows saved in onDestroy.
     */
    private final int SIZE_PER_PAGE = 5;
    /**
     * Number of online rows counted so far, with cached rows excluded; a "more" request starts
     * here, and a refresh refetches this many rows from index 0.
     */
    private int mFromIndex = 0;
    private TextView mTextGetmore;
    /**
     * Set when an online reply is null or empty; it blocks further "more" clicks, and nothing here
     * resets it.
     */
    private boolean mNoMore = false;
    /**
     * Rows read from the local database, rebuilt by each getNewsFromDB call.
     */
    private List<NewsHolder> news_list_cache = new ArrayList<NewsHolder>();
    int mItemWidth;
    int mItemHeight;
    private boolean isCollectedNews;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Footer row holding the "more" text; MainHandler adds it or removes it depending on how many
     * rows are listed.
     */
    View mListTail;
    /**
     * Once an online page has been counted, refresh results stop adding to mFromIndex.
     */
    boolean hasGotNewsOnline = false;
    /**
     * Set by onRefresh so that the next MSG_REFRESH_NEWS replaces news_list instead of appending
     * to it; cleared after every MSG_REFRESH_NEWS.
     */
    boolean isRefreshAllPageNews;
    /**
     * The values are also written to the bundle, from which onAttach reads them again, so a page
     * that the system recreates keeps them.
     */
    public static NewsListFragment newInstance(int sub_id, boolean isCollect) {
        NewsListFragment newFragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("sub_id", sub_id);
        newFragment.selected_sub_id = sub_id;
        bundle.putBoolean("isCollect", isCollect);
        newFragment.isCollectedNews = isCollect;
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getArguments() must be non-null here, so the fragment has to be created through
        // newInstance.
        selected_sub_id = getArguments().getInt("sub_id");
        isCollectedNews = getArguments().getBoolean("isCollect");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, container,
                false);
        newslistview = (ListView) view.findViewById(R.id.news_lit_view);
        emptyView = (TextView) view.findViewById(R.id.empty);
        newslistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("ALVIRIA",
                        "NewsListFragment------>newsList,onItemClick,position = "
                        + position);
                NewsHolder newsHolder = null;
                // Until an online page arrives, the screen shows news_list_cache, so the click
                // position is looked up in whichever list is being displayed.
                if (news_list.size() != 0) {
                    newsHolder = news_list.get(position);
                } else if (news_list_cache.size() != 0) {
                    newsHolder = news_list_cache.get(position);
                }
                if (newsHolder != null) {
                    String bit_title = newsHolder.hoder_news_big_title;
                    String news_id = newsHolder.holder_news_id;
                    Log.d("ALVIRIA",
                            "NewsListFragment------>newsList,onItemClick,bit_title = "
                                    + bit_title + ",news_id = " + news_id);
                    showNewsDetailInfoActivity(news_id);
                }
            }
        });
        // Inflated with the list as parent for layout params but not attached; MainHandler decides
        // when it is added as a footer.
        mListTail = inflater.inflate(R.layout.online_news_list_tail, newslistview, false);
        mTextGetmore = (TextView) mListTail.findViewById(R.id.text_click_more);
        mTextGetmore.setOnClickListener(this);
        swipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only a BusinessActivity host gets the adapter, manager, handler and database created
        // below, and the later callbacks use these objects.
        boolean isBusiness =BusinessActivity.class.isInstance(getActivity());
        Log.d("ALVIRIA", "NewsListFragment------>onActivityCreated,isBusiness = " + isBusiness);
        if(isBusiness) {
            mNewsAdapter = new NewsAdapter(mContext);
            newslistview.setAdapter(mNewsAdapter);
            newsOnlineManager = new NewsOnlineManager(mContext);
            newsOnlineManager.setCallback(this);
            // Created here on the main thread, so the Handler binds to the main looper and its
            // handleMessage runs where views may be touched.
            mHandler = new MainHandler();
            // The TAG key here matches the saveDataToDb call in onDestroy.
            IMAGE_CACHE.initData(mContext, TAG);
            IMAGE_CACHE.setContext(mContext);
            IMAGE_CACHE.setCacheFolder(NEWS_CACHE_FOLDER);
            mItemWidth = (int) mContext.getResources().getDimension(R.dimen.news_detail_preview_width);
            mItemHeight = (int) mContext.getResources().getDimension(R.dimen.news_detail_preview_heiht);
            String user = SubscriptionConstants.getUserAccount(mContext);
            // The database is scoped to the current user account and the selected subscription.
            mNewsDataBase = new NewsDataBase(mContext, user, selected_sub_id);
            Log.d("ALVIRIA", "NewsListFragment------>onActivityCreated,isCollectedNews = " + isCollectedNews);
            // The database read runs off the main thread; its result reaches the UI only through
            // MSG_SHOW_NEWS_CACHE.
            Thread getNewsListThread = new Thread(new loadNewsCacheHandler());
            getNewsListThread.start();
        }
    }

    /**
     * Returns the connection state and, when there is no connection, shows the
     * network_disconnected toast as a side effect.
     */
    private boolean isNetWorkAvailable() {
        boolean network_connect = HttpUtils.getNetworkConnected(mContext);
        if (!network_connect) {
            if (toast == null)
                toast = Toast.makeText(mContext,
                        getResources().getString(R.string.network_disconnected),
                        Toast.LENGTH_SHORT);
            else
                toast.setText(getResources().getString(
                        R.string.network_disconnected));
            toast.show();
        }
        return network_connect;
    }

    /**
     * Rebuilds news_list_cache from every row returned by select(), one NewsHolder per row,
     * reading columns by name. A null cursor leaves the previous cache untouched, and an empty
     * cursor leaves it empty. The method is called both from the loader thread and from the main
     * thread.
     */
    private void getNewsFromDB() {
        Cursor cursor = mNewsDataBase.select();
        if (cursor != null) {
            news_list_cache.clear();
            if (cursor.moveToFirst()) {
                do {
                    NewsHolder newsHolder = new NewsHolder();
                    newsHolder.setHolder_news_id(cursor.getString(cursor.getColumnIndex("news_id")));
                    newsHolder.setHoder_news_big_title(cursor.getString(cursor.getColumnIndex("news_big_title")));
                    Log.d("ALVIRIA", "NewsListFragment------>getNewsFromDB,news big title = " + newsHolder.hoder_news_big_title);
                    newsHolder.setHolder_news_small_title(cursor.getString(cursor.getColumnIndex("news_small_title")));
                    newsHolder.setHolder_news_collect_count(cursor.getString(cursor.getColumnIndex("news_collect_count")));
                    newsHolder.setHolder_news_share_count(cursor.getString(cursor.getColumnIndex("news_share_count")));
                    newsHolder.setHolder_news_thumbs_count(cursor.getString(cursor.getColumnIndex("news_thumbs_count")));
                    newsHolder.setImage_url(cursor.getString(cursor.getColumnIndex("news_image_url")));
                    news_list_cache.add(newsHolder);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    private void loadNewsCache() {
        getNewsFromDB();
        // The message is delivered to MainHandler on the main thread, after news_list_cache has
        // been filled.
        Message message = new Message();
        message.what = MSG_SHOW_NEWS_CACHE;
        mHandler.sendMessage(message);
    }

    /**
     * Runnable run on a plain worker thread so that the database read stays off the UI thread.
     */
    private class loadNewsCacheHandler implements Runnable {
        public void run() {
            loadNewsCache();
        }
    }

    /**
     * Opens NewsCommentActivity for the given news id; overridePendingTransition comes right after
     * startActivity so the slide animations apply to this transition.
     */
    private void showNewsDetailInfoActivity(String news_id) {
        Intent intent = new Intent(getActivity(), NewsCommentActivity.class);
        intent.putExtra("news_id", news_id);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_enter,
                R.anim.slide_left_exit);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.text_click_more:
            // The network check comes first so the user sees the offline toast even when the list
            // has already reached its end.
            if (!isNetWorkAvailable())
                break;
            if (mNoMore)
                break;
            Log.d("ALVIRIA", "NewsListFragment,onClick------>mFromIndex = " + mFromIndex);
            if(isCollectedNews) {
                // At index 0 the collected branch passes isFirstClick = true, so the request also
                // covers the cached rows, as the non-collected branch below does.
                if(mFromIndex == 0) {
                    loadCollectNews(0, true);
                } else {
                    loadCollectNews(mFromIndex, false);
                }
            } else {
                Thread getNewsListThread;
                // Cached rows are on screen but not counted in mFromIndex, so the first "more"
                // request refetches them together with a new page. For example, 5 cached rows give
                // from 0, count 10, and the result is appended to the still empty news_list: the
                // cached rows were shown from news_list_cache. (When MSG_REFRESH_NEWS shows them,
                // news_list holds a copy of them, but then an empty result has set mNoMore and no
                // "more" gets here.)
                if(mFromIndex == 0) {
                    getNewsFromDB();
                    int cache_size = news_list_cache.size();
                    Log.d("ALVIRIA", "NewsListFragment,onClick------>cache_size = " + cache_size);
                    getNewsListThread = new Thread(new LoadNewsHandler(0, SIZE_PER_PAGE + cache_size));
                } else {
                    getNewsListThread = new Thread(new LoadNewsHandler(mFromIndex, SIZE_PER_PAGE));
                }
                getNewsListThread.start();
            }
        }
    }

    /**
     * Runs on the main thread; both cases end by handing a list to the adapter, which also
     * receives the ListView.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SHOW_NEWS_CACHE:
                Log.d("ALVIRIA", "NewsListFragment,handleMessage------>MSG_SHOW_NEWS_CACHE,news_list_cache size = "
                                + news_list_cache.size());
                // With no cached rows, the first page is fetched online at once. Collected lists
                // go through loadCollectNews and the others through LoadNewsHandler.
                if(news_list_cache.size() == 0) {
                    Log.d("ALVIRIA", "NewsListFragment,MSG_SHOW_NEWS_CACHE------>no cache,isCollectedNews = " + isCollectedNews);
                    if(isCollectedNews) {
                        loadCollectNews(0, false);
                    } else {
                        Thread getNewsListThread = new Thread(new LoadNewsHandler(0, SIZE_PER_PAGE));
                        getNewsListThread.start();
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                    swipeLayout.setVisibility(View.VISIBLE);
                    int news_size = news_list_cache.size();
                    Log.d("ALVIRIA", "NewsListFragment,handleMessage------>MSG_SHOW_NEWS_CACHE,news_list_cache size = " + news_size);
                    // The footer appears only when at least a full page is listed; removing it
                    // first keeps addFooterView from adding a second copy. For example, 3 cached
                    // rows give no footer and 5 give one.
                    if (news_size < SIZE_PER_PAGE) {
                        newslistview.removeFooterView(mListTail);
                    } else {
                        newslistview.removeFooterView(mListTail);
                        newslistview.addFooterView(mListTail);
                    }
                }
                mNewsAdapter.setListView(newslistview);
                // When the cache is empty, this passes an empty list, and the list stays blank
                // until the online result arrives.
                mNewsAdapter.updateNewsInfo(news_list_cache);
                break;
            case MSG_REFRESH_NEWS:
                // The list was put in msg.obj by onGetNewsInfoCompleted.
                List<NewsHolder> newsInfo = (List<NewsHolder>) msg.obj;
                if(isRefreshAllPageNews) {
                    news_list.clear();
                }
                // A null or empty reply marks the end of the list, whether it came from a "more"
                // click, a refresh or the first fetch.
                if (newsInfo == null || newsInfo.size() == 0) {
                    Log.d("ALVIRIA", "NewsListFragment,handleMessage------>no more newsInfo");
                    mNoMore = true;
                    mTextGetmore.setText(R.string.news_list_no_more);
                } else {
                    int size = newsInfo.size();
                    Log.d("ALVIRIA", "NewsListFragment,handleMessage------>newsInfo size = " + size
                            + ",hasGotNewsOnline = " + hasGotNewsOnline);
                    // Example: the first online page of 5 sets mFromIndex to 5. A later refresh
                    // fetches (0, 5), and because hasGotNewsOnline is true, mFromIndex stays 5
                    // instead of becoming 10. If a refresh brings the first online page, with the
                    // cache shown and mFromIndex at 0, its size is counted.
                    if(!isRefreshAllPageNews || !hasGotNewsOnline) {
                        hasGotNewsOnline = true;
                        mFromIndex += size;
                    }
                    news_list.addAll(newsInfo);
                }
                Log.d("ALVIRIA", "NewsListFragment,handleMessage------>news_list size = " + news_list.size());
                // With nothing online, the database rows are reread. If there are none, the empty
                // view replaces the list, with a message chosen by collected mode and
                // connectivity; isNetWorkAvailable may also show its toast here.
                if(news_list.size() == 0) {
                    getNewsFromDB();
                    Log.d("ALVIRIA", "NewsListFragment,handleMessage------>news_list_cache size = " + news_list_cache.size());
                    if(news_list_cache.size() == 0) {
                        if(isCollectedNews) {
                            if(isNetWorkAvailable()) {
                                emptyView.setText(R.string.collected_news_empty);
                            } else {
                                emptyView.setText(R.string.news_loading_failed_no_network);
                            }
                        } else {
                            if(isNetWorkAvailable()) {
                                emptyView.setText(R.string.news_loading_failed);
                            } else {
                                emptyView.setText(R.string.news_loading_failed_no_network);
                            }
                        }
                        emptyView.setVisibility(View.VISIBLE);
                        swipeLayout.setVisibility(View.GONE);
                    } else {
                        // news_list takes a copy of the cached rows, not the cache's list object:
                        // a later getNewsFromDB() clears and refills the cache only.
                        news_list = new ArrayList<NewsHolder>(news_list_cache);
                    }
                } else {
                    emptyView.setVisibility(View.GONE);
                    swipeLayout.setVisibility(View.VISIBLE);
                    int news_size = news_list.size();
                    Log.d("ALVIRIA", "NewsListFragment,handleMessage------>news_size = " + news_size);
                    if (news_size < SIZE_PER_PAGE) {
                        newslistview.removeFooterView(mListTail);
                    } else {
                        newslistview.removeFooterView(mListTail);
                        newslistview.addFooterView(mListTail);
                    }
                }
                // The adapter always gets news_list here, which is the online rows, the copied
                // cache rows, or an empty list.
                mNewsAdapter.setListView(newslistview);
                mNewsAdapter.updateNewsInfo(news_list);
                // Reset so that the next result, for example from "more", is appended again.
                isRefreshAllPageNews = false;
                break;
            default:
                break;
            }
        }
    }

    /**
     * Runnable that fetches count items starting at index from for selected_sub_id, on a worker
     * thread.
     */
    private class LoadNewsHandler implements Runnable {
        int from;
        int count;

        public LoadNewsHandler(int from_index, int count) {
            this.from = from_index;
            this.count = count;
        }

        public void run() {
            loadNewsInfo(selected_sub_id, from, count);
        }
    }

    /**
     * The fragment registered itself as the manager's callback in onActivityCreated;
     * onGetNewsInfoCompleted is the shown path by which a result reaches the list.
     */
    private void loadNewsInfo(int sub_id, int from, int count) {
        Log.d("ALVIRIA", "NewsListFragment------>loadNewsInfo,sub_id = " + sub_id
                + ",from = " + from + ",count = " + count);
        newsOnlineManager.loadPageOnlineNewsInfo(sub_id, from, count);
    };

    /**
     * With isFirstClick the request is widened by the cached row count, so 5 cached rows give
     * (from, 10); the automatic first fetch from MSG_SHOW_NEWS_CACHE passes false and asks for one
     * page.
     */
    private void loadCollectNews(int from, boolean isFirstClick){
        Thread getNewsThread ;
        Log.d("ALVIRIA", "NewsListFragment,loadCollectNews------>,isFirstClick = " + isFirstClick);
        if(isFirstClick) {
            getNewsFromDB();
            int cache_size = news_list_cache.size();
            Log.d("ALVIRIA", "NewsListFragment,loadCollectNews------>,cache_size = " + cache_size);
            getNewsThread = new Thread(new LoadCollectNewsHandler(from, SIZE_PER_PAGE + cache_size));
        } else {
            getNewsThread = new Thread(new LoadCollectNewsHandler(from, SIZE_PER_PAGE));
        }
        getNewsThread.start();
    }

    /**
     * Refetches the collected rows from index 0, at least one page: mFromIndex 0 gives (0, 5) and
     * mFromIndex 12 gives (0, 12).
     */
    private void refreshCollectNews() {
        Thread getNewsThread ;
        if(mFromIndex == 0) {
            getNewsThread = new Thread(new LoadCollectNewsHandler(0, SIZE_PER_PAGE));
        } else {
            getNewsThread = new Thread(new LoadCollectNewsHandler(0, mFromIndex));
        }
        getNewsThread.start();
    }

    /**
     * Collected-news counterpart of LoadNewsHandler; it needs no subscription id.
     */
    private class LoadCollectNewsHandler implements Runnable {
        int from;
        int count;
        public LoadCollectNewsHandler(int from_index, int count) {
            this.from = from_index;
            this.count = count;
        }
        public void run() {
            loadCollectNewsInfo(from, count);
        }
    }

    private void loadCollectNewsInfo(int from, int count){
        newsOnlineManager.loadPageCollectNewsInfo(from, count);
    };

    /**
     * Passes the list to the main thread through mHandler, so this method may run on any thread;
     * the list travels in msg.obj.
     */
    public void onGetNewsInfoCompleted(List<NewsHolder> newsInfo) {
        Log.d("ALVIRIA", "NewsListFragment,onGetNewsInfoCompleted------>");
        Message message = new Message();
        message.obj = newsInfo;
        message.what = MSG_REFRESH_NEWS;
        mHandler.sendMessage(message);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ALVIRIA","NewsListFragment------>onResume");
         // Hands this fragment to mBackHandledInterface, which comes from BaseFragment, each time
         // the fragment resumes.
         mBackHandledInterface.setSelectedFragment(this);
    }

    @Override
    public void onRefresh() {
        Log.d("ALVIRIA", "NewsListFragment,onRefresh------>111,time = " + System.currentTimeMillis()
                + ",isRefreshing = " + swipeLayout.isRefreshing());
        // When offline, the spinner stops at once and no fetch or timer is started.
        if (!isNetWorkAvailable()) {
            swipeLayout.setRefreshing(false);
            return;
        }
        if(isCollectedNews) {
            isRefreshAllPageNews = true;
            refreshCollectNews();
        } else {
            isRefreshAllPageNews = true;
            Thread getNewsThread ;
            // Request sizes are the same as in refreshCollectNews: one page when nothing online
            // has been counted, otherwise every counted row from index 0.
            if(mFromIndex == 0) {
                getNewsThread = new Thread(new LoadNewsHandler(0,SIZE_PER_PAGE));
            } else {
                getNewsThread = new Thread(new LoadNewsHandler(0,mFromIndex));
            }
            getNewsThread.start();
        }
        // Only one delayed reset is pending at a time; a second pull within 3 seconds still starts
        // a fetch but schedules no extra timer.
        if (!isRefresh) {
            isRefresh = true;
            // 3秒后将刷新的标志位设置为false，代表刷新结束,可以进行下次下拉刷新
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("ALVIRIA", "NewsListFragment,onRefresh------>222"
                            + "time = " + System.currentTimeMillis()
                            + ",isRefreshing = " + swipeLayout.isRefreshing());
                    // 设置现在不是刷新状态
                    swipeLayout.setRefreshing(false);
                    isRefresh = false;
                    Toast.makeText(mContext,
                            mContext.getResources().getString(R.string.refresh_complete),
                            Toast.LENGTH_SHORT).show();
                }
            }, REFRESH_TIME);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the shared image cache's data under this fragment's TAG.
        IMAGE_CACHE.saveDataToDb(mContext, TAG);
        int news_count = news_list.size();
        // At most one page is saved: 12 loaded rows store 5, 3 store 3, and 0 leave the old
        // database rows in place.
        if (news_count >= SIZE_PER_PAGE) {
            news_count = SIZE_PER_PAGE;
        }
        Log.d("ALVIRIA", "NewsListFragment,onDestroy------>sub_id = " + selected_sub_id
                + ",news_count = " + news_count);
        if (news_count > 0) {
            // Old rows are deleted only when some exist and a new page is about to be written; the
            // first news_count rows are then inserted in display order.
            Cursor cursor = mNewsDataBase.select();
            if (cursor != null && cursor.getCount() > 0) {
                mNewsDataBase.deleteAll();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        for (int i = 0; i < news_count; i++) {
            NewsHolder newsHolder = news_list.get(i);
            mNewsDataBase.insertItem(newsHolder);
        }
    }
    /**
     * Returns a new fade-in animation from fully transparent to opaque over the given duration.
     */
    public static AlphaAnimation getInAlphaAnimation(long durationMillis) {
        AlphaAnimation inAlphaAnimation = new AlphaAnimation(0, 1);
        inAlphaAnimation.setDuration(durationMillis);
        return inAlphaAnimation;
    }
}
