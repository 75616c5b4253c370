/*
 * Drives a news row's detail screen, NewsCommentActivity, opened from the home page's lists,
 * against the stub server. open chains NewsTestBase's startAs, openList and openRow, and comments
 * waits until the detail list holds a given number of rows and lays it out. The tests check the
 * article page and read count, paged comments, sending, replying and reporting, a refused comment,
 * collect and like with their delayed server sync, and the share menu's intents. Server state is
 * read through news, rowOf and the StubServers tables, and most checks poll with waitFor because
 * the screen calls the server off the main thread.
 */
package com.alviria.nynn.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.business.NewsCommentActivity;
import com.alviria.nynn.business.util.NewsCollectDataBase;
import com.alviria.nynn.business.util.NewsVoteDataBase;
import com.alviria.nynn.settings.ShareHelper;
import com.alviria.nynn.settings.WeiboRequestActivity;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

import java.time.Duration;

/** Jobs 3 to 6: a news row's detail screen, its comments, collect and like, and share. */
public class NewsDetailTest extends NewsTestBase {

    /** Opens the home page as the user, then the tile's list, then its row at the position. */
    private static NewsCommentActivity open(String account, String password, int tile, int rows, int position)
            throws Exception {
        // Opens the tile's list, waits until it has the given number of rows, and then opens the
        // row at that position.
        BusinessActivity home = startAs(account, password);
        return openRow(home, openList(home, tile, rows), position);
    }

    /** The same from the daily-farming list (news 9, 10, 11, 19, 20). */
    private static NewsCommentActivity open(String account, String password, int position) throws Exception {
        return open(account, password, TILE_DAILY_FARMING, 5, position);
    }

    /** The detail screen's list once it holds that many rows (the article's and the comments'). */
    private static ListView comments(NewsCommentActivity screen, final int rows) throws Exception {
        // Row 0 is the article, and the comments and any loading foot follow it.
        final ListView list = (ListView) screen.findViewById(R.id.news_content);
        waitFor(rows + " rows", () -> list.getCount() == rows);
        // Lays the list out so that getChildAt returns real row views.
        layout(list);
        return list;
    }

    private static ImageView barButton(NewsCommentActivity screen, int id) {
        // The collect, like and share buttons are looked up in the action bar's custom view.
        return (ImageView) screen.getActionBar().getCustomView().findViewById(id);
    }

    private static int iconOf(ImageView view) {
        // Icons are compared by the resource id the drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Waits until the server's field of the news reads the value. */
    private static void waitForNews(final String id, final String field, final String value) throws Exception {
        // optString yields an empty string for a missing field, so the wait keeps polling instead
        // of throwing.
        waitFor("news " + id + " " + field + " = " + value, () -> value.equals(news(id).optString(field)));
    }

    /** Waits until the news' read was counted: the screen's first server calls have been made. */
    private static void settle(String id, int readsBefore) throws Exception {
        // For example, with 5 reads before, this waits for the field to read "6"; the sleep and
        // idle then let the screen's other first calls post their results.
        waitForNews(id, "news_read_count", String.valueOf(readsBefore + 1));
        Thread.sleep(300);
        idle();
    }

    @Test
    public void rowOpensItsArticleCountsTheReadAndShowsTheUsersMarks() throws Exception {
        // The read count is taken before opening, since opening the row adds one.
        int reads = news("3").optInt("news_read_count");
        // news 3, from farmer's collected news
        NewsCommentActivity screen = open("farmer", "farm123", TILE_COLLECTED, 2, 0);
        settle("3", reads);
        // farmer collected news 3 and did not like it
        waitFor("the collected mark", () -> iconOf(barButton(screen, R.id.ab_bar_button1)) == R.drawable.ic_favorite_collected);
        assertEquals(R.drawable.ic_vote, iconOf(barButton(screen, R.id.ab_bar_button2)));

        // row 0 loads the article page of this news from the server
        ListView list = comments(screen, 1); // the article's row: news 3 has no comments
        // The article's WebView sits in the first laid-out child.
        WebView page = (WebView) list.getChildAt(0).findViewById(R.id.news_webview);
        String url = BaseURL.Base_Url + "/QueryNewsByNewsIdServlet?newsid=3";
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // Fetches the same URL directly to check that the server serves this news' article page.
        String html = new String(BusinessUtil.get(url), "UTF-8");
        assertTrue(html, html.contains("<h1>高标准农田建设再提速</h1>"));
        // The list stays hidden until the page finishes; the test fires onPageFinished by hand
        // through the shadow's WebViewClient.
        assertEquals(View.INVISIBLE, list.getVisibility());
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.news_loading).getVisibility());
    }

    @Test
    public void commentsComeTenAtATimeAndMoreAtTheEnd() throws Exception {
        NewsCommentActivity screen = open("farmer", "farm123", 0);
        // the article's row, ten comments, and the loading foot
        final ListView list = comments(screen, 12);
        // Builds the first comment's row straight from the adapter; position 0 is the article.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("老张", text(first, R.id.user_name));
        assertEquals("1楼", text(first, R.id.floor));
        assertEquals("2026-12-16 09:00", text(first, R.id.date_time));
        assertEquals("讲得很实用，收藏了。", text(first, R.id.news_comment_content));

        // Selecting the last row and reporting an idle scroll makes the screen load the next page:
        // the 12 rows, the article, ten comments and the foot, become 13, the article and twelve
        // comments, and the foot goes away.
        list.setSelection(list.getCount() - 1);
        layout(list);
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // the last two, and no foot any more
        waitFor("twelve comments", () -> list.getCount() == 13 && list.getFooterViewsCount() == 0);
        assertEquals("12楼", text(list.getAdapter().getView(12, null, list), R.id.floor));
    }

    @Test
    public void sendReplyAndReportAComment() throws Exception {
        NewsCommentActivity screen = open("farmer", "farm123", 1); // news 10, two comments
        final ListView list = comments(screen, 3); // two comments
        EditText edit = (EditText) screen.findViewById(R.id.edit_text_comment);
        Button send = (Button) screen.findViewById(R.id.btn_send_comment);

        // send is enabled only with text
        assertFalse(send.isEnabled());
        // Text of only spaces keeps send disabled.
        edit.setText("   ");
        assertFalse(send.isEnabled());
        edit.setText("盖草苫的时间很关键");
        assertTrue(send.isEnabled());
        send.performClick();
        // Two comments plus the article made 3 rows, so the sent comment makes 4.
        waitFor("the sent comment", () -> list.getCount() == 4);
        assertEquals(screen.getString(R.string.comment_success_toast), latestToast());
        assertEquals("", edit.getText().toString());
        View sent = list.getAdapter().getView(3, null, list);
        assertEquals("盖草苫的时间很关键", text(sent, R.id.news_comment_content));
        // The floor number continues after the two existing comments.
        assertEquals("3楼", text(sent, R.id.floor));
        assertEquals("老张", text(sent, R.id.user_name));
        // rowOf finds the stub server's row whose field has the value, or gives null.
        JSONObject stored = rowOf("newsreplies", "body", "盖草苫的时间很关键");
        assertEquals("10", stored.getString("newsid"));
        assertEquals("1", stored.getString("userid"));

        // reply fills the head, and sends it as a comment
        layout(list);
        // Child 1 is the first comment; its reply button fills the edit box with the floor and
        // commenter's name as a head.
        list.getChildAt(1).findViewById(R.id.button_reply).performClick();
        assertEquals("回复1楼 菜园小王:\n", edit.getText().toString());
        edit.append("谢谢指点");
        send.performClick();
        waitFor("the reply", () -> list.getCount() == 5);
        assertNotNull(rowOf("newsreplies", "body", "回复1楼 菜园小王:\n谢谢指点"));

        // report sends the comment's report, with its toast
        String reported = rowOf("newsreplies", "body", "草苫要早盖晚揭。").getString("newsreplyid");
        layout(list);
        // The list is laid out again because two sends added rows since the last layout.
        list.getChildAt(2).findViewById(R.id.button_report).performClick();
        waitFor("the report toast", () -> screen.getString(R.string.report_news_comment_success).equals(latestToast()));
        // A report raises the comment's replytimes from none to 1.
        assertEquals("1", rowOf("newsreplies", "newsreplyid", reported).getString("replytimes"));
    }

    @Test
    public void aCommentTheServerRefusesSaysSoAndKeepsTheText() throws Exception {
        NewsCommentActivity screen = open("qquser", "qq-7f3a91", 4); // news 20, no comments
        final ListView list = comments(screen, 1); // no comments
        EditText edit = (EditText) screen.findViewById(R.id.edit_text_comment);
        edit.setText("这个品种在北方能种吗");
        // the server no longer knows the account
        String taken = StubServers.takeOut("users", "userid", "3");
        try {
            screen.findViewById(R.id.btn_send_comment).performClick();
            waitFor("the failure toast", () -> screen.getString(R.string.comment_failed_toast).equals(latestToast()));
        } finally {
            StubServers.putBack("users", taken);
        }
        // On refusal the typed text stays, no row is added, and nothing reaches the server's
        // replies.
        assertEquals("这个品种在北方能种吗", edit.getText().toString());
        assertEquals(1, list.getCount());
        assertNull(rowOf("newsreplies", "body", "这个品种在北方能种吗"));
    }

    @Test
    public void collectAndLikeFlipAtOnceAndTheServerFollows() throws Exception {
        int reads = news("11").optInt("news_read_count");
        int collects = news("11").getInt("news_collect_count");
        int likes = news("11").getInt("news_thumbs_count");
        // The sync is checked against the counts taken before opening: each rises by one after the
        // first tap and returns after the second.
        NewsCommentActivity screen = open("grower", "grow456", 2); // news 11, neither collected nor liked
        settle("11", reads);
        ImageView collect = barButton(screen, R.id.ab_bar_button1);
        ImageView like = barButton(screen, R.id.ab_bar_button2);
        assertEquals(R.drawable.ic_favorite, iconOf(collect));

        tapBoth(collect, like, true, collects + 1, likes + 1);
        assertEquals("2", rowOf("collects", "newsid", "11").getString("userid"));
        assertEquals("2", rowOf("votes", "newsid", "11").getString("userid"));
        // After a further wait, the collected icon remains, now as read back from the server.
        Thread.sleep(200);
        idle();
        assertEquals(R.drawable.ic_favorite_collected, iconOf(collect)); // the server's state, read back

        // a second tap undoes it
        tapBoth(collect, like, false, collects, likes);
        assertNull(rowOf("collects", "newsid", "11"));
        assertNull(rowOf("votes", "newsid", "11"));
    }

    /**
     * Taps grower's collect and like of news 11: both buttons and the local databases flip at
     * once, the server only after the short delay, and then its counts read as given.
     */
    private static void tapBoth(ImageView collect, ImageView like, boolean on, int collects, int likes)
            throws Exception {
        // A snapshot of the collects table before the taps, to prove that nothing reached the
        // server before the delay.
        String before = StubServers.table("collects");
        collect.performClick();
        like.performClick();
        assertEquals(on ? R.drawable.ic_favorite_collected : R.drawable.ic_favorite, iconOf(collect));
        assertEquals(on ? R.drawable.ic_vote_colleted : R.drawable.ic_vote, iconOf(like));
        assertEquals(on, new NewsCollectDataBase(RuntimeEnvironment.getApplication(), "2").isCollect("11"));
        assertEquals(on, new NewsVoteDataBase(RuntimeEnvironment.getApplication(), "2").isVoted("11"));
        assertEquals(before, StubServers.table("collects")); // not before the short delay
        // Moves the main looper's clock on 500 ms so the screen's delayed server calls run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitForNews("11", "news_collect_count", String.valueOf(collects));
        waitForNews("11", "news_thumbs_count", String.valueOf(likes));
    }

    @Test
    public void shareMenuSendsTheLinkAndCountsTheShare() throws Exception {
        int shares = news("19").optInt("news_share_count");
        NewsCommentActivity screen = open("farmer", "farm123", 3); // news 19
        // The third bar button opens the share menu and counts one share on the server.
        barButton(screen, R.id.ab_bar_button3).performClick();
        waitForNews("19", "news_share_count", String.valueOf(shares + 1));
        // The menu is a PopupWindow, found through the shadow application as the latest one shown.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        View choices = menu.getContentView();
        String link = BaseURL.Base_Url + "/QueryNewsByNewsIdServlet?newsid=19";

        choices.findViewById(R.id.send_sms).performClick();
        // getNextStartedActivity takes the started intents in order, so each click's intent is
        // read right after that click.
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").endsWith("\n" + link));

        choices.findViewById(R.id.send_qq).performClick();
        Intent qq = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareHelper.QQ_PACKAGE, qq.getPackage());
        assertTrue(qq.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        choices.findViewById(R.id.send_weixin).performClick();
        Intent weixin = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareHelper.WEIXIN_PACKAGE, weixin.getPackage());
        assertTrue(weixin.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));

        choices.findViewById(R.id.send_weibo).performClick();
        Intent weibo = shadowOf(screen).getNextStartedActivity();
        assertEquals(WeiboRequestActivity.class.getName(), weibo.getComponent().getClassName());
        assertTrue(weibo.getStringExtra("content").endsWith(link));
        // Builds the Weibo request screen from the share intent; after idle it shows the answer as
        // a toast and finishes.
        WeiboRequestActivity request = Robolectric.buildActivity(WeiboRequestActivity.class, weibo).setup().get();
        idle();
        assertEquals("ok", latestToast()); // the Weibo stand-in's answer
        assertTrue(request.isFinishing());
    }
}
