/*
 * Animates heavy rain as NUMOFRAIN drops falling straight down on a transparent SurfaceView placed
 * above its window. surfaceCreated makes a render thread, and mStartHandler starts it. On its
 * first pass the thread reads the screen size, decodes five rain bitmaps and scatters the drops;
 * it then loops, clearing the canvas, drawing each drop, moving it and sleeping 15 ms. IsRunning
 * is the shared stop flag, and surfaceDestroyed joins the thread before it recycles the bitmaps
 * and resets IsInit, so the next surface starts over.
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
import com.alviria.nynn.weather.effect.particle.Rain;

import java.util.ArrayList;
import java.util.Random;

public class RainStrongDayView extends SurfaceView implements
		android.view.SurfaceHolder.Callback, Runnable {

	private static final int NUMOFRAIN = 70;// 下雨总碎片数
	/**
	 * Number of rain images LoadImage decodes; addRandomRain draws bitmap indices from 0 to
	 * NUMOFBITMAP-1.
	 */
	private static final int NUMOFBITMAP = 5;
	Bitmap bitmap_bg;
	Thread thread;
	private int top;
	private int left;
	private float screenHeiht;
	private float screenWidth;
	private static final int ANIMATE_DURATION = 0;
	private SurfaceHolder holder;
	private static Random random = new Random();
	private ArrayList<Rain> particleList = new ArrayList<Rain>();// 粒子碎片列表
	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();// 雨粒子图片列表

	/**
	 * Volatile so that a false written by surfaceDestroyed or onKeyDown on another thread ends
	 * run's loop.
	 */
	public volatile boolean IsRunning = true;
	public boolean IsInit = false;

	/**
	 * Runs on the render thread. getViewSize must come before addRandomRain, which scales
	 * positions by the screen size, and that size is 0 until then.
	 */
	public void init(Context context) {// 获取屏幕高度和宽度，加载粒子，添加随机粒子对象
		getViewSize(context);
		LoadImage();
		addRandomRain();
		IsInit = true;
	}

	public RainStrongDayView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		holder = getHolder();
		holder.addCallback(this);
		setZOrderOnTop(true);// 需要上层
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.rain_snow_bg);
	}

	public RainStrongDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		holder = getHolder();
		holder.addCallback(this);
		setZOrderOnTop(true);// 需要上层
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.rain_snow_bg);
	}

	public RainStrongDayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		holder = getHolder();
		holder.addCallback(this);
		setZOrderOnTop(true);// 需要上层
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.rain_snow_bg);
	}

	/**
	 * Uses the display's pixel size, not the view's laid-out size, so the wrap bounds follow the
	 * whole screen.
	 */
	private void getViewSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenHeiht = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

	/**
	 * The list holds rain1-rain5 at indices 0-4, the same range addRandomRain picks from.
	 */
	public void LoadImage() {// 加载雨粒子图片
		// On any Exception the catch recycles and clears what was loaded, requests a collection
		// and decodes all five again; a second failure reaches init's caller.
		try {
			bitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.rain1));
			bitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.rain2));
			bitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.rain3));
			bitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.rain4));
			bitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.rain5));

		} catch (Exception e) {
			for (int i = 0; i < bitmapList.size(); i++) {
				if (bitmapList.get(i) != null
						&& !bitmapList.get(i).isRecycled()) {
					bitmapList.get(i).recycle();
				}
			}
			bitmapList.clear();
			System.gc();
			bitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.rain1));
			bitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.rain2));
			bitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.rain3));
			bitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.rain4));
			bitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.rain5));
		}
	}

	/**
	 * Each drop gets a uniform random position, e.g. nextFloat 0.25 on a 1920-pixel height gives y
	 * = 480, plus a value in [35, 42) and -1 as the last two arguments.
	 */
	public void addRandomRain() {
		for (int i = 0; i < NUMOFRAIN; i++) {
			int index = random.nextInt(NUMOFBITMAP);
			this.particleList.add(new Rain(index, random.nextFloat()
					* screenWidth, random.nextFloat() * screenHeiht,
					35 + random.nextFloat() * 7, -1));
		}
	}

	/**
	 * Clears the canvas to transparent with CLEAR, then draws each drop with SRC_OVER at its
	 * top-left position.
	 */
	public void drawRain(Canvas canvas) {// 画雨
		Paint paint = new Paint();// 画笔
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		for (int i = 0; i < this.particleList.size(); i++) {
			Rain particle = particleList.get(i);
			canvas.drawBitmap(bitmapList.get(particle._bitmapIndex),
					particle.position().x, particle.position().y, paint);
		}
	}

	/**
	 * A fresh Thread is made each time, since a Java Thread can start only once; mStartHandler
	 * starts it.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		this.thread = new Thread(this);
		this.IsRunning = true;
		mStartHandler.sendEmptyMessageDelayed(1, ANIMATE_DURATION);
		Log.e("AAA", "surfaceCreated...");
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * join makes recycling wait until run has exited, so no frame draws a recycled bitmap.
	 * Resetting IsInit and clearing the lists makes the next run rebuild everything.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("AAA", "surfaceDestroyed IsRunning = false");
		setStop();
		if (this.thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < bitmapList.size(); i++) {
			if (bitmapList.get(i) != null && !bitmapList.get(i).isRecycled()) {
				bitmapList.get(i).recycle();
			}
		}
		bitmapList.clear();
		particleList.clear();
		IsInit = false;
		System.gc();
	}

	/**
	 * Handles any message the same way and starts the thread only if isAlive reports false.
	 */
	private Handler mStartHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				break;
			case 1:
				break;
			default:
				break;
			}

			if (thread != null) {
				if (!thread.isAlive()) {
					thread.start();
					Log.e("AAA", "thread started...");
				} else {
					Log.e("AAA", "thread already started");
				}
			}
		}
	};

	public void setStart() {
		if (thread != null) {
			if (thread.getState() == Thread.State.NEW) {
				thread.start();
				Log.e("AAA", "thread started...");
			} else {
				Log.e("AAA", "thread already started");
			}
		}

	}

	public void setStop() {
		this.IsRunning = false;

	}

	private boolean flag = true;

	/**
	 * Holds this view's monitor across lock, draw, move and sleep. The finally block posts the
	 * canvas only when one was locked, which keeps lock and unlock paired.
	 */
	public void run() {
		while (IsRunning) {
			if (!IsInit) {
				init(this.getContext());
			}
			Canvas canvas = null;
			synchronized (this) {
				try {
					canvas = holder.lockCanvas();
					if (canvas != null) {
						drawRain(canvas);
						for (int i = 0; i < this.particleList.size(); i++) {
							Rain particle = particleList.get(i);
							RainDown(particle);
						}
						Thread.sleep(15);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			this.IsRunning = false;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Changes only y, so drops fall vertically and x changes only at a reset. The edge check comes
	 * before the move: with height 1920, y = 1900 and speed().y = 40, the drop is drawn at 1940,
	 * then reset to y = 0 with a random x and moved to 40.
	 */
	private void RainDown(Rain particle) {// 雨滴竖直下落，越界后回到顶部
		if (particle.position().x > screenWidth
				|| particle.position().y > screenHeiht) {
			particle.position().y = 0;
			particle.position().x = random.nextFloat() * screenWidth;
		}
		particle.position().y += particle.speed().y;
	}
}
