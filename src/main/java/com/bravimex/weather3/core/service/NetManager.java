/*
 * A singleton that turns a stored request option into a background fetch and delivers the outcome
 * to a listener on the handler's thread. Callers run init, then setOption (which fills in the
 * service and builds the URL) and registerNetListener, then start. For location-for-city searches,
 * start begins a location fix, and the MSG_LOCATION_OK message later launches the fetch; otherwise
 * it launches a worker thread chosen by the option's service type. Each worker's option and
 * listener sit in two maps keyed by the thread id as a string. The handler looks them up by the
 * message's "thread" value, converts raw results to CityInfo or WeatherInfo lists and hands them
 * to dispatchListener. Three lock objects separately guard the current request, the location
 * request and the two maps.
 */
package com.bravimex.weather3.core.service;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.yahoo.YahooNetThread;
import com.bravimex.weather3.core.service.yahoo.YahooPlaceInfo;
import com.bravimex.weather3.core.service.yahoo.YahooURL;
import com.bravimex.weather3.core.service.yahoo.YahooWeatherInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class NetManager
{
    /**
     * Values of msg.what handled by NetManagerHandler; every code except MSG_LOCATION_OK ends in a
     * listener callback.
     */
    public final static int MSG_RESPONSE_EXCEPTION = 1;
    public final static int MSG_RESPONSE_ERROR = 2;
    public final static int MSG_RESPONSE_OK = 3;
    public final static int MSG_LOCATION_OK = 4;
    public final static int MSG_LOCATION_ERROR = 5;
    public final static int MSG_NETWORK_UNAVAILABLE = 6;
    public final static int MSG_UNKNOW = 0;

    /**
     * Picks which slot netStart stores the new worker in: 0 for mLocationThread, 1 for
     * mCurrentThread.
     */
    public final static int THREAD_TYPE0_LOCATION = 0;
    public final static int THREAD_TYPE1_GENERAL = 1;

    private static final String TAG = "NetManager";
    private Context mContext;
    /**
     * Guards mCurrNetOption and mCurrNetListener, which setOption and registerNetListener write
     * and start reads.
     */
    private final Object mLock = new Object();
    /**
     * Guards the location option and listener saved by locationStart and read when the handler
     * gets MSG_LOCATION_OK.
     */
    private final Object mLocationLock = new Object();
    /**
     * Guards both thread-id maps, which worker starts fill and the handler reads and clears.
     */
    private final Object mListLock = new Object();
    /**
     * Created eagerly, but mContext and mNetLocation stay null until init runs, so init must
     * precede start and stop.
     */
    private static NetManager sInstance = new NetManager();
    private NetOption mCurrNetOption;
    private NetListener mCurrNetListener;
    private NetListener mLocationNetListener;
    private NetOption mLocationNetOption;
    /**
     * Entries are removed only when a MSG_RESPONSE_OK message for that thread id is handled.
     */
    private HashMap<String, NetOption> mNetOptionList = new HashMap<String, NetOption>();
    private HashMap<String, NetListener> mNetListenerList = new HashMap<String, NetListener>();
    private Thread mLocationThread = null;
    private Thread mCurrentThread = null;
    private NetManagerHandler mNetManagerHandler = new NetManagerHandler();
    private NetLocation mNetLocation;

    protected NetManager() {
    }

    public NetManagerHandler getNetManagerHandler() {
        return mNetManagerHandler;
    }

    public static synchronized NetManager getInstance(){
        return sInstance;
    }

    public void init(Context context) {
        mContext = context;
        mNetLocation = new NetLocation(mContext);
    }

    /**
     * setOption must run first, since the option is dereferenced with no null check. Returns true
     * only when a worker or location request was started. When offline it returns false and
     * reports the failure through the handler instead of calling the listener directly.
     */
    protected boolean start() {
        boolean ret = false;

        NetOption netOption;
        NetListener netListener;
        synchronized (mLock) {
            netOption = mCurrNetOption;
            netListener = mCurrNetListener;
        }

        // Search type 12 needs a location fix before any request can be built, so it takes the
        // location path and skips the connectivity check.
        if (netOption.searchType == NetOption.SEARCH_TYPE_BY_LOCATION_FOR_CITY) {
            if (mLocationThread != null) {
                mLocationThread.interrupt();
            }
            ret = locationStart(netOption, netListener);
        } else {
            if (mCurrentThread != null) {
                mCurrentThread.interrupt();
            }
            if (isNetWorkConnected()) {
                ret = netStart(netOption, netListener, null, THREAD_TYPE1_GENERAL);
            } else {
                // Registering under the id "-1" lets the handler find this listener for the
                // message posted below, which carries the same id. Each offline start overwrites
                // that entry.
                putNetOptionAndListener("-1", netOption, netListener);
                Message msg = new Message();
                msg.what = NetManager.MSG_NETWORK_UNAVAILABLE;
                Bundle bundle = new Bundle();
                bundle.putString("thread", "-1");
                msg.setData(bundle);
                NetManager.getInstance().getNetManagerHandler().sendMessage(msg);
            }
        }

        return ret;
    }

    /**
     * Type 1 or 5 stops the general worker and type 11 stops the location request and its worker;
     * any other type does nothing. Always returns false.
     */
    protected boolean stop(int type) {
        boolean ret = false;

        switch(type) {
        case NetOption.SEARCH_TYPE_BY_ID:
        case NetOption.SEARCH_TYPE_BY_NAME:
            if (mCurrentThread != null) {
                mCurrentThread.interrupt();
                // Besides the interrupt, a YahooNetThread also gets its own stop flag set.
                if (mCurrentThread instanceof YahooNetThread) {
                    ((YahooNetThread)mCurrentThread).setStop(true);
                }
            }
            break;
        case NetOption.SEARCH_TYPE_BY_LOCATION:
            mNetLocation.stopLocation();
            if (mLocationThread != null) {
                mLocationThread.interrupt();
                if (mLocationThread instanceof YahooNetThread) {
                    ((YahooNetThread)mLocationThread).setStop(true);
                }
            }
            break;
        }

        return ret;
    }

    /**
     * @brief Network connection state
     * @return true if connect.
     */
    private boolean isNetWorkConnected() {
        boolean res = false;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when an active network exists, is available and is in the CONNECTED state; no
        // active network gives null info and therefore false.
        res |= ((info != null) && info.isAvailable() && (info.getState() == NetworkInfo.State.CONNECTED));

        return res;
    }

    /**
     * Cancels any pending fix and saves the option and listener under mLocationLock for the
     * handler, then starts NetLocation with the option's retry flag. Always returns true.
     */
    private boolean locationStart(NetOption netOption, NetListener netListener) {
        boolean ret = true;

        mNetLocation.stopLocation();
        synchronized (mLocationLock) {
            mLocationNetListener = netListener;
            mLocationNetOption = netOption;
        }
        Log.d("WANG", "netOption.isLocationRetry()=" + netOption.isLocationRetry());
        mNetLocation.startLocation(netOption.isLocationRetry());

        return ret;
    }

    /**
     * Builds a worker for the option's service and puts it in the slot chosen by type,
     * interrupting the previous occupant if it is still alive. It then registers the option and
     * listener under the new thread's id and starts it. For a service with no worker the slot is
     * set to null and false is returned.
     */
    private boolean netStart(NetOption netOption, NetListener netListener, BrotherStacks bss, int type) {
        boolean ret = false;

        if (netOption != null) {
            int sourceType = netOption.sourceType;
            Thread thread = getThread(sourceType, netOption, bss);
            switch (type) {
            case THREAD_TYPE0_LOCATION:
                if (mLocationThread != null && mLocationThread.isAlive()) {
                    mLocationThread.interrupt();
                }
                mLocationThread = thread;
                break;
            case THREAD_TYPE1_GENERAL:
                if (mCurrentThread != null && mCurrentThread.isAlive()) {
                    mCurrentThread.interrupt();
                }
                mCurrentThread = thread;
                break;
            default:
                break;
            }
            if (thread != null) {
                // The maps are filled before thread.start(), so a message from the worker cannot
                // arrive before its entry exists.
                String threadId = String.valueOf(thread.getId());
                putNetOptionAndListener(threadId, netOption, netListener);

                thread.start();
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Only SERVICE_TYPE_YAHOO yields a thread; any other service gives null.
     */
    private Thread getThread(int service, NetOption netOption, BrotherStacks bss) {
        Thread thread = null;

        switch (service) {
        case NetOption.SERVICE_TYPE_YAHOO:
            thread = new YahooNetThread(netOption);
            break;
        default:
            break;
        }

        return thread;
    }

    private void putNetOptionAndListener(String threadId, NetOption netOption, NetListener netListener) {
        synchronized (mListLock) {
            mNetOptionList.put(threadId, netOption);
            mNetListenerList.put(threadId, netListener);
        }
    }

    protected void registerNetListener(NetListener netListener) {
        synchronized (mLock) {
            mCurrNetListener = netListener;
        }
    }

    /**
     * Stores a copy, so later changes to the caller's option do not reach the request. Example: an
     * option with sourceType 0 and searchType 6 is stored with sourceType 1 and the URL from
     * YahooURL.getURL(copy, 6).
     */
    protected void setOption(NetOption option) {
        int service = option.sourceType;
        int searchType = option.searchType;

        if (service == NetOption.SERVICE_TYPE_UNKNOW) {
            service = NetOption.SERVICE_TYPE_YAHOO;
        }

        synchronized (mLock) {
            mCurrNetOption = new NetOption();
            mCurrNetOption.copyFrom(option);
            mCurrNetOption.setSourceType(service);
            String url = getURL(mCurrNetOption, service, searchType);
            Log.d("url", "url = " + url);
            mCurrNetOption.setURL(url);
        }
    }

    /**
     * Returns null for any service other than Yahoo.
     */
    public String getURL(NetOption option, int service, int searchType) {
        String url = null;

        switch (service) {
        case NetOption.SERVICE_TYPE_YAHOO:
            url = YahooURL.getURL(option, searchType);
            break;
        default:
            break;
        }

        return url;
    }

    /**
     * Does nothing for a null listener. A non-OK err goes to onError; otherwise the source and
     * search types select the callback, and unmatched types produce no callback.
     */
    private void dispatchListener(int sourceType, int searchType, NetListener netListener,
            ArrayList<WeatherInfo> weatherList, ArrayList<CityInfo> placeList, int err) {
        Log.d(TAG, "dispatchListener: sourceType = " + sourceType + "; searchType = " + searchType
                + "; err = " + err);
        if (netListener != null) {
            // 1 means the request finished without error
            if (err != NetError.NET_ERROR_OK) {
                netListener.onError(err);
            } else {
                switch (sourceType) {
                case NetOption.SERVICE_TYPE_YAHOO:
                    switch (searchType) {
                    case NetOption.SEARCH_TYPE_BY_ID_FOR_WEATHER:
                        // A single-id search delivers only the first result, while the multi-id
                        // case below delivers each result in list order.
                        if (weatherList.size() > 0) {
                            netListener.onReceiveWeatherInfoById(weatherList.get(0));
                        }
                        break;
                    case NetOption.SEARCH_TYPE_BY_IDS_FOR_WEATHER:
                        for (WeatherInfo info : weatherList) {
                            netListener.onReceiveWeatherInfoById(info);
                        }
                        break;
                    case NetOption.SEARCH_TYPE_BY_NAME_FOR_CITY:
                        netListener.onReceiveCityInfoByName(placeList);
                        break;
                    case NetOption.SEARCH_TYPE_BY_LOCATION_FOR_WEATHER:
                        if (weatherList.size() > 0) {
                            netListener.onReceiveWeatherInfoByLocation(weatherList.get(0));
                        }
                        break;
                    case NetOption.SEARCH_TYPE_BY_LOCATION_FOR_CITY:
                        CityInfo cityInfo = null;
                        if (placeList.size() > 0) {
                            // Uses the last place in the list and rewrites its id and name to the
                            // most specific level present. For example, if getAdmin2ID() is null
                            // but getAdmin1ID() is not, the admin1 id and name are used. An empty
                            // list sends null to the listener.
                            cityInfo = placeList.get(placeList.size() - 1);
                            if (cityInfo.getAdmin2ID() != null) {
                                cityInfo.setId(cityInfo.getAdmin2ID());
                                cityInfo.setName(cityInfo.getAdmin2());
                            } else if (cityInfo.getAdmin1ID() != null) {
                                cityInfo.setId(cityInfo.getAdmin1ID());
                                cityInfo.setName(cityInfo.getAdmin1());
                            } else if (cityInfo.getCountryID() != null) {
                                cityInfo.setId(cityInfo.getCountryID());
                                cityInfo.setName(cityInfo.getCountry());
                            }
                        }
                        netListener.onReceiveCityInfoByLocation(cityInfo);
                        break;
                    default:
                        break;
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Built by the no-argument Handler constructor during the singleton's field setup, so it runs
     * on the Looper of the thread that first loads NetManager.
     */
    public class NetManagerHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // An unknown thread id gives a null option and listener, and source and search types
            // of -1, so nothing is dispatched on success.
            String threadId = bundle.getString("thread");

            NetOption netOption = null;
            NetListener netListener = null;
            synchronized (mListLock) {
                netOption = mNetOptionList.get(threadId);
                netListener = mNetListenerList.get(threadId);
            }

            int sourceType = netOption != null ? netOption.sourceType : -1;
            int searchType = netOption != null ? netOption.searchType : -1;
            int errResponse = NetError.NET_ERROR_OK;
            ArrayList<CityInfo> placeList = null;
            ArrayList<WeatherInfo> weatherList = null;

            Log.d(TAG, "handleMessage: msg.what = " + msg.what + "; threadId = " + threadId);

            switch(msg.what) {
            case MSG_RESPONSE_OK:
                switch (sourceType) {
                case NetOption.SERVICE_TYPE_YAHOO:
                    switch (searchType) {
                    case NetOption.SEARCH_TYPE_BY_NAME_FOR_CITY:
                    case NetOption.SEARCH_TYPE_BY_GEO_FOR_CITY:
                    case NetOption.SEARCH_TYPE_BY_ID_FOR_CITY:
                    case NetOption.SEARCH_TYPE_BY_LOCATION_FOR_CITY:
                        // msg.obj must hold YahooPlaceInfo items. Each one is adapted into a
                        // CityInfo tagged with the source type as a string, and the raw list is
                        // cleared afterwards.
                        ArrayList<YahooPlaceInfo> yahooPlaceInfoList = (ArrayList<YahooPlaceInfo>) msg.obj;
                        placeList = new ArrayList<CityInfo>();
                        for (YahooPlaceInfo info : yahooPlaceInfoList) {
                            CityInfo cityInfo = new CityInfo();
                            InfoAdapter.adapter(cityInfo, info);
                            placeList.add(cityInfo);
                            cityInfo.setSourceType(
                                    String.valueOf(netOption.getSourceType()));
                        }
                        yahooPlaceInfoList.clear();
                        break;
                    case NetOption.SEARCH_TYPE_BY_ID_FOR_WEATHER:
                    case NetOption.SEARCH_TYPE_BY_IDS_FOR_WEATHER:
                    case NetOption.SEARCH_TYPE_BY_GEO_FOR_WEATHER:
                    case NetOption.SEARCH_TYPE_BY_LOCATION_FOR_WEATHER:
                        ArrayList<YahooWeatherInfo> yahooWeatherInfoList = (ArrayList<YahooWeatherInfo>) msg.obj;
                        weatherList = new ArrayList<WeatherInfo>();
                        int index = 0;
                        // The i-th result receives the i-th comma-separated id, so results must
                        // arrive in the order of the ids and number no more than them. For
                        // example, with two ids the second result gets the second id.
                        String[] cityIds = netOption.getCityId().split(",");
                        for (YahooWeatherInfo info : yahooWeatherInfoList) {
                            WeatherInfo weatherInfo = new WeatherInfo();
                            InfoAdapter.adapter(weatherInfo, info);
                            weatherList.add(weatherInfo);
                            weatherInfo.setID(cityIds[index++]);
                            weatherInfo.setSourceType(
                                    String.valueOf(netOption.getSourceType()));
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                default:
                    break;
                }

                // Only a successful response releases the thread's entries.
                synchronized (mListLock) {
                    mNetOptionList.remove(threadId);
                    mNetListenerList.remove(threadId);
                }
                break;
            case MSG_RESPONSE_ERROR:
                errResponse = NetError.NET_ERROR_NETWORK_EXCEPTION;
                break;
            case MSG_RESPONSE_EXCEPTION:
                errResponse = NetError.NET_ERROR_NETWORK_EXCEPTION;
                break;
            case MSG_LOCATION_OK:
                // The coordinates are written into the saved location option itself. It is then
                // copied, and the copy's URL is rebuilt now that geoLat and geoLong are known. The
                // copy runs in the location slot with the saved listener, and its result arrives
                // later under the new thread's id.
                Location location = (Location)msg.obj;
                synchronized (mLocationLock) {
                    netOption = mLocationNetOption;
                    netListener = mLocationNetListener;
                }
                NetOption option = new NetOption();
                netOption.setGeoLat(String.valueOf(location.getLatitude()));
                netOption.setGeoLong(String.valueOf(location.getLongitude()));
                option.copyFrom(netOption);
                String url = getURL(option, option.sourceType, option.searchType);
                option.setURL(url);
                netStart(option, netListener, null, THREAD_TYPE0_LOCATION);
                break;
            case MSG_LOCATION_ERROR:
                errResponse = NetError.NET_ERROR_LOCATION_EXCEPTION;
                // The location error has no map entry, so the listener is taken from the saved
                // location request instead.
                netListener = mLocationNetListener;
                break;
            case MSG_NETWORK_UNAVAILABLE:
                errResponse = NetError.NET_ERROR_NETWORK_UNAVAILABLE;
                break;
            case MSG_UNKNOW:
                errResponse = NetError.NET_ERROR_UNKNOW;
                break;
            default:
                break;
            }
            // A location fix only launches the follow-up fetch, which reports to the listener when
            // its own message arrives.
            if (!(msg.what == MSG_LOCATION_OK)) {
                dispatchListener(sourceType, searchType, netListener, weatherList, placeList,
                        errResponse);
            }
        }

    }
}
