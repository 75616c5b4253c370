/*
 * Draws a transparent animation layer over a background drawable: twenty rain bitmaps fall down
 * the screen, and four lightning bolts grow a few points per frame on a repeating ten-second
 * timeline. When the surface is created a render thread is made, and a posted handler message
 * starts it. On its first frame the thread runs init, which measures the display, loads the
 * bitmaps, scatters the rain and builds the bolt point lists. Each later frame clears the surface,
 * draws at most one growing bolt, then draws and moves the rain. surfaceDestroyed clears
 * IsRunning, joins the thread, and only then recycles the bitmaps, which the next run reloads.
 */
package com.alviria.nynn.weather.effect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alviria.nynn.R;
import com.alviria.nynn.weather.effect.particle.Rain;

import java.util.ArrayList;
import java.util.Random;

public class ThunderRainDayView extends SurfaceView implements SurfaceHolder.Callback, Runnable{
	
	Thread thread;
	/**
	 * A zero delay still queues the start message, so the thread starts on a later pass of the
	 * handler's looper and not inside surfaceCreated itself.
	 */
	private static final int ANIMATE_DURATION = 0;
	private final static int NUMOFRAIN = 20;
	/**
	 * Bounds the random bitmap index chosen in addRandomPoint, so it must not exceed the five
	 * bitmaps LoadImage adds, or the lookup in drawRain goes out of range.
	 */
	private final static int NUMOFBITMAP = 5;
	private static Random random = new Random();
	private ArrayList<Rain> particleList = new ArrayList<Rain>();
	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
    /**
     * Volatile because setStop writes it on the thread that gets surface callbacks while the
     * render loop reads it on its own thread.
     */
    public volatile boolean IsRunning = true;	
	private SurfaceHolder holder;
	/**
	 * Full display size in pixels from DisplayMetrics, not the view's own size; it scales the rain
	 * spawn positions and sets where drops wrap.
	 */
	private float screenHeiht;
	private float screenWidth;
	/**
	 * Set once init has run on the render thread; it is never cleared, so a thread made for a
	 * recreated surface skips init.
	 */
	public boolean IsInit = false;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view; both message
	 * codes lead to the same start attempt.
	 */
	private Handler mStartHandler = new Handler() {  
        public void handleMessage(Message msg) {  
        	switch(msg.what){
        	case 0: 
        		break;
        	case 1: 
        		break;
        	}
        	if (thread != null) {
    			// isAlive is false before start and also after run has returned; surfaceCreated
    			// puts a fresh Thread in this field each time.
    			if (!thread.isAlive()) {
    				thread.start();
    				Log.e("AAA", "thread started...");
    			} else {
    				Log.e("AAA", "thread already started");
    			}
    		}
        }
	};
	
	public ThunderRainDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));		
		holder = getHolder();
		holder.addCallback(this);
		// The surface sits above the window in a transparent format, so wherever a frame is
		// cleared the background drawable set on the view shows through.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		setBackgroundResource(R.drawable.rain_snow_bg);
	}
	
	public ThunderRainDayView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));		
		holder = getHolder();
		holder.addCallback(this);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		setBackgroundResource(R.drawable.rain_snow_bg);
	}
	
	public ThunderRainDayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));		
		holder = getHolder();
		holder.addCallback(this);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		setBackgroundResource(R.drawable.rain_snow_bg);
	}
	
	/**
	 * Runs on the render thread before the first frame. getViewSize must come before
	 * addRandomPoint because drop positions are scaled by the screen size.
	 */
	public void init(Context context){
		getViewSize(context);
		LoadImage();
		mRainPaint.setAntiAlias(true);
		mRainPaint.setFilterBitmap(true);
		addRandomPoint();
		InitThunders();
		
		// The guard keeps the first cycle's start time; after that, only the reset at the end of
		// each cycle in run moves it.
		if(timestart == 0)timestart = System.currentTimeMillis();
		IsInit = true;
	}
	
	private void getViewSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager winManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		winManager.getDefaultDisplay().getMetrics(dm);
		screenHeiht = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}
	
	public void LoadImage(){
		try {
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain1));
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain2));
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain3));
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain4));
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain5));
		} catch (Exception e) {
			// After a failed decode, any bitmaps already loaded are recycled and the list cleared
			// before a single retry; an exception in the retry propagates to the caller.
			for (int i = 0; i < bitmapList.size(); i++) {
				if(bitmapList.get(i) != null && !bitmapList.get(i).isRecycled()) 
					bitmapList.get(i).recycle();
			}
			bitmapList.clear();
			System.gc();
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain1));
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain2));
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain3));
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain4));
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain5));
		}
	}
	
	private void addRandomPoint(){
		for (int i = 0; i < NUMOFRAIN; i++) {
			// Each drop gets a bitmap index in 0..4, a position anywhere on the screen and a
			// fourth argument in [35, 42); for example, a random draw of 0.5 gives 38.5.
			particleList.add(new Rain(random.nextInt(NUMOFBITMAP), random.nextFloat() * screenWidth, random.nextFloat() * screenHeiht, 35 + 7* random.nextFloat(), -1L));
		}
	}
	
	public void drawRain(Canvas canvas, Paint rainPaint){
		Rain p;
		for (int i = 0; i < particleList.size(); i++) {
			p = particleList.get(i); 
			// The position is the bitmap's top-left corner, and all drops share mRainPaint.
			canvas.drawBitmap(bitmapList.get(p._bitmapIndex), p.position().x,  p.position().y, rainPaint);
		}
	}
	
	private void RainDown(Rain p){
		// A drop leaves through the right or bottom edge and comes back at the top with a new
		// random x. This method never moves x, so the drop keeps its column until it wraps.
		if(p.position().x > screenWidth || p.position().y > screenHeiht){
			p.position().y = 0;
			p.position().x = random.nextFloat() * screenWidth;
		}
		// The step also applies right after a wrap, so a reset drop is first drawn at y equal to
		// its speed, not at 0.
		p.position().y += p.speed().y;	
	}
	
	/* surface part */
	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// A Thread can be started only once, so each surface creation makes a new one and sets
		// IsRunning again before the start message fires.
		thread = new Thread(this);
		IsRunning = true;
		mStartHandler.sendEmptyMessageDelayed(1, ANIMATE_DURATION);
		Log.e("AAA", "surfaceCreated...");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		Log.e("AAA", "surfaceDestroyed IsRunning = false");
		setStop();
		if(thread != null){
			try { 
				// Joining first means the loop has left its last frame and posted its canvas
				// before the bitmaps below are recycled, so drawRain never draws a recycled
				// bitmap.
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		for (int i = 0; i < bitmapList.size(); i++) {
			if(bitmapList.get(i) != null && !bitmapList.get(i).isRecycled()) 
				bitmapList.get(i).recycle();
		}
		bitmapList.clear();
		System.gc();
	}
	
	public void setStart(){
		if (thread != null) {
			// Starts the thread only while it is still NEW, so a call after the handler has
			// started it just logs.
			if (thread.getState() == Thread.State.NEW) {
				thread.start();
				Log.e("AAA", "thread started...");
			} else {
				Log.e("AAA", "thread already started");
			}
		}
	}

	public void setStop() {
		IsRunning = false;
	}
	
	public Paint mLighnitngColorPaint = new Paint();
	public Paint mLighnitngColorPaintBold = new Paint();
	public Paint mLighnitngGlowPaintBold = new Paint();
	public Paint mtempPaint = new Paint();
	private Paint mRainPaint = new Paint();
	/**
	 * Each bolt list is an ordered polyline built once by InitThunders; its index counts how many
	 * leading points the next frame draws, and its finished flag stops it until the cycle resets.
	 */
	private ArrayList<Point> thunder1 = new ArrayList<Point>();
	private final int LISTSIZE = 3;
	private int thunder1Index = 0;
	private boolean thunder1finished = false;
	private ArrayList<Point> thunder2 = new ArrayList<Point>();
	private int thunder2Index = 0;
	private boolean thunder2finished = false;
	private ArrayList<Point> thunder3 = new ArrayList<Point>();
	private int thunder3Index = 0;
	private boolean thunder3finished = false;
	private ArrayList<Point> thunder4 = new ArrayList<Point>();
	private int thunder4Index = 0;
	private boolean thunder4finished = false;
	/**
	 * Start of the current lightning cycle; the bolts begin 1, 3, 5 and 7 seconds after it.
	 */
	private long timestart = 0;
	private int left;
	private int top;
	private boolean flag = true;
	@Override
	public void run() {
		while (IsRunning) {
			if(!IsInit)init(getContext());
			// surfaceDestroyed drops the recycled bitmaps; only they reload, as init runs once.
			if(bitmapList.isEmpty())LoadImage();
			Canvas c = null;
			// The whole frame, including the sleep, runs while holding this view's monitor and the
			// locked canvas.
			synchronized(this) {
				try {
					c = holder.lockCanvas();
					if (c != null) {
						// clear the previous frame
						mLighnitngColorPaint.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.CLEAR));
						c.drawPaint(mLighnitngColorPaint);
						// The paint must go back to SRC_OVER because it also strokes the bolt
						// below; left in CLEAR, it would erase the stroke.
						mLighnitngColorPaint.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.SRC_OVER));

						mLighnitngColorPaintBold.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.CLEAR));
						c.drawPaint(mLighnitngColorPaintBold);
						mLighnitngColorPaintBold.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.SRC_OVER));

						mLighnitngGlowPaintBold.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.CLEAR));
						c.drawPaint(mLighnitngGlowPaintBold);
						mLighnitngGlowPaintBold.setXfermode(new PorterDuffXfermode(
								PorterDuff.Mode.SRC_OVER));
						
						// At most one bolt branch runs per frame, in order. For example, at 4000
						// ms with bolt 1 finished, the first test fails, and bolt 2 grows because
						// 4000 > 3000.
						if(!thunder1finished && (System.currentTimeMillis() - timestart) > 1000){
							Log.e("AAA", "thunder1Index:" + thunder1Index);
							Path path = new Path();//前景
						    // Only the first thunder1Index points go into the path, so on the
						    // first frame, with index 0, the path is empty and nothing shows.
						    for (int i = 0; i < thunder1Index; i++) {
						    	if(i == 0)
						    		path.moveTo(thunder1.get(i).x, thunder1.get(i).y);
						    	else
						    		path.lineTo(thunder1.get(i).x, thunder1.get(i).y);
							}
							// Layers are stroked from widest and blurriest to thinnest, so the
							// sharp white core stays on top of the two blurred halos.
							c.drawPath(path, mtempPaint);
						    c.drawPath(path, mLighnitngGlowPaintBold);
						    c.drawPath(path, mLighnitngColorPaintBold);
						    c.drawPath(path, mLighnitngColorPaint);
						    // The bolt grows by 20 points a frame; a 129-point list draws prefixes
						    // of 0, 20, ..., 120 over seven frames and then is marked finished.
						    // Each frame is cleared, so a finished bolt disappears.
						    thunder1Index += 20;
						    if(thunder1Index >= thunder1.size()){
						    	thunder1finished = true;
						    	thunder1Index = 0;
						    }
						}else
						if(!thunder2finished && (System.currentTimeMillis() - timestart) > 3000){
							Log.e("AAA", "thunder2Index:" + thunder2Index);
							Path path = new Path();//前景
						    for (int i = 0; i < thunder2Index; i++) {
						    	if(i == 0)
						    		path.moveTo(thunder2.get(i).x, thunder2.get(i).y);
						    	else
						    		path.lineTo(thunder2.get(i).x, thunder2.get(i).y);
							}
						    c.drawPath(path, mtempPaint);
						    c.drawPath(path, mLighnitngGlowPaintBold);
						    c.drawPath(path, mLighnitngColorPaintBold);
						    c.drawPath(path, mLighnitngColorPaint);
						    thunder2Index += 20;
						    if(thunder2Index >= thunder2.size()){
						    	thunder2finished = true;
						    	thunder2Index = 0;
						    }
						}else
						if(!thunder3finished && (System.currentTimeMillis() - timestart) > 5000){
							Log.e("AAA", "thunder3Index:" + thunder3Index);
							Path path = new Path();//前景
						    for (int i = 0; i < thunder3Index; i++) {
						    	if(i == 0)
						    		path.moveTo(thunder3.get(i).x, thunder3.get(i).y);
						    	else
						    		path.lineTo(thunder3.get(i).x, thunder3.get(i).y);
							}
						    c.drawPath(path, mtempPaint);
						    c.drawPath(path, mLighnitngGlowPaintBold);
						    c.drawPath(path, mLighnitngColorPaintBold);
						    c.drawPath(path, mLighnitngColorPaint);
						    thunder3Index += 20;
						    if(thunder3Index >= thunder3.size()){
						    	thunder3finished = true;
						    	thunder3Index = 0;
						    }
						}else
						if(!thunder4finished && (System.currentTimeMillis() - timestart) > 7000){
							Log.e("AAA", "thunder4Index:" + thunder4Index);
							Path path = new Path();//前景
						    for (int i = 0; i < thunder4Index; i++) {
						    	if(i == 0)
						    		path.moveTo(thunder4.get(i).x, thunder4.get(i).y);
						    	else
						    		path.lineTo(thunder4.get(i).x, thunder4.get(i).y);
							}
						    c.drawPath(path, mtempPaint);
						    c.drawPath(path, mLighnitngGlowPaintBold);
						    c.drawPath(path, mLighnitngColorPaintBold);
						    c.drawPath(path, mLighnitngColorPaint);
						    thunder4Index += 20;
						    if(thunder4Index >= thunder4.size()){
						    	thunder4finished = true;
						    	thunder4Index = 0;
						    }
						}else 
						if(((System.currentTimeMillis() - timestart) > 10000)){
							timestart = System.currentTimeMillis();
							thunder1finished = false;
							thunder2finished = false;
							thunder3finished = false;
							thunder4finished = false;
						}
						// Rain is drawn after the lightning, so drops appear in front of the bolt.
						drawRain(c, mRainPaint);
	                	Rain p;
	                	for (int i = 0; i < particleList.size(); i++) {
	                		p = particleList.get(i);
	                		RainDown(p);
	        			}
						// The sleep happens before the finally block posts the canvas, so each
						// frame reaches the screen about 15 ms after drawing; an interrupt is
						// logged and the loop continues.
						Thread.sleep(15);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					if (c != null) {
						// Posting in finally keeps the surface from staying locked if the frame is
						// interrupted.
						holder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}
	
	/**
	 * Non-static inner class holding one bolt vertex in screen pixels.
	 */
	class Point{
		public Point(float mX, float mY) {
			super();
			this.x = mX;
			this.y = mY;
		}
		float x;
		float y;
	}
	
	/**
	 * Sets up the four stroke paints and builds, prunes and logs the four bolt polylines. The bolt
	 * coordinates are fixed pixels and are not scaled to the screen.
	 */
	private void InitThunders(){
		mLighnitngColorPaint.setAntiAlias(true);
        mLighnitngColorPaint.setDither(true);
        mLighnitngColorPaint.setColor(Color.argb(255, 255, 255, 255));
        mLighnitngColorPaint.setStrokeWidth(3);
        mLighnitngColorPaint.setStyle(Paint.Style.STROKE);
        mLighnitngColorPaint.setStrokeJoin(Paint.Join.ROUND);
        mLighnitngColorPaint.setStrokeCap(Paint.Cap.ROUND);

        mLighnitngColorPaintBold.setAntiAlias(true);
        mLighnitngColorPaintBold.setDither(true);
        mLighnitngColorPaintBold.setColor(Color.argb(180, 255, 255, 255));
        mLighnitngColorPaintBold.setStrokeWidth(5);
        mLighnitngColorPaintBold.setStyle(Paint.Style.STROKE);
        mLighnitngColorPaintBold.setStrokeJoin(Paint.Join.ROUND);
        mLighnitngColorPaintBold.setStrokeCap(Paint.Cap.ROUND);

        // set copies every setting of the bold paint. setAlpha must follow setColor, because a
        // six-digit parsed color is fully opaque and setColor would overwrite an earlier alpha.
        mLighnitngGlowPaintBold.set(mLighnitngColorPaintBold);
        mLighnitngGlowPaintBold.setColor(Color.parseColor("#6669FD"));
        mLighnitngGlowPaintBold.setAlpha(150);
        mLighnitngGlowPaintBold.setStrokeWidth(50);


        mLighnitngGlowPaintBold.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL));

        mtempPaint.set(mLighnitngColorPaintBold);
        mtempPaint.setColor(Color.parseColor("#6973BD"));
        mtempPaint.setStrokeWidth(50);

        mtempPaint.setMaskFilter(new BlurMaskFilter(100, BlurMaskFilter.Blur.NORMAL));
        
        // Starting from iteration 300, the halving goes 300, 150, 75, 37, 18, 9, 4, so seven
        // levels split and 128 calls at 2 add their two endpoints, for 256 points. Neighbouring
        // segments share an endpoint, so the pruning below removes at least the 127 repeats,
        // leaving about 129 points.
        InitPointList(100, 0, 600, 1900, 300, thunder1);
        // drop points that share an x or y with the previous point
        for (int i = thunder1.size() - 1; i >= 0; i--) {
        	// Index 0 has no predecessor; removing from the end keeps the earlier indices valid.
        	if(i == 0)break;
        	Point npoint = thunder1.get(i);
        	Point ppoint = thunder1.get(i - 1);
		    if(npoint.x == ppoint.x){
		    	thunder1.remove(i);
		    }else if(npoint.y == ppoint.y){
		    	thunder1.remove(i);
		    }
		}
        
        Log.e("AAA", "thunder1 begin :" + thunder1.size());
        for (int i = 0; i < thunder1.size(); i++) {
        	Log.e("AAA", "(" + thunder1.get(i).x + "," + thunder1.get(i).y + ")");
		}
        Log.e("AAA", "thunder1 end");
        
        // Bolts 2 to 4 repeat the same build, prune and log steps with their own endpoints.
        InitPointList(100, 0, 700, 1800, 300, thunder2);
        for (int i = thunder2.size() - 1; i >= 0; i--) {
        	if(i == 0)break;
        	Point npoint = thunder2.get(i);
        	Point ppoint = thunder2.get(i - 1);
		    if(npoint.x == ppoint.x){
		    	thunder2.remove(i);
		    }else if(npoint.y == ppoint.y){
		    	thunder2.remove(i);
		    }
		}
        
        Log.e("AAA", "thunder2 begin :" + thunder2.size());
        for (int i = 0; i < thunder2.size(); i++) {
        	Log.e("AAA", "(" + thunder2.get(i).x + "," + thunder2.get(i).y + ")");
		}
        Log.e("AAA", "thunder2 end");
        
        InitPointList(500, 0, 900, 1900, 300, thunder3);
        for (int i = thunder3.size() - 1; i >= 0; i--) {
        	if(i == 0)break;
        	Point npoint = thunder3.get(i);
        	Point ppoint = thunder3.get(i - 1);
		    if(npoint.x == ppoint.x){
		    	thunder3.remove(i);
		    }else if(npoint.y == ppoint.y){
		    	thunder3.remove(i);
		    }
		}
        
        Log.e("AAA", "thunder3 begin :" + thunder3.size());
        for (int i = 0; i < thunder3.size(); i++) {
        	Log.e("AAA", "(" + thunder3.get(i).x + "," + thunder3.get(i).y + ")");
		}
        Log.e("AAA", "thunder3 end");
        
        InitPointList(600, 0, 800, 1900, 300, thunder4);
        for (int i = thunder4.size() - 1; i >= 0; i--) {
        	if(i == 0)break;
        	Point npoint = thunder4.get(i);
        	Point ppoint = thunder4.get(i - 1);
		    if(npoint.x == ppoint.x){
		    	thunder4.remove(i);
		    }else if(npoint.y == ppoint.y){
		    	thunder4.remove(i);
		    }
		}
        
        Log.e("AAA", "thunder4 begin :" + thunder4.size());
        for (int i = 0; i < thunder4.size(); i++) {
        	Log.e("AAA", "(" + thunder4.get(i).x + "," + thunder4.get(i).y + ")");
		}
        Log.e("AAA", "thunder4 end");
	}
	
	// recursive midpoint displacement: splits the segment at a randomly shifted midpoint
	public void InitPointList(float mX1, float mY1, float mX2, float mY2, int iteration, ArrayList<Point> thunder){
		Random rng = new Random();
		// Base case: the segment is added as two points, and the next segment repeats its end
		// point as its own start.
		if (iteration < 3) {
            thunder.add(new Point(mX1, mY1));
            thunder.add(new Point(mX2, mY2));
        } else {
            float midX = (mX2 + mX1) / 2;
            float midY = (mY2 + mY1) / 2;

            // 1 - 2 * nextFloat lies in (-1, 1], so the midpoint moves by at most the current
            // iteration in each axis, and the jitter halves at each level.
            midX += (1 - (2 * rng.nextFloat())) * iteration;
            midY += (1 - (2 * rng.nextFloat())) * iteration;
            // The left half is built before the right, so points are added in path order from the
            // first endpoint to the second.
            InitPointList(mX1, mY1, midX, midY, iteration / 2, thunder);
            InitPointList(midX, midY, mX2, mY2, iteration / 2, thunder);
        }
	}
}
