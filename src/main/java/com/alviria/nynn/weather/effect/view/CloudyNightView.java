/*
 * Draws a night sky on a transparent SurfaceView: thirty stars that fade over a random lifespan
 * and are then replaced, plus ten clouds that drift right and wrap, over a night background
 * drawable. Thread setup, frame pacing and teardown match the day view. surfaceCreated builds a
 * daemon thread that mStartHandler starts, and run initialises lazily on that thread, then draws
 * and moves each frame. surfaceDestroyed stops, joins, recycles and clears everything. Four star
 * and four cloud bitmaps sit in separate lists, and each particle's _bitmapIndex picks from its
 * own list.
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
import android.view.WindowManager;

import com.alviria.nynn.R;
import com.alviria.nynn.weather.effect.particle.Cloudy;
import com.alviria.nynn.weather.effect.particle.Star;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class CloudyNightView extends SurfaceView implements SurfaceHolder.Callback,Runnable{

	private float screenWidth;
	private float screenHeiht;
	private float width;
	private float height;
	private int left;
	private int top;
	Thread thread;
	private static final int NUMOFSTAR = 30;
	private static final int NUMOFCLOUDY = 4;
	private static final int NUMOFSTARBITMAP = 4;
	private static final int NUMOFCLOUDYBITMAP = 4;
	private static final float XSPEEDCLOUDY = 5f;
	private static final float XSTARTCLOUDY = -500f;
	private static final float YSTARTCLOUDY = 350f;
	/**
	 * Passed to every Star built here and in StarDown; StarDown adds a star's speed to its
	 * position once per frame.
	 */
	private static final float SPEED_Y = 0.01f;
	private static final float SPEED_X = 0.01f;
	// life = random()*LIFE 上限无限接近LIFE，无下限接近0
	private static final float LIFE = 5000f;
	
	private static final int ANIMATE_DURATION = 0 ;

	private static Random random = new Random();

	/**
	 * Held as a field but reassigned from lockCanvas at the start of every frame inside run's
	 * synchronized block.
	 */
	private Canvas canvas = null;
	
	private ArrayList<Star> starList = new ArrayList<Star>();
	private ArrayList<Bitmap> starbitmapList = new ArrayList<Bitmap>();
	private ArrayList<Cloudy> cloudyList = new ArrayList<Cloudy>();
	Bitmap Cloudybitmap = null;
	private ArrayList<Bitmap> cloudybitmapList = new ArrayList<Bitmap>();
	/**
	 * Bound to the looper of the thread that constructs the view; any message starts the render
	 * thread when it is not alive, regardless of its what value.
	 */
	private Handler mStartHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				
			}else if(msg.what == 1){
				
			}
			if(thread != null){
				if(!thread.isAlive()){
					thread.start();
					Log.e("AAA", "thread started...");
				}else{
					Log.e("AAA","thread already started");
				}
			}
		}
	};
	
	
	
	public volatile boolean IsRunning = true;
	public boolean IsInit = false;
	private boolean flag = true;
	/**
	 * Field initializers run after super returns and before each constructor body, so getHolder is
	 * usable here and the constructors can register the callback on it.
	 */
	private SurfaceHolder holder = getHolder();
	public CloudyNightView(Context context) {
		super(context);
        holder.addCallback(this);
        // Surface above the window with an alpha channel, so stars and clouds composite over what
        // lies beneath the view.
        setZOrderOnTop(true);
    	getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.cloudy_night_xml_bg);
	}
    public CloudyNightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder.addCallback(this);
        setZOrderOnTop(true);
    	getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.cloudy_night_xml_bg);
    }
    public CloudyNightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        holder.addCallback(this);
        setZOrderOnTop(true);
    	getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundResource(R.drawable.cloudy_night_xml_bg);
    }
    
    /**
     * Runs on the render thread's first pass, and again after surfaceDestroyed has emptied the
     * lists; IsInit stops repeats in between.
     */
    public void init(Context context){
    	getViewSize(context);
    	LoadImage();
    	addRandomCloudy();
    	IsInit = true;
    	Log.e("AAA","inited.....");
    }
    

	/**
	 * Same measurement as the day view; screenWidth and screenHeiht bound both star spawning and
	 * the star and cloud exit tests, and the logs print them alongside the view's own size.
	 */
	private void getViewSize(Context context) {

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(metrics);
		screenHeiht = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		height = this.getHeight();
		width = this.getWidth();
		Log.e("AAA", "screenHeight:"+screenHeiht+" screenwidth:"+screenWidth);
		Log.e("AAA", "Height:"+height+" width:"+width);
	}

	
	/**
	 * Stars are decoded with decodeResource and clouds with decodeStream at sample size 1, giving
	 * four bitmaps per list whose order, star1 to star4 and cloud1 to cloud4, fixes what each
	 * _bitmapIndex 0 to 3 shows. On any exception both lists are recycled and emptied, a
	 * collection is requested, and all eight decodes are repeated once.
	 */
	public void LoadImage() {
		try {
			starbitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.star1));
			starbitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.star2));
			starbitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.star3));
			starbitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.star4));
			InputStream is = getResources().openRawResource(R.drawable.cloud1);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = 1;
			cloudybitmapList.add(BitmapFactory.decodeStream(is, null, opt));
			is = getResources().openRawResource(R.drawable.cloud2);
			cloudybitmapList.add(BitmapFactory.decodeStream(is, null, opt));
			is = getResources().openRawResource(R.drawable.cloud3);
			cloudybitmapList.add(BitmapFactory.decodeStream(is, null, opt));
			is = getResources().openRawResource(R.drawable.cloud4);
			cloudybitmapList.add(BitmapFactory.decodeStream(is, null, opt));
		} catch (Exception e) {
			for (int i = 0; i < starbitmapList.size(); i++) {
				if (starbitmapList.get(i) != null && !starbitmapList.get(i).isRecycled()) {
					starbitmapList.get(i).recycle();
				}
			}
			for (int i = 0; i < cloudybitmapList.size(); i++) {
				if (cloudybitmapList.get(i) != null && !cloudybitmapList.get(i).isRecycled()) {
					cloudybitmapList.get(i).recycle();
				}
			}
			starbitmapList.clear();
			cloudybitmapList.clear();
			System.gc();
			starbitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.star1));
			starbitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.star2));
			starbitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.star3));
			starbitmapList.add(BitmapFactory.decodeResource(getResources(),
					R.drawable.star4));
			InputStream is = getResources().openRawResource(R.drawable.cloud1);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = 1;
			cloudybitmapList.add(BitmapFactory.decodeStream(is, null, opt));
			is = getResources().openRawResource(R.drawable.cloud2);
			cloudybitmapList.add(BitmapFactory.decodeStream(is, null, opt));
			is = getResources().openRawResource(R.drawable.cloud3);
			cloudybitmapList.add(BitmapFactory.decodeStream(is, null, opt));
			is = getResources().openRawResource(R.drawable.cloud4);
			cloudybitmapList.add(BitmapFactory.decodeStream(is, null, opt));

		}
	}
	

	/**
	 * getViewSize must run first, because star positions are scaled by screenWidth and screenHeiht
	 * and would all be 0,0 while those are still zero. Each star gets a random bitmap 0 to 3, a
	 * uniform position over the screen, the current time and a random life, and the ten clouds
	 * follow at fixed coordinates.
	 */
	public void addRandomCloudy(){
		Log.e("AAA","addRandomCloudy...");
		for (int i = 0; i < NUMOFSTAR; i++) {
			
			starList.add(new Star(i,
					random.nextInt(NUMOFSTARBITMAP),
					random.nextFloat() * screenWidth,
					random.nextFloat() * screenHeiht, 
					SPEED_X,
					SPEED_Y,
					System.currentTimeMillis(),
					(long) (random.nextFloat() * LIFE),
					true
					));
		}
		cloudyList.add(new Cloudy(3,
				114f,
				95f,
				XSPEEDCLOUDY
				));
		cloudyList.add(new Cloudy(1,
				199f,
				83f,
				XSPEEDCLOUDY
				));
		cloudyList.add(new Cloudy(1,
				123f,
				275f,
				XSPEEDCLOUDY
				));
		cloudyList.add(new Cloudy(2,
				416f,
				79f,
				XSPEEDCLOUDY
				));
		cloudyList.add(new Cloudy(2,
				456f,
				291f,
				XSPEEDCLOUDY
				));
		cloudyList.add(new Cloudy(2,
				550f,
				163f,
				XSPEEDCLOUDY
				));
		cloudyList.add(new Cloudy(2,
				618f,
				47f,
				XSPEEDCLOUDY
				));

		cloudyList.add(new Cloudy(0,
				1f,
				156f,
				XSPEEDCLOUDY
				));
		cloudyList.add(new Cloudy(0,
				139f,
				214f,
				XSPEEDCLOUDY
				));
		cloudyList.add(new Cloudy(0,
				319f,
				258f,
				XSPEEDCLOUDY
				));

	}

	/**
	 * Stars are drawn first, each with its own alpha, so the clouds cover them; alpha goes back to
	 * 0xff so the clouds stay fully opaque whatever the last star's fade was.
	 */
	public void drawCloudyandStar(Canvas canvas){
		Paint paint = new Paint();
		paint.setAntiAlias(true); // 抗锯齿
		paint.setFilterBitmap(true);// 对Bitmap进行滤波处理
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		int i = 0;
		for (i = 0; i < starList.size(); i ++) {
			Star star = starList.get(i);
			paint.setAlpha(star.color().a);
			canvas.drawBitmap(starbitmapList.get(star._bitmapIndex),
					star.position().x,
					star.position().y, 
					paint);
		}
		paint.setAlpha(0xff);
		for (i = 0; i < cloudyList.size(); i ++) {
			Cloudy cloudy = cloudyList.get(i);
			canvas.drawBitmap(cloudybitmapList.get(cloudy._bitmapIndex),
					cloudy.position().x,
					cloudy.position().y, 
					paint);
		}
	}
	
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.e("AAA","surfaceCreated...");
		thread = new Thread(this);
		IsRunning = true;
		// setDaemon must be called before start, which happens later in mStartHandler; as a
		// daemon, this thread alone does not keep the JVM running.
		thread.setDaemon(true);
        mStartHandler.sendEmptyMessageDelayed(1, ANIMATE_DURATION);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.e("AAA","surfaceChanged...");

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.e("AAA","surfaceDestroyed...");
		// Stopping and joining before recycling keeps the render thread from drawing a bitmap that
		// has already been recycled, which would throw.
		setStop();
		if(thread != null){
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	for (int i = 0; i < starbitmapList.size(); i++) {
			if (starbitmapList.get(i) != null && !starbitmapList.get(i).isRecycled()) {
				starbitmapList.get(i).recycle();
			}
		}
    	for (int i = 0; i < cloudybitmapList.size(); i++) {
			if (cloudybitmapList.get(i) != null && !cloudybitmapList.get(i).isRecycled()) {
				cloudybitmapList.get(i).recycle();
			}
		}

		starbitmapList.clear();
		cloudybitmapList.clear();
		// Clearing the particle lists as well as the bitmaps keeps the next init from adding
		// another 30 stars and 10 clouds on top of the old ones.
		starList.clear();
		cloudyList.clear();
		IsInit = false;
		System.gc();
	}
        
    public void setStart(){
		if(thread != null){
			// Only a NEW thread is started, so a thread that has already run is not started again,
			// which would throw IllegalThreadStateException.
			if(thread.getState() == Thread.State.NEW){
				thread.start();
				Log.e("AAA", "thread started...");
			}else{
				Log.e("AAA","thread already started");
			}
		}    	
    }
    
    
    public void setStop(){
    	Log.e("AAA"," setStop....");
    	IsRunning = false;
    }

	@Override
	public void run() {
		
		// Each pass runs init if needed, locks, draws, steps every star and then every cloud,
		// sleeps 30 ms while holding the canvas and posts it in finally. A null canvas skips
		// drawing, moving and sleeping.
		while(IsRunning){
			if(!IsInit){
				this.init(getContext());
			}
            Log.e("AAA","running...");
			synchronized (this){
				try{
					canvas = holder.lockCanvas();
					if(canvas != null){
                        drawCloudyandStar(canvas);
                        Log.e("AAA","running...starList.size:"+starList.size()+" cloudyList.size:"+cloudyList.size());

                        int i = 0;
                        for (i = 0; i < starList.size(); i++) {
                        	Star star = starList.get(i);
                        	StarDown(star);//下落
                        }
                        for (i = 0; i < cloudyList.size(); i++) {
                        	Cloudy cloudy = cloudyList.get(i);
                        	CloudyMove(cloudy);
                        }
						Thread.sleep(30);// sleep
					}
				}catch (InterruptedException e) {
					e.printStackTrace();
				}finally{
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);// 更新屏幕显示内容
					}
				}
			}
		}
        Log.e("AAA","thread exiting...");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only ends the loop; super still receives the key, and cleanup waits for
		// surfaceDestroyed.
		if (keyCode == KeyEvent.KEYCODE_BACK ){
	    	setStop();
		}
		return super.onKeyDown(keyCode, event);	
	}

	
    /**
     * 云的水平移动
     * 超出屏幕右侧后回到初始位置左侧
     *
     */
    private void CloudyMove(Cloudy p) {
    	//当临界值到了之后，云的位置就返回去
    	if (p.position().x > screenWidth) {
    		// Same wrap as the day view: a cloud with origin x 550 restarts at 550 - 500 - 618 =
    		// -568.
    		p.position().x = p.origin().x + XSTARTCLOUDY - 618f;
		}else{
            //更新云的位置
            p.position().x+=p.speed().x;
		}
    }
    
    /**
     * A star is replaced once it passes the right or bottom edge of the screen or its age exceeds
     * _life. The replacement keeps its _id, gets fresh random values and is appended to starList.
     * The fade and move below still act on s, the object just removed, so the new star is first
     * changed on a later frame.
     */
    private void StarDown(Star s) {
    	//超出屏幕或寿命结束后，用新的随机星星替换
		long currentime = System.currentTimeMillis();
    	if (s.position().x > screenWidth
    			|| s.position().y > screenHeiht
    			|| (currentime - s._borntime) > s._life) {
    		starList.remove(s);
			starList.add(new Star(s._id,
					random.nextInt(NUMOFSTARBITMAP),
					random.nextFloat() * (screenWidth),
					random.nextFloat() * (screenHeiht),
					SPEED_X,
					SPEED_Y,
					System.currentTimeMillis(), 
					(long) (random.nextFloat() * LIFE),
					true
					));
		}
		//计算透明度
		double changeRate = ((double)currentime - s._borntime)/s._life;
		// Alpha falls linearly from 255 at birth toward 0 at the end of life; for example, _life
		// 4000 at age 1000 ms gives a rate of 0.25 and alpha (short) 191.25 = 191.
		s.color().a = (short) ((1.0 - changeRate) * 255.0); 
    	//更新位置
    	s.position().x+=s.speed().x;
    	// Position moves after alpha, so the exit test on the next frame sees this step's result.
    	s.position().y+=s.speed().y;
    }


}
