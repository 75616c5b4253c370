package com.alviria.nynn.business.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A PagerAdapter whose pages are views made by getView, which gets back a page view that left the
 * pager to fill again (or null). Nothing is kept per position, so the count may be huge.
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

	private final List<View> mScrap = new ArrayList<View>();

	/** The view of the page at the position, filling convertView when it is not null. */
	public abstract View getView(int position, View convertView, ViewGroup container);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View convertView = mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1);
		View view = getView(position, convertView, container);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View) object;
		container.removeView(view);
		mScrap.add(view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void notifyDataSetChanged() {
		mScrap.clear();
		super.notifyDataSetChanged();
	}
}
