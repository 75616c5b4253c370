/*
 * Drives the home page opened by openHome() through taps and Back presses, and checks where each
 * one leads. Grid clicks at positions 10 and 6 stand for the add tile and the weather tile, and a
 * click on the banner's current page starts the news screen. Whether the banner is scrolling is
 * read from the pager's current item before and after main-looper time is advanced. A pushed page
 * is found in the fragment manager by its tag, and the title and back arrow are read from the
 * action bar's custom view.
 */
package com.alviria.nynn.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alviria.nynn.R;
import com.alviria.nynn.business.fragment.SubscriptionFragment;
import com.alviria.nynn.weather.DetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * Jobs 2, 3, 5 and 6: a banner tap opens the news; the add tile opens the subscription page and
 * the weather tile the weather screen; the banner stops while a page covers the home page; Back
 * returns from a pushed page, and on the home page the second Back leaves.
 */
public class HomeNavigationTest extends HomeTestBase {

    @Test
    public void aTapOnABannerPageOpensThatNews() throws Exception {
        openHome();
        View page = currentPage();
        assertEquals("春耕春播全面展开 各地抢抓农时", titleOf(page));
        page.performClick();
        Intent started = waitForStarted(home, NewsCommentActivity.class);
        // The banner's first page carries news id "1", and the tap must pass it to the news screen
        // as the news_id extra.
        assertEquals("1", started.getStringExtra("news_id"));
        // The start is only recorded, so the news activity is built from that intent by hand to
        // show that it opens with the extra and does not finish at once.
        NewsCommentActivity detail = Robolectric.buildActivity(NewsCommentActivity.class, started).setup().get();
        idle();
        assertFalse(detail.isFinishing());
    }

    @Test
    public void theAddTileOpensTheSubscriptionPageAndTheWeatherTileTheWeatherScreen() throws Exception {
        openHome();
        // Position 10 is the add tile, whose page is the first one pushed over the home page; its
        // title and the visible back arrow show that the page is on top.
        grid().performItemClick(null, 10, 10);
        idle();
        assertTrue(shownPage() instanceof SubscriptionFragment);
        assertEquals(home.getString(R.string.subscrip_defaul_six), title());
        assertEquals(View.VISIBLE, backArrow().getVisibility());

        home.onBackPressed();
        idle();
        grid().performItemClick(null, 6, 6);
        waitForStarted(home, DetailActivity.class);
    }

    @Test
    public void theBannerStopsWhileAPageCoversTheHomePageAndScrollsWhenItIsBack() throws Exception {
        openHome();
        int item = pager().getCurrentItem();
        grid().performItemClick(null, 10, 10);
        idle();
        // Eleven seconds is more than twice the 5100 ms that moves the banner one step below, so
        // an unchanged item means the timer stayed stopped while the subscription page covered the
        // home page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(item, pager().getCurrentItem());

        backArrow().performClick();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        // The banner has to move exactly one step, which shows that it restarted once the page was
        // popped.
        assertEquals(item + 1, pager().getCurrentItem());

        // a news opened from the banner stops it; back from the news, it scrolls again
        currentPage().performClick();
        waitForStarted(home, NewsCommentActivity.class);
        // Recording the start of the news screen does not take the home activity through its
        // lifecycle, so pause and stop are driven by hand, as leaving for the news would do.
        controller.pause().stop();
        int stopped = pager().getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(stopped, pager().getCurrentItem());
        // Restart and resume are what returning from the news screen does, and the banner's timer
        // must pick up again from the item where it stopped.
        controller.restart().resume();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(stopped + 1, pager().getCurrentItem());
    }

    @Test
    public void backReturnsFromAPushedPageAndTheSecondBackOnTheHomePageLeaves() throws Exception {
        openHome();
        grid().performItemClick(null, 10, 10);
        idle();
        home.onBackPressed();
        idle();
        // After the pushed page is popped, the home page is back with the app name as title, no
        // back arrow and a visible banner, and the activity keeps running.
        assertTrue(home.isHomeShown());
        assertEquals(home.getString(R.string.app_name), title());
        assertNotEquals(View.VISIBLE, backArrow().getVisibility());
        assertEquals(View.VISIBLE, pager().getVisibility());
        assertFalse(home.isFinishing());

        // The first Back on the home page only shows the exit hint toast and leaves the activity
        // running; the next Back finishes it.
        home.onBackPressed();
        assertEquals(home.getString(R.string.exit_app_hint), latestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private Object shownPage() {
        // The first page pushed over the home page is found under the tag pushed_page_1.
        return home.getSupportFragmentManager().findFragmentByTag("pushed_page_1");
    }

    private String title() {
        // The title and the back arrow live in the action bar's custom view, not in the activity's
        // content, so they are looked up there.
        return ((TextView) home.getActionBar().getCustomView().findViewById(R.id.app_title)).getText().toString();
    }

    private View backArrow() {
        return home.getActionBar().getCustomView().findViewById(R.id.ab_up_back);
    }
}
