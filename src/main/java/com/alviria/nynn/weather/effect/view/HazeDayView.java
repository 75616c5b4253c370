/*
 * Scrolls one large fog image sideways across a transparent SurfaceView that sits over a dust
 * background. As in the other weather views, surfaceCreated makes a new thread that mStartHandler
 * starts. The thread then loads the bitmap and creates a single Fog particle on its first pass.
 * Each frame after that clears the canvas, draws the image at the particle's position and shifts
 * it with FogMove. IsRunning and IsInit carry stop and reload state between the UI callbacks and
 * the drawing thread, and surfaceDestroyed joins the thread before recycling fogbitmap.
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

public class HazeDayView extends SurfaceView implements SurfaceHolder.Callback,Runnable{
	private static final int ANIMATE_DURATION=0;
	private SurfaceHolder holder;
	private static Random random =new Random();
	private float height;
	private float width;
	private Bitmap fogbitmap=null;
	private ArrayList<Fog> particleList=new ArrayList<Fog>();
	private ArrayList<Bitmap> bitmapList=new ArrayList<Bitmap> ();
	Thread thread;
	Bitmap bitmap_bg=null;
	private float screenHeiht;
	private float screenWidth;
	/**
	 * Written by the UI thread and read by the drawing loop, hence volatile.
	 */
	public volatile boolean IsRunning=true;
	public boolean IsInit=false;
	private int left;
	private int top;
	private static final float XSPEED=5.0f;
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
                    // Runs on the main looper after surfaceCreated has stored the new thread.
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
	public HazeDayView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		holder = getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.dust_day_bg);
	}
	public HazeDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		holder = getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.dust_day_bg);
	}	
	public HazeDayView(Context context, AttributeSet attrs, int defStyle) {
	    
		super(context, attrs, defStyle);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		holder = getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.dust_day_bg);
	}
	public void init(Context context)
	{
		getViewSize(context);
		LoadImage();
		
		addRandomFog();
		IsInit=true;
	}
	private void getViewSize(Context context)
	{
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenHeiht = dm.heightPixels;
		screenWidth = dm.widthPixels;
		// The view's own width and height are only logged here; the layout and FogMove use the
		// fixed start constants instead.
		height=getHeight();
		width=getWidth();
		Log.e("AAA", "screenHeight:"+screenHeiht+" screenwidth:"+screenWidth);
		Log.e("AAA", "Height:"+height+" width:"+width);
	}
	public void LoadImage()
	{
		try {
		    

			InputStream is = getResources().openRawResource(R.drawable.fog);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;

			// A sample size of 1 decodes the fog at full resolution, so memory use is not reduced
			// here.
			options.inSampleSize = 1;

			fogbitmap = BitmapFactory.decodeStream(is, null, options);
		} 
		catch (Exception e) 
		{
			
			if(fogbitmap!=null&&!fogbitmap.isRecycled())
				fogbitmap.recycle();

			System.gc();

			// This is the single retry after the recycle and gc; a second failure escapes init on
			// the drawing thread.
			InputStream is = getResources().openRawResource(R.drawable.fog);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = false;

			options.inSampleSize = 1;

			fogbitmap = BitmapFactory.decodeStream(is, null, options);
		}
		
			
	}
	public void addRandomFog()
	{
			// Only one particle is created, so drawFog draws the fog image once per frame,
			// starting 1920 pixels to the left of the view.
			particleList.add(new Fog(0,XSTART,YSTART,XSPEED));
	}
	/**
	 * 打印雾，只有一张图片
	 * @param canvas
	 */
	public void drawFog(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		// Clearing first is needed because the image moves; without it, earlier frames would leave
		// streaks on the transparent surface.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		for(int i=0;i<particleList.size();i++)
		{
			Fog fog = particleList.get(i);	
			canvas.drawBitmap(fogbitmap, fog.position().x, fog.position().y,paint);		
		}			
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder hd, int arg1, int arg2, int arg3) {
		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder hd) {
		
			// Each new surface gets a fresh Thread, because a finished thread cannot be restarted.
			thread =new Thread(this);
			IsRunning=true;
			mStartHandler.sendEmptyMessageDelayed(1, ANIMATE_DURATION);
			Log.e("AAA", "surfaceCreated...");
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder hd) {
		Log.e("AAA", "surfaceDestroyed IsRunning = false");
		setStop();
		if(thread!=null)try {
			// Joining before recycling ensures drawFog is no longer using fogbitmap.
			thread.join();
		} catch (InterruptedException e) {	
			e.printStackTrace();
		}
		// fogbitmap keeps its recycled reference, but IsInit set to false makes the next thread
		// decode a new one before drawing.
		if(fogbitmap!=null&&!fogbitmap.isRecycled())
			fogbitmap.recycle();
		particleList.clear();
		IsInit=false;
		System.gc();

	}
	public void setStart()
	{
		
		if(thread != null)
		{
			 
		    // Only a thread still in the NEW state is started, so repeated calls do nothing but
		    // log.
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
			// Loading runs on the drawing thread at the start of its first pass, and again after a
			// surfaceDestroyed.
			if(!IsInit)
				init(getContext());
			Canvas canvas = null;
			synchronized (this) {
				try {
					canvas = holder.lockCanvas();							
					if(canvas!=null)
					{	
						
						drawFog(canvas);
						for(int j=0;j<particleList.size();j++)
						{
							Fog fog = particleList.get(j);
							FogMove(fog);
						}			
						// Sleeps 30 ms with the canvas locked, twice the hailstone frame delay, so
						// the fog drifts more slowly.
						Thread.sleep(30);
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
			IsRunning=false;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Declared after use, which is valid for static constants; addRandomFog reads them as the
	 * starting x and y.
	 */
	private static final float XSTART=-1920.0f;
	private static final float YSTART=-0.0f;
	// Slides the fog to the right and jumps it back to the start once it reaches the edge
	private void FogMove(Fog fog)
	{
		// The test uses the constant XSPEED while the move adds speed().x, so the reset point
		// depends on both. With a step of 5, x goes -1920, -1915, and so on to -5 and then 0. At 0
		// the test 0 > -5 sends it back to -1920.
		if(fog.position().x>-XSPEED)
		{
			fog.position().x=XSTART;
		}
		else
		{
			fog.position().x+=fog.speed().x;
		}
	}
	
}
