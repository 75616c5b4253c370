/*
 * Plain mutable record of one video: numeric ID, title, duration, file size and file path, all
 * public.
 */
package com.alviria.nynn.business.message.domain;

public class VideoEntity{
    public int ID;

    /**
     * 视频标题
     */
    public String title;

    /**
     * 视频时长
     */
    public int duration;
    /**
     * 视频文件大小
     */
    public int size;

    /**
     * 视频文件路径
     */
    public String filePath;
}
