/*
 * Static strings for third-party social login setup: application ids and keys, a permission scope,
 * and a client app's package name and download page.
 */
package com.alviria.nynn.util;

public class Constants {

    /**
     * QQ登录
     */
    public static final String QQ_APPID = "YOUR_QQ_APPID";
    public static final String QQ_SCOPE = "all";
    public static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    public static final String QQ_DOWNLOAD_URL = "http://im.qq.com/mobileqq";

    /**
     * 微博登录
     */
    public final static String WEIBO_APPKEY = "YOUR_WEIBO_APPKEY";

    /**
     * 微信登录
     */
    public final static String WEIXIN_APPID = "YOUR_WEIXIN_APPID";

}
