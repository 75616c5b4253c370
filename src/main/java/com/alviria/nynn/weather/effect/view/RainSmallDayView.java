/*
 * Animates light daytime rain on a transparent SurfaceView with a render thread that
 * surfaceCreated builds and a main-thread Handler message starts. On its first pass the loop reads
 * the display size, decodes five drop bitmaps and spawns twenty drops. Each frame clears the
 * canvas, draws every drop and moves it down, wrapping any drop that leaves the screen back to the
 * top at a new random x. surfaceDestroyed stops and joins the thread, frees bitmaps and drops, and
 * resets the init flag so the next surface starts over.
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
 * 白天小雨背景
 */
public class RainSmallDayView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    /**
     * Delay in milliseconds for the start message sent from surfaceCreated; zero starts the thread
     * on the Handler looper's next pass.
     */
    private static final int ANIMATE_DURATION = 0;
    /**
     * Twenty drops are created by init and are never removed while the view runs.
     */
    private static final int NUMOFRAIN = 20;
    /**
     * Must equal the five bitmaps LoadImage adds, because nextInt(NUMOFBITMAP) picks indices 0 to
     * 4 into bitmapList.
     */
    private static final int NUMOFBITMAP = 5;
    private static Random random = new Random();
    /**
     * Changed by the render thread while it runs and cleared in surfaceDestroyed only after that
     * thread is joined.
     */
    private ArrayList<Rain> particleList = new ArrayList<Rain>();
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
    Bitmap bitmap_bg;
    private int left;
    private int top;

    /**
     * Bound to the looper of the thread that constructs the view; every message, whatever its
     * code, only starts the render thread.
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

            // thread stays null until surfaceCreated runs, and isAlive is false before start.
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
     * volatile so that setStop and onKeyDown on the UI thread are seen by the render loop on its
     * next check.
     */
    public volatile boolean IsRunning = true;
    /**
     * Cleared by surfaceDestroyed so the next render thread reloads bitmaps and drops.
     */
    public boolean IsInit = false;

    public RainSmallDayView(Context context) {
        super(context);
        // Top z-order places the surface above the window; the transparent format keeps cleared
        // pixels see-through.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder = this.getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.rain_snow_bg);
    }

    public RainSmallDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder = this.getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.rain_snow_bg);
    }

    public RainSmallDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder = this.getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.rain_snow_bg);
    }

    public void init(Context context) {
        // The screen size must be set before addRandomRain, because spawn positions are scaled by
        // it.
        getViewSize(context);
        LoadImage();
        addRandomRain();
        IsInit = true;
    }

    /**
     * Takes the full default display size, not the view's layout size, as the bounds for spawning
     * and wrapping.
     */
    private void getViewSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenHeiht = dm.heightPixels;
        screenWidth = dm.widthPixels;

    }

    /**
     * Decodes the bitmaps in a fixed order so a drop's index always picks the same image; on an
     * exception it recycles those loaded, clears the list and decodes all five once more, and a
     * second failure is thrown to the caller.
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
     * Random bitmap index and on-screen start, a fourth value from 35 up to 42, and -1 as the last
     * argument, which RainDown here never reads.
     */
    public void addRandomRain() {
        for (int i = 0; i < NUMOFRAIN; i++) {
            particleList.add(new Rain(random.nextInt(NUMOFBITMAP), random.nextFloat() * screenWidth, random.nextFloat()
                    * screenHeiht, 35.0f + 7.0f * random.nextFloat(), -1L));
        }
    }

    /**
     * Clearing with CLEAR removes the previous frame; SRC_OVER then draws each bitmap with its
     * top-left corner at the drop's position.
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
        // Built fresh for each surface, because a terminated thread cannot be started again.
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
        // Makes init run again on the next render thread.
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
        // Checked once per frame, so a stop takes effect only after the frame being drawn and its
        // sleep.
        while (IsRunning) {
            if (!IsInit) {
                init(this.getContext());
            }
            Canvas c = null;
            // Lock, draw, update and the 15 ms sleep all precede unlockCanvasAndPost in finally,
            // so each frame is posted after its sleep.
            synchronized (this) {
                try {
                    c = holder.lockCanvas();
                    if (c != null) {
                        drawRain(c);
                        // A forward loop is enough because RainDown never removes a drop here.
                        for (int i = 0; i < particleList.size(); i++) {
                            Rain rain = particleList.get(i);
                            RainDown(rain);
                        }
                        Thread.sleep(15);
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
        // Only the back key stops rendering; a new thread starts on the next surfaceCreated.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            IsRunning = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A drop past the right or bottom edge restarts at y 0 with a random x before moving; with a
     * screen height of 1920, a drop at y 1925 becomes y 0 and then y 0 plus speed().y, so drops
     * keep cycling.
     */
    private void RainDown(Rain rain) {
        if (rain.position().x > screenWidth || rain.position().y > screenHeiht) {
            rain.position().y = 0;
            rain.position().x = random.nextFloat() * screenWidth;
        }
        rain.position().y += rain.speed().y;

    }

}
