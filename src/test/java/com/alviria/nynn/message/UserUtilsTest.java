package com.alviria.nynn.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.alviria.nynn.AppTestBase;
import com.alviria.nynn.business.message.YnHXSDKHelper;
import com.alviria.nynn.business.message.db.UserDao;
import com.alviria.nynn.business.message.utils.UserUtils;
import com.alviria.nynn.login.User;
import com.alviria.nynn.util.BaseURL;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * Job 1: a chat contact's nick and avatar come from the contact list, or from the server when
 * missing (a chat id not among the contacts included); the current user's nick and avatar; a contact saved through the helper is found again.
 * Stand-in users: 2 李大姐 (no avatar), 4 菜园小王 (an orange avatar picture on the server).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserUtilsTest extends AppTestBase {

    /** The centre of the avatar picture the stand-in server holds for user 4 (#e67e22). */
    private static final int SERVER_AVATAR_COLOR = 0xffe67e22;

    @Before
    public void forgetLoadedPictures() {
        // Picasso keeps what it loaded for the process; each test loads the avatar afresh
        Picasso.with(app()).invalidate(BaseURL.Base_Url + "/upload/avatar/avatar_4.png");
    }

    @Test
    public void savedContactIsFoundAgainWithItsNickFromTheServer() {
        User contact = new User("2");
        UserUtils.saveUserInfo(contact);

        User found = UserUtils.getUserInfo("2");

        assertSame(contact, found);
        assertEquals("李大姐", found.getNick());
        // saved through the helper, the contact is in the chat database too
        assertEquals("2", new UserDao(app()).getContactList().get("2").getUsername());
    }

    @Test
    public void contactAvatarIsLoadedFromTheServer() throws Exception {
        UserUtils.saveUserInfo(new User("4"));
        ImageView avatar = new ImageView(app());

        UserUtils.setUserAvatar(app(), "4", avatar);

        assertEquals("/upload/avatar/avatar_4.png", UserUtils.getUserInfo("4").getAvatar());
        waitForColor(avatar, SERVER_AVATAR_COLOR);
    }

    @Test
    public void avatarOfAChatIdNotAmongTheContactsIsAskedOfTheServer() throws Exception {
        ImageView avatar = new ImageView(app());

        // not a contact and no expert the chat part knows: the server gives the picture's path
        UserUtils.setUserAvatar(app(), "4", avatar);

        waitForColor(avatar, SERVER_AVATAR_COLOR);
    }

    @Test
    public void currentUserNickAndAvatar() throws Exception {
        loginAs("veggie", "veg2024");
        TextView nick = new TextView(app());
        ImageView avatar = new ImageView(app());

        UserUtils.setCurrentUserNick(nick);
        UserUtils.setCurrentUserAvatar(app(), avatar);

        assertEquals("菜园小王", nick.getText().toString());
        waitForColor(avatar, SERVER_AVATAR_COLOR);
    }

    @Test
    public void contactNickThatIsItsIdIsAskedOfTheServer() {
        User contact = new User("4");
        contact.setNick("4");
        UserUtils.saveUserInfo(contact);

        assertEquals("菜园小王", UserUtils.getUserInfo("4").getNick());
    }

    @Test
    public void contactUnknownToTheServerIsNamedByItsId() {
        UserUtils.saveUserInfo(new User("999"));

        assertEquals("999", UserUtils.getUserInfo("999").getNick());
    }

    @Test
    public void chatIdNotInTheContactsGivesABareUser() {
        User user = UserUtils.getUserInfo("2");

        assertEquals("2", user.getUsername());
        assertNull(user.getNick());
        assertNull(YnHXSDKHelper.getInstance().getContactList().get("2"));
    }

    @Test
    public void nickOfAChatIdNotAmongTheContactsIsAskedOfTheServer() {
        TextView nick = new TextView(app());

        // not a contact and no expert the chat part knows: the server gives the nick name
        UserUtils.setUserNick("2", nick);

        assertEquals("李大姐", nick.getText().toString());
    }

    @Test
    public void contactWithoutChatIdIsNotSaved() {
        UserUtils.saveUserInfo(new User());

        assertEquals(0, YnHXSDKHelper.getInstance().getContactList().size());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Waits until the image view shows a picture whose centre has that colour. Picasso hands its
     * results over after a short delay on its own thread, so the clock is moved on while waiting.
     */
    private static void waitForColor(final ImageView view, final int color) throws Exception {
        waitFor("the avatar picture", new Condition() {
            public boolean holds() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Drawable d = view.getDrawable();
                if (!(d instanceof BitmapDrawable)) {
                    return false;
                }
                Bitmap b = ((BitmapDrawable) d).getBitmap();
                return b != null && b.getPixel(b.getWidth() / 2, b.getHeight() / 2) == color;
            }
        });
    }
}
