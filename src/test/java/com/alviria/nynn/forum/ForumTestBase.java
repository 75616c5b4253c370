package com.alviria.nynn.forum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alviria.nynn.AppTestBase;
import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.login.User;
import com.alviria.nynn.login.UserStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServers;

/**
 * What the forum tests share: the forum page opened from the app's main screen as the stand-in
 * user farmer (id 1), a topic opened from it, a drag on a list, and the server's forum tables.
 * The server lives as long as the test JVM, so tests read what they expect from its tables.
 */
public abstract class ForumTestBase extends AppTestBase {

    /** The main screen, logged in as farmer, with the forum tab shown and its first page loaded. */
    protected static BusinessActivity openForum() throws Exception {
        loginAs("farmer", "farm123");
        BusinessActivity screen = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        screen.findViewById(R.id.tab_forum).performClick();
        final ListView list = topicList(screen);
        waitFor("the first page of topics", new Condition() {
            public boolean holds() {
                return list.getAdapter() != null && topicCount(list) > 0;
            }
        });
        return screen;
    }

    /** The stored login's user id becomes one the server does not know, so it refuses the user's posts. */
    protected static void becomeAStranger() {
        UserStore store = new UserStore(RuntimeEnvironment.getApplication());
        User stranger = store.getUserInfo();
        stranger.setUserId("999");
        store.setUserInfo(stranger);
    }

    protected static ListView topicList(Activity screen) {
        return (ListView) screen.findViewById(R.id.topic_list);
    }

    /** The rows of a list that hold data (no header, no footer). */
    protected static int topicCount(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The text of a view in the row of a list at that adapter position (header included). */
    protected static String rowText(ListView list, int position, int viewId) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(viewId)).getText().toString();
    }

    /** Taps the topic of the forum page at that row and opens the detail screen it starts. */
    protected static TopicDetailActivity openTopic(BusinessActivity forum, int row) throws Exception {
        ListView list = topicList(forum);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent intent = waitForStarted(forum, TopicDetailActivity.class);
        return Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
    }

    /** Drags the list up until its last row (the footer, while there is one) shows. */
    protected static void scrollToEnd(ListView list) {
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            dragUp(list);
        }
    }

    /** A finger drag up the list (its content moves up) and release, as when scrolling to its end. */
    protected static void dragUp(ListView list) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        float from = list.getHeight() - 10;
        float to = 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x,
                    from + (to - from) * i / 10, 0));
        }
        // held still before the release, so the list stops there instead of flinging on
        for (int i = 1; i <= 3; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000 + 200 * i, MotionEvent.ACTION_MOVE, x, to, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, to, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The server's table of that name. */
    protected static List<JSONObject> table(String name) throws Exception {
        JSONArray rows = new JSONArray(StubServers.table(name));
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; i < rows.length(); i++) {
            list.add(rows.getJSONObject(i));
        }
        return list;
    }

    /** The server's topics, newest first (the forum page's order). */
    protected static List<JSONObject> topicsNewestFirst() throws Exception {
        List<JSONObject> topics = table("forum_topics");
        Collections.sort(topics, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return b.optInt("forumid") - a.optInt("forumid");
            }
        });
        return topics;
    }

    /** The row of a table whose field has that value, or null. */
    protected static JSONObject row(String table, String field, String value) throws Exception {
        for (JSONObject row : table(table)) {
            if (value.equals(row.optString(field))) return row;
        }
        return null;
    }

    /** How many rows of a table have that value in that field. */
    protected static int countWhere(String table, String field, String value) throws Exception {
        int n = 0;
        for (JSONObject row : table(table)) {
            if (value.equals(row.optString(field))) n++;
        }
        return n;
    }
}
