package com.alviria.nynn.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServers;

/**
 * Job 1: the forum page lists topics five at a time (title, summary, author, date,
 * comments/reads), newest first; scrolling to the end loads the next five until there are no
 * more; pulling down reloads, and empties the page when the server has no topics.
 */
public class ForumPageTest extends ForumTestBase {

    @Test
    public void listsTopicsFiveAtATimeUntilThereAreNoMore() throws Exception {
        BusinessActivity screen = openForum();
        final ListView list = topicList(screen);
        // Sorted by descending forumid, so index i of this list is what row i of the page must
        // show.
        List<JSONObject> topics = topicsNewestFirst();

        // topicCount leaves out the header and the loading footer, so only data rows are counted.
        assertEquals(5, topicCount(list));
        for (int i = 0; i < 5; i++) {
            assertEquals(topics.get(i).getString("title"), rowText(list, i, R.id.topic_title));
        }
        JSONObject newest = topics.get(0);
        String id = newest.getString("forumid");
        assertEquals(newest.getString("body"), rowText(list, 0, R.id.topic_summary));
        assertEquals(nickName(newest.getString("userid")), rowText(list, 0, R.id.topic_user_name));
        // The row shows only the first 16 characters of the stored posttime.
        assertEquals(newest.getString("posttime").substring(0, 16), rowText(list, 0, R.id.topic_datetime));
        // The cell is the topic's reply count from forum_replies, a slash, then browsetimes; for
        // example, 3 replies and 40 reads give "3/40".
        assertEquals(countWhere("forum_replies", "forumid", id) + "/" + newest.getInt("browsetimes"),
                rowText(list, 0, R.id.topic_read_comment));

        // each drag to the end brings the next five, the last page fewer, then the footer goes
        while (topicCount(list) < topics.size()) {
            // The count before this scroll is captured as a final so the anonymous Condition can
            // compare against it.
            final int shown = topicCount(list);
            // Reaching the last position (the footer) is what makes the page load the next five.
            scrollToEnd(list);
            waitFor("the page after " + shown + " topics", new Condition() {
                public boolean holds() {
                    return topicCount(list) > shown;
                }
            });
            // With 12 topics the counts go 5, 10, 12; Math.min caps the short last page.
            assertEquals(Math.min(shown + 5, topics.size()), topicCount(list));
        }
        // Once every topic is shown the footer must be gone, so a page that keeps showing its
        // loading footer fails here.
        assertEquals(0, list.getFooterViewsCount());
        // Adapter positions are used as topic indexes directly, which holds only while the list
        // has no header.
        assertEquals(topics.get(topics.size() - 1).getString("title"),
                rowText(list, topics.size() - 1, R.id.topic_title));
    }

    @Test
    public void pullingDownShowsATopicPostedMeanwhile() throws Exception {
        BusinessActivity screen = openForum();
        final ListView list = topicList(screen);
        // someone else posts while the page is shown
        final String title = "新帖 " + SystemClock.uptimeMillis();
        // The topic is posted straight to the server as user 2, outside the page, so the page can
        // only learn of it by refreshing. The uptimeMillis suffix keeps the title unique within
        // the JVM.
        BusinessUtil.getStateAction(BaseURL.Base_Url + BaseURL.TopicPostRequest,
                "userid=2&forumtitle=" + title + "&forumbody=body");

        // This is the class's own pullDown, which does not idle the looper; the waitFor below lets
        // the refresh run.
        pullDown((SwipeRefreshLayout) screen.findViewById(R.id.refresh_layout));

        waitFor("the new topic on top", new Condition() {
            public boolean holds() {
                return title.equals(rowText(list, 0, R.id.topic_title));
            }
        });
        // The author shown must be user 2's name, not the logged-in farmer's, so the row follows
        // the topic's server-side userid.
        assertEquals("李大姐", rowText(list, 0, R.id.topic_user_name));
        // The refresh reloads only the first page, so the new topic pushes the oldest of the five
        // off.
        assertEquals(5, topicCount(list));
    }

    @Test
    public void pullingDownWhenTheServerHasNoTopicsEmptiesThePage() throws Exception {
        BusinessActivity screen = openForum();
        final ListView list = topicList(screen);
        List<String> taken = new ArrayList<String>();
        for (JSONObject topic : table("forum_topics")) {
            // takeOut returns the removed rows as a string; they are kept so the finally block can
            // put them back.
            taken.add(StubServers.takeOut("forum_topics", "forumid", topic.getString("forumid")));
        }
        try {
            pullDown((SwipeRefreshLayout) screen.findViewById(R.id.refresh_layout));

            waitFor("the page without topics", new Condition() {
                public boolean holds() {
                    // With no data rows the adapter count equals the footer count, so a footer
                    // that is still shown is allowed.
                    return list.getCount() == list.getFooterViewsCount();
                }
            });
        } finally {
            // putBack runs even if the wait fails; without it every later test in this JVM would
            // see an empty forum.
            for (String rows : taken) {
                StubServers.putBack("forum_topics", rows);
            }
        }
        // This is checked after the restore, which does not refresh the list, so the list still
        // reflects the empty answer.
        assertEquals(0, topicCount(list));
    }

    @Test
    public void theHomeGridsForumTileShowsTheForumPage() throws Exception {
        // This test reaches the forum through grid tile 7 rather than through the tab that
        // openForum uses.
        loginAs("farmer", "farm123");
        BusinessActivity home = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        final GridView grid = (GridView) home.findViewById(R.id.business_subscription);
        waitFor("the home grid", new Condition() {
            public boolean holds() {
                // The count must exceed 7, or position 7 would not exist.
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 7;
            }
        });

        // A null view is passed, so this works only if the grid's click handler uses the position
        // alone.
        grid.performItemClick(null, 7, 7);

        final ListView list = topicList(home);
        waitFor("the forum page's topics", new Condition() {
            public boolean holds() {
                return list.getAdapter() != null && topicCount(list) == 5;
            }
        });
        // The tile must leave the screen in the same state as the tab does: the forum tab selected
        // and the post button shown.
        assertTrue(home.findViewById(R.id.tab_forum).isSelected());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ab_bar_button1).getVisibility());
    }

    private static String nickName(String userId) throws Exception {
        return row("users", "userid", userId).getString("nickname");
    }

    /** A finger drag down the page from its top, and release. */
    private static void pullDown(SwipeRefreshLayout layout) {
        // The drag starts 10 pixels from the top at mid-width and takes ten moves, 60 pixels and
        // 50 ms apart, ending at y 610 after 600 ms.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, x, 10 + 60 * i, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, 610, 0));
    }
}
