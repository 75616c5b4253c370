/*
 * Fetches the header news list for a single fixed head-news category and passes it to an optional
 * callback. loadOnlineNewsInfo clears the held list, posts "newsid=<id>" through
 * BusinessUtil.getHeadNewsListByPost and stores the result. It reports the result whether or not
 * the request threw.
 */
package com.alviria.nynn.business.online;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.alviria.nynn.business.model.HeaderNewsHolder;
import com.alviria.nynn.business.util.SubscriptionConstants;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class NewsHeaderOnlineManager {
	private static final boolean USE_LOCAL_DATA = false;
	private static final String TAG = "NewsHeaderOnlineManager";
	public String hoder_news_big_title;
	public String holder_news_small_title;
	public Bitmap holder_news_image;

	private Context mContext;
	private CallBack mCallBack;

	private List<HeaderNewsHolder> mNewsInfo;
	public Objects news_info;

	public interface CallBack {
		public void onGetHeaderNewsCompleted(List<HeaderNewsHolder> headerNews);
	}

	public NewsHeaderOnlineManager(Context context) {
		mContext = context;
		mNewsInfo = new ArrayList<HeaderNewsHolder>();
	}

	public void setCallback(CallBack callback) {
		mCallBack = callback;
	}

	public void loadOnlineNewsInfo(int sub_id) {
		if (mNewsInfo != null)
			mNewsInfo.clear();
		// The id comes from SubscriptionConstants.HEAD_NEWS_ID, so every call requests the same
		// category.
		int newsId = SubscriptionConstants.HEAD_NEWS_ID; // 大分类Id
		try {
			String data = "newsid=" + newsId;
			// On success the field becomes the returned list, which may be null. On an exception
			// the cleared earlier list stays.
			mNewsInfo = BusinessUtil
					.getHeadNewsListByPost(
							BaseURL.Base_Url + BaseURL.BusinessNewsRequest,
							data);

			if (mNewsInfo != null) {
				Log.d("ALVIRIA",
						"NewsHeaderOnlineManager------>loadOnlineNewsInfo,mNewsInfo size = "
								+ mNewsInfo.size());
			} else {
				Log.d("ALVIRIA",
						"NewsHeaderOnlineManager------>loadOnlineNewsInfo,mNewsInfo is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the try/catch, so each load triggers one callback even when the request
		// fails.
		setOnlineNewsInfo();

	}

	private void setOnlineNewsInfo() {
		// With no callback set, the loaded list is kept but not delivered.
		if (mCallBack != null) {
			mCallBack.onGetHeaderNewsCompleted(mNewsInfo);
		}
	}

}
