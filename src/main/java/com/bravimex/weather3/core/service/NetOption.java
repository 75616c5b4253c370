/*
 * Mutable description of one weather request: the service, the kind of search, and its parameters
 * (city id or ids, name, coordinates, unit, language), plus the URL that NetManager builds from
 * them. NetManager copies it with copyFrom, routes on searchType, and matches the comma-separated
 * ids in cityId to weather results.
 */
package com.bravimex.weather3.core.service;

public class NetOption {
    /**
     * NetManager.setOption replaces SERVICE_TYPE_UNKNOW with SERVICE_TYPE_YAHOO.
     */
    public final static int SERVICE_TYPE_UNKNOW = 0;
    public final static int SERVICE_TYPE_YAHOO = 1;

    /**
     * NetManager.stop takes the plain kinds 1, 5 and 11. The FOR_CITY and FOR_WEATHER kinds decide
     * how results are converted and which callback fires, and 12 sends start through a location
     * fix first.
     */
    public final static int SEARCH_TYPE_UNKNOW = 0;
    public final static int SEARCH_TYPE_BY_ID = 1;
    public final static int SEARCH_TYPE_BY_ID_FOR_CITY = 2;
    public final static int SEARCH_TYPE_BY_ID_FOR_WEATHER = 3;
    public final static int SEARCH_TYPE_BY_IDS_FOR_WEATHER = 4;
    public final static int SEARCH_TYPE_BY_NAME = 5;
    public final static int SEARCH_TYPE_BY_NAME_FOR_CITY = 6;
    public final static int SEARCH_TYPE_BY_NAME_FOR_WEATHER = 7;
    public final static int SEARCH_TYPE_BY_GEO = 8;
    public final static int SEARCH_TYPE_BY_GEO_FOR_CITY = 9;
    public final static int SEARCH_TYPE_BY_GEO_FOR_WEATHER = 10;
    public final static int SEARCH_TYPE_BY_LOCATION = 11;
    public final static int SEARCH_TYPE_BY_LOCATION_FOR_CITY = 12;
    public final static int SEARCH_TYPE_BY_LOCATION_FOR_WEATHER = 13;

    public final static String TEMPERATURE_UNIT_CELSIUS = "c";
    public final static String TEMPERATURE_UNIT_FAHRENHEIT = "f";

    /**
     * For multi-id weather searches this holds several ids separated by commas, matched in order
     * to the results.
     */
    protected String cityId;
    protected String cityName;
    protected int sourceType = SERVICE_TYPE_UNKNOW;
    protected int searchType = SEARCH_TYPE_UNKNOW;
    /**
     * Defaults to Celsius, "c".
     */
    protected String tempUnit = TEMPERATURE_UNIT_CELSIUS;
    protected String language;
    protected String geoLat;
    protected String geoLong;
    protected String url;
    protected int flags;
    /**
     * Passed to NetLocation.startLocation when a location search begins.
     */
    protected boolean locationRetry;

    public boolean isLocationRetry() {
        return locationRetry;
    }

    public void setLocationRetry(boolean locationRetry) {
        this.locationRetry = locationRetry;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTempUnit(String unit) {
        tempUnit = unit;
    }

    public void setGeoLat(String geo) {
        geoLat = geo;
    }

    public void setGeoLong(String geo) {
        geoLong = geo;
    }

    public void setCityName(String city) {
        cityName = city;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getSearchType() {
        return searchType;
    }

    public String getGeoLat() {
        return geoLat;
    }

    public String getGeoLong() {
        return geoLong;
    }

    public String getLanguage() {
        return language;

    }
    public String getCityName() {
        return cityName;
    }

    public String getURL() {
        return url;
    }

    public String getCityId() {
        return cityId;
    }

    public String getTempUnit() {
        return tempUnit;
    }
    /**
     * Copies all eleven fields one by one and returns this, so a new option can be filled and used
     * in one expression.
     */
    public NetOption copyFrom(NetOption o) {
        this.cityId = o.cityId;
        this.cityName = o.cityName;
        this.sourceType = o.sourceType;
        this.searchType = o.searchType;
        this.tempUnit = o.tempUnit;
        this.language = o.language;
        this.geoLat = o.geoLat;
        this.geoLong = o.geoLong;
        this.url = o.url;
        this.flags = o.flags;
        this.locationRetry = o.locationRetry;
        return this;
    }
}
