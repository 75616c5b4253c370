package com.alviria.nynn.imageloader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/** Bitmap sizing. */
public class BitmapUtils {

	/**
	 * Scales the bitmap to cover width x height and crops the middle; null stays null. With
	 * recycle the source is recycled once the new one is made.
	 */
	public static Bitmap resizeAndCropCenter(Bitmap bitmap, int width, int height, boolean recycle) {
		if (bitmap == null || width <= 0 || height <= 0) return bitmap;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		if (w == width && h == height) return bitmap;
		float scale = Math.max((float) width / w, (float) height / h);
		int srcW = Math.round(width / scale);
		int srcH = Math.round(height / scale);
		int left = (w - srcW) / 2;
		int top = (h - srcH) / 2;
		Bitmap target = Bitmap.createBitmap(width, height,
				bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig());
		Canvas canvas = new Canvas(target);
		canvas.drawBitmap(bitmap, new Rect(left, top, left + srcW, top + srcH),
				new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
		if (recycle) bitmap.recycle();
		return target;
	}
}
