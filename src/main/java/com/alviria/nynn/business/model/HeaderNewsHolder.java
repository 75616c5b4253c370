/*
 * Mutable record of one news item: id, a big and a small title, collect, share, thumbs and report
 * counts as strings, a bitmap image and a separate image URL in header_iamge_url. It has the same
 * fields as NewsHolder apart from that URL field's name, and adds the two string constants
 * AUTO_SCROLL and AUTO_SCROLL_ACTION.
 */
package com.alviria.nynn.business.model;

import android.graphics.Bitmap;

import java.util.Objects;

public class HeaderNewsHolder {
    public String  holder_news_id;
    public String  hoder_news_big_title;
    public String  holder_news_small_title;
    /**
     * Counts are text such as "15"; compare or add them only after Integer.parseInt, which throws
     * on empty or non-numeric strings.
     */
    public String  holder_news_collect_count;
    public String  holder_news_share_count;
    public String  holder_news_thumbs_count;
    public String  holder_news_report_count;
    /**
     * Only this public field exposes the bitmap; unlike NewsHolder, no getter or setter is
     * declared for it, and news_info has none either.
     */
    public Bitmap holder_news_image;
    /**
     * Independent of holder_news_image: the eight-argument constructor sets the bitmap but leaves
     * this URL null until setHeader_iamge_url is called.
     */
    public String header_iamge_url;
    public Objects news_info;

    /**
     * Code comparing against these texts should use the constants so both sides change together.
     */
    public static final String AUTO_SCROLL = "auto_scroll";
    public static final String AUTO_SCROLL_ACTION = "auto_scroll_action";

    public HeaderNewsHolder(){

    }

    /**
     * Arguments are positional: id, bitmap, big title, small title, then the collect, share,
     * thumbs and report counts. All but the bitmap are strings, so exchanging two counts compiles
     * and silently stores them in the wrong fields.
     */
    public HeaderNewsHolder(String holder_news_id, Bitmap holder_news_image, String hoder_news_big_title, String holder_news_small_title, String holder_news_collect_count, String holder_news_share_count, String holder_news_thumbs_count, String holder_news_report_count) {
        this.holder_news_id = holder_news_id;
        this.holder_news_image = holder_news_image;
        this.hoder_news_big_title = hoder_news_big_title;
        this.holder_news_small_title = holder_news_small_title;
        this.holder_news_collect_count = holder_news_collect_count;
        this.holder_news_share_count = holder_news_share_count;
        this.holder_news_thumbs_count = holder_news_thumbs_count;
        this.holder_news_report_count = holder_news_report_count;
    }

    public String getHolder_news_id() {
        return holder_news_id;
    }

    public void setHolder_news_id(String holder_news_id) {
        this.holder_news_id = holder_news_id;
    }

    public String getHoder_news_big_title() {
        return hoder_news_big_title;
    }

    public void setHoder_news_big_title(String hoder_news_big_title) {
        this.hoder_news_big_title = hoder_news_big_title;
    }

    public String getHolder_news_small_title() {
        return holder_news_small_title;
    }

    public void setHolder_news_small_title(String holder_news_small_title) {
        this.holder_news_small_title = holder_news_small_title;
    }

    public String getHolder_news_collect_count() {
        return holder_news_collect_count;
    }

    public void setHolder_news_collect_count(String holder_news_collect_count) {
        this.holder_news_collect_count = holder_news_collect_count;
    }

    public String getHolder_news_share_count() {
        return holder_news_share_count;
    }

    public void setHolder_news_share_count(String holder_news_share_count) {
        this.holder_news_share_count = holder_news_share_count;
    }

    public String getHolder_news_thumbs_count() {
        return holder_news_thumbs_count;
    }

    public void setHolder_news_thumbs_count(String holder_news_thumbs_count) {
        this.holder_news_thumbs_count = holder_news_thumbs_count;
    }

    public String getHolder_news_report_count() {
        return holder_news_report_count;
    }

    public void setHolder_news_report_count(String holder_news_report_count) {
        this.holder_news_report_count = holder_news_report_count;
    }

    public String getHeader_iamge_url() {
        return header_iamge_url;
    }

    public void setHeader_iamge_url(String header_iamge_url) {
        this.header_iamge_url = header_iamge_url;
    }
}
