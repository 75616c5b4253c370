/*
 * Exercises the login screen under Robolectric: what it shows with and without a stored login,
 * when its login button is enabled, and what a known, unknown, wrong-password or special-character
 * login leads to. logIn types both fields and clicks, and each test then waits for a started
 * screen, a toast or the stored login from AppTestBase. The last test checks that the user's
 * collects and votes on the server reach his local databases after login.
 */
package com.alviria.nynn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.alviria.nynn.AppTestBase;
import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.business.message.YnHXSDKHelper;
import com.alviria.nynn.business.util.NewsCollectDataBase;
import com.alviria.nynn.business.util.NewsVoteDataBase;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/** Jobs 1-3: the start, logging in with account and password, and the sync of collects and votes. */
public class LoginTest extends AppTestBase {

    /**
     * Builds a fully set-up LoginActivity, running its lifecycle up to resume.
     */
    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Opens the login screen and logs in with that account and password. */
    private static LoginActivity logIn(String account, String password) {
        LoginActivity screen = open();
        type(screen, R.id.login_username, account);
        type(screen, R.id.login_password, password);
        screen.findViewById(R.id.login_button).performClick();
        return screen;
    }

    @Test
    public void withoutStoredLoginTheLoginScreenShows() {
        LoginActivity screen = open();
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.login_username).isShown());
        assertTrue(screen.findViewById(R.id.login_qq).isShown());
    }

    @Test
    public void withStoredLoginTheAppGoesStraightToBusinessActivity() throws Exception {
        // loginAs stores a login first, so the screen built next finds it and hands over at once.
        loginAs("farmer", "farm123");
        LoginActivity screen = open();
        // The screen finishes during setup itself, before any input.
        assertTrue(screen.isFinishing());
        waitForStarted(screen, BusinessActivity.class);
    }

    @Test
    public void theLoginButtonIsEnabledOnlyWhenBothFieldsAreFilled() {
        LoginActivity screen = open();
        Button login = (Button) screen.findViewById(R.id.login_button);
        assertFalse(login.isEnabled());
        type(screen, R.id.login_username, "farmer");
        assertFalse(login.isEnabled());
        type(screen, R.id.login_password, "farm123");
        assertTrue(login.isEnabled());
        // Blank spaces count as empty: with an account of only spaces the button is disabled
        // again.
        type(screen, R.id.login_username, "  ");
        assertFalse(login.isEnabled());
    }

    @Test
    public void aKnownAccountOpensBusinessActivityAndIsStored() throws Exception {
        LoginActivity screen = logIn("farmer", "farm123");

        waitForStarted(screen, BusinessActivity.class);
        // waitForStoredLogin polls until the UserStore holds the login, since it is saved after
        // the server's answer.
        User user = waitForStoredLogin().getUserInfo();
        assertEquals("1", user.getUserId());
        assertEquals("farmer", user.getUserName());
        assertEquals("老张", user.getNickName());
        assertEquals("13800000001", user.getPhoneNumber());
        // The login screen closes only after BusinessActivity has started, so this is a wait and
        // not an assert.
        waitFor("the login screen to close", screen::isFinishing);
        // the chat contacts' three entries are set up
        assertEquals(3, YnHXSDKHelper.getInstance().getContactList().size());
    }

    @Test
    public void anUnknownAccountOrAWrongPasswordIsRefusedAndTheScreenStays() throws Exception {
        LoginActivity unknown = logIn("nobody", "farm123");
        waitForToast("没有该账户信息");
        assertFalse(unknown.isFinishing());
        // A refused login leaves no login state in the UserStore.
        assertFalse(new UserStore(unknown).hasLoginState());

        // Clears the first toast so the next waitForToast cannot match the earlier one.
        ShadowToast.reset();
        LoginActivity wrong = logIn("farmer", "wrong");
        waitForToast("没有该账户信息");
        assertFalse(wrong.isFinishing());
        assertFalse(new UserStore(wrong).hasLoginState());
    }

    @Test
    public void aPasswordWithAmpersandAndEqualsSignsLogsIn() throws Exception {
        // an account on the server whose password is "a&b=c"
        assertTrue(BusinessUtil.getStateAction(BaseURL.Base_Url + BaseURL.Reg_Request,
                "account=amper&password=" + URLEncoder.encode("a&b=c", "UTF-8")
                        + "&phoneNumber=13900000021&email=amper@example.com"));
        // The password is typed raw, so this login passes only if the request keeps & and = inside
        // the password value.
        LoginActivity screen = logIn("amper", "a&b=c");

        waitForStarted(screen, BusinessActivity.class);
        assertEquals("amper", waitForStoredLogin().getUserInfo().getUserName());
    }

    @Test
    public void afterLoginTheUsersCollectedAndVotedNewsAreInHisDatabases() throws Exception {
        LoginActivity screen = logIn("grower", "grow456");

        // Both databases are opened under user id 2, the id these tests give to grower.
        final NewsCollectDataBase collects = new NewsCollectDataBase(screen, "2");
        final NewsVoteDataBase votes = new NewsVoteDataBase(screen, "2");
        waitFor("the synced collects and votes", new Condition() {
            public boolean holds() {
                return collects.isCollect("2") && votes.isVoted("1") && votes.isVoted("3");
            }
        });
        // These negative checks show that only the user's own marks were copied: news 2 is
        // collected but 1 is not, and 1 and 3 are voted but 2 is not.
        assertFalse(collects.isCollect("1"));
        assertFalse(votes.isVoted("2"));
    }
}
