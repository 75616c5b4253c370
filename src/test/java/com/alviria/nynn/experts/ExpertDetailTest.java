/*
 * Opens an expert's detail screen the way a user reaches it, from the home grid through the expert
 * list to a tapped row, and checks its texts, styled headings, photo and follow button. The list
 * tap only records the started intent, so openExpert builds the detail activity from that intent.
 * The follow state is kept by the server: the button text is polled after each step, and the
 * expert_follows table in StubServers is read to see whether a row exists for a given user and
 * expert.
 */
package com.alviria.nynn.experts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.business.ExpertDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServers;

public class ExpertDetailTest extends ExpertsTestBase {

    /** Opens the expert list from the home grid and taps the row at that position. */
    private static ExpertDetailActivity openExpert(BusinessActivity home, int position) throws Exception {
        final ListView list = openFirstPage(home);
        // The row view is passed with its position, so the list's item-click listener gets the
        // same arguments a touch would give.
        list.performItemClick(list.getChildAt(position), position, position);
        Intent started = waitForStarted(home, ExpertDetailActivity.class);
        // Building and setting up the activity from the recorded intent gives it the extras the
        // list put in.
        return Robolectric.buildActivity(ExpertDetailActivity.class, started).setup().get();
    }

    private static Button button(ExpertDetailActivity detail) {
        return (Button) detail.findViewById(R.id.expert_attention);
    }

    private static boolean follows(String userId, String expertId) {
        // A follow row is matched on its exact JSON text, with the keys in this order and no
        // spaces, so a row written any other way would not be found.
        return StubServers.table("expert_follows").contains(
                "{\"userid\":\"" + userId + "\",\"expertid\":\"" + expertId + "\"}");
    }

    @Test
    public void aTapOnARowOpensTheExpertWithTheFollowButton() throws Exception {
        final ExpertDetailActivity detail = openExpert(openHome(), 1);
        View screen = detail.getWindow().getDecorView();

        assertEquals("李秀兰", text(screen, R.id.detail_expert_name));
        assertEquals("中国农业大学植物保护学院", text(screen, R.id.detail_expert_unit));
        assertEquals("教授", text(screen, R.id.detail_expert_post));
        assertEquals("电话：010-62731002", text(screen, R.id.detail_expert_phone));
        assertEquals("邮箱：lixl@example.com", text(screen, R.id.detail_expert_email));
        TextView longInfo = (TextView) detail.findViewById(R.id.detail_expert_long_info);
        assertEquals("主要成就：获国家科技进步二等奖1项，发表论文60余篇\n研究专长：小麦病虫害综合防治",
                longInfo.getText().toString());
        // The long info is a Spanned in which each of the two headings carries a
        // TextAppearanceSpan; the span bounds must cover just the heading text, colon included.
        Spanned spanned = (Spanned) longInfo.getText();
        TextAppearanceSpan[] titles = spanned.getSpans(0, spanned.length(), TextAppearanceSpan.class);
        assertEquals(2, titles.length);
        assertEquals("主要成就：", spanned.subSequence(spanned.getSpanStart(titles[0]), spanned.getSpanEnd(titles[0]))
                .toString());
        assertEquals("研究专长：", spanned.subSequence(spanned.getSpanStart(titles[1]), spanned.getSpanEnd(titles[1]))
                .toString());
        // The button gets its text only after the follow state has been asked of the server, so
        // the text is polled; "关注" means the logged-in user does not yet follow this expert.
        waitFor("follow state asked", () -> "关注".equals(button(detail).getText().toString()));
        final ImageView photo = (ImageView) detail.findViewById(R.id.detail_expert_photo_image);
        // The photo also loads asynchronously, and the wait ends only once the image view holds a
        // bitmap.
        waitFor("photo", () -> photo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void aFollowedExpertOffersUnfollow() throws Exception {
        // This opens the first row as the seeded user grower, who follows that expert, so the
        // button must offer unfollowing.
        final ExpertDetailActivity detail = openExpert(openHome("grower", "grow456"), 0);

        waitFor("unfollow button", () -> "取消关注".equals(button(detail).getText().toString()));
    }

    @Test
    public void followThenUnfollow() throws Exception {
        final ExpertDetailActivity detail = openExpert(openHome(), 2);
        waitFor("follow button", () -> "关注".equals(button(detail).getText().toString()));

        button(detail).performClick();
        waitFor("followed", () -> "取消关注".equals(button(detail).getText().toString()));
        assertEquals("关注成功", latestToast());
        // The follow must reach the server: a row for user 1 and expert 3 appears after following
        // and is gone again after unfollowing.
        assertTrue(follows("1", "3"));

        button(detail).performClick();
        waitFor("unfollowed", () -> "关注".equals(button(detail).getText().toString()));
        assertEquals("已取消关注", latestToast());
        assertFalse(follows("1", "3"));
    }

    @Test
    public void withoutNetworkFollowOnlySaysSo() throws Exception {
        final ExpertDetailActivity detail = openExpert(openHome(), 2);
        waitFor("follow button", () -> "关注".equals(button(detail).getText().toString()));
        ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app's connectivity check fails, so the click only shows a
        // toast and neither the button nor the server's table changes.
        shadowOf(cm).setActiveNetworkInfo(null);

        button(detail).performClick();
        // idle() runs whatever the click posted; there is no server answer to wait for here.
        idle();

        assertEquals("网络未连接", latestToast());
        assertEquals("关注", button(detail).getText().toString());
        assertFalse(follows("1", "3"));
    }
}
