/*
 * Drives the weather detail screen over cities written to the provider with storeCity and weather
 * set through setStandInWeather. The tests cover the shown current city, and the empty state plus
 * a location service start when no city is stored. They also cover a pull-to-refresh that redraws
 * the screen and writes the new forecast to the provider, and horizontal flings that switch and
 * persist the current city. Last comes the location-settings dialog, which depends on the secure
 * LOCATION_PROVIDERS_ALLOWED value. Touches are simulated with drag over a list of points.
 */
package com.alviria.nynn.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alviria.nynn.R;
import com.alviria.nynn.weather.effect.view.ClearDayView;
import com.alviria.nynn.weather.utils.UIManager;
import com.alviria.nynn.weather.widget.pi.PagerIndicator;
import com.bravimex.weather3.core.field.DBField;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class DetailActivityTest extends WeatherTestBase {

    /**
     * Set before each test and used for the content resolver, string lookups and the
     * started-service check.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    private DetailActivity open() {
        // setup() runs the full create, start and resume sequence, so the screen has loaded its
        // data and any dialog before a test looks.
        return Robolectric.buildActivity(DetailActivity.class).setup().get();
    }

    private String text(DetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String forecastText(DetailActivity activity, int column, int id) {
        // Forecast columns are the children of layout_weather_bottom, in index order, and each
        // column holds its own temp_high, temp_low and date views.
        LinearLayout bottom = (LinearLayout) activity.findViewById(R.id.layout_weather_bottom);
        return ((TextView) bottom.getChildAt(column).findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCurrentCity() throws Exception {
        // Two cities give the pager two dots. Guangzhou is made current, so the first dot must be
        // the selected one.
        String guangzhou = storeCity(app, "2161838", "Guangzhou");
        storeCity(app, "2161853", "Shenzhen");
        WeatherManager.updateCurrentCity(app, guangzhou);

        DetailActivity activity = open();

        UIManager ui = UIManager.getInstance();
        assertEquals("Guangzhou", text(activity, R.id.weather_city));
        // These numbers match the weather that the pull-to-refresh test restores in its finally
        // block: temp 28, wind direction 90 and wind speed 11.27.
        assertEquals("28°", text(activity, R.id.weather_temp));
        assertEquals(ui.getWeatherConditionString(23), text(activity, R.id.weather_condition));
        assertEquals(ui.getWindDirectionString(90), text(activity, R.id.weather_wind_direction));
        assertEquals(ui.getWindLevelString(11.27f), text(activity, R.id.weather_wind_level));
        // The low~high line comes from the first forecast day (low 20, high 30), not from the
        // current temperature.
        assertEquals("20~30°", text(activity, R.id.weather_temp_low_high));
        // Only three forecast columns are laid out, although the restored weather holds five
        // forecast days.
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.layout_weather_bottom)).getChildCount());
        assertEquals("30°", forecastText(activity, 0, R.id.temp_high));
        assertEquals("21°", forecastText(activity, 1, R.id.temp_low));
        assertEquals(ui.getDayOfWeekString(2), forecastText(activity, 2, R.id.date));
        FrameLayout background = (FrameLayout) activity.findViewById(R.id.background);
        assertTrue(background.getChildAt(0) instanceof ClearDayView);
        PagerIndicator dots = (PagerIndicator) activity.findViewById(R.id.pager_indicator);
        assertEquals(2, dots.getChildCount());
        assertTrue(dots.getChildAt(0).isSelected());
        String updated = ((TextView) activity.findViewById(R.id.ptr_label)).getText().toString();
        // The update label must match the format string with a two-digit hours and minutes pattern
        // in place of the time.
        assertTrue(updated, updated.matches(
                app.getString(R.string.update_time, "\\d\\d:\\d\\d")));
    }

    @Test
    public void withNoCityShowsTheEmptyStateAndStartsLocating() throws Exception {
        DetailActivity activity = open();

        assertEquals("--°", text(activity, R.id.weather_temp));
        // With no stored city, the name is blank, the temperatures show the --° placeholder and no
        // weather effect view is added.
        assertEquals("", text(activity, R.id.weather_city));
        assertEquals("--°", forecastText(activity, 0, R.id.temp_high));
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.background)).getChildCount());
        // Opening is expected to start LocationUpdateService to find a city, read here from the
        // application's started-service queue.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationUpdateService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void pullToRefreshShowsAndStoresTheNewWeather() throws Exception {
        String guangzhou = storeCity(app, "2161838", "Guangzhou");
        WeatherManager.updateCurrentCity(app, guangzhou);
        DetailActivity activity = open();
        assertEquals("28°", text(activity, R.id.weather_temp));
        // Replaces the served weather. The finally block puts the earlier weather back, so later
        // tests still see 28°.
        setStandInWeather("{\"woeid\":2161838,\"code\":12,\"temp\":24,"
                + "\"wind_direction\":180,\"wind_speed\":30,\"forecast\":[{\"code\":12,\"low\":17,\"high\":25},"
                + "{\"code\":11,\"low\":16,\"high\":23},{\"code\":32,\"low\":18,\"high\":26}]}");
        try {
            // A downward drag at fixed x, from y 20 to y 380 in five steps, pulls the scroll view
            // down to start the refresh.
            drag(activity.findViewById(R.id.ptr_scrollview),
                    new float[][] {{100, 20}, {100, 80}, {100, 160}, {100, 260}, {100, 380}}, 0);
            // The new weather shows up later, so the test polls for the new temperature before
            // checking anything else.
            waitFor("refreshed screen", () -> "24°".equals(text(activity, R.id.weather_temp)));

            assertEquals("17~25°", text(activity, R.id.weather_temp_low_high));
            assertEquals("23°", forecastText(activity, 1, R.id.temp_high));
            // The city row's forecast0 column holds the id of its first forecast row, which is
            // then read from the forecast table.
            Cursor forecast = app.getContentResolver().query(DBField.Forecast.CONTENT_URI, null, "_id=?",
                    new String[] {cityColumn(guangzhou, "forecast0")}, null);
            assertTrue(forecast.moveToFirst());
            assertEquals(17, forecast.getInt(forecast.getColumnIndex("low")));
            assertEquals(25, forecast.getInt(forecast.getColumnIndex("high")));
            forecast.close();
            // getTemp returns the temperature as a string, so the stored value compares as "24".
            assertEquals("24", WeatherManager.getCityWeather(app, guangzhou).getTemp());
        } finally {
            // Runs even when an assertion fails, so the other tests still see the weather they
            // expect.
            setStandInWeather("{\"woeid\":2161838,\"code\":32,\"temp\":28,"
                    + "\"wind_direction\":90,\"wind_speed\":11.27,\"humidity\":\"75\",\"visibility\":\"10\","
                    + "\"pressure\":\"1012\",\"rising\":\"0\",\"sunrise\":\"6:40 am\",\"sunset\":\"5:30 pm\","
                    + "\"forecast\":[{\"code\":32,\"low\":20,\"high\":30},{\"code\":26,\"low\":21,\"high\":29},"
                    + "{\"code\":11,\"low\":22,\"high\":27},{\"code\":30,\"low\":19,\"high\":28},"
                    + "{\"code\":32,\"low\":18,\"high\":29}]}");
        }
    }

    private String cityColumn(String id, String column) {
        // Reads one column of the city row with that id. The test fails if no row matches.
        Cursor c = app.getContentResolver().query(DBField.City.CONTENT_URI, new String[] {column},
                "_id=?", new String[] {id}, null);
        assertTrue(c.moveToFirst());
        String value = c.getString(0);
        c.close();
        return value;
    }

    @Test
    public void flingSwitchesToTheNextCityAndStoresIt() throws Exception {
        String guangzhou = storeCity(app, "2161838", "Guangzhou");
        String shenzhen = storeCity(app, "2161853", "Shenzhen");
        WeatherManager.updateCurrentCity(app, guangzhou);
        DetailActivity activity = open();

        // A leftward drag from x 300 to x 60 with y almost flat flings to the next city.
        drag(activity.findViewById(R.id.ptr_scrollview),
                new float[][] {{300, 200}, {220, 202}, {140, 204}, {60, 205}}, 0);

        assertEquals("Shenzhen", text(activity, R.id.weather_city));
        assertEquals("29°", text(activity, R.id.weather_temp));
        // The switch is persisted: WeatherManager's current city becomes Shenzhen's id.
        assertEquals(shenzhen, WeatherManager.getCurrentCity(app));
        PagerIndicator dots = (PagerIndicator) activity.findViewById(R.id.pager_indicator);
        assertTrue(dots.getChildAt(1).isSelected());

        // Advances the main looper 400 ms before the second, rightward fling, which must return to
        // Guangzhou and store it as current.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        drag(activity.findViewById(R.id.ptr_scrollview),
                new float[][] {{60, 200}, {140, 202}, {220, 204}, {300, 205}}, 0);
        assertEquals("Guangzhou", text(activity, R.id.weather_city));
        assertEquals(guangzhou, WeatherManager.getCurrentCity(app));
    }

    @Test
    public void withLocationOffAsksToOpenTheLocationSettings() throws Exception {
        // An empty allowed-providers string means location is off, so opening must show the
        // dialog.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "");
        DetailActivity activity = open();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.system_location_dialog_title),
                shadowOf(dialog).getTitle().toString());
        // The positive button must open the system location settings, and idle lets the click's
        // work run first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
    }

    @Test
    public void withTheAllowedProvidersUnsetShowsTheCityAndAsksToOpenTheLocationSettings() throws Exception {
        WeatherManager.updateCurrentCity(app, storeCity(app, "2161838", "Guangzhou"));
        // A null value counts as off too, while the current city still loads and shows.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, null);
        DetailActivity activity = open();

        assertEquals("Guangzhou", text(activity, R.id.weather_city));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void withLocationOnAsksNothing() throws Exception {
        // With the secure setting left untouched, opening must create no dialog at all, so
        // getLatestAlertDialog returns null.
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
