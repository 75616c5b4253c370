/*
 * Animates ten cloud bitmaps drifting right across a transparent SurfaceView that sits above a
 * daytime background drawable. surfaceCreated builds a render thread and posts a message whose
 * handler starts it. The thread's run loop first calls init to read the screen size, decode four
 * cloud bitmaps and place the clouds. After that, each frame clears the canvas, draws every cloud
 * and advances it with CloudyMove. surfaceDestroyed clears IsRunning, joins the thread, recycles
 * the bitmaps and empties both lists, and the join keeps that teardown after the last frame.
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
import com.alviria.nynn.weather.effect.particle.Cloudy;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class CloudyDayView extends SurfaceView implements SurfaceHolder.Callback,Runnable{

	Bitmap bitmap_bg;
	private float screenWidth;
	private float screenHeiht;
	private float width;
	private float height;
	private int left;
	private int top;
	Thread thread;
	private static final int NUMOFPARTICLE = 10;
	private static final int NUMOFBITMAP = 4;
	/**
	 * Passed to every Cloudy built in addRandomCloudy; CloudyMove adds a cloud's speed to its x
	 * once per frame.
	 */
	private static final float XSPEED = 5f;
	/**
	 * Used only when a cloud wraps: together with the 618 in CloudyMove, the cloud whose origin x
	 * is 618 restarts exactly at -500.
	 */
	private static final float XSTART = -500f;
	private static final float YSTART = 350f;

	/**
	 * Zero delay, so the start message is handled on a later pass of the Handler's looper rather
	 * than inside surfaceCreated itself.
	 */
	private static final int ANIMATE_DURATION = 0 ;

	private static Random random = new Random();

	private Bitmap Cloudybitmap = null;

	private ArrayList<Cloudy> particleList = new ArrayList<Cloudy>();
	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
	/**
	 * Bound to the looper of the thread that constructs the view; any message, whatever its what
	 * value, starts the render thread when it is not alive.
	 */
	private Handler mStartHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){

			}else if(msg.what == 1){

			}
			if(thread != null){
				if(!thread.isAlive()){
					thread.start();
					Log.e("AAA", "thread started...");
				}else{
					Log.e("AAA","thread already started");
				}
			}
		}
	};

	/**
	 * Loop condition of run; volatile so that a false written by setStop or onKeyDown on another
	 * thread is seen by the render thread.
	 */
	public volatile boolean IsRunning = true;
	/**
	 * Set by init and cleared by surfaceDestroyed; run calls init whenever it is false.
	 */
	public boolean IsInit = false;
	private boolean flag = true;
	private SurfaceHolder holder;

	public CloudyDayView(Context context) {
    	super(context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		this.setLayoutParams(lp);
        holder = getHolder();
        holder.addCallback(this);
        // Places the surface above the window and gives it an alpha channel, so the pixels
        // drawCloudy clears to transparent let what lies beneath the surface show between clouds.
        setZOrderOnTop(true);
    	getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.cloud_day_bg);
	}
    public CloudyDayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		this.setLayoutParams(lp);
        holder = getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
    	getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.cloud_day_bg);
    }
    public CloudyDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		this.setLayoutParams(lp);
        holder = getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
    	getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.cloud_day_bg);
    }


    /**
     * Runs from the render thread on its first pass, and again after surfaceDestroyed has emptied
     * the lists; IsInit keeps them from being filled twice.
     */
    public void init(Context context){
		getViewSize(context);
    	LoadImage();
    	addRandomCloudy();
    	IsInit = true;
    }


	/**
	 * screenWidth comes from the default display, not the view, and is the right edge CloudyMove
	 * tests; getWidth and getHeight return zero if the view has not been laid out yet.
	 */
	private void getViewSize(Context context) {

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metrics);
		screenHeiht = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		height = this.getHeight();
		width = this.getWidth();
	}

	
	/**
	 * Decodes cloud1 to cloud4 in that order, so bitmapList index 0 to 3 maps to those drawables
	 * and every _bitmapIndex must lie in 0 to 3; inSampleSize 1 keeps full resolution. On any
	 * exception it recycles and drops what was decoded, asks for a collection and repeats the same
	 * four decodes once; an exception there leaves this method and ends run.
	 */
	public void LoadImage() {
		try {

			InputStream is = getResources().openRawResource(R.drawable.cloud1);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = 1;
			bitmapList.add(BitmapFactory.decodeStream(is, null, opt));
			is = getResources().openRawResource(R.drawable.cloud2);
			bitmapList.add(BitmapFactory.decodeStream(is, null, opt));
			is = getResources().openRawResource(R.drawable.cloud3);
			bitmapList.add(BitmapFactory.decodeStream(is, null, opt));
			is = getResources().openRawResource(R.drawable.cloud4);
			bitmapList.add(BitmapFactory.decodeStream(is, null, opt));
		} catch (Exception e) {
			for (int i = 0; i < bitmapList.size(); i++) {
				if (bitmapList.get(i) != null && !bitmapList.get(i).isRecycled()) {
					bitmapList.get(i).recycle();
				}
			}
			bitmapList.clear();
			System.gc();
			InputStream is = getResources().openRawResource(R.drawable.cloud1);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = 1;
			bitmapList.add(BitmapFactory.decodeStream(is, null, opt));
			is = getResources().openRawResource(R.drawable.cloud2);
			bitmapList.add(BitmapFactory.decodeStream(is, null, opt));
			is = getResources().openRawResource(R.drawable.cloud3);
			bitmapList.add(BitmapFactory.decodeStream(is, null, opt));
			is = getResources().openRawResource(R.drawable.cloud4);
			bitmapList.add(BitmapFactory.decodeStream(is, null, opt));

		}
	}
	

	/**
	 * Ten clouds at fixed x,y coordinates, each given XSPEED; the largest x here, 618, is the
	 * constant subtracted when CloudyMove wraps a cloud.
	 */
	public void addRandomCloudy(){
		particleList.add(new Cloudy(3,
				114f,
				95f,
				XSPEED
				));
		particleList.add(new Cloudy(1,
				199f,
				83f,
				XSPEED
				));
		particleList.add(new Cloudy(1,
				123f,
				275f,
				XSPEED
				));
		particleList.add(new Cloudy(2,
				416f,
				79f,
				XSPEED
				));
		particleList.add(new Cloudy(2,
				456f,
				291f,
				XSPEED
				));
		particleList.add(new Cloudy(2,
				550f,
				163f,
				XSPEED
				));
		particleList.add(new Cloudy(2,
				618f,
				47f,
				XSPEED
				));

		particleList.add(new Cloudy(0,
				1f,
				156f,
				XSPEED
				));
		particleList.add(new Cloudy(0,
				139f,
				214f,
				XSPEED
				));
		particleList.add(new Cloudy(0,
				319f,
				258f,
				XSPEED
				));

	}

	/**
	 * CLEAR over the whole canvas wipes the previous frame to transparent, since lockCanvas does
	 * not guarantee the old pixels are gone; SRC_OVER then blends each cloud in list order, so
	 * later clouds cover earlier ones.
	 */
	public void drawCloudy(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true); // 抗锯齿
		paint.setFilterBitmap(true);// 对Bitmap进行滤波处理
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		for (int i = 0; i < particleList.size(); i++) {
			Cloudy cloudy = particleList.get(i);
			canvas.drawBitmap(bitmapList.get(cloudy._bitmapIndex),
					cloudy.position().x,
					cloudy.position().y, 
					paint);
		}
	}
	
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new Thread per surface, because a Thread that has finished cannot be started again; it
		// only starts once mStartHandler handles the posted message.
		thread = new Thread(this);
		IsRunning = true;
        mStartHandler.sendEmptyMessageDelayed(1, ANIMATE_DURATION);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("AAA","surfaceDestroyed IsRunning = false");
		// Stopping and then joining lets the render thread finish its current frame before the
		// bitmaps it draws are recycled, since drawing a recycled bitmap throws.
		setStop();
		if(thread != null){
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
		// Emptying both lists and clearing IsInit makes the next run rebuild bitmaps and clouds
		// from scratch instead of appending ten more clouds to the old ones.
		bitmapList.clear();
		particleList.clear();
		IsInit = false;
		System.gc();
	}

	@Override
	public void run() {
        // Each pass runs init if needed, locks the canvas, draws the current positions, then
        // advances every cloud and sleeps 30 ms while still holding the canvas, so a frame takes
        // at least 30 ms. If lockCanvas returns null, nothing is drawn or moved and the loop tries
        // again at once.
        while(IsRunning){
    		if(!IsInit){
    			this.init(getContext());
    		}
            Canvas canvas = null;
			synchronized (this) {
				try{
					canvas = holder.lockCanvas();
					if(canvas != null){
                        drawCloudy(canvas);
            			Log.e("AAA","running...");
                        for(int i = 0; i < particleList.size(); i++) {//云朵的移动
                            Cloudy particle = particleList.get(i);
                            CloudyMove(particle);
                        }
						Thread.sleep(30);// sleep
					}
				}catch (InterruptedException e) {
					e.printStackTrace();
				}finally{
					// Posting in finally hands the canvas back even if drawing or sleeping throws,
					// so the surface is not left locked.
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);// 更新屏幕显示内容
					}
				}
			}
		}
		Log.e("AAA"," thread exist");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only ends the render loop; the key still goes to super, and the bitmaps stay loaded
		// until surfaceDestroyed.
		if (keyCode == KeyEvent.KEYCODE_BACK ){
	    	IsRunning = false;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * 云的水平移动
     * 超出屏幕右侧后回到初始位置左侧
     *
     */
    private void CloudyMove(Cloudy p) {
    	//当临界值到了之后，云的位置就返回去
    	if (p.position().x > screenWidth) {
    		// Example: a cloud with origin x 114 wraps to 114 - 500 - 618 = -1004 and the one at
    		// 618 to -500, so the group keeps its spacing off the left edge; the wrap frame adds
    		// no speed.
    		p.position().x = p.origin().x + XSTART - 618f;
		}else{
            //更新云的位置
            p.position().x+=p.speed().x;
		}
    }
	
    /**
     * Testing for NEW rather than isAlive means a thread that has already run and ended is not
     * started again, which would throw IllegalThreadStateException.
     */
    public void setStart(){
		if(thread != null){
			if(thread.getState() == Thread.State.NEW){
				thread.start();
				Log.e("AAA", "thread started...");
			}else{
				Log.e("AAA","thread already started");
			}
		}    	
    }
    
    
    /**
     * Only clears the flag; run leaves after its current pass, and surfaceDestroyed waits for that
     * with join.
     */
    public void setStop(){
    	IsRunning = false;
    }
	
	

}
