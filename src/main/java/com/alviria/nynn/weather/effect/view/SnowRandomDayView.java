/*
 * Animates snow flakes that each live a few seconds, on a transparent SurfaceView drawn above its
 * window, using a background render thread. surfaceCreated builds a new Thread and posts a
 * message, and the Handler starts that thread. The render loop first calls init on its own thread
 * to read the screen size, decode four bitmaps and scatter 50 flakes. Each frame then clears the
 * canvas, draws the flakes that have been born, moves, fades or removes each flake, adds 50 more
 * when fewer than 12 remain, and sleeps 15 ms. surfaceDestroyed clears IsRunning, joins the
 * thread, then recycles the bitmaps and resets IsInit, so the next surface starts over with fresh
 * state.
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
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alviria.nynn.R;
import com.alviria.nynn.weather.effect.particle.Snow;

import java.util.ArrayList;
import java.util.Random;

/** 随机飞雪效果
 */
public class SnowRandomDayView extends SurfaceView implements SurfaceHolder.Callback,Runnable{

    /**
     * Its callbacks are registered in each constructor, and run locks and posts its canvas once
     * per frame.
     */
    private SurfaceHolder holder;
    /**
     * A new Thread is built on every surfaceCreated, because a Java Thread can be started only
     * once.
     */
    Thread thread;
    private int left, top;
    /**
     * Vertical speed per frame is SPEED_Y + SPEED_Y * nextFloat(), which lies in [8, 16).
     */
    private static final float SPEED_Y = 8;
    private static Random random = new Random();
    /**
     * Bitmap indices are drawn from nextInt(NUMOFBITMAP), so this must equal the number of bitmaps
     * LoadImage adds (4), or drawSnow indexes past the end of bitmapList.
     */
    private static final int NUMOFBITMAP = 4;
    /**
     * Batch size for addRandomSnow; run refills when the list drops below NUMOFSNOW / 4, which is
     * 12 under integer division.
     */
    private static final int NUMOFSNOW = 50;
    /**
     * Upper bound, in ms, of the random delay before a refill flake appears.
     */
    private static final int BORN = 3000;
    /**
     * Every flake's end time is now + LIFE + nextInt(1000), that is 3500 to 4499 ms after it is
     * created.
     */
    private static final long LIFE = 3500;
    /**
     * Delay for the start message; 0 lets the Handler start the thread on its next pass through
     * the message queue.
     */
    private static final int ANIMATE_DURATION = 0;
    private ArrayList<Snow> particleList = new ArrayList<>();
    private ArrayList<Bitmap> bitmapList = new ArrayList<>();
    private float screenHeiht;
    private float screenWidth;
    /**
     * Volatile because setStop and onKeyDown write it on the UI thread while the render loop reads
     * it.
     */
    public volatile boolean IsRunning = true;
    /**
     * Set by init on the render thread and cleared in surfaceDestroyed, so the next render thread
     * reloads bitmaps and flakes.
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

    public SnowRandomDayView(Context context) {
        super(context);
        // The view fills its parent, and the flakes are placed over the whole screen.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder = this.getHolder();
        holder.addCallback(this);

        // With the surface on top and a transparent format, the pixels that drawSnow clears show
        // what lies beneath the surface.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.rain_snow_bg);
    }


    public SnowRandomDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder = this.getHolder();
        holder.addCallback(this);

        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.rain_snow_bg);
    }


    public SnowRandomDayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder = this.getHolder();
        holder.addCallback(this);

        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.rain_snow_bg);
    }

    /**
     * Order matters: the screen size must be known before addRandomSnow scales positions by it,
     * and the bitmaps must be loaded before the first draw.
     */
    public void init(Context context) {
        getViewSize(context);
        LoadImage();
        addRandomSnow(true);
        IsInit = true;
    }


    /**
     * Uses the full display metrics rather than the view's measured size.
     */
    private void getViewSize(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenHeiht = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * The order of the adds fixes the indices 0 to 3. On an exception the partly filled list is
     * recycled and cleared, a GC is requested and the decode is tried once more; a second failure
     * propagates.
     */
    public void LoadImage() {
        try {
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.snow1));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.snow2));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.snow3));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.snow4));
        } catch (Exception ex) {
            for (int i = 0; i < bitmapList.size(); i++) {
                if (bitmapList.get(i) != null  && !bitmapList.get(i).isRecycled()) {
                    bitmapList.get(i).recycle();
                }
            }
            bitmapList.clear();
            System.gc();
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.snow1));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.snow2));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.snow3));
            bitmapList.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.snow4));
        }
    }

    /**
     * The first batch spreads over the whole height and is born at once. Refill flakes start in
     * the top half and are born up to BORN ms later. Horizontal speed 1 - 2 * nextFloat() lies in
     * (-1, 1]. The end time counts from now, not from the birth time. For example, a flake born
     * 2800 ms from now with an end time 3600 ms from now is visible for only 800 ms.
     */
    public void addRandomSnow(boolean bfirst) {
        if (bfirst) {
            for (int i = 0; i < NUMOFSNOW; ++i) {
                particleList.add(new Snow(random.nextInt(NUMOFBITMAP)
                        , (random.nextFloat()) * screenWidth
                        , (random.nextFloat()) * screenHeiht,
                        1 - random.nextFloat() * 2,
                        (SPEED_Y + SPEED_Y * random.nextFloat()), System.currentTimeMillis(),
                        System.currentTimeMillis() + LIFE + random.nextInt(1000), (short) 0

                ));
            }
        } else {
            for (int i = 0; i < NUMOFSNOW; ++i) {
                particleList.add(new Snow(random.nextInt(NUMOFBITMAP)
                        , (random.nextFloat()) * screenWidth
                        , (random.nextFloat()) * screenHeiht / 2,
                        1 - random.nextFloat() * 2,
                        (SPEED_Y + SPEED_Y * random.nextFloat()), System.currentTimeMillis() + random.nextInt(BORN),
                        System.currentTimeMillis() + LIFE + random.nextInt(1000), (short) 0

                ));
            }
        }
    }

    /**
     * The CLEAR pass wipes the previous frame to transparent; without it the flakes would leave
     * trails.
     */
    public void drawSnow(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR));

        canvas.drawPaint(paint);
        // Switch back to normal blending for the snow bitmaps.
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_OVER));


        for (int i = 0; i < particleList.size(); i++) {
            Snow snow = particleList.get(i);
            // Unborn refill flakes are skipped, and their alpha comes from the value SnowDown last
            // wrote.
            if (System.currentTimeMillis() > snow._borntime) {
                paint.setAlpha(snow.color().a);
                canvas.drawBitmap(bitmapList.get(snow._bitmapIndex), snow.position().x, snow.position().y, paint);
            }
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        thread = new Thread(this);
        IsRunning = true;
        // The thread is started through the Handler rather than here.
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
        // The flag is cleared before join so the loop exits after its current frame; only after
        // that are the bitmaps recycled, so no draw can touch a recycled bitmap.
        setStop();
        if (thread != null) {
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
        bitmapList.clear();
        particleList.clear();
        // Forces init again when the next surface starts a new thread.
        IsInit = false;
        System.gc();

    }


    /**
     * Starts the thread only while it is still NEW, so a call after the Handler has already
     * started it only logs.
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
            // The lock covers the whole frame: drawing, moving, refilling and the sleep.
            synchronized (this) {
                try {
                    c = holder.lockCanvas();
                    if (c != null) {
                        drawSnow(c);

                        // The loop walks backward because SnowDown may remove the current flake;
                        // indices not yet visited stay valid.
                        for (int i = particleList.size() - 1; i >= 0; i--) {
                            Snow particle = particleList.get(i);
                            SnowDown(particle);
                        }

                        // With 11 or fewer flakes left, a new batch of 50 is appended.
                        if (particleList.size() < NUMOFSNOW / 4) {
                            addRandomSnow(false);
                        }

                        // The sleep happens while the canvas is still locked, so each frame takes
                        // at least 15 ms.
                        Thread.sleep(15);
                    }
                    if (c != null) {
                        holder.unlockCanvasAndPost(c);
                        // Nulling c stops the finally block from posting the same canvas twice,
                        // while finally still posts it when an exception escapes.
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
    public boolean onKeyDown(int key, @NonNull KeyEvent event) {

        // Back only stops the render loop; the event still reaches the superclass.
        if (key == KeyEvent.KEYCODE_BACK) {

            IsRunning = false;
        }

        return super.onKeyDown(key, event);
    }

    /**
     * Flakes not yet born are left untouched. Alpha rises linearly over the first half of the life
     * and falls over the second. For example, with a life of 4000 ms, at 1000 ms alpha is 1000 /
     * 2000 * 255 = 127, and at 3000 ms it is (1 - 0.75) * 2 * 255 = 127. Only the right and bottom
     * edges are checked, so a flake past the left edge lives until its end time.
     */
    private void SnowDown(Snow snow) {

        long livetime = System.currentTimeMillis() - snow._borntime;
        long alllife = snow._life - snow._borntime;
        if (livetime > 0) {

            if ((System.currentTimeMillis() <= snow._life)
                    && !((snow.position().x > screenWidth))
                    && !((snow.position().y > screenHeiht))) {

                // Fade in during the first half of the life, fade out during the second
                if (livetime < alllife / 2) {
                    snow.color().a = (short) (((float) livetime / (alllife / 2.0f)) * 255);
                } else {

                    snow.color().a = (short) (((1 - (float) livetime / alllife) * 2) * 255);
                }

                snow.position().x = snow.position().x + snow.speed().x;
                snow.position().y = snow.position().y + snow.speed().y;

            } else {
                // Removes by identity, and this is safe only because run iterates backward.
                particleList.remove(snow);

            }
        }

    }
}
