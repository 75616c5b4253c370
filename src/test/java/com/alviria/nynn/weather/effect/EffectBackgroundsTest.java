/*
 * Checks the animated weather backgrounds. For each type code from 0 to 26, the layout UIManager
 * gives inflates to the expected SurfaceView subclass. Each distinct view is then run on a
 * PostedFrames surface, where it must draw frames that change, and its render thread must end when
 * UIManager stops it. Other tests check the first frame of the dust and hail views and a restart
 * after surfaceDestroyed. Native graphics mode makes the drawing produce real pixels.
 */
package com.alviria.nynn.weather.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alviria.nynn.weather.effect.view.ClearDayView;
import com.alviria.nynn.weather.effect.view.ClearNightView;
import com.alviria.nynn.weather.effect.view.CloudyDayView;
import com.alviria.nynn.weather.effect.view.CloudyNightView;
import com.alviria.nynn.weather.effect.view.DustDayView;
import com.alviria.nynn.weather.effect.view.FogDayView;
import com.alviria.nynn.weather.effect.view.HailStoneDayView;
import com.alviria.nynn.weather.effect.view.HazeDayView;
import com.alviria.nynn.weather.effect.view.RainHailstoneDayView;
import com.alviria.nynn.weather.effect.view.RainHeavyDayView;
import com.alviria.nynn.weather.effect.view.RainRandomDayView;
import com.alviria.nynn.weather.effect.view.RainSmallDayView;
import com.alviria.nynn.weather.effect.view.RainSnowDayView;
import com.alviria.nynn.weather.effect.view.RainStrongDayView;
import com.alviria.nynn.weather.effect.view.SnowHailstoneDayView;
import com.alviria.nynn.weather.effect.view.SnowRandomDayView;
import com.alviria.nynn.weather.effect.view.SnowSmallDayView;
import com.alviria.nynn.weather.effect.view.SnowStrongDayView;
import com.alviria.nynn.weather.effect.view.ThunderRainDayView;
import com.alviria.nynn.weather.effect.view.ThunderRandomRainDayView;
import com.alviria.nynn.weather.effect.view.WindDayView;
import com.alviria.nynn.weather.utils.UIManager;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The animated backgrounds of the weather screen, inflated the way DetailActivity does it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectBackgroundsTest {
	/** The view each weather type shows, by type code 0..26. */
	private static final Class<?>[] VIEW_OF_TYPE = {
		ClearDayView.class, WindDayView.class, WindDayView.class, WindDayView.class, WindDayView.class,
		RainSmallDayView.class, RainSmallDayView.class, RainStrongDayView.class, RainRandomDayView.class,
		ThunderRandomRainDayView.class, ThunderRainDayView.class, RainHeavyDayView.class,
		RainSnowDayView.class, RainHailstoneDayView.class, SnowSmallDayView.class, SnowSmallDayView.class,
		SnowStrongDayView.class, SnowRandomDayView.class, SnowHailstoneDayView.class,
		HailStoneDayView.class, DustDayView.class, FogDayView.class, HazeDayView.class,
		ClearDayView.class, ClearNightView.class, CloudyDayView.class, CloudyNightView.class,
	};

	private Context app;
	private UIManager ui;
	private LayoutInflater inflater;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// UIManager is a shared instance, and it is initialised with the app before any layout
		// lookups.
		ui = UIManager.getInstance();
		ui.init(app);
		inflater = LayoutInflater.from(app);
	}

	private SurfaceView inflate(int type) {
		// The view is inflated with no parent and not attached, so it exists only for the test.
		return (SurfaceView) inflater.inflate(ui.getWeatherBackgroundLayoutId(type), null, false);
	}

	/** Runs the view on a bitmap surface until it has posted frames that differ, then stops it. */
	private PostedFrames run(SurfaceView view, int type, int changedFrames) throws Exception {
		// Making the PostedFrames and asking it for the render thread starts the view drawing into
		// it.
		PostedFrames surface = new PostedFrames(view);
		Thread thread = surface.renderThread();
		try {
			// The wait is up to 10000 ms for the given number of changed frames.
			surface.awaitFrames(changedFrames, 10000);
			// The thread must still be alive after those frames, which shows the view keeps
			// animating.
			assertTrue("type " + type + " is still drawing", thread.isAlive());
		} finally {
			// The view is stopped both under the test's type code and under its own view type. The
			// two can differ, since only their layouts are asserted equal.
			ui.stopBackground(view, type);
			ui.stopBackground(view, ui.getViewType(view));
			// The join waits up to 5 s, and then the thread must have ended.
			thread.join(5000);
		}
		assertFalse("type " + type + " stops", thread.isAlive());
		return surface;
	}

	@Test
	public void eachWeatherTypeShowsItsViewThatDrawsAndMoves() throws Exception {
		Set<Integer> driven = new HashSet<>();
		for (int type = 0; type < VIEW_OF_TYPE.length; type++) {
			SurfaceView view = inflate(type);
			// The class must match exactly, not just be a subclass.
			assertEquals("type " + type, VIEW_OF_TYPE[type], view.getClass());
			int viewType = ui.getViewType(view);
			// The view's own type maps back to the same layout as the type code it was inflated
			// from.
			assertEquals(ui.getWeatherBackgroundLayoutId(type), ui.getWeatherBackgroundLayoutId(viewType));
			assertNotNull(app.getDrawable(ui.getBackgroundResource(viewType)));
			// driven.add returns false for a view type that has already run, so each view is
			// driven once and repeats are only stopped.
			if (driven.add(viewType)) {
				PostedFrames surface = run(view, type, 3);
				assertTrue("type " + type + " draws", surface.mostDrawn > 0);
				assertTrue("type " + type + " moves", surface.changedFrames >= 3);
			} else {
				ui.stopBackground(view, type);
			}
		}
		// The 27 type codes share 21 view types.
		assertEquals(21, driven.size());
	}

	@Test
	public void dustAndHailShowOnTheirFirstFrame() throws Exception {
		// Per the table, code 19 is HailStoneDayView and code 20 is DustDayView.
		for (int type : new int[] {19, 20}) {
			PostedFrames surface = run(inflate(type), type, 1);
			assertTrue("type " + type, surface.firstOpaque > 0);
		}
	}

	@Test
	public void eachViewDrawsAndMovesAgainWhenItsSurfaceIsCreatedAgain() throws Exception {
		// One type code for each view the app shows.
		for (int type : new int[] {1, 5, 7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26}) {
			// Type codes here are one per view type, the same 21 counted above.
			SurfaceView view = inflate(type);
			PostedFrames first = new PostedFrames(view);
			first.awaitFrames(1, 10000);
			((SurfaceHolder.Callback) view).surfaceDestroyed(first);
			assertFalse("type " + type + " stops with its surface", first.renderThread().isAlive());
			// The same view instance is run again on a fresh surface.
			PostedFrames again = run(view, type, 3);
			assertTrue("type " + type + " draws again", again.mostDrawn > 0);
			assertTrue("type " + type + " moves again", again.changedFrames >= 3);
		}
	}
}
