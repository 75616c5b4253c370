package com.alviria.nynn.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;

/** Reads bitmaps from files. */
public class BitmapHelper {

	/** The bitmap in the file (options may be null), or null when it can't be read. */
	public static Bitmap decodeFile(File file, BitmapFactory.Options options) {
		if (file == null || !file.isFile()) return null;
		try {
			return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		} catch (OutOfMemoryError e) {
			Log.w("BitmapHelper", "out of memory reading " + file);
			return null;
		}
	}
}
