/*
 * Feeds a grid of subscriptions, each shown as a bitmap with its title, from an in-memory list
 * that updateSubscripInfo replaces wholesale. getView builds or reuses a cell and binds the item
 * at the given position, keeping the cell's ImageView in the view tag for reuse.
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
import com.alviria.nynn.business.model.SubscriptionHolder;

import java.util.ArrayList;
import java.util.List;

public class BusinessSubscriptionAdapter extends BaseAdapter {


	/**
	 * Backing list, created once and refilled in place so that the adapter's reference never
	 * changes.
	 */
	private List<SubscriptionHolder> subscriptionHolderList = new ArrayList<SubscriptionHolder>();
	private Context mContext;

	public BusinessSubscriptionAdapter(Context context) {
		mContext = context;
	}


	@Override
	public int getCount() {
		synchronized (subscriptionHolderList) {
			return subscriptionHolderList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return subscriptionHolderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		SubscriptionHolder sub = subscriptionHolderList.get(position);
		// The row id is the subscription's own sub_id, not its position, so ids stay stable when
		// the list is reordered.
		return sub.sub_id;
	}
	
	public String getItemName(int position) {
		return subscriptionHolderList.get(position).sub_title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		SubscriptionHolder sub = subscriptionHolderList.get(position);
		ImageView sub_image; 
		// A fresh cell is inflated only when the grid has no recycled view to offer. A recycled
		// one already carries its ImageView as the tag set below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.subscription_grid_item, null, false); 
			sub_image = (ImageView) convertView.findViewById(R.id.subscription_image);
		} else {
			sub_image = (ImageView) convertView.getTag(); 
		}

		// The title view is looked up on every bind because only the image view is cached in the
		// tag.
		TextView sub_name = (TextView) convertView.findViewById(R.id.subscription_name);
		
		sub_image.setImageBitmap(sub.sub_image);
		sub_name.setText(sub.sub_title);
		convertView.setTag(sub_image); 

		return convertView;
	}


	/**
	 * Clears and refills the list without calling notifyDataSetChanged. Passing null makes addAll
	 * throw after the list has already been cleared.
	 */
	public void updateSubscripInfo(List<SubscriptionHolder> sub_list) {
	    subscriptionHolderList.clear();
		subscriptionHolderList.addAll(sub_list);
	}

}
