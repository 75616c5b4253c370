/*
 * Plain public-field holder for the views of one news item: two title texts, an image, four
 * counter texts and the thumbs and collect buttons; it has no behavior.
 */
package com.alviria.nynn.business.model;

import android.widget.ImageView;
import android.widget.TextView;

public class NewsViewHolder {
	public TextView views_news_big_title; 
	public TextView views_news_small_title;
	public ImageView views_news_image;
	public TextView views_news_report_count;
	public TextView views_news_thumbs_count;
	public TextView views_news_collect_count;
	public TextView views_news_share_count;
	public ImageView views_news_thumbs_button;
	public ImageView views_news_collect_button;
}
