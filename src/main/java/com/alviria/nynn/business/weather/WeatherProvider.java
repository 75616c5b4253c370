/*
 * Reads weather data owned by another application through its content provider and its unit
 * preferences. Most lookups start from getCurrentCityId, which takes the current city id from the
 * first city-flags row. That id keys the weather table for temperature and condition, and the city
 * table for the name and today's forecast id. The forecast id then keys the forecast table for the
 * low and high values. Every query swallows its exceptions and closes its cursor, so callers get
 * null, or an array of nulls, when the data or the provider is missing.
 */
package com.alviria.nynn.business.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.bravimex.weather3.core.field.DBField;

/**
 * 负责跟天气部分交互
 *
 */
public final class WeatherProvider {
    private static final String TAG = "WeatherProvider";
    public static final String TAG_WEATHER_PROVIDER = "WeatherProvider";
    /**
     * Package of the weather application whose preferences getTempUnit opens.
     */
    private static final String PREFERENCE_PACK = "com.bravimex.weather3";
    private static final String PREFERENCE_NAME = "unit_preferences";
    private static final String UNIT_KEY = "settings_temperature_unit";

    private static final String CITY_NAME = "name";
    /**
     * Column of the city row that holds the id of today's forecast row.
     */
    private static final String INDEX_TODAY = "forecast0";
    private static final String HIGH_TEMP = "high";
    private static final String LOW_TEMP = "low";

    //Temperature unit,0:C,1:F
    public static final String TEMP_UNIT_C = "0";
    public static final String TEMP_UNIT_F = "1";

    public static final String CURRENT_CITY = "current_city";
    public static final String TEMPERATURE = "temperature";
    public static final String CONDITION = "condition";
    public static final Uri CONTENT_URI_CITYFLAGS = DBField.CityFlags.CONTENT_URI;
    public static final Uri CONTENT_URI_WEATHER = DBField.Weather.CONTENT_URI;
    public static final Uri CONTENT_URI_CITY = DBField.City.CONTENT_URI;
    public static final Uri CONTENT_URI_FORECAST = DBField.Forecast.CONTENT_URI;


    /**
     * Returns null when the provider yields no cursor or no rows, or when the query throws. Only
     * the first row is read.
     */
    private static String getCurrentCityId(Context context) {
        Cursor cursor = null;
        String cityId = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI_CITYFLAGS,
                    new String[]{CURRENT_CITY}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                int index = cursor.getColumnIndex(CURRENT_CITY);

                cityId = cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cityId;
    }

    public static String getTempUnit(Context myContext) {
        String temp_unit = null;
        try {
            // Opening the other package's context lets its SharedPreferences file be read.
            // NameNotFoundException means that package is not installed, and the unit then falls
            // back to Celsius.
            Context otherAppsContext = myContext.createPackageContext(
                    PREFERENCE_PACK,
                    Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences sharedPreferences = otherAppsContext.getSharedPreferences(
                    PREFERENCE_NAME,
                    Context.MODE_WORLD_READABLE + Context.MODE_MULTI_PROCESS);
            // A missing key also yields "0", which is Celsius.
            temp_unit = sharedPreferences.getString(UNIT_KEY, TEMP_UNIT_C);
        } catch (PackageManager.NameNotFoundException e) {
            temp_unit = TEMP_UNIT_C;
            e.printStackTrace();
        }
        Log.d("WeatherLog","WeatherProvider,getTempUnit------>temp_unit = "+temp_unit);
        return temp_unit;
    }


    public static int switchF2C(int TempF) {
        // The cast truncates toward zero: 100 gives 68 / 1.8 = 37.7, so 37, and 0 gives -17.7, so
        // -17.
        return (int) ((TempF - 32) / 1.8);
    }

    public static int switchC2F(int TempC) {
        // Truncates like switchF2C: 37 gives 98.6, so 98. A round trip can therefore drift, for
        // example 100 to 37 to 98.
        return (int) (TempC * 1.8 + 32);
    }


    /**
     * The current city id is looked up again on each call, so the result follows whichever city
     * the other app currently flags.
     */
    public static String getCurrentCityTemp(Context context) {
        String temp = null;
        Cursor cursor = null;
        Log.d(TAG, "getCurrentCityTemp");
        String currentCity_id = getCurrentCityId(context);
        // Without a current city no query is made and null is returned.
        if (currentCity_id != null) {
            try {
                cursor = context.getContentResolver().query(CONTENT_URI_WEATHER,
                        null, "_id = " + currentCity_id, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    // Returns the temperature column as the provider stores it; no conversion with
                    // getTempUnit is applied here.
                    int index = cursor.getColumnIndex(TEMPERATURE);
                    temp = cursor.getString(index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return temp;
    }


    public static String getCurrentCityCondition(Context context) {
        String condition = null;
        Cursor cursor = null;
        Log.d(TAG, "getCurrentCityCondition");
        String currentCity_id = getCurrentCityId(context);
        if (currentCity_id != null) {
            try {
                cursor = context.getContentResolver().query(CONTENT_URI_WEATHER,
                        null, "_id = " + currentCity_id, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    int index = cursor.getColumnIndex(CONDITION);
                    condition = cursor.getString(index);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return condition;
    }


    /**
     * 返回当前城市的名字
     *
     * @param context 用于访问天气数据的上下文
     */
    public static final String getCurrentCityName(Context context) {
        String cityId = getCurrentCityId(context);
        String cityName = null;
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(CONTENT_URI_CITY, null, "_id" + " = "
                    + cityId, null, null);

            if ((cursor != null) && (cursor.moveToNext())) {
                int noColumn = cursor.getColumnIndex(CITY_NAME);

                cityName = cursor.getString(noColumn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return cityName;
    }

    /**
     * 返回今天的预报的id
     *
     * @param cityId 城市的id
     */
    public static final String getTodayForecast(int cityId, Context context) {
        String todayForecast = null;
        Cursor cursor = null;

        try {
            // Looks in the city table, not the forecast table, because the forecast id is stored
            // on the city row under forecast0.
            cursor = context.getContentResolver().query(CONTENT_URI_CITY, null, "_id" + " = "
                    + cityId, null, null);

            if ((cursor != null) && (cursor.moveToNext())) {
                int noColumn = cursor.getColumnIndex(INDEX_TODAY);

                todayForecast = cursor.getString(noColumn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return todayForecast;
    }

    public static final String getRealTimeWeatherType(Context context) {

        // Returns the same value as getCurrentCityCondition; no separate real-time source is
        // queried.
        String weatherType = getCurrentCityCondition(context);


        return weatherType;
    }

    public static final String[] getCurrentTempInfo(Context context) {
        // Index 0 receives the low and index 1 the high. Both stay null when any lookup finds
        // nothing.
        String[] tempInfo = new String[2];
        String cityId = getCurrentCityId(context);

        if (cityId != null) {
            // The city id must be numeric. Integer.valueOf runs outside any try block, so its
            // NumberFormatException reaches the caller.
            String forecastId = getTodayForecast(Integer.valueOf(cityId), context);
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(CONTENT_URI_FORECAST, null,
                        "_id" + " = " + forecastId, null, null);
                if ((cursor != null) && (cursor.moveToNext())) {
                    int lowColumn = cursor.getColumnIndex(LOW_TEMP);
                    int highColumn = cursor.getColumnIndex(HIGH_TEMP);

                    tempInfo[0] = cursor.getString(lowColumn);
                    tempInfo[1] = cursor.getString(highColumn);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }

        }
        return tempInfo;
    }


}
