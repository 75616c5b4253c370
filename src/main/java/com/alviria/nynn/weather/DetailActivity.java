/*
 * Shows the weather of one saved city at a time and keeps it current. On create it wires the
 * layout's views into holder objects. After that, onResume, the local broadcasts and the location
 * listener each re-read the ordered city IDs and the current city from WeatherManager, then redraw
 * through refreshWeather. A pull on the scroll view starts a background task that asks
 * WeatherInfoManager for fresh data and polls the volatile mIsRefreshing flag, which
 * onGetWeatherInfoById or onGetError clear when the answer comes. A horizontal fling steps to the
 * next or previous city, wrapping around at the ends, and stores it as the current city.
 */
package com.alviria.nynn.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bravimex.weather3.core.WeatherInfoManager;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.NetError;
import com.alviria.nynn.R;
import com.alviria.nynn.weather.utils.LocationHandler;
import com.alviria.nynn.weather.utils.Settings;
import com.alviria.nynn.weather.utils.UIManager;
import com.alviria.nynn.weather.widget.pi.PagerIndicator;
import com.alviria.nynn.weather.widget.ptr.PullToRefreshBase;
import com.alviria.nynn.weather.widget.ptr.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for view clicks and for WeatherInfoManager callbacks; those callbacks are what end a
 * pull-to-refresh wait, by clearing mIsRefreshing.
 */
public class DetailActivity extends Activity implements View.OnClickListener, WeatherInfoManager.WeatherInfoListener {
    private static final String TAG = "DetailActivity";
    /**
     * Number of forecast cells built in the bottom row; refreshWeather fills them only when the
     * info holds at least this many forecasts.
     */
    private static final int WEATHER_ITEM_NUM = 3;
    private static final int REQUEST_CODE_SYSTEM_LOCATION_SERVICES = 1000;
    /**
     * Milliseconds before the flipper handler stops the flip animation and allows the next fling.
     */
    private static final int ANIMATE_DURATION = 300;
    private WeatherManager mWeatherManager;
    private UIManager mUIManager;
    private List<CityInfo> mCityInfoList;
    private List<WeatherInfo> mWeatherInfoList;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * ID of the city on screen; switching and the location icon check compare against it.
     */
    private Integer mCurrentID = 0;
    private WeatherInfo mWeatherCurrInfo = null;
    private String mCurrLocatedCityID = null;
    private KeyguardManager mKeyguard;
    private WeatherCurrHolder mWeatherCurrHolder = new WeatherCurrHolder();
    /**
     * One holder per forecast cell, in screen order, so cell i shows forecast i.
     */
    private List<WeatherForecastHolder> mWeatherForecastHolderList = new ArrayList<WeatherForecastHolder>();
    /**
     * Fling thresholds that onFling must exceed: horizontal travel in pixels and horizontal speed
     * in pixels per second.
     */
    private static final int FLING_MIN_DISTANCE = 100;
    private static final int FLING_MIN_VELOCITY = 200;
    private GestureDetector mSlideGestureDetector;
    /**
     * True from a fling until the handler's delayed message 0, so flings inside that window are
     * swallowed.
     */
    private boolean mIsFlipping = false;
    /**
     * Set before the async weather request and cleared by a callback or by the timeout; volatile
     * because the background refresh loop polls it while other threads write it.
     */
    private volatile boolean mIsRefreshing = false;
    private PullToRefreshScrollView mPtrScrollView;
    private PagerIndicator mPagerIndicator;
    private ViewFlipper mViewFlipper;
    private Toast mUpdateToast;
    /**
     * Holds the raw update time before setRefreshLabels runs, and the formatted label after it.
     */
    private String mUpdateTimeInfo;
    /**
     * City IDs in display order; switchUpdate indexes it together with mWeatherInfoList, so both
     * must list the same cities in the same order.
     */
    private List<Integer> mIdList;
    private RelativeLayout mAppDetailRoot;
    private WeatherInfoManager mWeatherInfoManager;
    /**
     * Animated background inflated for the current weather type; replaced on every refreshWeather.
     */
    private SurfaceView mSurfaceView = null;
    
    /**
     * Outcome codes of the refresh task, turned into a toast in onPostExecute; RESULT_OK shows
     * none there.
     */
    private final static int RESULT_REQUIRE_WIFI = -1;
    private final static int RESULT_REQUIRE_NETWORK = -2;
    private final static int RESULT_NETWORK_BAD = -3;
    private final static int RESULT_EMPTY = -4;
    private final static int RESULT_OK = 0;
    
    /**
     * Upper bound on the one-second sleeps the refresh task makes while waiting for a callback
     * before it reports a bad network.
     */
    private final static int WAIT_MAX_SECONDS = 15;
    private int mWaitSecond = 0;
    
    /**
     * True between onPause and onResume; LocalReceiver ignores broadcasts while it is set.
     */
    private boolean mIsPaused = false;
    
    /**
     * Last pull-to-refresh task, cancelled when a new pull starts.
     */
    private AsyncTask<Void, Void, Integer> mRefreshAsyncTask;
    private LocalReceiver mLocalReceiver = new LocalReceiver();
    
    /**
     * Both weather broadcasts re-read the current city and redraw it; every action is dropped
     * while the activity is paused.
     */
    public class LocalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(!mIsPaused){
                String action = intent.getAction();
                Log.d(TAG, "LocalReceiver: action = "+action);
                if(action.equals("com.bravimex.weather.LOCATION_UPDATED_BROADCAST")){
                    updateCurrentCity();
                    refreshWeather(mWeatherCurrInfo);
                }else if(action.equals("com.bravimex.weather.AUTO_UPDATED_BROADCAST")){
                    Log.d(TAG, "LocalReceiver: updateCurrentCity");
                    updateCurrentCity();
                    refreshWeather(mWeatherCurrInfo);
                }else if(Intent.ACTION_USER_PRESENT.equals(action)){
                    Log.d(TAG, "ACTION_USER_PRESENT");
                    mKeyguard.inKeyguardRestrictedInputMode();
                }
            }
        }
    }
    
    /**
     * Called by LocationHandler on an update; it reloads the IDs, the current city and the
     * indicator before redrawing, the same order onResume uses.
     */
    private LocationHandler.Listen mLocationHandlerListen = new LocationHandler.Listen(){

        @Override
        public void onUpdate() {
            Log.d(TAG, "onUpdate()");
            updateOrderedCityID();
            updateCurrentCity();
            updateIndicator();
            refreshWeather(mWeatherCurrInfo);
            mKeyguard.inKeyguardRestrictedInputMode();
        }
        
    };
    
    /**
     * Receives message 0 from onFling after ANIMATE_DURATION to stop the flip and re-enable
     * flinging; created during construction on the main thread, so it runs there.
     */
    private Handler mFlipperHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            if(msg.what==0){
                //stop activity animation
                mViewFlipper.stopFlipping(); 
                mIsFlipping = false;
            }else if(msg.what==1){
            }
            if (mWeatherCurrInfo == null) {
                return;
            }
            Log.d("chaozheng","startBackground");
        }
    };
    
    /**
     * Registered in onCreate and unregistered in onDestroy, so the receiver lives as long as the
     * activity, with mIsPaused muting it while in the background.
     */
    private void registerLocalReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bravimex.weather.LOCATION_UPDATED_BROADCAST");
        intentFilter.addAction("com.bravimex.weather.AUTO_UPDATED_BROADCAST");
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        
        this.registerReceiver(mLocalReceiver, intentFilter);
    }
    
    private void unRegisterLocalReceiver(){
        this.unregisterReceiver(mLocalReceiver);
    }

    /**
     * Success callback for the request made by the refresh task. Clearing mIsRefreshing ends that
     * task's wait loop, which then returns RESULT_OK and adds no toast of its own.
     */
    @Override
    public void onGetWeatherInfoById(WeatherInfo info) {
        Log.d(TAG, "onGetWeatherInfoById");
        
        if( mIsRefreshing ){
            mIsRefreshing = false;
        }
        
        if( mWeatherCurrInfo != null ){
            // Keeps the stored city name instead of the one in the response.
            info.getLocation().setCityName(mWeatherCurrInfo.getCityName());
            // copyFrom appends forecasts, so the old ones are cleared first: the screen and the
            // database then get the fresh forecasts.
            mWeatherCurrInfo.clear();
            mWeatherCurrInfo.copyFrom(info);
            // Stamps the update with the current time in milliseconds, which refreshWeather turns
            // into the update-time label.
            mWeatherCurrInfo.getCondition().lDate = String.valueOf(System.currentTimeMillis());
        }
        
        // Saves first, then redraws from the same object and asks for the notification to update.
        WeatherManager.updateWeatherInfoToDb(this, mWeatherCurrInfo);
        refreshWeather(mWeatherCurrInfo);
        sendNotification();
        
        mKeyguard.inKeyguardRestrictedInputMode();
        
        Toast.makeText(mContext, getString(R.string.toast_successed_tip), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetCityInfoByName(ArrayList<CityInfo> infoList) {
        Log.d(TAG, "onGetCityInfoByName");
    }

    @Override
    public void onGetCityInfoByLocation(CityInfo cityInfo) {
        Log.d(TAG, "onGetCityInfoByLocation");
    }

    @Override
    public void onGetWeatherInfoByLocation(WeatherInfo info) {
        
    }
    
    /**
     * Error callback; clearing the flag stops the refresh wait loop early, so the task returns
     * RESULT_OK and the only message shown is the toast chosen here from err.
     */
    @Override
    public void onGetError(int err) {
        Log.d(TAG, "onGetError: err = " + err);
        if (mIsRefreshing) {
            mIsRefreshing = false;
        }
        switch (err) {
            case NetError.NET_ERROR_UNKNOW:
                Toast.makeText(mContext, getString(R.string.toast_unknow_tip), Toast.LENGTH_SHORT).show();
                break;
            case NetError.NET_ERROR_OK:
                Toast.makeText(mContext, getString(R.string.toast_successed_tip), Toast.LENGTH_SHORT).show();
                break;
            case NetError.NET_ERROR_NETWORK_UNAVAILABLE:
                Toast.makeText(mContext, getString(R.string.toast_network_unavailable_tip), Toast.LENGTH_SHORT).show();
                break;
            case NetError.NET_ERROR_NETWORK_EXCEPTION:
                Toast.makeText(mContext, getString(R.string.toast_network_exception_tip), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Views for the current conditions, filled by refreshWeather and cleared in its branch for
     * null info.
     */
    private final class WeatherCurrHolder{
        private TextView temp;
        private TextView city;
        private ImageView locationIcon;
        private TextView condition;
        private TextView windDirection;
        private TextView windLevel;
        private TextView tempLowHigh;
        private TextView date;
        private FrameLayout background;
    }
    
    /**
     * Views of one forecast cell in the bottom row.
     */
    private final class WeatherForecastHolder{
        private TextView week;
        private ImageView icon;
        private TextView tempHigh;
        private TextView tempLow;
    }
    
    /**
     * Opens the search or manage screens; onResume reloads the city lists on return.
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_add:
                intent.setClass(this, SearchCityActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_edit:
                intent.setClass(this, ManageCityActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    
    /**
     * Order matters: the singletons are initialised before their getters, the inflater before the
     * bottom items, and the gesture detector before initPtr, which hands it to the scroll view. No
     * weather is drawn here; onResume does the first refreshWeather.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBarAndNavigationBar();
        setContentView(R.layout.weather_app_detail);
        WeatherInfoManager.getInstance().init(this);
        UIManager.getInstance().init(this);
        WeatherManager.getInstance().init(this);
        mContext = getApplicationContext(); 
        mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mUIManager = UIManager.getInstance();
        mWeatherManager = WeatherManager.getInstance();
        mWeatherInfoManager = WeatherInfoManager.getInstance();
        mCityInfoList = mWeatherManager.getCityInfoList();
        mWeatherInfoList = mWeatherManager.getWeatherInfoList();
        mKeyguard = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        initWeatherBottomItems();
        adjustBottomLayout();
        initButtons();
        initWeatherCurrHolder();
        initFlipper();
        initSlideGestureDetector();
        initPtr();
        initIndicator();
        checkLocation();
        registerLocalReceiver();
        // Set here and again in onResume, so this activity's listener is in place after returning
        // to it.
        LocationHandler.getInstance().setListen(mLocationHandlerListen);   
        startLocationService();
    }

 /**
  * Starts LocationUpdateService only while no located city is stored.
  */
 private void startLocationService() {
        
        String city = WeatherManager.getLocationCity(mContext);  
            if (city == null) {
                Log.d(TAG, "no located city");
                Intent i = new Intent(this, LocationUpdateService.class);  
                startService(i);  
            }
        }  
            
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Reloads the IDs before the current city and the indicator, because both read the refreshed
     * lists. The redraw that follows also rebuilds the background removed in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
        LocationHandler.getInstance().setListen(mLocationHandlerListen); 
        updateOrderedCityID();
        updateCurrentCity();
        updateIndicator();
        updateLocatedCity();
        refreshWeather(mWeatherCurrInfo);
        mKeyguard.inKeyguardRestrictedInputMode();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Stops the animated background and drops its view while in the background; the next
     * refreshWeather inflates a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
        if(mWeatherCurrInfo != null){
            int type = Integer.valueOf(mWeatherCurrInfo.getCondition().type);
            mUIManager.stopBackground(mSurfaceView, type);
            mWeatherCurrHolder.background.removeAllViews();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterLocalReceiver();
    }

    private void updateLocatedCity(){
        mCurrLocatedCityID = WeatherManager.getLocationCity(mContext);
    }
    
    private void updateOrderedCityID(){
        mIdList = WeatherManager.getOrderedCityID(mContext);       
    }
    
    /**
     * Finds the current city's position by ID in mWeatherInfoList: with cities A, B, C and B
     * shown, the loop stops at 1, and with no match the index ends at size. With one city or none,
     * the indicator is set to zero items.
     */
    private void updateIndicator(){
        int index = 0;
        int size = mWeatherInfoList.size();        
        if(size > 1){                                    
            for (; index < size && !mWeatherCurrInfo.getID().equals(mWeatherInfoList.get(index).getID()); index++) {
            }            
            mPagerIndicator.setItems(mWeatherInfoList.size());
            mPagerIndicator.fullIndicate(index);
        }else{
            mPagerIndicator.setItems(0);
        }
    }
    
    /**
     * Refreshes WeatherManager's lists first. The current city then falls back from the stored ID,
     * to the first ordered ID, to the first weather entry, and it stays null when all of these are
     * missing.
     */
    private void updateCurrentCity(){
        mWeatherManager.updateAll(this);
        String currentCityID =WeatherManager.getCurrentCity(this); 
        if (currentCityID != null) {
            mCurrentID = Integer.valueOf(currentCityID);
        } else if (mIdList != null && mIdList.size() > 0) {//if local has no city, use the first cityID which has weatherinfo
            mCurrentID = mIdList.get(0);
            currentCityID = String.valueOf(mCurrentID);
        }
        mWeatherCurrInfo = WeatherManager.getCityWeather(this, currentCityID);        
        if(mWeatherCurrInfo == null && mWeatherInfoList.size() > 0){
            mWeatherCurrInfo = mWeatherInfoList.get(0);
        }
    }
    
    /**
     * Gives the fling detector first claim on touches not consumed by child views.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mSlideGestureDetector.onTouchEvent(event))
            return true;

        return super.onTouchEvent(event);
    }
    
    /**
     * On Lollipop and later lets the layout extend under the status and navigation bars while
     * keeping stable insets; onCreate calls it before setContentView.
     */
    private void initStatusBarAndNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
    
    /**
     * Wraps mUpdateTimeInfo in the update_time format string and, unless isdefault, shows it as
     * all three pull labels; isdefault sets them to null. Because mUpdateTimeInfo is overwritten
     * with the wrapped text, the caller must set a fresh time before each call.
     */
    private void setRefreshLabels(boolean isdefault) {
        mUpdateTimeInfo = mContext.getResources().getString(R.string.update_time,
                mUpdateTimeInfo);
        if (mPtrScrollView != null && !isdefault) {
            mPtrScrollView.setReleaseLabel(mUpdateTimeInfo);
            mPtrScrollView.setPullLabel(mUpdateTimeInfo);
            mPtrScrollView.setRefreshingLabel(mUpdateTimeInfo);
        } else {
            mPtrScrollView.setReleaseLabel(null);
            mPtrScrollView.setPullLabel(null);
            mPtrScrollView.setRefreshingLabel(null);
        }

    }
    private void startSysLocActivity() {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        try {
            startActivityForResult(intent, REQUEST_CODE_SYSTEM_LOCATION_SERVICES);
        } catch (Exception e) {
            // intent perhaps not available
        }
    }
    private void showToast(int resId, int duration){
        Toast.makeText(mContext, resId, duration).show();
    }
    /**
     * The positive button opens the system location settings; the negative one just dismisses the
     * dialog.
     */
    private void showSetSysLocDialog(){
        Resources res = mContext.getResources();
        AlertDialog alertDialog = null;
        
        alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(res.getString(R.string.system_location_dialog_title));
        alertDialog.setMessage(res.getString(R.string.system_location_dialog_message));

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, res.getString(R.string.system_location_dialog_btn_positive), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startSysLocActivity();
            }

        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(R.string.system_location_dialog_btn_negative), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });

        alertDialog.show();
    }
    /**
     * Checks only the GPS provider and shows the same dialog when it is off.
     */
    private void checkGpsProvider() {
        LocationManager manager=(LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        boolean isEnabled=manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!isEnabled) {
            showSetSysLocDialog();
        }
    }
    
    /**
     * Uses the secure-setting provider list rather than a single provider, so any enabled provider
     * avoids the dialog.
     */
    private void checkLocation(){
        if(!isLocationEnabled()){
            showSetSysLocDialog();
        }
    }
    
    /**
     * Starts with no items; updateIndicator sets the real count.
     */
    private void initIndicator() { 
        mPagerIndicator=(PagerIndicator) findViewById(R.id.pager_indicator);
        mPagerIndicator.setAutoHide(false);//show or not   
        mPagerIndicator.setItems(0);
    }
    
    private void initPtr() {
        mPtrScrollView = (PullToRefreshScrollView) findViewById(R.id.ptr_scrollview);
        mPtrScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            // Each pull cancels the previous task and starts one that requests the current city's
            // weather, then polls until a callback or the timeout ends the wait.
            @Override
            public void onRefresh(final PullToRefreshBase<ScrollView> refreshView) {
                Log.d(TAG, "onRefresh");
                if (mRefreshAsyncTask != null) {
                    mRefreshAsyncTask.cancel(true);
                }
                mRefreshAsyncTask = new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... params) {
                        int result = RESULT_OK;
                        // Without a city ID nothing is requested, and RESULT_EMPTY reports it.
                        if (mWeatherCurrInfo == null || mWeatherCurrInfo.getID() == null) {
                            result = RESULT_EMPTY;
                        } else {
                            mIsRefreshing = true;
                            mWeatherInfoManager.getWeatherInfoByIdAsync(mWeatherCurrInfo.getID(),
                                    DetailActivity.this);
                        }
                        // waiting until service get weather respond, if network is bad,
                        // then handle timeout.
                        mWaitSecond = 0;
                        // Sleeps one second per pass; after 15 passes without a callback it clears
                        // the flag itself and reports RESULT_NETWORK_BAD, so the wait lasts about
                        // 15 seconds at most.
                        while (mIsRefreshing) {
                            try {
                                if (mWaitSecond < WAIT_MAX_SECONDS) {
                                    mWaitSecond++;
                                    Thread.sleep(1000);
                                } else {
                                    // network bad
                                    mWaitSecond = 0;
                                    mIsRefreshing = false;
                                    result = RESULT_NETWORK_BAD;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }// end while

                        return result;
                    }

                    // Runs on the main thread: ends the pull animation and replaces any earlier
                    // toast with the one for this result.
                    @Override
                    public void onPostExecute(Integer result) {
                        mPtrScrollView.onRefreshComplete();
                        if (mUpdateToast != null) {
                            mUpdateToast.cancel();
                        }
                        switch (result) {
                            case RESULT_REQUIRE_WIFI:
                                mUpdateToast = Toast.makeText(mContext, getString(R.string.toast_require_wifi_tip), Toast.LENGTH_SHORT);
                                mUpdateToast.show();
                                break;
                            case RESULT_REQUIRE_NETWORK:
                                mUpdateToast = Toast.makeText(mContext, getString(R.string.toast_require_network_tip), Toast.LENGTH_SHORT);
                                mUpdateToast.show();
                                break;
                            case RESULT_NETWORK_BAD:
                                mUpdateToast = Toast.makeText(mContext, getString(R.string.toast_network_bad_tip), Toast.LENGTH_SHORT);
                                mUpdateToast.show();
                                break;
                            case RESULT_EMPTY:
                                mUpdateToast = Toast.makeText(mContext, getString(R.string.toast_city_empty_tip), Toast.LENGTH_SHORT);
                                mUpdateToast.show();
                                break;
                            default:
                                break;
                        }

                    }
                }.execute();
            }
        });

        // Lets flings on the scroll view reach the same detector that switches cities.
        mPtrScrollView.setGestureDetector(mSlideGestureDetector);
    }// end initPtr

    private void initSlideGestureDetector(){
        mSlideGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
            // Returns true while a flip is running, so the gesture is consumed; with no weather or
            // a single city the fling is not handled.
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                Log.d(TAG, "onFling");

                if (e1 == null || e2 == null)
                    return false;
                if (mIsFlipping)
                    return true;
                if (mWeatherCurrInfo == null)
                    return false;
                // sliding between cities needs more than one city
                if(mWeatherInfoList.size()==1)
                    return false;
                //Slide to left
                if ( e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    // Example: a drag from x=400 to x=250 covers 150 pixels, above 100, and at a
                    // speed over 200 pixels per second it moves to the next city.
                    if ( !mIsFlipping ){
                        mIsFlipping = true;
                        mViewFlipper.startFlipping();
                        mFlipperHandler.sendEmptyMessageDelayed(0, ANIMATE_DURATION);
                        switchToNextCity();
                    }
                } //  Slide to right
                else if ( e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
                    if ( !mIsFlipping ){
                        mIsFlipping = true;
                        mViewFlipper.startFlipping();
                        mFlipperHandler.sendEmptyMessageDelayed(0, ANIMATE_DURATION);
                        switchToLastCity();
                    }
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }
    
    /**
     * Steps to the following position and wraps around: with 3 cities at index 2, the step gives
     * 3, which becomes 0.
     */
    private void switchToNextCity(){
        int index = getCityIndex(mCurrentID);        
        index++;
        if(index >= mWeatherInfoList.size())
            index=0;
        switchUpdate(index);    
    }
    
    /**
     * From index 0 the step gives -1, which wraps to the last city, at size minus 1.
     */
    private void switchToLastCity(){
        int index = getCityIndex(mCurrentID);        
        index--;
        if(index<0)
            index=mWeatherInfoList.size()-1;
        switchUpdate(index);
    }
    
    /**
     * Position of id in mIdList; an unknown id yields 0, so the switch is then counted from the
     * first city.
     */
    private int getCityIndex(int id){
        int index = 0;
        for (int i = 0; i < mIdList.size(); i++) {            
            if (mIdList.get(i).equals(id)) {//if current id is in new ordered id list?
                index=i;
                break;
            }
        }
        return index;
    }
    
    /**
     * Moves the indicator, redraws, saves the new current city and notifies, so later reloads and
     * the notification match the screen.
     */
    private void switchUpdate(int index){
        mPagerIndicator.fullIndicate(index);        
        mCurrentID = mIdList.get(index);
        mWeatherCurrInfo = mWeatherInfoList.get(index);
        refreshWeather(mWeatherCurrInfo);  
        WeatherManager.updateCurrentCity(mContext, String.valueOf(mCurrentID));
        sendNotification();
    }
    
    private void initFlipper(){
        mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
        // Fade-in animation for the flipper; onFling starts flipping and the handler stops it.
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
    }
    
    private void initButtons(){
        ImageButton btnAdd = (ImageButton) findViewById(R.id.btn_add);
        ImageButton btnEdit = (ImageButton) findViewById(R.id.btn_edit);
        btnAdd.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
    }
    
    private void initWeatherCurrHolder(){
        mAppDetailRoot = (RelativeLayout)findViewById(R.id.app_detail_root);
        mWeatherCurrHolder.temp = (TextView)findViewById(R.id.weather_temp);
        mWeatherCurrHolder.city = (TextView)findViewById(R.id.weather_city);
        mWeatherCurrHolder.locationIcon = (ImageView)findViewById(R.id.weather_location_icon);
        mWeatherCurrHolder.condition = (TextView)findViewById(R.id.weather_condition);
        mWeatherCurrHolder.windDirection = (TextView)findViewById(R.id.weather_wind_direction);
        mWeatherCurrHolder.windLevel = (TextView)findViewById(R.id.weather_wind_level);
        mWeatherCurrHolder.tempLowHigh = (TextView)findViewById(R.id.weather_temp_low_high);
        mWeatherCurrHolder.date = (TextView)findViewById(R.id.weather_date);
        mWeatherCurrHolder.background = (FrameLayout)findViewById(R.id.background);
    }
    
    /**
     * Inflates the cells with equal weight so they share the row width, and records a holder for
     * each one in order.
     */
    private void initWeatherBottomItems(){
        LinearLayout layoutWeatherBottom = (LinearLayout)findViewById(R.id.layout_weather_bottom);
        for (int i = 0; i < WEATHER_ITEM_NUM; i++) {
            View view = mLayoutInflater.inflate(R.layout.weather_forecast_item, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            layoutWeatherBottom.addView(view, lp);
            WeatherForecastHolder weatherForecastHolder = new WeatherForecastHolder();
            weatherForecastHolder.week = (TextView)view.findViewById(R.id.date);
            weatherForecastHolder.icon = (ImageView)view.findViewById(R.id.icon);
            weatherForecastHolder.tempHigh = (TextView)view.findViewById(R.id.temp_high);
            weatherForecastHolder.tempLow = (TextView)view.findViewById(R.id.temp_low);
            mWeatherForecastHolderList.add(weatherForecastHolder);            
        }
    }
    
    /**
     * On KitKat and later, shows the bottom spacer when the device has no hardware menu key, which
     * leaves room at the bottom when content is laid out under an on-screen navigation bar.
     */
    private void adjustBottomLayout(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            View bottomCushion = findViewById(R.id.bottom_cushion);
            if (!ViewConfiguration.get(this).hasPermanentMenuKey()) {
                  bottomCushion.setVisibility(View.VISIBLE);
            } 
        }
        
    }
    
    /**
     * Redraws everything from info or, when info is null, shows placeholder dashes.
     */
    private void refreshWeather(WeatherInfo info) {    
        Log.d(TAG, "refreshWeather" );
        String unit = mContext.getString(R.string.unit_degree);
        
        if (info != null){
            // The condition type is a numeric string; it selects the condition text and the
            // background layout.
            int type = Integer.valueOf(info.getCondition().type);
            mWeatherCurrHolder.temp.setText(convertTemp(info.getTemp()) + unit);
            mWeatherCurrHolder.city.setText(info.getCityName());
            mWeatherCurrHolder.condition.setText(mUIManager.getWeatherConditionString(type));
            mWeatherCurrHolder.windDirection.setText(mUIManager.getWindDirectionString(Integer.valueOf(info.getAtmosphere().windDirection)));                
            String windSpeed = info.getAtmosphere().windSpeed;
            // A missing or empty wind speed is treated as 0 before parsing.
            if (windSpeed == null || windSpeed.isEmpty()) {
                windSpeed = "0";
            }
            mWeatherCurrHolder.windLevel.setText(mUIManager.getWindLevelString(Float.valueOf(windSpeed)));
            
            // Stops the old background by its own view type before replacing it, so its animation
            // does not keep running behind the new one.
            int viewType = mUIManager.getViewType(mSurfaceView);
            mUIManager.stopBackground(mSurfaceView, viewType);
            
            mWeatherCurrHolder.background.removeAllViews(); 
            mSurfaceView = (SurfaceView) mLayoutInflater.inflate(mUIManager.getWeatherBackgroundLayoutId(type), null, false);
            mWeatherCurrHolder.background.addView(mSurfaceView);
            // The root background follows the new surface's view type.
            mAppDetailRoot.setBackgroundResource(mUIManager.getBackgroundResource(mUIManager.getViewType(mSurfaceView)));
            
            ArrayList<WeatherInfo.WeatherForecast> weatherForecastList = info.getForecastList();           
            int size = weatherForecastList.size();
            
            // Today's low and high come from forecast 0 whenever at least one forecast exists.
            if (size > 0) {
                mWeatherCurrHolder.tempLowHigh.setText(
                        mUIManager.getWeatherCurrLowHigh(convertTemp(info.getForecast(0).tempLow), 
                        convertTemp(info.getForecast(0).tempHigh)) + unit);
            }
            
            // Cells update only when there are at least as many forecasts as cells (3); with
            // fewer, they keep their previous text.
            if (size >= mWeatherForecastHolderList.size()) {
                for (int i = 0; i < mWeatherForecastHolderList.size(); i++) {
                    WeatherForecastHolder weatherForecastHolder = mWeatherForecastHolderList.get(i);
                    WeatherInfo.WeatherForecast weatherForecast = weatherForecastList.get(i);
                    weatherForecastHolder.week.setText(mUIManager.getDayOfWeekString(i));
                    weatherForecastHolder.icon.setImageResource(mUIManager.getWeatherConditionIconResId(Integer.valueOf(weatherForecast.type)));
                    weatherForecastHolder.tempHigh.setText(convertTemp(weatherForecast.tempHigh) + unit);
                    weatherForecastHolder.tempLow.setText(convertTemp(weatherForecast.tempLow) + unit);
                }
            }            
            //for update time info
            String destFormat = mContext.getResources().getString(R.string.update_time_hour);
            // lDate holds epoch milliseconds; an update from today shows only the hour, an older
            // one shows the day as well.
            String lDate = info.getCondition().lDate;
            if (!UIManager.isToday(Long.valueOf(lDate))) {
                destFormat = mContext.getResources().getString(R.string.update_time_day_hour);
            }
            mUpdateTimeInfo = UIManager.convert2Date(Long.valueOf(lDate), destFormat);
            setRefreshLabels(false);
            // Shows the location icon when the shown city is the located one; with no located
            // city, the icon keeps its last visibility.
            String locationCityID = WeatherManager.getLocationCity(mContext);
            if (locationCityID != null && !locationCityID.isEmpty()) {
                if (locationCityID.equals(String.valueOf(mCurrentID))) {
                    mWeatherCurrHolder.locationIcon.setVisibility(View.VISIBLE);
                } else {
                    mWeatherCurrHolder.locationIcon.setVisibility(View.GONE);
                }
            }
            
        }else{
            //if weatherInfoList is empty
            mWeatherCurrHolder.temp.setText("--" + mContext.getString(R.string.unit_degree));
            mWeatherCurrHolder.city.setText("");
            mWeatherCurrHolder.condition.setText("");
            mWeatherCurrHolder.windDirection.setText("");                
            mWeatherCurrHolder.windLevel.setText("");
            mWeatherCurrHolder.tempLowHigh.setText("");
            mWeatherCurrHolder.background.removeAllViews();                                             
            // The counter gives each cell its day label, starting at 0 for the first cell.
            int i = 0;
            for (WeatherForecastHolder holder : mWeatherForecastHolderList) {
               
                holder.week.setText(mUIManager.getDayOfWeekString(i++));
                holder.icon.setImageResource(mUIManager.getWeatherConditionIconResId(WeatherInfo.WEATHER_TYPE0_UNKNOW));
                holder.tempHigh.setText("--" + unit);
                holder.tempLow.setText("--" + unit);
            }
            // Placeholder time passed through setRefreshLabels with isdefault set, which sets the
            // labels to null.
            mUpdateTimeInfo = "--:--";
            setRefreshLabels(true);
        }
    }
    
    /**
     * Formats a temperature string through Settings with the app context; every temperature on
     * screen goes through it.
     */
    private String convertTemp(String temp) {
        return Settings.convertTemp2C(temp, mContext);
    }

    /**
     * Asks receivers of this action to refresh the notification; called after a new weather result
     * and after switching city.
     */
    private void sendNotification() {
        Log.d(TAG, "sendNotification");
        Intent intent = new Intent();
        intent.setAction("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST");
        sendBroadcast(intent);
    }
    
    public boolean isLocationEnabled() {
        // LOCATION_PROVIDERS_ALLOWED is a comma-separated provider list. An unset value or an empty
        // string means no location provider is enabled.
        boolean isLocationEnabled = !android.text.TextUtils.isEmpty(android.provider.Settings.Secure.getString(mContext.getContentResolver(), 
                android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
        Log.d(TAG, "isLocationEnabled: " + isLocationEnabled);
        return isLocationEnabled;
    }    
}
