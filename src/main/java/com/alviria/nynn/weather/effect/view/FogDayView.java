/*
 * Draws a scrolling fog layer on a transparent SurfaceView placed above the window: one fog bitmap
 * slides right from x -1920 and jumps back once its left edge nears 0. surfaceCreated makes a
 * thread that a posted handler message starts. run calls init lazily on the drawing thread, then
 * clears, draws and moves the fog every frame with a 30 ms sleep. surfaceDestroyed stops and joins
 * the thread, recycles the bitmap and clears IsInit so the next surface reloads it.
 */
package com.alviria.nynn.weather.effect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alviria.nynn.R;
import com.alviria.nynn.weather.effect.particle.Fog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class FogDayView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {
	Thread thread;
	private Bitmap fogbitmap = null;
	/**
	 * After init this holds the single fog particle, and every entry is drawn with fogbitmap.
	 */
	private ArrayList<Fog> particleList = new ArrayList<Fog>();

	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
	Bitmap bitmap_bg = null;
	/**
	 * Checked by run on each pass; volatile so a stop from the UI thread reaches the drawing
	 * thread.
	 */
	public volatile boolean IsRunning = true;

	/**
	 * Cleared by surfaceDestroyed so the next run decodes fogbitmap again, since the old one was
	 * recycled, and re-adds the fog particle.
	 */
	public boolean IsInit = false;
	private SurfaceHolder holder;
	private float height;
	private float width;
	private static final int ANIMATE_DURATION = 0;
	// Starts the drawing thread once the surface exists
	private Handler mStartHandler = new Handler() {
		public void handleMessage(Message m) {
			if (m.what == 0) {

			} else if (m.what == 1) {

			}
			if (thread != null) {
				if (!thread.isAlive()) {
					thread.start();
					Log.e("AAA", "thread started...");
				} else
					Log.e("AAA", "thread already started");
			}
			;
		}
	};

	private float screenWidth;
	private float screenHeiht;
	private int left;
	private int top;

	private static final float XSPEED = 5.0f;
	private static final float XSTART = -1920;
	private static final float YSTART = -0.0f;

	private boolean flag = true;

	private static Random random = new Random();

	public FogDayView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		holder = getHolder();
		holder.addCallback(this);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.cloudy_fog_bg);
	}

	public FogDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		holder = getHolder();
		holder.addCallback(this);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.cloudy_fog_bg);
	}

	public FogDayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		holder = getHolder();
		holder.addCallback(this);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.cloudy_fog_bg);
	}

	/**
	 * Called from run on the drawing thread after the surface exists, so getHeight and getWidth
	 * are read once the view has a size.
	 */
	public void init(Context context) {
		getViewSize(context);
		LoadImage();
		addRandomFog();
		IsInit = true;
	}

	private void getViewSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenHeiht = dm.heightPixels;
		screenWidth = dm.widthPixels;
		height = this.getHeight();
		width = this.getWidth();
		Log.e("AAA", "screenHeight:" + screenHeiht + " screenwidth:"
				+ screenWidth);
		Log.e("AAA", "Height:" + height + " width:" + width);
	}

	/**
	 * Decodes the fog image at full size; on an Exception it recycles any earlier bitmap, asks for
	 * garbage collection and tries once more, and a second failure propagates.
	 */
	public void LoadImage() {
		try {
			InputStream is = getResources().openRawResource(R.drawable.fog);
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = false;
			option.inSampleSize = 1;
			fogbitmap = BitmapFactory.decodeStream(is, null, option);
		} catch (Exception e) {
			if (fogbitmap != null && !fogbitmap.isRecycled()) {
				fogbitmap.recycle();
			}
			System.gc();

			InputStream is = getResources().openRawResource(R.drawable.fog);
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = false;
			option.inSampleSize = 1;
			fogbitmap = BitmapFactory.decodeStream(is, null, option);
		}

	}

	/**
	 * Calling this again without clearing particleList would add a second fog layer.
	 */
	public void addRandomFog() {
		// add fog
		particleList.add(new Fog(0/* bit img index */, XSTART, YSTART, XSPEED));
	}

	/**
	 * CLEAR erases the previous frame to transparent before the fog is drawn with SRC_OVER.
	 */
	public void drawFog(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		for (int i = 0; i < particleList.size(); i++) {
			Fog p = particleList.get(i);
			canvas.drawBitmap(fogbitmap, p.position().x, p.position().y, paint);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Each surface gets a fresh Thread because a finished one cannot be started again; the
		// message with delay 0 starts it from the main thread's queue.
		thread = new Thread(this);
		IsRunning = true;
		mStartHandler
				.sendEmptyMessageDelayed(1, ANIMATE_DURATION);
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("AAA", "surfaceDestroyed IsRunning = false");
		setStop();
		if (thread != null) {
			try {
				// Waiting for the loop to exit before recycling keeps the drawing thread from
				// drawing with a recycled bitmap.
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (fogbitmap != null && !fogbitmap.isRecycled()) {
			fogbitmap.recycle();
		}
		// Emptying the list keeps the next init from stacking a second fog particle.
		particleList.clear();
		IsInit = false;
		System.gc();
	}

	/**
	 * Starts only a never-started thread; otherwise it just logs.
	 */
	public void setStart() {
		if (thread != null) {
			if (thread.getState() == Thread.State.NEW) {
				thread.start();
				Log.e("AAA", "thread started...");
			} else
				Log.e("AAA", "thread already started");
		}
	}

	public void setStop() {
		IsRunning = false;
	}

	@Override
	public void run() {
		while (IsRunning) {
			if (!IsInit)
				init(getContext());
			Canvas canvas = null;
			// The lock covers drawing, moving and the 30 ms sleep of one frame, and a null canvas
			// skips all three.
			synchronized (this) {
				try {
					canvas = holder.lockCanvas();
					if (canvas != null) {
						drawFog(canvas);
						for (int i = 0; i < particleList.size(); i++) {
							Fog f = particleList.get(i);
							FogMove(f);
						}
						Thread.sleep(30);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {// 一定要加此if判断，否则会有异常
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Ends the loop without joining the thread; a new surface is needed before drawing
			// starts again.
			IsRunning = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void FogMove(Fog f) {
		// If speed().x is 5, x steps from -1920 up to 0, and the next call sees 0 > -5 and puts it
		// back at -1920, so one pass lasts 385 frames, at least about 11.5 s given the 30 ms
		// sleep.
		if (f.position().x > -XSPEED) {
			f.position().x = XSTART;
		} else {
			f.position().x += f.speed().x;
		}
	}
}
