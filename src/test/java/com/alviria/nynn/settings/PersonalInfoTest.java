/*
 * Exercises the personal-info screen end to end. Text fields change through the row dialogs, sex
 * and position through the UserInfoSelector list screen, and the avatar through
 * AvatarSettingActivity and a simulated system image picker. Robolectric does not pass activity
 * results between separately built activities, so each helper reads the started intent and calls
 * receiveResult itself. After the commit, these places must agree: the stub server's users row,
 * the local UserStore, the chat profile from YnHXSDKHelper, and the avatar on the settings page.
 * Two shorter tests cover a cancelled dialog and a save the server refuses.
 */
package com.alviria.nynn.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;
import com.alviria.nynn.business.message.YnHXSDKHelper;
import com.alviria.nynn.login.User;
import com.alviria.nynn.login.UserInfoSelector;
import com.alviria.nynn.login.UserStore;
import com.alviria.nynn.util.BaseURL;
import com.alviria.nynn.util.BusinessUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Job 2: personal info, edited in its dialogs, lists and avatar picker, then saved; under native
 * graphics, as the start runs the app.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalInfoTest extends SettingsTestBase {

    private static PersonalInfoActivity openFromSettings() throws Exception {
        BusinessActivity main = openSettingsTab();
        return openFrom(main, R.id.user_setting, PersonalInfoActivity.class);
    }

    /**
     * The id must belong to a TextView or a subclass such as EditText, or the cast fails.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the row's dialog, types the value and presses OK. */
    private static void edit(PersonalInfoActivity screen, int row, String value) {
        // getLatestAlertDialog returns the most recently created dialog, so this helper expects
        // the click to open one and nothing else to open in between.
        screen.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editor)).setText(value);
        dialog.findViewById(R.id.ok).performClick();
        // A closed dialog after OK means the value was accepted rather than left open for
        // correction.
        assertTrue(!dialog.isShowing());
    }

    /** Opens the row's list (UserInfoSelector), picks the item and hands the answer back. */
    private static String choose(PersonalInfoActivity screen, int row, String type, int item) {
        screen.findViewById(row).performClick();
        // getNextStartedActivityForResult consumes the recorded start, so each call sees only the
        // intent started by this click.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(UserInfoSelector.class.getName(), request.getComponent().getClassName());
        assertEquals(type, request.getStringExtra("USER_INFO_TYPE"));
        // The selector is built from the same request intent, so it reads the same USER_INFO_TYPE
        // extra the screen sent.
        UserInfoSelector selector = Robolectric.buildActivity(UserInfoSelector.class, request).setup().get();
        ListView list = (ListView) selector.findViewById(R.id.userinfo_list);
        // item is used as the child index, the position and the id alike, so the list must have at
        // least item + 1 rows laid out.
        list.performItemClick(list.getChildAt(item), item, item);
        assertTrue(selector.isFinishing());
        // Returns the selector's result code and intent to the screen as if the system delivered
        // them, which runs the screen's result handling.
        shadowOf(screen).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The chosen text from the USER_INFO extra lets the test compare it with what the screen
        // now shows.
        return shadowOf(selector).getResultIntent().getStringExtra("USER_INFO");
    }

    /** A picture file (the stand-in's 48 px avatar picture) the system picker can hand over. */
    private static Uri pictureFile() throws Exception {
        // Copies a PNG from the test classpath into the app's cache directory, which gives a file
        // URI the picker result can carry.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        InputStream in = PersonalInfoTest.class.getResourceAsStream("/stubdata/upload/avatar/avatar_4.png");
        FileOutputStream out = new FileOutputStream(file);
        byte[] buf = new byte[4096];
        // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        out.close();
        in.close();
        return Uri.fromFile(file);
    }

    /** Opens the avatar picker, picks the picture in the system picker, hands the avatar back. */
    private static Bitmap pickAvatar(PersonalInfoActivity screen) throws Exception {
        screen.findViewById(R.id.user_avatar_setting).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(AvatarSettingActivity.class.getName(), request.getComponent().getClassName());
        AvatarSettingActivity picker = Robolectric.buildActivity(AvatarSettingActivity.class, request).setup().get();
        // Setting up the picker is expected to start a chooser at once, wrapping the real content
        // request.
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual GET_CONTENT request as EXTRA_INTENT, and the checks
        // require it to ask for any image type.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // Simulates the system picker returning the copied file's URI with RESULT_OK.
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(pictureFile()));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Bitmap avatar = shadowOf(picker).getResultIntent().getParcelableExtra("AVATAR_BITMAP");
        // The returned bitmap must be AVATAR_SIZE in both dimensions, whatever the size of the
        // source picture.
        assertEquals(AvatarSettingActivity.AVATAR_SIZE, avatar.getWidth());
        assertEquals(AvatarSettingActivity.AVATAR_SIZE, avatar.getHeight());
        // Forwards the picker's result to the personal-info screen, so the commit below includes
        // the new avatar.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return avatar;
    }

    @Test
    public void editedInfoAndPickedAvatarAreSavedOnTheServerAndInTheStore() throws Exception {
        User user = newUser("pw1");
        PersonalInfoActivity screen = openFromSettings();
        assertEquals(user.getNickName(), text(screen, R.id.nick_name));
        assertEquals(user.getUserName(), text(screen, R.id.user_name));
        // newUser registers every account with this phone number, so the screen must show it.
        assertEquals("13900000000", text(screen, R.id.user_phone_number));

        // The ampersand in the nick checks that the save request keeps the value whole inside its
        // form fields.
        edit(screen, R.id.nick_name_setting, "菜农小李 & Co");
        edit(screen, R.id.user_phone_setting, "13911112222");
        edit(screen, R.id.user_location_setting, "山东潍坊");
        // Item 1 of the sex list and item 3 of the position list. The expected texts depend on the
        // selector's list order.
        String sex = choose(screen, R.id.user_sex_setting, "TYPE_SEX", 1);
        String position = choose(screen, R.id.user_position_setting, "TYPE_POSITION", 3);
        assertEquals("女", sex);
        assertEquals("农技人员", position);
        assertEquals(sex, text(screen, R.id.user_sex));
        assertEquals(position, text(screen, R.id.user_position));
        pickAvatar(screen);

        // One commit sends every change made above, and the success toast is the sign that the
        // server answered.
        screen.findViewById(R.id.commit_button).performClick();
        waitForToast(screen.getString(R.string.modify_success_toast));

        JSONObject row = serverRow("users", "userid", user.getUserId());
        assertEquals("菜农小李 & Co", row.getString("nickname"));
        assertEquals("女", row.getString("sex"));
        assertEquals("农技人员", row.getString("position"));
        assertEquals("13911112222", row.getString("phonenumber"));
        assertEquals("山东潍坊", row.getString("location"));
        // The server names the uploaded avatar after the user id, so the stored path can be
        // predicted.
        String avatarPath = "/upload/avatar/avatar_" + user.getUserId() + ".png";
        assertEquals(avatarPath, row.getString("avatar"));
        // the server serves the uploaded picture under that path
        assertNotNull(BusinessUtil.getImageFromNet(BaseURL.Base_Url + avatarPath));

        // A new UserStore reads what the screen saved. The password check confirms that fields
        // this screen does not edit survive the save.
        User stored = new UserStore(screen).getUserInfo();
        assertEquals("菜农小李 & Co", stored.getNickName());
        assertEquals("女", stored.getSex());
        assertEquals("农技人员", stored.getPosition());
        assertEquals("13911112222", stored.getPhoneNumber());
        assertEquals("山东潍坊", stored.getLocation());
        assertEquals(avatarPath, stored.getAvatar());
        assertEquals("pw1", stored.getPassword());
        // the chat profile follows
        User me = YnHXSDKHelper.getInstance().getUserProfileManager().getCurrentUserInfo();
        assertEquals("菜农小李 & Co", me.getNick());
        // Unlike the store, which keeps the path, the chat profile holds the full URL: Base_Url
        // joined with the stored path.
        assertEquals(BaseURL.Base_Url + avatarPath, me.getAvatar());
        // the settings page shows the saved avatar
        ImageView shown = (ImageView) openSettingsTab().findViewById(R.id.user_avatar);
        // Reopening the settings tab must load the uploaded picture, which is AVATAR_SIZE wide,
        // rather than a default picture.
        assertEquals(AvatarSettingActivity.AVATAR_SIZE,
                ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aCancelledDialogChangesNothing() throws Exception {
        User user = newUser("pw1");
        PersonalInfoActivity screen = openFromSettings();
        // Opens the location row's dialog and checks its title before typing an edit that will be
        // cancelled.
        screen.findViewById(R.id.user_location_setting).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.info_location), ((TextView) dialog.findViewById(R.id.popup_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editor)).setText("别处");
        // Cancel must discard the typed text, so the row still shows the account's original
        // location.
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(user.getLocation(), text(screen, R.id.user_location));
    }

    @Test
    public void infoTheServerRefusesIsNotStored() throws Exception {
        User user = newUser("pw1");
        // an account the server does not know
        user.setUserName("nobody-here");
        new UserStore(RuntimeEnvironment.getApplication()).setUserInfo(user);
        PersonalInfoActivity screen = openFromSettings();
        edit(screen, R.id.nick_name_setting, "不该保存");
        screen.findViewById(R.id.commit_button).performClick();
        // After the failure toast the store must still hold the old nick, so a refused save must
        // leave local data unchanged.
        waitForToast(screen.getString(R.string.modify_failed_toast));
        assertEquals(user.getNickName(), new UserStore(screen).getUserInfo().getNickName());
    }
}
