/*
 * Feeds a grid of subscription titles from an in-memory list that updateSubscripInfo replaces
 * wholesale. Each cell is a single TextView, found once and kept in the view tag so that recycled
 * cells skip the lookup.
 */
package com.alviria.nynn.business.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alviria.nynn.R;
import com.alviria.nynn.business.model.SubscriptionHolder;

import java.util.ArrayList;
import java.util.List;

public class OnlineSubscriptionAdapter extends BaseAdapter {


	private List<SubscriptionHolder> subscriptionHolderList = new ArrayList<SubscriptionHolder>();
	private Context mContext;

	public OnlineSubscriptionAdapter(Context context) {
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
		// The row id is the subscription's sub_id, so it stays with the item rather than its
		// position.
		return sub.sub_id;
	}
	
	public String getItemName(int position) {
		return subscriptionHolderList.get(position).sub_title;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		SubscriptionHolder sub = subscriptionHolderList.get(position);
		TextView sub_name; 
		// Inflation happens only when the grid has no recycled view. A recycled view's tag is the
		// TextView stored below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.online_subscription_grid_item, null, false); 
			sub_name = (TextView) convertView.findViewById(R.id.online_subscription_name);
		} else {
			sub_name = (TextView) convertView.getTag(); 
		}

		
		sub_name.setText(sub.sub_title);
		// The tag is set on every bind, so any view this adapter returns can be reused by the else
		// branch above.
		convertView.setTag(sub_name); 

		return convertView;
	}


	/**
	 * Replaces the list without calling notifyDataSetChanged. A null argument throws from addAll
	 * after the list has already been cleared.
	 */
	public void updateSubscripInfo(List<SubscriptionHolder> sub_list) {
	    subscriptionHolderList.clear();
		subscriptionHolderList.addAll(sub_list);
	}

}
