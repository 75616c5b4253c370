/*
 * Drives a home screen with three parts: an auto-scrolling carousel of headline news, a grid of
 * subscription tiles and a small weather summary. On attach it requires the host activity to
 * implement OnBusinessItemSeleted, and grid taps are routed through that callback. Headlines are
 * fetched on a worker thread by NewsHeaderOnlineManager, whose callback posts a message to
 * MainHandler so the pager is built on the main thread. If no online headlines arrive, the copy
 * kept in NewsDataBase is read instead. The weather views refresh whenever the weather, city-flag
 * or city content URIs change, and two broadcasts reload the grid or toggle auto-scrolling.
 * onDestroy writes the current online headlines back to the database for the next start.
 */
package com.alviria.nynn.business.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.impl.ImageCache;
import cn.trinea.android.common.service.impl.ImageMemoryCache;
import cn.trinea.android.common.service.impl.RemoveTypeLastUsedTimeFirst;
import cn.trinea.android.common.util.ListUtils;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.bravimex.weather3.core.field.DBField;
import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.business.NewsCommentActivity;
import com.alviria.nynn.business.adapter.BusinessSubscriptionAdapter;
import com.alviria.nynn.business.adapter.ImagePagerAdapter;
import com.alviria.nynn.business.model.HeaderNewsHolder;
import com.alviria.nynn.business.model.SubscriptionHolder;
import com.alviria.nynn.business.online.NewsHeaderOnlineManager;
import com.alviria.nynn.business.online.SubscriptionManager;
import com.alviria.nynn.business.util.Constants;
import com.alviria.nynn.business.util.HttpUtils;
import com.alviria.nynn.business.util.NewsDataBase;
import com.alviria.nynn.business.util.SubscriptionConstants;
import com.alviria.nynn.business.util.SubscriptionDataBase;
import com.alviria.nynn.business.weather.WeatherProvider;
import com.alviria.nynn.imageloader.AsyncImageLoader;
import com.alviria.nynn.weather.utils.UIManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BusinessFragment extends BaseFragment implements
        NewsHeaderOnlineManager.CallBack,
        SubscriptionManager.CallBack,
        ImagePagerAdapter.CallBack {
    private static final String TAG = "BusinessFragment";

    /**
     * Host activity cast in onAttach; every grid tap is forwarded to it, so a host that does not
     * implement the interface fails at attach time instead of at the first tap.
     */
    private OnBusinessItemSeleted mCallBack;
    /**
     * Created in onActivityCreated on the main thread, so its messages are handled on the main
     * thread even when they are sent from worker threads.
     */
    private MainHandler mHandler;
    private NewsDataBase mNewsDataBase;
    private NewsHeaderOnlineManager mHeaderOnline;
    private AutoScrollViewPager mNewsViewPager;
    private LinearLayout mPageIndicator;
    /**
     * Online headlines, capped at HEADER_NEWS_CACHE_DATABASE_COUNT. Only this list is saved in
     * onDestroy and checked by updateAutoScroll.
     */
    private List<HeaderNewsHolder> mNewsInfoList = new ArrayList<HeaderNewsHolder>();
    private LayoutInflater mInflater;
    private AsyncImageLoader imageLoader;
    /**
     * Pixel size handed to ImagePagerAdapter for each headline page: screen width and the
     * business_news_pagger_height dimension, both set in onActivityCreated.
     */
    private int mItemWidth = 0;
    private int mItemHeight = 0;
    private static final int MSG_REFRESH_HEAD_NEWS = 1001;
    private static final int MSG_SHOW_NEWS_CACHE = 1002;
    private static final int SUBSCRIP_TYPE_DEFAULT = 0;
    // 图片间的自动切换时间间隔，5秒
    private static final int AUTO_SCROLL_INTERVAL = 5000;

    /**
     * Headlines read back from the database. The worker thread fills it under sLock, and it is
     * shown only after MSG_SHOW_NEWS_CACHE reaches the main thread.
     */
    private List<HeaderNewsHolder> mNewsInfoListCache = new ArrayList<HeaderNewsHolder>();
    /**
     * Mirror of the adapter's data; the click and long-click listeners index it by grid position,
     * so it must be replaced whenever the adapter is updated.
     */
    private List<SubscriptionHolder> sub_list = new ArrayList<SubscriptionHolder>();

    private GridView mSubscriptionGridview;
    private BusinessSubscriptionAdapter mAdapter;
    private SubscriptionDataBase subscriptionDataBase;
    private SubscriptionManager subscriptionManager;

    private int selected_sub_id;
    /**
     * One indicator dot per headline, rebuilt by initPoint; null until the first pager is shown,
     * which is why onPageSelected checks it.
     */
    private List<ImageView> pointList;
    private boolean isLoadding;
    private UpdateReceiver mReceiver;

    TextView emptyViewpagger = null;
    private Toast toast = null;
    ContentResolver resolver = null;

    /**
     * Disk folder for the shared image cache, under external storage. It is static, so every
     * instance uses the same folder.
     */
    public static final String HEADER_NEWS_CACHE_FOLDER = Environment .getExternalStorageDirectory().getAbsolutePath() + File.separator + "NNYN2" + File.separator + "HeaderNews" + File.separator + "ImageCache";

    /**
     * Serialises database reads into mNewsInfoListCache across the worker threads that
     * loadHeadNewsCacheHandler starts.
     */
    private static final Object sLock = new Object();
    /**
     * Static, so one in-memory and disk image cache is shared by every instance of this fragment;
     * the static block below configures it once per process.
     */
    public static final ImageCache IMAGE_CACHE = new ImageCache(Constants.PRIMARY_CACHE_MAXSIZE, Constants.SECONDARY_CACHE_MAXSIZE);
    static {
        // Callbacks for IMAGE_CACHE: a loaded bitmap goes into the requesting ImageView, a miss
        // shows the news_item_image_bg placeholder, and a failure is only logged.
        ImageMemoryCache.OnImageCallbackListener imageCallBack = new ImageMemoryCache.OnImageCallbackListener() {
            @Override
            public void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache) {
                // Both the view and the bitmap must be present; otherwise the request is dropped
                // without touching the view.
                if (view != null && loadedImage != null) {
                    ImageView imageView = (ImageView)view;
                    if(loadedImage == null) Log.d("ALVIRIA","BusinessFragment,onGetSuccess------>loadedImage is null");
                    Bitmap b = null;
                    if(b == null) Log.d("ALVIRIA","BusinessFragment,onGetSuccess------>b is null");
                    if(b == null) imageView.setImageBitmap(loadedImage);
                    else imageView.setImageBitmap(b);
                }
            }

            @Override
            public void onPreGet(String imageUrl, View view) {
            }

            @Override
            public void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason) {
                Log.e("BusinessFragment",
                        new StringBuilder(128).append("get image ").append(imageUrl).append(" error, failed type is: ")
                                .append(failedReason.getFailedType()).append(", failed reason is: ")
                                .append(failedReason.getCause().getMessage()).toString());
            }

            @Override
            public void onGetNotInCache(String imageUrl, View view) {
                // The instanceof check keeps the cast from throwing when the request was made
                // without an ImageView.
                if(view != null && view instanceof ImageView) {
                    ImageView imageView = (ImageView)view;
                    imageView.setImageResource(R.drawable.news_item_image_bg);
                }
            }
        };
        IMAGE_CACHE.setOnImageCallbackListener(imageCallBack);
        IMAGE_CACHE.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<Bitmap>());
        IMAGE_CACHE.setHttpReadTimeOut(Constants.HTTP_READ_TIME_OUT);
        // 设置打开图片队列，这样在同屏多图请求时，就仅会请求最后一屏的图片，之前的图片请求会被舍弃，提高体验
        IMAGE_CACHE.setOpenWaitingQueue(true);
        // 设置缓存时间
        IMAGE_CACHE.setValidTime(-1L);
    }

    //------------------------------------------------------------------For Weather
    private TextView current_city;
    /**
     * The weather widgets are found in onCreateView and filled by updateWeatherViews.
     */
    private ImageView weather_type_icon;
    private TextView weather_type;

    private TextView temperature;

    private void setUpWeatherViews(View v) {
        current_city = (TextView) v.findViewById(R.id.current_city);
        weather_type_icon = (ImageView) v.findViewById(R.id.weather_type_icon);
        weather_type = (TextView) v.findViewById(R.id.weather_type);

        temperature = (TextView) v.findViewById(R.id.current_temp);
    }

    /**
     * Passing true for the second argument also reports changes to URIs below each content URI.
     * All three URIs share mWeatherObserver, so onPause removes all of them with one unregister
     * call.
     */
    private void registerWeatherObserver() {
        resolver.registerContentObserver(DBField.Weather.CONTENT_URI, true, mWeatherObserver);
        resolver.registerContentObserver(DBField.CityFlags.CONTENT_URI, true, mWeatherObserver);
        resolver.registerContentObserver(DBField.City.CONTENT_URI, true, mWeatherObserver);
    }

    /**
     * The Handler is created with the fragment instance, so onChange is delivered on that thread's
     * looper and may touch views directly.
     */
    private ContentObserver mWeatherObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            Log.d("ALVIRIA", "BusinessFragmentonChange------>weather onChange");
            updateWeatherViews();
        }
    };
    //-----------------------------------------------------------------For Weather

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ALVIRIA","BusinessFragment------>onCreate");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d("ALVIRIA","BusinessFragment------>onAttach");
        try {
            mCallBack = (OnBusinessItemSeleted)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnNewsItemSeleted");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("ALVIRIA","BusinessFragment------>onCreateView");
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_business, container, false);

        setUpHeaderNews(view);
        setUpSubscriptionNews(view);

        setUpWeatherViews(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Everything below runs only inside BusinessActivity. In any other host, mContext, the
        // managers, mHandler and resolver stay unset, and the later lifecycle methods that use
        // them are not guarded.
        boolean isBusiness = BusinessActivity.class.isInstance(getActivity());

        Log.d("ALVIRIA","BusinessFragment------>onActivityCreated,isBusiness = " + isBusiness);

        if(isBusiness) {
            mContext = getActivity();
            mHeaderOnline = new NewsHeaderOnlineManager(mContext);
            mHeaderOnline.setCallback(this);
            // mHandler must exist before the headline thread starts, because
            // onGetHeaderNewsCompleted posts to it.
            mHandler = new MainHandler();

            IMAGE_CACHE.initData(mContext, TAG);
            IMAGE_CACHE.setContext(mContext);
            IMAGE_CACHE.setCacheFolder(HEADER_NEWS_CACHE_FOLDER);
            // 获取AsyncImageLoader用于图片显示
            imageLoader = AsyncImageLoader.getInstance(mContext, "header_image/images");

            mItemWidth = getScreenWidth();
            mItemHeight = (int) getResources().getDimension(R.dimen.business_news_pagger_height);

            // The online fetch runs off the main thread. Its result comes back through
            // onGetHeaderNewsCompleted and then MSG_REFRESH_HEAD_NEWS.
            Thread loadHeaderNewsThread = new Thread(new LoadHeaderNewsHandler(SUBSCRIP_TYPE_DEFAULT));
            loadHeaderNewsThread.start();

            String user = SubscriptionConstants.getUserAccount(mContext);
            // Created after the thread starts but still in time: the database is first read only
            // from a main-thread message, which cannot be handled until this method returns.
            mNewsDataBase = new NewsDataBase(mContext,user,SubscriptionConstants.HEAD_NEWS_ID);

            // Shows the loading text until one of MainHandler's branches replaces it with the
            // pager or the empty text.
            emptyViewpagger.setText(R.string.news_loading_text);
            emptyViewpagger.setVisibility(View.VISIBLE);

            subscriptionManager = new SubscriptionManager(mContext);
            subscriptionManager.setCallback(this);

            // The adapter is created before loadAllSubscriptions, whose callback binds it to the
            // grid.
            mAdapter = new BusinessSubscriptionAdapter(mContext);

            loadAllSubscriptions();

            //------------------------------------------for Weather
            resolver = mContext.getContentResolver();

            subscriptionDataBase = new SubscriptionDataBase(mContext, user);

            // The connection-type toast is shown only when a connection exists; isNetWorkAvailable
            // itself shows the "disconnected" toast otherwise.
            if(isNetWorkAvailable()) getNetWorkType();
        }
    }

    /**
     * Rebuilds mNewsInfoListCache from every row of the head-news table, reading the id, both
     * titles and the image URL by column name. If the cursor is null or empty, the list is simply
     * left cleared.
     */
    private void getHeaderNewsFromDB() {
        synchronized (sLock) {
            mNewsInfoListCache.clear();
            Cursor cursor = mNewsDataBase.select();
            if(cursor != null && cursor.moveToFirst()) {
                do {
                    HeaderNewsHolder newsHolder = new HeaderNewsHolder();
                    newsHolder.setHolder_news_id(cursor.getString(cursor.getColumnIndex("news_id")));
                    newsHolder.setHoder_news_big_title(cursor.getString(cursor.getColumnIndex("news_big_title")));
                    Log.d("ALVIRIA","BusinessFragment,getHeaderNewsFromDB------>news big title = " + newsHolder.hoder_news_big_title);
                    newsHolder.setHolder_news_small_title(cursor.getString(cursor.getColumnIndex("news_small_title")));
                    newsHolder.setHeader_iamge_url(cursor.getString(cursor.getColumnIndex("news_image_url")));
                    mNewsInfoListCache.add(newsHolder);
                } while (cursor.moveToNext());
                cursor.close();
            }
            Log.d("ALVIRIA","BusinessFragment,getHeaderNewsFromDB------>cache size = " + mNewsInfoListCache.size());
        }
    }

    /**
     * Runs on a worker thread. It fills the cache list first and then posts MSG_SHOW_NEWS_CACHE,
     * so the handler only sees a finished list.
     */
    private void loadHeadNewsCache() {
        getHeaderNewsFromDB();
        Message message = new Message();
        message.what = MSG_SHOW_NEWS_CACHE;
        mHandler.sendMessage(message);
    }

    private class loadHeadNewsCacheHandler implements Runnable {

        @Override
        public void run() {
            loadHeadNewsCache();
        }
    }

    /**
     * Returns the connectivity state from HttpUtils and shows a toast when offline. A single Toast
     * is reused by changing its text, so repeated calls replace the message instead of queueing
     * new toasts.
     */
    private boolean isNetWorkAvailable() {
        boolean network_connect = HttpUtils.getNetworkConnected(mContext);
        if(!network_connect) {
            if(toast == null) {
                toast = Toast.makeText(mContext,getResources().getString(R.string.network_disconnected),Toast.LENGTH_SHORT);
            } else {
                toast.setText(getResources().getString(R.string.network_disconnected));
            }
            toast.show();
        }
        return network_connect;
    }

    /**
     * Shows which kind of network is in use, mobile or Wi-Fi, through the shared toast; any other
     * type shows nothing.
     */
    private void getNetWorkType() {
        int type = HttpUtils.getNetworkType(mContext);
        if(type == ConnectivityManager.TYPE_MOBILE) {
            if(toast == null) {
                toast = Toast.makeText(mContext,getResources().getString(R.string.network_connected_gsm),Toast.LENGTH_SHORT);
            } else {
                toast.setText(getResources().getString(R.string.network_connected_gsm));
            }
            toast.show();
        } else if(type == ConnectivityManager.TYPE_WIFI) {
            if(toast == null) {
                toast = Toast.makeText(mContext,getResources().getString(R.string.network_connected_wifi),Toast.LENGTH_SHORT);
            } else {
                toast.setText(getResources().getString(R.string.network_connected_wifi));
            }
            toast.show();
        }
    }

    /**
     * Uses getRealMetrics, so the width includes system decoration areas; this value is the page
     * width handed to the headline adapter.
     */
    private int getScreenWidth() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        int w_screen = outMetrics.widthPixels;
        return w_screen;
    }

    private int getScreenHeight() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
        int h_screen = outMetrics.heightPixels;
        return h_screen;
    }

    /**
     * Adds one dot per headline to mPageIndicator and marks the first as focused. This matches the
     * starting page chosen in MainHandler, which is always a multiple of the list size.
     */
    private void initPoint(List<HeaderNewsHolder> data) {
        mPageIndicator.removeAllViews();
        pointList = new ArrayList<ImageView>();
        for (int i = 0; i < data.size(); i++) {
            ImageView indicator = new ImageView(mContext);
            if (i == 0) {
                indicator.setImageResource(R.drawable.page_indicator_foucesed);
            } else {
                indicator.setImageResource(R.drawable.page_indicator);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // These margins are raw pixels, not dp.
            lp.setMargins(5, 0, 5, 0);
            indicator.setLayoutParams(lp);
            mPageIndicator.addView(indicator);

            pointList.add(indicator);
        }
    }

    private void setUpSubscriptionNews(View view) {
        mSubscriptionGridview = (GridView) view.findViewById(R.id.business_subscription);

        // Tap routing: the add button opens subscription management; otherwise fixed grid
        // positions choose the screen. Position 6 is weather, 7 the forum, 8 experts and 9 a
        // special news list. Every other position opens a normal news list for the tile's sub_id.
        mSubscriptionGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("ALVIRIA","BusinessFragment------>subScription,onItemClick,position = " + position);
                SubscriptionHolder sub = sub_list.get(position);
                boolean isAddNewButton = sub.isAddNewsButton;
                Log.d("ALVIRIA","BusinessFragment------>subScription,onItemClick,isAddNewButton = " + isAddNewButton);
                int sub_id = sub.sub_id;
                selected_sub_id = sub_id;
                String title = sub.sub_title;
                Log.d("ALVIRIA","BusinessFragment------>subScription,onItemClick,sub_id = " + sub_id + ",sub_title = " + title);
                if(isAddNewButton) {
                    mCallBack.showSubscriptionFragment();
                } else {
                    // The choice depends on the tile's position, not its sub_id, so reordering the
                    // subscription list changes which screen a position opens.
                    if(position == 8) {
                        //小专家
                        mCallBack.showExpertsFragment();
                    } else if(position == 9) {
                        //寻味莆田
                        mCallBack.showNewsListFragment(selected_sub_id,true,title);
                    }else if(position == 7) {
                        //论坛
                        mCallBack.showForumFragment();
                    } else if(position == 6) {
                        //天气
                        mCallBack.showWeatherActivity();
                    } else {
                        //普通新闻Fragment
                        mCallBack.showNewsListFragment(selected_sub_id,false,title);
                    }
                }
            }
        });

        // A long press offers removal only for user-added tiles: sub_id must be above
        // SUB_ITEM_ADD_NEW and must not be one of the five fixed ids listed. Returning true in
        // every case consumes the long press, so the short-click handler does not also run.
        mSubscriptionGridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("ALVIRIA","BusinessFragment------>subScription,onItemLongClick,position = " + position);
                SubscriptionHolder sub = sub_list.get(position);
                int sub_id = sub.sub_id;
                Log.d("ALVIRIA","BusinessFragment------>subScription,onItemLongClick,sub_id = " + sub_id);
                if(sub_id > SubscriptionConstants.SUB_ITEM_ADD_NEW && sub_id != SubscriptionConstants.SUB_ITEM_COLLECTED
                        && sub_id != SubscriptionConstants.SUB_ITEM_ZHENGCE && sub_id != SubscriptionConstants.SUB_ITEM_LUNTAN
                        && sub_id != SubscriptionConstants.SUB_ITEM_WEIKE && sub_id != SubscriptionConstants.SUB_ITEM_ZHIDAO) {
                    showAlertDialog(sub_id);
                }
                return true;
            }
        });
    }

    /**
     * Confirmation dialog for removing a subscription. OK deletes the row and reloads the grid,
     * and the reload reaches the adapter through onGetSubscripCompleted. Cancel only closes the
     * dialog.
     */
    private void showAlertDialog(final int sub_id) {
        Resources res = mContext.getResources();
        AlertDialog alertDaialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_DARK).create();
        alertDaialog.setTitle(res.getString(R.string.business_remove_subscription_title));
        alertDaialog.setMessage(res.getString(R.string.business_remoge_subscriptio_message));
        alertDaialog.setButton(AlertDialog.BUTTON_POSITIVE, res.getString(android.R.string.ok),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                subscriptionDataBase.deleteItem(sub_id);
                loadAllSubscriptions();
            }
        });
        alertDaialog.setButton(AlertDialog.BUTTON_NEGATIVE, res.getString(android.R.string.cancel),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDaialog.show();
    }

    /**
     * Asynchronous: the manager reports back through onGetSubscripCompleted, which rebinds the
     * grid.
     */
    public void loadAllSubscriptions() {
        subscriptionManager.loadSubscripInfo();
    }

    @Override
    public void updateScription() {
        Log.d("ALVIRIA","BusinessFragment,updateScription------>");
        subscriptionManager.loadSubscripInfo();
    }

    /**
     * Does nothing while no online headlines are loaded, so a pager built from the database cache
     * keeps its auto-scroll state through these calls.
     */
    public void updateAutoScroll(boolean isAuto) {
        Log.d("ALVIRIA","BusinessFragment,updateAutoScroll------>isAuto = " + isAuto);
        if(mNewsInfoList.size() == 0) return;
        if(isAuto) {
            mNewsViewPager.startAutoScroll();
        } else {
            mNewsViewPager.stopAutoScroll();
        }
    }

    @Override
    public void onGetSubscripCompleted(List<SubscriptionHolder> subInfo) {
        sub_list.clear();
        sub_list.addAll(subInfo);

        mSubscriptionGridview.setAdapter(mAdapter);
        mAdapter.updateSubscripInfo(sub_list);
        mAdapter.notifyDataSetChanged();
    }

    private void setUpHeaderNews(View view) {
        mNewsViewPager = (AutoScrollViewPager) view.findViewById(R.id.lasted_news_screen);

        emptyViewpagger = (TextView) view.findViewById(R.id.empty_viewpagger);

        // Moves the focused dot to the selected page. With the infinite-loop adapter, positions
        // run far past the list size, so the dot index is position modulo size. For example, page
        // 1073741822 with 5 headlines gives dot 2.
        mNewsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                int size = mNewsInfoList.size();
                // Falls back to the cache size when the pager was built from the database, so the
                // modulo uses the list actually shown.
                if(size == 0) size = mNewsInfoListCache.size();
                if (pointList != null && size != 0) {
                    for (int k = 0; k < pointList.size(); k++) {
                        pointList.get(k).setImageResource(R.drawable.page_indicator);
                    }
                    int i = position % size;
                    pointList.get(i).setImageResource(R.drawable.page_indicator_foucesed);
                }
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mPageIndicator = (LinearLayout) view.findViewById(R.id.nav_point);
    }

    @Override
    public void showNewsDetailInfoActivity(String news_id) {
        mNewsViewPager.stopAutoScroll();
        Intent intent = new Intent(getActivity(), NewsCommentActivity.class);
        intent.putExtra("news_id", news_id);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_enter,R.anim.slide_left_exit);
    }

    /**
     * Runnable that performs the online headline fetch for the given subscription type on the
     * thread that runs it.
     */
    private class LoadHeaderNewsHandler implements Runnable {
        int sub_type;

        LoadHeaderNewsHandler(int type) {
            sub_type = type;
        }

        @Override
        public void run() {
            loadOnlineHeaderNews(sub_type);
        }
    }

    private void loadOnlineHeaderNews(int subscrip_type) {
        mHeaderOnline.loadOnlineNewsInfo(subscrip_type);
    }

    @Override
    public void onGetHeaderNewsCompleted(List<HeaderNewsHolder> newsInfo) {
        Message message = new Message();
        message.obj = newsInfo;
        message.what = MSG_REFRESH_HEAD_NEWS;
        mHandler.sendMessage(message);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ALVIRIA","BusinessFragment------>onResume");

        // Registers this fragment as the one that receives back presses, through the interface
        // held by the base class.
        mBackHandledInterface.setSelectedFragment(this);

        // The observer and the receiver are registered here and unregistered in onPause.
        registerWeatherObserver();
        // Called right after registering, so the views show the current weather even if nothing
        // changed while paused.
        updateWeatherViews();

        // A new receiver is created on every resume, and onPause unregisters the one held in
        // mReceiver.
        mReceiver = new UpdateReceiver();
        // Listens for two actions: "update_subscription" reloads the grid, and
        // "auto_scroll_action" starts or stops the carousel.
        IntentFilter intentFilter = new IntentFilter("update_subscription");
        intentFilter.addAction("auto_scroll_action");
        mContext.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("ALVIRIA","BusinessFragment------>onPause");
        // Balances the registrations made in onResume; both rely on resolver and mContext set in
        // onActivityCreated.
        resolver.unregisterContentObserver(mWeatherObserver);
        mContext.unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Persists the shared image cache's records under TAG before the headline table is
        // rewritten.
        IMAGE_CACHE.saveDataToDb(mContext, TAG);
        int news_count = mNewsInfoList.size();
        // Caps the saved count at HEADER_NEWS_CACHE_DATABASE_COUNT. With no online headlines,
        // news_count is 0: the old rows are kept and nothing is inserted, so an offline session
        // does not wipe the saved copy.
        if(news_count >= Constants.HEADER_NEWS_CACHE_DATABASE_COUNT) news_count = Constants.HEADER_NEWS_CACHE_DATABASE_COUNT;
        Log.d("ALVIRIA","BusinessFragment,onDestroy------>news_count = " + news_count);
        // Old rows are removed only when there are new ones to write, so the table ends up holding
        // just this session's first news_count headlines.
        if(news_count > 0) {
            Cursor cursor = mNewsDataBase.select();

            if(cursor != null && cursor.getCount() > 0) {
                mNewsDataBase.deleteAll();
                cursor.close();
            }
        }
        for(int i=0;i<news_count;i++) {
            HeaderNewsHolder newsHolder = mNewsInfoList.get(i);
            mNewsDataBase.insertHeaderItem(newsHolder);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d("ALVIRIA","BusinessFragment------>onHiddenChanged,hidden = " + hidden);
    }

    /**
     * Runs on the main thread and builds the headline pager from either online data or the
     * database copy.
     */
    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_HEAD_NEWS:
                    Log.d("ALVIRIA","BusinessFragment,handleMessage------>MSG_REFRESH_HEAD_NEWS");
                    List<HeaderNewsHolder> headerNewsInfo = (List<HeaderNewsHolder>) msg.obj;

                    mNewsInfoList.clear();
                    // A null or empty online result falls through to the database path instead of
                    // clearing the carousel.
                    if(headerNewsInfo != null && headerNewsInfo.size() != 0) {
                        for(int i=0;i<headerNewsInfo.size();i++) {
                            // Keeps at most HEADER_NEWS_CACHE_DATABASE_COUNT headlines, the same
                            // limit onDestroy uses when saving.
                            if(i >= Constants.HEADER_NEWS_CACHE_DATABASE_COUNT) break;
                            mNewsInfoList.add(headerNewsInfo.get(i));
                        }
                        int news_count = mNewsInfoList.size();
                        Log.d("ALVIRIA","BusinessFragment,handleMessage------>header news size = " + news_count);

                        mNewsViewPager.setAdapter(new ImagePagerAdapter(mContext,mNewsInfoList,imageLoader,mItemWidth,mItemHeight,BusinessFragment.this).setInfiniteLoop(true));
                        mNewsViewPager.setInterval(AUTO_SCROLL_INTERVAL);
                        mNewsViewPager.startAutoScroll();
                        // Starts near the middle of the infinite range so the user can swipe both
                        // ways, aligned down to a multiple of the list size so page 0 is shown.
                        // With Integer.MAX_VALUE / 2 = 1073741823 and 5 headlines, 1073741823 % 5
                        // = 3, giving item 1073741820, which is 0 modulo 5.
                        mNewsViewPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % ListUtils.getSize(mNewsInfoList));

                        // Dots are rebuilt after the pager so their count matches the list now
                        // shown.
                        initPoint(mNewsInfoList);

                        emptyViewpagger.setVisibility(View.GONE);
                        mNewsViewPager.setVisibility(View.VISIBLE);
                    } else {
                        // 没有在线头条新闻时读取本地缓存
                        Thread getNewsListThread = new Thread(new loadHeadNewsCacheHandler());
                        getNewsListThread.start();
                    }
                    isLoadding = false;
                    break;

                case MSG_SHOW_NEWS_CACHE:
                    Log.d("ALVIRIA","BusinessFragment,handleMessage------>MSG_SHOW_NEWS_CACHE,mNewsInfoList cache size = " + mNewsInfoListCache.size());
                    // With no cache either, the pager is hidden and the empty text replaces the
                    // loading text.
                    if(mNewsInfoListCache.size() == 0) {
                        Log.d("ALVIRIA","BusinessFragment,MSG_SHOW_NEWS_CACHE------>no cache");
                        emptyViewpagger.setText(R.string.header_news_empty);
                        emptyViewpagger.setVisibility(View.VISIBLE);
                        mNewsViewPager.setVisibility(View.GONE);
                    } else {
                        emptyViewpagger.setVisibility(View.GONE);
                        mNewsViewPager.setVisibility(View.VISIBLE);
                        mNewsViewPager.setAdapter(new ImagePagerAdapter(mContext,mNewsInfoListCache,imageLoader,mItemWidth,mItemHeight,BusinessFragment.this).setInfiniteLoop(true));
                        mNewsViewPager.setInterval(AUTO_SCROLL_INTERVAL);
                        mNewsViewPager.startAutoScroll();
                        // Same middle-of-range start as the online branch, here using the cache
                        // size, which is nonzero in this branch.
                        mNewsViewPager.setCurrentItem(Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % ListUtils.getSize(mNewsInfoListCache));

                        initPoint(mNewsInfoListCache);

                        emptyViewpagger.setVisibility(View.GONE);
                        mNewsViewPager.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        Log.d("ALVIRIA","BusinessFragment------>onBackPressed,isLoadding = " + isLoadding);
        return isLoadding;
    }

    /**
     * Reads the city, the current weather code and a temperature pair from WeatherProvider and
     * fills the weather widgets. Both temp_info entries are read and logged before the check
     * below.
     */
    private void updateWeatherViews() {
        String city_name = WeatherProvider.getCurrentCityName(mContext);
        String weather_type_str = WeatherProvider.getRealTimeWeatherType(mContext);

        String[] temp_info = WeatherProvider.getCurrentTempInfo(mContext);

        Log.d("ALVIRIA","BusinessFragment,setUpWidgetAppViews------>city_name = " + city_name + ",weather_type_str = " + weather_type_str);

        Log.d("ALVIRIA","BusinessFragment,setUpWidgetAppViews------>temp_info[0] = " + temp_info[0] + ",temp_info[1] = " + temp_info[1]);
        // Weather is shown only when both the city name and the weather type are known. A weather
        // type that is no number (a cleared weather row holds "") counts as unknown.
        if(city_name != null && weather_type_str != null && weather_type_str.matches("\\d+")) {
            current_city.setVisibility(View.VISIBLE);
            weather_type_icon.setVisibility(View.VISIBLE);
            weather_type.setVisibility(View.VISIBLE);

            temperature.setVisibility(View.VISIBLE);

            // The numeric weather code picks both the icon resource and the text label through
            // UIManager, which is initialised with the context first.
            UIManager uiManager = UIManager.getInstance();
            uiManager.init(mContext);
            int weather_res_id = uiManager.getWeatherConditionIconResId(Integer.valueOf(weather_type_str));
            String weather_type_string = uiManager.getWeatherConditionString(Integer.valueOf(weather_type_str));
            current_city.setText(city_name);
            weather_type_icon.setImageResource(weather_res_id);
            weather_type.setText(weather_type_string);

            // Shows the first and second entries of temp_info joined by a tilde, for example
            // "12~20℃".
            temperature.setText(temp_info[0] + "~" + temp_info[1] + "℃");
        } else {
            // With no usable weather, the city keeps its space (INVISIBLE) while the icon and
            // temperature collapse (GONE), and the type field shows the "no weather" text.
            current_city.setVisibility(View.INVISIBLE);
            weather_type_icon.setVisibility(View.GONE);
            weather_type.setVisibility(View.VISIBLE);
            weather_type.setText(R.string.weather_info_null);

            temperature.setVisibility(View.GONE);
        }
    }

    /**
     * Receiver registered again on each resume and removed on pause. It relays the two broadcast
     * actions to the fragment methods above.
     */
    class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("ALVIRIA","BusinessFragment------>onReceive,action = " + action);
            if("update_subscription".equals(action)){
                loadAllSubscriptions();
            } else if("auto_scroll_action".equals(action)) {
                // A broadcast without the "auto_scroll" extra is treated as true and starts
                // scrolling.
                boolean isAuto = intent.getBooleanExtra("auto_scroll",true);
                updateAutoScroll(isAuto);
            }
        }
    }

    /**
     * Builds a fade-in from fully transparent (0) to fully opaque (1) that runs for the given
     * number of milliseconds.
     */
    public static AlphaAnimation getInAlphaAnimation(long durationMillis) {
        AlphaAnimation inAlphaAnimation = new AlphaAnimation(0, 1);
        inAlphaAnimation.setDuration(durationMillis);
        return inAlphaAnimation;
    }

    /**
     * Navigation callbacks the host activity must implement; onAttach enforces this with a cast
     * and the grid's click listener is their only caller here.
     */
    public interface OnBusinessItemSeleted {
        // 进入新闻列表界面
        public void showNewsListFragment(int sub_id,boolean isSpecilizePage,String title);
        // 进入订阅管理界面
        public void showSubscriptionFragment();
        // 进入专家号界面
        public void showExpertsFragment();
        // 进入论坛界面
        public void showForumFragment();

        /**
         * Opened from grid position 6.
         */
        public void showWeatherActivity();
    }
}
