/*
 * Shows a paged list of expert profiles, starting from a local database copy and then loading more
 * from the network. When hosted by BusinessActivity, a background thread reads cached rows into
 * expertlistCache and posts MSG_SHOW_EXPERTS_CACHE to MainHandler. MainHandler shows that cache,
 * or starts a network load of the first page through ExpertOnlineManager if the cache is empty.
 * The manager's results come back through onGetExpertInfoCompleted as MSG_REFRESH_EXPERT_INFO,
 * which appends to expertlist (or replaces it during a pull-to-refresh) and advances mFromIndex.
 * The "more" footer and swipe refresh start further loads, onDestroy writes up to five loaded
 * experts back to the database, and one static ImageCache supplies the images.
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
import com.alviria.nynn.business.ExpertDetailActivity;
import com.alviria.nynn.business.adapter.ExpertAdapter;
import com.alviria.nynn.business.model.ExpertHolder;
import com.alviria.nynn.business.online.ExpertOnlineManager;
import com.alviria.nynn.business.util.Constants;
import com.alviria.nynn.business.util.ExpertsDataBase;
import com.alviria.nynn.business.util.HttpUtils;
import com.alviria.nynn.business.util.SubscriptionConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment itself receives the network results, the swipe-refresh gesture and the footer
 * click, so all three paths share the fields below.
 */
public class ExpertInfoFragment extends BaseFragment implements
		ExpertOnlineManager.CallBack,SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {
	private static final String TAG = "ExpertInfoFragment";
	private ExpertsDataBase mExpertsDataBase;
	private ListView expertlistView;
	private List<ExpertHolder> expertlist = new ArrayList<ExpertHolder>();
	private SwipeRefreshLayout swipeLayout;
	private boolean isRefresh =false;
	private static final int REFRESH_TIME = 3000;
	/**
	 * Set by onRefresh so the next result replaces expertlist instead of appending; MainHandler
	 * resets it after each result.
	 */
	boolean isRefreshAllPageExperts;
	/**
	 * Once a network page has advanced mFromIndex, later refresh results no longer add to it.
	 */
	boolean hasGotExpertsOnline = false;
	private ExpertOnlineManager expertOnlineManager;
	/**
	 * Page size for requests, the minimum list length that shows the footer, and the number of
	 * experts saved in onDestroy.
	 */
	private final int SIZE_PER_PAGE = 5;
	/**
	 * Count of experts taken from the network so far, used as the offset of the next page: after
	 * two plain loads of 5 it is 10, so "more" requests from 10.
	 */
	private int mFromIndex = 0;
	private ExpertAdapter mExpertAdapter;
	private MainHandler mHandler;
	private static final int MSG_REFRESH_EXPERT_INFO = 1001;
	private static final int MSG_SHOW_EXPERTS_CACHE = 1002;
	private Toast toast;
	private TextView mTextGetmore;
	/**
	 * Set when a load returns null or nothing; footer clicks then start no further loads.
	 */
	private boolean mNoMore = false;
	private List<ExpertHolder> expertlistCache = new ArrayList<ExpertHolder>();
	//存放专家信息的缓存图片
	public static final String EXPERT_CACHE_FOLDER = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "NNYN2" + File.separator + "Experts" + File.separator + "ImageCache";
	/**
	 * Static, so every instance shares one image cache and the listener set up in the static block
	 * below.
	 */
	public static final ImageCache IMAGE_CACHE = new ImageCache(Constants.PRIMARY_CACHE_MAXSIZE, Constants.SECONDARY_CACHE_MAXSIZE);
	View mListTail;
	private TextView emptyExpert;
	static {
		// The listener fills each ImageView that the cache was asked to load into.
		ImageMemoryCache.OnImageCallbackListener imageCallBack = new ImageMemoryCache.OnImageCallbackListener()
		{
			public void onGetSuccess(String imageUrl, Bitmap loadedImage,
									 View view, boolean isInCache)
			{
				// The bitmap is set only when both the target view and the loaded image exist;
				// otherwise the view is left as it is.
				if (view != null && loadedImage != null)
				{
					Bitmap b = null;
					ImageView imageView = (ImageView) view;
					if(loadedImage == null)
						Log.d("ALVIRIA", "ExpertInfoFragment,onGetSuccess------>loadedImage is null");
					if(b == null)
						Log.d("ALVIRIA", "ExpertInfoFragment,onGetSuccess------>b is null");
					if(b == null) {
						imageView.setImageBitmap(loadedImage);
					}
					else
						imageView.setImageBitmap(b);

				}
			}

			public void onPreGet(String imageUrl, View view)
			{
			}

			// Shows the placeholder drawable while the image is still being fetched.
			public void onGetNotInCache(String imageUrl, View view)
			{
				if (view != null && view instanceof ImageView)
				{
					((ImageView) view)
							.setImageResource(R.drawable.news_item_image_bg);
				}
			}

			public void onGetFailed(String imageUrl, Bitmap loadedImage,
									View view, FailedReason failedReason)
			{
				Log.e(TAG, new StringBuilder(128).append("get image ")
						.append(imageUrl).append(" error, failed type is: ")
						.append(failedReason.getFailedType())
						.append(", failed reason is: ")
						.append(failedReason.getCause().getMessage())
						.toString());
			}
		};
		IMAGE_CACHE.setOnImageCallbackListener(imageCallBack);
		// When the cache is full, entries are removed by last-used time, oldest first.
		IMAGE_CACHE.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<Bitmap>());
		IMAGE_CACHE.setHttpReadTimeOut(Constants.HTTP_READ_TIME_OUT);
		IMAGE_CACHE.setOpenWaitingQueue(true);
		IMAGE_CACHE.setValidTime(-1);
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The footer inflated below uses the list only for layout parameters; MainHandler attaches
		// it once a full page is shown.
		View view = inflater.inflate(R.layout.fragment_expert_info, container,
				false);
		expertlistView = (ListView) view.findViewById(R.id.expert_lit_view);
		emptyExpert = (TextView) view.findViewById(R.id.empty_expert);
		expertlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Log.d("ALVIRIA", TAG
						+ "------>newsList,onItemClick,position = " + position);
				ExpertHolder eh = null;
				// Position indexes whichever list the adapter currently shows: expertlist after a
				// network result, otherwise the database cache.
				if (expertlist.size() != 0)
					eh = expertlist.get(position);
				else if (expertlistCache.size() != 0)
					eh = expertlistCache.get(position);
				if (eh != null) {
					Log.d("ALVIRIA", TAG
							+ "------>newsList,onItemClick,name = "
							+ eh.holder_expert_name);
					Intent intent = new Intent(getActivity(),
							ExpertDetailActivity.class);
					Bundle mBundle = new Bundle();
					// ExpertDetailActivity must read the holder under the same "BUNDLE" and
					// "EXPERT_HOLDER" keys.
					mBundle.putParcelable("EXPERT_HOLDER", eh);
					intent.putExtra("BUNDLE", mBundle);
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.slide_right_enter,
							R.anim.slide_left_exit);
				}
			}
		});
		//为了点击加载更多的效果
		mListTail = inflater.inflate(R.layout.online_news_list_tail,
				expertlistView, false);
		mTextGetmore = (TextView) mListTail
				.findViewById(R.id.text_click_more);
		mTextGetmore.setOnClickListener(this);
		swipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.expert_swipe_container);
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
		// All setup below runs only inside BusinessActivity; in any other host the adapter,
		// handler and manager stay null.
		boolean isBusiness = BusinessActivity.class.isInstance(getActivity());
		Log.d("ALVIRIA",
				TAG + "------>onActivityCreated,isBusiness = " + isBusiness);
		if (isBusiness) {
			mExpertAdapter = new ExpertAdapter(mContext);
			expertlistView.setAdapter(mExpertAdapter);
			expertOnlineManager = new ExpertOnlineManager(mContext);
			expertOnlineManager.setCallback(this);
			// Created on the main thread here, so its messages run on the UI thread. It must exist
			// before the cache thread starts, because loadExpertsCache sends to it.
			mHandler = new MainHandler();

			IMAGE_CACHE.initData(mContext, TAG);
			IMAGE_CACHE.setContext(mContext);
			// 设置SD卡上缓存路径
			IMAGE_CACHE.setCacheFolder(EXPERT_CACHE_FOLDER);
			String user = SubscriptionConstants.getUserAccount(mContext);
			// The database is opened per user account, so each account keeps its own cached
			// experts.
			mExpertsDataBase = new ExpertsDataBase(mContext, user);
			Thread getExpertsListThread = new Thread(new loadExpertsCacheHandler());
			getExpertsListThread.start();
			// The loading text stays visible and the list hidden until MainHandler shows the cache
			// or a network result.
			emptyExpert.setText(R.string.news_loading_text);
			emptyExpert.setVisibility(View.VISIBLE);
			swipeLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Reuses one Toast, so repeated checks without a connection replace its text instead of
	 * queueing more toasts; returns the connection state.
	 */
	private boolean isNetWorkAvailable()
	{
		boolean network_connect = HttpUtils.getNetworkConnected(mContext);
		if (!network_connect)
		{
			if (toast == null)
				toast = Toast.makeText(mContext,
						getResources().getString(R.string.network_disconnected), Toast.LENGTH_SHORT);
			else
				toast.setText(getResources().getString(R.string.network_disconnected));
			toast.show();
		}
		return network_connect;
	}
	/**
	 * Builds one ExpertHolder per database row. A null cursor returns early and leaves the
	 * previous cache untouched.
	 */
	private void getExpertsFromDB() {
		Cursor cursor = mExpertsDataBase.select();
		if(cursor == null)
			return;
		// Cleared before refilling, so a second call (from onClick) does not duplicate rows.
		expertlistCache.clear();
		if (cursor.moveToFirst()) {
			do {

				ExpertHolder expertHolder = new ExpertHolder();
				expertHolder.setExpert_id(cursor.getString(cursor.getColumnIndex("expert_id")));
				expertHolder.setHolder_expert_name(cursor.getString(cursor
						.getColumnIndex("expert_name")));
				Log.d("ALVIRIA",
						TAG
								+ "------>getExpertsFromDB,expert name = "
								+ expertHolder.holder_expert_name);
				expertHolder.setHoder_expert_unit(cursor.getString(cursor
						.getColumnIndex("expert_unit")));
				expertHolder.setHolder_expert_post(cursor.getString(cursor
						.getColumnIndex("expert_post")));
				expertHolder.setHolder_expert_phone(cursor.getString(cursor
						.getColumnIndex("expert_phone")));
				expertHolder.setHolder_expert_email(cursor.getString(cursor
						.getColumnIndex("expert_email")));
				expertHolder.setHolder_expert_highlights(cursor
						.getString(cursor
								.getColumnIndex("expert_highlights")));
				expertHolder.setHolder_expert_specialties(cursor
						.getString(cursor
								.getColumnIndex("expert_specialties")));
				expertHolder.setExpert_image_url(cursor
						.getString(cursor
								.getColumnIndex("expert_image_url")));
				expertlistCache.add(expertHolder);
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	private class loadExpertsCacheHandler implements Runnable
	{
		@Override
		public void run ()
		{
			loadExpertsCache();
		}
	}
	/**
	 * Runs on a worker thread: the database read happens here, and all view changes wait for the
	 * posted message on the UI thread.
	 */
	private void loadExpertsCache() {
		getExpertsFromDB();
		Message message = new Message();
		message.what = MSG_SHOW_EXPERTS_CACHE;
		mHandler.sendMessage(message);
	}
	private class MainHandler extends Handler {

		public void handleMessage(Message msg) {

			switch (msg.what) {
				case MSG_REFRESH_EXPERT_INFO: {
					List<ExpertHolder> experts = (List<ExpertHolder>) msg.obj;
					// A refresh asked for every item loaded so far, so the old items are dropped
					// before the new ones are added.
					if(isRefreshAllPageExperts)    //刷新，先清除之前的新闻
						expertlist.clear();
					if (experts != null && experts.size() != 0) {
						int size = experts.size();
						Log.d("ALVIRIA", TAG
								+ ",handleMessage------>experts size = " + size);
						//当我们去更新新闻的时候，mFromIndex要加上size（刷新的时候如果已经更新了新闻，就不再更新mFromIndex）
						if(!isRefreshAllPageExperts || !hasGotExpertsOnline) {
							hasGotExpertsOnline = true;
							mFromIndex += size;
						}
						expertlist.addAll(experts);
					} else {
						Log.d("ALVIRIA", TAG
								+ ",handleMessage------>no more experts");
						// An empty result marks the end of the list and changes the footer text
						// instead of loading again.
						mNoMore = true;
						mTextGetmore.setText(R.string.news_list_no_more);
					}
					if(expertlist != null && expertlist.size() != 0)
					{
						swipeLayout.setVisibility(View.VISIBLE);
						emptyExpert.setVisibility(View.GONE);
						int expert_size = expertlist.size();
						Log.d("ALVIRIA", TAG
								+ ",handleMessage------>experts size = " + expert_size);
						// The footer is removed first and then re-added, so the list never carries
						// two footers. With 3 experts there is no footer; with 10 there is one.
						if(expert_size < SIZE_PER_PAGE)
						{
							expertlistView.removeFooterView(mListTail);
						}
						else {
							expertlistView.removeFooterView(mListTail);
							expertlistView.addFooterView(mListTail);
						}
					}
					else{
						swipeLayout.setVisibility(View.GONE);
						emptyExpert.setVisibility(View.VISIBLE);
						// An empty list shows a different message for "no network" and for "no
						// experts".
						if(isNetWorkAvailable())
							emptyExpert.setText(R.string.expert_info_empty);
						else
							emptyExpert.setText(R.string.news_loading_failed_no_network);
					}
					mExpertAdapter.updateExpertInfo(expertlist);
					mExpertAdapter.notifyDataSetChanged();
					// Reset so later footer loads append again.
					isRefreshAllPageExperts = false;
					break;
				}
				case MSG_SHOW_EXPERTS_CACHE: {
					Log.d("ALVIRIA",
							TAG
									+ ",handleMessage------>MSG_SHOW_EXPERTS_CACHE,experts cache size = "
									+ expertlistCache.size());
					// With nothing cached, the first page is requested from the network, and its
					// result arrives as MSG_REFRESH_EXPERT_INFO.
					if(expertlistCache.size() == 0)
					{
						Log.d("ALVIRIA", TAG+",MSG_SHOW_NEWS_CACHE------>no cache,expertlistCache is null");
						Thread getExpertInfoThread = new Thread(new LoadExpertsHandler(0, SIZE_PER_PAGE));
						getExpertInfoThread.start();
					}
					else{
						//显示缓存，默认每页5条数据，则第一次添加尾部局成员
						emptyExpert.setVisibility(View.GONE);
						swipeLayout.setVisibility(View.VISIBLE);
						int expert_size = expertlistCache.size();
						Log.d("ALVIRIA", TAG
								+ ",handleMessage------>MSG_SHOW_EXPERTS_CACHE,experts size = " + expert_size);
						if(expert_size < SIZE_PER_PAGE)
						{
							expertlistView.removeFooterView(mListTail);
						}
						else {
							expertlistView.removeFooterView(mListTail);
							expertlistView.addFooterView(mListTail);
						}
					}
					// The adapter shows the cache list until a network result switches it to
					// expertlist.
					mExpertAdapter.updateExpertInfo(expertlistCache);
					mExpertAdapter.notifyDataSetChanged();
					break;
				}
				default:
					break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.text_click_more:
				if(!isNetWorkAvailable())
					break;
				// While no network page has arrived, the database is re-read and the request
				// covers the cached rows plus one page. With 5 cached rows, it requests 10 items
				// from offset 0.
				if(mNoMore == false) {
					Thread getExpertsListThread = null;
					if(mFromIndex == 0)     //如果此时没有网络或者拉取新闻失败，从数据库中开始获取
					{
						getExpertsFromDB();
						int cache_size = expertlistCache.size();
						Log.d("ALVIRIA", TAG +",onClick------>cache_size = "+cache_size);
						getExpertsListThread = new Thread(new LoadExpertsHandler(0, cache_size+SIZE_PER_PAGE));
					}
					else
						getExpertsListThread = new Thread(new LoadExpertsHandler(mFromIndex, SIZE_PER_PAGE));
					getExpertsListThread.start();
				}
 				break;
			default:
				break;
		}
	}

	@Override
	public void onGetExpertInfoCompleted(List<ExpertHolder> experts) {
		// Whatever thread the manager calls back on, posting to mHandler makes the list update run
		// on the thread that created it.
		Message message = new Message();
		message.obj = experts;
		message.what = MSG_REFRESH_EXPERT_INFO;
		mHandler.sendMessage(message);
	}

	/**
	 * Carries the offset and count of one page request so the manager call can run off the UI
	 * thread.
	 */
	private class LoadExpertsHandler implements Runnable {
		int from;
		int count;
		int sub_type;

		LoadExpertsHandler(int from, int count) {
			this.from = from;
			this.count = count;
		}

		@Override
		public void run() {
			loadExpertInfo(from, count);
		}
	}

	private void loadExpertInfo(int from, int count) {
		expertOnlineManager.loadPageOnlineExpertInfo(from, count);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d("ALVIRIA", TAG + "------>onResume");
		// Registers this fragment through mBackHandledInterface each time it becomes visible.
		mBackHandledInterface.setSelectedFragment(this);
	}

	@Override
	public void onRefresh() {
		Log.d("ALVIRIA", TAG + ",onRefresh------>111,time = "+System.currentTimeMillis()+",isRefreshing = "+swipeLayout.isRefreshing());
		if(!isNetWorkAvailable())
		{
			swipeLayout.setRefreshing(false);
		}else {
			isRefreshAllPageExperts = true;
			Thread getExpertsThread = null;
			// A refresh reloads everything loaded so far: with mFromIndex at 10 it requests 10
			// items from offset 0, which then replace the list.
			if(mFromIndex == 0)
				getExpertsThread = new Thread(new LoadExpertsHandler(0, SIZE_PER_PAGE));
			else
				getExpertsThread = new Thread(new LoadExpertsHandler(0, mFromIndex));
			getExpertsThread.start();
			//启动新的线程去访问网络数据加载新闻，更新列表，也有可能我们刷新快，那么刷新的时候已经更新了，就不再更新
			if (!isRefresh) {
				isRefresh = true;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Log.d("ALVIRIA", TAG + ",onRefresh------>222,time = "+System.currentTimeMillis()+",isRefreshing = "+swipeLayout.isRefreshing());
						swipeLayout
								.setRefreshing(false);
						isRefresh = false;
						Toast.makeText(mContext,mContext.getResources().getString(R.string.refresh_complete),Toast.LENGTH_SHORT).show();
					}
				}, REFRESH_TIME);
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d("ALVIRIA", TAG +",onDestroy------>");
		// Saves the image cache's data under this fragment's tag.
		IMAGE_CACHE.saveDataToDb(mContext, TAG);
		//如果当前有专家信息，就用前5条覆盖数据库中的内容
		int experts_count = expertlist.size();
		// At most the first five loaded experts are kept, for example 5 of 12.
		if(experts_count >= SIZE_PER_PAGE)
			experts_count = SIZE_PER_PAGE;
		Log.d("ALVIRIA", TAG +",onDestroy------>experts_count = "+experts_count);
		Cursor cursor = null;
		// Old rows are deleted only when there are loaded experts to replace them, so an empty
		// session keeps the previous cache.
		if(experts_count > 0) {
			cursor = mExpertsDataBase.select();
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					mExpertsDataBase.deleteAll();
					cursor.close();
				}
			}
		}
		// The experts written here become the cache that the next onActivityCreated reads through
		// getExpertsFromDB.
		for (int i = 0; i < experts_count; i++) {
			ExpertHolder expertHolder = expertlist.get(i);
			mExpertsDataBase.insertItem(expertHolder);
		}
	}
	/**
	 * Builds a fade-in from fully transparent to opaque over the given number of milliseconds.
	 */
	public static AlphaAnimation getInAlphaAnimation(long durationMillis)
	{
		AlphaAnimation inAlphaAnimation = new AlphaAnimation(0f, 1f);
		inAlphaAnimation.setDuration(durationMillis);
		return inAlphaAnimation;
	}
}
