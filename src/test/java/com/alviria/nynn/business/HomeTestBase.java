package com.alviria.nynn.business;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alviria.nynn.AppTestBase;
import com.alviria.nynn.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

/** Opens the home page as the seeded user farmer and reads its views. */
public abstract class HomeTestBase extends AppTestBase {

    protected ActivityController<BusinessActivity> controller;
    protected BusinessActivity home;

    /** Logs in as farmer and opens BusinessActivity, waiting until the banner has its answer. */
    protected BusinessActivity openHome() throws Exception {
        loginAs("farmer", "farm123");
        controller = Robolectric.buildActivity(BusinessActivity.class).setup();
        home = controller.get();
        waitFor("the banner's answer", new Condition() {
            public boolean holds() {
                return pager().getVisibility() == View.VISIBLE
                        || !home.getString(R.string.news_loading_text).equals(emptyText().getText().toString());
            }
        });
        layout();
        return home;
    }

    /**
     * Opens the home page once, so that it keeps the server's head news, and again while the
     * server has none.
     */
    protected BusinessActivity openHomeWithCachedHeadNewsOnly() throws Exception {
        openHome();
        controller.pause().stop().destroy();
        String taken = StubServers.takeOut("news", "news_category", "6");
        try {
            return openHome();
        } finally {
            StubServers.putBack("news", taken);
        }
    }

    /** Lets the frames due run (layout of what changed). */
    protected static void layout() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    protected ViewPager pager() {
        return (ViewPager) home.findViewById(R.id.lasted_news_screen);
    }

    protected TextView emptyText() {
        return (TextView) home.findViewById(R.id.empty_viewpagger);
    }

    protected GridView grid() {
        return (GridView) home.findViewById(R.id.business_subscription);
    }

    /** The page of the banner at the pager's current item (as the pager's own record of its pages says). */
    protected View currentPage() throws Exception {
        ViewPager pager = pager();
        // a new current item gets its page on the pager's next measure
        pager.forceLayout();
        pager.measure(View.MeasureSpec.makeMeasureSpec(pager.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pager.getHeight(), View.MeasureSpec.EXACTLY));
        pager.layout(pager.getLeft(), pager.getTop(), pager.getRight(), pager.getBottom());
        Method infoForChild = ViewPager.class.getDeclaredMethod("infoForChild", View.class);
        infoForChild.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            Object info = infoForChild.invoke(pager, child);
            if (info == null) continue;
            Field position = info.getClass().getDeclaredField("position");
            position.setAccessible(true);
            if (position.getInt(info) == pager.getCurrentItem()) return child;
        }
        return null;
    }

    /** The title of a banner page. */
    protected static String titleOf(View page) {
        return ((TextView) page.findViewById(R.id.news_feed_tip)).getText().toString();
    }
}
