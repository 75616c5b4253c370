/*
 * Checks what the home page shows once openHome() returns: the head-news banner with its dots and
 * pictures, the empty text when there is no head news, the subscription grid and the weather line.
 * Server data is changed with StubServers.takeOut and putBack around the opening, and local data
 * with SubscriptionDataBase before the activity starts. Automatic scrolling is checked by
 * advancing the main looper's clock and then calling layout(), so that the pager has measured its
 * new page before its title and dots are read.
 */
package com.alviria.nynn.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alviria.nynn.R;
import com.alviria.nynn.business.model.SubscriptionHolder;
import com.alviria.nynn.business.util.SubscriptionConstants;
import com.alviria.nynn.business.util.SubscriptionDataBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServers;

/**
 * Job 1: the home page shows the head-news banner (or the cached head news, or the empty text),
 * the subscription grid and the weather line. Job 7: the head news shown are kept for the next
 * start.
 */
public class HomePageTest extends HomeTestBase {

    /**
     * These are the four seeded head-news titles in banner order; the banner is expected to cycle
     * through exactly these and wrap from the last back to the first.
     */
    private static final String[] HEAD_TITLES = {"春耕春播全面展开 各地抢抓农时", "小麦赤霉病防治进入关键期",
            "高标准农田建设再提速", "乡村振兴示范村名单公布"};

    @Test
    public void bannerShowsAtMostFourHeadNewsWithPicturesScrollingByItself() throws Exception {
        openHome();
        assertEquals(View.VISIBLE, pager().getVisibility());
        assertEquals(View.GONE, emptyText().getVisibility());
        // There is one dot per head news shown, so four dots here.
        assertEquals(4, dots().getChildCount());
        final View page = currentPage();
        assertEquals(HEAD_TITLES[0], titleOf(page));
        // The picture loads asynchronously, so the test polls until the image view holds a
        // BitmapDrawable whose bitmap is 320 pixels wide.
        waitFor("the news picture", new Condition() {
            public boolean holds() {
                Drawable d = ((ImageView) page.findViewById(R.id.news_image)).getDrawable();
                return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 320;
            }
        });
        assertTrue(focused(0));

        int first = pager().getCurrentItem();
        // 5100 ms of looper time is enough for one automatic step; layout() then lets the pager
        // lay out the new page before its title and dots are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        layout();
        assertEquals(first + 1, pager().getCurrentItem());
        assertEquals(HEAD_TITLES[1], titleOf(currentPage()));
        assertTrue(focused(1));
        assertTrue(!focused(0));
    }

    @Test
    public void aRightSwipeOnTheBannerShowsThePreviousHeadNewsAndTheHomeStays() throws Exception {
        openHome();
        int first = pager().getCurrentItem();
        // After a right swipe the item goes down by one, and the title shown is HEAD_TITLES[3], so
        // the current item does not start at zero and the banner wraps to its last page instead of
        // leaving the home page.
        swipeRight(home, pager());
        layout();
        assertEquals(first - 1, pager().getCurrentItem());
        assertEquals(HEAD_TITLES[3], titleOf(currentPage()));
        assertFalse(home.isFinishing());
    }

    @Test
    public void withNeitherServerNorCachedHeadNewsTheEmptyTextShows() throws Exception {
        // The server's table is shared by the whole run, so the rows taken out are put back in
        // finally, whether or not openHome throws.
        String taken = StubServers.takeOut("news", "news_category", "6");
        try {
            openHome();
        } finally {
            StubServers.putBack("news", taken);
        }
        assertEquals(View.GONE, pager().getVisibility());
        assertEquals(View.VISIBLE, emptyText().getVisibility());
        assertEquals(home.getString(R.string.header_news_empty), emptyText().getText().toString());
    }

    @Test
    public void headNewsShownAreKeptAndShownWhenTheServerHasNone() throws Exception {
        // The home page is opened once with the server's head news and then again with them taken
        // out, so anything shown the second time comes from what the first opening kept.
        openHomeWithCachedHeadNewsOnly();
        assertEquals(View.VISIBLE, pager().getVisibility());
        assertEquals(4, dots().getChildCount());
        for (String title : HEAD_TITLES) {
            assertEquals(title, titleOf(currentPage()));
            // Each step moves the item by one without animation and lays out afterwards; after
            // four steps the first title shows again, which proves the kept list wraps as well.
            pager().setCurrentItem(pager().getCurrentItem() + 1, false);
            layout();
        }
        assertEquals(HEAD_TITLES[0], titleOf(currentPage()));
    }

    @Test
    public void gridShowsTheFixedTilesThenTheAddedOnes() throws Exception {
        // The login comes first and the database is opened under the same user name, so the added
        // row belongs to the user whose home page then opens.
        loginAs("farmer", "farm123");
        // Sub id 12 is added straight to the local database; the grid then holds eleven fixed
        // tiles, including the add tile at position 10, and this row at position 11, twelve in
        // all.
        new SubscriptionDataBase(RuntimeEnvironment.getApplication(), "farmer").insertItem("棉花", 12,
                SubscriptionConstants.getExtraSubscriptionIcon(12));
        openHome();
        assertEquals(12, grid().getAdapter().getCount());
        assertEquals(home.getString(R.string.subscrip_defaul_two), titleAt(0));
        assertEquals(home.getString(R.string.subscrip_defaul_eleven), titleAt(6));
        assertEquals(home.getString(R.string.subscrip_defaul_six), titleAt(10));
        assertEquals("棉花", titleAt(11));
        assertEquals(12, ((SubscriptionHolder) grid().getAdapter().getItem(11)).sub_id);
    }

    @Test
    public void withoutWeatherTheWeatherLineSaysSo() throws Exception {
        openHome();
        TextView condition = (TextView) home.findViewById(R.id.weather_type);
        // This test stores no weather city, so the weather line shows the no-weather text and
        // hides the temperature.
        assertEquals(home.getString(R.string.weather_info_null), condition.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.current_temp).getVisibility());
    }

    private LinearLayout dots() {
        return (LinearLayout) home.findViewById(R.id.nav_point);
    }

    private boolean focused(int dot) {
        // A dot is focused only when the color of its GradientDrawable equals the focused color
        // resource; that color is the only thing the check looks at.
        GradientDrawable d = (GradientDrawable) ((ImageView) dots().getChildAt(dot)).getDrawable();
        int focusedColor = home.getResources().getColor(R.color.home_banner_dot_focused);
        return d.getColor().getDefaultColor() == focusedColor;
    }

    private String titleAt(int position) {
        return ((SubscriptionHolder) grid().getAdapter().getItem(position)).sub_title;
    }
}
