package com.alviria.nynn.news;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alviria.nynn.AppTestBase;
import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.business.NewsCommentActivity;
import com.alviria.nynn.login.LoginActivity;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.time.Duration;

import stubserver.StubServers;

/**
 * Helpers of the news tests: the app's start as a user (the home page), its grid's tiles, the
 * news list page's rows, a news detail screen opened from a row, and the stand-in server's rows.
 */
public abstract class NewsTestBase extends AppTestBase {

    /** Home grid positions (SubscriptionManager's fixed tiles). */
    static final int TILE_DAILY_FARMING = 0; // id 1, 每日农事
    static final int TILE_MICRO_CLASS = 5; // id 2003, 微课堂
    static final int TILE_COLLECTED = 9; // id 1001, 新闻收藏

    /**
     * The app's start: the login screen, logged in with the account, opens the main screen with
     * the home grid (the login keeps the user's collected and liked news in the local databases
     * on a thread of its own).
     */
    static BusinessActivity startAs(String account, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username, account);
        type(login, R.id.login_password, password);
        BusinessActivity home = openFrom(login, R.id.login_button, BusinessActivity.class);
        waitForStoredLogin();
        idle();
        return home;
    }

    /** Taps the home grid's tile at that position. */
    static void tapTile(BusinessActivity home, int position) {
        GridView grid = (GridView) home.findViewById(R.id.business_subscription);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        idle();
    }

    /** Taps the home grid's tile and waits until its news list shows that many rows. */
    static ListView openList(BusinessActivity home, int tile, int rows) throws Exception {
        tapTile(home, tile);
        ListView list = newsList(home);
        waitForRows(list, rows);
        return list;
    }

    /** The news list page on top. */
    static ListView newsList(BusinessActivity home) {
        return (ListView) visible(home, R.id.news_lit_view);
    }

    /** The view of that id on the page on top (the pages share one container). */
    static View visible(BusinessActivity home, int id) {
        View page = null;
        for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible() && f.getView() != null && f.getView().findViewById(id) != null) {
                page = f.getView();
            }
        }
        return page == null ? null : page.findViewById(id);
    }

    /** The number of news rows the list shows (not its foot). */
    static int rows(ListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }

    /** Waits until the list shows that many news rows and lays them out. */
    static void waitForRows(final ListView list, final int count) throws Exception {
        waitFor(count + " news rows", new Condition() {
            public boolean holds() {
                return list.getAdapter() != null && rows(list) == count;
            }
        });
        layout(list);
    }

    /** The row view at the position (made by the list's adapter). */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lets the screen lay the view out again (its rows as views). */
    static void layout(View view) {
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Taps the news row at the position and opens the detail screen it starts. */
    static NewsCommentActivity openRow(BusinessActivity home, ListView list, int position) throws Exception {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        Intent intent = waitForStarted(home, NewsCommentActivity.class);
        return Robolectric.buildActivity(NewsCommentActivity.class, intent).setup().get();
    }

    /** The stand-in server's row of the news. */
    static JSONObject news(String id) throws Exception {
        return rowOf("news", "news_id", id);
    }

    static JSONObject rowOf(String table, String key, String value) throws Exception {
        JSONArray rows = new JSONArray(StubServers.table(table));
        for (int i = 0; i < rows.length(); i++) {
            if (value.equals(rows.getJSONObject(i).optString(key))) return rows.getJSONObject(i);
        }
        return null;
    }

    /** Calls one of the stand-in server's servlets as the app does (a form POST). */
    static String call(String servlet, String body) throws Exception {
        return BusinessUtil.post(BaseURL.Base_Url + "/" + servlet, body);
    }
}
