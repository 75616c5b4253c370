/*
 * Tests registration: the register screen opened from the login screen, a full registration
 * followed by a login with the new account, refusals for missing fields, a mismatched repeat or an
 * existing account, the disclaimer page, and both back routes. openFromLogin requires that the
 * login screen finishes once the register screen opens, and fill sets all six input fields in one
 * call. After a success or a back press, the register screen finishes and restarts LoginActivity,
 * which the tests wait for.
 */
package com.alviria.nynn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.alviria.nynn.AppTestBase;
import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.settings.DisclaimerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 4: register a new account from the login screen, then log in with it. */
public class RegistTest extends AppTestBase {

    /** Opens the register screen the way the login screen's register button does. */
    private static RegistActivity openFromLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegistActivity screen = openFrom(login, R.id.regist_button, RegistActivity.class);
        // Opening the register screen closes the login screen, so going back has to start
        // LoginActivity afresh.
        assertTrue(login.isFinishing());
        return screen;
    }

    /**
     * Sets all six fields on every call, so a second fill replaces the first one's values.
     */
    private static void fill(RegistActivity screen, String account, String password, String confirm,
            String phone, String email, String nick) {
        type(screen, R.id.regist_user_name, account);
        type(screen, R.id.regist_password, password);
        type(screen, R.id.regist_password_confirm, confirm);
        type(screen, R.id.regist_phone_number, phone);
        type(screen, R.id.regist_email, email);
        type(screen, R.id.regist_nick_name, nick);
    }

    @Test
    public void aNewAccountIsRegisteredAndCanLogIn() throws Exception {
        RegistActivity screen = openFromLogin();
        // The password carries & and =, so both the registration and the later login must keep it
        // intact.
        fill(screen, "zhaoliu", "zl&20=24", "zl&20=24", "13900000001", "zl@example.com", "赵六");
        screen.findViewById(R.id.commit_button).performClick();

        // The intent that restarts LoginActivity is kept to build the login screen used next.
        Intent back = waitForStarted(screen, LoginActivity.class);
        assertEquals(screen.getString(R.string.regist_success_toast), latestToast());
        assertTrue(screen.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        type(login, R.id.login_username, "zhaoliu");
        type(login, R.id.login_password, "zl&20=24");
        login.findViewById(R.id.login_button).performClick();
        waitForStarted(login, BusinessActivity.class);
        UserStore store = waitForStoredLogin();
        assertEquals("赵六", store.getUserInfo().getNickName());
        assertEquals("13900000001", store.getUserInfo().getPhoneNumber());
    }

    @Test
    public void aMissingFieldOrADifferentRepeatIsRefused() throws Exception {
        RegistActivity screen = openFromLogin();
        // The phone is left empty, which brings the must-input toast after one idle.
        fill(screen, "sunqi", "abc", "abc", "", "sq@example.com", "");
        screen.findViewById(R.id.commit_button).performClick();
        idle();
        assertEquals(screen.getString(R.string.regist_must_input_hint), latestToast());

        // The nick name is left empty in both fills, so the second refusal comes from the
        // differing repeat alone.
        fill(screen, "sunqi", "abc", "abd", "13900000002", "sq@example.com", "");
        screen.findViewById(R.id.commit_button).performClick();
        idle();
        assertEquals(screen.getString(R.string.regist_passsword_noequal), latestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anAccountThatExistsIsRefusedByTheServer() throws Exception {
        RegistActivity screen = openFromLogin();
        // "farmer" is already on the server, so the refusal comes back as the failed toast and the
        // screen stays open.
        fill(screen, "farmer", "abc", "abc", "13900000003", "f2@example.com", "");
        screen.findViewById(R.id.commit_button).performClick();
        waitForToast(screen.getString(R.string.regist_failed_toast));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theDisclaimerLinkOpensTheDisclaimerPage() throws Exception {
        RegistActivity screen = openFromLogin();
        DisclaimerActivity page = openFrom(screen, R.id.regist_disclaimer, DisclaimerActivity.class);
        assertFalse(screen.isFinishing());
        WebView view = (WebView) page.findViewById(R.id.disclaimer_view);
        assertEquals("file:///android_asset/disclaimer.html", shadowOf(view).getLastLoadedUrl());
        // Reading the asset proves that the loaded file is bundled and holds the expected heading.
        assertTrue(new String(readAsset(page, "disclaimer.html"), "UTF-8").contains("免责声明"));
    }

    /**
     * Copies the asset through a 4096-byte buffer until read returns no more bytes, then returns
     * the collected bytes.
     */
    private static byte[] readAsset(DisclaimerActivity page, String name) throws Exception {
        java.io.InputStream in = page.getAssets().open(name);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void backFromTheRegisterScreenReturnsToTheLoginScreen() throws Exception {
        RegistActivity screen = openFromLogin();
        // The system back press and the title bar's back button each finish the screen and start
        // LoginActivity.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        waitForStarted(screen, LoginActivity.class);

        RegistActivity again = openFromLogin();
        again.findViewById(R.id.actionbar_back).performClick();
        assertTrue(again.isFinishing());
        waitForStarted(again, LoginActivity.class);
    }
}
