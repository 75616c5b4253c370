/*
 * Draws an animated dust-storm layer on a transparent SurfaceView placed above the window: one
 * wide cloud bitmap that scrolls right and wraps, plus 40 small dust bitmaps that drift up and to
 * the right and respawn when they leave the screen. surfaceCreated makes a thread and posts a
 * message whose handler starts it. run calls init on that thread on its first pass, then clears,
 * draws and advances every particle with a 30 ms sleep per frame. surfaceDestroyed stops and joins
 * the thread, frees the dust bitmaps and particles, and clears IsInit so the next surface rebuilds
 * everything through init.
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
import com.alviria.nynn.weather.effect.particle.Dust;
import com.alviria.nynn.weather.effect.particle.DustCloud;
import com.alviria.nynn.weather.effect.particle.Particle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class DustDayView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {
	Thread thread;
	private Bitmap dustcloudbitmap = null;
	/**
	 * Holds the cloud first, then the dust; a bitmap index of -1 marks the cloud, and any other
	 * value indexes bitmapList.
	 */
	private ArrayList<Particle> particleList = new ArrayList<Particle>();
	private ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();

	/**
	 * Polled by run on each pass; volatile so a write from the UI thread in setStop or onKeyDown
	 * is seen by the drawing thread.
	 */
	public volatile boolean IsRunning = true;

	/**
	 * Cleared in surfaceDestroyed so that run reloads the bitmaps and rebuilds the particles on
	 * the next surface.
	 */
	public boolean IsInit = false;
	private SurfaceHolder holder;
	private float height;
	private float width;
	private static final int ANIMATE_DURATION = 0;
	// Starts the drawing thread once the surface exists
	private Handler mStartHandler = new Handler() {
		public void handleMessage(Message m) {
			if (m.what == 0) {

			} else if (m.what == 1) {

			}
			if (thread != null) {
				if (!thread.isAlive()) {
					thread.start();
					Log.e("AAA", "thread started...");
				} else
					Log.e("AAA", "thread already started");
			}
			;
		}
	};

	/**
	 * NUMOFDUSTBITMAP must equal the number of bitmaps LoadImage adds, since random indices 0 to 3
	 * go straight into bitmapList.get.
	 */
	private static final int NUMOFDUST = 40;
	private static final int NUMOFDUSTBITMAP = 4;
	/**
	 * Each particle gets LIFE times a value in [0, 1) as its life, at creation and again on every
	 * respawn.
	 */
	private static final float LIFE = 5000;// 5 s
	/**
	 * Full initial speeds per frame, reached only at three quarters of the screen width; a
	 * particle born nearer the left edge starts proportionally slower.
	 */
	private static final float SPEED_X = 10.0f;
	private static final float SPEED_Y = -30.0f;
	private static final float ASPEED_X = 0.1f;
	private static final float ASPEED_Y = -0.3f;
	private static Random random = new Random();
	private float screenWidth;
	private float screenHeiht;
	private int left;
	private int top;

	private static final float XSPEED = 5.0f;
	private static final float XSTART = -1920;
	private static final float YSTART = -0.0f;
	private static final float XSPEEDCLOUDY = 5.0f;
	private static final float XSTARTCLOUDY = -500;
	private static final int NUMOFCLOUDYBITMAP = 1;
	private static final int NUMOFCLOUDY = 1;
	private static final float YSTARTCLOUDY = 300;
	private boolean flag = true;
	Bitmap bitmap_bg;

	public DustDayView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		holder = getHolder();
		holder.addCallback(this);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.dust_day_view_bg);
	}

	public DustDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		holder = getHolder();
		holder.addCallback(this);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.dust_day_view_bg);
	}

	public DustDayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		holder = getHolder();
		holder.addCallback(this);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.dust_day_view_bg);
	}

	/**
	 * run calls this lazily on the drawing thread; getViewSize must come before addRandomCloudy,
	 * which places the dust using the screen size.
	 */
	public void init(Context context) {
		getViewSize(context);
		LoadImage();
		addRandomCloudy();
		IsInit = true;
	}

	/**
	 * The screen size comes from the display metrics, and addRandomCloudy and ParticleMove use
	 * only screenWidth and screenHeiht.
	 */
	private void getViewSize(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenHeiht = dm.heightPixels;
		screenWidth = dm.widthPixels;
		height = this.getHeight();
		width = this.getWidth();
	}

	/**
	 * Adds the four dust bitmaps as indices 0 to 3, then decodes the cloud at full size. On an
	 * Exception, the partly filled list is recycled and emptied before one retry, so dust1 is
	 * again at index 0; a failure in the retry propagates to the caller.
	 */
	public void LoadImage() {
		try {
			bitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.dust1));
			bitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.dust2));
			bitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.dust3));
			bitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.dust4));
			InputStream is = getResources()
					.openRawResource(R.drawable.dust_cloud);
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = false;
			option.inSampleSize = 1;
			dustcloudbitmap = BitmapFactory
					.decodeStream(is, null, option);
		} catch (Exception e) {
			for (int i = 0; i < bitmapList.size(); i++) {
				if (bitmapList.get(i) != null && !bitmapList.get(i).isRecycled()) {
					bitmapList.get(i).recycle();
				}
			}
			bitmapList.clear();
			System.gc();
			bitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.dust1));
			bitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.dust2));
			bitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.dust3));
			bitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.dust4));
			InputStream is = getResources()
					.openRawResource(R.drawable.dust_cloud);
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = false;
			option.inSampleSize = 1;
			dustcloudbitmap = BitmapFactory
					.decodeStream(is, null, option);
		}

	}

	/**
	 * Appends the cloud, then NUMOFDUST dust particles at random points in the left three quarters
	 * of the width and the lower half of the height.
	 */
	public void addRandomCloudy() {
		// add cloud
		particleList.add(new DustCloud(-1/* bit img index */, XSTART, YSTART, XSPEEDCLOUDY));
		// add dust
		for (int i = 0; i < NUMOFDUST; i++) {
			int bitmapIndex = random.nextInt(NUMOFDUSTBITMAP);
			Dust dust = new Dust(i/* itemIndex */, bitmapIndex, screenWidth
					* random.nextFloat() * 3/4, screenHeiht * random.nextFloat() / 2 + screenHeiht/2/* y随机 */, 0f/* speed */,
					0f, ASPEED_X, ASPEED_Y, System.currentTimeMillis(),
					(long) (LIFE * random.nextFloat()));
			// Speed scales with x over three quarters of the width: with screenWidth 1080 and x
			// 405, speed x is 10*405*4/1080/3 = 5 and speed y is -15, while a particle at x 0
			// starts at rest.
			dust.speed().x = SPEED_X * dust.position().x*4/screenWidth/3;
			dust.speed().y = SPEED_Y * dust.position().x*4/screenWidth/3;
			particleList.add(dust);
		}

	}

	/**
	 * CLEAR first wipes the previous frame to transparent so bitmaps do not smear; drawing then
	 * switches to SRC_OVER and uses each particle's alpha.
	 */
	public void drawParticle(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		for (int i = 0; i < particleList.size(); i++) {
			Particle p = particleList.get(i);
			paint.setAlpha(p.color().a);
			// Index -1 selects the cloud bitmap; any other index must be valid for bitmapList.
			if (p.getBitmapIndex() == -1) {
				canvas.drawBitmap(dustcloudbitmap, p.position().x, p
						.position().y, paint);
			} else {
				canvas.drawBitmap(bitmapList.get(p.getBitmapIndex()), p
						.position().x, p.position().y, paint);
			}

		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A Thread can be started only once, so each new surface gets a fresh one, started through
		// mStartHandler.
		thread = new Thread(this);
		IsRunning = true;
		mStartHandler
				.sendEmptyMessageDelayed(1, ANIMATE_DURATION);
		Log.e("AAA", "surfaceCreated...");
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("AAA", "surfaceDestroyed IsRunning = false");
		setStop();
		if (thread != null) {
			try {
				// Joining before recycling ensures the drawing thread has left its loop and no
				// longer draws with these bitmaps; the loop checks IsRunning once per pass.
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
		// Emptying the list keeps the next init from adding a second set of particles on top of
		// the old ones.
		particleList.clear();
		IsInit = false;
		System.gc();
	}

	/**
	 * Only a never-started thread is started; a finished thread stays finished, so after the loop
	 * ends a new one comes only from surfaceCreated.
	 */
	public void setStart() {
		if (thread != null) {
			if (thread.getState() == Thread.State.NEW) {
				thread.start();
				Log.e("AAA", "thread started...");
			} else
				Log.e("AAA", "thread already started");
		}
	}

	public void setStop() {
		IsRunning = false;
	}

	@Override
	public void run() {
		while (IsRunning) {
			if (!IsInit)
				init(getContext());
			Canvas canvas = null;
			// The lock is held for the whole frame, including the 30 ms sleep.
			synchronized (this) {
				try {
					canvas = holder.lockCanvas();
					// lockCanvas gives null when the surface is not ready, and then the pass skips
					// drawing, moving and the sleep.
					if (canvas != null) {
						drawParticle(canvas);
						// Particles move after they are drawn, so the first frame shows the
						// starting positions.
						for (int i = 0; i < particleList.size(); i++) {
							Particle f = particleList.get(i);
							ParticleMove(f);
						}
						Thread.sleep(30);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {// 一定要加此if判断，否则会有异常
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// This only ends the loop; the thread is not joined here, and drawing resumes only
			// after a new surface is created.
			IsRunning = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void ParticleMove(Particle f) {
		if (f.getBitmapIndex() == -1) {
			// If speed().x is 5, x goes -1920, -1915, … -5, 0, and at 0 the test 0 > -5 resets it,
			// so one sweep takes 385 frames.
			if (f.position().x > -XSPEEDCLOUDY) {
				f.position().x = XSTART;
			} else {
				f.position().x += f.speed().x;
			}
		} else {
			// Dust that leaves by the left, right or top edge respawns at origin() with speed
			// recomputed from that x by the formula in addRandomCloudy, full alpha, a new birth
			// time and a new life.
			if (f.position().x < 0 || f.position().x > (screenWidth)
					|| f.position().y < 0) {
				f.position().x = f.origin().x;
				f.position().y = f.origin().y;
				f.speed().x = SPEED_X * f.position().x*4/screenWidth/3;
				f.speed().y = SPEED_Y * f.position().x*4/screenWidth/3;
				f.color().a = 255;
				f._borntime = System.currentTimeMillis();
				f._life = (long) (LIFE * random.nextFloat());
			} else {
				// Position moves by the old speed, then speed grows by aspeed(), so each step is
				// longer than the last.
				f.position().x += f.speed().x;
				f.position().y += f.speed().y;
				f.speed().x += f.aspeed().x;
				f.speed().y += f.aspeed().y;
			}
		}
	}

}
