/*
 * A base screen that colours the system bars and closes itself on a rightward swipe. onCreate
 * inflates a fixed layout and turns on status bar tinting. On Lollipop and newer it also makes the
 * window draw its own bar backgrounds. Every touch is passed to a GestureDetector, and its
 * listener decides whether a swipe ends the activity.
 */
package com.alviria.nynn.business.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.alviria.nynn.R;
import com.alviria.nynn.util.SystemBarTintManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MyBaseActivity extends Activity {
	private static final String TAG = "MyBaseActivity";
	private static final int FLING_MIN_DISTANCE = 50;
	private GestureDetector mGesture;
	private static final int FLING_MIN_VELOCITY = 0;
	private SystemBarTintManager mTintManager;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_base);
		
		// The tint manager has to exist before setupTransparentSystemBarsForLmp runs, because the
		// KitKat branch of that method uses it.
		mTintManager = new SystemBarTintManager(this);
	    mTintManager.setStatusBarTintEnabled(true);
	    setupTransparentSystemBarsForLmp();
	    // This colour is set on every API level, so the tint view carries the action bar colour
	    // even when the reflective setup was skipped or failed.
	    mTintManager.setStatusBarTintColor(getResources().getColor(R.color.actionbar_background));
	    
		// mGesture must exist before the first touch arrives, because onTouchEvent calls it
		// without a null check.
		mGesture = new GestureDetector(this, new GestureListener());
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
  private void setupTransparentSystemBarsForLmp() {
      // The flag and the two Window setters are looked up by name at run time. If any lookup or
      // call fails, its catch logs a warning and the remaining steps are skipped, which can leave
      // the window partly configured.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          try {

              Field drawsSysBackgroundsField = WindowManager.LayoutParams.class
                      .getField("FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS");
              getWindow().addFlags(drawsSysBackgroundsField.getInt(null));

              // The translucent flags are cleared so the bars show the colours set below instead
              // of a translucent overlay.
              getWindow().clearFlags((WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                      | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION));

              Method setNavigationBarColorMethod = Window.class
                      .getDeclaredMethod("setNavigationBarColor", int.class);
              setNavigationBarColorMethod.invoke(getWindow(), Color.TRANSPARENT);

              Method setStatusBarColorMethod = Window.class
                      .getDeclaredMethod("setStatusBarColor", int.class);
              setStatusBarColorMethod
                      .invoke(getWindow(), getResources().getColor(R.color.actionbar_background));

          } catch (NoSuchFieldException nsfe) {
              Log.w(TAG, "NoSuchFieldException while setting up transparent bars");
          } catch (NoSuchMethodException nsme) {
              Log.w(TAG, "NoSuchMethodException while setting up transparent bars");
          } catch (IllegalAccessException iae) {
              Log.w(TAG, "IllegalAccessException while setting up transparent bars");
          } catch (IllegalArgumentException iarge) {
              Log.w(TAG, "IllegalArgumentException while setting up transparent bars");
          } catch (InvocationTargetException ite) {
              Log.w(TAG, "InvocationTargetException while setting up transparent bars");
          }
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          mTintManager.setStatusBarTintColor(getResources().getColor(R.color.actionbar_background));
      }
  }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_my_base, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is ignored and the event always goes on to normal Activity
		// handling, so the swipe check never blocks other touch processing.
		mGesture.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
	


	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			// A rightward fling closes the screen. For example, a swipe from x=100 to x=180 moves
			// 80 pixels, which is more than FLING_MIN_DISTANCE of 50. With FLING_MIN_VELOCITY at
			// 0, any nonzero horizontal speed passes. A move of exactly 50 pixels does not count.
			Log.d("WANG", "e1.getX()="+e1.getX()+" e2.getX="+e2.getX());
			// 关于velocityX和velocityY, 前者是 e1->e2 方向的水平速度, velocityY同理。
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > MyBaseActivity.FLING_MIN_VELOCITY) {
				// Fling left // 反向左拉
				
			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > MyBaseActivity.FLING_MIN_VELOCITY) {
				// Fling right //反向右拉
				MyBaseActivity.this.finish();				
			}
			return false;
		}
		
	}
	
}
