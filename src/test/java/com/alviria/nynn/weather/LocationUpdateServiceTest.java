/*
 * Tests location updates end to end. LocationUpdateService is started and then fed a simulated GPS
 * fix; it should store the located city as both the located and the current city, along with that
 * city's weather. BootupReceiver should schedule a repeating alarm for the service on boot. On a
 * connectivity broadcast it should start the service only while no located city is stored. setUp
 * grants the location permissions before each test.
 */
package com.alviria.nynn.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bravimex.weather3.core.data.WeatherInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class LocationUpdateServiceTest extends WeatherTestBase {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        grantLocation(app);
    }

    @Test
    public void serviceStoresTheLocatedCityAndItsWeather() throws Exception {
        // The service is created and started first and the position is reported afterwards, so the
        // fix arrives while the service is already running.
        Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 1);
        beAt(app, 23.12, 113.30);

        // Only once a located city id is stored is mFinish checked, so the assertion does not race
        // the service's work.
        waitFor("located city", () -> WeatherManager.getLocationCity(app) != null);
        assertTrue(LocationUpdateService.mFinish);
        String located = WeatherManager.getLocationCity(app);
        // The located city also becomes the current city, so both reads return the same id.
        assertEquals(located, WeatherManager.getCurrentCity(app));
        WeatherInfo weather = WeatherManager.getCityWeather(app, located);
        assertEquals("Guangzhou", weather.getCityName());
        assertEquals("26198151", weather.getID());
        assertEquals("28", weather.getTemp());
        // The stored weather carries five forecast entries.
        assertEquals(5, weather.getForecastList().size());
    }

    @Test
    public void bootSetsTheRepeatingAlarmForTheService() throws Exception {
        new BootupReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        // 30 * 60 * 1000L is 1,800,000 ms, a 30-minute repeat interval.
        assertEquals(30 * 60 * 1000L, alarm.getIntervalMs());
        // The alarm's PendingIntent is read through its shadow to confirm it targets
        // LocationUpdateService and was made as a service intent.
        Intent target = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocationUpdateService.class.getName(), target.getComponent().getClassName());
        assertTrue(shadowOf(alarm.operation).isServiceIntent());
    }

    @Test
    public void networkComingUpStartsTheServiceOnlyWithoutALocatedCity() throws Exception {
        // No located city is stored yet, so this broadcast must start the service.
        new BootupReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // getNextStartedService takes the started intent off the shadow's queue, so the later null
        // check sees only what the second broadcast started.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationUpdateService.class.getName(), started.getComponent().getClassName());

        // After the city is stored and marked as located, the same broadcast must start nothing.
        String id = storeCity(app, "26198151", "Guangzhou");
        WeatherManager.updateLocatedCity(app, id);
        new BootupReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
