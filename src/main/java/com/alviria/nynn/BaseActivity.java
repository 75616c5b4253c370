/*
 * Base activity that hides the platform action bar and wires a custom bar from the layout, with a
 * title, a back arrow and a tinted status bar. A tap on the arrow, a rightward fling or the system
 * back key closes the screen. Each resume and pause is reported to the analytics agent, and each
 * resume also resets the message helper's notifier. Subclasses change the bar only through the
 * protected setters and getters.
 */
package com.alviria.nynn;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alviria.nynn.business.message.controller.HXSDKHelper;
import com.alviria.nynn.util.SystemBarTintManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";
    
    private TextView mActionbarTitle;
    private ImageView mActionbarBack;
    private SystemBarTintManager mTintManager;
    
    /**
     * Pixels a fling must travel sideways to count, e.g. a start x of 100 and end x of 160 gives
     * 60 > 50, which counts as rightward.
     */
    private static final int FLING_MIN_DISTANCE = 50;
    /**
     * With zero, any nonzero horizontal speed passes, so in practice only distance decides.
     */
    private static final int FLING_MIN_VELOCITY = 0;
    private GestureDetector mGesture;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared window background for all activities
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.base_activity_background));
        // The theme must supply a platform action bar, since the result is used without a null
        // check.
        ActionBar actionBar = getActionBar();
        actionBar.hide();
        // The custom bar is looked up here, so the content view holding R.id.actionbar_view must
        // already be set when this runs; otherwise the lookup gives null and the next line throws.
        View actionbarView = findViewById(R.id.actionbar_view);
        mActionbarTitle = (TextView)actionbarView.findViewById(R.id.actionbar_title);
        mActionbarBack = (ImageView)actionbarView.findViewById(R.id.actionbar_back);
        // Protected and called from onCreate, so a subclass override runs before the subclass's
        // own onCreate body has set any of its fields.
        setActionBarBackListener();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        }
        // Created before the system-bar setup because that method's pre-Lollipop branch uses
        // mTintManager.
        mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        setupTransparentSystemBarsForLmp();
        mTintManager.setStatusBarTintColor(getResources().getColor(R.color.actionbar_background));
        
        mGesture = new GestureDetector(this, new GestureListener());
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector is fed every touch that reaches the activity, which Android sends here only
        // when no child view consumed it; its result is ignored so default handling still runs.
        mGesture.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
    
    protected void setActionBarBackListener() {
       mActionbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.this.finish();
            }
       });
    }
    
    protected ImageView getActionbarBackView() {
        return mActionbarBack;
    }
    
    /**
     * getText returns a CharSequence, and toString drops any styling spans from the resource.
     */
    protected void setActionbarTitle(int resId) {
        mActionbarTitle.setText(getText(resId).toString());
    }

    protected void setActionbarBackVisible(boolean isVisible) {
        // GONE rather than INVISIBLE, so the hidden arrow frees its space in the bar.
        mActionbarBack.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
    
    /**
     * On Lollipop and later, reflection lets the window draw its own bar backgrounds, makes the
     * navigation bar transparent and colours the status bar like the action bar. Any reflection
     * failure is logged and the rest is skipped, leaving the flags already applied. On KitKat only
     * the tint manager colours the bar.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setupTransparentSystemBarsForLmp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Looked up by reflection so the code builds against older SDKs
                Field field = WindowManager.LayoutParams.class.getField("FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS");
                // The constant is static, so getInt takes null as its instance.
                getWindow().addFlags(field.getInt(null));
                
                // The status bar colour has no effect while the translucent status flag is set, so
                // both translucent flags are cleared first.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

                Method method = Window.class.getDeclaredMethod("setNavigationBarColor", int.class);
                method.invoke(getWindow(), Color.TRANSPARENT);
                
                Method statusMethod = Window.class.getDeclaredMethod("setStatusBarColor", int.class);
                statusMethod.invoke(getWindow(), getResources().getColor(R.color.actionbar_background));

            } catch (NoSuchFieldException e) {
                Log.w(TAG, "NoSuchFieldException while setting up transparent bars");
            } catch (NoSuchMethodException e) {
                Log.w(TAG, "NoSuchMethodException while setting up transparent bars");
            } catch (IllegalAccessException e) {
                Log.w(TAG, "IllegalAccessException while setting up transparent bars");
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "IllegalArgumentException while setting up transparent bars");
            } catch (InvocationTargetException e) {
                Log.w(TAG, "InvocationTargetException while setting up transparent bars");
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mTintManager.setStatusBarTintColor(getResources().getColor(R.color.actionbar_background));
            }
        }
    }
    
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        
        /**
         * Only horizontal travel is compared, e.g. x going 200 to 120 is a leftward fling of 80
         * and does nothing. Returning false leaves the event unconsumed.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            
            Log.d("WANG", "e1.getX()=" + e1.getX() + " e2.getX=" + e2.getX());
            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                // Fling left: nothing to do
            } else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
                    && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                // Fling right
                BaseActivity.this.finish();

            }

            return false;
        }
        
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must follow super.onBackPressed, whose default finish() is the transition this animation
        // replaces.
        overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_right_exit);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        HXSDKHelper.getInstance().getNotifier().reset();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    /**
     * Has the public void (View) shape that a layout onClick attribute needs.
     */
    public void back(View view) {
        finish();
    }
}
