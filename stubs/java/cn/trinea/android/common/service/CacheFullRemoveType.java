/*
 * Stand-in for Trinea android-common's cn.trinea.android.common.service.CacheFullRemoveType,
 * which can't be had here: how a full cache picks the entry to drop.
 */
package cn.trinea.android.common.service;

import java.io.Serializable;

public interface CacheFullRemoveType<V> extends Serializable {

	/**
	 * Compares two entries' values and usage (last-used time and use count); the entry that
	 * compares lower is dropped first.
	 */
	int compare(V value1, long lastUsedTime1, int usedCount1, V value2, long lastUsedTime2, int usedCount2);
}
