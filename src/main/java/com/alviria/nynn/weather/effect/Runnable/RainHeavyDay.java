/*
 * Animates heavy rain on a SurfaceView with its own render loop. surfaceCreated stores the holder,
 * and on its first pass run() reads the screen size, loads five drop bitmaps and scatters 100 Rain
 * particles. Each later pass locks the canvas, paints a black background with every drop, moves
 * every drop down by its speed, sleeps about 15 ms and posts the frame. The loop repeats until
 * stop() clears the running flag, so run() must be started on its own thread after surfaceCreated
 * has set the holder.
 */
package com.alviria.nynn.weather.effect.Runnable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.alviria.nynn.R;
import com.alviria.nynn.weather.effect.particle.Rain;

import java.util.ArrayList;
import java.util.Random;

public class RainHeavyDay implements SurfaceHolder.Callback,Runnable{
    private static final int NUMOFBITMAP = 5;
    private static final int NUMOFRAIN =100;
    private static Random random = new Random();
    private SurfaceHolder holder;
    private Context mContext;
    private ArrayList<Rain> particleList = new ArrayList<>();
    private ArrayList<Bitmap> bitmapList = new ArrayList<>();
    private int screenHeight;
    private int screenWidth;
    /**
     * Each instance has its own flags, so a stop() ends only this instance's loop, and a new
     * instance initialises and runs on its own.
     */
    private volatile boolean IsRunning = true;
    private boolean IsInit = false;
    Bitmap bitmap_bg;

    public RainHeavyDay(Context context){
        mContext = context;
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("Surface:","Create Surface");
        this.holder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("Surface:","Change Surface");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("Surface:","Destroy Surface");
    }

    @Override
    public void run() {
        Canvas c;
        // run() synchronizes on holder, so holder must already be set by surfaceCreated; a null
        // holder makes the synchronized block throw.
        while (IsRunning){
            if (!IsInit)
                init(mContext);
            // Reset on each pass so the finally block posts only a canvas this pass actually
            // locked. lockCanvas returns null when the surface is not ready, and then nothing is
            // drawn or moved.
            c = null;
            try {
                //锁定整个SurfaceView
                synchronized (holder) {
                    c = holder.lockCanvas();
                    if (c != null) {
                        // 重画的动作
                        // 画背景和雨滴
                        drawRain(c);
                        // 逐个移动雨滴
                        for (int i = 0; i < particleList.size(); i++) {
                            Rain rain = particleList.get(i);
                            RainDown(rain);
                        }
                        // 线程休息15毫秒相当于刷新中间间隔
                        Thread.sleep(15);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // 解除锁定并显示在界面上
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
        }
    }
    /**
     * 初始化数据
     */
    public void init(Context context)
    {
        // Screen size must be read before addRandomRain, which spreads drops across screenWidth by
        // screenHeight.
        getViewSize(context);
        LoadImage();
        addRandomRain();
        // Set last so later passes of run() skip init. Calling init() again directly would append
        // another five bitmaps and 100 drops to the existing lists.
        IsInit = true;
    }
    /**
     * 获取窗体高宽
     */
    private void getViewSize (Context context)
    {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wmg = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wmg.getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
    }
    /**
     * 加载图片
     */
    public void LoadImage()
    {
        bitmapList.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.rain1));
        bitmapList.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.rain2));
        bitmapList.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.rain3));
        bitmapList.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.rain4));
        bitmapList.add(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.rain5));

    }
    /**
     * 增加雨滴粒子
     *
     */
    public void addRandomRain()
    {
        for (int i = 0; i < NUMOFRAIN; i++)
        {
            // The bitmap index is 0..4, matching the five bitmaps LoadImage adds, so NUMOFBITMAP
            // must stay equal to that count. Speed is 35 to just under 42 pixels per frame, and
            // life is passed as -1.
            particleList.add(new Rain(random.nextInt(NUMOFBITMAP), random.nextFloat()*screenWidth, random.nextFloat()*screenHeight, 35f+7*random.nextFloat(), -1));
        }
    }
    /**
     * 执行画雨水
     */
    public void drawRain(Canvas c)
    {
        Paint p = new Paint();
        // 去掉锯齿
        p.setAntiAlias(true);
        // 显示质量更高
        p.setFilterBitmap(true);
        // Filling with black each frame erases the previous frame's drops before they are redrawn.
        c.drawColor(Color.BLACK);
        // 逐个绘制雨滴
        for (int i = 0; i < particleList.size(); i++)
        {
            Rain particle = particleList.get(i);
            c.drawBitmap(bitmapList.get(particle._bitmapIndex), particle.position().x , particle.position().y , p);
        }
    }
    /**
     * 下落雨粒子
     */
    private void RainDown(Rain rain)
    {
        // 超出屏幕后从顶部随机位置重新落下
        if (rain.position().x > screenWidth || rain.position().y > screenHeight) {
            rain.position().y = 0;
            rain.position().x = random.nextFloat()*screenWidth;
        }
        rain.position().y += rain.speed().y;
    }
    /**
     * 停止雨层
     */
    public void stop()
    {
        IsRunning = false;
    }
}
