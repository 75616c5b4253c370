/*
 * Converts parsed Yahoo weather and place results into the app's own WeatherInfo and CityInfo
 * objects. The weather adapter fills the sub-objects that the given WeatherInfo returns from its
 * getters, translates each condition code through adapterYahooConditionType, and hands each
 * forecast to addForecast. The place adapter copies ids, names, admin levels and coordinates. Both
 * adapters change the object they are given and return that same object rather than building a new
 * one.
 */
package com.bravimex.weather3.core.service;

import android.util.Log;

import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.yahoo.YahooPlaceInfo;
import com.bravimex.weather3.core.service.yahoo.YahooWeatherInfo;

public class InfoAdapter {

    private static final String TAG = "InfoAdapter";

    /**
     * Writes into weatherInfo and returns it. The condition, astronomy, wind, atmosphere, location
     * and units parts of yahooWeatherInfo are read without null checks, so each must be present.
     */
    public static WeatherInfo adapter(WeatherInfo weatherInfo, YahooWeatherInfo yahooWeatherInfo) {

        WeatherInfo.WeatherCondition cond = weatherInfo.getCondition();

        cond.temp = yahooWeatherInfo.condition.temp;
        String yahooCodeStr = yahooWeatherInfo.condition.code;
        // A null or empty code is replaced with the text of CODE3200_NOT_AVAILABLE before parsing,
        // so Integer.valueOf never sees an empty string. Any other non-numeric text still makes
        // Integer.valueOf throw NumberFormatException.
        if(yahooCodeStr == null || yahooCodeStr.isEmpty())
            yahooCodeStr = String.valueOf(YahooWeatherInfo.CODE3200_NOT_AVAILABLE);
        // Stores the mapped type as its decimal string; for example, a mapped value of 7 is stored
        // as "7", and readers must parse it back.
        cond.type = String.valueOf(adapterYahooConditionType(Integer.valueOf(yahooCodeStr)));
        // The timestamp is the time the conversion ran, as epoch milliseconds in a string, not a
        // time taken from the feed.
        cond.lDate = String.valueOf(System.currentTimeMillis());

        WeatherInfo.WeatherAstronomy astronomy = weatherInfo.getAstronomy();
        astronomy.sunrise = yahooWeatherInfo.astronomy.sunrise;
        astronomy.sunset = yahooWeatherInfo.astronomy.sunset;

        WeatherInfo.WeatherAtmosphere atmosphere = weatherInfo.getAtmosphere();
        atmosphere.windSpeed = yahooWeatherInfo.wind.speed;
        atmosphere.windDirection = yahooWeatherInfo.wind.direction;
        atmosphere.chill = yahooWeatherInfo.wind.chill;
        atmosphere.pressure = yahooWeatherInfo.atmosphere.pressure;
        atmosphere.visibility = yahooWeatherInfo.atmosphere.visibility;
        atmosphere.humidity = yahooWeatherInfo.atmosphere.humidity;

        WeatherInfo.WeatherLocation location = weatherInfo.getLocation();
        location.cityName = yahooWeatherInfo.location.city;
        location.geoLat = yahooWeatherInfo.geoLat;
        location.geoLong = yahooWeatherInfo.geoLong;

        WeatherInfo.WeatherUnits units = weatherInfo.getUnits();
        units.speed = yahooWeatherInfo.units.speed;
        units.pressure = yahooWeatherInfo.units.pressure;
        units.temperature = yahooWeatherInfo.units.temperature;
        units.distance = yahooWeatherInfo.units.distance;

        // One new WeatherForecast is built per Yahoo forecast, in index order, and holds only
        // high, low and type. A size of 0 adds none.
        int size = yahooWeatherInfo.getForecastSize();

        for (int i = 0; i < size; i++) {
            YahooWeatherInfo.Forecast yahooForecast = yahooWeatherInfo.getForecast(i);
            WeatherInfo.WeatherForecast forecast = new WeatherInfo.WeatherForecast();
            forecast.tempHigh = yahooForecast.high;
            forecast.tempLow = yahooForecast.low;
            yahooCodeStr = yahooForecast.code;
            // The same fallback as for the current condition; each forecast code is defaulted and
            // mapped on its own.
            if(yahooCodeStr == null || yahooCodeStr.isEmpty())
                yahooCodeStr = String.valueOf(YahooWeatherInfo.CODE3200_NOT_AVAILABLE);
            forecast.type = String.valueOf(adapterYahooConditionType(Integer.valueOf(yahooCodeStr)));

            weatherInfo.addForecast(forecast);
        }

        return weatherInfo;
    }

    // Maps a Yahoo condition code to the app's condition type; unknown codes map to 0
    public static int adapterYahooConditionType(int conditionCode) {

        // Starts at the unknown type, and the default branch sets the same value, so any code
        // without a case below returns it.
        int result = WeatherInfo.WEATHER_TYPE0_UNKNOW;
        // Several Yahoo codes share one app type through fall-through groups. For example, four
        // thunderstorm codes become THUNDERSTORMS, and three mixed codes plus sleet become
        // RAIN_AND_SNOW.
        switch (conditionCode) {
            case YahooWeatherInfo.CODE0_TORNADO:
                result = WeatherInfo.WEATHER_TYPE1_TORNADO;
                break;
            case YahooWeatherInfo.CODE1_TROPICAL_STORM:
                result = WeatherInfo.WEATHER_TYPE2_TROPICAL_STORM;
                break;
            case YahooWeatherInfo.CODE2_HURRICANE:
                result = WeatherInfo.WEATHER_TYPE3_HURRICANE;
                break;
            case YahooWeatherInfo.CODE3_SEVERE_THUNDERSTORMS:
                result = WeatherInfo.WEATHER_TYPE11_SEVERE_THUNDERSTORMS;
                break;
            case YahooWeatherInfo.CODE4_THUNDERSTORMS:
            case YahooWeatherInfo.CODE37_ISOLATED_THUNDERSTORMS:
            case YahooWeatherInfo.CODE38_SCATTERED_THUNDERSTORMS:
            case YahooWeatherInfo.CODE39_SCATTERED_THUNDERSTORMS:
                result = WeatherInfo.WEATHER_TYPE10_THUNDERSTORMS;
                break;
            case YahooWeatherInfo.CODE5_MIXED_RAIN_SNOW:
            case YahooWeatherInfo.CODE6_MIXED_RAIN_SLEET:
            case YahooWeatherInfo.CODE7_MIXED_SNOW_SLEET:
            case YahooWeatherInfo.CODE18_SLEET:
                result = WeatherInfo.WEATHER_TYPE12_RAIN_AND_SNOW;
                break;
            // Freezing drizzle and drizzle both become light rain, while freezing rain becomes
            // plain rain.
            case YahooWeatherInfo.CODE8_FREEZING_DRIZZLE:
            case YahooWeatherInfo.CODE9_DRIZZLE:
                result = WeatherInfo.WEATHER_TYPE5_LIGHT_RAIN;
                break;
            case YahooWeatherInfo.CODE10_FREEZING_RAIN:
                result = WeatherInfo.WEATHER_TYPE6_RAIN;
                break;
            case YahooWeatherInfo.CODE11_SHOWERS:
            case YahooWeatherInfo.CODE40_SCATTERED_SHOWERS:
                result = WeatherInfo.WEATHER_TYPE8_SHOWERS;
                break;
            // CODE12_SHOWERS maps to heavy rain, unlike CODE11_SHOWERS, which maps to showers.
            case YahooWeatherInfo.CODE12_SHOWERS:
                result = WeatherInfo.WEATHER_TYPE7_HEAVY_RAIN;
                break;
            case YahooWeatherInfo.CODE13_SNOW_FLURRIES:
            case YahooWeatherInfo.CODE14_LIGHT_SNOW_SHOWERS:
            case YahooWeatherInfo.CODE42_SCATTERED_SNOW_SHOWERS:
            case YahooWeatherInfo.CODE46_SNOW_SHOWERS:
                result = WeatherInfo.WEATHER_TYPE17_SNOW_SHOWERS;
                break;
            case YahooWeatherInfo.CODE15_BLOWING_SNOW:
            case YahooWeatherInfo.CODE16_SNOW:
                result = WeatherInfo.WEATHER_TYPE15_SNOW;
                break;
            case YahooWeatherInfo.CODE17_HAIL:
                result = WeatherInfo.WEATHER_TYPE19_HAIL;
                break;
            case YahooWeatherInfo.CODE19_DUST:
                result = WeatherInfo.WEATHER_TYPE20_DUST;
                break;
            case YahooWeatherInfo.CODE20_FOGGY:
                result = WeatherInfo.WEATHER_TYPE21_FOGGY;
                break;
            case YahooWeatherInfo.CODE21_HAZE:
            case YahooWeatherInfo.CODE22_SMOKY:
                result = WeatherInfo.WEATHER_TYPE22_HAZE;
                break;
            case YahooWeatherInfo.CODE23_BLUSTERY:
            case YahooWeatherInfo.CODE24_WINDY:
                result = WeatherInfo.WEATHER_TYPE4_BLUSTERY;
                break;
            // Cold, partly cloudy day, sunny, fair day, hot and partly cloudy all map to the sunny
            // type, so the app type cannot tell them apart.
            case YahooWeatherInfo.CODE25_COLD:
            case YahooWeatherInfo.CODE30_PARTLY_CLOUDY_DAY:
            case YahooWeatherInfo.CODE32_SUNNY:
            case YahooWeatherInfo.CODE34_FAIR_DAY:
            case YahooWeatherInfo.CODE36_HOT:
            case YahooWeatherInfo.CODE44_PARTLY_CLOUDY:
                result = WeatherInfo.WEATHER_TYPE23_SUNNY;
                break;
            case YahooWeatherInfo.CODE26_CLOUDY:
            case YahooWeatherInfo.CODE28_MOSTLY_CLOUDY_DAY:
                result = WeatherInfo.WEATHER_TYPE25_CLOUDY;
                break;
            // Night codes keep their own types: these two become cloudy night, and clear night and
            // fair night become SUNNY_NIGHT below.
            case YahooWeatherInfo.CODE27_MOSTLY_CLOUDY_NIGHT:
            case YahooWeatherInfo.CODE29_PARTLY_CLOUDY_NIGHT:
                result = WeatherInfo.WEATHER_TYPE26_CLOUDY_NIGHT;
                break;
            case YahooWeatherInfo.CODE31_CLEAR_NIGHT:
            case YahooWeatherInfo.CODE33_FAIR_NIGHT:
                result = WeatherInfo.WEATHER_TYPE24_SUNNY_NIGHT;
                break;
            case YahooWeatherInfo.CODE35_MIXED_RAIN_HAIL:
                result = WeatherInfo.WEATHER_TYPE13_RAIN_AND_HAIL;
                break;
            case YahooWeatherInfo.CODE41_HEAVY_SNOW:
            case YahooWeatherInfo.CODE43_HEAVY_SNOW:
                result = WeatherInfo.WEATHER_TYPE16_HEAVY_SNOW;
                break;
            case YahooWeatherInfo.CODE45_THUNDERSHOWERS:
            case YahooWeatherInfo.CODE47_ISOLATED_THUNDERSHOWERS:
                result = WeatherInfo.WEATHER_TYPE9_THUNDERSHOWERS;
                break;
            default:
                result = WeatherInfo.WEATHER_TYPE0_UNKNOW;
                break;
        }
        return result;
    }

    /**
     * Copies the place fields into cityInfo and returns it. country and admin1 to admin3 are
     * dereferenced directly, so each must be non-null, and the log line calls toString on every
     * call.
     */
    public static CityInfo adapter(CityInfo cityInfo, YahooPlaceInfo yahooPlaceInfo) {

        Log.d(TAG, "yahooPlaceInfo: " + yahooPlaceInfo.toString());
        cityInfo.setId(yahooPlaceInfo.woeid);
        cityInfo.setName(yahooPlaceInfo.name);
        cityInfo.setCountry(yahooPlaceInfo.country.name);
        cityInfo.setCountryID(yahooPlaceInfo.country.woeid);

        cityInfo.setAdmin1(yahooPlaceInfo.admin1.name);
        cityInfo.setAdmin1ID(yahooPlaceInfo.admin1.woeid);
        cityInfo.setAdmin2(yahooPlaceInfo.admin2.name);
        cityInfo.setAdmin2ID(yahooPlaceInfo.admin2.woeid);
        cityInfo.setAdmin3(yahooPlaceInfo.admin3.name);
        cityInfo.setAdmin3ID(yahooPlaceInfo.admin3.woeid);

        // Coordinates are passed straight through as the place result holds them.
        cityInfo.setLatitude(yahooPlaceInfo.latitude);
        cityInfo.setLongitude(yahooPlaceInfo.longitude);

        return cityInfo;
    }


}
