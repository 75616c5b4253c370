/*
 * Stand-in for Trinea android-common's cn.trinea.android.common.util.ListUtils, which can't be
 * had here: only the member the app calls.
 */
package cn.trinea.android.common.util;

import java.util.List;

public class ListUtils {

	/** The list's size; 0 for null. */
	public static <V> int getSize(List<V> sourceList) {
		return sourceList == null ? 0 : sourceList.size();
	}
}
