package com.alviria.nynn.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/**
 * AsyncImageLoader's file cache: one PNG a key in a folder (cache_dir) of the app's cache
 * directory, named after the key's hash.
 */
public class FileCache {

	private final File cacheDir;

	public FileCache(Context context, String cache_dir) {
		cacheDir = new File(context.getCacheDir(), cache_dir);
		cacheDir.mkdirs();
	}

	private File fileOf(String key) {
		return new File(cacheDir, Integer.toHexString(key.hashCode()) + "_" + key.length() + ".png");
	}

	/** The file kept for the key, or null. */
	public File getFile(String key) {
		if (key == null) return null;
		File file = fileOf(key);
		return file.isFile() ? file : null;
	}

	/** Keeps the bitmap for the key; false when there is nothing to keep or it can't be written. */
	public boolean put(String key, Bitmap bitmap) {
		if (key == null || bitmap == null) return false;
		cacheDir.mkdirs();
		return Utils.saveBitmap(fileOf(key), bitmap);
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null) return;
		for (File f : files) {
			f.delete();
		}
	}
}
