/*
 * Holds one weather report: the current condition, location, sunrise and sunset, atmosphere
 * readings, units, a list of forecasts, and an id and source type. The constructor creates every
 * part object, so the getters never return null parts. Most setters copy field values into those
 * parts rather than keeping the argument. clear resets every string field to an empty string and
 * empties the forecast list. copyFrom copies all fields from another report and builds new
 * forecast objects for the copied entries.
 */
package com.bravimex.weather3.core.data;

import java.util.ArrayList;

public class WeatherInfo {
    /**
     * Consecutive codes 0 to 26, one per named weather kind. WeatherCondition.type is a String, so
     * these ints are not stored in it directly.
     */
    public static final int WEATHER_TYPE0_UNKNOW = 0;
    public static final int WEATHER_TYPE1_TORNADO = 1;
    public static final int WEATHER_TYPE2_TROPICAL_STORM = 2;
    public static final int WEATHER_TYPE3_HURRICANE = 3;
    public static final int WEATHER_TYPE4_BLUSTERY = 4;
    public static final int WEATHER_TYPE5_LIGHT_RAIN = 5;
    public static final int WEATHER_TYPE6_RAIN = 6;
    public static final int WEATHER_TYPE7_HEAVY_RAIN = 7;
    public static final int WEATHER_TYPE8_SHOWERS = 8;
    public static final int WEATHER_TYPE9_THUNDERSHOWERS = 9;
    public static final int WEATHER_TYPE10_THUNDERSTORMS = 10;
    public static final int WEATHER_TYPE11_SEVERE_THUNDERSTORMS = 11;
    public static final int WEATHER_TYPE12_RAIN_AND_SNOW = 12;
    public static final int WEATHER_TYPE13_RAIN_AND_HAIL = 13;
    public static final int WEATHER_TYPE14_LIGHT_SNOW = 14;
    public static final int WEATHER_TYPE15_SNOW = 15;
    public static final int WEATHER_TYPE16_HEAVY_SNOW = 16;
    public static final int WEATHER_TYPE17_SNOW_SHOWERS = 17;
    public static final int WEATHER_TYPE18_SNOW_AND_HAIL = 18;
    public static final int WEATHER_TYPE19_HAIL = 19;
    public static final int WEATHER_TYPE20_DUST = 20;
    public static final int WEATHER_TYPE21_FOGGY = 21;
    public static final int WEATHER_TYPE22_HAZE = 22;
    public static final int WEATHER_TYPE23_SUNNY = 23;
    public static final int WEATHER_TYPE24_SUNNY_NIGHT = 24;
    public static final int WEATHER_TYPE25_CLOUDY = 25;
    public static final int WEATHER_TYPE26_CLOUDY_NIGHT = 26;

    /**
     * Each part object is created once in the constructor and never replaced; setters, clear and
     * copyFrom only change its fields.
     */
    private WeatherUnits mUnits;
    private WeatherAtmosphere mAtmosphere;
    private WeatherLocation mLocation;
    private WeatherAstronomy mAstronomy;
    private ArrayList<WeatherForecast> mListForecast;
    private WeatherCondition mCondition;
    private String mID;
    private String mSourceType;

    /**
     * Building every part up front means setX and getX can use the part objects without a null
     * check.
     */
    public WeatherInfo()
    {
        mUnits = new WeatherUnits();
        mAtmosphere = new WeatherAtmosphere();
        mLocation = new WeatherLocation();
        mAstronomy = new WeatherAstronomy();
        mListForecast = new ArrayList<WeatherForecast>();
        mCondition = new WeatherCondition();
    }

    public void setID(String id) {
        mID = id;
    }

    public void setSourceType(String sourceType) {
        mSourceType = sourceType;
    }

    /**
     * Copies the four fields into the existing mCondition, so later changes to the argument do not
     * reach this report. A null argument throws NullPointerException. setLocation, setAstronomy,
     * setAtmosphere and setUnits work the same way.
     */
    public void setCondition(WeatherCondition condition) {
        mCondition.temp = condition.temp;
        mCondition.type = condition.type;
        mCondition.sDate = condition.sDate;
        mCondition.lDate = condition.lDate;
    }

    public void setLocation(WeatherLocation location) {
        mLocation.cityName = location.cityName;
        mLocation.geoLat = location.geoLat;
        mLocation.geoLong = location.geoLong;
    }

    public void setAstronomy(WeatherAstronomy astronomy) {
        mAstronomy.sunset = astronomy.sunset;
        mAstronomy.sunrise = astronomy.sunrise;
    }

    public void setAtmosphere(WeatherAtmosphere atmosphere) {
        mAtmosphere.windSpeed = atmosphere.windSpeed;
        mAtmosphere.windDirection = atmosphere.windDirection;
        mAtmosphere.chill = atmosphere.chill;
        mAtmosphere.pressure = atmosphere.pressure;
        mAtmosphere.visibility = atmosphere.visibility;
        mAtmosphere.humidity = atmosphere.humidity;
    }

    public void setUnits(WeatherUnits units) {
        mUnits.temperature = units.temperature;
        mUnits.speed = units.speed;
        mUnits.pressure = units.pressure;
        mUnits.distance = units.distance;
    }

    /**
     * Unlike the other setters, this stores the given object itself, so later changes to it show
     * up in this report's list.
     */
    public void addForecast(WeatherForecast forecast) {
        mListForecast.add(forecast);
    }

    public String getID() {
        return mID;
    }

    public String getSourceType() {
        return mSourceType;
    }

    /**
     * Getters return the live part objects, so changing a returned object changes this report.
     */
    public WeatherCondition getCondition() {
        return mCondition;
    }

    public WeatherLocation getLocation() {
        return mLocation;
    }

    public WeatherAstronomy getAstronomy() {
        return mAstronomy;
    }

    public WeatherAtmosphere getAtmosphere() {
        return mAtmosphere;
    }

    public WeatherUnits getUnits() {
        return mUnits;
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException when index is negative or not less than the
     * number of added forecasts.
     */
    public WeatherForecast getForecast(int index) {
        return mListForecast.get(index);
    }

    /**
     * Returns the internal list, not a copy; adding to it or removing from it changes this report.
     */
    public ArrayList<WeatherForecast> getForecastList() {
        return mListForecast;
    }

    public String getTemp() {
        return mCondition.temp;
    }

    public String getType() {
        return mCondition.type;
    }

    public String getCityName() {
        return mLocation.cityName;
    }

    /**
     * Sets fields to empty strings, not null, so a cleared report prints "temp = ; " where a new
     * report prints "temp = null; ".
     */
    public void clear() {
        mID = "";
        mSourceType = "";
        mCondition.temp = "";
        mCondition.type = "";
        mCondition.sDate = "";
        mCondition.lDate = "";
        mLocation.cityName = "";
        mLocation.geoLat = "";
        mLocation.geoLong = "";
        mAstronomy.sunset = "";
        mAstronomy.sunrise = "";
        mAtmosphere.windSpeed = "";
        mAtmosphere.windDirection = "";
        mAtmosphere.chill = "";
        mAtmosphere.pressure = "";
        mAtmosphere.visibility = "";
        mAtmosphere.humidity = "";
        mUnits.temperature = "";
        mUnits.speed = "";
        mUnits.pressure = "";
        mUnits.distance = "";
        // Clearing an already empty list has no effect, so this check only skips a call that would
        // do nothing.
        if (mListForecast.size() > 0) {
            mListForecast.clear();
        }
    }

    /**
     * Scalar fields are overwritten, but forecasts are appended without emptying the list first. A
     * target with 2 forecasts that copies a source with 3 ends up with 5. Calling clear() first
     * leaves only the source's forecasts.
     */
    public void copyFrom(WeatherInfo weather) {
        mID = weather.mID;
        mSourceType = weather.mSourceType;
        mCondition.temp = weather.mCondition.temp;
        mCondition.type = weather.mCondition.type;
        mCondition.sDate = weather.mCondition.sDate;
        mCondition.lDate = weather.mCondition.lDate;
        mLocation.cityName = weather.mLocation.cityName;
        mLocation.geoLat = weather.mLocation.geoLat;
        mLocation.geoLong = weather.mLocation.geoLong;
        mAstronomy.sunset = weather.mAstronomy.sunset;
        mAstronomy.sunrise = weather.mAstronomy.sunrise;
        mAtmosphere.windSpeed = weather.mAtmosphere.windSpeed;
        mAtmosphere.windDirection = weather.mAtmosphere.windDirection;
        mAtmosphere.chill = weather.mAtmosphere.chill;
        mAtmosphere.pressure = weather.mAtmosphere.pressure;
        mAtmosphere.visibility = weather.mAtmosphere.visibility;
        mAtmosphere.humidity = weather.mAtmosphere.humidity;
        mUnits.temperature = weather.mUnits.temperature;
        mUnits.speed = weather.mUnits.speed;
        mUnits.pressure = weather.mUnits.pressure;
        mUnits.distance = weather.mUnits.distance;
        // Each entry is rebuilt as a new WeatherForecast, so the copy shares no forecast objects
        // with the source. Passing this report as its own source adds to the list while iterating
        // it, and ArrayList then throws ConcurrentModificationException.
        for(WeatherForecast tmp : weather.mListForecast) {
            WeatherForecast forecast = new WeatherForecast();
            forecast.type = tmp.type;
            forecast.tempLow = tmp.tempLow;
            forecast.tempHigh = tmp.tempHigh;
            mListForecast.add(forecast);
        }
    }

    /**
     * Lists the id, source type and all part fields, grouped by part; the forecast list is not
     * printed.
     */
    @Override
    public String toString() {
        String weatherCondition = "temp = " + mCondition.temp + "; "
                + "type = " + mCondition.type + "; "
                + "sDate = " + mCondition.sDate + "; "
                + "lDate = " + mCondition.lDate + "; ";
        String weatherLocation = "cityName = " + mLocation.cityName + "; "
                + "geoLat = " + mLocation.geoLat + "; "
                + "geoLong = " + mLocation.geoLong + "; ";
        String weatherAstronomy = "sunrise = " + mAstronomy.sunrise + "; "
                + "sunset = " + mAstronomy.sunset + "; " ;
        String weatherAtmosphere = "windSpeed = " + mAtmosphere.windSpeed + "; "
                + "windDirection = " + mAtmosphere.windDirection + "; "
                + "chill = " + mAtmosphere.chill + "; "
                + "pressure = " + mAtmosphere.pressure + "; "
                + "visibility = " + mAtmosphere.visibility + "; "
                + "humidity = " + mAtmosphere.humidity + "; ";
        String weatherUnits = "temperature = " + mUnits.temperature + "; "
                + "speed = " + mUnits.speed + "; "
                + "pressure= " + mUnits.pressure + "; "
                + "distance = " + mUnits.distance + "; ";
        String id = "ID =  " + mID + "; ";
        String srcType = "SourceType =  " + mSourceType + "; ";

        String data = id
                + srcType
                + "WeatherCondition: " + weatherCondition
                + "WeatherLocation: " + weatherLocation
                + "WeatherAstronomy: " + weatherAstronomy
                + "WeatherAtmosphere: " + weatherAtmosphere
                + "WeatherUnits: " + weatherUnits;
        return data;
    }

    /**
     * sDate is set by setUpdateDateService and lDate by setUpdateDateLocal.
     */
    public static class WeatherCondition {
        public String temp;
        public String type;
        public String sDate;
        public String lDate;
        public void setTemp(String temp) {
            this.temp = temp;
        }
        public void setType(String type) {
            this.type = type;
        }
        public void setUpdateDateService(String updateDateService) {
            this.sDate = updateDateService;
        }
        public void setUpdateDateLocal(String updateDateLocal) {
            this.lDate = updateDateLocal;
        }
    }

    /**
     * Only cityName has a setter; geoLat and geoLong are written directly as public fields.
     */
    public static class WeatherLocation {
        public String cityName;
        public String geoLat;
        public String geoLong;
        public void setCityName(String cityName) {
            this.cityName = cityName;
        }
    }

    public static class WeatherAstronomy {
        public String sunrise;
        public String sunset;
        public void setSunset(String sunset) {
            this.sunset = sunset;
        }
        public void setSunrise(String sunrise) {
            this.sunrise = sunrise;
        }
    }

    public static class WeatherAtmosphere {
        public String windSpeed;
        public String windDirection;
        public String chill;
        public String pressure;
        public String visibility;
        public String humidity;
        public void setWindSpeed(String windSpeed) {
            this.windSpeed = windSpeed;
        }
        public void setWindDirection(String windDirection) {
            this.windDirection = windDirection;
        }
        public void setChill(String chill) {
            this.chill = chill;
        }
        public void setPressure(String pressure) {
            this.pressure = pressure;
        }
        public void setVisibility(String visibility) {
            this.visibility = visibility;
        }
        public void setHumidity(String humidity) {
            this.humidity = humidity;
        }
    }

    /**
     * Has no setters; the fields are public and are written directly, by setUnits or by the code
     * that fills the report.
     */
    public static class WeatherUnits {
        public String temperature;
        public String speed;
        public String pressure;
        public String distance;
    }

    /**
     * One forecast entry. copyFrom copies these three fields when it duplicates forecasts.
     */
    public static class WeatherForecast {
        public String type;
        public String tempLow;
        public String tempHigh;
    }
}
