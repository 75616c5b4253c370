package com.bravimex.weather3.core.service.yahoo;

import com.bravimex.weather3.core.service.NetOption;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the request URL of each search type as a YQL query on the weather service. The service's
 * address comes from the system property nynn.weather.server (the public service by default), so
 * a run can point it at a stand-in. Never throws: an unsupported type gives null.
 */
public class YahooURL {

    public static final String SERVER_PROPERTY = "nynn.weather.server";
    public static final String DEFAULT_SERVER = "https://query.yahooapis.com";
    private static final String YQL_PATH = "/v1/public/yql?format=xml&q=";

    public static String getBaseUrl() {
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.isEmpty()) {
            base = DEFAULT_SERVER;
        }
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    public static String getURL(NetOption option, int searchType) {
        if (option == null) {
            return null;
        }
        String statement;
        switch (searchType) {
            case NetOption.SEARCH_TYPE_BY_NAME_FOR_CITY:
                statement = "select * from geo.places where text=\"" + quoted(option.getCityName())
                        + "\" and lang=\"" + quoted(option.getLanguage()) + "\"";
                break;
            case NetOption.SEARCH_TYPE_BY_ID_FOR_WEATHER:
                statement = "select * from weather.forecast where woeid=" + ids(option.getCityId())
                        + " and u=\"" + unit(option) + "\"";
                break;
            case NetOption.SEARCH_TYPE_BY_IDS_FOR_WEATHER:
                statement = "select * from weather.forecast where woeid in (" + ids(option.getCityId())
                        + ") and u=\"" + unit(option) + "\"";
                break;
            case NetOption.SEARCH_TYPE_BY_LOCATION_FOR_CITY:
                statement = "select * from geo.places where text=\"(" + quoted(option.getGeoLat()) + ","
                        + quoted(option.getGeoLong()) + ")\"";
                break;
            default:
                return null;
        }
        try {
            return getBaseUrl() + YQL_PATH + URLEncoder.encode(statement, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** Text for inside a quoted YQL string: null becomes empty, double quotes are dropped. */
    private static String quoted(String text) {
        return text == null ? "" : text.replace("\"", "");
    }

    /** Keeps only digits and commas, so an id list can't change the statement. */
    private static String ids(String ids) {
        return ids == null ? "" : ids.replaceAll("[^0-9,]", "");
    }

    private static String unit(NetOption option) {
        String unit = option.getTempUnit();
        return unit == null || unit.isEmpty() ? NetOption.TEMPERATURE_UNIT_CELSIUS : quoted(unit);
    }
}
