/*
 * Mutable record for one subscription entry: an icon as a bitmap or a resource id, a title, an id,
 * a type from the three SUB_TYPE constants, and a flag for the add-new entry.
 */
package com.alviria.nynn.business.model;

import android.graphics.Bitmap;

import java.util.Objects;

public class SubscriptionHolder {
	public static final int SUB_TYPE_DEFAULT = 0; // 已经订阅的
	public static final int SUB_TYPE_ADDED = 1; // 添加的订阅
	public static final int SUB_TYPE_NEW = 2; // 可以添加的新的订阅

	public Bitmap sub_image; // 订阅项图标
	public String sub_title; // 订阅项标题
	public int sub_id; // 订阅项id
	public int sub_type = SUB_TYPE_DEFAULT;
	/**
	 * Filled by OnlineSubscriptionManager from SubscriptionConstants.sub_icons, while
	 * SubscriptionManager fills sub_image instead.
	 */
	public int sub_icon;
	public Objects sub_info;
	public boolean isAddNewsButton = false; // 区分是不是"添加新订阅"的按钮

}
