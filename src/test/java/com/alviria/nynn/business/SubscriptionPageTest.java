package com.alviria.nynn.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.alviria.nynn.R;
import com.alviria.nynn.business.model.SubscriptionHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 4: the subscription page lists what is not yet added; a tap adds it with a toast and the
 * home grid shows it when it is back; a long press on an added tile, confirmed, removes it.
 */
public class SubscriptionPageTest extends HomeTestBase {

    @Test
    public void aSubscriptionAddedOnItsPageShowsOnTheHomeGridAndALongPressRemovesIt() throws Exception {
        openHome();
        grid().performItemClick(null, 10, 10);
        idle();
        String[] titles = home.getResources().getStringArray(R.array.subscription_items);
        assertEquals(titles.length, offered().getCount());
        assertEquals(titles[0], titleOf(offered(), 0));

        offeredGrid().performItemClick(null, 1, 1);
        idle();
        assertEquals(home.getString(R.string.subscription_add_success, titles[1]), latestToast());
        assertEquals(titles.length - 1, offered().getCount());
        assertEquals(titles[2], titleOf(offered(), 1));

        home.onBackPressed();
        idle();
        assertEquals(12, grid().getAdapter().getCount());
        assertEquals(titles[1], titleOf(grid().getAdapter(), 11));

        // a fixed tile can't be removed; the added one can, once confirmed
        grid().getOnItemLongClickListener().onItemLongClick(grid(), null, 3, 3);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        grid().getOnItemLongClickListener().onItemLongClick(grid(), null, 11, 11);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(11, grid().getAdapter().getCount());
        for (int i = 0; i < 11; i++) {
            assertFalse(titles[1].equals(titleOf(grid().getAdapter(), i)));
        }

        // and the subscription page offers it again
        grid().performItemClick(null, 10, 10);
        idle();
        assertEquals(titles.length, offered().getCount());
    }

    private GridView offeredGrid() {
        return (GridView) home.findViewById(R.id.online_business_subscription);
    }

    private ListAdapter offered() {
        return offeredGrid().getAdapter();
    }

    private static String titleOf(ListAdapter adapter, int position) {
        return ((SubscriptionHolder) adapter.getItem(position)).sub_title;
    }
}
