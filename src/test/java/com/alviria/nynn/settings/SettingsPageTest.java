/*
 * Checks the settings tab of the main screen. It covers the header for a seeded account and for a
 * fresh account without a nick, the screen each row starts, the persistence of the auto-update
 * checkbox through Settings, and both answers to the logout dialog. Seeded accounts are only read
 * here, while every change goes through a fresh account from newUser. Avatar checks compare bitmap
 * widths, because the server's picture and the default picture differ in size.
 */
package com.alviria.nynn.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.login.LoginActivity;
import com.alviria.nynn.login.User;
import com.alviria.nynn.login.UserStore;
import com.alviria.nynn.weather.DetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1, 7 and 8: the settings page, its rows, the auto-update switch and logout. */
public class SettingsPageTest extends SettingsTestBase {

    /**
     * A new UserStore on the application context each time, so every read sees what the app has
     * persisted.
     */
    private static UserStore store() {
        return new UserStore(RuntimeEnvironment.getApplication());
    }

    /** The width of the picture the page's avatar shows. */
    private static int avatarWidth(BusinessActivity main) {
        ImageView avatar = (ImageView) main.findViewById(R.id.user_avatar);
        // The avatar must hold a BitmapDrawable, or the cast fails.
        return ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void thePageShowsTheNickAndTheServersAvatar() throws Exception {
        // A seeded account whose nick is set on the server. The test only reads it and never
        // changes it.
        loginAs("veggie", "veg2024");
        BusinessActivity main = openSettingsTab();
        assertEquals("菜园小王", ((TextView) main.findViewById(R.id.nick_name)).getText().toString());
        // veggie's avatar on the server is 48 px wide (the default avatar 96)
        assertEquals(48, avatarWidth(main));
    }

    @Test
    public void withoutNickThePageShowsTheAccountAndTheDefaultAvatar() throws Exception {
        User user = newUser("pw1");
        // An empty nick in the store makes the header fall back to the user name.
        user.setNickName("");
        store().setUserInfo(user);
        BusinessActivity main = openSettingsTab();
        assertEquals(user.getUserName(), ((TextView) main.findViewById(R.id.nick_name)).getText().toString());
        assertEquals(96, avatarWidth(main));
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        newUser("pw1");
        BusinessActivity main = openSettingsTab();
        // Rows and expected screens are paired by index, so both arrays must keep the same order
        // and length.
        int[] rows = {R.id.user_setting, R.id.password_setting, R.id.weather_setting, R.id.feedback_setting,
                R.id.recommend_setting, R.id.aboutus_setting};
        Class<?>[] screens = {PersonalInfoActivity.class, ChangePasswordActivity.class, DetailActivity.class,
                FeedbackActivity.class, RecommendActivity.class, AboutUsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            // Each click's intent is popped at once, so the next pass of the loop sees only its
            // own start.
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theAutoUpdateSwitchKeepsItsStateAcrossOpenings() throws Exception {
        newUser("pw1");
        BusinessActivity first = openSettingsTab();
        CheckBox ota = (CheckBox) first.findViewById(R.id.ota_setting);
        // The starting state is read rather than assumed, so the test works with whatever default
        // Settings has.
        boolean before = ota.isChecked();
        ota.performClick();
        // The click must save the new value at once, read back here through a separate Settings
        // object.
        assertEquals(!before, new Settings(first).getOTA());

        // A second main screen must restore the flipped state. Flipping it again and reopening
        // must bring back the starting value.
        BusinessActivity second = openSettingsTab();
        assertEquals(!before, ((CheckBox) second.findViewById(R.id.ota_setting)).isChecked());
        ((CheckBox) second.findViewById(R.id.ota_setting)).performClick();
        assertEquals(before, ((CheckBox) openSettingsTab().findViewById(R.id.ota_setting)).isChecked());
    }

    @Test
    public void confirmedLogoutClearsTheUserAndOpensTheLoginScreen() throws Exception {
        newUser("pw1");
        // Resets the static flag first, so the -1 checked below can only come from this logout.
        BusinessActivity.refushContactsList = 0;
        BusinessActivity main = openSettingsTab();
        main.findViewById(R.id.logout_setting).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Two waits are needed, because the login start can be seen before the flag is set.
        waitForStarted(main, LoginActivity.class);
        // the logout's worker thread starts the login screen, then finishes and marks the contacts
        waitFor("the end of the logout", () -> BusinessActivity.refushContactsList == -1);
        assertTrue(main.isFinishing());
        assertFalse(store().hasLoginState());
        // After logout, the stored user id reads back as an empty string, not null.
        assertEquals("", store().getUserInfo().getUserId());
        assertEquals(-1, BusinessActivity.refushContactsList);
    }

    @Test
    public void cancelledLogoutKeepsTheUser() throws Exception {
        User user = newUser("pw1");
        BusinessActivity main = openSettingsTab();
        main.findViewById(R.id.logout_setting).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button must only dismiss the dialog. No screen starts, the main screen
        // stays, and the login state and user id are kept.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
        assertTrue(store().hasLoginState());
        assertEquals(user.getUserId(), store().getUserInfo().getUserId());
    }
}
