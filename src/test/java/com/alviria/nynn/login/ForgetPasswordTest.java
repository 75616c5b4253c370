/*
 * Drives the forgot-password screen, opened from the login screen under Robolectric, and checks
 * what a commit does for a known and an unknown account. openFromLogin opens the screen through
 * the login screen's forget_password view and leaves the login screen open. Each test reads the
 * stub server's sms table to tell whether a message went out. The enabled state of the commit
 * button is checked before typing, after typing and after the server's answer.
 */
package com.alviria.nynn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.alviria.nynn.AppTestBase;
import com.alviria.nynn.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServers;

/** Job 5: forgot password, from the login screen. */
public class ForgetPasswordTest extends AppTestBase {

    /**
     * Opens the screen through AppTestBase's openFrom; unlike the register path, the login screen
     * must not finish here.
     */
    private static ForgetPasswordActivity openFromLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ForgetPasswordActivity screen = openFrom(login, R.id.forget_password, ForgetPasswordActivity.class);
        assertFalse(login.isFinishing());
        return screen;
    }

    @Test
    public void aKnownAccountGetsTheMessageAndTheButtonCountsDown() throws Exception {
        final ForgetPasswordActivity screen = openFromLogin();
        final Button button = (Button) screen.findViewById(R.id.commit_button);
        // With the account field empty the commit button starts disabled, and one typed account is
        // enough to enable it.
        assertFalse(button.isEnabled());
        type(screen, R.id.regist_user_name, "wang");
        assertTrue(button.isEnabled());
        button.performClick();

        waitForToast(screen.getString(R.string.getMessage));
        // Polls until the button's label reads 179, a value of the screen's countdown; while it
        // counts, the button stays disabled.
        waitFor("the countdown", new Condition() {
            public boolean holds() {
                return "179".equals(button.getText().toString());
            }
        });
        assertFalse(button.isEnabled());
        // the server sent the new password to the account's phone
        assertTrue(StubServers.table("sms").contains("13800000005"));
        screen.finish();
    }

    @Test
    public void anUnknownAccountGetsTryAgain() throws Exception {
        final ForgetPasswordActivity screen = openFromLogin();
        // The sms row count is taken before the click, so the later equality proves that no
        // message was sent for the unknown account.
        int sent = new JSONArray(StubServers.table("sms")).length();
        type(screen, R.id.regist_user_name, "nobody");
        screen.findViewById(R.id.commit_button).performClick();
        waitForToast(screen.getString(R.string.tryAgain));
        assertEquals(sent, new JSONArray(StubServers.table("sms")).length());
        assertTrue(screen.findViewById(R.id.commit_button).isEnabled());
    }
}
