/*
 * Tests the weather content provider directly through ContentResolver. It inserts a forecast, a
 * weather and a city row linked by the ids taken from the returned URIs. It then queries, updates
 * the city flags and a weather row, and deletes the city, checking that the linked rows go with
 * it. An observer on the authority root records every notified URI. The second test checks the
 * static readers of the business package's WeatherProvider for the current city.
 */
package com.alviria.nynn.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.bravimex.weather3.core.field.DBField;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class WeatherProviderTest extends WeatherTestBase {

    private Application app;
    private ContentResolver resolver;
    private final List<Uri> changes = new ArrayList<Uri>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        // The true flag notifies for descendants too, so changes to table URIs and single-row URIs
        // under the authority are recorded.
        resolver.registerContentObserver(Uri.parse("content://com.alviria.nynn.weather.provider"), true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        changes.add(uri);
                    }
                });
    }

    /**
     * The cursor is closed here, so callers get only the row count.
     */
    private int count(Uri uri, String selection, String... args) {
        Cursor c = resolver.query(uri, null, selection, args, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void providerAnswersQueryInsertUpdateDeleteAndNotifies() throws Exception {
        ContentValues forecast = new ContentValues();
        forecast.put("low", 3);
        forecast.put("high", 12);
        // The second path segment of each returned URI is used as the new row's id when linking
        // the rows below.
        Uri forecastUri = resolver.insert(DBField.Forecast.CONTENT_URI, forecast);
        ContentValues weather = new ContentValues();
        weather.put("city_id", 2171207);
        weather.put("temperature", 10);
        Uri weatherUri = resolver.insert(DBField.Weather.CONTENT_URI, weather);
        ContentValues city = new ContentValues();
        city.put("city_id", 2171207);
        city.put("name", "Shouguang");
        city.put("weather_id", weatherUri.getPathSegments().get(1));
        city.put("forecast0", forecastUri.getPathSegments().get(1));
        Uri cityUri = resolver.insert(DBField.City.CONTENT_URI, city);
        // Inserting a city must notify the city table URI.
        assertTrue(changes.contains(DBField.City.CONTENT_URI));

        Cursor c = resolver.query(cityUri, new String[] {"name"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("Shouguang", c.getString(0));
        c.close();

        ContentValues flags = new ContentValues();
        flags.put("current_city", cityUri.getPathSegments().get(1));
        // A flags row must exist before the update, which changes every flags row and must report
        // exactly 1.
        resolver.insert(DBField.CityFlags.CONTENT_URI, flags);
        flags.put("current_city", 99);
        assertEquals(1, resolver.update(DBField.CityFlags.CONTENT_URI, flags, null, null));
        // getCurrentCity reads current_city back as the string "99".
        assertEquals("99", WeatherManager.getCurrentCity(app));
        assertTrue(changes.contains(DBField.CityFlags.CONTENT_URI));

        ContentValues warmer = new ContentValues();
        warmer.put("temperature", 14);
        // Updating through the single-row URI changes only that weather row.
        assertEquals(1, resolver.update(weatherUri, warmer, null, null));
        assertEquals(1, count(DBField.Weather.CONTENT_URI, "temperature=?", "14"));

        // The recorded changes are cleared so that only the delete's notification is checked.
        changes.clear();
        assertEquals(1, resolver.delete(cityUri, null, null));
        assertTrue(changes.contains(cityUri));
        // Deleting the city row also removes the weather and forecast rows it references, which
        // leaves all three tables empty.
        assertEquals(0, count(DBField.City.CONTENT_URI, null));
        assertEquals(0, count(DBField.Weather.CONTENT_URI, null));
        assertEquals(0, count(DBField.Forecast.CONTENT_URI, null));
    }

    @Test
    public void homeScreenReaderGivesTheCurrentCitySummary() throws Exception {
        storeCity(app, "2161838", "Guangzhou");
        String hangzhou = storeCity(app, "2132574", "Hangzhou");
        WeatherManager.updateCurrentCity(app, hangzhou);

        // The fully qualified name selects the WeatherProvider in the business package.
        assertEquals("Hangzhou", com.alviria.nynn.business.weather.WeatherProvider.getCurrentCityName(app));
        // The weather type is returned as a string code, here "7" for the current city.
        assertEquals("7", com.alviria.nynn.business.weather.WeatherProvider.getRealTimeWeatherType(app));
        // The array holds the low and high temperatures, in that order, as strings.
        String[] lowHigh = com.alviria.nynn.business.weather.WeatherProvider.getCurrentTempInfo(app);
        assertEquals("12", lowHigh[0]);
        assertEquals("18", lowHigh[1]);
    }
}
