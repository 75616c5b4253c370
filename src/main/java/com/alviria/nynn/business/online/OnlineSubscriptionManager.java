/*
 * Builds the list of subscriptions the current account can still add, then hands it to an optional
 * callback. loadOnlineSubscripInfo reads the candidate names and ids from resource arrays and
 * collects the ids already stored in the account's SubscriptionDataBase. It keeps only the
 * candidates whose id is not stored, taking each icon from SubscriptionConstants.sub_icons at the
 * same index. The whole list is rebuilt on each call.
 */
package com.alviria.nynn.business.online;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.alviria.nynn.R;
import com.alviria.nynn.business.model.SubscriptionHolder;
import com.alviria.nynn.business.util.SubscriptionConstants;
import com.alviria.nynn.business.util.SubscriptionDataBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class OnlineSubscriptionManager {

	private static final boolean USE_LOCAL_DATA = true;
	private static final String TAG = "OnlineSubscriptionManager";

	private Context mContext;
	private CallBack mCallBack;
	private List<SubscriptionHolder> mSubInfo;
	public Bitmap sub_image;
	public String sub_title;
	public int sub_id;

	public static final int SUB_TYPE_DEFAULT = 0;
	public static final int SUB_TYPE_ADDED = 1;
	public int sub_type = SUB_TYPE_DEFAULT;
	public boolean isSubscription = false;

	public Objects sub_info;
	private SubscriptionDataBase subscriptionDataBase;
	int[] sub_ids;
	String[] online_info;

	public interface CallBack {
		public void onGetOnlineSubscripCompleted(List<SubscriptionHolder> subInfo);
	}

	public OnlineSubscriptionManager(Context context) {
		mContext = context;
		String account = SubscriptionConstants.getUserAccount(mContext);
		mSubInfo = new ArrayList<SubscriptionHolder>();
		// The database is opened with the account name from SubscriptionConstants, so the stored
		// subscriptions are looked up per account.
		subscriptionDataBase = new SubscriptionDataBase(mContext, account);
	}

	public void setCallback(CallBack callback) {
		mCallBack = callback;
	}

	public void loadOnlineSubscripInfo() {
		
		mSubInfo.clear();

		Resources res = mContext.getResources();
		// The name array, the id array and SubscriptionConstants.sub_icons are parallel by index,
		// so each needs at least sub_ids.length items.
		online_info = res.getStringArray(R.array.subscription_items);
	    sub_ids = res.getIntArray(R.array.subscription_ids);
		Cursor mCursor = subscriptionDataBase.select();
		List<Integer> sid = new ArrayList<Integer>();
		// An empty table skips the loop and leaves sid empty, so every resource entry is offered.
		if (mCursor.moveToFirst()) {
			do {
				int sIdIndex = mCursor
						.getColumnIndex("sub_id");
				int subId = mCursor.getInt(sIdIndex);
				sid.add(subId);
			} while (mCursor.moveToNext());

		}
		mCursor.close();
		
		for (int i = 0; i < sub_ids.length; i++) {
			SubscriptionHolder holder = new SubscriptionHolder();
			// contains() autoboxes sub_ids[i] and matches by value. For example, ids {1,2,3} with
			// 2 stored give entries for 1 and 3.
			if (!sid.contains(sub_ids[i])) {
				// 被订阅的不会被显示出来
				holder.sub_title = online_info[i];
				holder.sub_id = sub_ids[i];
				holder.sub_icon = SubscriptionConstants.sub_icons[i];
				mSubInfo.add(holder);
			}
		}
		
		// Runs synchronously; when no callback is set, the list is built but not delivered.
		setOnlineSubscripInfo();

	}

	private void setOnlineSubscripInfo() {
		if (mCallBack != null) {
			mCallBack.onGetOnlineSubscripCompleted(mSubInfo);
		}
	}
}
