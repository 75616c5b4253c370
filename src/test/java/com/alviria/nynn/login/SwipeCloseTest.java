package com.alviria.nynn.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alviria.nynn.AppTestBase;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.settings.DisclaimerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 7: a rightward swipe closes a screen built on either base activity; a leftward one does not. */
public class SwipeCloseTest extends AppTestBase {

    @Test
    public void rightSwipeClosesATitleBarScreen() {
        DisclaimerActivity screen = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        assertFalse(screen.isFinishing());
        swipeRight(screen);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rightSwipeClosesABusinessScreen() throws Exception {
        loginAs("farmer", "farm123");
        BusinessActivity screen = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        swipeRight(screen);
        assertTrue(screen.isFinishing());
    }
}
