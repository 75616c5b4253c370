/*
 * Stand-in for Trinea android-common's cn.trinea.android.common.service.impl.ImageMemoryCache,
 * which can't be had here: only its callback interface, which ImageCache calls on the main
 * thread.
 */
package cn.trinea.android.common.service.impl;

import android.graphics.Bitmap;
import android.view.View;

import cn.trinea.android.common.entity.FailedReason;

public class ImageMemoryCache {

	public interface OnImageCallbackListener {

		/** Before the image is looked up. */
		void onPreGet(String imageUrl, View view);

		/** The image is not in the memory cache: it will be read from the file cache or fetched. */
		void onGetNotInCache(String imageUrl, View view);

		/** The image is had; isInCache tells whether it came from the memory cache at once. */
		void onGetSuccess(String imageUrl, Bitmap loadedImage, View view, boolean isInCache);

		/** The image could not be had. */
		void onGetFailed(String imageUrl, Bitmap loadedImage, View view, FailedReason failedReason);
	}
}
