/*
 * These tests open the change-password screen from the settings tab, type the old password, the
 * new one and its repeat, and tap the button. After each change they read the password from the
 * server's users row and from the local UserStore. Refusals are checked right after the tap
 * through the latest toast, because the screen's checks answer on the click. Accepted changes are
 * awaited with change(), which returns once the screen is finishing.
 */
package com.alviria.nynn.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.login.LoginActivity;
import com.alviria.nynn.login.User;
import com.alviria.nynn.login.UserStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 3: change password. */
public class ChangePasswordTest extends SettingsTestBase {

    private static ChangePasswordActivity openFromSettings() throws Exception {
        BusinessActivity main = openSettingsTab();
        return openFrom(main, R.id.password_setting, ChangePasswordActivity.class);
    }

    /**
     * The tap comes last, after all three fields are typed. No wait follows, so callers check the
     * outcome themselves.
     */
    private static void fill(ChangePasswordActivity screen, String origin, String next, String repeat) {
        type(screen, R.id.origin_password, origin);
        type(screen, R.id.new_password, next);
        type(screen, R.id.new_password_confirm, repeat);
        screen.findViewById(R.id.change_password_button).performClick();
    }

    /** Changes the password through the screen and waits until the screen closes. */
    private static void change(String origin, String next) throws Exception {
        final ChangePasswordActivity screen = openFromSettings();
        fill(screen, origin, next, next);
        // The screen finishes only on a successful change. A refusal would leave this wait polling
        // until it fails.
        waitFor("the screen to close", new Condition() {
            public boolean holds() {
                return screen.isFinishing();
            }
        });
    }

    private static String serverPassword(User user) throws Exception {
        return serverRow("users", "userid", user.getUserId()).getString("password");
    }

    @Test
    public void aWrongOldPasswordAnEmptyFieldAndADifferentRepeatAreRefused() throws Exception {
        User user = newUser("old-pw");
        ChangePasswordActivity screen = openFromSettings();
        // The three refusals come in order: wrong old password, empty new field, different repeat.
        // Each one overwrites the last toast, so each is checked straight after its own fill.
        fill(screen, "not-it", "new-pw", "new-pw");
        assertEquals(screen.getString(R.string.setting_password_origin_wrong), latestToast());
        fill(screen, "old-pw", "", "new-pw");
        assertEquals(screen.getString(R.string.regist_must_input_hint), latestToast());
        fill(screen, "old-pw", "new-pw", "new-pw2");
        assertEquals(screen.getString(R.string.regist_passsword_noequal), latestToast());
        // Any posted work runs first, so the screen still being open and the unchanged server
        // password are final states.
        idle();
        assertFalse(screen.isFinishing());
        assertEquals("old-pw", serverPassword(user));
    }

    @Test
    public void theNewPasswordWorksForLoginAndForASecondChange() throws Exception {
        User user = newUser("old-pw");
        change("old-pw", "new-pw1");
        assertEquals("new-pw1", serverPassword(user));
        UserStore store = new UserStore(RuntimeEnvironment.getApplication());
        // The local store keeps the new password too. The second change depends on it, since it
        // types the new one as the old one.
        assertEquals("new-pw1", store.getUserInfo().getPassword());

        // a second change asks for the new password
        change("new-pw1", "newer-pw");
        assertEquals("newer-pw", serverPassword(user));

        // logged out, the login screen takes the newest password
        store.logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_username, user.getUserName());
        type(login, R.id.login_password, "newer-pw");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(user.getUserId(), waitForStoredLogin().getUserInfo().getUserId());
    }

    @Test
    public void aNewPasswordWithAmpersandAndEqualsSignsIsStoredAsTyped() throws Exception {
        User user = newUser("old-pw");
        // Both '&' and '=' would split a form body. An exact match on the server shows the value
        // was encoded.
        change("old-pw", "n&w=pw");
        assertEquals("n&w=pw", serverPassword(user));
    }

    @Test
    public void aChangeTheServerRefusesKeepsTheScreenAndThePassword() throws Exception {
        User user = newUser("old-pw");
        // a user id the server does not know
        user.setUserId("9999");
        // The altered user is stored locally, so the screen sends id 9999 to the server.
        new UserStore(RuntimeEnvironment.getApplication()).setUserInfo(user);
        ChangePasswordActivity screen = openFromSettings();
        fill(screen, "old-pw", "new-pw", "new-pw");
        waitForToast(screen.getString(R.string.login_failed_toast));
        assertFalse(screen.isFinishing());
        // The local password stays as it was after the server refuses.
        assertEquals("old-pw", new UserStore(screen).getUserInfo().getPassword());
    }
}
