/*
 * Animates a clear-day scene on a transparent SurfaceView kept above its window: a ray bitmap
 * rocking about a fixed pivot, and twelve halo sprites that slide diagonally and reverse on a
 * timer. surfaceCreated makes a render thread that mStartHandler starts. On its first pass, run
 * calls init, which reads display metrics, decodes the bitmaps, fills pointList and builds the
 * halos from it. Each frame clears the surface, draws the ray and then the halos, and then moves
 * the halos. surfaceDestroyed stops and joins the thread, recycles the bitmaps and empties both
 * lists for the next init.
 */
package com.alviria.nynn.weather.effect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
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
import com.alviria.nynn.weather.effect.particle.Halo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class ClearDayView extends SurfaceView implements SurfaceHolder.Callback, Runnable{
	private long timestart = 0;
	private static final int ANIMATE_DURATION = 0;
	private static final int NUMOFHALO = 12;
	/**
	 * There are fourteen slots, but LoadImage fills only indices 0 to 11; the null slots are
	 * skipped when recycling.
	 */
	private static final int NUMOFBITMAP = 14;
	private static final int RAY_POSITION_X = -253;
	private static final int RAY_POSITION_Y = -177;
	private static final float DEGREE = -1.0f;
	private static final float DELTA = 0.1f;
	/**
	 * The value is negative, so halos first move up and to the left; the vertical speed is derived
	 * from it too.
	 */
	private static final float SPEED_X = -0.8f;
	/**
	 * 1920/1080 is about 1.78, so the base vertical speed is -0.8 * 1.78, about -1.42 px per
	 * frame.
	 */
	private static final float FACTOR = (1920f/1080f);
	/**
	 * Milliseconds between velocity flips in run; the flips keep each halo sliding back and forth
	 * along one line.
	 */
	private static final int MOVTIME = 2000;
	private ArrayList<Point> pointList = new ArrayList<Point>();
	private float screenWidth;
	private float screenHeiht;
	private static Random random = new Random();
	private ArrayList<Halo> particleList = new ArrayList<Halo>();
	private int left;
	private int top;
	
	Bitmap bitmap_list[] = new Bitmap[NUMOFBITMAP];
	Bitmap raylight = null;
	Bitmap raylight2 = null;
	
	private SurfaceHolder holder;
	Thread thread = null;
	public volatile boolean IsRunning = true;
	public boolean IsInit = false;
	
	/**
	 * These are static, so the ray's swing state is shared by every instance and survives
	 * re-creation of the surface.
	 */
	private static float degree = DEGREE;
	private static float delta = DELTA;
	/**
	 * The bounds are checked before each 0.1 step, so the angle overshoots each bound by up to one
	 * step, reaching about 5.1 and -6.1.
	 */
	private static final float MAXDEGREE = 5.0F;
	private static final float MINDEGREE = -6.0F;
	
	private boolean flag = true;
	/**
	 * Runs on the looper the handler was created on. The message code is ignored, and the thread
	 * is started only if it exists and is not alive.
	 */
	private Handler mStartHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what)
			{
				case 0:
					break;
				case 1:
					break;
			}
			
			if (thread != null){
				if (!thread.isAlive()){
					thread.start();
					Log.e("AAA","thread started...");
				}else{
					Log.e("AAA","thread already started");
				}
			}
		}
	};
	
	/**
	 * Each constructor repeats this setup: it registers for surface callbacks, raises the surface
	 * above the window with a transparent format, and sets raylight2 as the background.
	 */
	public ClearDayView(Context context) {
		super(context);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		holder = this.getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.raylight2);
	}
	
	public ClearDayView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		holder = this.getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.raylight2);
	}
	
	public ClearDayView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		holder = this.getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.raylight2);
	}
	
	/**
	 * Order matters: the screen size comes first, and LoadImage fills pointList before
	 * addRandomHalo reads twelve entries from it.
	 */
	public void init(Context context) {
		android.util.Log.e("AAA", "ClearDayView init");
		getViewSize(context);
		LoadImage();
		this.addRandomHalo();
		// timestart is set only on the first init. After the surface is recreated the old value
		// stays, so the first frame may flip velocities at once.
		if (timestart == 0){
			timestart = System.currentTimeMillis();
		}
		IsInit = true;
	}
	
	private void getViewSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wmManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);  
		wmManager.getDefaultDisplay().getMetrics( dm);
		this.screenHeiht = dm.heightPixels;  
		this.screenWidth = dm.widthPixels;
	}
	
	/**
	 * If any decode throws, the catch recycles what was decoded, asks for a GC and decodes
	 * everything once more; an exception in that second try reaches the caller. Points are
	 * appended on each call, so pointList grows unless surfaceDestroyed has cleared it.
	 */
	public void LoadImage(){
		try{
			InputStream is = this.getResources().openRawResource(R.drawable.raylight); 
			BitmapFactory.Options   options   =   new   BitmapFactory.Options(); 
			options.inJustDecodeBounds = false;  
		    options.inSampleSize = 1;
			this.raylight =   BitmapFactory.decodeStream(is, null, options);
			// A null result from decodeStream throws here, which sends control to the retry in the
			// catch.
			android.util.Log.e("AAA", "raylight widht:" + raylight.getWidth() + " height:" + raylight.getHeight());
	        this.bitmap_list[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday1);
	        this.bitmap_list[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday2);
	        this.bitmap_list[2] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday3);
	        this.bitmap_list[3] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday4);
	        this.bitmap_list[4] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday5);
	        this.bitmap_list[5] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday6);
	        this.bitmap_list[6] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday7);
	        this.bitmap_list[7] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday8);
	        this.bitmap_list[8] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday9);
	        this.bitmap_list[9] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday10);
	        this.bitmap_list[10] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday11);
	        this.bitmap_list[11] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday12);
		}catch (Exception ex){
			for (int i =0;i <bitmap_list.length;i++)
			{
				if (bitmap_list[i] != null)
				{
					if (!bitmap_list[i].isRecycled())
					{
						bitmap_list[i].recycle();
					}
				}
			}
			if (raylight != null){
				if (!raylight.isRecycled()){
					raylight.recycle();
				}
			}
			System.gc();
			InputStream is = this.getResources().openRawResource(R.drawable.raylight); 
			BitmapFactory.Options   options   =   new   BitmapFactory.Options(); 
			options.inJustDecodeBounds = false;  
		    options.inSampleSize = 1;
			this.raylight =   BitmapFactory.decodeStream(is, null, options);
			android.util.Log.e("AAA", "raylight widht:" + raylight.getWidth() + " height:" + raylight.getHeight());
	        this.bitmap_list[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday1);
	        this.bitmap_list[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday2);
	        this.bitmap_list[2] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday3);
	        this.bitmap_list[3] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday4);
	        this.bitmap_list[4] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday5);
	        this.bitmap_list[5] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday6);
	        this.bitmap_list[6] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday7);
	        this.bitmap_list[7] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday8);
	        this.bitmap_list[8] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday9);
	        this.bitmap_list[9] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday10);
	        this.bitmap_list[10] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday11);
	        this.bitmap_list[11] = BitmapFactory.decodeResource(this.getResources(), R.drawable.clearday12);
		}
		
		//1
		pointList.add(new Point(0,0));
		//2
		pointList.add(new Point(137,339));
		//3
		pointList.add(new Point(397,755));
		//4
		pointList.add(new Point(971,1763));
		//5
		pointList.add(new Point(84,186));
		//6
		pointList.add(new Point(118,240));
		//7
		pointList.add(new Point(144,278));
		//8
		pointList.add(new Point(360,653));
		//9
		pointList.add(new Point(555,1001));
		//10
		pointList.add(new Point(661,1185));
		//11
		pointList.add(new Point(713,1271));
		//12
		pointList.add(new Point(888,1586));
	}
	
	/**
	 * The pivot is (-684, -1038), far above and to the left of the surface, so a few degrees sweep
	 * the ray across a wide arc. restore keeps the halos drawn next unrotated.
	 */
	private void drawRaylight(Canvas canvas,Paint paint ){
		canvas.save();
		canvas.rotate(degree,(-1920 + 1236),(-1920 +882));
		canvas.drawBitmap(this.raylight, RAY_POSITION_X, RAY_POSITION_Y, paint);
		canvas.restore();
		
		// swing the ray back and forth between MINDEGREE and MAXDEGREE
		if (degree > MAXDEGREE)
		{
			delta = -DELTA;
		}else if (degree < MINDEGREE){
			delta = DELTA;
		}
		degree += delta;
	}
	
	/**
	 * Each factor random.nextFloat() + 1 lies in [1, 2), so the x speed falls in (-1.6, -0.8] and
	 * the y speed in about (-2.84, -1.42] px per frame. The method appends without clearing and
	 * needs at least twelve points in pointList.
	 */
	public void addRandomHalo() {
		for (int i = 0; i < NUMOFHALO; i++) {
	        this.particleList.add(new Halo(i,this.pointList.get(i).x,this.pointList.get(i).y,this.SPEED_X*(random.nextFloat()+1),(this.SPEED_X*FACTOR)*(random.nextFloat()+1)));
		}
	}
	
	public void drawHalo(Canvas canvas,Paint paint) {
		for (int i = 0; i < this.particleList.size(); i++) {
			Halo HaloParticle = this.particleList.get(i);
			canvas.drawBitmap(this.bitmap_list[HaloParticle._bitmapIndex], HaloParticle.position().x, HaloParticle.position().y, paint);
		}
	}
	
	private void HaloDown(Halo p) {
		p.position().x = p.position().x + p.speed().x;
		p.position().y = p.position().y + p.speed().y;
	}
	
	/**
	 * A new Thread is made each time because a Java Thread can be started only once.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		android.util.Log.e("AAA", "surfaceCreated");
		thread = new Thread(this);
		IsRunning = true;
		mStartHandler.sendEmptyMessageDelayed(1, ANIMATE_DURATION);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	/**
	 * Joining before recycling lets drawing finish before the bitmaps go away. Clearing the lists
	 * and IsInit makes the next run rebuild them through init instead of appending to the old
	 * ones.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		android.util.Log.e("AAA", "surfaceDestroyed IsRunning = false");
		setStop();
		if (thread != null){
			try {
				thread.join();
			}catch (InterruptedException e) {
			    e.printStackTrace();
			}
		}
		
		for (int i =0;i <bitmap_list.length;i++)
		{
			if (bitmap_list[i] != null)
			{
				if (!bitmap_list[i].isRecycled())
				{
					bitmap_list[i].recycle();
				}
			}
		}
		if (raylight != null){
			if (!raylight.isRecycled()){
				raylight.recycle();
			}
		}
		pointList.clear();
		particleList.clear();
		IsInit = false;
		System.gc();
	}

	/**
	 * Initialises lazily on the render thread, then draws and steps one frame while holding this
	 * view's monitor. There is no sleep, so pacing comes from lockCanvas and the drawing itself.
	 */
	public void run() {
		while (IsRunning) {
			if (!IsInit){
				init(this.getContext());
				IsInit = true;
			}
			Canvas canvas = null;
			synchronized (this){
				try {
					
					// lockCanvas returns null when the surface is not ready; that pass then draws
					// nothing and the loop tries again.
					canvas = this.holder.lockCanvas();
		            if (canvas != null)
		            {
		            	
		            	Paint paint = new Paint();
		            	paint.setAntiAlias(true);
		            	paint.setFilterBitmap(true);
		            	
		            	// CLEAR sets every pixel to transparent, which wipes the previous frame;
		            	// SRC_OVER then restores normal blending.
		            	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); 
		            	
		            	canvas.drawPaint(paint);
		            	
		            	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)); 
		            	
		            	this.drawRaylight(canvas,paint);
		            	this.drawHalo(canvas,paint);
		            	long currentime = System.currentTimeMillis();
		            	
		            	// Example: timestart 10000 and now 12001 give a gap of 2001, which exceeds
		            	// 2000. All velocities are negated and timestart is reset, so the halos
		            	// retrace their path.
		            	if (currentime - timestart > MOVTIME)
		            	{
		            		for (int i = 0; i < this.particleList.size(); i++) {
		            			Halo p = this.particleList.get(i);
		            			p.speed().x = -p.speed().x;
		            			p.speed().y = -p.speed().y;
		            		}
		            		timestart = System.currentTimeMillis();
		            	}
		            	
		            	
		            	// Moving after drawing means the first frame shows the start points.
		            	for (int i = 0; i < this.particleList.size(); i++) {
		            		Halo p = this.particleList.get(i);
							this.HaloDown(p);
						}
		            }
				}finally {
					if (canvas != null){
		            	this.holder.unlockCanvasAndPost(canvas);
		            }
				}
			}
		}
	}

	/**
	 * Only ends the render loop. The event still reaches the superclass, and the bitmaps stay
	 * allocated until surfaceDestroyed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		/**
		 * 当按下back键的时候
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IsRunning = false;
		}
		return super.onKeyDown(keyCode, msg);
	}
	
	/**
	 * Starts the thread only when it has not been started yet.
	 */
	public void setStart() {
		if (thread != null){
			if (thread.getState() == Thread.State.NEW){
				thread.start();
				Log.e("AAA","thread started...");
			}else{
				Log.e("AAA","thread already started");
			}
		}
	}
	
	/**
	 * Only clears the flag; the loop ends after its current pass, and nothing is joined or
	 * released here.
	 */
	public void setStop() {
		IsRunning = false;
	}

}
