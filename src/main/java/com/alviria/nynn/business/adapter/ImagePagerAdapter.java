/*
 * Supplies pages of header news to a recycling pager, each page showing an image stretched to fit
 * and a headline. When infinite looping is switched on, getCount reports Integer.MAX_VALUE and
 * getPosition folds any page index back into the list with a modulo. Each page stores its title
 * and news id as keyed view tags, and a click reads them back and passes the id to the CallBack
 * supplied at construction.
 */
package com.alviria.nynn.business.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ListUtils;

import com.alviria.nynn.R;
import com.alviria.nynn.business.fragment.BusinessFragment;
import com.alviria.nynn.business.model.HeaderNewsHolder;
import com.alviria.nynn.imageloader.AsyncImageLoader;
import com.alviria.nynn.util.BaseURL;

import java.util.List;

public class ImagePagerAdapter extends RecyclingPagerAdapter {

    static private final String TAG = "ImagePagerAdapter";
    private Context context;
    private boolean isInfiniteLoop;
    /**
     * Captured once in the constructor, so it does not follow later changes to the list. Only the
     * looping path in getPosition reads it.
     */
    private int size;
    List<HeaderNewsHolder> headerNewsInfo;
    LayoutInflater mInflater;
    AsyncImageLoader imageLoader;
    int mItemWidth;
	int mItemHeight;
	CallBack callBack;
      

    public ImagePagerAdapter(Context context, List<HeaderNewsHolder> list, AsyncImageLoader aImageLoader, int aitem_width, int aitem_height,CallBack callBack) {
        this.context = context;
        this.headerNewsInfo = list;
        // ListUtils.getSize counts a null list as 0.
        this.size = ListUtils.getSize(headerNewsInfo);
        isInfiniteLoop = false;
        mInflater = LayoutInflater.from(context);
        imageLoader = aImageLoader;
        mItemWidth = aitem_width;
    	mItemHeight = aitem_height;
    	this.callBack = callBack;
    }

    @Override
    public int getCount() {
        // Infinite loop
        return isInfiniteLoop ? Integer.MAX_VALUE : ListUtils.getSize(headerNewsInfo);
    }

    /**
     * get really position
     */
    private int getPosition(int position) {
        // For example, with 3 items, page 7 maps to 7 % 3 = 1. When looping, the list must be
        // non-empty, because a size of 0 makes the modulo divide by zero.
        return isInfiniteLoop ? position % size : position;
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ViewHolder holder;

        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.news_preview_item,null,false);
            holder.imageView = (ImageView)view.findViewById(R.id.news_image);
            // FIT_XY scales the image to fill the view exactly, ignoring its aspect ratio.
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.textView = (TextView) view.findViewById(R.id.news_feed_tip);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        HeaderNewsHolder newsholder = headerNewsInfo.get(getPosition(position));
        
        BusinessFragment.IMAGE_CACHE.get(BaseURL.Base_Url + newsholder.header_iamge_url, holder.imageView);
        holder.textView.setText(newsholder.hoder_news_big_title);
        // The title and id are stored under resource-id keys on the page view, so the click
        // handler reads whatever the view was last bound to rather than a captured position.
        view.setTag(R.id.news_feed_tip,newsholder.hoder_news_big_title);
        view.setTag(R.id.news_image, newsholder.holder_news_id);
		// A new listener replaces the old one on every bind. The view v it receives is this page
		// view, which holds the tags set just above.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = (String) v.getTag(R.id.news_feed_tip);
				// The cast requires holder_news_id to be a String, or the click throws
				// ClassCastException.
				String newsId = (String) v.getTag(R.id.news_image);
				Log.d(
						"ALVIRIA",
						TAG+"------>HeaderNews,onClick,title = "
								+ title + ",newsId = "
								+ newsId);
				
				callBack.showNewsDetailInfoActivity(newsId);
			}
		});

        return view;
    }
    

    public boolean isInfiniteLoop() {
        return isInfiniteLoop;
    }

    /**
     * Returns this so that it can be chained onto the constructor. Turn looping on only when the
     * list is non-empty, for the reason noted at getPosition.
     */
    public ImagePagerAdapter setInfiniteLoop(boolean isInfiniteLoop) {
        this.isInfiniteLoop = isInfiniteLoop;
        return this;
    }

    private static class ViewHolder {

        ImageView imageView;
        TextView textView;
    }
    
    /**
     * Implemented by the host to open the detail screen for the news id a page carries.
     */
    public interface CallBack {
		public void showNewsDetailInfoActivity(String newsId);
	}
}
