package com.bravimex.weather3.core.service;

import android.util.Log;

import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;
import com.bravimex.weather3.core.service.yahoo.YahooPlaceInfo;
import com.bravimex.weather3.core.service.yahoo.YahooWeatherInfo;

/**
 * Copies Yahoo response fields into the app's own data objects.
 */
public class InfoAdapter {

    private static final String TAG = "InfoAdapter";

    /**
     * Fills the given weatherInfo in place and returns that same object. Each call adds
     * getForecastSize() forecasts through addForecast, and nothing here clears earlier ones.
     */
    public static WeatherInfo adapter(WeatherInfo weatherInfo, YahooWeatherInfo yahooWeatherInfo) {

        WeatherInfo.WeatherCondition cond = weatherInfo.getCondition();

        cond.temp = yahooWeatherInfo.condition.temp;
        String yahooCodeStr = yahooWeatherInfo.condition.code;
        // A missing or empty code falls back to 3200, which reaches the default branch of
        // adapterYahooConditionType and gives type 0. Non-numeric text still makes Integer.valueOf
        // throw NumberFormatException.
        if(yahooCodeStr == null || yahooCodeStr.isEmpty())
            yahooCodeStr = String.valueOf(YahooWeatherInfo.CODE3200_NOT_AVAILABLE);
        cond.type = String.valueOf(adapterYahooConditionType(Integer.valueOf(yahooCodeStr)));
        // lDate holds the local time of this conversion as epoch milliseconds in a string, not a
        // time taken from the response.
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

        int size = yahooWeatherInfo.getForecastSize();

        for (int i = 0; i < size; i++) {
            YahooWeatherInfo.Forecast yahooForecast = yahooWeatherInfo.getForecast(i);
            WeatherInfo.WeatherForecast forecast = new WeatherInfo.WeatherForecast();
            forecast.tempHigh = yahooForecast.high;
            forecast.tempLow = yahooForecast.low;
            yahooCodeStr = yahooForecast.code;
            if(yahooCodeStr == null || yahooCodeStr.isEmpty())
                yahooCodeStr = String.valueOf(YahooWeatherInfo.CODE3200_NOT_AVAILABLE);
            // Same fallback as for the current condition. For example, an empty forecast code
            // gives "0".
            forecast.type = String.valueOf(adapterYahooConditionType(Integer.valueOf(yahooCodeStr)));

            weatherInfo.addForecast(forecast);
        }

        return weatherInfo;
    }

    // Maps a Yahoo condition code to the app's condition type; unknown codes map to 0
    public static int adapterYahooConditionType(int conditionCode) {

        int result = 0;
        // The mapping is many to one. For example, codes 4, 37, 38 and 39 all give 10, so the
        // Yahoo code cannot be recovered from the type.
        switch (conditionCode) {
            case 0:
                result = 1;
                break;
            case 1:
                result = 2;
                break;
            case 2:
                result = 3;
                break;
            case 3:
                result = 11;
                break;
            case 4:
            case 37:
            case 38:
            case 39:
                result = 10;
                break;
            case 5:
            case 6:
            case 7:
            case 18:
                result = 12;
                break;
            case 8:
            case 9:
                result = 5;
                break;
            case 10:
                result = 6;
                break;
            case 11:
            case 40:
                result = 8;
                break;
            case 12:
                result = 7;
                break;
            case 13:
            case 14:
            case 42:
            case 46:
                result = 17;
                break;
            case 15:
            case 16:
                result = 15;
                break;
            case 17:
                result = 19;
                break;
            case 19:
                result = 20;
                break;
            case 20:
                result = 21;
                break;
            case 21:
            case 22:
                result = 22;
                break;
            case 23:
            case 24:
                result = 4;
                break;
            case 25:
            case 30:
            case 32:
            case 34:
            case 36:
            case 44:
                result = 23;
                break;
            case 26:
            case 28:
                result = 25;
                break;
            case 27:
            case 29:
                result = 26;
                break;
            case 31:
            case 33:
                result = 24;
                break;
            case 35:
                result = 13;
                break;
            case 41:
            case 43:
                result = 16;
                break;
            case 45:
            case 47:
                result = 9;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    /**
     * Fills cityInfo in place and returns it. country and admin1 to admin3 are dereferenced, so
     * each of them must be present in yahooPlaceInfo.
     */
    public static CityInfo adapter(CityInfo cityInfo, YahooPlaceInfo yahooPlaceInfo) {

        Log.d(TAG, "yahooPlaceInfo: " + yahooPlaceInfo.toString());
        // The city id is the place's woeid.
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

        cityInfo.setLatitude(yahooPlaceInfo.latitude);
        cityInfo.setLongitude(yahooPlaceInfo.longitude);

        return cityInfo;
    }


}
