/*
 * Fixed relative cache directory names for expert, news and header images.
 */
package com.alviria.nynn.imageloader;

public interface Config {
	public static final String CACHE_DIR_EXPERT = "expert_image/images";
	public static final String CACHE_DIR_NEWS = "news_image/images";
	public static final String CACHE_DIR_HEADER = "header_image/images";
}
