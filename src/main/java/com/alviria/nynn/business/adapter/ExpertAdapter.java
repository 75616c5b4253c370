/*
 * Lists experts, each with a photo, name, unit and post, from an in-memory list that
 * updateExpertInfo replaces. getView inflates a row once and stores its four child views in an
 * ExpertViewHolder tag, so recycled rows skip the findViewById lookups. Photos are fetched through
 * ExpertInfoFragment's shared IMAGE_CACHE, keyed by the base server URL plus each expert's
 * relative image path.
 */
package com.alviria.nynn.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alviria.nynn.R;
import com.alviria.nynn.business.fragment.ExpertInfoFragment;
import com.alviria.nynn.business.model.ExpertHolder;
import com.alviria.nynn.business.model.ExpertViewHolder;
import com.alviria.nynn.imageloader.AsyncImageLoader;
import com.alviria.nynn.util.BaseURL;

import java.util.ArrayList;
import java.util.List;

public class ExpertAdapter extends BaseAdapter {

	
	private List<ExpertHolder> expertHolderList = new ArrayList<ExpertHolder>();
	private Context mContext;
	private AsyncImageLoader imageLoader;
	private int mItemWidth = 0;
	private int mItemHeight = 0;

	
	public ExpertAdapter(Context context) {
    	mContext = context;
    
        // Dimension resources come back as floats in pixels, and the cast truncates any fraction.
        mItemWidth = (int) context.getResources().getDimension(R.dimen.expert_photo_width);
        mItemHeight = (int) context.getResources().getDimension(R.dimen.expert_photo_height);
	}

	
	@Override
	public int getCount() {
		synchronized (expertHolderList) {
			return expertHolderList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return expertHolderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever updateExpertInfo changes the order or
		// length of the list.
		return position;
	}
	
	public String getItemName(int position) {
		return expertHolderList.get(position).holder_expert_name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		ExpertHolder expert = expertHolderList.get(position);
		ImageView expert_photo; 
		TextView expert_name;
		TextView expert_unit;
		TextView expert_post;
        ExpertViewHolder viewHolder;
		// A new row gets a new holder, and the holder is attached as the tag at the end of
		// getView.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.expert_info_item, null, false); 
			expert_photo = (ImageView) convertView.findViewById(R.id.expert_photo_image);
			expert_name = (TextView) convertView.findViewById(R.id.expert_name);
			expert_unit = (TextView) convertView.findViewById(R.id.expert_unit);
			expert_post = (TextView) convertView.findViewById(R.id.expert_post);
			viewHolder = new ExpertViewHolder();
			viewHolder.views_expert_photo = expert_photo;
			viewHolder.views_expert_name = expert_name;
			viewHolder.views_expert_unit = expert_unit;
			viewHolder.views_expert_post = expert_post;
			
		} else {
			// A recycled row must already carry an ExpertViewHolder tag; that holds because every
			// path through getView sets one.
			viewHolder = (ExpertViewHolder) convertView.getTag(); 
			expert_photo = viewHolder.views_expert_photo;
			expert_name = viewHolder.views_expert_name;
			expert_unit = viewHolder.views_expert_unit;
			expert_post = viewHolder.views_expert_post;
		}
		
	    // The cache is asked to load the image into expert_photo, so a recycled row's ImageView is
	    // pointed at the new URL on each bind.
	    ExpertInfoFragment.IMAGE_CACHE.get(BaseURL.Base_Url + expert.expert_image_url, expert_photo);
		expert_name.setText(expert.holder_expert_name);
		expert_unit.setText(expert.hoder_expert_unit);
		expert_post.setText(expert.holder_expert_post);
		
		// The unit and post are wrapped in formatted string resources, and the results replace the
		// raw text set just above.
		String unit = mContext.getString(R.string.expert_unit_title, expert.hoder_expert_unit);
		String post = mContext.getString(R.string.expert_post_title, expert.holder_expert_post);
		
	
		expert_unit.setText(unit);
	    expert_post.setText(post);
	    
	    convertView.setTag(viewHolder); 

		return convertView;
	}

	
	/**
	 * A null list leaves the adapter empty. Observers are not notified here.
	 */
	public void updateExpertInfo(List<ExpertHolder> expert_list) {
		expertHolderList.clear();
	    if(expert_list != null){
	    	 expertHolderList.addAll(expert_list);
	    }
	}

}
