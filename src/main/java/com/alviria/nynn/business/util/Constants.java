package com.alviria.nynn.business.util;

/**
 * Shared folder names, cache sizes, page size and timeouts. The values here are read elsewhere, so
 * renaming a folder name strands data cached under the old name.
 */
public class Constants {

	public static final String NNYN_DIR = "NNYN2";
	public static final String NEWS_LIST_DIR = "News";
	public static final String HEADER_NEWS_LIST_DIR = "HeaderNews";
	public static final String IMAGE_CACHE = "ImageCache";
	public static final String EXPERT_LIST_DIR = "Experts";
	public static final int HEADER_NEWS_CACHE_DATABASE_COUNT = 4;
	public static final int NEWS_CACHE_DATABASE_COUNT = 5;							//新闻文件缓存总个数
	public static final int SIZE_PER_PAGE = 5;
	public static final int HTTP_READ_TIME_OUT = 10000;
	public static final int SECONDARY_CACHE_MAXSIZE = 512;
	public static final int PRIMARY_CACHE_MAXSIZE = 128;
	public static final int EXIT_APP_MILL = 3000;
	/**
	 * The five fragment indexes cover 0 to 4 with no repeats. Keep them distinct if a tab is
	 * added. BusinessActivity's bottom bar has the business, forum and settings tabs.
	 */
	private static final int FRAGMENT_CONTACTS_INDEX = 2;
	public static final int FRAGMENT_SETTINGS_INDEX = 4;
	public static final int FRAGMENT_BUSINESS_INDEX = 0;
	private static final int FRAGMENT_MESSAGE_INDEX = 1;
	public static final int FRAGMENT_FORUM_INDEX = 3;

	/**
	 * Each fragment tag string is identical to its constant's name.
	 */
	public static final String FRAGMENT_CONTACTS = "FRAGMENT_CONTACTS";
	public static final String FRAGMENT_MESSAGE = "FRAGMENT_MESSAGE";
	public static final String FRAGMENT_SETTINGS = "FRAGMENT_SETTINGS";
	public static final String FRAGMENT_BUSINESS = "FRAGMENT_BUSINESS";
	public static final String FRAGMENT_FORUM = "FRAGMENT_FORUM";

}
