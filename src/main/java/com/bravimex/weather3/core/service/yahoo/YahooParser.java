/*
 * Turns an XML response read from a Reader into a list of weather or place objects using Android's
 * pull parser. Each method walks the event stream with a single working object. The start tag of a
 * record element resets it, start tags of known children fill its fields from attributes or
 * element text, and the record's end tag appends a fresh copy to the result. The network thread in
 * this package calls the method that matches its search type. It reports any
 * XmlPullParserException or IOException thrown here as a network exception message.
 */
package com.bravimex.weather3.core.service.yahoo;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * 
 * The data fetch from the web is a xml FORMAT STRING, we need parse the xml string to get necessary
 * information
 * 
 */
public class YahooParser {
    
    private static final String TAG = "YahooParser";

    
    /**
     * Each channel element is one weather record: its start tag clears the working object and its
     * end tag emits a copy.
     */
    private static final String YWEATHER_CHANNEL_TAG = "channel";
    
    /**
     * Names of attributes on the units element; getAttributeValue yields null for any attribute
     * the element lacks, and that null is stored as is.
     */
    private static final String YWEATHER_UNITS_TAG = "units";
    private static final String YWEATHER_UNITS_KEY_PRESSURE = "pressure";
    private static final String YWEATHER_UNITS_KEY_SPEED = "speed";
    private static final String YWEATHER_UNITS_KEY_TEMPERATURE = "temperature";
    private static final String YWEATHER_UNITS_KEY_DISTANCE = "distance";
    
    private static final String YWEATHER_WIND_TAG = "wind";
    private static final String YWEATHER_WIND_KEY_SPEED = "speed";
    private static final String YWEATHER_WIND_KEY_CHILL = "chill";
    private static final String YWEATHER_WIND_KEY_DIRECTION = "direction";
    
    private static final String YWEATHER_ATMOSPHERE_TAG = "atmosphere";
    private static final String YWEATHER_ATMOSPHERE_KEY_HUMIDITY = "humidity";
    private static final String YWEATHER_ATMOSPHERE_KEY_VISIBILITY = "visibility";
    private static final String YWEATHER_ATMOSPHERE_KEY_PRESSURE = "pressure";
    private static final String YWEATHER_ATMOSPHERE_KEY_RISING = "rising";
    
    private static final String YWEATHER_ASTRONOMY_TAG = "astronomy";
    private static final String YWEATHER_ASTRONOMY_KEY_SUNRISE = "sunrise";
    private static final String YWEATHER_ASTRONOMY_KEY_SUNSET = "sunset";
    
    private static final String YWEATHER_LOCATION_TAG = "location";
    private static final String YWEATHER_LOCATION_KEY_COUNTRY = "country";
    private static final String YWEATHER_LOCATION_KEY_REGION = "region";
    private static final String YWEATHER_LOCATION_KEY_CITY = "city";
    
    private static final String YWEATHER_CONDITION_TAG = "condition";
    private static final String YWEATHER_CONDITION_KEY_DATE = "date";
    private static final String YWEATHER_CONDITION_KEY_TEXT = "text";
    private static final String YWEATHER_CONDITION_KEY_CODE = "code";
    private static final String YWEATHER_CONDITION_KEY_TEMP = "temp";
    
    private static final String YWEATHER_FORECAST_TAG = "forecast";
    private static final String YWEATHER_FORECAST_KEY_DAY = "day";
    private static final String YWEATHER_FORECAST_KEY_DATE = "date";
    private static final String YWEATHER_FORECAST_KEY_LOW = "low";
    private static final String YWEATHER_FORECAST_KEY_HIGH = "high";
    private static final String YWEATHER_FORECAST_KEY_TEXT = "text";
    private static final String YWEATHER_FORECAST_KEY_CODE = "code";

    /**
     * Unlike the other weather fields, latitude and longitude come from element text read with
     * nextText, not from attributes.
     */
    private static final String GEO_LAT_TAG = "lat";
    private static final String GEO_LONG_TAG = "long";
   
    
    
    
     
    // for place information
    private static final String PLACE_QUERY_TAG = "query";
    /**
     * Attribute on the query element that holds the result count; the value "0" makes the place
     * parser return an empty list at once.
     */
    private static final String PLACE_QUERY_COUNT_KEY = "yahoo:count";
    private static final String PLACE_PLACE_TAG = "place";
    
    /**
     * Place children whose value is element text; the placeTypeName, country, admin and locality
     * elements also carry attributes, which are read before their text.
     */
    private static final String PLACE_WOEID_TAG = "woeid";
    
    private static final String PLACE_PLACETYPENAME_TAG = "placeTypeName";
    private static final String PLACE_KEY_CODE = "code";

    private static final String PLACE_NAME_TAG = "name";
    
    private static final String PLACE_COUNTRY_TAG = "country";
    private static final String PLACE_KEY_TYPE = "type";
    private static final String PLACE_KEY_WOEID = "woeid";

    private static final String PLACE_ADMIN1_TAG = "admin1";
    private static final String PLACE_ADMIN2_TAG = "admin2";
    private static final String PLACE_ADMIN3_TAG = "admin3";
    
    private static final String PLACE_LOCALITY1_TAG = "locality1";
    private static final String PLACE_LOCALITY2_TAG = "locality2";
    
    /**
     * The centroid element wraps the latitude and longitude children, which are found by a nested
     * scan rather than by the main loop.
     */
    private static final String PLACE_CENTROID_TAG = "centroid";
    private static final String PLACE_LATITUDE_TAG = "latitude";
    private static final String PLACE_LONGITUDE_TAG = "longitude";
    


     
    /**
     * parse the weather response from the web finally.
     * 
     * @param webRespReader response from the server
     * @return weather objects list, one per channel
     */
    public static ArrayList<YahooWeatherInfo> parseYWeatherResponse(Reader webRespReader) throws 
            XmlPullParserException, IOException {
        
        // Result list; it stays empty if the response holds no complete channel element.
        ArrayList<YahooWeatherInfo> list = new ArrayList<YahooWeatherInfo>();
        // Working object reused for every channel; only copies of it are added to the list.
        YahooWeatherInfo yahooWeatherInfo = new YahooWeatherInfo();
        
        XmlPullParser parse = Xml.newPullParser();
        
        parse.setInput(webRespReader);
        
        // The parser starts at START_DOCUMENT, so the first pass through the switch takes the
        // default branch and only advances.
        int eventType = parse.getEventType();
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parse.getName();
                    if (YWEATHER_CHANNEL_TAG.equals(name)) {
                        // Resetting here keeps values of an earlier channel out of the next one
                        // when a response holds several channels.
                        yahooWeatherInfo.clear();
                        
                    } else if (YWEATHER_LOCATION_TAG.equals(name)) {
                        // Attributes are looked up with a null namespace; a missing attribute
                        // stores null in the field, overwriting whatever was there.
                        yahooWeatherInfo.location.country = parse.getAttributeValue(null,
                                YWEATHER_LOCATION_KEY_COUNTRY);
                        
                        yahooWeatherInfo.location.region = parse.getAttributeValue(null,
                                YWEATHER_LOCATION_KEY_REGION);
                        
                        yahooWeatherInfo.location.city = parse.getAttributeValue(null,
                                YWEATHER_LOCATION_KEY_CITY);
                        
                    } else if (YWEATHER_UNITS_TAG.equals(name)) {
                        yahooWeatherInfo.units.speed = parse.getAttributeValue(null,
                                YWEATHER_UNITS_KEY_SPEED);
                        
                        yahooWeatherInfo.units.pressure = parse.getAttributeValue(null,
                                YWEATHER_UNITS_KEY_PRESSURE);
                        
                        yahooWeatherInfo.units.distance = parse.getAttributeValue(null,
                                YWEATHER_UNITS_KEY_DISTANCE);
                        
                        yahooWeatherInfo.units.temperature = parse.getAttributeValue(null,
                                YWEATHER_UNITS_KEY_TEMPERATURE);
                        
                    } else if (YWEATHER_WIND_TAG.equals(name)) {
                        yahooWeatherInfo.wind.speed = parse.getAttributeValue(null,
                                YWEATHER_WIND_KEY_SPEED);
                        
                        yahooWeatherInfo.wind.direction = parse.getAttributeValue(null,
                                YWEATHER_WIND_KEY_DIRECTION);
                        
                        yahooWeatherInfo.wind.chill = parse.getAttributeValue(null,
                                YWEATHER_WIND_KEY_CHILL);
                        
                    } else if (YWEATHER_ATMOSPHERE_TAG.equals(name)) {
                        yahooWeatherInfo.atmosphere.pressure = parse.getAttributeValue(null,
                                YWEATHER_ATMOSPHERE_KEY_PRESSURE);
                        
                        yahooWeatherInfo.atmosphere.rising = parse.getAttributeValue(null,
                                YWEATHER_ATMOSPHERE_KEY_RISING);
                        
                        yahooWeatherInfo.atmosphere.visibility = parse.getAttributeValue(null,
                                YWEATHER_ATMOSPHERE_KEY_VISIBILITY);
                        
                        yahooWeatherInfo.atmosphere.humidity = parse.getAttributeValue(null,
                                YWEATHER_ATMOSPHERE_KEY_HUMIDITY);
                        
                    } else if (YWEATHER_ASTRONOMY_TAG.equals(name)) {
                        yahooWeatherInfo.astronomy.sunset = parse.getAttributeValue(null,
                                YWEATHER_ASTRONOMY_KEY_SUNSET);
                        
                        yahooWeatherInfo.astronomy.sunrise = parse.getAttributeValue(null,
                                YWEATHER_ASTRONOMY_KEY_SUNRISE);
                        
                    } else if (YWEATHER_CONDITION_TAG.equals(name)) {
                        yahooWeatherInfo.condition.date = parse.getAttributeValue(null,
                                YWEATHER_CONDITION_KEY_DATE);
                        
                        yahooWeatherInfo.condition.temp = parse.getAttributeValue(null,
                                YWEATHER_CONDITION_KEY_TEMP);
                        
                        yahooWeatherInfo.condition.code = parse.getAttributeValue(null,
                                YWEATHER_CONDITION_KEY_CODE);
                        
                        yahooWeatherInfo.condition.text = parse.getAttributeValue(null,
                                YWEATHER_CONDITION_KEY_TEXT);
                        
                    } else if (GEO_LAT_TAG.equals(name)) {
                        // nextText returns the element's text and leaves the parser on its end
                        // tag, so the parse.next() at the bottom of the loop moves past that end
                        // tag.
                        yahooWeatherInfo.geoLat = parse.nextText();
                        
                    } else if (GEO_LONG_TAG.equals(name)) {
                        yahooWeatherInfo.geoLong = parse.nextText();
                        
                    } else if (YWEATHER_FORECAST_TAG.equals(name)) {
                        // Each forecast element yields a new Forecast object, so several days can
                        // accumulate through addForecast within one channel.
                        YahooWeatherInfo.Forecast f = new YahooWeatherInfo.Forecast();
                        
                        // All forecast attributes must be read while the parser still sits on this
                        // start tag.
                        f.date = parse.getAttributeValue(null, YWEATHER_FORECAST_KEY_DATE);
                        
                        f.code = parse.getAttributeValue(null, YWEATHER_FORECAST_KEY_CODE);
                        
                        f.text = parse.getAttributeValue(null, YWEATHER_FORECAST_KEY_TEXT);
                        
                        f.high = parse.getAttributeValue(null, YWEATHER_FORECAST_KEY_HIGH);
                        
                        f.low = parse.getAttributeValue(null, YWEATHER_FORECAST_KEY_LOW);
                        
                        f.day = parse.getAttributeValue(null, YWEATHER_FORECAST_KEY_DAY);
                        
                        yahooWeatherInfo.addForecast(f);
                        

                    }
                    
                    break;
                case XmlPullParser.END_TAG:
                    
                    name = parse.getName();
                    if (YWEATHER_CHANNEL_TAG.equals(name)) {
                        
                        // A copy goes into the list instead of the working object, because the
                        // next channel's clear() would otherwise also reset the entry already
                        // listed.
                        YahooWeatherInfo yi = new YahooWeatherInfo();
                        yi.copyFrom(yahooWeatherInfo);
                        
                        list.add(yi);
                    } else {
                        // child tag, don't finish
                    }
                    
                    break;
                case XmlPullParser.END_DOCUMENT:
                default:
                    // pass
                    
                    break;
            }
            
            // next
            eventType = parse.next();
            
            
        }
        
        // Logs the working object, which holds the last channel parsed, or its freshly constructed
        // state if no channel appeared.
        Log.d(TAG, "==*yahooWeatherInfo*==: " + yahooWeatherInfo.toString());
        return list;
    }
    
    
    /**
     * parse the place response from the web finally.
     * 
     * @param webRespReader response from the server
     * @return place objects list, empty if the query found nothing
     */
    public static ArrayList<YahooPlaceInfo> parseYPlaceResponse(Reader webRespReader) throws 
            XmlPullParserException, IOException {
        
        // Result list; it is returned empty when the query reports a count of "0" or when no place
        // element closes.
        ArrayList<YahooPlaceInfo> list = new ArrayList<YahooPlaceInfo>();
        // Working object shared by all place records; its strings are null until the first place
        // tag clears them, except latitude and longitude, which start as empty strings.
        YahooPlaceInfo yahooPlaceInfo = new YahooPlaceInfo();
        
        XmlPullParser parse = Xml.newPullParser();
        
        parse.setInput(webRespReader);
        
        int eventType = parse.getEventType();
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parse.getName();
                    // A count attribute of "0" returns the empty list before any place is read; a
                    // missing count attribute gives null, and parsing goes on.
                    if (PLACE_QUERY_TAG.equals(name)) {
                        // check count
                        String count = parse.getAttributeValue(null, PLACE_QUERY_COUNT_KEY);
                        if ("0".equals(count)) {
                            return list;
                        }
                        
                    } else if (PLACE_PLACE_TAG.equals(name)) {                        
                        // Clearing at each place start sets every field to "", so a place lacking,
                        // for example, admin3 shows "" rather than the previous place's admin3.
                        yahooPlaceInfo.clear();
                        
                    } else if (PLACE_WOEID_TAG.equals(name)) {
                        yahooPlaceInfo.woeid = parse.nextText();
                        
                    } else if (PLACE_PLACETYPENAME_TAG.equals(name)) {
                        // The code attribute is read before nextText, since nextText moves the
                        // parser off the start tag and this element's attributes are then out of
                        // reach.
                        yahooPlaceInfo.placeTypeName.code = parse.getAttributeValue(null,
                                PLACE_KEY_CODE);
                        yahooPlaceInfo.placeTypeName.name = parse.nextText();
                        
                    } else if (PLACE_NAME_TAG.equals(name)) {
                        yahooPlaceInfo.name = parse.nextText();
                        
                    } else if (PLACE_COUNTRY_TAG.equals(name)) {
                        // The country, admin and locality elements follow the same order:
                        // attributes first, then the text that becomes the name.
                        yahooPlaceInfo.country.code = parse.getAttributeValue(null, 
                                PLACE_KEY_CODE);
                        yahooPlaceInfo.country.woeid = parse.getAttributeValue(null,
                                PLACE_KEY_WOEID);
                        yahooPlaceInfo.country.type = parse.getAttributeValue(null,
                                PLACE_KEY_TYPE);
                        yahooPlaceInfo.country.name = parse.nextText();
                        
                    } else if (PLACE_ADMIN1_TAG.equals(name)) {
                        yahooPlaceInfo.admin1.code = parse.getAttributeValue(null,
                                PLACE_KEY_CODE);
                        yahooPlaceInfo.admin1.woeid = parse.getAttributeValue(null,
                                PLACE_KEY_WOEID);
                        yahooPlaceInfo.admin1.type = parse.getAttributeValue(null,
                                PLACE_KEY_TYPE);
                        yahooPlaceInfo.admin1.name = parse.nextText();
                        
                    } else if (PLACE_ADMIN2_TAG.equals(name)) {
                        yahooPlaceInfo.admin2.code = parse.getAttributeValue(null,
                                PLACE_KEY_CODE);
                        yahooPlaceInfo.admin2.woeid = parse.getAttributeValue(null,
                                PLACE_KEY_WOEID);
                        yahooPlaceInfo.admin2.type = parse.getAttributeValue(null,
                                PLACE_KEY_TYPE);
                        yahooPlaceInfo.admin2.name = parse.nextText();
                        
                    } else if (PLACE_ADMIN3_TAG.equals(name)) {
                        yahooPlaceInfo.admin3.code = parse.getAttributeValue(null,
                                PLACE_KEY_CODE);
                        yahooPlaceInfo.admin3.woeid = parse.getAttributeValue(null,
                                PLACE_KEY_WOEID);
                        yahooPlaceInfo.admin3.type = parse.getAttributeValue(null,
                                PLACE_KEY_TYPE);
                        yahooPlaceInfo.admin3.name = parse.nextText();
                        
                    } else if (PLACE_LOCALITY1_TAG.equals(name)) {
                        yahooPlaceInfo.locality1.woeid = parse.getAttributeValue(null,
                                PLACE_KEY_WOEID);
                        yahooPlaceInfo.locality1.type = parse.getAttributeValue(null,
                                PLACE_KEY_TYPE);
                        yahooPlaceInfo.locality1.name = parse.nextText();
                        
                    } else if (PLACE_LOCALITY2_TAG.equals(name)) {
                        yahooPlaceInfo.locality2.woeid = parse.getAttributeValue(null,
                                PLACE_KEY_WOEID);
                        yahooPlaceInfo.locality2.type = parse.getAttributeValue(null,
                                PLACE_KEY_TYPE);
                        yahooPlaceInfo.locality2.name = parse.nextText();
                        
                    } else if (PLACE_CENTROID_TAG.equals(name)) {
                        // do not parse the following if we've got them, nor past </centroid>
                        String latitude = null;
                        String longitude = null;
                        // event starts as START_TAG so that the stop test, which looks for the
                        // centroid end tag, fails on the first check and the scan begins.
                        int event = XmlPullParser.START_TAG;
                        // The scan stops once both values are found or the centroid end tag is
                        // reached. Example: a centroid holding latitude a and then longitude b
                        // stops right after b is read, with the parser on the longitude end tag.
                        // The main loop's next() then reaches the centroid end tag, which its
                        // END_TAG branch ignores.
                        while ((latitude == null || longitude == null) && !(event == XmlPullParser.END_TAG
                                && PLACE_CENTROID_TAG.equals(parse.getName()))) {
                            // if we've not got them, look here.
                            event = parse.next();
                            // Only start tags matter here; text and other end tags inside the
                            // centroid pass through on the next iteration.
                            switch (event) {
                                case XmlPullParser.START_TAG:
                                    name = parse.getName();
                                    if (PLACE_LATITUDE_TAG.equals(name)) {
                                        latitude = parse.nextText();
                                        // The value is stored on the working object at once, so a
                                        // centroid missing one of the two still keeps the other.
                                        yahooPlaceInfo.latitude = latitude;
                                    } else if (PLACE_LONGITUDE_TAG.equals(name)) {
                                        longitude = parse.nextText();
                                        yahooPlaceInfo.longitude = longitude;
                                    }
                                    break;
                            }
                        }
                    } else {
                        // pass, ignore other information
                    }
                    break;
                case XmlPullParser.END_TAG: 
                    name = parse.getName();
                    if (PLACE_PLACE_TAG.equals(name)) {
                        
                        // A copy is listed so that the next place's clear() leaves it untouched:
                        // copyFrom copies each string into the copy's own group objects, and
                        // clear() only reassigns fields.
                        YahooPlaceInfo yi = new YahooPlaceInfo();
                        yi.copyFrom(yahooPlaceInfo);
                        
                        list.add(yi);
                    } else {
                        // pass
                    }
                    
                    break;
                case XmlPullParser.END_DOCUMENT:
                default:
                    // pass
                    
                    break;
            }
            
            // next
            eventType = parse.next();
            
            
        }
        
        // Writes one log line per listed place.
        for (YahooPlaceInfo info : list) {
            Log.d(TAG, "==*placeInfoList*==: " + info.toString());
        }
        
        return list;
    }
    
    
    
    
}
