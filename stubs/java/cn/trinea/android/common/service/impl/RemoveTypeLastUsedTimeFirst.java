/*
 * Stand-in for Trinea android-common's
 * cn.trinea.android.common.service.impl.RemoveTypeLastUsedTimeFirst, which can't be had here: a
 * full cache drops the entry used longest ago. One type parameter, the cached value's type.
 */
package cn.trinea.android.common.service.impl;

import cn.trinea.android.common.service.CacheFullRemoveType;

public class RemoveTypeLastUsedTimeFirst<V> implements CacheFullRemoveType<V> {

	private static final long serialVersionUID = 1L;

	@Override
	public int compare(V value1, long lastUsedTime1, int usedCount1, V value2, long lastUsedTime2, int usedCount2) {
		return lastUsedTime1 < lastUsedTime2 ? -1 : (lastUsedTime1 == lastUsedTime2 ? 0 : 1);
	}
}
