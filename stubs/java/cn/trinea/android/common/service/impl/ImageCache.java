/*
 * Stand-in for Trinea android-common's cn.trinea.android.common.service.impl.ImageCache, which
 * can't be had here. It does the real work with only the members the app calls: get(url, view)
 * answers from the memory cache at once, otherwise reads the file cache or downloads the image on
 * a worker thread, keeps it in memory (at most primaryMax images, the remove type picking the one
 * to drop) and in the cache folder, and calls the listener back on the main thread.
 * initData/saveDataToDb keep the url-to-file index in the app's preferences under the tag.
 */
package cn.trinea.android.common.service.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.trinea.android.common.entity.FailedReason;
import cn.trinea.android.common.service.CacheFullRemoveType;

public class ImageCache {

	private static final String TAG = "ImageCache";
	private static final String PREFS = "trinea_image_cache_";

	private final int primaryMax;
	private final Map<String, Entry> memory = new HashMap<String, Entry>();
	private final Map<String, String> files = new HashMap<String, String>();
	/** The latest url asked for each view: with the waiting queue open, older answers are dropped. */
	private final Map<View, String> latestOfView = new WeakHashMap<View, String>();
	private final ExecutorService workers = Executors.newFixedThreadPool(2);

	private ImageMemoryCache.OnImageCallbackListener listener;
	private CacheFullRemoveType<Bitmap> removeType = new RemoveTypeLastUsedTimeFirst<Bitmap>();
	private int readTimeOut = 10000;
	private boolean openWaitingQueue;
	private long validTime = -1;
	private String cacheFolder;
	private Context context;

	private static class Entry {
		Bitmap bitmap;
		long enterTime;
		long lastUsedTime;
		int usedCount;
	}

	public ImageCache(int primaryCacheMaxSize, int secondaryCacheMaxSize) {
		this.primaryMax = primaryCacheMaxSize;
	}

	public void setOnImageCallbackListener(ImageMemoryCache.OnImageCallbackListener listener) {
		this.listener = listener;
	}

	public void setCacheFullRemoveType(CacheFullRemoveType<Bitmap> removeType) {
		this.removeType = removeType;
	}

	public void setHttpReadTimeOut(int readTimeOutMillis) {
		this.readTimeOut = readTimeOutMillis;
	}

	public void setOpenWaitingQueue(boolean open) {
		this.openWaitingQueue = open;
	}

	/** How long an image stays valid, in ms; -1 for ever. */
	public void setValidTime(long validTime) {
		this.validTime = validTime;
	}

	public void setContext(Context context) {
		this.context = context.getApplicationContext();
	}

	public void setCacheFolder(String cacheFolder) {
		this.cacheFolder = cacheFolder;
	}

	/** Reads the url-to-file index saved under the tag. */
	public synchronized void initData(Context context, String tag) {
		setContext(context);
		SharedPreferences prefs = context.getSharedPreferences(PREFS + tag, Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
			if (new File(String.valueOf(e.getValue())).isFile()) {
				files.put(e.getKey(), String.valueOf(e.getValue()));
			}
		}
	}

	/** Saves the url-to-file index under the tag. */
	public synchronized void saveDataToDb(Context context, String tag) {
		if (context == null) return;
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS + tag, Context.MODE_PRIVATE).edit();
		editor.clear();
		for (Map.Entry<String, String> e : files.entrySet()) {
			editor.putString(e.getKey(), e.getValue());
		}
		editor.commit();
	}

	/**
	 * Shows the image of the url in the view through the listener: at once when it is in memory
	 * (returns true), otherwise later, on the main thread (returns false).
	 */
	public boolean get(final String url, final View view) {
		if (listener != null) listener.onPreGet(url, view);
		Bitmap inMemory = fromMemory(url);
		synchronized (this) {
			if (view != null) latestOfView.put(view, url);
		}
		if (inMemory != null) {
			if (listener != null) listener.onGetSuccess(url, inMemory, view, true);
			return true;
		}
		if (listener != null) listener.onGetNotInCache(url, view);
		workers.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				FailedReason failed = null;
				try {
					bitmap = fromFile(url);
					if (bitmap == null) bitmap = download(url);
					if (bitmap == null) {
						failed = new FailedReason(FailedReason.FailedType.ERROR_IO,
								new Exception("no image at " + url));
					} else {
						toMemory(url, bitmap);
					}
				} catch (OutOfMemoryError e) {
					failed = new FailedReason(FailedReason.FailedType.ERROR_OUT_OF_MEMORY, e);
				} catch (Exception e) {
					failed = new FailedReason(FailedReason.FailedType.ERROR_IO, e);
				}
				answer(url, view, bitmap, failed);
			}
		});
		return false;
	}

	private void answer(final String url, final View view, final Bitmap bitmap, final FailedReason failed) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				synchronized (ImageCache.this) {
					if (openWaitingQueue && view != null && !url.equals(latestOfView.get(view))) {
						return; // the view asks for another image by now
					}
				}
				if (listener == null) return;
				if (failed == null) {
					listener.onGetSuccess(url, bitmap, view, false);
				} else {
					Log.w(TAG, "get " + url + " failed: " + failed);
					listener.onGetFailed(url, bitmap, view, failed);
				}
			}
		});
	}

	private synchronized Bitmap fromMemory(String url) {
		Entry entry = memory.get(url);
		if (entry == null) return null;
		if (validTime >= 0 && System.currentTimeMillis() - entry.enterTime > validTime) {
			memory.remove(url);
			return null;
		}
		entry.lastUsedTime = System.currentTimeMillis();
		entry.usedCount++;
		return entry.bitmap;
	}

	private synchronized void toMemory(String url, Bitmap bitmap) {
		if (!memory.containsKey(url) && memory.size() >= primaryMax && primaryMax > 0) {
			String drop = null;
			Entry dropEntry = null;
			for (Map.Entry<String, Entry> e : memory.entrySet()) {
				Entry v = e.getValue();
				if (dropEntry == null || removeType.compare(v.bitmap, v.lastUsedTime, v.usedCount,
						dropEntry.bitmap, dropEntry.lastUsedTime, dropEntry.usedCount) < 0) {
					drop = e.getKey();
					dropEntry = v;
				}
			}
			memory.remove(drop);
		}
		Entry entry = new Entry();
		entry.bitmap = bitmap;
		entry.enterTime = entry.lastUsedTime = System.currentTimeMillis();
		memory.put(url, entry);
	}

	private Bitmap fromFile(String url) {
		String path;
		synchronized (this) {
			path = files.get(url);
		}
		if (path == null) return null;
		File file = new File(path);
		if (!file.isFile() || (validTime >= 0 && System.currentTimeMillis() - file.lastModified() > validTime)) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	private Bitmap download(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		byte[] bytes;
		try {
			conn.setConnectTimeout(readTimeOut);
			conn.setReadTimeout(readTimeOut);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode() + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			in.close();
			bytes = out.toByteArray();
		} finally {
			conn.disconnect();
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap != null) toFile(url, bytes);
		return bitmap;
	}

	private void toFile(String url, byte[] bytes) {
		String folder = cacheFolder;
		if (folder == null && context != null) folder = context.getCacheDir().getAbsolutePath();
		if (folder == null) return;
		File dir = new File(folder);
		if (!dir.isDirectory() && !dir.mkdirs()) return;
		File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(bytes);
			out.close();
			synchronized (this) {
				files.put(url, file.getAbsolutePath());
			}
		} catch (Exception e) {
			Log.w(TAG, "can't keep " + url + " in " + file + ": " + e);
		}
	}
}
