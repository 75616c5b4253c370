/*
 * Drives the feedback screen, reached from the settings tab with a fresh account per test, and
 * checks both the toasts it shows and the rows the stub server keeps in its feedback table.
 * Refused input must leave the screen open and the table's row count unchanged. Accepted input
 * must close the screen and store the sender's user id and the body exactly as typed, including
 * characters that have a special meaning in form-encoded bodies.
 */
package com.alviria.nynn.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.login.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubserver.StubServers;

/** Job 4: feedback. */
public class FeedbackTest extends SettingsTestBase {

    private static FeedbackActivity openFromSettings() throws Exception {
        BusinessActivity main = openSettingsTab();
        return openFrom(main, R.id.feedback_setting, FeedbackActivity.class);
    }

    private static void send(FeedbackActivity screen, String email, String content) {
        type(screen, R.id.feedback_email, email);
        type(screen, R.id.feedback_content, content);
        // Fails the test early if the send button is hidden, so the test never clicks a button a
        // user could not see.
        assertTrue(screen.findViewById(R.id.action_button).isShown());
        screen.findViewById(R.id.action_button).performClick();
    }

    private static int feedbackCount() throws Exception {
        // Counts every row of the stub server's feedback table, parsed from its JSON array text,
        // as a before-and-after check.
        return new JSONArray(StubServers.table("feedback")).length();
    }

    @Test
    public void anEmptyEmailEmptyContentOrMalformedEmailIsRefused() throws Exception {
        newUser("pw1");
        FeedbackActivity screen = openFromSettings();
        assertEquals(screen.getString(R.string.feedback_send),
                ((android.widget.TextView) screen.findViewById(R.id.action_button)).getText().toString());
        // Taken before any send, so the final comparison catches a refused message that still
        // reached the server.
        int before = feedbackCount();
        send(screen, "", "很好用");
        assertEquals(screen.getString(R.string.email_is_empty), latestToast());
        // Content made only of spaces is expected to be refused as empty, the same as no content
        // at all.
        send(screen, "me@example.com", "  ");
        assertEquals(screen.getString(R.string.content_is_empty), latestToast());
        // Two malformed addresses, one with no dot after the at sign and one with a space in place
        // of the at sign, must both give the same message.
        send(screen, "me@example", "很好用");
        assertEquals(screen.getString(R.string.email_not_correct), latestToast());
        send(screen, "me example.com", "很好用");
        assertEquals(screen.getString(R.string.email_not_correct), latestToast());
        // Runs pending work before checking, so a late send or finish would show up in the two
        // checks below.
        idle();
        assertFalse(screen.isFinishing());
        assertEquals(before, feedbackCount());
    }

    @Test
    public void aGoodFeedbackIsStoredOnTheServer() throws Exception {
        User user = newUser("pw1");
        FeedbackActivity screen = openFromSettings();
        send(screen, "farmer.li@example.com", "希望增加病虫害图片和价格行情");
        waitForToast(screen.getString(R.string.feedback_success_toast));
        assertTrue(screen.isFinishing());
        JSONObject row = serverRow("feedback", "email", "farmer.li@example.com");
        assertEquals(user.getUserId(), row.getString("userid"));
        assertEquals("希望增加病虫害图片和价格行情", row.getString("body"));
        // serverRow returns null when no row matches, so a lookup of an address that was never
        // sent must find nothing.
        assertNull(serverRow("feedback", "email", "nobody@example.com"));
    }

    @Test
    public void aFeedbackWithAmpersandAndEqualsSignsArrivesWhole() throws Exception {
        newUser("pw1");
        FeedbackActivity screen = openFromSettings();
        // Unencoded, the ampersand and equals sign would split a form-encoded body into extra
        // fields, so the stored body must equal the input exactly.
        send(screen, "amp.li@example.com", "价格&行情=好");
        waitForToast(screen.getString(R.string.feedback_success_toast));
        assertEquals("价格&行情=好", serverRow("feedback", "email", "amp.li@example.com").getString("body"));
    }
}
