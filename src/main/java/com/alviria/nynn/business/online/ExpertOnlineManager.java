/*
 * Fetches a list of ExpertHolder entries and passes it to a registered callback.
 * loadPageOnlineExpertInfo posts a form body with from and count through
 * BusinessUtil.getExpertPost and replaces mExpertInfo with the result. Both load methods run
 * synchronously on the caller's thread and end by handing mExpertInfo to mCallBack. setCallback
 * must be called before either load, because the result goes straight to mCallBack.
 */
package com.alviria.nynn.business.online;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.alviria.nynn.business.model.ExpertHolder;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ExpertOnlineManager {
	private static final boolean USE_LOCAL_DATA = false;
	private static final String TAG = "ExpertOnlineManager";

	private Context mContext;
	private CallBack mCallBack;
	private List<ExpertHolder> mExpertInfo;
	public Bitmap holder_expert_photo;
	public String holder_expert_name;
	public String hoder_expert_unit;
	public String holder_expert_post;
	public String holder_expert_specialties;
	public String holder_expert_highlights;
	public String holder_expert_phone;
	public String holder_expert_email;

	public Objects news_info;

	public interface CallBack {
		public void onGetExpertInfoCompleted(List<ExpertHolder> expertInfo);
	}

	public ExpertOnlineManager(Context context) {
		mContext = context;
		mExpertInfo = new ArrayList<ExpertHolder>();
	}

	public void setCallback(CallBack callback) {
		mCallBack = callback;
	}

	/**
	 * Makes no request: it empties the held list and passes it on, so the callback gets an empty
	 * list, or null if an earlier page load left the field null.
	 */
	public void loadOnlineExpertInfo() {
		if (mExpertInfo != null)
			mExpertInfo.clear();
		try {
			Log.d("ALVIRIA",
					"ExpertOnlineManager------>loadOnlineNewsInfo,mExpertInfo = "
							+ mExpertInfo);

		} catch (Exception e) {
			e.printStackTrace();
		}
		setOnlineExpertInfo();
	}
	
	public void loadPageOnlineExpertInfo(int from, int count)
	{
		if (mExpertInfo != null)
			mExpertInfo.clear();
		// Form-encoded body; for example from 20 and count 10 give "from=20&count=10".
		String data = "from=" + from + "&count=" + count;
		try {
			// Replaces the list object rather than filling it. If the call throws, the field keeps
			// the cleared list and the callback below still runs.
			mExpertInfo = BusinessUtil
					.getExpertPost(
							BaseURL.Base_Url + BaseURL.ExpertPageRequest,
							data);

			if (mExpertInfo != null) {
				Log.d("ALVIRIA",
						"ExpertOnlineManager,loadPageOnlineExpertInfo------>mExpertInfo size = "
								+ mExpertInfo.size());
			} else {
				Log.d("ALVIRIA",
						"ExpertOnlineManager,loadPageOnlineExpertInfo------>mExpertInfo is null");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		setOnlineExpertInfo();

	}

	private void setOnlineExpertInfo() {
		mCallBack.onGetExpertInfoCompleted(mExpertInfo);
	}
}
