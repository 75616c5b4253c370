package com.alviria.nynn.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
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
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2: the news list of a home grid category, and the list of the user's collected news. */
public class NewsListTest extends NewsTestBase {

    @Test
    public void categoryTileOpensItsNewsFiveAtATime() throws Exception {
        // the login screen keeps the user's collected and liked news in the local databases
        new NewsCollectDataBase(RuntimeEnvironment.getApplication(), "1").insertItem("1");
        new NewsVoteDataBase(RuntimeEnvironment.getApplication(), "1").insertItem("2");
        BusinessActivity home = startAs("farmer", "farm123");

        tapTile(home, TILE_DAILY_FARMING);
        ListView list = newsList(home);
        waitForRows(list, 5);
        View first = row(list, 0);
        assertEquals("小麦返青期田间管理要点", text(first, R.id.news_detail_big_title));
        assertEquals("返青期是小麦生长的关键时期，水肥管理要跟上。", text(first, R.id.news_detail_small_title));
        assertEquals("12", text(first, R.id.collect_count));
        assertEquals("3", text(first, R.id.share_count));
        assertEquals("25", text(first, R.id.thumbs_up_count));
        assertTrue(first.findViewById(R.id.collect_button).isSelected());
        assertFalse(first.findViewById(R.id.thumbs_up_button).isSelected());
        View second = row(list, 1);
        assertEquals("999+", text(second, R.id.thumbs_up_count)); // 1500 likes
        assertTrue(second.findViewById(R.id.thumbs_up_button).isSelected());
        assertFalse(second.findViewById(R.id.collect_button).isSelected());
        assertEquals("999+", text(row(list, 2), R.id.collect_count)); // 1200 collects
        // a title longer than 28 characters is cut to 26 and "..."
        assertEquals("今年春耕春播进展顺利全国已完成春播面积超过三成各地抢...",
                text(row(list, 3), R.id.news_detail_big_title));
        // the picture comes from the server
        final ImageView picture = (ImageView) list.getChildAt(0).findViewById(R.id.news_preview_image);
        waitFor("the first row's picture", new Condition() {
            public boolean holds() {
                return picture.getDrawable() instanceof BitmapDrawable;
            }
        });
        assertEquals(120, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        // "more" adds the next five, then the last two, then there is no more
        TextView more = (TextView) list.findViewById(R.id.text_click_more);
        more.performClick();
        waitForRows(list, 10);
        assertEquals("玉米种子挑选五看", text(row(list, 5), R.id.news_detail_big_title));
        more.performClick();
        waitForRows(list, 12);
        assertEquals("冬小麦越冬前浇好封冻水", text(row(list, 11), R.id.news_detail_big_title));
        more.performClick();
        waitFor("the no-more text", () -> more.getText().toString().equals(
                home.getString(R.string.news_list_no_more)));
        assertEquals(12, rows(list));

        // pull to refresh reloads all twelve from the server, with their new counts
        call("AddNewssharetimesServlet", "newsid=8");
        String shares = news("8").getString("news_share_count");
        NewsListFragment page = (NewsListFragment) home.getSupportFragmentManager().findFragmentByTag("pushed_page_1");
        page.onRefresh();
        waitFor("the refreshed share count", () -> text(row(list, 7), R.id.share_count).equals(shares));
        assertEquals(12, rows(list));

        // Back keeps the first five; they show at the next opening, before anything is asked
        home.onBackPressed();
        idle();
        call("AddNewssharetimesServlet", "newsid=1");
        tapTile(home, TILE_DAILY_FARMING);
        ListView again = newsList(home);
        waitForRows(again, 5);
        assertEquals("3", text(row(again, 0), R.id.share_count)); // the cached count, not the server's 4
        assertNotNull(again.findViewById(R.id.text_click_more));
    }

    @Test
    public void categoryWithoutNewsShowsTheEmptyText() throws Exception {
        BusinessActivity home = startAs("farmer", "farm123");
        tapTile(home, TILE_MICRO_CLASS);
        final TextView empty = (TextView) visible(home, R.id.empty);
        waitFor("the empty text", () -> empty.getText().toString().equals(home.getString(R.string.news_loading_failed)));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, visible(home, R.id.swipe_container).getVisibility());
    }

    @Test
    public void collectedTileOpensTheUsersCollectedNews() throws Exception {
        BusinessActivity home = startAs("farmer", "farm123");
        tapTile(home, TILE_COLLECTED);
        ListView list = newsList(home);
        waitForRows(list, 2);
        // the latest collected first (the seed: news 1, then news 3)
        assertEquals("水稻育秧播种时间怎么定", text(row(list, 0), R.id.news_detail_big_title));
        assertEquals("小麦返青期田间管理要点", text(row(list, 1), R.id.news_detail_big_title));
    }

    @Test
    public void collectedListOfAUserWithoutCollectsSaysSo() throws Exception {
        BusinessActivity home = startAs("qquser", "qq-7f3a91");
        tapTile(home, TILE_COLLECTED);
        final TextView empty = (TextView) visible(home, R.id.empty);
        waitFor("the empty text", () -> empty.getText().toString().equals(home.getString(R.string.collected_news_empty)));
    }
}
