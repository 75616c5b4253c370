/*
 * Base screen for the app's activities. It replaces the action bar contents with a custom view
 * holding a title, an up/back image and three image buttons, colors the status and navigation
 * bars, and closes the screen on a left-to-right fling. onCreate must run before any of the
 * protected setters, because they write to views it finds in the custom view. Touches reach a
 * GestureDetector through onTouchEvent, and back navigation plays a slide transition.
 */
package com.alviria.nynn.business;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alviria.nynn.R;
import com.alviria.nynn.util.SystemBarTintManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseActivity extends FragmentActivity {
	private static final String TAG = "BaseActivity";

	/**
	 * Created in onCreate with status and navigation tinting on; its tint color is set only on
	 * KitKat up to pre-Lollipop, in setupTransparentSystemBarsForLmp.
	 */
	private SystemBarTintManager mTintManager;

	private TextView app_title;
	private ImageView back_up;
	private ImageView actionbar_button_1;
	private ImageView actionbar_button_2;
	private ImageView actionbar_button_3;

	private static final int FLING_MIN_DISTANCE = 50; // 滑动最小距离
	/**
	 * With a minimum of 0, any fling with non-zero horizontal speed passes the velocity test, so
	 * distance alone decides.
	 */
	private static final int FLING_MIN_VELOCITY = 0; // 滑动最小速度
	private GestureDetector mGesture; // 用户屏幕手势监测

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);

		// Inflated without a parent so it can be handed to the action bar as its custom view; the
		// widget fields below all come from it, not from the content layout.
		View customView = getLayoutInflater()
				.inflate(
						R.layout.base_settings_custom_view_container,
						null);
		app_title = (TextView) customView.findViewById(R.id.app_title);
		back_up = (ImageView) customView.findViewById(R.id.ab_up_back);
		actionbar_button_1 = (ImageView) customView
				.findViewById(R.id.ab_bar_button1);
		actionbar_button_2 = (ImageView) customView
				.findViewById(R.id.ab_bar_button2);

		actionbar_button_3 = (ImageView) customView
				.findViewById(R.id.ab_bar_button3);

		final ActionBar actionBar = getActionBar();
		if (null != actionBar) {
			actionBar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.base_settings_action_bar_drawable));

			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

			// The mask names custom, home and title while only custom is set, so the custom view
			// is shown and the default icon and title are hidden.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
					ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
							| ActionBar.DISPLAY_SHOW_TITLE);
			actionBar.setCustomView(customView);
		}
		mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setNavigationBarTintEnabled(true);
		setupTransparentSystemBarsForLmp();

		// GestureDetector
		mGesture = new GestureDetector(this, new GestureListener());
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		// 滑屏监测
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.d("WANG", "e1.getX()=" + e1.getX() + " e2.getX=" + e2.getX());

			// Right to left: ignored
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			}
			// Left to right: close the screen
			else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				// Example: down at x=100 and up at x=200 gives 100 > 50, so the screen closes; a
				// 40-pixel move matches neither branch. The empty right-to-left branch keeps such
				// swipes from reaching this test.
				finish();
			}
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) { // 捕获手机触摸屏幕事件
		// Each touch that reaches the activity goes to the detector first and is then handled as
		// usual; the detector's result is ignored. The activity only sees touches its views did
		// not consume.
		mGesture.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	private void setupTransparentSystemBarsForLmp() {
		if (Utilities.isLmpOrAbove()) {
			try {
				// The flag is looked up by name and read as a static int (getInt with null). The
				// translucent flags are then cleared so the bar colors set below are drawn
				// instead.
				Field drawsSysBackgroundsField = WindowManager.LayoutParams.class
						.getField("FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS");
				getWindow().addFlags(drawsSysBackgroundsField.getInt(null));
				getWindow()
						.clearFlags(
								WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
										| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

				// The color setters are called by reflection too; any lookup or call failure is
				// only logged, leaving the system's default bar colors.
				final Class<? super Window> windowClass = Window.class;
				final Method setNavigationBarColorMethod = windowClass
						.getDeclaredMethod("setNavigationBarColor", int.class);
				setNavigationBarColorMethod.invoke(getWindow(),
						getResources().getColor(R.color.business_bottom_bar_color));

				final Method setStatusBarColorMethod = windowClass
						.getDeclaredMethod("setStatusBarColor", int.class);
				setStatusBarColorMethod.invoke(getWindow(),
						getResources().getColor(R.color.base_settings_action_bar_color));
			} catch (final NoSuchFieldException e) {
				Log.w(TAG, "NoSuchFieldException while setting up transparent bars");
			} catch (final NoSuchMethodException e) {
				Log.w(TAG, "NoSuchMethodException while setting up transparent bars");
			} catch (final IllegalAccessException e) {
				Log.w(TAG, "IllegalAccessException while setting up transparent bars");
			} catch (final IllegalArgumentException e) {
				Log.w(TAG,
						"IllegalArgumentException while setting up transparent bars");
			} catch (final InvocationTargetException e) {
				Log.w(TAG,
						"InvocationTargetException while setting up transparent bars");
			}
		} else if (Utilities.isKitKatOrAbove()) {
			// Below Lollipop the status bar color comes from the tint manager; below KitKat
			// neither branch runs.
			mTintManager.setStatusBarTintColor(getResources().getColor(
					R.color.base_settings_action_bar_color));
		}
	}

	protected void setActionBarTitle(int title_id) {
		app_title.setText(title_id);
	}

	protected void setActionBarTitleStr(String title) {
		app_title.setText(title);
	}

	/**
	 * Sets visibility, image and click listener of the up/back image in one call; the three button
	 * setters follow the same pattern.
	 */
	protected void setBackUpOption(int visibility, int res_id,
			View.OnClickListener listener) {
		back_up.setVisibility(visibility);
		back_up.setImageResource(res_id);
		back_up.setOnClickListener(listener);
	}

	protected void setActionbar_button1Option(int visibility, int res_id,
			View.OnClickListener listener) {
		actionbar_button_1.setVisibility(visibility);
		actionbar_button_1.setImageResource(res_id);
		actionbar_button_1.setOnClickListener(listener);
	}

	protected void setActionbar_button2Option(int visibility, int res_id,
			View.OnClickListener listener) {
		actionbar_button_2.setVisibility(visibility);
		actionbar_button_2.setImageResource(res_id);
		actionbar_button_2.setOnClickListener(listener);
	}

	protected void setActionbar_button3Option(int visibility, int res_id,
			View.OnClickListener listener) {
		actionbar_button_3.setVisibility(visibility);
		actionbar_button_3.setImageResource(res_id);
		actionbar_button_3.setOnClickListener(listener);
	}

	@Override
	public void onBackPressed() {
		// The transition is set after the default back handling so it applies to the closing
		// animation.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_right_exit);
	}
}
