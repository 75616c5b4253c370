/*
 * Tests SearchCityActivity. Typing a name into editCity starts a lookup, which either fills
 * recommendList or shows the getCityInfoTip text in the status view. Clicking a row stores the
 * city with its weather, makes it current and finishes the activity. Other tests cover the refusal
 * once ten cities are stored, and the locate label, which turns a simulated GPS fix into a row for
 * the located place. Location permissions are granted before each test for that path.
 */
package com.alviria.nynn.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alviria.nynn.R;
import com.bravimex.weather3.core.data.CityInfo;
import com.bravimex.weather3.core.data.WeatherInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SearchCityActivityTest extends WeatherTestBase {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        grantLocation(app);
    }

    private SearchCityActivity open() {
        ActivityController<SearchCityActivity> controller =
                Robolectric.buildActivity(SearchCityActivity.class).setup();
        // Only the activity is needed, so the controller is not kept.
        return controller.get();
    }

    private ListView search(SearchCityActivity activity, String text) throws Exception {
        ((EditText) activity.findViewById(R.id.editCity)).setText(text);
        final ListView list = (ListView) activity.findViewById(R.id.recommendList);
        final TextView status = (TextView) activity.findViewById(R.id.search_status);
        // The wait ends on either outcome, some rows or the no-match tip. Callers then assert
        // which one happened.
        waitFor("search answer", () -> list.getAdapter().getCount() > 0
                || activity.getString(R.string.getCityInfoTip).equals(status.getText().toString()));
        return list;
    }

    private String rowText(ListView list, int position) {
        // Passing a null convertView makes the adapter build a fresh row, so row text can be read
        // without laying out the list.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.recommend_city_name)).getText().toString();
    }

    @Test
    public void searchedCityIsListedAndPickedWithItsWeather() throws Exception {
        SearchCityActivity activity = open();
        ListView list = search(activity, "Guangzhou");

        assertEquals(1, list.getAdapter().getCount());
        // The row text joins the name, region and country with " , ".
        assertEquals("Guangzhou , Guangdong , China", rowText(list, 0));

        // The click stores the city before finishing, so the test waits for isFinishing and then
        // reads what was stored.
        shadowOf(list).performItemClick(0);
        waitFor("city stored", activity::isFinishing);

        String current = WeatherManager.getCurrentCity(app);
        assertNotNull(current);
        WeatherInfo weather = WeatherManager.getCityWeather(app, current);
        assertEquals("Guangzhou", weather.getCityName());
        assertEquals("2161838", weather.getID());
        assertEquals("28", weather.getTemp());
        assertEquals(5, weather.getForecastList().size());
        // The first forecast entry's low temperature is kept as the string "20".
        assertEquals("20", weather.getForecast(0).tempLow);
    }

    @Test
    public void aPlaceWhoseCentroidLacksALongitudeIsListed() throws Exception {
        SearchCityActivity activity = open();
        // As the test name says, this place's result has a centroid without a longitude, and it
        // must still produce a row.
        ListView list = search(activity, "Qingzhou");

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Qingzhou , Shandong , China", rowText(list, 0));
    }

    @Test
    public void nameWithNoMatchShowsTheTip() throws Exception {
        SearchCityActivity activity = open();
        ListView list = search(activity, "Atlantis");

        // No match leaves the list empty and makes the status view visible with the tip.
        assertEquals(0, list.getAdapter().getCount());
        TextView status = (TextView) activity.findViewById(R.id.search_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(activity.getString(R.string.getCityInfoTip), status.getText().toString());
    }

    @Test
    public void addingPastTheMaximumIsRefused() throws Exception {
        // One weather object is fetched once and reused for ten cities with ids "1" to "10".
        WeatherInfo weather = fetchWeather(app, "2161853");
        for (int i = 1; i <= 10; i++) {
            CityInfo city = new CityInfo();
            city.setId(String.valueOf(i));
            city.setName("City " + i);
            WeatherManager.addCityToDb(app, city, weather);
        }
        SearchCityActivity activity = open();
        ListView list = search(activity, "Shenzhen");

        // The toast is checked right after the click with no wait, so the refusal must happen
        // while the click is handled. The city count stays at 10.
        shadowOf(list).performItemClick(0);

        assertEquals(activity.getString(R.string.toast_max_city_support_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(10, WeatherManager.getInstance().getCityCount(app));
    }

    @Test
    public void locateMeFindsThePlaceAndAddsItAsTheLocatedCity() throws Exception {
        SearchCityActivity activity = open();
        // Locate is clicked before the position is reported, so the fix arrives while the activity
        // is waiting for it.
        activity.findViewById(R.id.locate_label).performClick();

        beAt(app, 36.87, 118.75);

        final ListView list = (ListView) activity.findViewById(R.id.recommendList);
        waitFor("located place", () -> list.getAdapter().getCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        // Only the start of the row text is fixed.
        assertTrue(rowText(list, 0).startsWith("Weifang , Shandong , China"));

        shadowOf(list).performItemClick(0);
        waitFor("located city stored", activity::isFinishing);

        String located = WeatherManager.getLocationCity(app);
        assertNotNull(located);
        // Picking the located place also makes it the current city.
        assertEquals(located, WeatherManager.getCurrentCity(app));
        WeatherInfo weather = WeatherManager.getCityWeather(app, located);
        assertEquals("Weifang", weather.getCityName());
        assertEquals("26198112", weather.getID());
        assertEquals("11", weather.getTemp());
    }
}
