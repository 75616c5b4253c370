package com.alviria.nynn.experts;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alviria.nynn.AppTestBase;
import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.business.adapter.ExpertAdapter;
import com.alviria.nynn.login.LoginActivity;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;

import org.junit.After;
import org.robolectric.Robolectric;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServers;

/**
 * Opens the experts page the way a user does: the login screen, the app's main screen, the
 * experts tile of the home grid. The stand-in server's experts are put back after each test.
 */
public abstract class ExpertsTestBase extends AppTestBase {

    /** The home grid's position of the experts tile. */
    static final int EXPERTS_TILE = 8;

    private static final String SEED_EXPERTS = StubServers.table("experts");

    @After
    public void restoreExperts() throws Exception {
        setStandInExperts(SEED_EXPERTS);
    }

    /** Replaces the stand-in server's experts with these rows (a JSON array). */
    static void setStandInExperts(String rows) throws Exception {
        BusinessUtil.post(BaseURL.Base_Url + "/stub_experts", "rows=" + URLEncoder.encode(rows, "UTF-8"));
    }

    /** The main screen of a logged-in farmer (account farmer, user 1). */
    static BusinessActivity openHome() throws Exception {
        return openHome("farmer", "farm123");
    }

    /** From the app's start: the login screen, logged in with that account, then the main screen. */
    static BusinessActivity openHome(String account, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username, account);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login_button).performClick();
        Intent main = waitForStarted(login, BusinessActivity.class);
        waitForStoredLogin();
        return Robolectric.buildActivity(BusinessActivity.class, main).setup().get();
    }

    /** Taps the experts tile of the home grid and returns the expert list. */
    static ListView openExperts(BusinessActivity home) throws Exception {
        final GridView grid = (GridView) home.findViewById(R.id.business_subscription);
        waitFor("home grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > EXPERTS_TILE);
        grid.performItemClick(grid.getChildAt(EXPERTS_TILE), EXPERTS_TILE, EXPERTS_TILE);
        idle();
        ListView list = (ListView) home.findViewById(R.id.expert_lit_view);
        assertNotNull("the experts page", list);
        return list;
    }

    /** Opens the expert list and waits for its first five rows. */
    static ListView openFirstPage(BusinessActivity home) throws Exception {
        final ListView list = openExperts(home);
        waitFor("five experts", () -> rows(list).getCount() == 5);
        return list;
    }

    /** The list's own rows (the foot left out). */
    static ExpertAdapter rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (ExpertAdapter) adapter;
    }

    /** Each row's name, unit and post, as the rows show them. */
    static List<String> rowTexts(ListView list) {
        ExpertAdapter adapter = rows(list);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            texts.add(text(row, R.id.expert_name) + " | " + text(row, R.id.expert_unit) + " | "
                    + text(row, R.id.expert_post));
        }
        return texts;
    }

    /** The names of the rows. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (String row : rowTexts(list)) names.add(row.substring(0, row.indexOf(" | ")));
        return names;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** A downward pull on the view, long enough to start a refresh. */
    static void pullDown(View view) {
        long t0 = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 10 * i, MotionEvent.ACTION_MOVE, 100, 20 + 60 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 100, MotionEvent.ACTION_UP, 100, 500, 0));
        idle();
    }
}
