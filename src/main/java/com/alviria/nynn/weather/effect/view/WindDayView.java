/*
 * Animates a full-screen transparent SurfaceView that sits above the window over a day background,
 * drawing 15 bitmaps that drift rightward at random speeds and wobble up and down, wrapping to the
 * left edge when they leave the screen. surfaceCreated makes a fresh thread and posts a zero-delay
 * message whose handler starts it. run then initialises lazily on that thread (display size, four
 * bitmaps, particles) and loops: lock, clear and draw, move, sleep 20 ms, post. surfaceDestroyed
 * clears IsRunning, joins the thread, then recycles the bitmaps and empties both lists so the next
 * surface initialises again.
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

public class WindDayView extends SurfaceView implements
                SurfaceHolder.Callback, Runnable{
	
	/**
	 * Filled by init and read by drawParticle and particleMove on the drawing thread;
	 * surfaceDestroyed clears it only after that thread is joined.
	 */
	private ArrayList<Particle> particleList = new ArrayList<Particle>();
    /**
     * Indexed by each particle's bitmap index, which is drawn from 0 to NUMOFSNOWBITMAP - 1, so
     * both branches of LoadImage must add exactly NUMOFSNOWBITMAP bitmaps.
     */
    private ArrayList<Bitmap> snowbitmapList = new ArrayList<Bitmap>();
    private static Random random = new Random();
    private int left, top;
    /**
     * Volatile because setStop and onKeyDown write it from the UI thread while run reads it on the
     * drawing thread.
     */
    public volatile boolean IsRunning = true;
    /**
     * Set by init on the drawing thread and reset by surfaceDestroyed, so run rebuilds bitmaps and
     * particles for each new surface.
     */
    public boolean IsInit = false;
    /**
     * Full display size from getViewSize, not the view's own size; it bounds where particles spawn
     * and when they wrap.
     */
    private float screenHeiht;
    private float screenWidth;
    private static final int NUMOFPARTICLE = 15;
    private static final int NUMOFSNOWBITMAP = 4;
    /**
     * addRandomParticle scales this by a factor in [1, 2), giving horizontal speeds from 15 to
     * just under 30 pixels per frame.
     */
    private static final int SPEED_X = 15;
    /**
     * Upper bound of the random vertical acceleration that particleMove applies toward a
     * particle's origin each frame.
     */
    private static final float ASPEED_Y = 0.05f;
    /**
     * Multiplied by a value in (-1, 1], giving a starting vertical speed in (-0.05, 0.05].
     */
    private static final float SPEED_Y_FACTOR = 0.05f;
    Bitmap bitmap_bg;
    /**
     * Delay in milliseconds before mStartHandler starts the thread; zero posts the message for the
     * next pass of the handler's message loop.
     */
    private static final int ANIMATE_DURATION = 0;
  
    /**
     * Replaced on each surfaceCreated, since a Thread that has run cannot be started again.
     */
    Thread thread;
    // Starts the drawing thread once the surface exists, whatever the message code
    private Handler mStartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (thread != null) { 
                // The isAlive check keeps a second message from calling start on a thread that is
                // already running.
                if (!thread.isAlive()) {
                    thread.start();
                    Log.e("AAA", "thread started...");
                } else {
                    Log.e("AAA", "thread already started");
                }
            }
        }
    };
	
    /**
     * Each constructor does the same setup: it registers this view as its own holder callback so
     * the surface lifecycle drives the thread, and makes the surface transparent and on top so
     * cleared pixels let the content beneath show through.
     */
    public WindDayView(Context context) {
		super(context);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.holder = this.getHolder();
		this.holder.addCallback(this);
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.clear_day_bg);
	}
    
    /**
     * Constructor used when the view is inflated from layout XML.
     */
    public WindDayView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.holder = this.getHolder();
		this.holder.addCallback(this);
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.clear_day_bg);
	}
    
    public WindDayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.holder = this.getHolder();
		this.holder.addCallback(this);
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.clear_day_bg);
	}
    
    /**
     * Order matters: the screen size must be known before addRandomParticle places particles. run
     * calls this on the drawing thread whenever IsInit is false.
     */
    public void init(Context context){
        getViewSize(context);   
        LoadImage();
        addRandomParticle();
        IsInit = true;
    }
    
    /**
     * Reads the whole display's metrics through the window manager, so these bounds do not follow
     * later changes to the view's size.
     */
    private void getViewSize(final Context context){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenHeiht = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }
    /**
     * Decodes the four wind bitmaps; if any decode throws an Exception, it recycles those already
     * decoded, clears the list and loads the four snow bitmaps instead, so the list still ends
     * with four entries.
     */
    public void LoadImage(){
        try{
        	snowbitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.wind1));
        	snowbitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.wind2));
        	snowbitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.wind3));
        	snowbitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.wind4));
        }catch(Exception e){
        	for(int i=0;i<snowbitmapList.size();i++){
                if(snowbitmapList.get(i) != null && !snowbitmapList.get(i).isRecycled()){
                    snowbitmapList.get(i).recycle();
                }
            }
            snowbitmapList.clear();
            System.gc();
            snowbitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.snow1));
            snowbitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.snow2));
            snowbitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.snow3));
            snowbitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.snow4));        
        }
        
    }
    
    /**
     * Appends NUMOFPARTICLE particles at random points on the screen with a random bitmap index
     * and random speed arguments; it adds to the list rather than replacing it, and
     * surfaceDestroyed is what empties it.
     */
    public void addRandomParticle(){
        for(int i = 0; i < NUMOFPARTICLE; i++){
        	particleList.add(new Snow(random.nextInt(NUMOFSNOWBITMAP), random.nextFloat() * screenWidth, 
                    random.nextFloat() * screenHeiht, SPEED_X * (random.nextFloat() + 1), 
                    SPEED_Y_FACTOR * (1 - random.nextFloat() * 2)));
        }
    }
    
    /**
     * Wipes the whole canvas to transparent with a CLEAR paint so last frame's bitmaps do not
     * smear, then switches the same paint to SRC_OVER so each bitmap blends onto the cleared
     * surface at its particle's position.
     */
    public void drawParticle(Canvas canvas){
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        
        for(int i = 0; i < particleList.size(); i++){
        	Particle particle = particleList.get(i);
            canvas.drawBitmap(snowbitmapList.get(particle._bitmapIndex), particle.position().x, particle.position().y, paint);
        }
    }

    private SurfaceHolder holder;

    private boolean flag = true; 

    /**
     * Size changes are ignored; the bounds come from the display metrics read once in init.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * IsRunning is reset because setStop left it false when the previous surface went away;
     * mStartHandler, not this method, starts the thread.
     */
    public void surfaceCreated(SurfaceHolder holder) {
    	thread = new Thread(this); 
    	IsRunning = true;
    	mStartHandler.sendEmptyMessageDelayed(1, ANIMATE_DURATION);
    }

    /**
     * Stops the loop and joins the thread before recycling, so run never draws with a recycled
     * bitmap; the loop ends after finishing its current frame.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("AAA", "surfaceDestroyed IsRunning = false");
        setStop();
        if(thread != null){
            try {
                thread.join();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }

        for(int i=0;i<snowbitmapList.size();i++){
            if(snowbitmapList.get(i) != null && !snowbitmapList.get(i).isRecycled()){
                snowbitmapList.get(i).recycle();
            }
        }

        snowbitmapList.clear();
        particleList.clear();
        IsInit = false;
        System.gc();

    }
    
    /**
     * Starts the thread only while it is still NEW, so a call after mStartHandler has started it
     * only logs.
     */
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
        IsRunning = false;
    }
    
    /**
     * Each pass draws the current positions and then moves them, so the frame on screen lags the
     * state by one step. The sleep runs while the canvas is still locked, giving about 20 ms plus
     * drawing time per frame. When lockCanvas returns null, nothing is drawn or moved and the loop
     * retries at once.
     */
    public void run(){
        while(IsRunning){
        	if(IsInit==false){
        		init(this.getContext());
        	}
        	Canvas canvas = null;
            synchronized (this) {
                try {
                    canvas = holder.lockCanvas();
                    if (canvas != null) {
                        drawParticle(canvas);
                        for(int i=0;i<particleList.size();i++){
                        	Particle particle = particleList.get(i);
                            particleMove(particle);
                        }
                        Thread.sleep(20);
                    }
                }
                catch (InterruptedException e) {
                        e.printStackTrace();
                } finally {
                    // Posting in finally releases the canvas even when the sleep is interrupted.
                    if (canvas != null) {
                    	holder.unlockCanvasAndPost(canvas);
                    }
                }
            }

        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
           // Back stops the animation loop, but the key still goes to the superclass for its
           // default handling.
           if(keyCode == KeyEvent.KEYCODE_BACK){
            IsRunning = false;
           }
           return super.onKeyDown(keyCode, event);
    }

    
    /**
     * Wraps a particle to x = 0 at a random height once it is past the right edge or above or
     * below the screen, then adds its speed. The random vertical acceleration, up to ASPEED_Y,
     * points back toward origin().y, or downward when the particle is exactly on it. Example: on a
     * 1080-wide display, x = 1070 with speed 20 becomes 1090; the next call sees 1090 > 1080,
     * resets x to 0 and moves it to 20.
     */
    private void particleMove(Particle particle){
        if(particle.position().x>screenWidth||particle.position().y>screenHeiht||particle.position().y<0){
            particle.position().x=0;
            particle.position().y=random.nextFloat() * screenHeiht;
        }
        particle.position().x += particle.speed().x;
        particle.position().y += particle.speed().y;
        if(particle.position().y > particle.origin().y){
            particle.aspeed().y = -ASPEED_Y * random.nextFloat();
        }
        else{
            particle.aspeed().y = ASPEED_Y * random.nextFloat();
        }

        particle.speed().y += particle.aspeed().y;    
    }

}
