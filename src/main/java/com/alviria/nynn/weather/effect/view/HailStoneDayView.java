/*
 * Animates falling hailstones on a transparent SurfaceView that sits over a fixed background
 * image. When the surface is created, a new thread is made and started through mStartHandler. On
 * its first loop that thread measures the display, decodes four stone bitmaps and seeds ten
 * HailStone particles. After that, each frame clears the surface, draws every stone and moves it
 * with HailStoneDown. The volatile IsRunning flag is the stop signal shared by the UI callbacks
 * and the drawing thread, and IsInit tells the loop whether images and particles must be rebuilt.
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
import com.alviria.nynn.weather.effect.particle.HailStone;

import java.util.ArrayList;
import java.util.Random;

public class HailStoneDayView extends SurfaceView implements SurfaceHolder.Callback,Runnable{
	private static final int ANIMATE_DURATION=0;
	private SurfaceHolder holder;
	private static Random random =new Random();
	private ArrayList<HailStone> particleList=new ArrayList<HailStone>();
	private ArrayList<Bitmap> bitmapList=new ArrayList<Bitmap>();
	Thread thread;
	Bitmap bitmap_bg;
	private float screenHeiht;
	private float screenWidth;
	/**
	 * Volatile because the UI thread writes it in setStop and onKeyDown while the drawing thread
	 * reads it in its loop condition.
	 */
	public volatile boolean IsRunning=true;
	private static final int NUMOFHailStone=10;
	private static final int NUMOFBITMAP=4;
	/**
	 * Reset to false in surfaceDestroyed, so the next drawing thread reloads the bitmaps and
	 * particles that were just freed.
	 */
	public boolean IsInit=false;
	private int left;
	private int top;
	private static final int XSPEED=0;
	private static final int YSPEED=30;
	private static final float ASPEED_Y =0.0f;
	private static final long DISAPEARTIME=1000;
	// Starts the drawing thread once the surface has been created
	private Handler mStartHandler = new Handler(){
         
        @Override
        public void handleMessage(Message msg) {
             
        	if(msg.what == 0)
        	{
        	}            
        	else if (msg.what == 1)
            {
                
            }
            if(thread != null)
            {
                 
                if(!thread.isAlive())
                {
                    // Runs on the main looper, so the start comes after surfaceCreated has
                    // returned and thread points at the new Thread.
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
    private boolean flag = true;
	public HailStoneDayView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		holder = getHolder();
		holder.addCallback(this);
		// The surface is placed above the window and made translucent, so the cleared pixels show
		// the background resource set below.
		this.setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.rain_snow_bg);
	}
	public HailStoneDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		holder = getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.rain_snow_bg);
	}
	
	public HailStoneDayView(Context context, AttributeSet attrs, int defStyle) {
	    
		super(context, attrs, defStyle);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		holder = getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.rain_snow_bg);
	}
	/**
	 * Runs on the drawing thread before the first frame. The screen size must be read before
	 * particles are placed, because addRandomHailStone scales positions by it.
	 */
	public void init(Context context)
	{
		getViewSize(context);
		LoadImage();
		addRandomHailStone();
		IsInit=true;
	}
	private void getViewSize(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenHeiht = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}
	/**
	 * The order fixes the bitmap indexes 0 to 3 that addRandomHailStone picks with
	 * nextInt(NUMOFBITMAP), so the count must stay equal to NUMOFBITMAP.
	 */
	public void LoadImage()
	{
		try {
		    
			// If a decode throws, the catch block recycles whatever was already added and retries
			// once; an exception from the retry is not caught here and ends init on the drawing
			// thread.
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.hailstone1));
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.hailstone2));
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.hailstone3));
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.hailstone4));
			
		} 
		catch (Exception e) 
		{
			
			for(int i=0;i<bitmapList.size();i++)
			{
				if(bitmapList.get(i)!=null&&!bitmapList.get(i).isRecycled())
					bitmapList.get(i).recycle();
			}
			bitmapList.clear();
			System.gc();
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.hailstone1));
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.hailstone2));
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.hailstone3));
			bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.hailstone4));
		}
		
			
	}
	public void addRandomHailStone()
	{
		for(int i=0;i<NUMOFHailStone;i++)
		{
			// With YSPEED 30 the fifth argument falls between 30 and 60, the same range
			// HailStoneDown gives speed().y on reset. The x-speed and acceleration are always 0
			// because ASPEED_Y is 0.0. Positions are scaled by the screen size, so getViewSize
			// must already have run.
			particleList.add(new HailStone(random.nextInt(NUMOFBITMAP),random.nextFloat()*screenWidth, random.nextFloat()*screenHeiht,
					ASPEED_Y*(1-2*random.nextFloat()), YSPEED*(1+random.nextFloat()), ASPEED_Y, 
					screenHeiht*(0.75f+0.125f*random.nextFloat())));
		}
		
	}
	public void drawHailStone(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// CLEAR wipes the whole canvas to transparent, so the stones from the previous frame
		// vanish; SRC_OVER is then restored so the stones blend with their alpha.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		for(int i=0;i<particleList.size();i++)
		{
			HailStone hailstone = particleList.get(i);	
			paint.setAlpha(hailstone.color().a);
			// _bitmapIndex must be below bitmapList.size(), which holds only while the four
			// bitmaps are loaded.
			canvas.drawBitmap(bitmapList.get(hailstone._bitmapIndex), hailstone.position().x, hailstone.position().y,paint);		
		}			
	}
	@Override
	public void surfaceChanged(SurfaceHolder hd, int arg1, int arg2, int arg3) {
		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder hd) {
			// A Java Thread can only be started once, so every new surface gets a fresh one;
			// IsRunning is reset because surfaceDestroyed left it false.
			thread =new Thread(this);
			IsRunning=true;
			mStartHandler.sendEmptyMessageDelayed(1, ANIMATE_DURATION);
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder hd) {
		Log.e("AAA", "surfaceDestroyed IsRunning = false");
		setStop();
		if(thread!=null)try {
			// Waits for the loop to finish its frame before the bitmaps it draws are recycled
			// below.
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
		for(int i=0;i<bitmapList.size();i++)
		{
			if(bitmapList.get(i)!=null&&!bitmapList.get(i).isRecycled())
				bitmapList.get(i).recycle();
		}
		bitmapList.clear();
		particleList.clear();
		IsInit=false;
		System.gc();
	}
	public void setStart()
	{
		
		if(thread != null)
		{
			 
		    // Unlike the handler, this starts the thread only while it is NEW, so a repeat call
		    // just logs.
		    if(thread.getState() == Thread.State.NEW)
		    {
		        thread.start();
		        
		        Log.e("AAA", "thread started...");
		    }
		    else
		    {
		        Log.e("AAA", "thread already started");
		    }
		}
		
	}
	public void setStop()
	{
		
		IsRunning=false;
	}
		
	
	@Override
	public void run() {
		while(IsRunning)
		{
			if(!IsInit)
				init(getContext());
			Canvas canvas = null;
			synchronized (this) {
				try {
					// lockCanvas returns null while no surface is available; that pass then draws
					// nothing and does not sleep.
					canvas = holder.lockCanvas();							
					if(canvas!=null)
					{	
						
						// Drawing comes before moving, so the first frame shows the seeded
						// positions.
						drawHailStone(canvas);
						for(int j=0;j<particleList.size();j++)
						{
							HailStone hailstone = particleList.get(j);
							HailStoneDown(hailstone);
						}			
						// The sleep happens while the canvas is still locked, so each frame is
						// posted about 15 ms after it was drawn.
						Thread.sleep(15);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				finally
				{
					if(canvas!=null)
						holder.unlockCanvasAndPost(canvas);
				}
				
				 
			}
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// Stops the loop after its current frame; the event still goes to the superclass.
			IsRunning=false;
		}
		return super.onKeyDown(keyCode, event);
	}
	// Moves a hailstone one step; restarts it at the top once it leaves the screen
	private void HailStoneDown(HailStone hailstone)
	{
		// The test runs before the move, so a stone can be drawn once past the edge. With a height
		// of 1920, a stone at 1900 with speed 45 moves to 1945. On the next call it resets to y 0
		// and then moves straight to its new speed value.
		if(hailstone.position().x>screenWidth||hailstone.position().y>screenHeiht)
		{
			hailstone.position().y=0;
			hailstone.position().x=random.nextFloat()*screenWidth;
			hailstone.speed().y=YSPEED*(1+random.nextFloat());
			hailstone.color().a=255;
			hailstone._disappearstart=-1;
		}
		hailstone.position().x+=hailstone.speed().x;
		hailstone.position().y+=hailstone.speed().y;
		// aspeed().y was seeded as 0, so the fall speed stays constant until the next reset.
		hailstone.speed().y+=hailstone.aspeed().y;
		
	}
	
	
}
