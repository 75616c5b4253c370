/*
 * Column names and content URIs for the weather provider's tables: cities, city flags, current
 * weather and forecasts. Each nested class pairs one table URI with the column keys used with it.
 * Changing a constant's string value changes what is stored and queried, not just a Java name.
 */
package com.bravimex.weather3.core.field;

import android.net.Uri;

public class DBField {
    /**
     * City table columns: the city's name, its id and sort order, a weather_id column and ten
     * numbered forecast columns.
     */
    public static final class  City {

        public static final Uri CONTENT_URI       = Uri.parse("content://com.alviria.nynn.weather.provider/city");

        public static final String CITY_NAME = "name";
        public static final String CITY_ID = "city_id";
        public static final String SORT_ID = "sort_id";
        public static final String WEATHER_ID = "weather_id";

        /**
         * There are ten forecast columns, numbered 0 to 9. Code that builds these names from an
         * index must stay in that range, because no forecast10 constant exists.
         */
        public static final String FORECAST0 = "forecast0";
        public static final String FORECAST1 = "forecast1";
        public static final String FORECAST2 = "forecast2";
        public static final String FORECAST3 = "forecast3";
        public static final String FORECAST4 = "forecast4";
        public static final String FORECAST5 = "forecast5";
        public static final String FORECAST6 = "forecast6";
        public static final String FORECAST7 = "forecast7";
        public static final String FORECAST8 = "forecast8";
        public static final String FORECAST9 = "forecast9";
    }

    /**
     * Flag columns for the current city and the located city, kept under their own URI apart from
     * the city rows.
     */
    public static final class  CityFlags {
        public static final Uri CONTENT_URI       = Uri.parse("content://com.alviria.nynn.weather.provider/city_flags");

        public static final String CURRENT_CITY = "current_city";
        public static final String LOCATED_CITY = "located_city";
    }

    public static final class  Weather {
        public static final Uri CONTENT_URI       = Uri.parse("content://com.alviria.nynn.weather.provider/weather");

        /**
         * Uses the same string, city_id, as City.CITY_ID, so both tables name that column
         * identically.
         */
        public static final String CITY_ID = "city_id";

        public static final String UPDATE_MILLIS = "update_millis";
        public static final String FORECAST_DATE = "forecast_date";
        public static final String CONDITION = "condition";
        public static final String TEMPERATURE = "temperature";
        public static final String HUMIDITY = "humidity";
        public static final String WIND_SPEED = "wind_speed";
        public static final String WIND_DIRECTION = "wind_direction";
        public static final String PRESSURE = "pressure";
        public static final String SUNRISE = "sunrise";
        public static final String SUNSET = "sunset";
    }

    public static final class  Forecast {
        public static final Uri CONTENT_URI       = Uri.parse("content://com.alviria.nynn.weather.provider/forecast");

        public static final String DAYOFWEEK = "dayofweek";
        public static final String HIGH = "high";
        public static final String LOW = "low";
        /**
         * Weather and Forecast both name this column condition; the strings are equal but the
         * tables differ.
         */
        public static final String CONDITION = "condition";
    }
}
