/*
 * Gives the app one shared object for asynchronous city lookups, weather requests and location
 * queries, and for stopping them. Each request method first writes its search type and parameters
 * into one shared NetOption. It then passes that option to the single NetClient and registers a
 * new WeatherNetListener before starting the client. That wrapper forwards each network callback
 * to the caller's WeatherInfoListener. init stores the context and passes it to the client's own
 * init.
 */
package com.bravimex.weather3.core;

import android.content.Context;

import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.NetClient;
import com.bravimex.weather3.core.service.NetListener;
import com.bravimex.weather3.core.service.NetOption;

import java.util.ArrayList;
import java.util.Locale;

public class WeatherInfoManager {

    private static Context sContext;
    /**
     * Created eagerly when the class loads, so the constructor runs once, before any init call.
     */
    private static WeatherInfoManager sInstance = new WeatherInfoManager();
    /**
     * Static but assigned in the constructor; every request and stop call goes through this one
     * client.
     */
    private static NetClient mNetClient;
    /**
     * Never replaced, so a value set by one request (city name, id, coordinates, retry flag) stays
     * set for later requests until another call overwrites it.
     */
    private NetOption mOption;

    /**
     * Callbacks to the caller; each one matches one NetListener callback forwarded by
     * WeatherNetListener.
     */
    public interface WeatherInfoListener {
        void onGetWeatherInfoById(WeatherInfo weather);
        void onGetCityInfoByName(ArrayList<CityInfo> listCityInfo);
        void onGetWeatherInfoByLocation(WeatherInfo weather);
        void onGetCityInfoByLocation(CityInfo city);
        void onGetError(int err);
    }

    /**
     * Language comes from the default locale at construction time, for example "en", and the
     * source starts as the Yahoo type until setSourceType changes it.
     */
    private WeatherInfoManager() {
        mNetClient = new NetClient();
        mOption = new NetOption();
        mOption.setLanguage(Locale.getDefault().getLanguage());
        mOption.setSourceType(NetOption.SERVICE_TYPE_YAHOO);
    }

    /**
     * Reads the default locale again, so requests after a locale change use the new language code.
     */
    public void resetLanguage() {
        mOption.setLanguage(Locale.getDefault().getLanguage());
    }

    public static synchronized WeatherInfoManager getInstance() {
        return sInstance;
    }

    /**
     * The context is kept in a static field and handed to the shared client.
     */
    public void init(Context context) {
        sContext = context;
        mNetClient.init(sContext);
    }

    public void setSourceType(int type) {
        mOption.setSourceType(type);
    }

    public void setTemperatureUnit(String unit) {
        mOption.setTempUnit(unit);
    }

    /**
     * Each request follows the same order: set the search type, set that search's parameters, push
     * the option to the client, then register a listener and start.
     */
    public void getCityInfoByNameAsync(String city, WeatherInfoListener listener) {
        mOption.setSearchType(NetOption.SEARCH_TYPE_BY_NAME_FOR_CITY);
        mOption.setCityName(city);
        mNetClient.setOption(mOption);
        startClient(listener);
    }

    public void getWeatherInfoByIdAsync(String cityKey, WeatherInfoListener listener) {
        mOption.setSearchType(NetOption.SEARCH_TYPE_BY_ID_FOR_WEATHER);
        mOption.setCityId(cityKey);
        mNetClient.setOption(mOption);
        startClient(listener);
    }

    /**
     * The whole cityIds string goes into the same cityId field that the single-id request uses;
     * only the search type differs.
     */
    public void getWeatherInfosByIdsAsync(String cityIds, WeatherInfoListener listener) {
        mOption.setSearchType(NetOption.SEARCH_TYPE_BY_IDS_FOR_WEATHER);
        mOption.setCityId(cityIds);
        mNetClient.setOption(mOption);
        startClient(listener);
    }

    /**
     * Sets the retry flag to true on the shared option, so it stays true for later requests until
     * getCurrentLocationNoRetry clears it.
     */
    public void getCurrentLocation(WeatherInfoListener listener) {
        mOption.setSearchType(NetOption.SEARCH_TYPE_BY_LOCATION_FOR_CITY);
        mOption.setLocationRetry(true);
        mNetClient.setOption(mOption);
        startClient(listener);
    }

    public void getCurrentLocationNoRetry(WeatherInfoListener listener) {
        mOption.setSearchType(NetOption.SEARCH_TYPE_BY_LOCATION_FOR_CITY);
        mOption.setLocationRetry(false);
        mNetClient.setOption(mOption);
        startClient(listener);
    }

    public void getWeatherInfoLocation(String geoLat, String geoLong, WeatherInfoListener listener) {
        mOption.setSearchType(NetOption.SEARCH_TYPE_BY_LOCATION_FOR_WEATHER);
        mOption.setGeoLat(geoLat);
        mOption.setGeoLong(geoLong);
        mNetClient.setOption(mOption);
        startClient(listener);
    }

    /**
     * The stop methods pass the broader NAME, ID and LOCATION search types, not the
     * request-specific ones set by the request methods.
     */
    public void stopGetCityInfoByName() {
        mNetClient.stop(NetOption.SEARCH_TYPE_BY_NAME);
    }

    public void stopGetCityInfoById() {
        mNetClient.stop(NetOption.SEARCH_TYPE_BY_ID);
    }

    public void stopLocation() {
        mNetClient.stop(NetOption.SEARCH_TYPE_BY_LOCATION);
    }

    /**
     * A new wrapper is built on every request, so the listener passed to the latest call receives
     * the callbacks that this registration delivers.
     */
    private void startClient(WeatherInfoListener listener) {
        mNetClient.registerNetListener(new WeatherNetListener(listener));
        mNetClient.start();
    }

    /**
     * Adapter that renames each onReceive callback from the client to the matching onGet call on
     * the caller's listener and passes the value through unchanged.
     */
    public class WeatherNetListener implements NetListener {

        private WeatherInfoListener mListener;

        /**
         * The listener is stored and called without a null check, so a null listener throws when
         * the first callback arrives.
         */
        protected WeatherNetListener(WeatherInfoListener listener) {
            mListener = listener;
        }

        @Override
        public void onReceiveWeatherInfoById(WeatherInfo weather) {
            mListener.onGetWeatherInfoById(weather);
        }

        @Override
        public void onReceiveCityInfoByName(ArrayList<CityInfo> listCityInfo) {
            mListener.onGetCityInfoByName(listCityInfo);
        }

        @Override
        public void onReceiveCityInfoByLocation(CityInfo cityInfo) {
            mListener.onGetCityInfoByLocation(cityInfo);
        }

        @Override
        public void onReceiveWeatherInfoByLocation(WeatherInfo weather) {
            mListener.onGetWeatherInfoByLocation(weather);
        }

        @Override
        public void onError(int err) {
            mListener.onGetError(err);
        }
    }
}
