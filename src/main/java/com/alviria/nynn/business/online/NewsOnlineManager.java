/*
 * Loads news lists for a subscription or for the current user's collected news, each in a full or
 * paged form, and passes them to an optional callback. Every load clears the held list, builds a
 * form-encoded body, posts it through BusinessUtil.getNewsListByPost to its own endpoint and
 * replaces mNewsInfo with the result. The callback is called inside each try, so a request that
 * throws ends without any callback. The collected-news loads read the user id from a UserStore
 * created with the same context.
 */
package com.alviria.nynn.business.online;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.alviria.nynn.business.model.NewsHolder;
import com.alviria.nynn.login.UserStore;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NewsOnlineManager {
	private static final boolean USE_LOCAL_DATA = false;
	private static final String TAG = "NewsOnlineManager";
	public String hoder_news_big_title;
	public String holder_news_small_title;
	public Bitmap holder_news_image;
	public int holder_news_report_count;
	public int holder_news_thumbs_count;
	public int holder_news_collect_count;
	public int holder_news_share_count;

	private Context mContext;
	private CallBack mCallBack;
	private List<NewsHolder> mNewsInfo;
	public Objects news_info;
	private String[] mNewsInteraction = new String[] { "2", "1", "4" };
	private UserStore mUserStore;

	public interface CallBack {
		public void onGetNewsInfoCompleted(List<NewsHolder> news);
	}

	public NewsOnlineManager(Context context) {
		mContext = context;
		// Provides the user id for the two collected-news requests.
		mUserStore = new UserStore(mContext);
		mNewsInfo = new ArrayList<NewsHolder>();
	}

	public void setCallback(CallBack callback) {
		mCallBack = callback;
	}
	
	public void loadOnlineNewsInfo(int sub_id) {
		Log.d("ALVIRIA",
				"NewsOnlineManager------>loadOnlineNewsInfo,sub_id = "
						+ sub_id);
		if (mNewsInfo != null) {
			mNewsInfo.clear();
		}
		// For example sub_id 3 sends "newsid=3".
		String data = "newsid=" + sub_id;
		try {
			mNewsInfo = BusinessUtil
					.getNewsListByPost(
							BaseURL.Base_Url + BaseURL.BusinessNewsRequest,
							data);
			Log.d("ALVIRIA",
					"NewsOnlineManager------>loadOnlineNewsInfo,222,mNewsInfo = "
							+ mNewsInfo);
			// Reached only when the request returns; an exception skips delivery, unlike
			// NewsHeaderOnlineManager, which reports after its catch.
			setOnlineNewsInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void loadPageOnlineNewsInfo(int sub_id, int from, int count) {
		Log.d("ALVIRIA",
				"NewsOnlineManager------>loadpageOnlineNewsInfo,sub_id = "
						+ sub_id);
		if (mNewsInfo != null) {
			mNewsInfo.clear();
		}
		// For example sub_id 3, from 0 and count 10 give "newsid=3&from=0&count=10", sent to the
		// paged endpoint.
		String data = "newsid=" + sub_id + "&from=" + from + "&count=" + count;
		try {
			mNewsInfo = BusinessUtil
					.getNewsListByPost(
							BaseURL.Base_Url + BaseURL.BusinessNewsPageRequest,
							data);
			// A null result is still passed to the callback below.
			if (mNewsInfo != null) {
				Log.d("ALVIRIA",
						"NewsOnlineManager------>loadpageOnlineNewsInfo,mNewsInfo size= "
								+ mNewsInfo.size());
			} else {
				Log.d("ALVIRIA",
						"NewsOnlineManager------>loadpageOnlineNewsInfo,mNewsInfo null");
			}
			setOnlineNewsInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void loadCollectNewsInfo() {
		if (mNewsInfo != null)
			mNewsInfo.clear();
		// The user lookup runs before the try, so any exception it raises goes to the caller and
		// no callback is made.
		String data = "userid=" + mUserStore.getUserInfo().getUserId();
		try {
			mNewsInfo = BusinessUtil
					.getNewsListByPost(
							BaseURL.Base_Url + BaseURL.GetAllCollectNewsRequest,
							data);
			Log.d("ALVIRIA",
					"NewsOnlineManager------>loadOnlineNewsInfo,mNewsInfo = "
							+ mNewsInfo);
			setOnlineNewsInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public void loadPageCollectNewsInfo(int from, int count) {
		if (mNewsInfo != null)
			mNewsInfo.clear();
		// For example user id 7, from 10 and count 10 give "userid=7&from=10&count=10".
		String data = "userid=" + mUserStore.getUserInfo().getUserId()
				+ "&from=" + from + "&count=" + count;
		try {
			mNewsInfo = BusinessUtil
					.getNewsListByPost(
							BaseURL.Base_Url + BaseURL.GetPageCollectNewsRequest,
							data);
			if (mNewsInfo != null) {
				Log.d("ALVIRIA",
						"NewsOnlineManager------>loadPageCollectNewsInfo,mNewsInfo size= "
								+ mNewsInfo.size());
			} else {
				Log.d("ALVIRIA",
						"NewsOnlineManager------>loadPageCollectNewsInfo,mNewsInfo null");
			}
			setOnlineNewsInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Passes the held list object itself. The next load calls clear() on that same object before
	 * it fetches again.
	 */
	private void setOnlineNewsInfo() {
		if (mCallBack != null) {
			mCallBack.onGetNewsInfoCompleted(mNewsInfo);
		}
	}
}
