/*
 * Animates forty star sprites on a transparent SurfaceView: each star drifts slowly, fades in or
 * out over a random life, and then respawns at a random spot. surfaceCreated makes a render thread
 * that mStartHandler starts. On its first pass, run calls init, which reads the display size,
 * decodes four star bitmaps and creates the stars. Each frame, drawStar clears the surface and
 * draws every star at its alpha, StarDown steps each star, and the loop sleeps 30 ms.
 * surfaceDestroyed stops and joins the thread, recycles the bitmaps and clears the stars for the
 * next init.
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
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alviria.nynn.R;
import com.alviria.nynn.weather.effect.particle.Star;

import java.util.ArrayList;
import java.util.Random;

public class ClearNightView extends SurfaceView implements SurfaceHolder.Callback, Runnable{

	private static final int ANIMATE_DURATION = 0;
	private static final int NUMOFSTAR = 40;
	private static final int NUMOFBITMAP = 4;
	/**
	 * Base life in milliseconds. Each star gets LIFE plus up to LIFE more, so its life runs from
	 * 5000 to under 10000 ms.
	 */
	private static final float LIFE = 5000;
	/**
	 * Drift per frame. With factors in [1, 2), the x speed is 0.01 to 0.02 px and the y speed 0.02
	 * to 0.04 px. Over a 10000 ms life at one frame per 30 ms or slower, a star moves at most
	 * about 7 px across and 13 px down.
	 */
	private static final float SPEED_X = 0.01f;
	private static final float SPEED_Y = 0.02f;
	private float screenWidth;
	private float screenHeiht;
	private static Random random = new Random();
	private ArrayList<Star> particleList = new ArrayList<Star>();
	private int left;
	private int top;
	Bitmap bitmap_list[] = new Bitmap[NUMOFBITMAP];
	Bitmap bitmap_bg;
	Thread thread;
	/**
	 * Cleared from the UI thread and read by the render loop; volatile makes the stop visible to
	 * the loop.
	 */
	public volatile boolean IsRunning = true;
	public boolean IsInit = false;
	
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
					android.util.Log.e("AAA","thread started...");
				}else{
					android.util.Log.e("AAA","thread already started");
				}
			}
		}
	};
	
	private SurfaceHolder holder;
	private boolean flag = true;
	
	/**
	 * Each constructor does the same setup, with clear_night_bg as the view background.
	 */
	public ClearNightView(Context context) {
		super(context);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		holder = this.getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);//通知显示的视图设置为透明背景
		this.setBackgroundResource(R.drawable.clear_night_bg);
	}
	
	public ClearNightView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		holder = this.getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);//通知显示的视图设置为透明背景
		this.setBackgroundResource(R.drawable.clear_night_bg);
	}
	
	public ClearNightView(Context context,AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		holder = this.getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);//通知显示的视图设置为透明背景
		this.setBackgroundResource(R.drawable.clear_night_bg);
	}
	
	/**
	 * getViewSize must run before addRandomStar: while the width and height are still 0, every
	 * star would spawn at (0, 0).
	 */
	public void init(Context context) {
		getViewSize(context);
		LoadImage();
		this.addRandomStar();
		this.IsInit = true;
	}
	
	private void getViewSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wmManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);  
		wmManager.getDefaultDisplay().getMetrics( dm);
		this.screenHeiht = dm.heightPixels;  
		this.screenWidth = dm.widthPixels;
	}
	
	/**
	 * If any decode throws, the catch recycles what was decoded, asks for a GC and decodes all
	 * four again; a second failure reaches the caller.
	 */
	public void LoadImage(){
		try{
			this.bitmap_list[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.star1);
	        this.bitmap_list[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.star2);
	        this.bitmap_list[2] = BitmapFactory.decodeResource(this.getResources(), R.drawable.star3);
	        this.bitmap_list[3] = BitmapFactory.decodeResource(this.getResources(), R.drawable.star4);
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
			System.gc();
			
			this.bitmap_list[0] = BitmapFactory.decodeResource(this.getResources(), R.drawable.star1);
	        this.bitmap_list[1] = BitmapFactory.decodeResource(this.getResources(), R.drawable.star2);
	        this.bitmap_list[2] = BitmapFactory.decodeResource(this.getResources(), R.drawable.star3);
	        this.bitmap_list[3] = BitmapFactory.decodeResource(this.getResources(), R.drawable.star4);
		}
	}
	
	/**
	 * Example: on a 1080 by 1920 display, random draws of 0.5 place a star at (540, 960). Its
	 * bitmap index is 0 to 3.
	 */
	public void addRandomStar() {
		for (int i = 0; i < NUMOFSTAR; i++) {
			int BitmapIndex = random.nextInt(NUMOFBITMAP);
			// the same flag decides both drift direction and fade direction
			boolean visible = random.nextBoolean();
			// Visible stars get a positive x speed and drift right, while hidden ones drift left.
			// The y speed is positive for both, so all stars drift down.
			if (visible){
				this.particleList.add(new Star(i,BitmapIndex,random.nextFloat()*this.screenWidth,random.nextFloat()*this.screenHeiht,this.SPEED_X*(1+random.nextFloat()),this.SPEED_Y*(1+random.nextFloat()),System.currentTimeMillis(),(long)(LIFE + LIFE * random.nextFloat()),visible));
			}else{
				this.particleList.add(new Star(i,BitmapIndex,random.nextFloat()*this.screenWidth,random.nextFloat()*this.screenHeiht,-this.SPEED_X*(1+random.nextFloat()),this.SPEED_Y*(1+random.nextFloat()),System.currentTimeMillis(),(long)(LIFE + LIFE * random.nextFloat()),visible));
			}
		}
	}
	
	public void drawStar(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
    	paint.setFilterBitmap(true);
    	
    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR)); 
    	
    	canvas.drawPaint(paint);
    	
    	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		
		for (int i = 0; i < this.particleList.size(); i++) {
			Star StarParticle = this.particleList.get(i);
			// The paint is shared, so alpha must be set for each star, or each star would inherit
			// the previous star's alpha.
			paint.setAlpha(StarParticle.color().a);
			canvas.drawBitmap(this.bitmap_list[StarParticle._bitmapIndex], StarParticle.position().x, StarParticle.position().y, paint);
		}
	}
	
	public void surfaceCreated(SurfaceHolder holder) {
		thread = new Thread(this);
		IsRunning = true;
		this.mStartHandler.sendEmptyMessageDelayed(1, ANIMATE_DURATION);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		
	}

	/**
	 * Joining first makes sure drawing has ended before the star bitmaps are recycled. Clearing
	 * particleList and IsInit makes the next run re-create the stars.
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
		particleList.clear();
		IsInit = false;
		System.gc();
	}

	/**
	 * Sleeps 30 ms while still holding the locked canvas, so each frame is posted after the pause.
	 * An interrupt only cuts the sleep short, and the frame is still posted.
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
					canvas = holder.lockCanvas();
		            if (canvas != null)
		            {
		            	this.drawStar(canvas);
		            	for (int i = 0; i < this.particleList.size(); i++) {
		            		Star p = this.particleList.get(i);
							this.StarDown(p);
						}
		        		Thread.sleep(30);
		            }
				}catch (InterruptedException e) {
					e.printStackTrace();
				}finally {
					if (canvas != null){
		            	holder.unlockCanvasAndPost(canvas);
		            }
				}
			}
		}
	}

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
	 * Respawns a star that has left the display bounds or outlived its life. The star gets a new
	 * random position, birth time and life, and its alpha is set back to its starting level.
	 */
	private void StarDown(Star p) {
		// This is read before _borntime is reset, so right after a respawn the age can be slightly
		// negative; the short cast truncates that back to 0 or 255.
		long currentime = System.currentTimeMillis();
		if (p.position().x < 0 || p.position().y < 0 || p.position().x > this.screenWidth || p.position().y > this.screenHeiht || currentime - p._borntime > p._life)
		{
			p.position().x = random.nextFloat()*this.screenWidth;
			p.position().y = random.nextFloat()*this.screenHeiht;
			p._borntime = System.currentTimeMillis();
			p._life = (long)(LIFE + (LIFE * random.nextFloat()));
			if (p._visbile){
				p.color().a = 255;
			}else{
				p.color().a = 0;
			}
			
		}
		
		// fade out visible stars and fade in invisible ones over their life
		if (p._visbile){
			// Example: a life of 8000 and an age of 2000 give a used fraction of 0.25, so a
			// visible star gets alpha 191 and a hidden one 63.
			p.color().a = (short)(255 * (1 - ((double)currentime - p._borntime) / p._life));
		}else{
			p.color().a = (short)(255 * (((double)currentime - p._borntime) / p._life));
		}
		
		// The star moves after its alpha is set, so its new position is checked against the bounds
		// on the next call.
		p.position().x = p.position().x + p.speed().x;
		p.position().y = p.position().y + p.speed().y;
	}
	
	public void setStart() {
		if (thread != null){
			if (thread.getState() == Thread.State.NEW){
				thread.start();
				android.util.Log.e("AAA","thread started...");
			}else{
				android.util.Log.e("AAA","thread already started");
			}
		}
	}
	
	public void setStop() {
		IsRunning = false;
	}

}
