/*
 * Draws a looping mix of rain and snow on a transparent SurfaceView placed above the window. Each
 * time the surface is created, a new worker thread is built and started through a Handler. On its
 * first pass the thread reads the display size, loads nine bitmaps and creates 60 random
 * particles. After that it keeps clearing the canvas, drawing every particle, moving each one by
 * its speed and sleeping about 15 ms. A particle's stored index picks its bitmap, so the index
 * ranges must match the load order. When the surface is destroyed, the loop is stopped and joined
 * before bitmaps and particles are released and IsInit is cleared.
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
import com.alviria.nynn.weather.effect.particle.Rain;
import com.alviria.nynn.weather.effect.particle.Snow;

import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as the surface callback and as the Runnable of its own drawing thread, so both threads work
 * on the same fields.
 */
public class SnowRainDayView extends SurfaceView implements
        SurfaceHolder.Callback, Runnable {
    /**
     * Delay for the start message; even at 0 the thread starts on a later pass of the Handler's
     * looper.
     */
    private static final int ANIMATE_DURATION = 0;
    private static Random random = new Random();
    /**
     * addRandomParticle always splits these into exactly 45 rain and 15 snow.
     */
    private static final int NUMOFPARTICLE = 60;// 雨滴和雪花总个数
    private static final int NUMOFRAIN = 45;// 雨滴个数
    /**
     * Rain bitmaps take indices 0 to 4 and snow bitmaps take 5 to 8, in LoadImage order.
     */
    private static final int NUMOFRAINBITMAP = 5;// 雨滴的张数
    private static final int NUMOFSNOWBITMAP = 4;// 雪花的张数
    /**
     * Volatile so the worker thread sees the stop that the main thread writes.
     */
    public volatile boolean IsRunning = true; // 是否开启线程
    /**
     * Checked by run at the start of every pass, and reset by surfaceDestroyed to force a full
     * reload.
     */
    public boolean IsInit = false; // 是否初始化数据
    /**
     * Only the worker thread touches this list while running; surfaceDestroyed clears it after the
     * join.
     */
    private ArrayList<Particle> particleList = new ArrayList<Particle>(); // 运动的粒子
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>(); // 粒子所有状态的图片
    private ArrayList<Bitmap> rainbitmapList = new ArrayList<Bitmap>();
    private ArrayList<Bitmap> snowbitmapList = new ArrayList<Bitmap>();
    Bitmap bitmap_bg;
    private float screenWidth; // 屏幕宽度
    private float screenHeiht;// 屏幕高度
    private int left, top;
    /**
     * Created anew in each surfaceCreated, since a started thread cannot be started again.
     */
    Thread thread;
    private SurfaceHolder holder;
    // 通过Handler延迟启动线程
    private Handler mStartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Null means no surface has been created yet; a thread that is already alive is logged
            // rather than started again.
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
     * Full-size layout, surface callbacks routed here, surface placed above the window with a
     * transparent format, plus a background drawable.
     */
    public SnowRainDayView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        holder = this.getHolder();
        holder.addCallback(this);
        // 关键代码
        setZOrderOnTop(true); // 使surfaceview放到最顶层
        getHolder().setFormat(PixelFormat.TRANSPARENT);// 使窗口支持透明度
        setBackgroundResource(R.drawable.rain_snow_bg);
    }

    /**
     * Same setup as the one-argument constructor; keep all three identical.
     */
    public SnowRainDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        holder = this.getHolder();
        holder.addCallback(this);
        // 关键代码
        setZOrderOnTop(true); // 使surfaceview放到最顶层
        getHolder().setFormat(PixelFormat.TRANSPARENT);// 使窗口支持透明度
        setBackgroundResource(R.drawable.rain_snow_bg);
    }

    /**
     * Same setup, for inflation with a style.
     */
    public SnowRainDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        holder = this.getHolder();
        holder.addCallback(this);
        // 关键代码
        setZOrderOnTop(true); // 使surfaceview放到最顶层
        getHolder().setFormat(PixelFormat.TRANSPARENT);// 使窗口支持透明度
        setBackgroundResource(R.drawable.rain_snow_bg);
    }

    // 初始化数据
    public void init(Context context) {

        // Display size comes first because particle positions scale by it, and bitmaps must be
        // loaded before any particle index is drawn.
        getViewSize(context);
        LoadImage();
        addRandomParticle();

        IsInit = true;
    }

    /**
     * Uses the pixel size of the full default display rather than the view's own bounds.
     */
    private void getViewSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenHeiht = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    /**
     * Appends five rain bitmaps and then four snow bitmaps; their positions are the indices used
     * by particles, so the order is fixed.
     */
    public void LoadImage() {
        try {
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.rain1));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.rain2));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.rain3));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.rain4));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.rain5));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.snow1));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.snow2));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.snow3));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.snow4));
        } catch (Exception e) {
            // If decoding throws, recycles the partial list, clears it, requests a collection and
            // decodes all nine again without a second catch.
            for (int i = 0; i < bitmapList.size(); i++) {
                if (bitmapList.get(i) != null && !bitmapList.get(i).isRecycled()) {
                    bitmapList.get(i).recycle();
                }
            }
            bitmapList.clear();
            System.gc();
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.rain1));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.rain2));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.rain3));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.rain4));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.rain5));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.snow1));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.snow2));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.snow3));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.snow4));
        }
    }

    /**
     * Creates NUMOFPARTICLE particles at random points on the display. A random index from 0 to 8
     * first picks rain or snow; when that kind is full (45 rain or 15 snow), the other kind is
     * made instead, with a new index from its own range. A fallback can only push a kind over its
     * cap once the total has already reached 60, so the result is always 45 rain and 15 snow.
     * Example: with 45 raindrops made, a draw of 2 becomes a snowflake with index 5 to 8.
     */
    public void addRandomParticle() {
        int numofrain = 0, numofsnow = 0;
        for (int i = 0; i < NUMOFPARTICLE; i++) {
            int bitmapIndex = random.nextInt((NUMOFRAINBITMAP + NUMOFSNOWBITMAP));
            if (bitmapIndex < NUMOFRAINBITMAP) {
                if (numofrain < NUMOFRAIN) {
                    Rain rain = new Rain(bitmapIndex, // 图片下标
                            // 图片左上角坐标
                            random.nextFloat() * screenWidth, //0-宽范围随机
                            random.nextFloat() * screenHeiht, //0-高范围随机
                            40 + random.nextFloat() * 7, -1); //40-47的随机y轴速度
                    // 加入列表
                    particleList.add(rain);
                    numofrain++;
                } else {
                    // Rain is full, so the index is moved into the snow range 5 to 8.
                    bitmapIndex = random.nextInt(NUMOFSNOWBITMAP) + NUMOFRAINBITMAP;
                    Snow snow = new Snow(bitmapIndex, // 图片下标
                            // 图片左上角坐标
                            random.nextFloat() * screenWidth, //0-宽范围随机
                            random.nextFloat() * screenHeiht, //0-高范围随机
                            1 - random.nextFloat() * 2, 2); //随机方向的x轴速度
                    // 加入列表
                    particleList.add(snow);
                    numofsnow++;
                }
            } else {
                // NUMOFPARTICLE minus NUMOFRAIN gives the snow cap of 15.
                if (numofsnow < NUMOFPARTICLE - NUMOFRAIN) {
                    Snow snow = new Snow(bitmapIndex, // 图片下标
                            // 图片左上角坐标
                            random.nextFloat() * screenWidth, // 0-宽范围随机
                            random.nextFloat() * screenHeiht, // 0-高范围随机
                            1 - random.nextFloat() * 2, 2); // 随机方向的x轴速度
                    // 加入列表
                    particleList.add(snow);
                    numofsnow++;
                } else {
                    // Snow is full, so a rain index from 0 to 4 replaces the drawn one.
                    bitmapIndex = random.nextInt(NUMOFRAINBITMAP);
                    Rain rain = new Rain(bitmapIndex, // 图片下标
                            // 图片左上角坐标
                            random.nextFloat() * screenWidth, // 0-宽范围随机
                            random.nextFloat() * screenHeiht, // 0-高范围随机
                            40 + random.nextFloat() * 7, // 40-47的随机y轴速度
                            -1);
                    // 加入列表
                    particleList.add(rain);
                    numofrain++;
                }
            }
        }
    }

    public void drawParticle(Canvas canvas) {
        // 创建画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Clears every pixel to transparent, so the new frame does not start from leftover buffer
        // content.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        // Restores ordinary alpha blending for drawing the particles.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        for (int i = 0; i < particleList.size(); i++) {
            Particle particle = particleList.get(i);
            // Draws each particle at its position from before this frame's move.
            canvas.drawBitmap(bitmapList.get(particle._bitmapIndex),
                    particle.position().x, particle.position().y, paint);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A new thread per surface, because the previous one was ended and joined in
        // surfaceDestroyed.
        thread = new Thread(this);
        // Set before the start message so the stop issued for the old surface does not end the new
        // loop.
        IsRunning = true;
        mStartHandler.sendEmptyMessageDelayed(1, ANIMATE_DURATION);
        Log.e("AAA", "surfaceCreated...");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("AAA", "surfaceDestroyed IsRunning = false");
        // Ends the loop and waits for the worker to finish its last frame before any shared bitmap
        // or list is touched.
        setStop();
        if (thread != null){
           try{
               thread.join();
           }catch (InterruptedException e){
               e.printStackTrace();
           }

        }

        // Releases all bitmaps and particles and clears IsInit, so the next surface reloads
        // everything.
        for(int i=0;i<bitmapList.size();i++)     {
            if(bitmapList.get(i)!=null && !bitmapList.get(i).isRecycled()){
                bitmapList.get(i).recycle();
            }
        }
        bitmapList.clear();
        particleList.clear();
        IsInit = false;
        System.gc();

    }

    /**
     * 启动线程
     */
    public void setStart() {
        if (thread != null) {
            // Only a NEW thread is started; otherwise the Handler has already started it and this
            // just logs.
            if (thread.getState() == Thread.State.NEW) {
                thread.start();
                Log.e("AAA", "thread started...");
            } else {
                Log.e("AAA", "thread already started");
            }
        }
    }

    /**
     * 停止线程
     */
    public void setStop() {
        IsRunning = false; // 停止循环
    }

    @Override
    public void run() {
        // The stop flag is checked once per pass, so a stop waits for the current frame to finish.
        while (IsRunning) {
            if (!IsInit) {
                init(getContext());
            }
            Canvas canvas = null;
            synchronized (this) {
                try {
                    canvas = holder.lockCanvas();
                    // A null canvas means the surface is not available; the pass is skipped with
                    // no sleep and retried at once.
                    if (canvas != null) {
                        drawParticle(canvas);
                        for (int i = 0; i < particleList.size(); i++) {
                            Particle particle = particleList.get(i);
                            particleMove(particle);
                        }
                        // The 15 ms sleep happens with the canvas still locked, so it sets the
                        // minimum frame time.
                        Thread.sleep(15);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Unlocks and posts only a canvas that was locked, even if the sleep was
                    // interrupted.
                    if (canvas != null) {
                        holder.unlockCanvasAndPost(canvas);
                    }
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key stops the loop, and the key event still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) // 点击返回键
        {
            IsRunning = false; // 停止循环
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A particle past the right or bottom edge goes back to y 0 at a random x with its speed
     * unchanged; then its speed is added to its position, with no acceleration. Example: a drop
     * with y speed 43 at y 1900 on a 1920-pixel display moves to 1943, and on the next frame
     * restarts at 0 and moves to 43.
     */
    private void particleMove(Particle particle) {

        if (particle.position().x > screenWidth
                || particle.position().y > screenHeiht) {
            particle.position().y = 0;
            particle.position().x = random.nextFloat() * screenWidth;
        }
        particle.position().x += particle.speed().x;
        particle.position().y += particle.speed().y;

    }
}
