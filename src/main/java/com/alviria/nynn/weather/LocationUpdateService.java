/*
 * Finds the device's city and stores its weather in two asynchronous steps through the
 * WeatherInfoManager singleton. onStartCommand asks for the current location, and
 * onGetCityInfoByLocation posts the city id to MainHandler, which requests weather for that id.
 * onGetWeatherInfoById then saves the city, marks it as located and current, and broadcasts an
 * update. mLocating records which step is outstanding, so onGetError knows whether to retry the
 * location or the weather request. mFinish goes false at each start and true when weather is
 * stored, the fallback ids run out, or a retry limit is passed.
 */
package com.alviria.nynn.weather;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.weather3.core.WeatherInfoManager;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.NetError;
import com.alviria.nynn.weather.utils.LocationHandler;

import java.util.ArrayList;
import java.util.Locale;

public class LocationUpdateService extends Service implements
        WeatherInfoManager.WeatherInfoListener {

    private static final String TAG = "LocationUpdateService";
    private static final int MAX_RETRY = 10;
    /**
     * 60,000 ms, so each retry is posted one minute after the failure it answers.
     */
    private static final int RETRY_DELAY = 1 * 60 * 1000;
    private int mRetryCount = 0;
    private boolean mLocating;
    private int mGetWeatherRetryCount = 0;
    private static final int MESSAGE_GET_LOCATED_WEATHER = 0x0;
    private static final int MESSAGE_RETRY = 0x1;

    private WeatherInfoManager mWeatherInfoManager;
    /**
     * resetLocatedCityInfo rewrites this object's id and names in place when the weather lookup
     * fails.
     */
    private CityInfo mLocatedCityInfo;
    // city id last asked for the located city, reused when retrying the weather request
    private int mLocatedCityId;
    public static boolean mFinish = true;

    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_GET_LOCATED_WEATHER:
                    mLocating = false;
                    // This count rises for every weather request posted through the handler,
                    // including the first one from onGetCityInfoByLocation, so it is already 1
                    // before any error.
                    mGetWeatherRetryCount++;
                    Log.d(TAG, "mGetWeatherRetryCount=" + mGetWeatherRetryCount);
                    mWeatherInfoManager.getWeatherInfoByIdAsync(String.valueOf(msg.arg1),
                            LocationUpdateService.this);
                    break;

                case MESSAGE_RETRY:
                    // Location retries count from 0, because the first request in onStartCommand
                    // does not go through the handler.
                    ++mRetryCount;
                    Log.d(TAG, "retryCount=" + mRetryCount);
                    mWeatherInfoManager
                            .getCurrentLocation(LocationUpdateService.this);
                    break;
            }
        }
    }

    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mWeatherInfoManager = WeatherInfoManager.getInstance();
        mWeatherInfoManager.init(this);
        mHandler = new MainHandler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG, "onStartCommand");
        mFinish = false;
        // Lookups left running by an earlier start are stopped before the new location request,
        // and the counters below restart at 0 for this run.
        mWeatherInfoManager.stopLocation();
        mWeatherInfoManager.stopGetCityInfoById();
        mWeatherInfoManager.getCurrentLocation(this);
        mLocating = true;
        mRetryCount = 0;
        mGetWeatherRetryCount = 0;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued retries so none reach mWeatherInfoManager after the service is gone.
        mHandler.removeCallbacksAndMessages(null);
        mWeatherInfoManager.stopLocation();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onGetCityInfoByName(ArrayList<CityInfo> citylist) {
    }

    @Override
    public void onGetCityInfoByLocation(CityInfo cityinfo) {
        Log.d(TAG, "onGetCityInfoByLocation =" + cityinfo);
        mLocating = false;
        if (cityinfo != null) {
            cityinfo.setIsLocated(true);
            mLocatedCityInfo = cityinfo;

            Message msg = new Message();
            msg.what = MESSAGE_GET_LOCATED_WEATHER;
            // Integer.parseInt throws NumberFormatException for a non-numeric id such as "A12";
            // the id is also kept in mLocatedCityId for retries from onGetError.
            msg.arg1 = Integer.parseInt(cityinfo.getCityId());
            mLocatedCityId = msg.arg1;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onGetWeatherInfoByLocation(WeatherInfo weatherinfo) {
        Log.d(TAG, "onGetWeatherInfoByLocation");
    }

    @Override
    public void onGetWeatherInfoById(WeatherInfo weatherInfo) {
        Log.d(TAG, "onGetWeatherInfoById = " + weatherInfo);
        Log.d(TAG, "Language = " + Locale.getDefault().getLanguage());
        // Without a located city the weather has nothing to attach to, so the result is dropped.
        if (mLocatedCityInfo == null)
            return;
        if (weatherInfo == null || weatherInfo.getCityName() == null
                || weatherInfo.getCityName().isEmpty()) {
            // cityid maybe invalid
            if (resetLocatedCityInfo()) {
                // Calls the manager directly rather than through the handler, so fallback attempts
                // do not raise mGetWeatherRetryCount.
                locatedCityRetry();
                return;
            }
            // give up service
            mFinish = true;
            return;
        }
        // In a Chinese-language locale the stored name becomes the Admin2 name when that is
        // non-empty.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            if (!TextUtils.isEmpty(mLocatedCityInfo.getAdmin2())) {
                mLocatedCityInfo.setName(mLocatedCityInfo.getAdmin2());
            }
        }
        String cityId = WeatherManager.addCityToDb(LocationUpdateService.this,
                mLocatedCityInfo, weatherInfo);
        // A null id from addCityToDb leaves the located and current city unchanged, but the run
        // still finishes and broadcasts.
        if (cityId != null) {
            WeatherManager.updateLocatedCity(LocationUpdateService.this, cityId);
            WeatherManager.updateCurrentCity(LocationUpdateService.this, cityId);
        }
        LocationHandler.getInstance().handle();
        mFinish = true;
        sendNotification();
    }

    private void locatedCityRetry() {
        Log.d(TAG, "mLocatedCityInfo = " + mLocatedCityInfo);
        mLocatedCityId = Integer.parseInt(mLocatedCityInfo.getCityId());
        mWeatherInfoManager.getWeatherInfoByIdAsync(mLocatedCityInfo.getCityId(),
                this);
    }

    /**
     * Returns true after moving the located city to its next fallback id: the Admin3 id first,
     * then the Admin2 id, skipping any that is null, empty or equal to the current id. The used
     * field is cleared, so repeated calls walk down the levels; id A with Admin3 B and Admin2 C
     * becomes B, then C, then the call returns false.
     */
    private boolean resetLocatedCityInfo() {
        boolean ret = true;
        if (mLocatedCityInfo != null) {
            String id = mLocatedCityInfo.getId();
            String tmpID3 = mLocatedCityInfo.getAdmin3ID();
            if (tmpID3 == null || tmpID3.isEmpty() || tmpID3.equals(id)) {
                // invalid Admin3ID
                String tmpID2 = mLocatedCityInfo.getAdmin2ID();
                if (tmpID2 == null || tmpID2.isEmpty() || tmpID2.equals(id)) {
                    // invalid Admin2ID
                    ret = false;
                } else {
                    mLocatedCityInfo.setId(tmpID2);
                    mLocatedCityInfo.setAdmin2ID("");
                    mLocatedCityInfo.setName(mLocatedCityInfo.getAdmin2());
                }
            } else {
                mLocatedCityInfo.setId(tmpID3);
                mLocatedCityInfo.setAdmin3ID("");
                mLocatedCityInfo.setName(mLocatedCityInfo.getAdmin3());
            }
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public void onGetError(int errorNumber) {
        Log.d(TAG, "onGetError: ¡¡err = " + errorNumber);
        // 3: network error
        if (errorNumber == NetError.NET_ERROR_NETWORK_EXCEPTION) {
            // Other error codes are only logged, with no retry, and mFinish keeps its value.
            if (mLocating) {
                // mRetryCount goes from 0 to 10 while this check passes, so the location is
                // requested up to 11 more times, one minute apart.
                if (mRetryCount <= MAX_RETRY) {
                    mHandler.sendEmptyMessageDelayed(MESSAGE_RETRY, RETRY_DELAY);
                }

            }
            if (!mLocating) {
                // Because the count is already 1 after the first request, at most 10 weather
                // retries follow, each reusing mLocatedCityId, before 11 exceeds MAX_RETRY.
                if (mGetWeatherRetryCount <= MAX_RETRY) {
                    Message msg = mHandler.obtainMessage(MESSAGE_GET_LOCATED_WEATHER,
                            mLocatedCityId, 0);
                    mHandler.sendMessageDelayed(msg, RETRY_DELAY);
                }
            }
            if (mRetryCount > MAX_RETRY || mGetWeatherRetryCount > MAX_RETRY) {
                mFinish = true;
            }
        }
    }

    private void sendNotification() {
        Log.d(TAG, "sendNotification");
        Intent intent = new Intent();
        intent.setAction("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST");
        sendBroadcast(intent);
    }

}
