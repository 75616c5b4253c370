/*
 * Builds the full list of subscription tiles and passes it to an optional callback.
 * loadSubscripInfo clears the list and first adds the fixed defaults from three position-aligned
 * arrays of titles, ids and drawables. The last default is flagged as the add-new button. It then
 * appends the account's stored subscriptions from SubscriptionDataBase, whose icons are looked up
 * by stored id plus 4. Each call decodes fresh bitmaps and runs on the caller's thread.
 */
package com.alviria.nynn.business.online;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.alviria.nynn.R;
import com.alviria.nynn.business.model.SubscriptionHolder;
import com.alviria.nynn.business.util.SubscriptionConstants;
import com.alviria.nynn.business.util.SubscriptionDataBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SubscriptionManager {

	public static final int EXPERT_INFO_INDEX = 4;
	public static final int COLLECT_NEWS_INDEX = 5;
	public static final int ADD_NEW_BUTTON_INDEX = 6;
	public static final int LUNTAN_INDEX = 2002;

	private static final boolean USE_LOCAL_DATA = true;
	private static final String TAG = "SubscriptionManager";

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

	/**
	 * The default loop reads positions 0 to 10. addExtraSubscription reads position sId + 4.
	 */
	private int[] mSubscrpImgIds = {

	R.drawable.zzz_meirinongshi,// 0
			R.drawable.zzz_daomaikeji, // 1
			R.drawable.zzz_nongyeyaowen, // 2
			R.drawable.zzz_zhengce, // 3
			R.drawable.zzz_kejipeixun, // 4
			R.drawable.zzz_weike, // 5
			R.drawable.zzz_zhidao, // 6
			R.drawable.zzz_luntan, // 7
			R.drawable.zzz_zhuanjiaxinxi, // 8
			R.drawable.zzz_xinwenshoucang, // 9
			R.drawable.zzz_dingyue, // 10
			R.drawable.zzz_shuiguozhongzhi, // 11
			R.drawable.zzz_fangxunjishu, // 12
			R.drawable.zzz_huayuanzaipei, // 13
			R.drawable.zzz_nongpuyuanyi, // 14
			R.drawable.zzz_jingjizuowu, // 15
			R.drawable.zzz_mianhua, // 16
			R.drawable.zzz_youcai, // 17
			R.drawable.zzz_huashen, // 18
			R.drawable.zzz_dadou, // 19
			R.drawable.zzz_jiachu, // 20
			R.drawable.zzz_shuichangyangzhi, // 21
			R.drawable.zzz_haichong, // 22
	};

	/**
	 * Same order and length (eleven) as mSubscripTitles; the last id, SUB_ITEM_ADD_NEW, becomes
	 * the add-new button.
	 */
	private int[] mSubscrpIds = { SubscriptionConstants.SUB_ITEM_NONGSHI, SubscriptionConstants.SUB_ITEM_KEJI,
			SubscriptionConstants.SUB_ITEM_YAOWEN, SubscriptionConstants.SUB_ITEM_ZHENGCE,
			SubscriptionConstants.SUB_ITEM_PEIXUN, SubscriptionConstants.SUB_ITEM_WEIKE,
			SubscriptionConstants.SUB_ITEM_ZHIDAO, SubscriptionConstants.SUB_ITEM_LUNTAN,
			SubscriptionConstants.SUB_ITEM_EXPERT_INFO, SubscriptionConstants.SUB_ITEM_COLLECTED,
			SubscriptionConstants.SUB_ITEM_ADD_NEW };

	// subscriptionId 名称
	private int[] mSubscripTitles = { R.string.subscrip_defaul_two,
			R.string.subscrip_defaul_one, R.string.subscrip_defaul_three,
			R.string.subscrip_defaul_eight, R.string.subscrip_defaul_four,
			R.string.subscrip_defaul_ten, R.string.subscrip_defaul_eleven,
			R.string.subscrip_defaul_nine, R.string.subscrip_defaul_five,
			R.string.subscrip_defaul_seven, R.string.subscrip_defaul_six

	};

	private SubscriptionDataBase subscriptionDataBase;

	public interface CallBack {
		public void onGetSubscripCompleted(List<SubscriptionHolder> subInfo);
	}

	public SubscriptionManager(Context context) {
		mContext = context;
		mSubInfo = new ArrayList<SubscriptionHolder>();
		String account = SubscriptionConstants.getUserAccount(mContext);
		subscriptionDataBase = new SubscriptionDataBase(mContext, account);

	}

	public void setCallback(CallBack callback) {
		mCallBack = callback;
	}

	/**
	 * The order is fixed, defaults then extras, so the add-new button sits at index 10 and any
	 * stored subscriptions follow it.
	 */
	public void loadSubscripInfo() {

		mSubInfo.clear();

		Resources res = mContext.getResources();
		// 添加默认的订阅项
		addDefaultSubscription(res);

		// 添加额外订阅项
		addExtraSubscription(res);
		setSubscripInfo();

	}

	private void addDefaultSubscription(Resources res) {
		// 添加默认的订阅项

		for (int i = 0; i < mSubscripTitles.length; i++) {
			SubscriptionHolder holder = new SubscriptionHolder();
			holder.sub_image = BitmapFactory.decodeResource(res,
					mSubscrpImgIds[i]);
			holder.sub_title = res.getString(mSubscripTitles[i]);
			holder.sub_id = mSubscrpIds[i];
			// Only i = 10, the final default, is flagged.
			if (i == mSubscripTitles.length - 1) {
				holder.isAddNewsButton = true;
			}
			mSubInfo.add(holder);
		}

	}

	private void addExtraSubscription(Resources res) {
		// Rows are added in cursor order; an empty table adds nothing after the defaults.
		Cursor mCursor = subscriptionDataBase.select();
		if (mCursor.moveToFirst()) {
			do {
				SubscriptionHolder holder = new SubscriptionHolder();
				int sIdIndex = mCursor
						.getColumnIndex("sub_id");
				int sTitleIndex = mCursor
						.getColumnIndex("sub_title");
				int sId = mCursor.getInt(sIdIndex);
				String sTitle = mCursor.getString(sTitleIndex);

				SubscriptionConstants.getExtraSubscriptionIcon(sId);
				holder.sub_title = sTitle;
			
				// The icon position is the stored id plus 4; for example sId 8 uses position 12.
				// Ids outside -4 to 18 fall outside the 23 drawables and throw
				// ArrayIndexOutOfBoundsException, which this method does not catch.
				holder.sub_image = BitmapFactory.decodeResource(res,
						mSubscrpImgIds[sId + 4]);
				holder.sub_id = sId;
				Log.d("ALVIRIA", "SubscriptionManager------>addExtraSubscription,sub_id = " + sId
						+ ",title = " + sTitle);
				mSubInfo.add(holder);
			} while (mCursor.moveToNext());
		}
		mCursor.close();

	}
	private void setSubscripInfo() {
		// With no callback set, the built list is kept but not delivered.
		if (mCallBack != null) {
			mCallBack.onGetSubscripCompleted(mSubInfo);
		}
	}
}
