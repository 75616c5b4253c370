package com.alviria.nynn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alviria.nynn.AppTestBase;
import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.settings.DisclaimerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 7: a rightward swipe across a free part of a screen (one that no view takes for itself)
 * closes a screen built on either base activity; a title-bar screen reports its analytics session
 * when it shows and when it is left.
 */
public class SwipeCloseTest extends AppTestBase {

    @Test
    public void rightSwipeClosesATitleBarScreen() {
        DisclaimerActivity screen = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        assertFalse(screen.isFinishing());
        swipeRight(screen, screen.findViewById(R.id.actionbar_view));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rightSwipeClosesABusinessScreen() throws Exception {
        loginAs("farmer", "farm123");
        BusinessActivity screen = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        // the home page's weather line
        swipeRight(screen, (View) screen.findViewById(R.id.current_city).getParent());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTitleBarScreenReportsResumeWhenShownAndPauseWhenLeft() {
        ActivityController<DisclaimerActivity> controller =
                Robolectric.buildActivity(DisclaimerActivity.class).setup();
        assertEquals("[onResume DisclaimerActivity]", analytics().toString());
        View back = controller.get().findViewById(R.id.actionbar_back);
        assertTrue(back.isShown());
        back.performClick();
        controller.pause();
        assertEquals("[onResume DisclaimerActivity, onPause DisclaimerActivity]", analytics().toString());
    }

    /** What the analytics stand-in was told, in order. */
    private static List<String> analytics() {
        List<String> told = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            told.add(item.msg);
        }
        return told;
    }
}
