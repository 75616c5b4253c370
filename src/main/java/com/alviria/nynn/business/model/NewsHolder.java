/*
 * Mutable record of one news item: id, big and small titles, collect, share, thumbs and report
 * counts as strings, a bitmap image and an image URL. Public fields sit alongside getters and
 * setters for all but news_info, so both routes touch the same state, and KEY_NEWS_ID supplies a
 * key text for the id.
 */
package com.alviria.nynn.business.model;

import android.graphics.Bitmap;

import java.util.Objects;

public class NewsHolder {
    public String  holder_news_id;
    public String  hoder_news_big_title;
    public String  holder_news_small_title;
    /**
     * Counts arrive as text such as "15"; parse them before arithmetic, because "15" + 1
     * concatenates to "151".
     */
    public String  holder_news_collect_count;
    public String  holder_news_share_count;
    public String  holder_news_thumbs_count;
    public String  holder_news_report_count;
    /**
     * The decoded image and image_url are held separately: either may be set without the other,
     * and the constructor fills only the bitmap.
     */
    public Bitmap holder_news_image;
    public String image_url;
    public Objects news_info;

    /**
     * Holds the text "news_id"; storing and reading the id under this constant keeps both sides
     * matching.
     */
    public static final String KEY_NEWS_ID = "news_id";

    public NewsHolder(){

    }

    /**
     * Parameter order is id, bitmap, big title, small title, collect, share, thumbs, report, the
     * same as in HeaderNewsHolder; since seven arguments are strings, a swapped pair compiles and
     * lands in the wrong fields. image_url stays null.
     */
    public NewsHolder(String holder_news_id, Bitmap holder_news_image, String hoder_news_big_title, String holder_news_small_title, String holder_news_collect_count, String holder_news_share_count, String holder_news_thumbs_count, String holder_news_report_count) {
        this.holder_news_id = holder_news_id;
        this.holder_news_image = holder_news_image;
        this.hoder_news_big_title = hoder_news_big_title;
        this.holder_news_small_title = holder_news_small_title;
        this.holder_news_collect_count = holder_news_collect_count;
        this.holder_news_share_count = holder_news_share_count;
        this.holder_news_thumbs_count = holder_news_thumbs_count;
        this.holder_news_report_count = holder_news_report_count;
    }

    /**
     * Accessors perform no validation or copying; a Bitmap returned here is the same object stored
     * in the field.
     */
    public String getHolder_news_id() {
        return holder_news_id;
    }

    public void setHolder_news_id(String holder_news_id) {
        this.holder_news_id = holder_news_id;
    }

    public Bitmap getHolder_news_image() {
        return holder_news_image;
    }

    public void setHolder_news_image(Bitmap holder_news_image) {
        this.holder_news_image = holder_news_image;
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

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
