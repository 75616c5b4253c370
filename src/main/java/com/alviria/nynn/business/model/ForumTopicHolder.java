/*
 * Mutable record of one forum topic: topic id, user id, avatar, user name, title, content, comment
 * count, read count and post time. Every field is a public String with a matching getter and
 * setter, so counts and time stay text and need parsing before numeric or chronological use.
 */
package com.alviria.nynn.business.model;

public class ForumTopicHolder {
    public String  holder_topic_avatar;
    public String  holder_topic_id;
    public String  holder_topic_userid;

    public String  holder_topic_title;
    public String  holder_topic_username;

    public String  holder_topic_content;
    /**
     * Counts kept as text compare lexically: sorting "12" and "9" as strings puts "12" first, so
     * parse them before ordering.
     */
    public String  holder_topic_comment_number;
    public String  holder_topic_read_times;

    /**
     * No format is fixed here; whatever text the producer supplies is stored unchanged.
     */
    public String  holder_topic_post_time;

    /**
     * Accessors only read and assign the public fields, with no checks or conversion.
     */
    public String getHolder_topic_avatar() {
        return holder_topic_avatar;
    }

    public void setHolder_topic_avatar(String holder_topic_avatar) {
        this.holder_topic_avatar = holder_topic_avatar;
    }

    public String getHolder_topic_id() {
        return holder_topic_id;
    }

    public void setHolder_topic_id(String holder_topic_id) {
        this.holder_topic_id = holder_topic_id;
    }

    public String getHolder_topic_userid() {
        return holder_topic_userid;
    }

    public void setHolder_topic_userid(String holder_topic_userid) {
        this.holder_topic_userid = holder_topic_userid;
    }

    public String getHolder_topic_title() {
        return holder_topic_title;
    }

    public void setHolder_topic_title(String holder_topic_title) {
        this.holder_topic_title = holder_topic_title;
    }

    public String getHolder_topic_username() {
        return holder_topic_username;
    }

    public void setHolder_topic_username(String holder_topic_username) {
        this.holder_topic_username = holder_topic_username;
    }

    public String getHolder_topic_content() {
        return holder_topic_content;
    }

    public void setHolder_topic_content(String holder_topic_content) {
        this.holder_topic_content = holder_topic_content;
    }

    public String getHolder_topic_comment_number() {
        return holder_topic_comment_number;
    }

    public void setHolder_topic_comment_number(String holder_topic_comment_number) {
        this.holder_topic_comment_number = holder_topic_comment_number;
    }

    public String getHolder_topic_read_times() {
        return holder_topic_read_times;
    }

    public void setHolder_topic_read_times(String holder_topic_read_times) {
        this.holder_topic_read_times = holder_topic_read_times;
    }

    public String getHolder_topic_post_time() {
        return holder_topic_post_time;
    }

    /**
     * The parameter named holder_topic_host_time is what ends up in holder_topic_post_time.
     */
    public void setHolder_topic_post_time(String holder_topic_host_time) {
        this.holder_topic_post_time = holder_topic_host_time;
    }
}
