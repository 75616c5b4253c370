/*
 * Tests ManageCityActivity's DragGrid of stored cities. setUp stores three cities, marks Weifang
 * as located and Guangzhou as current. Each test opens the activity and lays the grid out at a
 * fixed 480x800 so that its cell views exist. It then reads cells, taps one, deletes in edit mode
 * or drags, and checks both the grid and what WeatherManager stores. Order changes are verified
 * after reopening the activity and through getOrderedCityID.
 */
package com.alviria.nynn.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alviria.nynn.R;
import com.alviria.nynn.weather.widget.ptr.DragGrid;
import com.bravimex.weather3.core.field.DBField;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class ManageCityActivityTest extends WeatherTestBase {

    private Application app;
    /**
     * These hold the ids that storeCity returns, which are row ids, not the city ids passed in
     * such as "2132574".
     */
    private String located;
    private String guangzhou;
    private String hangzhou;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        located = storeCity(app, "26198112", "Weifang");
        WeatherManager.updateLocatedCity(app, located);
        guangzhou = storeCity(app, "2161838", "Guangzhou");
        hangzhou = storeCity(app, "2132574", "Hangzhou");
        // The current city is deliberately not the located one, so tests can tell when a tap or a
        // delete changes it.
        WeatherManager.updateCurrentCity(app, guangzhou);
    }

    /**
     * The controller is kept so that tests can check isFinishing or close the activity and reopen
     * it.
     */
    private ActivityController<ManageCityActivity> controller;

    /**
     * setup() runs the activity through to resumed. The explicit measure and layout pass is what
     * creates the grid's child views that getChildAt reads.
     */
    private DragGrid open() {
        controller = Robolectric.buildActivity(ManageCityActivity.class).setup();
        DragGrid grid = (DragGrid) controller.get().findViewById(R.id.manageAddedCities);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        return grid;
    }

    private String cell(DragGrid grid, int position, int id) {
        // getChildAt counts only the visible children, so the adapter position is shifted by the
        // first visible position; when that is 0, position 2 is child 2.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    private float[] centre(DragGrid grid, int position) {
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        // The cell's midpoint is in grid coordinates, which is what touch events dispatched to the
        // grid use; a cell at left 0 and width 160 gives x = 80.
        return new float[] {cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f};
    }

    @Test
    public void gridShowsTheLocatedCityFirstAndATapMakesACityCurrent() throws Exception {
        DragGrid grid = open();

        // The located city is placed first, ahead of the cities in their stored order.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Weifang", cell(grid, 0, R.id.managerWeatherCity));
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.managerLocateIndicator).getVisibility());
        assertEquals("Guangzhou", cell(grid, 1, R.id.managerWeatherCity));
        assertEquals("20°~30°", cell(grid, 1, R.id.managerWeatherTempLH));
        assertEquals("Hangzhou", cell(grid, 2, R.id.managerWeatherCity));
        assertEquals("12°~18°", cell(grid, 2, R.id.managerWeatherTempLH));
        // The delete button stays hidden outside edit mode.
        assertEquals(View.GONE, grid.getChildAt(1).findViewById(R.id.managerWeatherDelete).getVisibility());

        // Tapping Hangzhou's cell must make it current and close the screen.
        shadowOf(grid).performItemClick(2);

        assertEquals(hangzhou, WeatherManager.getCurrentCity(app));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void inEditModeDeleteRemovesTheCityAndItsWeather() throws Exception {
        DragGrid grid = open();
        // After the edit action is clicked, idling the main looper runs the posted UI updates that
        // reveal the delete buttons.
        controller.get().findViewById(R.id.actionbar_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View delete = grid.getChildAt(2).findViewById(R.id.managerWeatherDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        // Idling for 100 ms lets work posted with a delay of up to that long run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(null, WeatherManager.getCityWeather(app, hangzhou));
        // Querying the provider directly confirms that the weather row itself was removed, not
        // just the grid cell.
        Cursor weather = app.getContentResolver().query(DBField.Weather.CONTENT_URI, null,
                "city_id=?", new String[] {"2132574"}, null);
        assertEquals(0, weather.getCount());
        weather.close();
        // Deleting a city that is not current leaves the current city unchanged.
        assertEquals(guangzhou, WeatherManager.getCurrentCity(app));
    }

    @Test
    public void deletingTheCurrentCityMakesAnotherOneCurrent() throws Exception {
        DragGrid grid = open();
        controller.get().findViewById(R.id.actionbar_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Position 1 holds Guangzhou, the current city. After it is removed, Hangzhou moves into
        // position 1 and must become current.
        grid.getChildAt(1).findViewById(R.id.managerWeatherDelete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertEquals(hangzhou, WeatherManager.getCurrentCity(app));
        assertEquals("Hangzhou", cell(grid, 1, R.id.managerWeatherCity));
    }

    @Test
    public void aDragChangesTheOrderAndTheOrderStays() throws Exception {
        DragGrid grid = open();
        float[] from = centre(grid, 2);
        float[] to = centre(grid, 1);

        // The 1000 ms pause after the down event makes a long press before the moves. The path
        // goes from the start, to 20 px left of it, to 20 px right of the target, and ends on the
        // target.
        drag(grid, new float[][] {from, {from[0] - 20, from[1]}, {to[0] + 20, to[1]}, to}, 1000);

        assertEquals("Hangzhou", cell(grid, 1, R.id.managerWeatherCity));
        assertEquals("Guangzhou", cell(grid, 2, R.id.managerWeatherCity));
        // The drag must not be taken as a tap, which would close the activity.
        assertFalse(controller.get().isFinishing());
        // Destroying the activity and opening it again shows that the new order is read back from
        // storage rather than only held by the adapter.
        controller.pause().stop().destroy();

        grid = open();
        assertEquals("Weifang", cell(grid, 0, R.id.managerWeatherCity));
        assertEquals("Hangzhou", cell(grid, 1, R.id.managerWeatherCity));
        assertEquals("Guangzhou", cell(grid, 2, R.id.managerWeatherCity));
        // getOrderedCityID yields Integers, so the row id strings are converted before comparing.
        assertEquals(java.util.Arrays.asList(Integer.valueOf(located), Integer.valueOf(hangzhou),
                Integer.valueOf(guangzhou)), WeatherManager.getOrderedCityID(app));
    }

    @Test
    public void theLocatedCellCannotBeDragged() throws Exception {
        DragGrid grid = open();
        float[] from = centre(grid, 0);
        float[] to = centre(grid, 2);

        // Dragging the located cell onto the last cell must leave the stored order untouched.
        drag(grid, new float[][] {from, to}, 1000);

        assertEquals(java.util.Arrays.asList(Integer.valueOf(located), Integer.valueOf(guangzhou),
                Integer.valueOf(hangzhou)), WeatherManager.getOrderedCityID(app));
    }
}
