/*
 * Each test opens the forum page with openForum, then the post form through openFrom on the action
 * bar button. It fills the form with type and checks the outcome in two places: the server's
 * forum_topics table and the forum page's first row. Titles end in uptimeMillis, so a lookup or
 * count by title finds only this run's topic. The form and the page are separate activities, and
 * the page's update is awaited with waitFor rather than triggered by the test.
 */
package com.alviria.nynn.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;

import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServers;

/**
 * Job 2: the forum page's post button opens the form; send is enabled only when title and body
 * are filled; the topic is stored (once, however quickly send is tapped again) and the forum
 * page, reloaded by the broadcast, shows it; a topic the server refuses is said to have failed.
 */
public class PostTopicTest extends ForumTestBase {

    @Test
    public void postedTopicIsStoredAndShownOnTheForumPage() throws Exception {
        BusinessActivity forum = openForum();
        PostTopicActivity form = openForm(forum);
        Button send = (Button) form.findViewById(R.id.commit_button);
        final String title = "求助：韭菜根蛆 " + SystemClock.uptimeMillis();

        // Send stays disabled with only a title.
        assertFalse(send.isEnabled());
        type(form, R.id.topic_title, title);
        assertFalse(send.isEnabled());
        type(form, R.id.topic_content, "   ");
        // A body of spaces alone still leaves send disabled, so whitespace counts as empty.
        assertFalse(send.isEnabled());
        type(form, R.id.topic_content, "用什么药灌根效果好？");
        assertTrue(send.isEnabled());
        send.performClick();

        // The form is finishing right after the tap, before the forum page has shown the topic.
        assertTrue(form.isFinishing());
        final ListView list = topicList(forum);
        waitFor("the posted topic on top of the forum page", new Condition() {
            public boolean holds() {
                return title.equals(rowText(list, 0, R.id.topic_title));
            }
        });
        JSONObject stored = row("forum_topics", "title", title);
        // The topic is stored under the logged-in farmer's id 1, and the page row shows that
        // user's name.
        assertEquals("1", stored.getString("userid"));
        assertEquals("用什么药灌根效果好？", stored.getString("body"));
        assertEquals("老张", rowText(list, 0, R.id.topic_user_name));
    }

    @Test
    public void aDoubleTapOnSendPostsTheTopicOnce() throws Exception {
        BusinessActivity forum = openForum();
        PostTopicActivity form = openForm(forum);
        Button send = (Button) form.findViewById(R.id.commit_button);
        final String title = "小麦追肥 " + SystemClock.uptimeMillis();
        type(form, R.id.topic_title, title);
        type(form, R.id.topic_content, "返青期追多少尿素？");

        send.performClick();
        // The second tap follows with no idle in between, while the first post is still in flight.
        send.performClick();

        final ListView list = topicList(forum);
        waitFor("the posted topic on top of the forum page", new Condition() {
            public boolean holds() {
                return title.equals(rowText(list, 0, R.id.topic_title));
            }
        });
        // Exactly one stored row with this title proves the second tap posted nothing.
        assertEquals(1, countWhere("forum_topics", "title", title));
        // the other forum tests find the seeded topics on the first page
        StubServers.takeOut("forum_topics", "title", title);
    }

    @Test
    public void aTopicTheServerRefusesSaysSo() throws Exception {
        BusinessActivity forum = openForum();
        // becomeAStranger runs before the form opens, so the post carries user id 999, which the
        // server refuses.
        becomeAStranger();
        PostTopicActivity form = openForm(forum);
        final String title = "路过 " + SystemClock.uptimeMillis();
        type(form, R.id.topic_title, title);
        type(form, R.id.topic_content, "看看");

        form.findViewById(R.id.commit_button).performClick();

        waitForToast("发帖失败，请稍后再试");
        // The refused topic must not appear in the server's table.
        assertEquals(0, countWhere("forum_topics", "title", title));
    }

    @Test
    public void postButtonShowsOnlyOnTheForumPage() throws Exception {
        BusinessActivity screen = openForum();
        View post = screen.findViewById(R.id.ab_bar_button1);
        assertEquals(View.VISIBLE, post.getVisibility());

        screen.findViewById(R.id.tab_business).performClick();
        // The business tab hides the post button with GONE, not INVISIBLE.
        assertEquals(View.GONE, post.getVisibility());
    }

    /** Taps the forum page's post button and opens the form it starts. */
    private static PostTopicActivity openForm(BusinessActivity forum) throws Exception {
        return openFrom(forum, R.id.ab_bar_button1, PostTopicActivity.class);
    }
}
