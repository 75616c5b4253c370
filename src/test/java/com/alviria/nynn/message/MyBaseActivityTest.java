package com.alviria.nynn.message;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alviria.nynn.AppTestBase;
import com.alviria.nynn.business.util.MyBaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The slip: MyBaseActivity's rightward fling now reaches its gesture listener and closes it. */
public class MyBaseActivityTest extends AppTestBase {

    @Test
    public void rightSwipeClosesTheScreen() {
        MyBaseActivity screen = Robolectric.buildActivity(MyBaseActivity.class).setup().get();
        assertFalse(screen.isFinishing());
        swipeRight(screen);
        assertTrue(screen.isFinishing());
    }
}
