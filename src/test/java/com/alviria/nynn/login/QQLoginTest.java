/*
 * Tests QQ login from the login screen: with QQ missing, a download page opens; with QQ installed,
 * the openid built from the device's ANDROID_ID either logs straight in or leads to
 * InfoCompleteActivity to complete and bind an account. installQQ and setDevice prepare the shadow
 * package manager and the secure settings before clickQQ builds the screen and clicks. boundUser
 * reads the stub server's qqlogins table to check which user an openid was bound to, if any.
 */
package com.alviria.nynn.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.alviria.nynn.AppTestBase;
import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServers;

/** Job 6: QQ login. The QQ stand-in reports the openid "qq-" + this device's ANDROID_ID. */
public class QQLoginTest extends AppTestBase {

    /**
     * Registers the QQ package in the shadow package manager, so the login screen sees QQ as
     * installed; without it the click opens the download page.
     */
    private static void installQQ() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
    }

    /**
     * The ANDROID_ID set here decides the openid: "bound-device" gives one the server already
     * binds to user 3, and each "new-device-N" gives a fresh one.
     */
    private static void setDevice(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, androidId);
    }

    private static LoginActivity clickQQ() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_qq).performClick();
        return login;
    }

    @Test
    public void withoutTheQQAppTheDownloadPageOpens() {
        LoginActivity login = clickQQ();
        // Runs the main looper's queued tasks so the started intent is recorded before it is read.
        idle();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://im.qq.com/mobileqq", intent.getDataString());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aBoundOpenidLogsStraightIn() throws Exception {
        installQQ();
        setDevice("bound-device");
        LoginActivity login = clickQQ();

        waitForStarted(login, BusinessActivity.class);
        UserStore store = waitForStoredLogin();
        assertEquals("qquser", store.getUserInfo().getUserName());
        assertEquals("3", store.getUserInfo().getUserId());
        waitFor("the login screen to close", login::isFinishing);
    }

    @Test
    public void aNewOpenidCompletesItsInfoIsBoundAndLogsIn() throws Exception {
        installQQ();
        setDevice("new-device-1");
        LoginActivity login = clickQQ();

        // waitForStarted returns the started intent, whose KEY_UID extra carries the openid, "qq-"
        // plus the device id.
        Intent intent = waitForStarted(login, InfoCompleteActivity.class);
        assertEquals("qq-new-device-1", intent.getStringExtra(InfoCompleteActivity.KEY_UID));
        assertTrue(login.isFinishing());

        // The info screen is built from that same intent so it receives the openid.
        final InfoCompleteActivity screen = Robolectric.buildActivity(InfoCompleteActivity.class, intent)
                .setup().get();
        type(screen, R.id.regist_user_name, "qqnew1");
        type(screen, R.id.regist_phone_number, "13900000011");
        screen.findViewById(R.id.commit_button).performClick();
        // With no email typed, the must-input toast shows after one idle and the screen stays
        // open.
        idle();
        assertEquals(screen.getString(R.string.regist_must_input_hint), latestToast());
        assertFalse(screen.isFinishing());

        type(screen, R.id.regist_email, "qqnew1@example.com");
        type(screen, R.id.regist_nick_name, "新农人");
        screen.findViewById(R.id.commit_button).performClick();

        waitForStarted(screen, BusinessActivity.class);
        UserStore store = waitForStoredLogin();
        assertEquals("qqnew1", store.getUserInfo().getUserName());
        assertEquals("新农人", store.getUserInfo().getNickName());
        waitFor("the info screen to close", screen::isFinishing);
        // The qqlogins table now binds the openid to the id of the newly stored user.
        assertEquals(store.getUserInfo().getUserId(), boundUser("qq-new-device-1"));
    }

    @Test
    public void bindingAnAccountThatExistsFails() throws Exception {
        installQQ();
        setDevice("new-device-2");
        Intent intent = waitForStarted(clickQQ(), InfoCompleteActivity.class);
        final InfoCompleteActivity screen = Robolectric.buildActivity(InfoCompleteActivity.class, intent)
                .setup().get();
        // "farmer" already exists on the server, so binding it to the new openid is refused.
        type(screen, R.id.regist_user_name, "farmer");
        type(screen, R.id.regist_phone_number, "13900000012");
        type(screen, R.id.regist_email, "x@example.com");
        screen.findViewById(R.id.commit_button).performClick();
        waitForToast(screen.getString(R.string.bind_account_failed_toast));
        assertFalse(screen.isFinishing());
        // A failed bind leaves no qqlogins row for this openid.
        assertEquals(null, boundUser("qq-new-device-2"));
    }

    /** The user id the stand-in server bound to the openid, or null. */
    private static String boundUser(String openId) throws Exception {
        // Scans the table's JSON rows in order and returns the userid of the first row with this
        // openid; without a match it falls through to null.
        JSONArray rows = new JSONArray(StubServers.table("qqlogins"));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (openId.equals(row.getString("openid"))) {
                return row.getString("userid");
            }
        }
        return null;
    }
}
