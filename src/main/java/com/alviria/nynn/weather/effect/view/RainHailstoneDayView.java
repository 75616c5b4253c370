/*
 * Animates a full-screen mix of falling rain and hailstone sprites on a transparent SurfaceView.
 * When the surface is created, a fresh thread is queued through mStartHandler. Its run loop first
 * calls init to read the screen size, load the bitmaps and build 60 particles; then each frame it
 * clears the canvas, draws every particle and advances it with particleMove. particleList and
 * bitmapList are shared by that loop and by surfaceDestroyed, which stops the loop, waits for the
 * thread, recycles the bitmaps and clears IsInit so the next surface rebuilds everything.
 * IsRunning is the only stop signal; setStop and the Back key both clear it.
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
import com.alviria.nynn.weather.effect.particle.Particle;
import com.alviria.nynn.weather.effect.particle.Rain;

import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as its own SurfaceHolder callback and as the Runnable of the drawing thread, so the
 * surface's lifetime decides when frames are produced.
 */
public class RainHailstoneDayView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    // 定时器
    private static final int ANIMATE_DURATION = 0;
    // Y 轴速率
    private static final int YSPEED = 30;
    // 冰雹加速度
    private static final int ASPEED_Y = 3;
    // X 轴冰雹速率
    private static final int XSPEED = 2;
    // 雨滴图片数量
    private static final int NUMOFRAINBITMAP = 5;
    private static final int NUMOFHAILSTONEBITMAP = 2;
    /**
     * Total particles built by addRandomParticle; with the caps used there the split always comes
     * out as 57 rain drops and 3 hailstones.
     */
    private static final int NUMOFPARTICLE = 60;
    /**
     * Cap on rain drops; once it is reached, further rain draws become hailstones.
     */
    private static final int NUMOFRAIN = 57;
    /**
     * Static, so all instances share it; the drawing thread uses it for spawn and respawn
     * positions and speeds.
     */
    private static Random random = new Random();
    private SurfaceHolder holder;

    Bitmap bitmap_bg;
    private int left, top;
    /**
     * Display size in pixels from getViewSize; every particle's spawn area and wrap-around bounds.
     */
    private float screenWidth, screenHeiht;
    private ArrayList<Particle> particleList = new ArrayList<Particle>();
    /**
     * Decoded sprites; a sprite's list position is the bitmap index a particle draws with, so rain
     * sprites sit at 0-4 and hailstone sprites at 5-6.
     */
    private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
    private ArrayList<Bitmap> rainbitmapList = new ArrayList<Bitmap>();
    private ArrayList<Bitmap> hailstonebitmapList = new ArrayList<Bitmap>();
    // 执行绘制的线程
    Thread thread;
    /**
     * Written from the UI thread (surfaceCreated, setStop, Back key) and read by the loop in run
     * on each pass, hence volatile.
     */
    public volatile boolean IsRunning = true;
    /**
     * Set by init on the drawing thread and cleared by surfaceDestroyed after the join, so the
     * next run loop reloads bitmaps and particles.
     */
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
     * All three constructors do the same setup: a full-size layout, this view registered as the
     * surface callback, and a transparent-format surface placed on top of the window.
     */
    public RainHailstoneDayView(Context context) {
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

    public RainHailstoneDayView(Context context, AttributeSet attrs) {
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

    public RainHailstoneDayView(Context context, AttributeSet attrs, int defStyle) {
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
     * Order matters: addRandomParticle scales positions by the screen size read first, and
     * bitmapList must be filled before a frame looks up a particle's bitmap index. Called from
     * run, on the drawing thread.
     */
    public void init(Context context) {
        // 获取屏幕宽和高
        getViewSize(context);
        // 引入图片
        LoadImage();
        // 增加粒子
        addRandomParticle();
        // 初始化完成
        IsInit = true;
    }


    // 获取View尺寸
    private void getViewSize(Context context) {
        // Reads the whole display's metrics, not the view's measured size, so bounds are the
        // display's pixel size.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(dm);
        screenHeiht = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }

    // 导入图片
    public void LoadImage() {
        // Appends seven bitmaps in a fixed order that must match the indexes addRandomParticle
        // assigns. On any exception it recycles what was decoded, clears the list and tries once
        // more; a second failure propagates to the caller.
        try {
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain1));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain2));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain3));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain4));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain5));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.hailstone1));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.hailstone2));
        } catch (Exception e) {
            for (int i = 0; i < bitmapList.size(); i++) {
                // 释放图片
                if (bitmapList.get(i) != null && !bitmapList.get(i).isRecycled()) {
                    bitmapList.get(i).recycle();
                }
            }
            // 释放图片
            bitmapList.clear();
            System.gc();
            // 重新载入
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain1));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain2));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain3));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain4));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.rain5));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.hailstone1));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.hailstone2));
        }
    }

    /**
     * 增加粒子
     */
    public void addRandomParticle() {
        int rainCount = 0, hailstoneCount = 0;
        // Each pass draws an index 0-6. A rain draw adds a drop while under 57 drops, else a
        // hailstone with index 5 or 6. A hailstone draw adds a hailstone while under 3, else a
        // drop with index 0-4. Over 60 passes this always gives 57 drops and 3 hailstones. For
        // example, once 3 hailstones exist, every later pass adds rain.
        for (int i = 0; i < NUMOFPARTICLE; i++) {

            int index = random.nextInt(NUMOFRAINBITMAP + NUMOFHAILSTONEBITMAP);
            if (index < NUMOFRAINBITMAP) {
                if (rainCount < NUMOFRAIN) {
                    // Drops start anywhere on screen with a fall speed between 35 and 42 px per
                    // frame.
                    particleList.add(new Rain(index, random.nextFloat()
                            * screenWidth, random.nextFloat() * screenHeiht,
                            35.0F + 7.0F * random.nextFloat(), -1));
                    ++rainCount;
                } else {
                    index = random.nextInt(NUMOFHAILSTONEBITMAP)
                            + NUMOFRAINBITMAP;
                    // Hailstones get a sideways speed between -2 and 2, a fall speed of 30-37, an
                    // acceleration of ASPEED_Y, and a value between 0.75 and 0.875 of the screen
                    // height.
                    particleList
                            .add(new HailStone(index, random.nextFloat()
                                    * screenWidth, random.nextFloat()
                                    * screenHeiht,
                                    XSPEED * (1 - 2 * random.nextFloat()),
                                    YSPEED + 7.0F * random.nextFloat(),
                                    ASPEED_Y,
                                    screenHeiht * (0.75F + 0.125F * random.nextFloat())));
                    ++hailstoneCount;
                }
            } else {
                if (hailstoneCount < 3) {
                    particleList
                            .add(new HailStone(index, random.nextFloat()
                                    * screenWidth, random.nextFloat()
                                    * screenHeiht,
                                    XSPEED * (1 - 2 * random.nextFloat()),
                                    YSPEED + 7.0F * random.nextFloat(),
                                    ASPEED_Y,
                                    screenHeiht * (0.75F + 0.125F * random.nextFloat())));
                    ++hailstoneCount;
                } else {
                    index = random.nextInt(NUMOFRAINBITMAP);
                    particleList.add(new Rain(index, random.nextFloat()
                            * screenWidth, random.nextFloat() * screenHeiht,
                            35.0F + 7.0F * random.nextFloat(), -1));
                    ++rainCount;
                }
            }
        }
        Log.e("AAA", "raincount:" + rainCount + " hailstonecount:"
                + hailstoneCount);
    }

    /**
     * 绘制粒子
     */
    public void drawParticle(Canvas canvas) {

        // CLEAR wipes the whole canvas to transparent so last frame's sprites vanish; the mode is
        // then set back to SRC_OVER, because drawing bitmaps with CLEAR would erase instead of
        // paint.
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFilterBitmap(true);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(p);
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // 循环绘制所有粒子
        for (int i = 0; i < particleList.size(); i++) {
            // 绘制其中一个粒子
            Particle particle = particleList.get(i);
            // The position is the sprite's top-left corner, and _bitmapIndex selects from
            // bitmapList, so it must stay within 0-6.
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
        // A new Thread is made on each creation, because a finished thread cannot be started
        // again. IsRunning is set before the start message so the loop does not exit at once after
        // an earlier stop.
        thread = new Thread(this);
        IsRunning = true;
        mStartHandler.sendEmptyMessageDelayed(1, ANIMATE_DURATION);
        Log.e("AAA", "surfaceCreated...");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The join must finish before the bitmaps are recycled, so the draw loop never draws a
        // recycled bitmap. A later surfaceCreated sets IsRunning again, and the cleared IsInit
        // makes its thread load the bitmaps and particles anew.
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

    /**
     * Only a thread that has not been started yet is started. One that has ended is left alone,
     * since start() on it would throw.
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
     * Only clears the flag; the loop still finishes its current frame, which is why
     * surfaceDestroyed joins afterwards.
     */
    public void setStop() {
        IsRunning = false;
    }

    @Override
    public void run() {
        // init runs here, on the drawing thread, on the first pass after each surface creation. If
        // lockCanvas returns null, the pass neither draws nor sleeps and the loop tries again.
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
                        drawParticle(canvas);
                        // Particles move after being drawn, so each move shows on the next frame.
                        // The 15 ms sleep paces frames while the canvas is still locked.
                        for (int i = 0; i < particleList.size(); i++) {
                            Particle particle = particleList.get(i);
                            particleMove(particle);
                        }
                        Thread.sleep(15);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Unlocking in finally releases the canvas even when the sleep is interrupted.
                    if (canvas != null)
                        holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the loop after its current frame but neither joins the thread nor frees
        // bitmaps; the event still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            IsRunning = false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 粒子的移动处理
     */
    private void particleMove(final Particle particle) {
        // 移动超越屏幕后重新出现
        if (particle.position().x > screenWidth
                || particle.position().y > screenHeiht) {
            // A particle is respawned at the top with a random x only after passing the right or
            // bottom edge. A _bitmapIndex below 5 marks rain, which restarts at 35-42 px per
            // frame; hailstones restart at 30-37. Resetting speed.y undoes the growth added each
            // frame below.
            if (particle._bitmapIndex < NUMOFRAINBITMAP) {
                particle.position().y = 0;
                particle.position().x = random.nextFloat() * screenWidth;
                particle.speed().y = 35.0F + random.nextFloat() * 7.0F;
            } else {
                particle.position().y = 0;
                particle.position().x = random.nextFloat() * screenWidth;
                particle.speed().y = YSPEED + random.nextFloat() * 7.0F;
            }
        }
        // Position moves first and acceleration is applied after. With an aspeed.y of 3, a
        // hailstone starting at 30 moves 30, 33 and 36 px over three frames, 99 px in all.
        particle.position().x += particle.speed().x;
        particle.position().y += particle.speed().y;
        particle.speed().y += particle.aspeed().y;
    }

}
