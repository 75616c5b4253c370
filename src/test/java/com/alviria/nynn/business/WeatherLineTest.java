/*
 * Checks the home page's weather line against weather fetched through the app's own weather
 * client, so the expected values come from the same source the app stores. Each test fetches
 * weather for a place, stores the city and its weather with WeatherManager.addCityToDb, marks one
 * city as current, and only then opens the home page. A later change of the current city must
 * reach the open page without reopening it. The second test blanks the stored condition through
 * WeatherProvider to reach the no-weather branch.
 */
package com.alviria.nynn.business;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alviria.nynn.R;
import com.alviria.nynn.business.weather.WeatherProvider;
import com.alviria.nynn.weather.WeatherManager;
import com.alviria.nynn.weather.utils.UIManager;
import com.bravimex.weather3.core.WeatherInfoManager;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 1, the weather line: the current city, its condition icon and text, and today's low~high
 * from the weather provider; it follows a change of the current city.
 */
public class WeatherLineTest extends HomeTestBase {

    @Test
    public void theWeatherLineShowsTheCurrentCitysWeatherAndFollowsItsChange() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The place ids go as strings to both the client and CityInfo.setId; updateCurrentCity
        // takes the id returned by addCityToDb, not the place id.
        WeatherInfo guangzhou = fetchWeather(app, "2161838");
        String guangzhouId = WeatherManager.addCityToDb(app, city("2161838", "Guangzhou"), guangzhou);
        WeatherInfo shenzhen = fetchWeather(app, "2161853");
        String shenzhenId = WeatherManager.addCityToDb(app, city("2161853", "Shenzhen"), shenzhen);
        WeatherManager.updateCurrentCity(app, guangzhouId);

        openHome();
        // The line must match the weather that was stored before the page opened.
        assertLine("Guangzhou", guangzhou);

        // The current city changes while the home page is open, and the line updates
        // asynchronously, so the test polls on the city name before it checks the rest.
        WeatherManager.updateCurrentCity(app, shenzhenId);
        waitFor("the line of the new current city", new Condition() {
            public boolean holds() {
                return "Shenzhen".equals(text(R.id.current_city));
            }
        });
        assertLine("Shenzhen", shenzhen);
    }

    @Test
    public void aCityWhoseWeatherWasClearedShowsTheNoWeatherText() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String id = WeatherManager.addCityToDb(app, city("2161838", "Guangzhou"), fetchWeather(app, "2161838"));
        WeatherManager.updateCurrentCity(app, id);
        ContentValues cleared = new ContentValues();
        // An empty condition is written with no selection, and that is enough for the home page to
        // show the no-weather text and hide the temperature.
        cleared.put(WeatherProvider.CONDITION, "");
        app.getContentResolver().update(WeatherProvider.CONTENT_URI_WEATHER, cleared, null, null);

        openHome();
        assertEquals(home.getString(R.string.weather_info_null), text(R.id.weather_type));
        assertEquals(View.GONE, home.findViewById(R.id.current_temp).getVisibility());
    }

    private void assertLine(String city, WeatherInfo weather) {
        UIManager ui = UIManager.getInstance();
        // UIManager is initialised with the home activity so that it maps the condition code to
        // the same string the app shows.
        ui.init(home);
        // The weather type holds a numeric code as a string; if it is not numeric, parseInt throws
        // and the test fails there.
        int code = Integer.parseInt(weather.getType());
        assertEquals(city, text(R.id.current_city));
        assertEquals(ui.getWeatherConditionString(code), text(R.id.weather_type));
        // Today's forecast is entry 0, and the line shows the low, a tilde, the high and the
        // Celsius sign; for example, a low of 18 and a high of 26 give 18~26℃.
        assertEquals(weather.getForecast(0).tempLow + "~" + weather.getForecast(0).tempHigh + "℃",
                text(R.id.current_temp));
        assertEquals(View.VISIBLE, home.findViewById(R.id.weather_type_icon).getVisibility());
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private static CityInfo city(String woeid, String name) {
        CityInfo city = new CityInfo();
        city.setId(woeid);
        city.setName(name);
        return city;
    }

    /** The weather stand-in's weather of a place, as the app's weather client reads it. */
    private static WeatherInfo fetchWeather(Context context, String woeid) throws Exception {
        // The client answers through a listener, so the answer is collected in this list, which
        // the wait below polls; only onGetWeatherInfoById adds to it, so the wait ends only on a
        // weather answer.
        final List<WeatherInfo> got = new ArrayList<WeatherInfo>();
        WeatherInfoManager manager = WeatherInfoManager.getInstance();
        manager.init(context);
        manager.getWeatherInfoByIdAsync(woeid, new WeatherInfoManager.WeatherInfoListener() {
            public void onGetWeatherInfoById(WeatherInfo weather) {
                got.add(weather);
            }

            public void onGetCityInfoByName(ArrayList<CityInfo> listCityInfo) {
            }

            public void onGetWeatherInfoByLocation(WeatherInfo weather) {
            }

            public void onGetCityInfoByLocation(CityInfo city) {
            }

            public void onGetError(int err) {
            }
        });
        waitFor("weather of " + woeid, new Condition() {
            public boolean holds() {
                return !got.isEmpty();
            }
        });
        // Only the first answer is used.
        return got.get(0);
    }
}
