/*
 * Renders a repeating lightning animation on a transparent SurfaceView stacked above other views.
 * When the surface is created, a render thread is made and then started through a handler. Its
 * loop lazily calls init, which builds four jagged bolts as point lists by recursive random
 * midpoint displacement, then sorts and thins them. Each frame clears the surface and, on a
 * ten-second cycle keyed to timestart, grows one bolt at a time by twenty points per frame, from
 * 1, 3, 5 and 7 seconds. setStop flips the volatile IsRunning flag, and surfaceDestroyed waits for
 * the loop to end.
 */
package com.alviria.nynn.weather.effect.view;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alviria.nynn.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

/**
 * 雷雨天气的动画显示界面
 */
public class ThunderDayView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	/**
	 * Render thread running run(). A new one is made on every surfaceCreated and started either by
	 * mStartHandler or by setStart.
	 */
	Thread thread;
	/**
	 * Volatile because setStop writes it from another thread while the render loop reads it on
	 * each pass.
	 */
	public volatile boolean IsRunning = true;
	/**
	 * Set by init. The render loop calls init on its first pass while this is false, so building
	 * the bolts happens on the render thread.
	 */
	public boolean IsInit=false;
	private SurfaceHolder holder;
	/**
	 * Handler bound to the looper of the constructing thread. Whatever its what code, any message
	 * it gets starts the render thread if that thread is not alive.
	 */
	private Handler mStartHandler = new Handler() {
		public void handleMessage(final Message msg) {
			if (msg.what == 0) {
			} else if (msg.what == 1) {
			}
			if (thread != null) {
				if (!thread.isAlive()){
					thread.start();
					Log.e("AAA", "thread started...");
				}else{
					Log.e("AAA", "thread already started");
				}
			}
		};
	};

	private static Random random = new Random();
	/**
	 * Display size in pixels, filled by getViewSize. The bolt endpoints in InitThunders are fixed
	 * coordinates and do not read these.
	 */
	private float screenWidth;
	private float screenHeiht;
	private int left;
	private int top;
	/**
	 * Delay in milliseconds before the start message is handled. Zero still routes the start
	 * through the handler's message queue rather than starting the thread inline.
	 */
	private static final int ANIMATE_DURATION = 0;
	private boolean flag = true;

	private final int LISTSIZE = 3;
	
	/**
	 * Points of the first bolt in drawing order. Its index is how many points the partial path
	 * currently draws, and its flag marks that the bolt has fully grown in this cycle. The other
	 * three bolts use the same trio of fields.
	 */
	private ArrayList<Point> thunder1 = new ArrayList<Point>();
	private int thunder1Index=0;
	private boolean thunder1finished=false;
	private ArrayList<Point> thunder2 = new ArrayList<Point>();
	private int thunder2Index=0;
	private boolean thunder2finished=false;
	private ArrayList<Point> thunder3 = new ArrayList<Point>();
	private int thunder3Index=0;
	private boolean thunder3finished=false;
	private ArrayList<Point> thunder4 = new ArrayList<Point>();
	private int thunder4Index=0;
	private boolean thunder4finished=false;
	/**
	 * Wall-clock millisecond base of the current ten-second cycle. Zero means not started; init
	 * sets it and run resets it when a cycle ends.
	 */
	private long timestart=0;
	
	/**
	 * Thin core stroke of each bolt, drawn last. run also borrows it with a CLEAR transfer mode to
	 * wipe the surface.
	 */
	public Paint mLighnitngColorPaint = new Paint();
	/**
	 * Wider translucent stroke layered under the core.
	 */
	public Paint mLighnitngColorPaintBold = new Paint();
	/**
	 * Widest blurred stroke, drawn first to form the halo behind each bolt.
	 */
	public Paint mLighnitngGlowPaintBold = new Paint();

	/**
	 * Fills the parent, registers for surface callbacks and stacks the surface above the window.
	 * The transparent pixel format lets cleared pixels show what lies behind. The other two
	 * constructors repeat this setup.
	 */
	public ThunderDayView(final Context context) {
		super(context);
		
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		holder = this.getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.rain_snow_bg);

	}

	public ThunderDayView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		holder = this.getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.rain_snow_bg);
	}

	public ThunderDayView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);

		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		holder = this.getHolder();
		holder.addCallback(this);
		this.setZOrderOnTop(true);
		this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		this.setBackgroundResource(R.drawable.rain_snow_bg);
	}

	/**
	 * Must finish before a bolt is drawn, since run reads the lists it fills. timestart is kept if
	 * already set, so a repeated init does not restart the cycle.
	 */
	public void init(final Context context) {
		getViewSize(context);
		addRandomPoint();
		InitThunders();
		if(timestart==0){
			timestart=System.currentTimeMillis();
		}
		IsInit=true;
	}

	/**
	 * Reads the full display size from the window manager, not the view's measured size.
	 */
	private void getViewSize(final Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		screenHeiht = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

	private void addRandomPoint() {
	}

	/**
	 * Configures the three stroke paints, then builds each bolt the same way: generate segment
	 * endpoints, sort them top to bottom, drop near-duplicates and log the result.
	 */
	private void InitThunders() {
		mLighnitngColorPaint.setAntiAlias(true);
        mLighnitngColorPaint.setDither(true);
        mLighnitngColorPaint.setColor(Color.argb(255, 255, 255, 255));
        mLighnitngColorPaint.setStrokeWidth(10f);
        mLighnitngColorPaint.setStyle(Paint.Style.STROKE);
        mLighnitngColorPaint.setStrokeJoin(Paint.Join.ROUND);
        mLighnitngColorPaint.setStrokeCap(Paint.Cap.ROUND);
		
		mLighnitngColorPaintBold.setAntiAlias(true);
		mLighnitngColorPaintBold.setDither(true);
		mLighnitngColorPaintBold.setColor(Color.argb(180, 255, 255, 255));
		mLighnitngColorPaintBold.setStrokeWidth(15f);
		mLighnitngColorPaintBold.setStyle(Paint.Style.STROKE);
		mLighnitngColorPaintBold.setStrokeJoin(Paint.Join.ROUND);
		mLighnitngColorPaintBold.setStrokeCap(Paint.Cap.ROUND);
		
		// Copies the bold paint's stroke style, joins and caps, then overrides the color, alpha
		// 150, an 80-pixel width and a 15-pixel normal blur.
		mLighnitngGlowPaintBold.set(mLighnitngColorPaintBold);
		mLighnitngGlowPaintBold.setColor(Color.parseColor("#6669FD"));
		mLighnitngGlowPaintBold.setAlpha(150);
		mLighnitngGlowPaintBold.setStrokeWidth(80);
		mLighnitngGlowPaintBold.setMaskFilter(new BlurMaskFilter(15,
				BlurMaskFilter.Blur.NORMAL));
		
		// First bolt runs from (0,0) to (500,1900) with starting offset 300. The recursion emits
		// endpoints out of drawing order, because the second half is walked from the far end back
		// to the midpoint, so the sort below restores top-to-bottom order.
		InitPointList(0,0,500,1900,300,thunder1);
		// Orders by y ascending and breaks ties by x ascending, so identical points end up
		// adjacent.
		Collections.sort(thunder1,new Comparator(){
			  @Override
			  public int compare(Object lhs, Object rhs) {
				  if(((Point)lhs).y>((Point)rhs).y){
					  return 1;  
				  }else if(((Point)lhs).y<((Point)rhs).y){
					  return -1;
				  }else if(((Point)lhs).x>((Point)rhs).x){
					  return 1;
				  }else if(((Point)lhs).x<((Point)rhs).x){
					  return -1;
				  }else{
					  return 0;
				  }
			  }
			});
		// drop points that share an x or y with the preceding point
		for(int i=thunder1.size()-1;i>=0;i--){
			// Index 0 is never removed, so a bolt keeps at least its topmost point. Walking
			// backwards keeps the indices still to visit valid after a removal. Each shared
			// midpoint is emitted twice, once by each neighbouring segment, and after sorting the
			// second copy is dropped.
			if(i==0){
				break;
			}
			Point npoint=thunder1.get(i);
			Point ppoint=thunder1.get(i-1);
			if(npoint.x==ppoint.x||npoint.y==ppoint.y){
				thunder1.remove(i);
			}
		}
		
		
		Log.e("AAA", "thunder1 begin :"+thunder1.size());
		for(int i=0;i<thunder1.size();i++){
			Log.e("AAA", "("+thunder1.get(i).x+","+thunder1.get(i).y+")");
		}
		Log.e("AAA", "thunder1 end");
		
		// Second bolt, from (100,0) to (700,1800), built, sorted and thinned like the first.
		InitPointList(100,0,700,1800,300,thunder2);
		Collections.sort(thunder2,new Comparator(){
			  @Override
			  public int compare(Object lhs, Object rhs) {
				  if(((Point)lhs).y>((Point)rhs).y){
					  return 1;  
				  }else if(((Point)lhs).y<((Point)rhs).y){
					  return -1;
				  }else if(((Point)lhs).x>((Point)rhs).x){
					  return 1;
				  }else if(((Point)lhs).x<((Point)rhs).x){
					  return -1;
				  }else{
					  return 0;
				  }
			  }
			});
		for(int i=thunder2.size()-1;i>=0;i--){
			if(i==0){
				break;
			}
			Point npoint=thunder2.get(i);
			Point ppoint=thunder2.get(i-1);
			if(npoint.x==ppoint.x||npoint.y==ppoint.y){
				thunder2.remove(i);
			}
		}
		
		
		Log.e("AAA", "thunder2 begin :"+thunder2.size());
		for(int i=0;i<thunder2.size();i++){
			Log.e("AAA", "("+thunder2.get(i).x+","+thunder2.get(i).y+")");
		}
		Log.e("AAA", "thunder2 end");

		// Third bolt, from (500,0) to (900,1900), built the same way.
		InitPointList(500,0,900,1900,300,thunder3);
		Collections.sort(thunder3,new Comparator(){
			  @Override
			  public int compare(Object lhs, Object rhs) {
				  if(((Point)lhs).y>((Point)rhs).y){
					  return 1;  
				  }else if(((Point)lhs).y<((Point)rhs).y){
					  return -1;
				  }else if(((Point)lhs).x>((Point)rhs).x){
					  return 1;
				  }else if(((Point)lhs).x<((Point)rhs).x){
					  return -1;
				  }else{
					  return 0;
				  }
			  }
			});
		for(int i=thunder3.size()-1;i>=0;i--){
			if(i==0){
				break;
			}
			Point npoint=thunder3.get(i);
			Point ppoint=thunder3.get(i-1);
			if(npoint.x==ppoint.x||npoint.y==ppoint.y){
				thunder3.remove(i);
			}
		}
		
		
		Log.e("AAA", "thunder3 begin :"+thunder3.size());
		for(int i=0;i<thunder3.size();i++){
			Log.e("AAA", "("+thunder3.get(i).x+","+thunder3.get(i).y+")");
		}
		Log.e("AAA", "thunder3 end");
		
		// Fourth bolt, from (600,0) to (1000,1900), built the same way.
		InitPointList(600,0,1000,1900,300,thunder4);
		Collections.sort(thunder4,new Comparator(){
			  @Override
			  public int compare(Object lhs, Object rhs) {
				  if(((Point)lhs).y>((Point)rhs).y){
					  return 1;  
				  }else if(((Point)lhs).y<((Point)rhs).y){
					  return -1;
				  }else if(((Point)lhs).x>((Point)rhs).x){
					  return 1;
				  }else if(((Point)lhs).x<((Point)rhs).x){
					  return -1;
				  }else{
					  return 0;
				  }
			  }
			});
		for(int i=thunder4.size()-1;i>=0;i--){
			if(i==0){
				break;
			}
			Point npoint=thunder4.get(i);
			Point ppoint=thunder4.get(i-1);
			if(npoint.x==ppoint.x||npoint.y==ppoint.y){
				thunder4.remove(i);
			}
		}
		
		
		Log.e("AAA", "thunder4 begin :"+thunder4.size());
		for(int i=0;i<thunder4.size();i++){
			Log.e("AAA", "("+thunder4.get(i).x+","+thunder4.get(i).y+")");
		}
		Log.e("AAA", "thunder4 end");
		
	}


	/**
	 * Recursively splits the segment at a randomly displaced midpoint until the
	 * offset drops below 3, collecting the end points into the given list.
	 */
	public void InitPointList(float x1,float y1,float x2,float y2,int offset,ArrayList<Point> thunder){
		Log.e("AAA","InitPointList...");
		Random rand = new Random();
		// Halving by integer division from 300 gives 300, 150, 75, 37, 18, 9, 4, 2. Seven levels
		// split, so 128 leaf segments add 256 points, duplicates included.
		if (offset < 3) {
			thunder.add(new Point(x1,y1));
			thunder.add(new Point(x2,y2));
		} else {
			// nextInt(3) yields 0, 1 or 2, so the midpoint shifts by -0.5, 0.5 or 1.5 times
			// offset. At offset 300, x from 0 to 500 gives 100, 400 or 700, a shift skewed toward
			// larger x and y.
			float x3 =(float)((x2 + x1) / 2
					+ (rand.nextInt(3)- 0.5) * offset);
			float y3 = (float)((y2 + y1) / 2
					+ (rand.nextInt(3) - 0.5) * offset);

			InitPointList(x1, y1, x3, y3, offset/2,thunder);
			InitPointList(x2, y2, x3, y3, offset/2,thunder);
		}
	}
	
	/**
	 * Uses the same recursive split as InitPointList but strokes each leaf segment at once, with
	 * the core paint and then the glow paint. Every call therefore draws a newly random shape.
	 */
	public void drawLightning(float x1,float y1,float x2,float y2,int offset,Canvas canvas){
		Random rand = new Random();
		if (offset < 3) {
			Log.e("AAA","drawLine("+x1+","+y1+")->("+x2+","+y2+")");
			canvas.drawLine(x1, y1, x2, y2, mLighnitngColorPaint);
			canvas.drawLine(x1, y1, x2, y2, mLighnitngColorPaint);
			canvas.drawLine(x1, y1, x2, y2, mLighnitngGlowPaintBold);
		} else {
			float x3 =(float)((x2 + x1) / 2
					+ (rand.nextInt(3)- 0.5) * offset);
			float y3 = (float)((y2 + y1) / 2
					+ (rand.nextInt(3) - 0.5) * offset);
			
			
			drawLightning(x1, y1, x3, y3, offset/2,canvas);
			drawLightning(x2, y2, x3, y3, offset/2,canvas);
		}


	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		
		// A new Thread is made for each surface because a Thread object cannot be started twice;
		// the handler message then starts it.
		thread = new Thread(this);
		IsRunning = true;
		mStartHandler.sendEmptyMessageDelayed(1, ANIMATE_DURATION);
		Log.e("AAA", "surfaceCreated...");
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		
	}
	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
		// Stops the loop and blocks until the render thread exits, so no frame locks the canvas
		// after the surface is gone.
		Log.e("AAA", "surfaceDestroyed IsRunning = false");
		setStop();
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * Starts the render thread only while it is still in the NEW state. Before surfaceCreated
	 * there is no thread, and the call does nothing.
	 */
	public void setStart() {
		if(thread!=null){
			if (thread.getState() == Thread.State.NEW){
				thread.start();
				Log.e("AAA", "thread started...");
			}else{
				Log.e("AAA", "thread already started");
			}
		}
	}
	/**
	 * Only clears the flag; the loop exits after finishing its current frame.
	 */
	public void setStop() {
		IsRunning = false;
	}
	@Override
	public void run() {
		// Each pass locks the canvas, clears it, draws at most one bolt, sleeps 30 ms while still
		// holding the lock, then posts the frame.
		while (IsRunning) {
			if(!IsInit){
				this.init(this.getContext());
			}
			Canvas canvas = null;
			synchronized (this) {
				try {
					// lockCanvas can return null when the surface is not ready. The frame is then
					// skipped, with no sleep.
					canvas = holder.lockCanvas();
					if (canvas != null) {
						// clear the surface with each paint before drawing the next frame
						mLighnitngColorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
						canvas.drawPaint(mLighnitngColorPaint);
						mLighnitngColorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
						
						
						
						
						mLighnitngColorPaintBold.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
						canvas.drawPaint(mLighnitngColorPaintBold);
						mLighnitngColorPaintBold.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
						
						mLighnitngGlowPaintBold.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
						canvas.drawPaint(mLighnitngGlowPaintBold);
						mLighnitngGlowPaintBold.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
						
						// The else-if chain draws one bolt per frame. A later bolt waits until its
						// start time has passed and every earlier bolt has finished. Before the
						// first second, and between bolts, frames stay blank.
						if(!thunder1finished&&System.currentTimeMillis()-timestart>1000){
							Log.e("AAA","thunder1Index:"+thunder1Index);
							Path path=new Path();
							// The path covers the first thunder1Index points. On a bolt's first
							// frame the index is 0, so the path is empty.
							for(int i=0;i<thunder1Index;i++){
								if(i==0){
									path.moveTo(thunder1.get(i).x, thunder1.get(i).y);
								}else{
									path.lineTo(thunder1.get(i).x, thunder1.get(i).y);
								}
							}
							// Halo first, then the bold stroke, then the thin core, so the
							// brightest line stays on top.
							canvas.drawPath(path, mLighnitngGlowPaintBold);
							canvas.drawPath(path, mLighnitngColorPaintBold);
							canvas.drawPath(path, mLighnitngColorPaint);
							
							// Grows twenty points per frame. With 120 points, the frames draw 0,
							// 20, up to 100 points, and the bolt finishes after six frames. The
							// check follows the increment, so the index used for drawing always
							// stays below the list size. The reset to zero lets the next cycle
							// grow the bolt from nothing.
							this.thunder1Index+=20;
							if(this.thunder1Index>=thunder1.size()){
								this.thunder1finished=true;
								this.thunder1Index=0;
							}
						}else if(!thunder2finished&&System.currentTimeMillis()-timestart>3000){
							Log.e("AAA","thunder2Index:"+thunder2Index);
							Path path=new Path();
							for(int i=0;i<thunder2Index;i++){
								if(i==0){
									path.moveTo(thunder2.get(i).x, thunder2.get(i).y);
								}else{
									path.lineTo(thunder2.get(i).x, thunder2.get(i).y);
								}
							}
							canvas.drawPath(path, mLighnitngGlowPaintBold);
							canvas.drawPath(path, mLighnitngColorPaintBold);
							canvas.drawPath(path, mLighnitngColorPaint);
							
							this.thunder2Index+=20;
							if(this.thunder2Index>=thunder2.size()){
								this.thunder2finished=true;
								this.thunder2Index=0;
							}
						}else  if(!thunder3finished&&System.currentTimeMillis()-timestart>5000){
							Log.e("AAA","thunder3Index:"+thunder3Index);
							Path path=new Path();
							for(int i=0;i<thunder3Index;i++){
								if(i==0){
									path.moveTo(thunder3.get(i).x, thunder3.get(i).y);
								}else{
									path.lineTo(thunder3.get(i).x, thunder3.get(i).y);
								}
							}
							canvas.drawPath(path, mLighnitngGlowPaintBold);
							canvas.drawPath(path, mLighnitngColorPaintBold);
							canvas.drawPath(path, mLighnitngColorPaint);
							
							this.thunder3Index+=20;
							if(this.thunder3Index>=thunder3.size()){
								this.thunder3finished=true;
								this.thunder3Index=0;
							}
						}else  if(!thunder4finished&&System.currentTimeMillis()-timestart>7000){
							Log.e("AAA","thunder4Index:"+thunder4Index);
							Path path=new Path();
							for(int i=0;i<thunder4Index;i++){
								if(i==0){
									path.moveTo(thunder4.get(i).x, thunder4.get(i).y);
								}else{
									path.lineTo(thunder4.get(i).x, thunder4.get(i).y);
								}
							}
							canvas.drawPath(path, mLighnitngGlowPaintBold);
							canvas.drawPath(path, mLighnitngColorPaintBold);
							canvas.drawPath(path, mLighnitngColorPaint);
							
							this.thunder4Index+=20;
							if(this.thunder4Index>=thunder4.size()){
								this.thunder4finished=true;
								this.thunder4Index=0;
							}
						}else if(System.currentTimeMillis()-timestart>10000){
							timestart=System.currentTimeMillis();
							thunder1finished=false;
							thunder2finished=false;
							thunder3finished=false;
							thunder4finished=false;
						}
						
						// Paces the loop at about 30 ms plus drawing time per frame; the canvas
						// stays locked during the sleep.
						Thread.sleep(30);
						
					}
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Posts the frame even when the sleep was interrupted, because a locked canvas
					// must be unlocked.
					if (canvas != null)
						holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * Set of thinner bolt paints with their own drawing methods. It shares no state with the
	 * enclosing view's paints or point lists.
	 */
	public class CustomPaint {
		public Paint mLighnitngColorPaint = new Paint();
		public Paint mLighnitngColorPaintBold = new Paint();
		public Paint mLighnitngGlowPaint = new Paint();
		public Paint mLighnitngGlowPaintBold = new Paint();

		public CustomPaint() {
			mLighnitngColorPaint.setAntiAlias(true);
			mLighnitngColorPaint.setDither(true);
			mLighnitngColorPaint.setColor(Color.argb(255, 255, 255, 255));
			mLighnitngColorPaint.setStrokeWidth(2f);
			mLighnitngColorPaint.setStyle(Paint.Style.STROKE);
			mLighnitngColorPaint.setStrokeJoin(Paint.Join.ROUND);
			mLighnitngColorPaint.setStrokeCap(Paint.Cap.ROUND);

			// Glow starts as a copy of the thin core paint, then takes the glow color, alpha 235,
			// width 7 and a 15-pixel blur.
			mLighnitngGlowPaint.set(mLighnitngColorPaint);
			mLighnitngGlowPaint.setColor(Color.parseColor("#6669FD"));
			mLighnitngGlowPaint.setAlpha(235);
			mLighnitngGlowPaint.setStrokeWidth(7);
			mLighnitngGlowPaint.setMaskFilter(new BlurMaskFilter(15,
					BlurMaskFilter.Blur.NORMAL));

			mLighnitngColorPaintBold.setAntiAlias(true);
			mLighnitngColorPaintBold.setDither(true);
			mLighnitngColorPaintBold.setColor(Color.argb(248, 255, 255, 255));
			mLighnitngColorPaintBold.setStrokeWidth(3f);
			mLighnitngColorPaintBold.setStyle(Paint.Style.STROKE);
			mLighnitngColorPaintBold.setStrokeJoin(Paint.Join.ROUND);
			mLighnitngColorPaintBold.setStrokeCap(Paint.Cap.ROUND);

			mLighnitngGlowPaintBold.set(mLighnitngColorPaintBold);
			mLighnitngGlowPaintBold.setColor(Color.parseColor("#6669FD"));
			mLighnitngGlowPaintBold.setAlpha(235);
			mLighnitngGlowPaintBold.setStrokeWidth(10);
			mLighnitngGlowPaintBold.setMaskFilter(new BlurMaskFilter(15,
					BlurMaskFilter.Blur.NORMAL));
		}

		/**
		 * Recursion stops when offset falls below a fresh random value from 0 to 6, so depth
		 * varies per branch. Even at offset 0 a call still splits whenever nextInt returns 0. Each
		 * leaf segment sleeps the calling thread for 100 ms.
		 */
		public void drawLightning(float x1,float y1,float x2,float y2,int offset,Canvas canvas){
			Random rand = new Random();
			if (offset < rand.nextInt(7)) {
				Log.e("AAA","drawLine("+x1+","+y1+")->("+x2+","+y2+")");
				canvas.drawLine(x1, y1, x2, y2, mLighnitngColorPaint);
				canvas.drawLine(x1, y1, x2, y2, mLighnitngColorPaint);
				canvas.drawLine(x1, y1, x2, y2, mLighnitngGlowPaintBold);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			} else {
				float x3;
				float y3;
				// nextInt(8) minus 0.5 ranges from -0.5 to 6.5, and the random sign makes the x
				// shift span -6.5 to 6.5 times offset. y uses nextInt(5) and spans -4.5 to 4.5
				// times offset.
				if(rand.nextBoolean()){
					x3=(float)((x2 + x1) / 2
							+ (rand.nextInt(8)- 0.5) * offset);
				}else{
					x3=(float)((x2 + x1) / 2
							- (rand.nextInt(8)- 0.5) * offset);
				}
				if(rand.nextBoolean()){
					y3 = (float)((y2 + y1) / 2
							+ (rand.nextInt(5) - 0.5) * offset);
				}else{
					y3 = (float)((y2 + y1) / 2
							- (rand.nextInt(5) - 0.5) * offset);
				}
				drawLightning(x1, y1, x3, y3, offset/2,canvas);
				drawLightning(x2, y2, x3, y3, offset/2,canvas);
			}


		}
		
		/**
		 * Same recursion as drawLightning but without the per-segment sleep. Each leaf is stroked
		 * bold, then core, then glow on top.
		 */
		public void drawLightningBold(float x1,float y1,float x2,float y2,int offset,Canvas canvas){
			Random rand = new Random();
			if (offset < rand.nextInt(7)) {
				canvas.drawLine(x1, y1, x2, y2, mLighnitngColorPaintBold);
				canvas.drawLine(x1, y1, x2, y2, mLighnitngColorPaint);
				
				canvas.drawLine(x1, y1, x2, y2, mLighnitngGlowPaintBold);
			} else {
				float x3;
				float y3;
				if(rand.nextBoolean()){
					x3=(float)((x2 + x1) / 2
							+ (rand.nextInt(8)- 0.5) * offset);
				}else{
					x3=(float)((x2 + x1) / 2
							- (rand.nextInt(8)- 0.5) * offset);
				}
				if(rand.nextBoolean()){
					y3 = (float)((y2 + y1) / 2
							+ (rand.nextInt(5) - 0.5) * offset);
				}else{
					y3 = (float)((y2 + y1) / 2
							- (rand.nextInt(5) - 0.5) * offset);
				}
				drawLightningBold(x1, y1, x3, y3, offset/2,canvas);
				drawLightningBold(x2, y2, x3, y3, offset/2,canvas);
			}


		}
	}

	/**
	 * Mutable float coordinate pair for bolt points. As an inner class, each instance holds a
	 * reference to its view.
	 */
	class Point {
		float x;
		float y;

		public Point(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}
}
