/*
 * Shows remote images in ImageView widgets through one shared loader with a memory cache and a
 * file cache. displayBitmap looks in memory, then on disk, through getBitmap; on a miss it starts
 * an AsyncImageDownloader. The downloader fetches BaseURL.Base_Url plus the relative path in the
 * background and resizes the image when both sizes are given. It then sets the image on the view
 * and stores the result in both caches under the relative path, the same key getBitmap reads.
 * clearCache empties both tiers.
 */
package com.alviria.nynn.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.alviria.nynn.util.BusinessUtil;
import com.alviria.nynn.util.BaseURL;

import java.io.File;

public class AsyncImageLoader
{

	private static final String TAG = "AsyncImageLoader";
	private MemoryCache memoryCache;

	private FileCache fileCache;

	/**
	 * Shared instance created on the first getInstance call.
	 */
	private static AsyncImageLoader imageLoader;

	private AsyncImageLoader(Context context, String cache_dir)
	{
		memoryCache = new MemoryCache();
		fileCache = new FileCache(context, cache_dir);
	}

	/**
	 * Only the first call's cache_dir takes effect; later calls get the existing loader whatever
	 * directory they pass.
	 */
	public static AsyncImageLoader getInstance(Context context, String cache_dir)
	{
		if (imageLoader == null)
		{
			// Keeps the application context, so the shared loader is not bound to the calling
			// screen.
			imageLoader = new AsyncImageLoader(context.getApplicationContext(),
					cache_dir);
		}
		return imageLoader;
	}

	/**
	 * 
	 * @param imageView
	 *            Target view.
	 * @param image_url
	 *            Image path relative to the server.
	 * @param image_width
	 *            Set to -1 to skip resizing.
	 * @param image_height
	 *            Set to -1 to skip resizing.
	 */
	public void displayBitmap(ImageView imageView, String image_url,
			int image_width, int image_height)
	{
		Log.d("TinLau","AsyncImageLoader,displayBitmap------>fileName = "+image_url);
		// A null or empty path returns at once, and the view keeps whatever it already shows.
		if (image_url == null || "".equals(image_url))
			return;

		// Runs on the calling thread, so a disk hit decodes the file here before the view is
		// updated.
		Bitmap b = getBitmap(image_url);
		if (b != null)
		{
			imageView.setImageBitmap(b);
		} else
		{
			Log.w(TAG, "Can't find the file required.");
			// Each miss starts its own task, so two calls for the same path download it twice.
			AsyncImageDownloader downloader = new AsyncImageDownloader(
					imageView, image_url, image_width, image_height);
			downloader.execute();
		}

	}

	/**
	 * @param imageView
	 *            Target view.
	 * @param image_url
	 *            Image path relative to the server.
	 * @param image_width
	 *            Set to -1 to skip resizing.
	 * @param image_height
	 *            Set to -1 to skip resizing.
	 * @param use_online
	 *            Whether reload online.
	 */
	public void displayBitmap(ImageView imageView, String image_url,
			int image_width, int image_height, boolean use_online)
	{
		Log.d("TinLau","AsyncImageLoader,displayBitmap------>fileName = "+image_url);
		if (image_url == null || "".equals(image_url))
			return;
		// With use_online true both caches are skipped and the image is always fetched;
		// onPostExecute then replaces the cached copies.
		if (use_online)
		{
			Log.w(TAG, "Can't find the file required.");
			AsyncImageDownloader downloader = new AsyncImageDownloader(
					imageView, image_url, image_width, image_height);
			downloader.execute();
		} else
		{
			Bitmap b = getBitmap(image_url);
			if (b != null)
			{
				imageView.setImageBitmap(b);
			} else
			{
				Log.w(TAG, "Can't find the file required.");
				AsyncImageDownloader downloader = new AsyncImageDownloader(
						imageView, image_url, image_width, image_height);
				downloader.execute();
			}
		}

	}

	/**
	 * Inner class so onPostExecute can reach the loader's two caches.
	 */
	class AsyncImageDownloader extends AsyncTask<Void, Void, Bitmap>
	{

		private ImageView imageView;
		private String image_url;
		private int image_width = -1;
		private int image_height = -1;

		public AsyncImageDownloader(ImageView imageView, String image_url,
				int image_width, int image_height)
		{
			this.imageView = imageView;
			this.image_url = image_url;
			this.image_width = image_width;
			this.image_height = image_height;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(Void... params)
		{
			Log.d("TinLau","AsyncImageLoader,doInBackground------>");
			Bitmap b = null;
			try
			{
				// Any download exception is only printed, and b stays null.
				b = BusinessUtil.getImageFromNet(BaseURL.Base_Url + image_url);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			// Resizing needs both sizes set; for example, 200 by -1 keeps the downloaded size.
			if (image_width != -1 && image_height != -1)
			{
				b = BitmapUtils.resizeAndCropCenter(b, image_width, image_height,
						true);
			}

			return b;
		}

		@Override
		protected void onPostExecute(Bitmap result)
		{
			super.onPostExecute(result);
			// The view changes only when a bitmap arrived.
			if (result != null)
			{
				if (imageView != null)
				{
					imageView.setImageBitmap(result);
				}
			}

			// Cached under the relative path, the same key getBitmap and displayBitmap use.
			memoryCache.put(image_url, result);
			fileCache.put(image_url, result);
		}
	}

	/**
	 * Get the cached bitmap for the given key.
	 * 
	 * @param fileName
	 *            image url used as cache key
	 * @return bitmap
	 */
	public Bitmap getBitmap(String fileName)
	{
		// A bitmap decoded from disk is returned but not added to the memory cache, so the next
		// call reads the disk again.
		Bitmap b = memoryCache.get(fileName);
		if (b == null)
		{
			File file = fileCache.getFile(fileName);
			if (file != null)
			{
				b = BitmapHelper.decodeFile(file, null);
			}
		}
		return b;
	}

	public void clearCache()
	{
		if (memoryCache != null)
		{
			memoryCache.clear();
		}
		if (fileCache != null)
		{
			fileCache.clear();
		}
	}

}
