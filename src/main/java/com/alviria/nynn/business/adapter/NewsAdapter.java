/*
 * Lists news items, each with a preview image, a title, a subtitle, and collect, share and
 * thumbs-up counts. getView binds each row through a NewsViewHolder kept in the view tag. The
 * collect and thumbs-up buttons are marked selected by checking the item id against local collect
 * and vote databases, and both databases are opened for the user id held in UserStore when the
 * adapter is built. Counts pass through getCount, which shows non-numeric text as "0" and caps
 * large values at "999+". Titles are shortened by getTitle. updateNewsInfo replaces the list and
 * notifies the view.
 */
package com.alviria.nynn.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alviria.nynn.R;
import com.alviria.nynn.business.fragment.NewsListFragment;
import com.alviria.nynn.business.model.NewsHolder;
import com.alviria.nynn.business.model.NewsViewHolder;
import com.alviria.nynn.business.util.NewsCollectDataBase;
import com.alviria.nynn.business.util.NewsVoteDataBase;
import com.alviria.nynn.imageloader.AsyncImageLoader;
import com.alviria.nynn.login.UserStore;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsAdapter extends BaseAdapter {

	private static final String TAG = "NewsAdapter";
	/**
	 * Counts above this are shown as MAX_STR.
	 */
	private static final int MAX_COUNT = 999;
	private static final String MAX_STR = "999+";
	private static final int TAG_INDEX_POSITION = 0;
	private static final int TAG_INDEX_VIEW = 1;

	private List<NewsHolder> newsHolderList = new ArrayList<NewsHolder>();
	private Context mContext;
	private AsyncImageLoader imageLoader;
	private UserStore mUserStore;
	private NewsCollectDataBase mNewsCollectDataBase;
	private NewsVoteDataBase mNewsVoteDataBase;
	private int mItemWidth = 0;
	private int mItemHeight = 0;
	private int mNewsSize;
	private ListView listView;

	/**
	 * The user id is read once here, so both databases stay bound to whichever user was stored at
	 * construction.
	 */
	public NewsAdapter(Context context) {
		mContext = context;
		mUserStore = new UserStore(context);
		mNewsCollectDataBase = new NewsCollectDataBase(mContext, mUserStore
				.getUserInfo().getUserId());
		mNewsVoteDataBase = new NewsVoteDataBase(mContext, mUserStore
				.getUserInfo().getUserId());
		mItemWidth = (int) context
				.getResources()
				.getDimension(R.dimen.news_detail_preview_width);
		mItemHeight = (int) context
				.getResources()
				.getDimension(R.dimen.news_detail_preview_heiht);
	}

	@Override
	public int getCount() {
		synchronized (newsHolderList) {
			return newsHolderList.size();

		}
	}

	@Override
	public Object getItem(int position) {
		return newsHolderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow an item when the list changes.
		return position;
	}

	public String getItemName(int position) {
		return newsHolderList.get(position).hoder_news_big_title;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		NewsHolder news = newsHolderList.get(position);
		ImageView news_image;
		TextView news_big_title;
		TextView news_small_title;
		ImageView news_collect_button;
		TextView news_collect_count;
		TextView news_share_count;
		ImageView news_thumbs_up_button;
		TextView news_thumbs_up_count;
		NewsViewHolder viewHolder;
		// A newly inflated row has all eight child views found and stored in a new holder. The
		// holder is attached as the tag near the end of getView.
		if (convertView == null) {
			// 装入布局文件
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.news_detail_info_item, null, false);
			// 用布局文件中的控件初始化变量
			news_image = (ImageView) convertView
					.findViewById(R.id.news_preview_image);
			news_big_title = (TextView) convertView
					.findViewById(R.id.news_detail_big_title);
			news_small_title = (TextView) convertView
					.findViewById(R.id.news_detail_small_title);
			news_collect_button = (ImageView) convertView
					.findViewById(R.id.collect_button);
			news_collect_count = (TextView) convertView
					.findViewById(R.id.collect_count);
			news_share_count = (TextView) convertView
					.findViewById(R.id.share_count);
			news_thumbs_up_button = (ImageView) convertView
					.findViewById(R.id.thumbs_up_button);
			news_thumbs_up_count = (TextView) convertView
					.findViewById(R.id.thumbs_up_count);
			viewHolder = new NewsViewHolder();
			viewHolder.views_news_image = news_image;
			viewHolder.views_news_big_title = news_big_title;
			viewHolder.views_news_small_title = news_small_title;
			viewHolder.views_news_collect_button = news_collect_button;
			viewHolder.views_news_collect_count = news_collect_count;
			viewHolder.views_news_share_count = news_share_count;
			viewHolder.views_news_thumbs_button = news_thumbs_up_button;
			viewHolder.views_news_thumbs_count = news_thumbs_up_count;

		} else {
			// Recycled rows reuse the holder's references and skip the view lookups.
			viewHolder = (NewsViewHolder) convertView.getTag();
			news_image = viewHolder.views_news_image;
			news_big_title = viewHolder.views_news_big_title;
			news_small_title = viewHolder.views_news_small_title;
			news_collect_button = viewHolder.views_news_collect_button;
			news_collect_count = viewHolder.views_news_collect_count;
			news_share_count = viewHolder.views_news_share_count;
			news_thumbs_up_button = viewHolder.views_news_thumbs_button;
			news_thumbs_up_count = viewHolder.views_news_thumbs_count;
		}

		// news.image_url is appended to the server's address, so it must be a relative path.
		NewsListFragment.IMAGE_CACHE.get(
				BaseURL.Base_Url + news.image_url, news_image);
		// Long titles are shortened for the row, while getItemName still returns the full title.
		news_big_title.setText(getTitle(news.hoder_news_big_title));
		news_small_title.setText(news.holder_news_small_title);
		// The button's selected state shows whether this user has collected the item. The
		// thumbs-up button below uses the vote database's isVoted in the same way.
		news_collect_button.setSelected(mNewsCollectDataBase
				.isCollect(news.holder_news_id));
		// This is the private String overload, not the adapter's item count.
		news_collect_count.setText(getCount(news.holder_news_collect_count));
		news_share_count.setText(getCount(news.holder_news_share_count));
		news_thumbs_up_button.setSelected(mNewsVoteDataBase
				.isVoted(news.holder_news_id));
		news_thumbs_up_count.setText(getCount(news.holder_news_thumbs_count));
		convertView.setTag(viewHolder);
		return convertView;
	}

	/**
	 * Only a string made wholly of digits is accepted. For example, "42" gives "42", "1200" gives
	 * "999+", and "", "-5" or "3.0" give "0". A digit string beyond the int range makes
	 * Integer.valueOf throw NumberFormatException, and a null count throws from matcher.
	 */
	private String getCount(String count) {
		String num = "0";
		Pattern pattern = Pattern.compile("[0-9]+");
		Matcher isNum = pattern.matcher(count);
		if (isNum.matches()) {
			if (Integer.valueOf(count) > MAX_COUNT) {
				num = MAX_STR;
			} else {
				num = count;
			}
		}
		return num;
	}

	/**
	 * Titles longer than 28 characters become their first 26 characters plus "...". For example, a
	 * 30-character title becomes 29 characters, and one of exactly 28 is left unchanged. A null
	 * title throws.
	 */
	private String getTitle(String title) {
		if (title.length() > 28) {
			return title.substring(0, 26) + "...";
		}
		return title;
	}

	/**
	 * Binds by direct lookup and writes the raw count strings without the 999+ cap. It sets no
	 * image and no button state. The view's tag ends up as the position string, so the
	 * NewsViewHolder built here is not stored.
	 */
	private void setNewsView(final int position, View convertView) {
		NewsHolder news = newsHolderList.get(position);
		ImageView news_image;
		TextView news_big_title;
		TextView news_small_title;
		TextView news_collect_count;
		TextView news_share_count;
		TextView news_thumbs_up_count;
		// 用布局文件中的控件初始化变量
		news_image = (ImageView) convertView
				.findViewById(R.id.news_preview_image);
		news_big_title = (TextView) convertView
				.findViewById(R.id.news_detail_big_title);
		news_small_title = (TextView) convertView
				.findViewById(R.id.news_detail_small_title);
		news_collect_count = (TextView) convertView
				.findViewById(R.id.collect_count);
		news_share_count = (TextView) convertView
				.findViewById(R.id.share_count);
		news_thumbs_up_count = (TextView) convertView
				.findViewById(R.id.thumbs_up_count);
		// 装入数据
		NewsViewHolder viewHolder = new NewsViewHolder();
		viewHolder.views_news_image = news_image;
		viewHolder.views_news_big_title = news_big_title;
		viewHolder.views_news_small_title = news_small_title;
		viewHolder.views_news_collect_count = news_collect_count;
		viewHolder.views_news_share_count = news_share_count;
		viewHolder.views_news_thumbs_count = news_thumbs_up_count;
		news_big_title.setText(news.hoder_news_big_title);
		news_small_title.setText(news.holder_news_small_title);
		news_collect_count.setText(news.holder_news_collect_count);
		news_share_count.setText(news.holder_news_share_count);
		news_thumbs_up_count.setText(news.holder_news_thumbs_count);

		convertView.setTag(Integer.toString(position));

	}

	/**
	 * A null list leaves the adapter empty. notifyDataSetChanged is called before mNewsSize is
	 * updated.
	 */
	public void updateNewsInfo(List<NewsHolder> news_list) {
		newsHolderList.clear();
		if (news_list != null) {
			newsHolderList.addAll(news_list);
		}
		notifyDataSetChanged();
		// Holds the index of the last item, clamped at 0. For example, 5 items give 4, while 1
		// item and 0 items both give 0.
		mNewsSize = newsHolderList.size() - 1;
		if (mNewsSize <= 0) {
			mNewsSize = 0;
		}
	}

	/**
	 * Stores a reference for callers to fetch back through getListView. The adapter's own binding
	 * does not read it.
	 */
	public void setListView(ListView listView) {
		this.listView = listView;
	}

	public ListView getListView() {
		return listView;
	}

	/**
	 * Sends "newsid=…&userid=…" to the base URL plus the collect-state path through
	 * BusinessUtil.getStateAction. Any exception is printed and turns into false.
	 */
	private boolean getCollectState(String mNewsId, String mUserId) {
		boolean bReturn = false;
		String data = "newsid=" + mNewsId + "&" + "userid=" + mUserId;
		try {
			bReturn = BusinessUtil.getStateAction(BaseURL.Base_Url + BaseURL.GetCollectStateRequest, data);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return bReturn;
	}

	/**
	 * Works like getCollectState but queries the vote path. A failed request also reads as false,
	 * meaning not voted.
	 */
	private boolean getVoteState(String mNewsId, String mUserId) {
		boolean bReturn = false;
		String data = "newsid=" + mNewsId + "&" + "userid=" + mUserId;
		try {
			bReturn = BusinessUtil.getStateAction(BaseURL.Base_Url + BaseURL.QueryVoteNewsRequest, data);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return bReturn;
	}

}
