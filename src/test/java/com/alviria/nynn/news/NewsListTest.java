/*
 * These tests drive the app as a logged-in user through the home grid, checking the news lists it
 * opens against the server's rows. They cover the category list and its paging, refresh and cached
 * reopening, offline use, an empty category, and the collected list. Every test logs in with
 * startAs, taps a tile and waits with openList until the list shows the expected rows. It then
 * reads rows through the adapter and checks their texts and button states. Server data is shared
 * between tests: call() changes it, and a removed category is always put back in a finally block.
 */
package com.alviria.nynn.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.business.fragment.NewsListFragment;
import com.alviria.nynn.business.util.NewsCollectDataBase;
import com.alviria.nynn.business.util.NewsVoteDataBase;

import org.junit.Test;

import stubserver.StubServers;

/** Jobs 1 and 2: the news list of a home grid category, and the list of the user's collected news. */
public class NewsListTest extends NewsTestBase {

    @Test
    public void categoryTileOpensItsNewsFiveAtATime() throws Exception {
        // veggie has collected news 9 and liked news 10; the login puts them in the local databases
        call("AddNewsCollectsServlet", "userid=4&newsid=9");
        call("AddNewsLikeServlet", "userid=4&newsid=10");
        BusinessActivity home = startAs("veggie", "veg2024");
        // The login copies the user's collects and likes to local databases on its own thread. The
        // rows' button states come from there, so checking selection before both show up would
        // race.
        waitFor("the login's sync", () -> new NewsCollectDataBase(home, "4").isCollect("9")
                && new NewsVoteDataBase(home, "4").isVoted("10"));

        // openList waits until exactly five rows show, which is the first page. It does not wait
        // for any later one.
        ListView list = openList(home, TILE_DAILY_FARMING, 5);
        View first = row(list, 0);
        assertEquals("今日农事：油菜田清沟排渍", text(first, R.id.news_detail_big_title));
        assertEquals("雨后及时排水防渍害", text(first, R.id.news_detail_small_title));
        assertEquals("24", text(first, R.id.collect_count)); // 23 seeded, and veggie's
        assertEquals("2", text(first, R.id.share_count));
        assertEquals("39", text(first, R.id.thumbs_up_count));
        // The first row is the collected one and the second the liked one. Each button is selected
        // only for the news that veggie has in that local database.
        assertTrue(first.findViewById(R.id.collect_button).isSelected());
        assertFalse(first.findViewById(R.id.thumbs_up_button).isSelected());
        View second = row(list, 1);
        assertTrue(second.findViewById(R.id.thumbs_up_button).isSelected());
        assertFalse(second.findViewById(R.id.collect_button).isSelected());
        // A count over 999 is shown as "999+" instead of its digits.
        assertEquals("999+", text(row(list, 3), R.id.thumbs_up_count)); // 1500 likes
        assertEquals("999+", text(row(list, 4), R.id.collect_count)); // 1200 collects
        // the picture comes from the server
        final ImageView picture = (ImageView) list.getChildAt(0).findViewById(R.id.news_preview_image);
        // The picture is fetched after the row appears, so the test polls until the ImageView
        // holds a BitmapDrawable.
        waitFor("the first row's picture", new Condition() {
            public boolean holds() {
                return picture.getDrawable() instanceof BitmapDrawable;
            }
        });
        // The bitmap's width is 320, so it is the server's image and not a local drawable.
        assertEquals(320, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        // "more" adds the next five, then the last five, then there is no more
        TextView more = (TextView) list.findViewById(R.id.text_click_more);
        // Each tap of the foot adds the next five rows: 5, then 10, then 15.
        more.performClick();
        waitForRows(list, 10);
        // a title longer than 28 characters is cut to 26 and "..."
        assertEquals("今年春耕春播进展顺利全国已完成春播面积超过三成各地抢...",
                text(row(list, 5), R.id.news_detail_big_title));
        more.performClick();
        waitForRows(list, 15);
        assertEquals("冬小麦越冬前浇好封冻水", text(row(list, 14), R.id.news_detail_big_title));
        // A third tap finds nothing left. The foot's text changes to the no-more string and the
        // count stays at 15.
        more.performClick();
        waitFor("the no-more text", () -> more.getText().toString().equals(
                home.getString(R.string.news_list_no_more)));
        assertEquals(15, rows(list));

        // pull to refresh reloads all fifteen from the server, with their new counts
        call("AddNewssharetimesServlet", "newsid=23");
        String shares = news("23").getString("news_share_count");
        // The list page is found through its fragment tag, because the test calls onRefresh
        // directly instead of swiping.
        NewsListFragment page = (NewsListFragment) home.getSupportFragmentManager().findFragmentByTag("pushed_page_1");
        page.onRefresh();
        // Only a reload from the server can bring the new share count into row 7.
        waitFor("the refreshed share count", () -> text(row(list, 7), R.id.share_count).equals(shares));
        assertEquals(15, rows(list));

        // Back keeps the first five; they show at the next opening, before anything is asked
        home.onBackPressed();
        idle();
        // This makes the server's count for news 9 differ from the cached one, so the row checked
        // below shows where the count came from.
        call("AddNewssharetimesServlet", "newsid=9");
        ListView again = openList(home, TILE_DAILY_FARMING, 5);
        assertEquals("2", text(row(again, 0), R.id.share_count)); // the cached count, not the server's 3
        assertNotNull(again.findViewById(R.id.text_click_more));
    }

    @Test
    public void offlineMoreAndRefreshLeaveTheRowsAndSaySo() throws Exception {
        BusinessActivity home = startAs("farmer", "farm123");
        ListView list = openList(home, TILE_DAILY_FARMING, 5);
        ConnectivityManager network = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(network).setActiveNetworkInfo(null);

        list.findViewById(R.id.text_click_more).performClick();
        // The sleep lets background work finish, and idle then runs its posted results on the main
        // looper.
        Thread.sleep(300);
        idle();
        assertEquals(home.getString(R.string.network_disconnected), latestToast());
        assertEquals(5, rows(list));
        ((NewsListFragment) home.getSupportFragmentManager().findFragmentByTag("pushed_page_1")).onRefresh();
        Thread.sleep(300);
        idle();
        assertEquals(5, rows(list));
        // The rows are kept, so the empty view stays gone.
        assertEquals(View.GONE, visible(home, R.id.empty).getVisibility());
    }

    @Test
    public void categoryWithoutNewsShowsTheEmptyText() throws Exception {
        BusinessActivity home = startAs("farmer", "farm123");
        // takeOut removes the category 2003 rows from the server's news table. It returns them so
        // the finally block can restore them for the other tests.
        String taken = StubServers.takeOut("news", "news_category", "2003");
        try {
            tapTile(home, TILE_MICRO_CLASS);
            final TextView empty = (TextView) visible(home, R.id.empty);
            waitFor("the empty text", () -> empty.getText().toString().equals(home.getString(R.string.news_loading_failed)));
            assertEquals(View.VISIBLE, empty.getVisibility());
            // With no rows, the list's swipe container is hidden and only the empty text shows.
            assertEquals(View.GONE, visible(home, R.id.swipe_container).getVisibility());
        } finally {
            StubServers.putBack("news", taken);
        }
    }

    @Test
    public void collectedTileOpensTheUsersCollectedNews() throws Exception {
        BusinessActivity home = startAs("farmer", "farm123");
        ListView list = openList(home, TILE_COLLECTED, 2);
        // the latest collected first (the seed: news 1, then news 3), marked as collected
        waitFor("the login's sync", () -> new NewsCollectDataBase(home, "1").isCollect("1")
                && new NewsCollectDataBase(home, "1").isCollect("3"));
        View first = row(list, 0);
        assertEquals("高标准农田建设再提速", text(first, R.id.news_detail_big_title));
        assertTrue(first.findViewById(R.id.collect_button).isSelected());
        assertEquals("春耕春播全面展开 各地抢抓农时", text(row(list, 1), R.id.news_detail_big_title));
        assertTrue(row(list, 1).findViewById(R.id.collect_button).isSelected());
    }

    @Test
    public void collectedListOfAUserWithoutCollectsSaysSo() throws Exception {
        // This account has no collected news, so the collected list shows its own empty text.
        BusinessActivity home = startAs("qquser", "qq-7f3a91");
        tapTile(home, TILE_COLLECTED);
        final TextView empty = (TextView) visible(home, R.id.empty);
        waitFor("the empty text", () -> empty.getText().toString().equals(home.getString(R.string.collected_news_empty)));
    }
}
