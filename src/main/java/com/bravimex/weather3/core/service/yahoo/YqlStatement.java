/*
 * Holds settings for a YQL query against the geo.places table. Protected setters take the query's
 * language and search text, and getYqlStatement returns the stored statement string.
 */
package com.bravimex.weather3.core.service.yahoo;

public class YqlStatement {
    private static final String TAG = "YqlStatement";
    private String mYqlStatement;

    private static final String YQL_GEO_PLACES_TABLE = "geo.places";
    /**
     * Evaluates to "select * from geo.places".
     */
    private static final String YQL_GEO_PLACES_SELECTION = "select * from " + YQL_GEO_PLACES_TABLE;
    
    // The language for the geo.places query
    private String mGeoPlacesLang;
    
    //The text to place query.
    private String mGeoPlacesText;

    protected String getYqlStatement() {
        return mYqlStatement;
    }
    

    protected void setGeo(double geoLat, double geoLong) {
        
    }

    protected void setGeoPlacesLanguage(String language) {
        mGeoPlacesLang = language;
    }

    protected void setGeoPlacesText(String text) {
        mGeoPlacesText = text;
    }
}
