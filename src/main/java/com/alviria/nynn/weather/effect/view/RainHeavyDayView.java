/*
 * Animates 100 falling rain sprites on a transparent SurfaceView with the same lifecycle as the
 * hailstone view. surfaceCreated makes a thread that mStartHandler starts. That thread's run loop
 * lazily calls init, then each frame clears the canvas, draws every drop and moves it down with
 * RainDown. Drops fall straight down at a fixed per-drop speed and wrap to the top once past the
 * screen. surfaceDestroyed stops and joins the loop before recycling bitmaps and clearing IsInit.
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
 * Serves both as the surface callback and as the Runnable of the drawing thread.
 */
public class RainHeavyDayView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    // 定时器
    private static final int ANIMATE_DURATION = 0;
    /**
     * Number of rain sprites LoadImage decodes; each drop's bitmap index is drawn from 0 to 4 to
     * match.
     */
    private static final int NUMOFBITMAP = 5;
    /**
     * Number of drops addRandomRain creates on each init.
     */
    private static final int NUMOFRAIN = 100;
    private static Random random = new Random();
    private SurfaceHolder holder;

    Bitmap bitmap_bg;
    private int left, top;
    /**
     * Display size in pixels; bounds for spawning and for the wrap-around in RainDown.
     */
    private float screenWidth, screenHeiht;
    /**
     * Read and moved only by the drawing thread; surfaceDestroyed clears it after that thread has
     * ended.
     */
    private ArrayList<Rain> particleList = new ArrayList<Rain>();
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
    // 执行绘制的线程
    Thread thread;
    /**
     * Volatile because the UI thread clears it while run reads it on every pass.
     */
    public volatile boolean IsRunning = true;
    public boolean IsInit = false;

    /**
     * 更新执行
     */
    private Handler mStartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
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

    private boolean flag = true;

    /**
     * All three constructors do the same setup: a full-size layout, this view as the surface
     * callback, and a transparent-format surface on top of the window.
     */
    public RainHeavyDayView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        holder = getHolder(); // 获取holder
        holder.addCallback(this);
        // 置于顶层
        setZOrderOnTop(true);
        // 设置画布背景为透明
        this.getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.rain_snow_bg);
    }

    public RainHeavyDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        holder = getHolder(); // 获取holder
        holder.addCallback(this);
        // 置于顶层
        setZOrderOnTop(true);
        // 设置画布背景为透明
        this.getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.rain_snow_bg);
    }

    public RainHeavyDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        holder = getHolder(); // 获取holder
        holder.addCallback(this);
        // 置于顶层
        setZOrderOnTop(true);
        // 设置画布背景为透明
        this.getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.rain_snow_bg);
    }

    /**
     * getViewSize must run before addRandomRain, because drop positions are scaled by the screen
     * size.
     */
    public void init(Context context) {
        // 获取屏幕宽和高
        getViewSize(context);
        // 引入图片
        LoadImage();
        // 增加粒子
        addRandomRain();
        // 初始化完成
        IsInit = true;
    }


    // 获取View尺寸
    private void getViewSize(Context context) {
        // Uses the display's metrics, not the view's measured size.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
        screenHeiht = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    // 导入图片
    public void LoadImage() {
        // Appends five rain bitmaps. On an exception it recycles what was decoded, clears the list
        // and retries once; a second failure propagates.
        try {
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain1));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain2));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain3));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain4));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain5));
        } catch (Exception e) {
            // 释放图片
            for (int i = 0; i < bitmapList.size(); i++) {
                // 释放图片
                if (bitmapList.get(i) != null && !bitmapList.get(i).isRecycled()) {
                    bitmapList.get(i).recycle();
                }
            }
            bitmapList.clear();
            System.gc();
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain1));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain2));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain3));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain4));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain5));
        }
    }

    /**
     * 增加粒子
     */
    public void addRandomRain() {

        // Each drop falls at 35 to 42 px per frame. Its start is anywhere on
        // the screen, so drops are spread out on the first frame.
        for (int ii = 0; ii < NUMOFRAIN; ii++) {
            // The random index 0-4 must match the bitmapList order that drawRain indexes into.
            particleList.add(new Rain(random.nextInt(NUMOFBITMAP),
                    random.nextFloat() * screenWidth, random.nextFloat() * screenHeiht,
                    35 + 7 * random.nextFloat(), -1));
        }
    }

    /**
     * 绘制粒子
     */
    public void drawRain(Canvas canvas) {
        // CLEAR erases the previous frame to transparent; switching back to SRC_OVER lets the
        // sprites paint normally.
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // 循环绘制所有粒子
        for (int i = 0; i < particleList.size(); i++) {
            // 绘制其中一个粒子
            Rain particle = particleList.get(i);
            // The sprite is drawn with its top-left corner at the drop's position.
            canvas.drawBitmap(bitmapList.get(particle._bitmapIndex),
                    particle.position().x, particle.position().y, p);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A fresh Thread is made each time, since a finished one cannot be restarted; IsRunning is
        // reset before the start message.
        thread = new Thread(this);
        IsRunning = true;
        mStartHandler.sendEmptyMessageDelayed(1, ANIMATE_DURATION);
        Log.e("AAA", "surfaceCreated...");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The loop is stopped and joined before recycling, so no frame draws a recycled bitmap.
        // A later surfaceCreated sets IsRunning again, and init reloads the bitmaps and drops.
        Log.e("AAA", "surfaceDestroyed IsRunning = false");
        setStop();
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i < bitmapList.size(); i++) {
            // 释放图片
            if (bitmapList.get(i) != null && !bitmapList.get(i).isRecycled()) {
                bitmapList.get(i).recycle();
            }
        }
        // 释放图片
        bitmapList.clear();
        particleList.clear();
        IsInit = false;
        System.gc();
    }

    @Override
    public void run() {
        // init runs on the first pass after each surface creation, on this thread. A null canvas
        // skips both drawing and the sleep.
        while (IsRunning) {
            // 先初始化
            if (!IsInit)
                init(getContext());
            Canvas canvas = null;
            synchronized (this) {
                try {
                    canvas = holder.lockCanvas();
                    // 绘制粒子
                    if (canvas != null) {
                        // Drops move after drawing, so the move shows next frame; the 15 ms sleep
                        // paces frames while the canvas is locked.
                        drawRain(canvas);
                        for (int i = 0; i < particleList.size(); i++) {
                            Rain particle = particleList.get(i);
                            RainDown(particle);
                        }
                        Thread.sleep(15);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Unlocking in finally releases the canvas even if the sleep is interrupted.
                    if (canvas != null)
                        holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stops the loop after its current frame without joining or freeing bitmaps; the key event
        // still reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            IsRunning = false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 粒子的移动处理
     */
    private void RainDown(Rain particle) {
        // 移动超越屏幕后重新出现
        if (particle.position().x > screenWidth || particle.position().y > screenHeiht) {
            // On a 1920 px tall display, a drop at y 1900 moving 40 px lands at 1940. On the next
            // call it is past the bottom, so it restarts at y 0 with a new x and then moves to 40.
            // Its speed is kept, and x changes only on respawn.
            particle.position().y = 0;
            particle.position().x = random.nextFloat() * screenWidth;
        }
        particle.position().y += particle.speed().y;
    }

    /**
     * Only a thread that has not yet been started is started here. One that has ended is left
     * alone, since start() on it would throw.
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

    /**
     * Only clears the flag; the running frame completes before the loop exits.
     */
    public void setStop() {
        IsRunning = false;
    }

}
