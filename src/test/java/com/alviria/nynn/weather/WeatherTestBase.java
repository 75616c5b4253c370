package com.alviria.nynn.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alviria.nynn.AppTestBase;
import com.bravimex.weather3.core.WeatherInfoManager;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Base of the weather tests: helpers to store cities with the stand-in's weather, change it, and gesture. */
public abstract class WeatherTestBase extends AppTestBase {

    /** The stand-in's weather of a place, as the app parses it. */
    protected static WeatherInfo fetchWeather(Context context, String woeid) throws Exception {
        final List<WeatherInfo> got = new ArrayList<WeatherInfo>();
        WeatherInfoManager manager = WeatherInfoManager.getInstance();
        manager.init(context);
        manager.getWeatherInfoByIdAsync(woeid, new Listener() {
            @Override
            public void onGetWeatherInfoById(WeatherInfo weather) {
                got.add(weather);
            }
        });
        waitFor("weather of " + woeid, () -> !got.isEmpty());
        return got.get(0);
    }

    /** Stores a city with the stand-in's weather, as the search screen does, and returns its row id. */
    protected static String storeCity(Context context, String woeid, String name) throws Exception {
        CityInfo city = new CityInfo();
        city.setId(woeid);
        city.setName(name);
        String id = WeatherManager.addCityToDb(context, city, fetchWeather(context, woeid));
        assertNotNull(id);
        return id;
    }

    /** Grants the location permissions, as the user would. */
    protected static void grantLocation(Context context) {
        shadowOf((android.app.Application) context.getApplicationContext()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device's location provider (GPS, as Robolectric enables it) reports this position. */
    protected static void beAt(Context context, double lat, double lng) {
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /** Replaces a place's weather in the stand-in (POST /stub/weather). */
    protected static void setStandInWeather(String reportJson) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(
                System.getProperty("nynn.weather.server") + "/stub/weather").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        OutputStream out = c.getOutputStream();
        out.write(reportJson.getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /** A touch gesture through the view: down at the first point, moves, up at the last; 10 ms apart. */
    protected static void drag(View view, float[][] points, long pauseAfterDownMs) {
        long t0 = android.os.SystemClock.uptimeMillis();
        long t = t0;
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_DOWN, points[0][0], points[0][1], 0));
        if (pauseAfterDownMs > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(pauseAfterDownMs));
            t += pauseAfterDownMs;
        }
        for (int i = 1; i < points.length; i++) {
            t += 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_MOVE, points[i][0], points[i][1], 0));
        }
        t += 10;
        float[] last = points[points.length - 1];
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t, MotionEvent.ACTION_UP, last[0], last[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text shown under the view, in order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** A listener that ignores what the test does not wait for. */
    protected static class Listener implements WeatherInfoManager.WeatherInfoListener {
        @Override
        public void onGetWeatherInfoById(WeatherInfo weather) {
        }

        @Override
        public void onGetCityInfoByName(ArrayList<CityInfo> listCityInfo) {
        }

        @Override
        public void onGetWeatherInfoByLocation(WeatherInfo weather) {
        }

        @Override
        public void onGetCityInfoByLocation(CityInfo city) {
        }

        @Override
        public void onGetError(int err) {
        }
    }
}
