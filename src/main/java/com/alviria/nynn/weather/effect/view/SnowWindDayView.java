/*
 * Draws wind-blown snow as 40 flake bitmaps on a transparent SurfaceView layered above its window,
 * each flake's sideways drift reversing about once a second. surfaceCreated builds a render thread
 * that a zero-delay Handler message starts. The loop lazily reads the display size, decodes four
 * bitmaps and creates SnowWind particles, then clears, draws, moves and posts each frame.
 * IsRunning is the stop flag shared with the UI thread; surfaceDestroyed clears it, joins the
 * thread, recycles the bitmaps and resets IsInit so a new surface starts over. Flakes leaving the
 * left, right or bottom edge re-enter at the top.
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
import com.alviria.nynn.weather.effect.particle.Particle;
import com.alviria.nynn.weather.effect.particle.SnowWind;

import java.util.ArrayList;
import java.util.Random;

public class SnowWindDayView extends SurfaceView implements SurfaceHolder.Callback,Runnable {
	private static final int ANIMATE_DURATION = 0;
	/**
	 * Every particle created is a SnowWind, which particleMove relies on when it casts.
	 */
	private static final int NUMOFPARTICLE = 40;
	/**
	 * Must equal the number of bitmaps LoadImage adds, since each particle's random index in [0,
	 * NUMOFSNOWBITMAP) selects from snowbitmapList.
	 */
	private static final int NUMOFSNOWBITMAP = 4;
	private static Random random = new Random();
	private float screenWidth;
	private float screenHeiht;
	private int left;
	private int top;
	Thread thread;
	private SurfaceHolder holder;
	private ArrayList<Particle> particleList = new ArrayList<Particle>();
	private ArrayList<Bitmap> snowbitmapList = new ArrayList<Bitmap>();
	/**
	 * Volatile because the UI thread clears it while the render thread polls it each frame.
	 */
	public volatile boolean IsRunning = true;
	/**
	 * Set on the render thread by init; reset in surfaceDestroyed only after the join, so the next
	 * thread rebuilds state.
	 */
	public boolean IsInit = false;
	/**
	 * The message code is ignored; any message starts the render thread unless it is already
	 * alive.
	 */
	private Handler mStartHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 0){
			}else if(msg.what == 1){
			}
			if(thread!=null){
				if(!thread.isAlive()){
				thread.start();
				Log.e("AAA", "thread started...");
				}
				else{
					Log.e("AAA", "thread already started");
				}
			}
		};
	};
	public long timestart=0;
	public long timelast=0;
	public boolean stage1finished=false;
	public boolean stage2finished=false;
	public boolean stage3finished=false;
	/**
	 * Multiplies the initial x speed; at 1 every flake starts with a rightward or zero drift.
	 */
	private int direction=1;
	/**
	 * With SPEED_Y, bounds the random speeds: x starts in [0, 5) and y in [0, 10) pixels per
	 * frame, and only the sign of x ever changes afterwards.
	 */
	private final float SPEED_X =5.0f;
	private final float SPEED_Y = 10.0f;
	private boolean flag=true;

	public SnowWindDayView(Context context) {
		super(context);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		holder=this.getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.rain_snow_bg);
	}

	public SnowWindDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		holder=this.getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.rain_snow_bg);
	}

	public SnowWindDayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		holder=this.getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.rain_snow_bg);
	}
	
	/*
	 * 初始化场景,添加随机粒子
	 */
	public void init(Context context) {
		// 获取屏幕长宽
		getViewSize(context);
		// 读取图片
		LoadImage();
		// 随机加粒子
		addRandomParticle();
		IsInit = true;
	}

	/*
	 * Get screen's information
	 */
	private void getViewSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Display pixel size, not the view's size, defines the spawn and respawn bounds.
		wm.getDefaultDisplay().getMetrics(dm);

		screenHeiht = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

	/*
	 * Image Load
	 */
	public void LoadImage() {
		// On an exception, partly decoded bitmaps are recycled, the list cleared and a collection
		// requested before all four are decoded again; a failure in the retry propagates out of
		// init and run.
		try {
			snowbitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.snow1));
			snowbitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.snow2));
			snowbitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.snow3));
			snowbitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.snow4));
		} catch (Exception e) {

			for (int i = 0; i < snowbitmapList.size(); i++) {
				if (snowbitmapList.get(i) != null
						&& !snowbitmapList.get(i).isRecycled())
					snowbitmapList.get(i).recycle();
			}
			snowbitmapList.clear();
			System.gc();

			snowbitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.snow1));
			snowbitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.snow2));
			snowbitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.snow3));
			snowbitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.snow4));
		}
	}

	/*
	 * Random set particle
	 */
	public void addRandomParticle() {

		for (int i = 0; i < NUMOFPARTICLE; i++) {
			// Requires getViewSize to have run, as init ensures. Example: draws of 0.4 and 0.7
			// give x speed 1 × 5 × 0.4 = 2 and y speed 10 × 0.7 = 7.
			particleList.add(new SnowWind(random.nextInt(NUMOFSNOWBITMAP),// bitmap
					                                                  // index
					random.nextFloat() * screenWidth,// x position
					random.nextFloat() * screenHeiht,// y position
					direction*SPEED_X * random.nextFloat(),// x speed
					SPEED_Y * random.nextFloat(),// y speed
					0));
		}
	}
	public void drawParticle(Canvas canvas) { 
		Paint paint = new Paint();
		
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// CLEAR erases the previous frame across the transparent surface; source-over is restored
		// before drawing flakes.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)); 
		for (int i = 0; i < particleList.size(); i++) {
			Particle p = particleList.get(i);
			canvas.drawBitmap(snowbitmapList.get(p._bitmapIndex), p.position().x,
					p.position().y, paint);
		}
	}

	/*
	 * Surface Create
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// A fresh thread per surface; mStartHandler starts it rather than this callback.
		thread = new Thread(this);
		IsRunning = true;
		// With a delay of 0, the start runs on the Handler's next message pass.
		mStartHandler.sendEmptyMessageDelayed(1, ANIMATE_DURATION);
		Log.e("AAA", "surfaceCreated...");
	}

	/*
	 * Surface Appear Changed
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	/*
	 * Surface Destroyed
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("AAA", "surfaceDestroyed IsRunning = false");
		// Stopping and joining must precede recycling, because the render loop draws from
		// snowbitmapList.
		setStop();
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	    }
		
		for (int i = 0; i < snowbitmapList.size(); i++) {
			if (snowbitmapList.get(i) != null
					&& !snowbitmapList.get(i).isRecycled())
				snowbitmapList.get(i).recycle();
		}
		snowbitmapList.clear();
		particleList.clear();
		IsInit = false;
		System.gc();
	}
	public void setStart() {
		 if(thread!=null){
		 // Only a thread still NEW is started, so repeated calls or a call after the Handler's
		 // start just log.
		 if(thread.getState() == Thread.State.NEW){
		 thread.start();
		 Log.e("AAA", "thread started...");
		 }
		 else{
		 Log.e("AAA", "thread already started");
		 }
		 }
	}

	public void setStop() {
		IsRunning = false;
	}
	
	/**
	 * Each pass draws, moves, sleeps 15 ms and only then posts, so frames take at least 15 ms; a
	 * null canvas skips drawing and the loop retries at once.
	 */
	public void run() {
		 Log.e("AAA", "thread running");
		while (IsRunning) {
			if (!IsInit) {
				init(this.getContext());
			}
			// A fresh null per pass means finally posts only a canvas locked in this pass.
			Canvas canvas = null;
			synchronized (this) {

				try {
					canvas = holder.lockCanvas();

					if (canvas != null) {
						
						drawParticle(canvas);
						for (int i = 0; i < particleList.size(); i++) {
							Particle p = particleList.get(i);
							particleMove(p);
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
	/**
	 * Back only clears the run flag; the thread is not joined here and the key still goes to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IsRunning = false;
			
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * particle move; the horizontal speed flips direction every second
	 */

	private void particleMove(Particle particle) {
		// Crossing either side or the bottom respawns the flake at the top. Zeroing _timelast
		// makes the elapsed-time test below succeed in this same call, so its drift reverses at
		// once and its timer restarts.
		if (particle.position().x > screenWidth || particle.position().x <0 || particle.position().y > screenHeiht) {
			
			((SnowWind) particle)._timelast=0;
			particle.position().y = 0;
			particle.position().x = random.nextFloat() * screenWidth;
		}
		// Only the sign of x speed flips, once more than 1000 ms have passed since the last flip.
		// Example: speed 3 stamped at t becomes -3 on the first move after t + 1000 ms; with
		// frames of at least 15 ms a flake takes at most about 67 steps between flips.
		if(System.currentTimeMillis()-((SnowWind) particle)._timelast>1000)
		{
			particle.speed().x=-1*particle.speed().x;
			((SnowWind) particle)._timelast=System.currentTimeMillis();
		}
		
		// The move comes after any respawn or flip, so a reversed speed takes effect this frame.
		particle.position().x += particle.speed().x;
		particle.position().y += particle.speed().y;
	}
}
