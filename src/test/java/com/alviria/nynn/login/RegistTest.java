package com.alviria.nynn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.alviria.nynn.AppTestBase;
import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.settings.DisclaimerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 4: register a new account from the login screen, then log in with it. */
public class RegistTest extends AppTestBase {

    /** Opens the register screen the way the login screen's register button does. */
    private RegistActivity openFromLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.regist_button).performClick();
        assertTrue(login.isFinishing());
        Intent intent = waitForStarted(login, RegistActivity.class);
        return Robolectric.buildActivity(RegistActivity.class, intent).setup().get();
    }

    private static void fill(RegistActivity screen, String account, String password, String confirm,
            String phone, String email, String nick) {
        set(screen, R.id.regist_user_name, account);
        set(screen, R.id.regist_password, password);
        set(screen, R.id.regist_password_confirm, confirm);
        set(screen, R.id.regist_phone_number, phone);
        set(screen, R.id.regist_email, email);
        set(screen, R.id.regist_nick_name, nick);
    }

    private static void set(RegistActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void type(LoginActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aNewAccountIsRegisteredAndCanLogIn() throws Exception {
        RegistActivity screen = openFromLogin();
        fill(screen, "zhaoliu", "pw&1=2", "pw&1=2", "13900000001", "zl@example.com", "赵六");
        screen.findViewById(R.id.commit_button).performClick();

        Intent back = waitForStarted(screen, LoginActivity.class);
        assertEquals(screen.getString(R.string.regist_success_toast), latestToast());
        assertTrue(screen.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        type(login, R.id.login_username, "zhaoliu");
        type(login, R.id.login_password, "pw&1=2");
        login.findViewById(R.id.login_button).performClick();
        waitForStarted(login, BusinessActivity.class);
        final UserStore store = new UserStore(login);
        waitFor("the stored login", new Condition() {
            public boolean holds() {
                return store.hasLoginState();
            }
        });
        assertEquals("赵六", store.getUserInfo().getNickName());
        assertEquals("13900000001", store.getUserInfo().getPhoneNumber());
    }

    @Test
    public void aMissingRequiredFieldIsRefused() throws Exception {
        RegistActivity screen = openFromLogin();
        fill(screen, "sunqi", "abc", "abc", "", "sq@example.com", "");
        screen.findViewById(R.id.commit_button).performClick();
        idle();
        assertEquals(screen.getString(R.string.regist_must_input_hint), latestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aPasswordRepeatThatDiffersIsRefused() throws Exception {
        RegistActivity screen = openFromLogin();
        fill(screen, "sunqi", "abc", "abd", "13900000002", "sq@example.com", "");
        screen.findViewById(R.id.commit_button).performClick();
        idle();
        assertEquals(screen.getString(R.string.regist_passsword_noequal), latestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anAccountThatExistsIsRefusedByTheServer() throws Exception {
        final RegistActivity screen = openFromLogin();
        fill(screen, "farmer", "abc", "abc", "13900000003", "f2@example.com", "");
        screen.findViewById(R.id.commit_button).performClick();
        waitFor("the refusal toast", new Condition() {
            public boolean holds() {
                return screen.getString(R.string.regist_failed_toast).equals(latestToast());
            }
        });
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theDisclaimerLinkOpensTheDisclaimerPage() throws Exception {
        RegistActivity screen = openFromLogin();
        screen.findViewById(R.id.regist_disclaimer).performClick();
        Intent intent = waitForStarted(screen, DisclaimerActivity.class);
        assertFalse(screen.isFinishing());

        DisclaimerActivity page = Robolectric.buildActivity(DisclaimerActivity.class, intent).setup().get();
        WebView view = (WebView) page.findViewById(R.id.disclaimer_view);
        assertEquals("file:///android_asset/disclaimer.html", shadowOf(view).getLastLoadedUrl());
        assertTrue(new String(readAsset(page, "disclaimer.html"), "UTF-8").contains("免责声明"));
    }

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
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        waitForStarted(screen, LoginActivity.class);

        RegistActivity again = openFromLogin();
        again.findViewById(R.id.actionbar_back).performClick();
        assertTrue(again.isFinishing());
        waitForStarted(again, LoginActivity.class);
    }
}
