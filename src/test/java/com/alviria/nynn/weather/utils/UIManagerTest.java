/*
 * Checks, against the Robolectric application, that the UIManager singleton maps condition codes
 * to drawables and Chinese names. It also turns wind degrees into compass sectors, wind speed into
 * Beaufort levels, and update times into the labels DetailActivity shows.
 */
package com.alviria.nynn.weather.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alviria.nynn.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What UIManager tells the weather screens about a condition, the wind and the update time. */
@RunWith(RobolectricTestRunner.class)
public class UIManagerTest {
	private Context app;
	private UIManager ui;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The instance is shared across tests, so init runs again before each test.
		ui = UIManager.getInstance();
		ui.init(app);
	}

	/** The label DetailActivity.refreshWeather shows for an update time. */
	private String updateLabel(long time) {
		// The expected labels below use SimpleDateFormat in the JVM's default zone, as the label
		// is expected to.
		int pattern = UIManager.isToday(time) ? R.string.update_time_hour : R.string.update_time_day_hour;
		return UIManager.convert2Date(time, app.getString(pattern));
	}

	@Test
	public void conditionWindAndUpdateTimeReadAsTheWeatherScreenShowsThem() {
		assertEquals(R.drawable.weather_severe_rainstorms, ui.getWeatherConditionIconResId(11));
		assertNotNull(app.getDrawable(ui.getWeatherConditionIconResId(11)));
		assertEquals("大暴雨", ui.getWeatherConditionString(11));

		assertEquals("东北风", ui.getWindDirectionString(45));
		// The speed is in km/h. 20 km/h is about 5.6 m/s, which falls in Beaufort level 4 (5.5 to
		// 7.9 m/s).
		assertEquals("4级", ui.getWindLevelString(20f));

		long now = System.currentTimeMillis();
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date(now)), updateLabel(now));
		// Three days back is never today, so the label takes the month-day pattern.
		long threeDaysAgo = now - 3 * 86400000L;
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(threeDaysAgo)), updateLabel(threeDaysAgo));
	}

	@Test
	public void everyTypeHasAnIconAndANameAndUnknownTypesReadUnknown() {
		// Codes 0 through 26, all 27 of them, must each resolve to a loadable drawable and a
		// non-empty name.
		for (int type = 0; type <= 26; type++) {
			assertNotNull("icon " + type, app.getDrawable(ui.getWeatherConditionIconResId(type)));
			assertTrue("name " + type, ui.getWeatherConditionString(type).length() > 0);
		}
		// A code outside that range gets the fallback icon and the name for unknown.
		assertEquals(R.drawable.weather_null, ui.getWeatherConditionIconResId(99));
		assertEquals("未知", ui.getWeatherConditionString(99));
		assertEquals("晴", ui.getWeatherConditionString(23));
		assertEquals("多云", ui.getWeatherConditionString(26));
	}

	@Test
	public void exactDirectionsTakeTheirNameAndOthersTheirSector() {
		// Exact compass points give single names. 359 lies in the northwest sector, and 360 wraps
		// around to north.
		assertEquals("北风", ui.getWindDirectionString(0));
		assertEquals("东风", ui.getWindDirectionString(90));
		assertEquals("东南风", ui.getWindDirectionString(135));
		assertEquals("西风", ui.getWindDirectionString(270));
		assertEquals("西北风", ui.getWindDirectionString(359));
		assertEquals("北风", ui.getWindDirectionString(360));
	}

	@Test
	public void windLevelsFollowTheBeaufortBoundsUpToTheStrongest() {
		assertEquals("0级", ui.getWindLevelString(0f));
		// 0.3 m/s is the first bound; 2 km/h is 0.55 m/s: level 1
		assertEquals("1级", ui.getWindLevelString(2f));
		// 115 km/h is about 31.9 m/s, which is inside level 11's 28.5 to 32.6 m/s.
		assertEquals("11级", ui.getWindLevelString(115f));
		// past the last Beaufort bound (32.7 m/s) the wind is level 12, not 0
		assertEquals("12级", ui.getWindLevelString(200f));
	}
}
