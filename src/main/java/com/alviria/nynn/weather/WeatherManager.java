/*
 * Stores saved cities and their weather through a content provider with four tables: city rows,
 * weather rows, forecast rows that city rows reference through columns forecast0 to forecast9, and
 * a flags table holding the current and located city. A singleton instance caches CityInfo and
 * WeatherInfo lists. init and updateAll fill those lists from the city table in sort_id order.
 * Most other methods are static and query or write the provider directly through a
 * ContentResolver. Adding a city writes the weather row, then the forecast rows, then the city row
 * that links them, and last sets sort_id. Several reads take columns by position, so table column
 * order must match the holder classes.
 */
package com.alviria.nynn.weather;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.field.DBField;
import com.alviria.nynn.weather.utils.ManagedCityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The only instance state is the context and two cached lists. None of the static methods read or
 * change them, so database writes made through the static methods reach the cache only after init
 * or updateAll.
 */
public class WeatherManager {

    private static final String TAG = "WeatherManager";
    /**
     * Created when the class loads, so getInstance always returns this same object and never
     * builds a new one.
     */
    private static WeatherManager sInstance = new WeatherManager();
    /**
     * Set by init. The static methods take their own Context argument instead of using this field.
     */
    private Context mContext = null;
    /**
     * After a load, entry n here and entry n in mWeatherInfoList come from the same city row,
     * taken in sort_id order. updateCityInfo and updateWeatherInfo append to the two lists
     * independently, so that pairing by index is only certain right after init or updateAll.
     */
    private List<CityInfo> mCityInfoList = new ArrayList<CityInfo>();
    private List<WeatherInfo> mWeatherInfoList = new ArrayList<WeatherInfo>();

    public static synchronized WeatherManager getInstance() {
        return sInstance;
    }

    /**
     * Loads the table into the lists without clearing them first. A second call overwrites
     * existing entries by position and appends only for extra rows. Entries past the current row
     * count stay as they were, whereas updateAll clears both lists first.
     */
    public void init(Context context) {
        mContext = context;
        getAllCityFromDB(context, mCityInfoList, mWeatherInfoList);
    }

    /**
     * Matches on the city_id column, the city's own id, not the row _id. A null cityId returns
     * false without running a query. Any matching row at all gives true.
     */
    public static boolean isCityExisted(Context context, String cityId) {
        boolean ret = false;
        if (cityId != null) {
            ContentResolver resolver = context.getContentResolver();
            Cursor c = resolver.query(DBField.City.CONTENT_URI, null, "city_id=?",
                    new String[] {
                        cityId
                    }, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    ret = true;
                    c.close();
                }
            }
        }
        return ret;
    }

    /**
     * Returns the row _id of the city row as a string, or null when either argument is null. If a
     * row with the same city_id already exists, that row's _id is returned and nothing is written,
     * so the weather passed in is dropped. New cities are inserted in a set order: weather row,
     * forecast rows, then the city row holding their ids.
     */
    public static String addCityToDb(Context context, CityInfo cityInfo, WeatherInfo weatherInfo) {

        String cityID = null;

        if (cityInfo != null && weatherInfo != null) {

            ContentResolver resolver = context.getContentResolver();
            String cityId = cityInfo.getCityId();

            Cursor c = resolver.query(DBField.City.CONTENT_URI, null, "city_id=?",
                    new String[] {
                        cityId
                    }, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    Log.d(TAG, "city " + cityId + " is exist");
                    cityID = c.getString(c.getColumnIndex("_id"));
                    c.close();
                    return cityID;
                }
            }

            ContentValues values = new ContentValues();

            values.put("city_id", cityInfo.getCityId());
            // Stored as the decimal text of the current epoch milliseconds. getAllCityFromDB and
            // getCityWeather read it back as a string into setUpdateDateLocal.
            values.put("update_millis", String.valueOf(System.currentTimeMillis()));
            values.put("temperature", weatherInfo.getCondition().temp);
            values.put("forecast_date", weatherInfo.getCondition().sDate);
            values.put("condition", weatherInfo.getCondition().type);
            values.put("humidity", weatherInfo.getAtmosphere().humidity);
            values.put("pressure", weatherInfo.getAtmosphere().pressure);
            values.put("sunrise", weatherInfo.getAstronomy().sunrise);
            values.put("sunset", weatherInfo.getAstronomy().sunset);
            values.put("wind_speed", weatherInfo.getAtmosphere().windSpeed);
            values.put("wind_direction", weatherInfo.getAtmosphere().windDirection);

            Uri insertedWeather = resolver.insert(DBField.Weather.CONTENT_URI, values);
            // The new row id is taken from the second path segment of the returned URI. The insert
            // URI must therefore look like table/id: for example, segments "weather" and "7" give
            // id 7. A null URI or a non-numeric segment throws here, before any forecast or city
            // row is written.
            int insertedWeatherId = Integer.parseInt(insertedWeather.getPathSegments().get(1));

            Log.d("WANG", "insertedWeather=" + insertedWeather + "; insertedWeatherId=" +
                    insertedWeatherId);

            // The ids are kept in forecast order, so the first forecast's row becomes forecast0 on
            // the city row.
            List<Integer> insertedForecastList = new ArrayList<Integer>();
            List<WeatherInfo.WeatherForecast> forecastList = weatherInfo.getForecastList();

            // Each forecast row holds only condition, high and low, with no column pointing back
            // to the city. The link exists only through the city row's forecast columns.
            for (WeatherInfo.WeatherForecast forecast : forecastList) {

                values = new ContentValues();

                values.put("condition", forecast.type);
                values.put("high", forecast.tempHigh);
                values.put("low", forecast.tempLow);

                Uri insertedForecast = resolver.insert(DBField.Forecast.CONTENT_URI, values);
                int insertedForecastId = Integer.parseInt(insertedForecast.getPathSegments().get(
                        1));

                Log.d("WANG", "insertedForecast=" + insertedForecast + "; insertedForecastId=" +
                        insertedForecastId);

                insertedForecastList.add(insertedForecastId);
            }

            values = new ContentValues();

            values.put("city_id", cityId);
            values.put("name", cityInfo.getName());
            values.put("weather_id", insertedWeatherId);

            // Only the first ten forecast ids get a column. With twelve forecasts, for example,
            // all twelve rows are inserted, but forecast0 to forecast9 take the first ten ids and
            // no city column refers to the last two.
            int forecastNum = insertedForecastList.size();

            if (forecastNum > 0) {
                values.put("forecast0", insertedForecastList.get(0));
            }
            if (forecastNum > 1) {
                values.put("forecast1", insertedForecastList.get(1));
            }
            if (forecastNum > 2) {
                values.put("forecast2", insertedForecastList.get(2));
            }
            if (forecastNum > 3) {
                values.put("forecast3", insertedForecastList.get(3));
            }
            if (forecastNum > 4) {
                values.put("forecast4", insertedForecastList.get(4));
            }
            if (forecastNum > 5) {
                values.put("forecast5", insertedForecastList.get(5));
            }
            if (forecastNum > 6) {
                values.put("forecast6", insertedForecastList.get(6));
            }
            if (forecastNum > 7) {
                values.put("forecast7", insertedForecastList.get(7));
            }
            if (forecastNum > 8) {
                values.put("forecast8", insertedForecastList.get(8));
            }
            if (forecastNum > 9) {
                values.put("forecast9", insertedForecastList.get(9));
            }

            // Inserted last because its weather_id and forecast columns need the ids produced by
            // the inserts above. Its _id is read with the same second-segment rule as the weather
            // row.
            Uri insertedCity = resolver.insert(DBField.City.CONTENT_URI, values);
            String insertedCityId = insertedCity.getPathSegments().get(1);

            Log.d("WANG", "insertedCity=" + insertedCity + "; insertedCityId=" + insertedCityId);

            cityID = insertedCityId;

            // sort_id is set to the row's own _id. A new row with _id 5, for example, gets sort_id
            // 5. Every list query orders by this value, and updateCityOrder swaps it between rows.
            ContentValues sortIdValues = new ContentValues();

            sortIdValues.put("sort_id", insertedCityId);

            resolver.update(DBField.City.CONTENT_URI, sortIdValues,
                    "_id=?", new String[] {
                        insertedCityId
                    });
        }

        return cityID;
    }

    /**
     * Overwrites the weather row whose city_id equals weatherInfo.getID(), the city's own id, not
     * a row _id. It then rewrites the forecast rows that the matching city row references, keeping
     * the same row ids. A null weatherInfo does nothing.
     */
    public static void updateWeatherInfoToDb(Context context, WeatherInfo weatherInfo) {

        if (weatherInfo != null) {

            ContentResolver resolver = context.getContentResolver();

            ContentValues values = new ContentValues();

            values.put("update_millis", String.valueOf(System.currentTimeMillis()));
            values.put("temperature", weatherInfo.getCondition().temp);
            values.put("forecast_date", weatherInfo.getCondition().sDate);
            values.put("condition", weatherInfo.getCondition().type);
            values.put("humidity", weatherInfo.getAtmosphere().humidity);
            values.put("pressure", weatherInfo.getAtmosphere().pressure);
            values.put("sunrise", weatherInfo.getAstronomy().sunrise);
            values.put("sunset", weatherInfo.getAstronomy().sunset);
            values.put("wind_speed", weatherInfo.getAtmosphere().windSpeed);
            values.put("wind_direction", weatherInfo.getAtmosphere().windDirection);

            resolver.update(DBField.Weather.CONTENT_URI, values,
                    "city_id=?", new String[] {
                        weatherInfo.getID()
                    });

            // This is the same city id used for the weather update above. Here it selects the city
            // row whose forecast columns give the rows to overwrite.
            String id = weatherInfo.getID();

            String[] projections = {
                    "forecast0", "forecast1", "forecast2", "forecast3", "forecast4",
                    "forecast5", "forecast6", "forecast7", "forecast8", "forecast9"
            };
            ArrayList<Integer> forecastID = new ArrayList<Integer>();
            Cursor cursor = resolver.query(DBField.City.CONTENT_URI, projections,
                    "city_id=?", new String[] {
                        id
                    },
                    null);
            // When a city row matches, the list always gets exactly ten ids, in column order. When
            // no row matches, the list stays empty, and the loop below then breaks at once and
            // updates no forecast rows.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                forecastID.add(0, cursor.getInt(0));
                forecastID.add(1, cursor.getInt(1));
                forecastID.add(2, cursor.getInt(2));
                forecastID.add(3, cursor.getInt(3));
                forecastID.add(4, cursor.getInt(4));
                forecastID.add(5, cursor.getInt(5));
                forecastID.add(6, cursor.getInt(6));
                forecastID.add(7, cursor.getInt(7));
                forecastID.add(8, cursor.getInt(8));
                forecastID.add(9, cursor.getInt(9));
                cursor.close();
            }

            // Forecast n updates the row stored in column forecastn. With seven forecasts, for
            // example, only the rows from forecast0 to forecast6 change, and the other three keep
            // their old values.
            ArrayList<WeatherInfo.WeatherForecast> weatherForecastList = weatherInfo.getForecastList();
            int i = 0;
            for (WeatherInfo.WeatherForecast weatherForecast : weatherForecastList) {
                // Only as many forecast rows as the city references can be updated
                if (i >= forecastID.size()) {
                    break;
                }

                values = new ContentValues();

                values.put("condition", weatherForecast.type);
                values.put("high", weatherForecast.tempHigh);
                values.put("low", weatherForecast.tempLow);

                resolver.update(DBField.Forecast.CONTENT_URI, values,
                        "_id=?", new String[] {
                            String.valueOf(forecastID.get(i++))
                        });
            }
        }
    }

    /**
     * Same check as isCityExisted, but made with a row count and taking a resolver instead of a
     * Context.
     */
    private static boolean isCityExist(ContentResolver resolver, String cityID) {
        Cursor c = resolver.query(DBField.City.CONTENT_URI, null,
                "city_id=?", new String[] {
                    cityID
                }, null);
        if (c.getCount() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns row _id values, not city_id values, in sort_id order. An empty table gives an empty
     * list, because moveToFirst on an empty cursor leaves isAfterLast true. A null cursor also
     * gives an empty list.
     */
    public static List<Integer> getOrderedCityID(Context context) {

        List<Integer> idList = new ArrayList<Integer>();
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(DBField.City.CONTENT_URI,
                new String[] {
                    "_id"
                },
                null, null, "sort_id");

        if (cursor != null) {

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                idList.add(cursor.getInt(0));
                cursor.moveToNext();
            }

            cursor.close();
        }

        return idList;
    }

    /**
     * Counts every city row. The sort order passed has no effect on the count. A null cursor gives
     * 0.
     */
    public int getCityCount(Context context) {

        int cityCount = 0;
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(DBField.City.CONTENT_URI,
                null,
                null, null, "sort_id");

        if (cursor != null) {
            cityCount = cursor.getCount();
            cursor.close();
        }

        return cityCount;
    }

    /**
     * Fills the two lists from every city row in sort_id order. Each city row's weather row is
     * found by its weather_id column, and its forecast rows by the ten forecast ids. Columns are
     * read by position, so the city table must have _id, city_id, sort_id, name, weather_id and
     * forecast0 to forecast9 in that order. A null list argument returns without touching
     * anything.
     */
    private void getAllCityFromDB(Context context, List<CityInfo> cityInfoList,
            List<WeatherInfo> weatherInfoList) {

        if ((cityInfoList == null) || (weatherInfoList == null)) {
            return;
        }

        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();

        List<CityHolder> cityHolderList = new ArrayList<CityHolder>();

        try {

            cursor = resolver.query(
                    DBField.City.CONTENT_URI,
                    null,
                    null,
                    null,
                    "sort_id");

            if (cursor != null) {

                int cityCount = 0;

                // Each holder is created once and refilled for every row, so it only ever carries
                // the values of the row being read.
                CityHolder cityHolder = new CityHolder();
                WeatherHolder weatherHolder = new WeatherHolder();
                ForecastHolder forecastHolder = new ForecastHolder();

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    int index = 0;

                    CityInfo cityInfo = null;
                    WeatherInfo weatherInfo = null;

                    // Reuse by position. With two entries already in each list and three rows, for
                    // example, rows 0 and 1 overwrite the existing objects and row 2 appends new
                    // ones. That makes a reload update the objects that callers already hold.
                    if (cityInfoList.size() <= cityCount) {
                        cityInfo = new CityInfo();
                        cityInfoList.add(cityInfo);
                    } else {
                        cityInfo = cityInfoList.get(cityCount);
                    }

                    if (weatherInfoList.size() <= cityCount) {
                        weatherInfo = new WeatherInfo();
                        weatherInfoList.add(weatherInfo);
                    } else {
                        weatherInfo = weatherInfoList.get(cityCount);
                    }

                    cityCount++;

                    cityHolder._id = cursor.getInt(index++);
                    cityHolder.cityId = cursor.getInt(index++);
                    cityHolder.sortId = cursor.getInt(index++);
                    cityHolder.name = cursor.getString(index++);
                    cityHolder.weatherId = cursor.getInt(index++);
                    cityHolder.forecast0 = cursor.getInt(index++);
                    cityHolder.forecast1 = cursor.getInt(index++);
                    cityHolder.forecast2 = cursor.getInt(index++);
                    cityHolder.forecast3 = cursor.getInt(index++);
                    cityHolder.forecast4 = cursor.getInt(index++);
                    cityHolder.forecast5 = cursor.getInt(index++);
                    cityHolder.forecast6 = cursor.getInt(index++);
                    cityHolder.forecast7 = cursor.getInt(index++);
                    cityHolder.forecast8 = cursor.getInt(index++);
                    cityHolder.forecast9 = cursor.getInt(index++);

                    cityHolderList.add(cityHolder);

                    cityInfo.setId(String.valueOf(cityHolder.cityId));
                    cityInfo.setName(cityHolder.name);

                    String id = String.valueOf(cityHolder.weatherId);
                    Cursor c = null;

                    try {
                        // The weather row is looked up by _id, using the city row's weather_id.
                        // getCityWeather instead matches on city_id.
                        c = resolver.query(DBField.Weather.CONTENT_URI, null,
                                "_id=?", new String[] {
                                    id
                                }, null);
                        if (c != null) {
                            index = 0;
                            c.moveToFirst();
                            // Reads by position. The weather table's column order must be _id,
                            // city_id, update_millis, forecast_date, condition, temperature,
                            // humidity, wind_speed, wind_direction, pressure, sunrise, sunset.
                            weatherHolder._id = c.getInt(index++);
                            weatherHolder.cityId = c.getInt(index++);
                            weatherHolder.updateMillis = c.getString(index++);
                            weatherHolder.forecastDate = c.getString(index++);
                            weatherHolder.condition = c.getString(index++);
                            weatherHolder.temperature = c.getInt(index++);
                            weatherHolder.humidity = c.getString(index++);
                            weatherHolder.windSpeed = c.getString(index++);
                            weatherHolder.windDirection = c.getInt(index++);
                            weatherHolder.pressure = c.getString(index++);
                            weatherHolder.sunrise = c.getString(index++);
                            weatherHolder.sunset = c.getString(index++);

                            // The id comes from the weather row's city_id. That is the value
                            // updateWeatherInfoToDb and updateWeatherInfo match on. forecast_date
                            // is read into the holder but is not copied into weatherInfo on this
                            // path.
                            weatherInfo.setID(String.valueOf(weatherHolder.cityId));
                            weatherInfo.getLocation().setCityName(cityHolder.name);
                            weatherInfo.getCondition().setUpdateDateLocal(weatherHolder.updateMillis);
                            weatherInfo.getCondition().setType(weatherHolder.condition);
                            weatherInfo.getCondition().setTemp(String.valueOf(weatherHolder.temperature));
                            weatherInfo.getAtmosphere().setHumidity(weatherHolder.humidity);
                            weatherInfo.getAtmosphere().setWindSpeed(weatherHolder.windSpeed);
                            weatherInfo.getAtmosphere().setWindDirection(String.valueOf(weatherHolder.windDirection));
                            weatherInfo.getAtmosphere().setPressure(weatherHolder.pressure);
                            weatherInfo.getAstronomy().setSunrise(weatherHolder.sunrise);
                            weatherInfo.getAstronomy().setSunset(weatherHolder.sunset);

                            c.close();
                        }

                        // Fetches all referenced forecast rows in one query. No sort order is
                        // given, so rows come back in whatever order the provider returns, not
                        // necessarily starting with forecast0. An id that appears several times
                        // among the ten arguments still matches its row only once.
                        String where = "_id in (?,?,?,?,?,?,?,?,?,?)";
                        String[] projection = null;
                        String[] whereArgs = new String[] {
                                String.valueOf(cityHolder.forecast0),
                                String.valueOf(cityHolder.forecast1),
                                String.valueOf(cityHolder.forecast2),
                                String.valueOf(cityHolder.forecast3),
                                String.valueOf(cityHolder.forecast4),
                                String.valueOf(cityHolder.forecast5),
                                String.valueOf(cityHolder.forecast6),
                                String.valueOf(cityHolder.forecast7),
                                String.valueOf(cityHolder.forecast8),
                                String.valueOf(cityHolder.forecast9)
                        };

                        c = resolver.query(DBField.Forecast.CONTENT_URI, projection, where,
                                whereArgs, null);
                        if (c != null) {

                            int forecastCount = 0;

                            c.moveToFirst();
                            while (!c.isAfterLast()) {

                                index = 0;

                                WeatherInfo.WeatherForecast weatherForecast = null;

                                // Forecast entries are reused by position, the same way as the
                                // outer lists. Entries past the number of rows returned keep their
                                // previous values.
                                if (weatherInfo.getForecastList().size() <= forecastCount) {
                                    weatherForecast = new WeatherInfo.WeatherForecast();
                                    weatherInfo.addForecast(weatherForecast);
                                } else {
                                    weatherForecast = weatherInfo.getForecast(forecastCount);
                                }

                                forecastCount++;

                                // Reads by position, so the forecast table's column order must be
                                // _id, low, high, condition and then one more text column. That
                                // last column goes into dayOfWeek, which is not copied into
                                // weatherForecast.
                                forecastHolder._id = c.getInt(index++);
                                forecastHolder.low = c.getInt(index++);
                                forecastHolder.high = c.getInt(index++);
                                forecastHolder.condition = c.getString(index++);
                                forecastHolder.dayOfWeek = c.getString(index++);

                                weatherForecast.type = forecastHolder.condition;
                                // low and high are read as ints and then turned into text. A
                                // stored 12 becomes "12".
                                weatherForecast.tempLow = String.valueOf(forecastHolder.low);
                                weatherForecast.tempHigh = String.valueOf(forecastHolder.high);

                                c.moveToNext();
                            }

                            c.close();
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }

                    cursor.moveToNext();
                }

                cursor.close();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Only the cache changes; nothing is written to the provider. The same city passed twice is
     * appended twice.
     */
    public void updateCityInfo(CityInfo cityInfo) {

        if (cityInfo != null) {
            mCityInfoList.add(cityInfo);
        }
    }

    /**
     * Appends to the cache, then names the weather's location after the first cached city whose
     * getId equals weatherInfo.getID(). TextUtils.equals counts two nulls as equal. If no city
     * matches, the weather is still added, but its city name is left unchanged.
     */
    public void updateWeatherInfo(WeatherInfo weatherInfo) {

        if (weatherInfo == null || mCityInfoList == null) {
            return;
        }

        mWeatherInfoList.add(weatherInfo);

        for (CityInfo cityInfo : mCityInfoList) {
            if (cityInfo != null && TextUtils.equals(cityInfo.getId(), weatherInfo.getID())) {
                weatherInfo.getLocation().setCityName(cityInfo.getName());
                return;
            }
        }
    }

    /**
     * Returns the cached list itself. Changes a caller makes to it, and later reloads, are seen on
     * both sides.
     */
    public List<CityInfo> getCityInfoList() {
        return mCityInfoList;
    }

    public List<WeatherInfo> getWeatherInfoList() {
        return mWeatherInfoList;
    }

    /**
     * Clearing first means every entry afterwards comes from the current table, in sort_id order,
     * with no leftovers from an earlier, longer load.
     */
    public void updateAll(Context context) {
        mCityInfoList.clear();
        mWeatherInfoList.clear();
        getAllCityFromDB(context, mCityInfoList, mWeatherInfoList);
    }

    /**
     * Builds one summary per city row in sort_id order, leaving out the located city. Low and high
     * come from the row in the city's forecast0 column. The weather condition comes from the
     * weather row with the same city_id. When the forecast row is not found, the summary keeps
     * only its id, city id and name.
     */
    public static List<ManagedCityInfo> getManagedCityList(Context context) {

        ManagedCityInfo managedCityInfo;
        List<ManagedCityInfo> managedCityInfoList = new ArrayList<ManagedCityInfo>();
        ContentResolver resolver = context.getContentResolver();
        String locatedCityId = null;

        Cursor c = resolver.query(DBField.CityFlags.CONTENT_URI, null, null, null, null);
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                // located_city holds a city row _id, so it is compared with _id below. With no
                // flags row, this stays null, no row's id equals it, and every city is listed.
                locatedCityId = c.getString(c.getColumnIndex("located_city"));
                c.close();
            }
        }

        Cursor cursorCity = resolver.query(DBField.City.CONTENT_URI,
                null, null, null, "sort_id");

        if (cursorCity != null) {

            cursorCity.moveToFirst();
            while (!cursorCity.isAfterLast()) {

                String id = cursorCity.getString(cursorCity.getColumnIndex("_id"));

                // Skips only the city whose row _id matches the located city; all other rows
                // become summaries.
                if (!id.equals(locatedCityId)) {

                    String cityId = cursorCity.getString(cursorCity.getColumnIndex("city_id"));
                    String cityName = cursorCity.getString(cursorCity.getColumnIndex("name"));
                    String forecastId_0 = cursorCity.getString(cursorCity.getColumnIndex("forecast0"));

                    managedCityInfo = new ManagedCityInfo();
                    managedCityInfo.setId(id);
                    managedCityInfo.setCityId(cityId);
                    managedCityInfo.setCityName(cityName);

                    Cursor forecastCursor = resolver.query(DBField.Forecast.CONTENT_URI,
                            null, "_id=?", new String[] {
                                forecastId_0
                            }, null);

                    if (forecastCursor != null) {
                        if (forecastCursor.moveToFirst()) {
                            String tempLow = forecastCursor.getString(forecastCursor.getColumnIndex("low"));
                            String tempHigh = forecastCursor.getString(forecastCursor.getColumnIndex("high"));
                            managedCityInfo.setTempLow(tempLow);
                            managedCityInfo.setTempHigh(tempHigh);

                            // Looked up by city_id, not by weather_id. It is only queried once the
                            // forecast row has been found, so a city without one has no weather
                            // type set.
                            c = resolver.query(DBField.Weather.CONTENT_URI, new String[] {"condition"}, "city_id=?", new String[] {
                                cityId
                            }, null);

                            String weatherType = null;

                            if (c != null && c.getCount() > 0) {
                                c.moveToFirst();
                                weatherType = c.getString(0);
                                c.close();
                            }

                            managedCityInfo.setWeatherType(weatherType);

                            forecastCursor.close();
                        }
                    }

                    managedCityInfoList.add(managedCityInfo);
                }

                cursorCity.moveToNext();
            }

            cursorCity.close();
        }

        return managedCityInfoList;
    }

    /**
     * Treats the flags table as a single row. If any row exists, current_city is set on every row;
     * otherwise a new row is inserted. Returns false when the update changes no rows or the insert
     * returns null, and true otherwise.
     */
    public static boolean updateCurrentCity(Context context, String cityID) {

        boolean ret = true;

        ContentResolver resolver = context.getContentResolver();

        Cursor c = resolver.query(DBField.CityFlags.CONTENT_URI, null, null, null, null);

        ContentValues values = new ContentValues();
        values.put("current_city", cityID);

        if (c.getCount() > 0) {
            int count = resolver.update(DBField.CityFlags.CONTENT_URI, values, null, null);
            if (count == 0) {
                ret = false;
            }
        } else {
            Uri uri = resolver.insert(DBField.CityFlags.CONTENT_URI, values);
            if (uri == null) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Deletes by city_id, the city's own id, and returns whether at least one row went. Only the
     * city table is addressed; this method sends no delete for the weather or forecast rows.
     */
    public static boolean deleteCity(Context context, String cityId) {
        ContentResolver resolver = context.getContentResolver();
        int count = resolver.delete(DBField.City.CONTENT_URI, "city_id=?", new String[] {cityId});
        return (count > 0);
    }

    /**
     * Reads current_city as an int and returns its decimal text. A stored 12 returns "12", while a
     * stored 0 returns null, as does an empty or missing flags table.
     */
    public static String getCurrentCity(Context context) {

        String currentCityID = null;

        ContentResolver resolver = context.getContentResolver();
        String[] projections = new String[] {
            "current_city"
        };

        Cursor cursor = resolver.query(DBField.CityFlags.CONTENT_URI, projections, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (cursor.getInt(0) != 0) {
                currentCityID = String.valueOf(cursor.getInt(0));
            }
            cursor.close();
        }

        return currentCityID;
    }

    /**
     * Same rules as getCurrentCity, applied to located_city: 0, no row, or a null cursor all give
     * null.
     */
    public static String getLocationCity(Context context) {

        String locatedCityID = null;

        ContentResolver resolver = context.getContentResolver();
        String[] projections = new String[] {
            "located_city"
        };

        Cursor cursor = resolver.query(DBField.CityFlags.CONTENT_URI, projections, null, null, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            if (cursor.getInt(0) != 0) {
                locatedCityID = String.valueOf(cursor.getInt(0));
            }
            cursor.close();
        }

        return locatedCityID;
    }

    /**
     * Looks up by row _id and returns the name column. Returns null for a null id or when no row
     * matches.
     */
    public static String getCityName(Context context, String id) {

        String cityName = null;

        if (id != null) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(DBField.City.CONTENT_URI, new String[] {"name"}, "_id=?", new String[] {
                id
            }, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                cityName = cursor.getString(0);
                cursor.close();
            }
        }

        return cityName;
    }

    /**
     * Turns a row _id into the city's own city_id. getIdFromCityID does the reverse.
     */
    public static String getCityID(Context context, String id) {

        String cityID = null;

        if (id != null) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(DBField.City.CONTENT_URI, new String[] {"city_id"}, "_id=?", new String[] {
                id
            }, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                cityID = cursor.getString(0);
                cursor.close();
            }
        }

        return cityID;
    }

    /**
     * Returns city_id values in no particular order, since no sort order is given. An empty table
     * gives an empty list.
     */
    public static ArrayList<String> getAllCityIDs(Context context) {

        ArrayList<String> cityIDs = new ArrayList<String>();

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(DBField.City.CONTENT_URI, new String[] {"city_id"}, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                cityIDs.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        }

        return cityIDs;
    }

    /**
     * Turns a city_id into the row _id, as text. When several rows share the city_id, the first
     * one returned is used.
     */
    public static String getIdFromCityID(Context context, String cityId) {
        String id = null;

        if (cityId != null) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(DBField.City.CONTENT_URI, new String[] {"_id"}, "city_id=?", new String[] {
                cityId
            }, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                id = cursor.getString(0);
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Builds a new WeatherInfo for the city row with the given _id. Returns null for a null id or
     * when no row matches. If the weather row is missing, the result still has its forecasts, but
     * no weather fields are set.
     */
    public static WeatherInfo getCityWeather(Context context, String id) {

        WeatherInfo weatherInfo = null;

        if (id != null) {

            ContentResolver resolver = context.getContentResolver();

            Cursor cursor = resolver.query(
                    DBField.City.CONTENT_URI,
                    null,
                    "_id=?", new String[] {
                        id
                    },
                    null);

            if ((cursor != null) && (cursor.getCount() > 0)) {

                int index = 0;

                Cursor c = null;

                CityHolder cityHolder = new CityHolder();
                WeatherHolder weatherHolder = new WeatherHolder();

                weatherInfo = new WeatherInfo();

                cursor.moveToFirst();

                // Same positional column order as in getAllCityFromDB, so the city table's layout
                // must match both readers.
                cityHolder._id = cursor.getInt(index++);
                cityHolder.cityId = cursor.getInt(index++);
                cityHolder.sortId = cursor.getInt(index++);
                cityHolder.name = cursor.getString(index++);
                cityHolder.weatherId = cursor.getInt(index++);
                cityHolder.forecast0 = cursor.getInt(index++);
                cityHolder.forecast1 = cursor.getInt(index++);
                cityHolder.forecast2 = cursor.getInt(index++);
                cityHolder.forecast3 = cursor.getInt(index++);
                cityHolder.forecast4 = cursor.getInt(index++);
                cityHolder.forecast5 = cursor.getInt(index++);
                cityHolder.forecast6 = cursor.getInt(index++);
                cityHolder.forecast7 = cursor.getInt(index++);
                cityHolder.forecast8 = cursor.getInt(index++);
                cityHolder.forecast9 = cursor.getInt(index++);

                String cityId = String.valueOf(cityHolder.cityId);

                // Unlike getAllCityFromDB, this matches the weather row on city_id rather than the
                // city row's weather_id.
                c = resolver.query(DBField.Weather.CONTENT_URI, null,
                        "city_id=?", new String[] {
                            cityId
                        }, null);

                if ((c != null) && (c.getCount() > 0)) {

                    index = 0;

                    c.moveToFirst();
                    weatherHolder._id = c.getInt(index++);
                    weatherHolder.cityId = c.getInt(index++);
                    weatherHolder.updateMillis = c.getString(index++);
                    weatherHolder.forecastDate = c.getString(index++);
                    weatherHolder.condition = c.getString(index++);
                    weatherHolder.temperature = c.getInt(index++);
                    weatherHolder.humidity = c.getString(index++);
                    weatherHolder.windSpeed = c.getString(index++);
                    weatherHolder.windDirection = c.getInt(index++);
                    weatherHolder.pressure = c.getString(index++);
                    weatherHolder.sunrise = c.getString(index++);
                    weatherHolder.sunset = c.getString(index++);

                    weatherInfo.setID(String.valueOf(weatherHolder.cityId));
                    weatherInfo.getLocation().setCityName(cityHolder.name);
                    weatherInfo.getCondition().setUpdateDateLocal(weatherHolder.updateMillis);
                    // This path also copies forecast_date, through setUpdateDateService;
                    // getAllCityFromDB does not.
                    weatherInfo.getCondition().setUpdateDateService(weatherHolder.forecastDate);
                    weatherInfo.getCondition().setType(weatherHolder.condition);
                    weatherInfo.getCondition().setTemp(String.valueOf(weatherHolder.temperature));
                    weatherInfo.getAtmosphere().setHumidity(weatherHolder.humidity);
                    weatherInfo.getAtmosphere().setWindSpeed(weatherHolder.windSpeed);
                    weatherInfo.getAtmosphere().setWindDirection(String.valueOf(weatherHolder.windDirection));
                    weatherInfo.getAtmosphere().setPressure(weatherHolder.pressure);
                    weatherInfo.getAstronomy().setSunrise(weatherHolder.sunrise);
                    weatherInfo.getAstronomy().setSunset(weatherHolder.sunset);

                    c.close();
                }

                String where = "_id in (?,?,?,?,?,?,?,?,?,?)";
                String[] projection = null;
                String[] whereArgs = new String[] {
                        String.valueOf(cityHolder.forecast0),
                        String.valueOf(cityHolder.forecast1),
                        String.valueOf(cityHolder.forecast2),
                        String.valueOf(cityHolder.forecast3),
                        String.valueOf(cityHolder.forecast4),
                        String.valueOf(cityHolder.forecast5),
                        String.valueOf(cityHolder.forecast6),
                        String.valueOf(cityHolder.forecast7),
                        String.valueOf(cityHolder.forecast8),
                        String.valueOf(cityHolder.forecast9)
                };

                // Same ten-id query as in getAllCityFromDB, with the same unspecified row order.
                // Here every returned row is appended as a new forecast, because weatherInfo is
                // always newly created.
                c = resolver.query(DBField.Forecast.CONTENT_URI, projection, where,
                        whereArgs, null);

                if (c != null) {

                    ForecastHolder forecastHolder = new ForecastHolder();

                    c.moveToFirst();
                    while (!c.isAfterLast()) {

                        index = 0;

                        WeatherInfo.WeatherForecast weatherForecast = new WeatherInfo.WeatherForecast();

                        forecastHolder._id = c.getInt(index++);
                        forecastHolder.low = c.getInt(index++);
                        forecastHolder.high = c.getInt(index++);
                        forecastHolder.condition = c.getString(index++);
                        forecastHolder.dayOfWeek = c.getString(index++);

                        weatherForecast.type = forecastHolder.condition;
                        weatherForecast.tempLow = String.valueOf(forecastHolder.low);
                        weatherForecast.tempHigh = String.valueOf(forecastHolder.high);

                        weatherInfo.addForecast(weatherForecast);

                        c.moveToNext();
                    }

                    c.close();
                }

                cursor.close();
            }
        }

        return weatherInfo;
    }

    /**
     * If a flags row already names a different located city, that city row is deleted by _id
     * before the new value is stored. For example, located_city "4" and cityID "9" delete row 4
     * and then store 9, while cityID "4" deletes nothing. The write rules and the return value
     * follow updateCurrentCity.
     */
    public static boolean updateLocatedCity(Context context, String cityID) {

        boolean ret = true;

        ContentResolver resolver = context.getContentResolver();

        Cursor c = resolver.query(DBField.CityFlags.CONTENT_URI, null, null, null, null);

        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                String locatedCityID = c.getString(c.getColumnIndex("located_city"));
                if (!cityID.equals(locatedCityID)) {
                    resolver.delete(DBField.City.CONTENT_URI, "_id=?", new String[] {
                            locatedCityID
                        });
                }
            }
        }

        ContentValues values = new ContentValues();
        values.put("located_city", cityID);

        // The same cursor decides between update and insert. A table that started empty gets a new
        // flags row.
        if (c.getCount() > 0) {
            int count = resolver.update(DBField.CityFlags.CONTENT_URI, values, null, null);
            if (count == 0) {
                ret = false;
            }
        } else {
            Uri uri = resolver.insert(DBField.CityFlags.CONTENT_URI, values);
            if (uri == null) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * Builds one summary, like an entry of getManagedCityList, but for the located city. Returns
     * null when there is no flags row, located_city is null, or no city row has that _id.
     */
    public static ManagedCityInfo getLocatedCityInfo(Context context) {

        ContentResolver resolver = context.getContentResolver();

        Cursor c = resolver.query(DBField.CityFlags.CONTENT_URI, null, null, null, null);

        if (c.getCount() > 0) {
            if (c.moveToFirst()) {

                String locatedCityId = c.getString(c.getColumnIndex("located_city"));
                c.close();

                if (locatedCityId == null) {
                    return null;
                }

                Cursor cursorCity = resolver.query(DBField.City.CONTENT_URI, null,
                        "_id=?", new String[] {
                            locatedCityId
                        }, null);

                if (cursorCity != null && cursorCity.moveToFirst()) {

                    String id = cursorCity.getString(cursorCity.getColumnIndex("_id"));
                    String cityId = cursorCity.getString(cursorCity.getColumnIndex("city_id"));
                    String cityName = cursorCity.getString(cursorCity.getColumnIndex("name"));
                    String forecastId_0 = cursorCity.getString(cursorCity.getColumnIndex("forecast0"));

                    ManagedCityInfo managedCityInfo = new ManagedCityInfo();
                    managedCityInfo.setId(id);
                    managedCityInfo.setCityId(cityId);
                    managedCityInfo.setCityName(cityName);
                    
                    // An empty or null forecast0 skips the forecast and weather lookups. The
                    // summary then carries only its id, city id and name.
                    if (!TextUtils.isEmpty(forecastId_0)) {
                        Cursor forecastCursor = resolver.query(DBField.Forecast.CONTENT_URI,
                                null, "_id=?", new String[] {
                                    forecastId_0
                                }, null);
                        
                        if (forecastCursor != null) {
                            if (forecastCursor.moveToFirst()) {
                                String tempLow = forecastCursor.getString(forecastCursor.getColumnIndex("low"));
                                String tempHigh = forecastCursor.getString(forecastCursor.getColumnIndex("high"));
                                managedCityInfo.setTempLow(tempLow);
                                managedCityInfo.setTempHigh(tempHigh);
                                
                                c = resolver.query(DBField.Weather.CONTENT_URI, new String[] {"condition"}, "city_id=?", new String[] {
                                    cityId
                                }, null);
                                
                                String weatherType = null;
                                
                                if (c != null && c.getCount() > 0) {
                                    c.moveToFirst();
                                    weatherType = c.getString(0);
                                    c.close();
                                }
                                
                                managedCityInfo.setWeatherType(weatherType);
                            }
                            forecastCursor.close();
                        }
                    }
                    cursorCity.close();
                    
                    return managedCityInfo;
                }
            }
        }

        return null;
    }

    /**
     * Swaps sort_id between two city rows given by row _id. For example, row A with sort_id 3 and
     * row B with sort_id 8 end with A at 8 and B at 3. Returns false if either value is empty or
     * either update changes no rows. A change from the first update stays in place when the second
     * update fails.
     */
    public static boolean updateCityOrder(Context context, String cityIdFrom, String cityIdTo) {

        ContentResolver resolver = context.getContentResolver();
        String cityIdFromSort = null;
        String cityIdToSort = null;

        Cursor c = resolver.query(DBField.City.CONTENT_URI, null,
                "_id=?", new String[] {
                    cityIdFrom
                }, null);

        if (c != null) {
            if (c.moveToFirst()) {
                cityIdFromSort = c.getString(c.getColumnIndex("sort_id"));
                if (cityIdFromSort.isEmpty()) {
                    return false;
                }
            }
        }

        c = resolver.query(DBField.City.CONTENT_URI, null,
                "_id=?", new String[] {
                    cityIdTo
                }, null);

        if (c != null) {
            if (c.moveToFirst()) {
                cityIdToSort = c.getString(c.getColumnIndex("sort_id"));
                if (cityIdToSort.isEmpty()) {
                    return false;
                }
            }
        }

        ContentValues cityFromValues = new ContentValues();
        cityFromValues.put("sort_id", cityIdToSort);

        int count = resolver.update(DBField.City.CONTENT_URI, cityFromValues,
                "_id=?", new String[] {
                    cityIdFrom
                });
        if (count == 0) {
            return false;
        }

        ContentValues cityToValues = new ContentValues();
        cityToValues.put("sort_id", cityIdFromSort);

        count = resolver.update(DBField.City.CONTENT_URI, cityToValues,
                "_id=?", new String[] {
                    cityIdTo
                });
        if (count == 0) {
            return false;
        }

        return true;
    }

    /**
     * Field order mirrors the city table's column positions read in getAllCityFromDB and
     * getCityWeather. Reordering the fields changes nothing, but the table's column order must
     * stay as read.
     */
    private static class CityHolder {
        int _id;
        int cityId;
        int sortId;
        String name;
        int weatherId;
        int forecast0;
        int forecast1;
        int forecast2;
        int forecast3;
        int forecast4;
        int forecast5;
        int forecast6;
        int forecast7;
        int forecast8;
        int forecast9;
    }

    /**
     * Filled by position from the weather table. temperature and windDirection are read as ints
     * and turned back into text for WeatherInfo.
     */
    private static class WeatherHolder {
        int _id;
        int cityId;
        String updateMillis;
        String forecastDate;
        String condition;
        int temperature;
        String humidity;
        String windSpeed;
        int windDirection;
        String pressure;
        String sunrise;
        String sunset;
    }

    /**
     * Filled by position from the forecast table. low and high are read as ints and stored into
     * WeatherForecast as text.
     */
    private static class ForecastHolder {
        int _id;
        int low;
        int high;
        String condition;
        String dayOfWeek;
    }
}
