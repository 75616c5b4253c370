/*
 * Animates a fixed set of 40 snow flakes on a transparent SurfaceView drawn above its window,
 * using the same thread lifecycle as the random snow view. surfaceCreated builds a new Thread and
 * the Handler starts it. The render loop lazily calls init for the screen size, four bitmaps and
 * the flakes. Each frame clears the canvas, draws every flake at the paint's full alpha, moves
 * each flake and sleeps 15 ms. The flakes have no lifetime or fading. surfaceDestroyed stops and
 * joins the thread before recycling the bitmaps and resetting IsInit.
 */
package com.alviria.nynn.weather.effect.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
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

/** 小雪效果
 */
public class SnowSmallDayView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Its callbacks are registered in each constructor, and run locks and posts its canvas each
     * frame.
     */
    private SurfaceHolder holder;
    /**
     * Rebuilt on every surfaceCreated, since a Thread can be started only once.
     */
    Thread thread;
    private int left, top;
    private static Random random = new Random();

    /**
     * Zero delay for the start message, so the Handler starts the thread on its next pass.
     */
    private static final int ANIMATE_DURATION = 0;

    /**
     * This is a fixed pool: while the view runs, flakes are never removed, only moved back to the
     * top by particleMove.
     */
    private static final int NUMOFPARTICLE = 40;
    /**
     * Must equal the number of bitmaps LoadImage puts in snowbitmapList (4), because flake indices
     * come from nextInt(NUMOFSNOWBITMAP).
     */
    private static final int NUMOFSNOWBITMAP = 4;

    /**
     * Holds Snow instances through their Particle type; drawParticle and particleMove read only
     * the bitmap index, position and speed.
     */
    private ArrayList<Particle> particleList = new ArrayList<>();
    private ArrayList<Bitmap> rainbitmapList = new ArrayList<>();
    private ArrayList<Bitmap> snowbitmapList = new ArrayList<>();


    private float screenHeiht;
    private float screenWidth;

    /**
     * Volatile because setStop and onKeyDown write it on the UI thread while run reads it.
     */
    public volatile boolean IsRunning = true;
    /**
     * Cleared by surfaceDestroyed so the next render thread rebuilds the bitmaps and flakes.
     */
    public boolean IsInit = false;
    Bitmap bitmap_bg;

    @SuppressLint("HandlerLeak")
    private Handler mStartHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    break;

                case 1:
                    break;
                default:
                    break;
            }
            if (thread != null) {
                if (thread.isAlive() == false) {
                    thread.start();
                    Log.e("AAA", "thread started...");
                } else {
                    Log.e("AAA", "thread already started");
                }
            }
        }
    };
    private boolean flag = true;

    public SnowSmallDayView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder = this.getHolder();
        holder.addCallback(this);
        // The surface sits above the window in a transparent format, so pixels cleared each frame
        // show what lies beneath it.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.rain_snow_bg);
    }


    public SnowSmallDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder = this.getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.rain_snow_bg);
    }


    public SnowSmallDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder = this.getHolder();
        holder.addCallback(this);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.rain_snow_bg);
    }

    /**
     * Size first, because addRandomParticle scales positions by the screen size; the bitmaps must
     * exist before the first draw.
     */
    public void init(Context context) {
        getViewSize(context);
        LoadImage();
        addRandomParticle();
        IsInit = true;
    }


    /**
     * Uses the full display metrics, not the view's measured size.
     */
    private void getViewSize(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenHeiht = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * The order of the adds sets the indices 0 to 3. On an exception the partial list is recycled
     * and cleared, a GC is requested and the decode is retried once; a second failure propagates.
     */
    public void LoadImage() {
        try {
            snowbitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.snow1));
            snowbitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.snow2));
            snowbitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.snow3));
            snowbitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.snow4));
        } catch (Exception ex) {
            for (int i = 0; i < snowbitmapList.size(); i++) {
                if (snowbitmapList.get(i) != null && !snowbitmapList.get(i).isRecycled()) {
                    snowbitmapList.get(i).recycle();
                }
            }
            snowbitmapList.clear();
            System.gc();
            snowbitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.snow1));
            snowbitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.snow2));
            snowbitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.snow3));
            snowbitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.snow4));
        }
    }

    /**
     * Each flake starts anywhere on screen with horizontal speed 1 - 2 * nextFloat() in (-1, 1].
     * No birth or end time is passed, so every flake shows from the first frame.
     */
    public void addRandomParticle() {
        for (int i = 0; i < NUMOFPARTICLE; ++i) {
            particleList.add(new Snow(
                    random.nextInt(NUMOFSNOWBITMAP), (random.nextFloat()) * screenWidth,
                    (random.nextFloat()) * screenHeiht, 1 - random.nextFloat() * 2, 2
            ));
        }
    }

    /**
     * CLEAR wipes the last frame; after that, flakes draw at the paint's default full alpha, since
     * nothing here sets a per-flake alpha.
     */
    public void drawParticle(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));

        canvas.drawPaint(paint);
        // Switch back to normal blending for the snow bitmaps.
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_OVER));

        for (int i = 0; i < particleList.size(); i++) {
            Particle particle = particleList.get(i);
            canvas.drawBitmap(snowbitmapList.get(particle._bitmapIndex), particle.position().x, particle.position().y, paint);

        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        thread = new Thread(this);
        IsRunning = true;
        // The thread is started through the Handler.
        mStartHandler.sendEmptyMessageDelayed(1, ANIMATE_DURATION);
        Log.e("AAA", "surfaceCreated...");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

        Log.e("AAA", "surfaceDestroyed IsRunning = false");
        // Stopping and joining before recycling ensures the render loop is no longer drawing with
        // these bitmaps.
        setStop();
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < snowbitmapList.size(); i++) {
            if (snowbitmapList.get(i) != null && !snowbitmapList.get(i).isRecycled()) {
                snowbitmapList.get(i).recycle();
            }
        }
        snowbitmapList.clear();
        particleList.clear();
        // Makes the next render thread run init again.
        IsInit = false;
        System.gc();

    }


    /**
     * Starts the thread only in state NEW; otherwise it only logs.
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
        while (IsRunning) {
            if (IsInit == false) {
                init(getContext());
            }
            Canvas c = null;
            // One lock spans drawing, moving and the 15 ms sleep of a frame.
            synchronized (this) {
                try {
                    c = holder.lockCanvas();
                    if (c != null) {
                        drawParticle(c);
                        // Forward iteration is fine here because particleMove never removes a
                        // flake.
                        for (int i = 0; i < particleList.size(); i++) {
                            Particle particle = particleList.get(i);
                            particleMove(particle);

                        }
                        // The sleep runs with the canvas still locked, so a frame lasts at least
                        // 15 ms.
                        Thread.sleep(15);

                    }
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                        // Nulling c keeps finally from posting the canvas a second time, while
                        // finally still posts it when an exception escapes.
                        c = null;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {

                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                        c = null;
                    }
                }
            }


        }
    }


    @Override
    public boolean onKeyDown(int key, KeyEvent event) {

        if (key == KeyEvent.KEYCODE_BACK) {

            // Back only stops the loop; super still handles the key.
            IsRunning = false;

        }

        return super.onKeyDown(key, event);
    }


    /**
     * The reset happens before the move, so a wrapped flake ends this call at y equal to its
     * vertical speed. For example, with a height of 1920, y = 1921 becomes 0 and then 0 +
     * speed().y. Only the right and bottom edges trigger the reset.
     */
    private void particleMove(Particle particle) {
        // Restart a flake from the top once it leaves the screen
        if (particle.position().x > screenWidth || particle.position().y > screenHeiht) {
            particle.position().y = 0;
            particle.position().x = (random.nextFloat()) * screenWidth;
        }
        particle.position().x = particle.position().x + particle.speed().x;
        particle.position().y = particle.position().y + particle.speed().y;

    }
}
