/*
 * A plain holder for one cell of the manage-cities grid. Every value is a String set and read
 * through paired getters and setters with no checks, so a field stays null until its setter is
 * called.
 */
package com.alviria.nynn.weather.utils;

/**
 * One cell of the manage-cities grid: the city row id, its woeid, name, today's low and high and
 * the app's weather type code.
 */
public class ManagedCityInfo {
    private String mId;
    private String mCityId;
    private String mCityName;
    private String mTempLow;
    private String mTempHigh;
    private String mWeatherType;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getCityId() {
        return mCityId;
    }

    public void setCityId(String cityId) {
        mCityId = cityId;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    public String getTempLow() {
        return mTempLow;
    }

    public void setTempLow(String tempLow) {
        mTempLow = tempLow;
    }

    public String getTempHigh() {
        return mTempHigh;
    }

    public void setTempHigh(String tempHigh) {
        mTempHigh = tempHigh;
    }

    public String getWeatherType() {
        return mWeatherType;
    }

    public void setWeatherType(String weatherType) {
        mWeatherType = weatherType;
    }

    @Override
    public String toString() {
        // Joins every field in declaration order; a field never set prints as null, which shows at
        // a glance which parts of a cell were never filled.
        return "ManagedCityInfo{id=" + mId + ", cityId=" + mCityId + ", name=" + mCityName
                + ", low=" + mTempLow + ", high=" + mTempHigh + ", type=" + mWeatherType + "}";
    }
}
