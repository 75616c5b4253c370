package com.alviria.nynn.imageloader;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * AsyncImageLoader's memory cache: the bitmaps of the latest images by key, at most MAX_ENTRIES,
 * the one used longest ago dropped first.
 */
public class MemoryCache {

	private static final int MAX_ENTRIES = 32;

	private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > MAX_ENTRIES;
		}
	};

	public synchronized Bitmap get(String key) {
		return key == null ? null : cache.get(key);
	}

	/** Keeps the bitmap under the key; a null key or bitmap is not kept. */
	public synchronized void put(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			cache.put(key, bitmap);
		}
	}

	public synchronized void clear() {
		cache.clear();
	}
}
