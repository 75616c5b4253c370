/*
 * Draws full-screen falling snow as bitmaps on a transparent SurfaceView layered above its window.
 * surfaceCreated builds a render thread that a zero-delay Handler message starts. On its first
 * pass the loop reads the display size, decodes four flake bitmaps and scatters 80 particles, then
 * repeatedly clears the surface, draws every flake, advances it and posts the frame. IsRunning is
 * the shared stop flag, cleared by surfaceDestroyed, setStop and the Back key. surfaceDestroyed
 * then joins the thread before recycling bitmaps and resetting IsInit, so a new surface rebuilds
 * everything.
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
import com.alviria.nynn.weather.effect.particle.Snow;

import java.util.ArrayList;
import java.util.Random;

public class SnowStrongDayView extends SurfaceView implements SurfaceHolder.Callback,Runnable {

	private static final int ANIMATE_DURATION = 0;
	private static final int NUMOFPARTICLE = 80;
	/**
	 * Must equal the number of bitmaps LoadImage adds, because each particle's random index in [0,
	 * NUMOFSNOWBITMAP) selects from snowbitmapList when drawing.
	 */
	private static final int NUMOFSNOWBITMAP = 4;
	/**
	 * Base fall step in pixels per frame; addRandomParticle scales it by 1 to 2, so vertical
	 * speeds lie in [4, 8).
	 */
	private static final float SPEED_Y = 4.0f;
	private static Random random = new Random();
	private float screenWidth;
	private float screenHeiht;
	private int left;
	private int top;
	Thread thread;
	Bitmap bitmap_bg;
	private SurfaceHolder holder;
	private Canvas canvas = null;
	private ArrayList<Particle> particleList = new ArrayList<Particle>();
	private ArrayList<Bitmap> rainbitmapList = new ArrayList<Bitmap>();
	private ArrayList<Bitmap> snowbitmapList = new ArrayList<Bitmap>();
	/**
	 * Volatile because the UI thread clears it while the render thread polls it once per frame.
	 */
	public volatile boolean IsRunning = true;
	/**
	 * Set by init on the render thread and cleared by surfaceDestroyed only after that thread has
	 * been joined, so the next run reloads bitmaps and particles.
	 */
	public boolean IsInit = false;
	/**
	 * The message code is ignored; any message starts the render thread that surfaceCreated
	 * created, unless it is already alive.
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

	private boolean flag=true;

	public SnowStrongDayView(Context context) {
		super(context);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		holder=this.getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.rain_snow_bg);
	}

	public SnowStrongDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		holder=this.getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.rain_snow_bg);
	}

	public SnowStrongDayView(Context context, AttributeSet attrs, int defStyle) {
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
		// The whole display's pixel size, not the view's measured size, becomes the bounds for
		// spawning and respawning flakes.
		wm.getDefaultDisplay().getMetrics(dm);

		screenHeiht = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

	/*
	 * Image Load
	 */
	public void LoadImage() {
		// If decoding throws, the bitmaps decoded so far are recycled, the list is emptied and a
		// collection is requested before all four are decoded again; an exception from the retry
		// propagates out of init and run.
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
			// Positions use screenWidth and screenHeiht, so getViewSize must run first, as init
			// ensures. Example: draws of 0.25 and 0.5 give x speed 1 - 0.5 = 0.5 and y speed 4 ×
			// 1.5 = 6.
			particleList.add(new Snow(random.nextInt(NUMOFSNOWBITMAP),// bitmap
					                                                  // index
					random.nextFloat() * screenWidth,// x position
					random.nextFloat() * screenHeiht,// y position
					1 - (random.nextFloat() * 2),// x speed
					SPEED_Y * (1 + random.nextFloat())));// y speed
		}
	}

	/*
	 * Draw particles
	 */

	public void drawParticle(Canvas canvas) {
		Paint paint = new Paint();
		// CLEAR wipes the whole transparent surface so flakes from the previous frame do not
		// linger; the mode then returns to normal source-over blending for the bitmaps.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	    canvas.drawPaint(paint);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		for (int i = 0; i < particleList.size(); i++) {
			Particle p = particleList.get(i);
			// Flakes are drawn at their pre-move positions; run advances them only after this
			// call.
			canvas.drawBitmap(snowbitmapList.get(p._bitmapIndex), p.position().x,
					p.position().y, paint);
		}
	}

	/*
	 * Surface Create
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// A new Thread is made for every surface; it is started from mStartHandler rather than
		// here.
		thread = new Thread(this);
		IsRunning = true;
		// With ANIMATE_DURATION at 0, the start is queued for the Handler's next message pass
		// instead of running inline.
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
		// The thread is stopped and joined before recycling because the render loop draws from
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
		 // Only a thread still in the NEW state is started, so a second call, or a call after the
		 // Handler started it, just logs.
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
	 * Each pass sleeps 15 ms before posting, so a frame takes at least 15 ms. When lockCanvas
	 * returns null, nothing is drawn and the loop retries at once.
	 */
	public void run() {
		while (IsRunning) {
			if (!IsInit) {
				init(this.getContext());
			}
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
					// Posting in finally keeps the surface unlocked even when the sleep is
					// interrupted.
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}
	/**
	 * Back only clears the run flag; the thread is not joined here and the key still reaches the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IsRunning = false;
			
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * particle move
	 */

	private void particleMove(Particle particle) {
		// Only the right and bottom edges are tested; a flake past the left edge keeps falling
		// until it crosses the bottom, which it reaches because its y speed is positive.
		if (particle.position().x > screenWidth || particle.position().y > screenHeiht) {
			// After respawning at the top with a random x, the same call still applies this
			// frame's step.
			particle.position().y = 0;
			particle.position().x = random.nextFloat() * screenWidth;
		}

		particle.position().x += particle.speed().x;
		particle.position().y += particle.speed().y;
	}
}
