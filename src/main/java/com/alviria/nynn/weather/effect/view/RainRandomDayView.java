/*
 * Animates daytime rain on a transparent SurfaceView from a background thread. surfaceCreated
 * builds a thread and a main-thread Handler message starts it. On its first pass the run loop
 * reads the display size, decodes five drop bitmaps and spawns a batch of 40 drops. Each frame
 * clears the canvas, draws every drop and moves each one down; a drop leaving the screen goes back
 * to the top until the batch lifetime passes, then it is removed. When all drops are gone a new
 * batch spawns, and surfaceDestroyed stops and joins the thread and frees bitmaps and drops so the
 * next surface re-initialises.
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
import com.alviria.nynn.weather.effect.particle.Rain;

import java.util.ArrayList;
import java.util.Random;

/**
 * 白天雨随机背景
 */
public class RainRandomDayView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Delay in milliseconds for the start message posted by surfaceCreated; zero lets the thread
     * start on the Handler looper's next pass.
     */
    private static final int ANIMATE_DURATION = 0;
    /**
     * Drops per batch; addRandomRain creates a batch at init and again whenever the list becomes
     * empty.
     */
    private static final int NUMOFRAIN = 40;
    /**
     * Must match the number of bitmaps LoadImage adds, because nextInt(NUMOFBITMAP) yields indices
     * 0 to 4 into bitmapList.
     */
    private static final int NUMOFBITMAP = 5;
    /**
     * Milliseconds added to the creation time to get each drop's expiry; after it, a drop that
     * leaves the screen is removed instead of respawned.
     */
    private static final long LIFE = 2500;
    private static Random random = new Random();
    /**
     * Changed only by the render thread while it runs; surfaceDestroyed clears it after joining
     * that thread.
     */
    private ArrayList<Rain> particleList = new ArrayList<Rain>();
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
    Bitmap bitmap_bg;
    private int left;
    private int top;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so the
     * start runs there; the message code makes no difference.
     */
    private Handler mStartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;
                case 1:
                default:
                    break;
            }

            // thread is null until surfaceCreated has run; isAlive is false for a thread that has
            // not started.
            if (thread != null) {
                if (!thread.isAlive()) {
                    thread.start();
                    Log.e("AAA", "thread started...");
                } else {
                    Log.e("AAA", "thread already started");
                }
            }
        }
    };

    Thread thread;
    private SurfaceHolder holder;
    private boolean flag = true;
    private float screenHeiht;
    private float screenWidth;
    /**
     * volatile because setStop and onKeyDown write it on the UI thread while the render loop reads
     * it every frame.
     */
    public volatile boolean IsRunning = true;
    /**
     * Set by init on the render thread and cleared in surfaceDestroyed, so a re-created surface
     * reloads bitmaps and drops.
     */
    public boolean IsInit = false;

    public RainRandomDayView(Context context) {
        super(context);
        // Top z-order puts the surface above the window, and the transparent format keeps cleared
        // pixels see-through.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder = this.getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.rain_snow_bg);
    }

    public RainRandomDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder = this.getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.rain_snow_bg);
    }

    public RainRandomDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder = this.getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.rain_snow_bg);
    }

    /**
     * Runs on the render thread, on the first loop pass after each surface creation.
     */
    public void init(Context context) {
        // The screen size must be known before addRandomRain, because spawn positions scale by it.
        // With zero sizes every drop would start at 0,0.
        getViewSize(context);
        LoadImage();
        addRandomRain();
        IsInit = true;
    }

    /**
     * Reads the default display's full pixel size, not the view's laid-out size, so drop bounds
     * follow the screen.
     */
    private void getViewSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenHeiht = dm.heightPixels;
        screenWidth = dm.widthPixels;

    }

    /**
     * Adds the five bitmaps in a fixed order so a drop's index always selects the same image; if a
     * decode throws, those already loaded are recycled, the list is emptied and all five are
     * decoded once more, and an exception on that retry leaves the method.
     */
    public void LoadImage() {
        try {
            // 载入图片
            bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain1));
            bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain2));
            bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain3));
            bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain4));
            bitmapList.add(BitmapFactory.decodeResource(getResources(), R.drawable.rain5));

        } catch (Exception e) {
            for (int i = 0; i < bitmapList.size(); i++) {
                if (bitmapList.get(i) != null && !bitmapList.get(i).isRecycled()) {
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
     * Each drop gets a random bitmap index, a random position anywhere on screen, a fourth value
     * from 50 up to 57, and one shared expiry; a batch made at 10,000 ms expires at 12,500 ms.
     */
    public void addRandomRain() {
        for (int i = 0; i < NUMOFRAIN; i++) {
            particleList.add(new Rain(random.nextInt(NUMOFBITMAP), random.nextFloat() * screenWidth, random.nextFloat()
                    * screenHeiht, 50f + 7.0f * random.nextFloat(), System.currentTimeMillis() + LIFE));
        }
    }

    /**
     * The CLEAR pass wipes the previous frame to transparent; SRC_OVER then blends each bitmap
     * with its top-left corner at the drop's position.
     */
    public void drawRain(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        for (int i = 0; i < particleList.size(); i++) {
            Rain rain = particleList.get(i);
            canvas.drawBitmap(bitmapList.get(rain._bitmapIndex), rain.position().x, rain.position().y, paint);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new Thread per surface, since a finished thread cannot be started again; the Handler
        // message starts it.
        thread = new Thread(this);
        IsRunning = true;
        mStartHandler.sendEmptyMessageDelayed(1, ANIMATE_DURATION);
        Log.e("AAA", "surfaceCreated...");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("AAA", "surfaceDestroyed IsRunning = false");
        setStop();
        if (thread != null) {
            try {
                thread.join(); // 主线程等待子线程完成
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < bitmapList.size(); i++) {
            if (bitmapList.get(i) != null && !bitmapList.get(i).isRecycled()) {
                bitmapList.get(i).recycle();
            }
        }
        bitmapList.clear();
        particleList.clear();
        // Makes the next render thread run init again.
        IsInit = false;
        System.gc();
    }

    /**
     * Starts the thread only in the NEW state; any other state only logs.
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

    @Override
    public void run() {
        // The flag is checked once per frame, so a stop takes effect after the current frame and
        // its sleep.
        while (IsRunning) {
            if (!IsInit) {
                init(this.getContext());
            }
            Canvas c = null;
            // Drawing, updating and sleeping all happen before unlockCanvasAndPost in finally, so
            // each frame is shown only after its sleep.
            synchronized (this) {
                try {
                    c = holder.lockCanvas();
                    if (c != null) {
                        drawRain(c);
                        // Iterates from the end because RainDown may remove the current drop; a
                        // removal then shifts only entries already visited.
                        for (int i = particleList.size() - 1; i >= 0; i--) {
                            Rain rain = particleList.get(i);
                            RainDown(rain);
                        }
                        // The list empties only after every drop has expired and moved off screen;
                        // a fresh batch is then made and the loop pauses 200 ms instead of 15.
                        if (particleList.size() == 0) {
                            addRandomRain();
                            Thread.sleep(200);
                        } else {
                            Thread.sleep(15);
                        }

                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key stops the loop; the thread then ends and a new one starts only on the
        // next surfaceCreated.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            IsRunning = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With a screen height of 1920, a drop at y 1930 before its expiry moves to y 0 at a new
     * random x and then advances by speed().y; past its expiry it is removed and not moved.
     */
    private void RainDown(Rain rain) {
        if (rain.position().x > screenWidth || rain.position().y > screenHeiht) {
            if (System.currentTimeMillis() > rain._life) {
                particleList.remove(rain);
                return;
            } else {
                rain.position().y = 0;
                rain.position().x = random.nextFloat() * screenWidth;
            }
        }
        rain.position().y += rain.speed().y;

    }

}
