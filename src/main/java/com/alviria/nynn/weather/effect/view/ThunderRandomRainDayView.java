/*
 * Animates rain with repeating lightning on a transparent SurfaceView, drawing from a worker
 * thread that runs this class's run loop. Each surface creation makes a new thread and posts a
 * message whose handler starts it. On its first pass the loop calls init, which reads the display
 * size, decodes five drop bitmaps, scatters twenty drops, sets up paints and precomputes four
 * jagged bolt point lists. Each frame clears the canvas, grows at most one bolt by twenty points
 * on a ten-second cycle, then draws and moves the drops. Surface destruction stops the loop, joins
 * the thread and recycles the bitmaps, which the next run reloads.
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

public class ThunderRandomRainDayView extends SurfaceView implements SurfaceHolder.Callback, Runnable{

	/**
	 * Delay in milliseconds for the start message; zero still defers the start until after
	 * surfaceCreated returns, because the message passes through the handler's queue.
	 */
	private static final int ANIMATE_DURATION = 0;
	/**
	 * Minimum drop lifetime in milliseconds; addRandomParticle adds up to 999 more, so a drop
	 * expires 1000 to 1999 ms after creation, though RainDown only removes it once it has also
	 * left the screen.
	 */
	private static final long LIFE = 1000;
	/**
	 * Must match the five bitmaps LoadImage decodes, because drop bitmap indexes come from
	 * random.nextInt of this value, giving 0 to 4.
	 */
	private static final int NUMOFBITMAP = 5;
	/**
	 * Drops per batch; a new batch is only added once the list is empty.
	 */
	private static final int NUMOFRAIN = 20;
	private ArrayList<Rain> particleList = new ArrayList<Rain>();
	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
	
	private static Random random = new Random();
	
	private float screenHeiht;
	private float screenWidth;
	/**
	 * Replaced on every surfaceCreated, since a Java thread can be started only once.
	 */
	Thread thread;
	
	private SurfaceHolder holder;
	
	/**
	 * Volatile because setStop writes it from the surface callback while the render thread reads
	 * it on every iteration.
	 */
	public volatile boolean IsRunning = true;
	/**
	 * Set at the end of init and never reset, so init runs once and later surfaces reuse the same
	 * drops and bolt lists.
	 */
	public boolean IsInit = false;
	
	/**
	 * Built without a Looper argument, so it binds to the thread that creates the view; both
	 * message codes fall through to the same start attempt, made only when the thread is not
	 * alive.
	 */
	private Handler mStartHandler=new Handler(){
    	public void handleMessage(Message msg){
    		switch(msg.what){
    		case 0:
    			break;
    		case 1:
    			break;
    		}
    		if(thread != null){
				if(!thread.isAlive()){
					thread.start();
					 Log.e("AAA", "thread started...");
				}
				else
				{
					 Log.e("AAA", "thread already started");
				}
			}
    	}
    };
    
    
    private int top ;
	private int left ;
	private boolean flag = true ;
	private final int LISTSIZE = 3 ;
	
	/**
	 * Each bolt has a point list built once, an index counting how many leading points the current
	 * frame draws, and a finished flag that the ten-second cycle in run clears.
	 */
	private ArrayList<Point> thunder1 = new ArrayList<Point>();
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
	 * Start of the current bolt cycle; bolts one to four become eligible 1, 3, 5 and 7 seconds
	 * after it. Zero means init has not set it yet.
	 */
	private long timestart = 0;
	
	public Paint mLighnitngColorPaint = new Paint();
    public Paint mLighnitngColorPaintBold = new Paint();
    public Paint mLighnitngGlowPaintBold = new Paint();
    public Paint mtempPaint = new Paint();

    private Paint mRainPaint = new Paint();
   
	
	/**
	 * Fills the parent, registers for surface callbacks and puts the surface above the window with
	 * a transparent format, so pixels cleared each frame are see-through.
	 */
	public ThunderRandomRainDayView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		holder = getHolder();
		holder.addCallback(this);
		
		//背景为透明
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		
		setBackgroundResource(R.drawable.rain_snow_bg);
	}

	/**
	 * Same setup as the one-argument constructor.
	 */
	public ThunderRandomRainDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		holder = getHolder();
		holder.addCallback(this);
		
		//背景为透明
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		
		setBackgroundResource(R.drawable.rain_snow_bg);
	}

	/**
	 * Same setup as the one-argument constructor.
	 */
	public ThunderRandomRainDayView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		holder = getHolder();
		holder.addCallback(this);
		
		//背景为透明
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		
		setBackgroundResource(R.drawable.rain_snow_bg);
	}
	
	/**
	 * Must run before the first frame: drop placement needs the screen size, and drawing needs the
	 * bitmaps, paints and bolt lists. It is called on the render thread from run, and timestart is
	 * set only while still zero.
	 */
	public void init(Context context)
	{
		getViewSize(context);
		LoadImage();
		addRandomParticle();
		InitPaint();
		InitThunders();
		
		if(timestart == 0)
		{
			timestart = System.currentTimeMillis();
		}
		IsInit = true;
	}
	
	
	/**
	 * Uses the whole display's pixel size, not the view's measured size; drops spawn and wrap
	 * within these bounds.
	 */
	@SuppressWarnings("deprecation")
	private void getViewSize( Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		
        WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
        wm.getDefaultDisplay().getMetrics( dm );
		screenHeiht = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}
	
	/**
	 * Appends the five bitmaps in order, so index k in bitmapList is drop bitmap k. If any decode
	 * throws an Exception, the bitmaps already added are recycled and removed, and all five are
	 * decoded once more; a second failure propagates to the caller.
	 */
	@SuppressWarnings("unused")
	public void LoadImage()
	{
		try {
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain1));
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain2));
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain3));
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain4));
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain5));
		} catch (Exception e) {
			for(int i = 0; i < bitmapList.size(); i++)
			{
			    if (bitmapList.get(i) != null && !bitmapList.get(i).isRecycled())
			    {
			    	bitmapList.get(i).recycle();
			    }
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
	
	
	/**
	 * Each drop gets a random bitmap index, a position anywhere on screen, a third value in [35,
	 * 42) and an expiry time. For example, random floats of 0.5 and 0.25 on a 1080 by 1920 display
	 * place a drop at (540, 480).
	 */
	private void addRandomParticle(){
		for(int i = 0; i < NUMOFRAIN; i ++)
		{
			Rain rain = new Rain(random.nextInt(NUMOFBITMAP), random.nextFloat() * screenWidth, 
					 random.nextFloat() * screenHeiht, 35  + random.nextFloat() * 7, System.currentTimeMillis() + LIFE + random.nextInt(1000));
			particleList.add(rain);
		}
	}
	
	/**
	 * Draws each bitmap with its top-left corner at the drop's position; each drop's index must be
	 * below bitmapList.size(), which holds while all five bitmaps are loaded.
	 */
	public void drawRain(Canvas canvas,Paint paint)
	{
		for(int i = 0; i < particleList.size(); i++){
			Rain rain =  particleList.get(i);
			canvas.drawBitmap(bitmapList.get(rain._bitmapIndex), rain.position().x, rain.position().y, paint);
		}
	}
	
	/**
	 * A drop past the right or bottom edge is removed if its expiry time has passed, otherwise it
	 * wraps to the top at a new random x. It then moves down by its speed's y value, so a wrapped
	 * drop begins one step below the top.
	 */
	private void RainDown(Rain rain){
		if(rain.position().x > screenWidth || rain.position().y > screenHeiht)
		{
			if(System.currentTimeMillis() > rain._life){
				particleList.remove(rain);
				return;
			}
			rain.position().y = 0;
			rain.position().x = random.nextFloat() * screenWidth ;
			
			
		}
		rain.position().y += rain.speed().y ;
	}
	
	/**
	 * Builds three lightning layers: an opaque white core of width 3, a semi-transparent white
	 * stroke of width 5, and a wide blurred blue glow.
	 */
	private void InitPaint()
	{
		mRainPaint.setAntiAlias(true);
		mRainPaint.setFilterBitmap(true);
		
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

		  // set copies every attribute of the bold paint, including round joins and caps, so only
		  // colour, alpha, width and blur are overridden.
		  mLighnitngGlowPaintBold.set(mLighnitngColorPaintBold);
		  mLighnitngGlowPaintBold.setColor(Color.parseColor("#6669FD"));
		  // Alpha is applied after the colour because setColor replaces the alpha with the
		  // colour's own.
		  mLighnitngGlowPaintBold.setAlpha(80);
		  mLighnitngGlowPaintBold.setStrokeWidth(50);
		  mLighnitngGlowPaintBold.setMaskFilter(new BlurMaskFilter(50, BlurMaskFilter.Blur.NORMAL));
		  
		  mtempPaint.set(mLighnitngColorPaintBold);
		  mtempPaint.setColor(Color.parseColor("#6973BD"));
		  mtempPaint.setStrokeWidth(50);
		  mtempPaint.setMaskFilter(new BlurMaskFilter(100, BlurMaskFilter.Blur.NORMAL));
	}
	
	
	/**
	 * Builds the four bolts from fixed pixel endpoints, not scaled to the display, all with
	 * displacement 300. Each list then gets the same backward pass, which drops a point whose x or
	 * y equals the previous point's and so removes the endpoint shared by adjacent segments.
	 */
	private void InitThunders()
	{
		//thunder one
		 InitPointList(100,0,600,1900,300,thunder1);
		 // The loop stops at i equal to 1 because each point is compared with the one before;
		 // walking backward keeps lower indexes valid after a removal. Of the 256 generated
		 // points, about 129 usually remain.
		 for(int i = thunder1.size()-1;i >=0 && i != 0;i--)
		 {
			 Point npoint = thunder1.get(i);
			 Point ppoint = thunder1.get(i-1);
			 if(npoint.x == ppoint.x || npoint.y == ppoint.y)
			 {
				 thunder1.remove(i);
			 }
		 }
		 Log.e("AAA","thunder1 begin :" + thunder1.size());
	     for(int i = 0;i<thunder1.size();i++)
	     {
	    	 Log.e("AAA","("+ thunder1.get(i).x +","+ thunder1.get(i).y + ")");
	     }
	     Log.e("AAA","thunder1 end");
	     
	     //thunder two
	     InitPointList(100,0,700,1800,300,thunder2);
	     for(int i = thunder2.size()-1;i >=0 && i != 0;i--)
		 {
			 Point npoint = thunder2.get(i);
			 Point ppoint = thunder2.get(i-1);
			 if(npoint.x == ppoint.x || npoint.y == ppoint.y)
			 {
				 thunder2.remove(i);
			 }
		 }
		 Log.e("AAA","thunder2 begin :" + thunder2.size());
	     for(int i = 0;i<thunder2.size();i++)
	     {
	    	 Log.e("AAA","("+ thunder2.get(i).x +","+ thunder2.get(i).y + ")");
	     }
	     Log.e("AAA","thunder2 end");
	     
	   //thunder three 
	     InitPointList(500,0,900,1900,300,thunder3);
	     for(int i = thunder3.size()-1;i >=0 && i != 0;i--)
		 {
			 Point npoint = thunder3.get(i);
			 Point ppoint = thunder3.get(i-1);
			 if(npoint.x == ppoint.x || npoint.y == ppoint.y)
			 {
				 thunder3.remove(i);
			 }
		 }
		 Log.e("AAA","thunder3 begin :" + thunder3.size());
	     for(int i = 0;i<thunder3.size();i++)
	     {
	    	 Log.e("AAA","("+ thunder3.get(i).x +","+ thunder3.get(i).y + ")");
	     }
	     Log.e("AAA","thunder3 end");
	     
	   //thunder4 
	     InitPointList(600,0,800,1900,300,thunder4);
	     for(int i = thunder4.size()-1;i >=0 && i != 0;i--)
		 {
			 Point npoint = thunder4.get(i);
			 Point ppoint = thunder4.get(i-1);
			 if(npoint.x == ppoint.x || npoint.y == ppoint.y)
			 {
				 thunder4.remove(i);
			 }
		 }
		 Log.e("AAA","thunder4 begin :" + thunder4.size());
	     for(int i = 0;i<thunder4.size();i++)
	     {
	    	 Log.e("AAA","("+ thunder4.get(i).x +","+ thunder4.get(i).y + ")");
	     }
	     Log.e("AAA","thunder4 end");
	}
	
	//startx,starty,endx,endy,deep,pointlist
    public void InitPointList(float x1,float y1,float x2,float y2,int depth,ArrayList<Point> thunder)
    {
    	Random localRandom = new Random();
    	if(depth < 3)
    	{
    		thunder.add(new Point(x1,y1));
    		thunder.add(new Point(x2,y2));
    	}else
    	{
    		float x3 = (x2 + x1)/2 + (1 - localRandom.nextFloat() * 2) * depth;
    		float y3 = (y2 + y1)/2 + (1 - localRandom.nextFloat() * 2) * depth;
    		
    		InitPointList(x1,y1,x3, y3, depth / 2, thunder);
    		InitPointList(x3, y3, x2 , y2, depth / 2,thunder);
    	}
    		
    }
    

    /**
     * Mutable float pair for bolt vertices; as an inner class, each instance keeps a reference to
     * the view.
     */
    class Point
    {
    	float x ;
    	float y ;
    	public Point(float x,float y)
    	{
    		this.x = x;
    		this.y = y;
    	}
    }
    
	/**
	 * IsRunning is set back to true before the start message is posted, so a loop stopped by
	 * surfaceDestroyed runs again on the new thread.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		thread = new Thread(this);
		IsRunning = true;
		mStartHandler.sendEmptyMessageDelayed(1, ANIMATE_DURATION);
		
		Log.e("AAA", "surfaceCreated...");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	/**
	 * Stops and joins the render thread before recycling, so the loop is no longer drawing the
	 * bitmaps; the emptied list makes run call LoadImage on the next surface.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("AAA", "surfaceDestroyed IsRunning = false");
		setStop();
		if(thread != null)
		{
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		for(int i = 0; i < bitmapList.size(); i++)
		{
		    if (bitmapList.get(i) != null && !bitmapList.get(i).isRecycled())
		    {
		    	bitmapList.get(i).recycle();
		    }
		}
		bitmapList.clear();
		System.gc();
	}
	
	/**
	 * Starts the current thread only while it is in the NEW state; after the handler has started
	 * it, this only logs. Before the first surfaceCreated thread is null and nothing happens.
	 */
	public void setStart() {
		if(thread != null){
			if(thread.getState() == Thread.State.NEW){
				thread.start();
				Log.e("AAA", "thread started...");
			}
			else
			{
				Log.e("AAA", "thread already started");
			}
		}
	}
	
	/**
	 * Only clears the flag; the loop exits after finishing its current frame, and surfaceDestroyed
	 * waits for that with join.
	 */
	public void setStop() {
		IsRunning = false;
	}

	/**
	 * Per frame: clear, draw at most one bolt step, draw the rain, move every drop, then sleep 15
	 * ms, or 100 ms after a fresh batch.
	 */
	@Override
	public void run() 
	{
		while(IsRunning)
		{
			if(!IsInit)
				init(this.getContext());
			// surfaceDestroyed drops the recycled bitmaps; only they reload, as init runs once.
			if(bitmapList.isEmpty())
				LoadImage();
			Canvas canvas = null;
			// The lock on the view covers the whole frame, including the sleep.
			synchronized (this) 
			{
				try {
					// lockCanvas returns null when the surface is not ready; the frame is then
					// skipped with no sleep and the loop retries at once.
					canvas = holder.lockCanvas();
					
					if(canvas != null)
					{
						//清屏
						mLighnitngColorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
						// drawPaint with CLEAR makes every pixel transparent, so nothing survives
						// from the previous frame and a bolt shows only on frames that draw it.
						canvas.drawPaint(mLighnitngColorPaint);
						// restore paint to draw on
						mLighnitngColorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
												
						//清屏
						mLighnitngColorPaintBold.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
						canvas.drawPaint(mLighnitngColorPaintBold);
						// restore paint to draw on
						mLighnitngColorPaintBold.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
						
						//清屏
						mLighnitngGlowPaintBold.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
						canvas.drawPaint(mLighnitngGlowPaintBold);
						// restore paint to draw on
						mLighnitngGlowPaintBold.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
				 
								
						// The else-if chain grows one bolt per frame, in order: a later bolt is
						// reached only once every earlier one is finished and its own delay has
						// passed. Between bolts, and from the fourth bolt's end until ten seconds,
						// no branch draws, so only rain shows.
						if(!thunder1finished && System.currentTimeMillis() - timestart > 1000)
						{
							Log.e("AAA","thunder1Index:" + thunder1Index);
							Path path = new Path();
							// Takes the first thunder1Index points; on the first frame the index
							// is 0 and the path is empty. The index is always below the list size
							// here, because it is reset once it reaches the size.
							for(int i = 0;i<thunder1Index;i++)
							{
								if(i==0)
									path.moveTo(thunder1.get(i).x, thunder1.get(i).y);
								else
								 path.lineTo(thunder1.get(i).x, thunder1.get(i).y);
							}
							// Glow first and the thin core last, so each narrower stroke lies on
							// top of the wider one.
							canvas.drawPath(path,mLighnitngGlowPaintBold);
							canvas.drawPath(path,mLighnitngColorPaintBold);
							canvas.drawPath(path,mLighnitngColorPaint);
							
							// With 129 points the bolt is drawn at indexes 0, 20 and so on up to
							// 120, seven frames; then the index reaches 140, so the bolt is marked
							// finished and the index reset for the next cycle.
							thunder1Index += 20;
							if(thunder1Index >= thunder1.size())
							{
								thunder1finished = true;
								thunder1Index = 0;
							}
						}
						else if(!thunder2finished && System.currentTimeMillis() - timestart > 3000)
						{
							// Same growth as the first bolt, reached once it is finished and three
							// seconds into the cycle.
							Log.e("AAA","thunder2Index:" + thunder2Index);
							Path path = new Path();
							for(int i = 0;i<thunder2Index;i++)
							{
								if(i==0)
									path.moveTo(thunder2.get(i).x, thunder2.get(i).y);
								else
								 path.lineTo(thunder2.get(i).x, thunder2.get(i).y);
							}
							canvas.drawPath(path,mLighnitngGlowPaintBold);
							canvas.drawPath(path,mLighnitngColorPaintBold);
							canvas.drawPath(path,mLighnitngColorPaint);
							
							thunder2Index += 20;
							if(thunder2Index >= thunder2.size())
							{
								thunder2finished = true;
								thunder2Index = 0;
							}
						}
						
						else if(!thunder3finished && System.currentTimeMillis() - timestart > 5000)
						{
							// Reached once the first two bolts are finished and five seconds have
							// passed.
							Log.e("AAA","thunder3Index:" + thunder3Index);
							Path path = new Path();
							for(int i = 0;i<thunder3Index;i++)
							{
								if(i==0)
									path.moveTo(thunder3.get(i).x, thunder3.get(i).y);
								else
								 path.lineTo(thunder3.get(i).x, thunder3.get(i).y);
							}
							canvas.drawPath(path,mLighnitngGlowPaintBold);
							canvas.drawPath(path,mLighnitngColorPaintBold);
							canvas.drawPath(path,mLighnitngColorPaint);
							
							thunder3Index += 20;
							if(thunder3Index >= thunder3.size())
							{
								thunder3finished = true;
								thunder3Index = 0;
							}
						}
						
						else if(!thunder4finished && System.currentTimeMillis() - timestart > 7000)
						{
							// Reached once the first three bolts are finished and seven seconds
							// have passed.
							Log.e("AAA","thunder4Index:" + thunder4Index);
							Path path = new Path();
							for(int i = 0;i<thunder4Index;i++)
							{
								if(i==0)
									path.moveTo(thunder4.get(i).x, thunder4.get(i).y);
								else
								 path.lineTo(thunder4.get(i).x, thunder4.get(i).y);
							}
							canvas.drawPath(path,mLighnitngGlowPaintBold);
							canvas.drawPath(path,mLighnitngColorPaintBold);
							canvas.drawPath(path,mLighnitngColorPaint);
							

							thunder4Index += 20;
							if(thunder4Index >= thunder4.size())
							{
								thunder4finished = true;
								thunder4Index = 0;
							}
						}
						else if(System.currentTimeMillis() - timestart > 10000)
						{
							// Ten seconds in, with all four bolts finished, resetting timestart
							// and the flags begins the next cycle.
							timestart = System.currentTimeMillis();
							thunder1finished = false;
							thunder2finished = false;
							thunder3finished = false;
							thunder4finished = false;
						}
						
						// 白天雨的效果
						drawRain(canvas, mRainPaint);
						// Drops are drawn first, then moved from last to first, so RainDown can
						// remove the current drop without skipping the next.
						for(int i = particleList.size()-1; i>=0; i--){
							Rain rain = particleList.get(i);
							RainDown(rain);				
						}
						// An empty list means every drop expired off screen; a new batch of twenty
						// is scattered and the loop pauses 100 ms instead of 15.
						if(particleList.size() == 0)
						{
							addRandomParticle();
							Thread.sleep(100);
						}
						else
						{
							Thread.sleep(15);
				        }
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				finally
				{
					// Posting in finally returns the locked canvas even when the sleep is
					// interrupted, so the surface does not stay locked.
					if(canvas != null)
						holder.unlockCanvasAndPost(canvas);	
				}
			}
		}
	}

	
}
