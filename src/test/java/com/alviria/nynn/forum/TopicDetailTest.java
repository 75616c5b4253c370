package com.alviria.nynn.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.util.BaseURL;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;
import java.util.List;

/**
 * Jobs 3 to 6 on a topic opened from the forum page as farmer (老张, id 1): the topic first as the
 * starter, then its replies ten at a time and the read counter raised (topic 12, twelve seeded
 * replies); a reply through a row's reply button (topic 11); reports of the topic and of a reply
 * (topic 11); collect and uncollect (topic 10).
 */
public class TopicDetailTest extends ForumTestBase {

    /** List positions: the header (title, comments/reads) is 0, the topic 1, reply n is n + 1. */
    private static final int TOPIC = 1;

    @Test
    public void topicComesFirstThenItsRepliesTenAtATimeAndItsReadsGoUp() throws Exception {
        BusinessActivity forum = openForum();
        // The reads are captured before the topic opens, because opening it is what raises the
        // counter.
        int reads = row("forum_topics", "forumid", "12").getInt("browsetimes");
        TopicDetailActivity detail = openTopic(forum, rowOf("12"));
        final ListView list = replyList(detail);
        // 11 entries are the topic plus the first page of ten replies.
        waitForEntries(list, 11);

        assertEquals("楼主", rowText(list, TOPIC, R.id.floor));
        assertEquals("菜园小王", rowText(list, TOPIC, R.id.user_name));
        // the writer's avatar comes as a full address on the server
        assertEquals(BaseURL.Base_Url + "/upload/avatar/avatar_4.png", detail.getIntent().getStringExtra("avatar"));
        assertEquals(row("forum_topics", "forumid", "12").getString("body"),
                rowText(list, TOPIC, R.id.news_comment_content));
        // Floors count from 1 at position 2, so TOPIC + 10 is the tenth reply, the last one on the
        // first page.
        assertEquals("1楼", rowText(list, TOPIC + 1, R.id.floor));
        assertEquals("加强通风，上午放风一小时湿度就降下来了。", rowText(list, TOPIC + 1, R.id.news_comment_content));
        assertEquals("10楼", rowText(list, TOPIC + 10, R.id.floor));

        scrollToEnd(list);
        int replies = countWhere("forum_replies", "forumid", "12");
        // With 12 replies this waits for 13 entries, and the last floor reads "12楼" at position
        // 13.
        waitForEntries(list, 1 + replies);
        assertEquals(replies + "楼", rowText(list, TOPIC + replies, R.id.floor));
        // The footer disappears once every reply is loaded.
        assertEquals(0, list.getFooterViewsCount());

        // the server counted the read, and the header shows it
        assertEquals(reads + 1, row("forum_topics", "forumid", "12").getInt("browsetimes"));
        // The header at position 0 shows replies/reads; for example, 12 replies and 30 earlier
        // reads give "12/31".
        assertEquals(replies + "/" + (reads + 1), rowText(list, 0, R.id.topic_read_comment));
    }

    @Test
    public void replyButtonFillsTheHeadAndSendStoresTheReply() throws Exception {
        TopicDetailActivity detail = openTopic(openForum(), rowOf("11"));
        final ListView list = replyList(detail);
        int replies = countWhere("forum_replies", "forumid", "11");
        // Every reply is loaded first; the final check relies on the new reply being appended
        // after the last page.
        waitForEntries(list, 1 + replies);
        final EditText box = (EditText) detail.findViewById(R.id.edit_text_comment);

        // rowView lays the list out, so the first reply's row exists as a child and its button can
        // be clicked.
        rowView(list, TOPIC + 1).findViewById(R.id.button_reply).performClick();
        // The reply button prefills a head naming floor 1 and its writer, ending in a newline.
        // append keeps that head in front of the typed text.
        assertEquals("回复1楼 老张:\n", box.getText().toString());
        box.append("菠菜是哪个品种？");
        detail.findViewById(R.id.btn_send_comment).performClick();

        waitForToast("评论成功");
        // On success the box is cleared.
        assertEquals("", box.getText().toString());
        // hasReply matches the full text, head included, stored under user id 1.
        assertTrue(hasReply("11", "回复1楼 老张:\n菠菜是哪个品种？"));
        // every page was shown, so the new reply is fetched and shown last
        waitForEntries(list, 2 + replies);
        // The new reply comes right after the previous last reply, at position TOPIC + replies +
        // 1.
        assertEquals("回复1楼 老张:\n菠菜是哪个品种？", rowText(list, TOPIC + replies + 1, R.id.news_comment_content));
    }

    @Test
    public void replyTheServerRefusesKeepsItsText() throws Exception {
        BusinessActivity forum = openForum();
        becomeAStranger();
        TopicDetailActivity detail = openTopic(forum, rowOf("11"));
        EditText box = (EditText) detail.findViewById(R.id.edit_text_comment);
        Button send = (Button) detail.findViewById(R.id.btn_send_comment);

        // Send is disabled while the box is empty.
        assertTrue(!send.isEnabled());
        box.setText("路过");
        send.performClick();

        waitForToast("评论失败，请稍后再试");
        // After the refusal the typed text is still in the box.
        assertEquals("路过", box.getText().toString());
        assertTrue(!hasReply("11", "路过"));
    }

    @Test
    public void reportsOfTheTopicAndOfAReplyAreCountedWithAToast() throws Exception {
        TopicDetailActivity detail = openTopic(openForum(), rowOf("11"));
        ListView list = replyList(detail);
        waitForEntries(list, 1 + countWhere("forum_replies", "forumid", "11"));
        final int topicReports = row("forum_topics", "forumid", "11").getInt("reports");
        final String replyId = firstReplyId("11");
        // A reply's report counter is kept in its replytimes field.
        final int replyReports = row("forum_replies", "replyid", replyId).getInt("replytimes");

        rowView(list, TOPIC).findViewById(R.id.button_report).performClick();
        // The wait covers the server's counter, not just the toast, so a toast shown without a
        // stored report fails.
        waitFor("the topic's report counted", new Condition() {
            public boolean holds() throws Exception {
                return row("forum_topics", "forumid", "11").getInt("reports") == topicReports + 1;
            }
        });
        waitForToast("举报成功");

        rowView(list, TOPIC + 1).findViewById(R.id.button_report).performClick();
        waitFor("the reply's report counted", new Condition() {
            public boolean holds() throws Exception {
                return row("forum_replies", "replyid", replyId).getInt("replytimes") == replyReports + 1;
            }
        });
        waitForToast("举报成功");
        // Reporting the reply must leave the topic's counter at one extra report.
        assertEquals(topicReports + 1, row("forum_topics", "forumid", "11").getInt("reports"));
    }

    @Test
    public void collectFlipsAtOnceAndAgreesWithTheServerAfterTheDelay() throws Exception {
        TopicDetailActivity detail = openTopic(openForum(), rowOf("10"));
        // Exactly one entry, so topic 10 is expected to have no replies.
        waitForEntries(replyList(detail), 1);
        final ImageView collect = (ImageView) detail.findViewById(R.id.ab_bar_button1);
        // The initial icon, set from the server, must show the topic as not collected.
        waitForIcon(collect, R.drawable.ic_favorite);

        // The first call collects and the second uncollects, so the server ends where it started.
        tapAndAwaitTheServer(collect, R.drawable.ic_favorite_collected, true);
        tapAndAwaitTheServer(collect, R.drawable.ic_favorite, false);
    }

    /**
     * Taps the collect button: its icon changes at once; after the delay the server holds the
     * collect (or not) and the icon, reset from the server's answer, stays.
     */
    private static void tapAndAwaitTheServer(ImageView collect, int icon, final boolean collected) throws Exception {
        collect.performClick();
        // The icon changes on the click itself, before any server answer.
        assertEquals(icon, iconOf(collect));
        // Advancing the main looper by 600 ms lets the delayed request to the server go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(collected ? "the collect stored" : "the collect removed", new Condition() {
            public boolean holds() throws Exception {
                return isCollected("10") == collected;
            }
        });
        // The icon is reset from the server's answer, so it must still match once the server
        // agrees.
        waitForIcon(collect, icon);
    }

    private static ListView replyList(TopicDetailActivity detail) {
        return (ListView) detail.findViewById(R.id.news_content);
    }

    /** The forum page's row of that topic (newest first). */
    private static int rowOf(String forumId) throws Exception {
        // The index in the newest-first list is the topic's row on the forum page; a missing topic
        // fails the test.
        List<JSONObject> topics = topicsNewestFirst();
        for (int i = 0; i < topics.size(); i++) {
            if (forumId.equals(topics.get(i).getString("forumid"))) return i;
        }
        throw new AssertionError("no topic " + forumId);
    }

    /** Waits until the list holds that many entries (the topic and its replies). */
    private static void waitForEntries(final ListView list, final int entries) throws Exception {
        waitFor(entries + " entries", new Condition() {
            public boolean holds() {
                return topicCount(list) == entries;
            }
        });
    }

    /** The row at that list position as shown, brought on screen first. */
    private static View rowView(ListView list, int position) {
        // setSelection scrolls the row into view; measuring and laying out at the current size
        // creates its child view.
        list.setSelection(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Children are indexed from the first visible position, not from the adapter start.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String firstReplyId(String forumId) throws Exception {
        // The reply with the smallest replyid counts as the first one. With no replies the result
        // is the string of Integer.MAX_VALUE.
        int first = Integer.MAX_VALUE;
        for (JSONObject reply : table("forum_replies")) {
            if (forumId.equals(reply.getString("forumid"))) first = Math.min(first, reply.getInt("replyid"));
        }
        return String.valueOf(first);
    }

    private static boolean hasReply(String forumId, String body) throws Exception {
        for (JSONObject reply : table("forum_replies")) {
            // A reply counts only if it has this topic, this exact body and user id 1.
            if (forumId.equals(reply.getString("forumid")) && body.equals(reply.getString("body"))
                    && "1".equals(reply.getString("userid"))) {
                return true;
            }
        }
        return false;
    }

    private static boolean isCollected(String forumId) throws Exception {
        for (JSONObject collect : table("forum_collects")) {
            // A collect counts only when it is user 1's collect of this topic.
            if (forumId.equals(collect.getString("forumid")) && "1".equals(collect.getString("userid"))) {
                return true;
            }
        }
        return false;
    }

    private static int iconOf(ImageView view) {
        // Robolectric's shadow gives the resource id the drawable was loaded from, so icons are
        // compared by id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void waitForIcon(final ImageView view, final int icon) throws Exception {
        waitFor("icon " + icon, new Condition() {
            public boolean holds() {
                return iconOf(view) == icon;
            }
        });
    }
}
