package com.alviria.nynn.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Archive about solid tools or algorithms.
 */
public class Utils
{
	private static final String TAG = "Utils";
	
	/**
	 * Determine whether network is available.
	 * @param context Context.
	 * @return return true if available, otherwise false.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
	
	/**
	 * Write bitmap to file.
	 * @param file Target file.
	 * @param bitmap Bitmap object reference.
	 * @return true for success, otherwise false.
	 */
	public static boolean saveBitmap(File file, Bitmap bitmap)
	{
		if(file == null || bitmap == null)
			return false;
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
			return saved;
		} catch (FileNotFoundException e)
		{
			Log.d("ALVIRIA","Utils,saveBitmap------>exception = "+e);
			e.printStackTrace();
			return false;
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}finally
		{
			Log.d("ALVIRIA","Utils,saveBitmap------>finally,outputStream = "+fos);
			
			if(fos != null)
			{
				try
				{
					fos.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}	
	}
	/**
	 * Convert drawable to bitmap.
	 * @param drawable Drawable reference.
	 * @return Bitmap
	 */
	public static Bitmap drawable2Bitmap(Drawable drawable){
		Log.d("ApeWallpaperReceiver","(ApeWallpaperReceiver)drawable2Bitmap------->drawable");
		Bitmap bitmap = Bitmap
				.createBitmap(
						drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(),
						Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		Log.d("ApeWallpaperReceiver","(ApeWallpaperReceiver)drawable2Bitmap---->bitmap = "+bitmap);
		return bitmap;
	}
}
