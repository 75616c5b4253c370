/*
 * Checks the expert list reached from the home grid: a first page of five rows with photos, the
 * empty and no-network texts, pull-to-refresh, the more row that pages by five, and the kept copy
 * of the shown list used at the next opening. Server rows are replaced with setStandInExperts,
 * often with the seeded rows after expertsWithFirstNamed renames the first one. A changed first
 * name then shows whether a list came from the server or from ExpertsDataBase. Results arrive
 * asynchronously, so each check waits on the list's rows or texts before it asserts.
 */
package com.alviria.nynn.experts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.business.util.ExpertsDataBase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServers;

public class ExpertListTest extends ExpertsTestBase {

    /** The seeded experts, with the first one renamed. */
    private static String expertsWithFirstNamed(String name) throws Exception {
        // The table's JSON text is parsed, the first object's expert_name is replaced, and the
        // array is written back as text; all other rows stay as seeded.
        JSONArray rows = new JSONArray(StubServers.table("experts"));
        rows.getJSONObject(0).put("expert_name", name);
        return rows.toString();
    }

    /** The main screen after the expert list's first page was shown and left with Back. */
    private static BusinessActivity homeAfterTheFirstPage() throws Exception {
        // Opening and then leaving the first page lets the app keep the five rows shown, and the
        // next opening in the same activity reads those rows first.
        BusinessActivity home = openHome();
        openFirstPage(home);
        home.onBackPressed();
        idle();
        return home;
    }

    private static TextView more(ListView list) {
        // The more row is looked up from the list's root view rather than among the list's own
        // children.
        return (TextView) list.getRootView().findViewById(R.id.text_click_more);
    }

    @Test
    public void expertsTileShowsTheFirstFiveExpertsWithPhotos() throws Exception {
        BusinessActivity home = openHome();
        final ListView list = openFirstPage(home);

        assertEquals("王建国 | 单位：山东省农业科学院蔬菜研究所 | 职务：研究员", rowTexts(list).get(0));
        assertEquals(Arrays.asList("王建国", "李秀兰", "张志强", "陈美华", "刘德明"), names(list));
        assertEquals(View.VISIBLE, home.findViewById(R.id.expert_swipe_container).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.empty_expert).getVisibility());
        final ImageView photo = (ImageView) list.getChildAt(0).findViewById(R.id.expert_photo_image);
        waitFor("first photo", () -> photo.getDrawable() instanceof BitmapDrawable);
        // The loaded photo of the first row is expected to be a bitmap 60 pixels wide.
        assertEquals(60, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void withNoExpertsTheEmptyTextShows() throws Exception {
        // An empty JSON array makes the server answer with no experts, and the list shows the
        // empty text in place of the swipe container.
        setStandInExperts("[]");
        BusinessActivity home = openHome();
        openExperts(home);
        final TextView empty = (TextView) home.findViewById(R.id.empty_expert);
        waitFor("empty text", () -> "暂无专家信息".equals(empty.getText().toString()));

        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.expert_swipe_container).getVisibility());
    }

    @Test
    public void withNoNetworkAndNoExpertsTheNoNetworkTextShows() throws Exception {
        setStandInExperts("[]");
        BusinessActivity home = openHome();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is cleared after the home page opens but before the expert list opens, so
        // only the list's load sees no network; with no kept rows either, the empty text shows the
        // no-network message.
        shadowOf(cm).setActiveNetworkInfo(null);
        openExperts(home);
        final TextView empty = (TextView) home.findViewById(R.id.empty_expert);
        waitFor("no-network text", () -> "网络未连接，新闻加载失败".equals(empty.getText().toString()));

        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        BusinessActivity home = openHome();
        final ListView list = openFirstPage(home);
        setStandInExperts(expertsWithFirstNamed("王建国（新）"));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home.findViewById(R.id.expert_swipe_container);

        // pullDown starts the swipe container's refresh; the renamed first row proves that the
        // list was reloaded from the server and not merely redrawn.
        pullDown(swipe);
        waitFor("refreshed list", () -> "王建国（新）".equals(names(list).get(0)));

        assertEquals(5, rows(list).getCount());
        // Within three seconds of looper time the refresh indicator must be off and the finished
        // toast shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(swipe.isRefreshing());
        assertEquals("刷新完成", latestToast());
    }

    @Test
    public void moreAddsTheNextFiveUntilTheServerHasNoMore() throws Exception {
        BusinessActivity home = openHome();
        final ListView list = openFirstPage(home);

        // Each tap on more asks for the next five: 5 rows become 10, then 10 become 12 because
        // only twelve experts are seeded, and a third tap adds none and switches the more text to
        // the no-more message.
        more(list).performClick();
        waitFor("ten experts", () -> rows(list).getCount() == 10);
        assertEquals("郑国平", names(list).get(9));
        more(list).performClick();
        waitFor("all twelve experts", () -> rows(list).getCount() == 12);
        more(list).performClick();
        waitFor("no more", () -> "没有更多新闻了".equals(more(list).getText().toString()));

        assertEquals(12, rows(list).getCount());
        assertEquals("马文涛", names(list).get(11));
    }

    @Test
    public void theListShownIsKeptAndShownFirstAtTheNextOpening() throws Exception {
        BusinessActivity home = homeAfterTheFirstPage();
        // The database is opened under the same user name and must hold exactly the five rows the
        // first page showed.
        Cursor kept = new ExpertsDataBase(home, "farmer").select();
        assertEquals(5, kept.getCount());
        kept.close();
        setStandInExperts(expertsWithFirstNamed("王建国（新）"));

        final ListView again = openFirstPage(home);

        // The server now has a renamed first expert, yet the old name shows, so the reopened list
        // comes from the kept rows; only the pull-down below brings in the server's rows.
        assertEquals(Arrays.asList("王建国", "李秀兰", "张志强", "陈美华", "刘德明"), names(again));
        pullDown(home.findViewById(R.id.expert_swipe_container));
        waitFor("server's experts after a refresh", () -> "王建国（新）".equals(names(again).get(0)));
    }

    @Test
    public void moreOverTheKeptListAsksForTheKeptRowsAndFiveMore() throws Exception {
        BusinessActivity home = homeAfterTheFirstPage();

        final ListView again = openFirstPage(home);
        // With five kept rows shown, more must ask for the kept rows plus five more: ten rows in
        // all, the first unchanged and the eighth the seeded eighth expert.
        more(again).performClick();
        waitFor("ten experts", () -> rows(again).getCount() == 10);

        assertEquals("王建国", names(again).get(0));
        assertEquals("周晓峰", names(again).get(7));
    }
}
