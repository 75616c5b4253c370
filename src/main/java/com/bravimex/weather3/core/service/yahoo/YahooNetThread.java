package com.bravimex.weather3.core.service.yahoo;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.bravimex.weather3.core.service.BrotherStacks;
import com.bravimex.weather3.core.service.NetManager;
import com.bravimex.weather3.core.service.NetOption;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * this class is a class which can do net tools
 * 
 */
public class YahooNetThread extends Thread {
    
    private static final String TAG = "YahooNetThread";
    
    /**
     * 10s timeout for socket connect and read
     */
    private static final int SO_TIMEOUT = 10000;
    
    /**
     * 10s timeout for request
     */
    private static final int REQUEST_TIMEOUT = 10000;
    
    /*
     * cache BrotherStacks object
     */
    private BrotherStacks mBss;
    
    /*
     * YahooPlaceInfo is a list which contains YahooPlaceInfo obj
     */
    private ArrayList<YahooPlaceInfo> mYahooPlaceInfoList;
    
    /*
     * YahooWeatherInfo is a list which contains YahooWeatherInfo obj
     */
    private ArrayList<YahooWeatherInfo> mYahooWeatherInfoList;
    
    /*
     * describes the request: its URL and search type
     */
    private NetOption mNetOption;
    
    /*
     * Service get data, so need NetManagerHandler to send data to it
     */
    private NetManager.NetManagerHandler mNetManagerHandler;
    
    private boolean mNeedQuit = false;

    private volatile boolean mStopFlag = false;
    
    /**
     * construct
     * 
     * @param op NetOption which describes the request
     */
    public YahooNetThread(NetOption op) {
        
        init(op);
    }
    
    private void init(NetOption op) {
        
        // The handler is fetched once, at construction, and every reply from this thread goes to
        // it.
        NetManager nm = NetManager.getInstance();
        
        // get NetManager.NetManagerHandler, to send data to it
        mNetManagerHandler = nm.getNetManagerHandler();
        
        // set NetOption which describes itself
        mNetOption = op;
    }
    
    /**
     * Once set, run() sends nothing. The flag is checked after the response arrives and again
     * before sending, so a stop during parsing also suppresses the reply.
     */
    public void setStop(boolean stopflag) {
        mStopFlag = stopflag;
    }

    /**
     * One GET per thread. The reply to NetManager's handler carries what 3 on success (obj holds
     * the parsed list), 2 for a non-200 status or a NullPointerException, and 1 for network, IO or
     * XML parse failures. arg1 holds the HTTP status, or 0 if no response arrived. Other runtime
     * exceptions end the thread without any reply.
     */
    @Override
    public void run() {
        Log.d(TAG, "run()");
        
        BasicHttpParams httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, SO_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, REQUEST_TIMEOUT);

        HttpClient httpClient = new DefaultHttpClient(httpParams);
       
        Message msg = new Message();
        msg.what = NetManager.MSG_UNKNOW;
        
        // The specific catches below must come before IOException, which all of them extend;
        // otherwise the compiler rejects them as unreachable.
        try {
            HttpGet httpget = new HttpGet(mNetOption.getURL());
            
            HttpResponse response = httpClient.execute(httpget);
            int statusCode = response.getStatusLine().getStatusCode();
            
            msg.arg1 = statusCode;
            
            // thread was stopped, return directly, not continue and not send the msg back
            if (mStopFlag) {
                // Returning here also skips reading the body.
                return;
            }
                        
            if (statusCode == HttpStatus.SC_OK) {
                // http success, fetch the response string
                HttpEntity entity = response.getEntity();
                InputStream inptStr = entity.getContent();
                // The body is always decoded as UTF-8, whatever charset the response declares.
                Reader respReader = new InputStreamReader(inptStr, "UTF-8");
                
                // parse respReader to get the weatherInfo
                int searchType = mNetOption.getSearchType();
                // Search types not listed leave msg.obj null but still report what 3.
                switch (searchType) {
                    case NetOption.SEARCH_TYPE_BY_ID_FOR_WEATHER:
                    case NetOption.SEARCH_TYPE_BY_IDS_FOR_WEATHER:
                    case NetOption.SEARCH_TYPE_BY_GEO_FOR_WEATHER:
                    case NetOption.SEARCH_TYPE_BY_LOCATION_FOR_WEATHER:
                        // yw, weather forecast response
                        mYahooWeatherInfoList = YahooParser.parseYWeatherResponse(respReader);
                        msg.obj = mYahooWeatherInfoList;
                        break;
                    case NetOption.SEARCH_TYPE_BY_NAME_FOR_CITY:
                    case NetOption.SEARCH_TYPE_BY_GEO_FOR_CITY:
                    case NetOption.SEARCH_TYPE_BY_LOCATION_FOR_CITY:
                        // yp, only city name, maybe there are many city in responder
                        mYahooPlaceInfoList = YahooParser.parseYPlaceResponse(respReader);
                        msg.obj = mYahooPlaceInfoList;
                        break;
                    default:
                        break;
                }
                
                // at last, set msg.what
                msg.what = NetManager.MSG_RESPONSE_OK;
                
            } else {
                msg.what = NetManager.MSG_RESPONSE_ERROR; // server error
            }
        } catch (NullPointerException e) { 
            msg.what = NetManager.MSG_RESPONSE_ERROR; // server error
            e.printStackTrace();
        } catch (ClientProtocolException e) {
            msg.what = NetManager.MSG_RESPONSE_EXCEPTION; // net error
            e.printStackTrace();
            Log.d(TAG, "ClientProtocolException");
        } catch (ConnectTimeoutException e) {
            msg.what = NetManager.MSG_RESPONSE_EXCEPTION; // net error
            e.printStackTrace();
            Log.d(TAG, "ConnectTimeoutException");
        } catch (SocketTimeoutException e) {
            msg.what = NetManager.MSG_RESPONSE_EXCEPTION; // net error
            e.printStackTrace();
            Log.d(TAG, "SocketTimeoutException");
        } catch (HttpHostConnectException e) {
            msg.what = NetManager.MSG_RESPONSE_EXCEPTION; // net error
            e.printStackTrace();
            Log.d(TAG, "HttpHostConnectException");
        } catch (UnknownHostException e) {
            msg.what = NetManager.MSG_RESPONSE_EXCEPTION; // net error
            e.printStackTrace();
            Log.d(TAG, "UnknownHostException");
        } catch (IOException e) {
            msg.what = NetManager.MSG_RESPONSE_EXCEPTION; // net error
            e.printStackTrace();
            Log.d(TAG, "IOException");
        } catch (XmlPullParserException e) {
            // Malformed XML is reported as a net error, not a server error.
            msg.what = NetManager.MSG_RESPONSE_EXCEPTION; // net error
            e.printStackTrace();
            Log.d(TAG, "XmlPullParserException");
        }
        
        
        Bundle data = new Bundle();
        // The thread id, as a string under "thread", lets replies from concurrent threads be told
        // apart.
        data.putString("thread", String.valueOf(this.getId()));
        msg.setData(data);
        
        if (!mStopFlag) {    // thread not stop, send message back
            mNetManagerHandler.sendMessage(msg);
        }
        
    }
    
    
}
