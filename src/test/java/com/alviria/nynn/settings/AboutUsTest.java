package com.alviria.nynn.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alviria.nynn.R;
import com.alviria.nynn.business.BusinessActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * Job 5: about us and the update. The stand-in server's newest version is 1.0, the app's own; a
 * test that needs a newer one on the server makes the installed app 0.9. The served package
 * (data/upload/app/app-release1.0.apk) is this app's package signed with a stand-in release key,
 * whose certificate (release-cert.der) a test gives the installed app when it is to match.
 */
@Config(shadows = AboutUsTest.ShadowSignedArchive.class)
public class AboutUsTest extends SettingsTestBase {

    /**
     * Robolectric's package manager reads an archive's package but not its signers: this one
     * gives the served package the certificate it is signed with (release-cert.der), so the
     * app's own check compares it with the installed app's.
     */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class ShadowSignedArchive extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
            PackageInfo info = super.getPackageArchiveInfo(archiveFilePath, flags & ~PackageManager.GET_SIGNATURES);
            if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
                try {
                    info.signatures = new Signature[] {new Signature(resource("release-cert.der"))};
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
            return info;
        }
    }

    private static final String NEWEST = "已经是最新版本了，不需要更新";

    private static AboutUsActivity openFromSettings() throws Exception {
        BusinessActivity main = openSettingsTab();
        return openFrom(main, R.id.aboutus_setting, AboutUsActivity.class);
    }

    private static byte[] resource(String path) throws Exception {
        InputStream in = AboutUsTest.class.getResourceAsStream(path);
        byte[] bytes = new byte[in.available()];
        int n = 0;
        while (n < bytes.length) n += in.read(bytes, n, bytes.length - n);
        in.close();
        return bytes;
    }

    /** Makes the installed app that version, signed by that certificate. */
    private static void installed(String version, byte[] cert) {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        info.versionName = version;
        info.signatures = new Signature[] {new Signature(cert)};
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static File downloaded() {
        return new File(Environment.getExternalStorageDirectory(), "app-release.apk");
    }

    /** Checks for update, accepts the offered version and waits until the download is over. */
    private static void acceptUpdate(final AboutUsActivity screen) throws Exception {
        screen.findViewById(R.id.check_update).performClick();
        assertEquals("正在检查版本更新..", latestToast());
        waitFor("the update dialog", new Condition() {
            public boolean holds() {
                AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请升级APP至版本1.0", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the dialog's buttons answer through its handler; the progress bar shows while the
        // package comes (too short a time here to look at), then the button again
        waitFor("the end of the download", new Condition() {
            public boolean holds() {
                return screen.findViewById(R.id.check_update).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void theSameVersionOnTheServerIsTheNewest() throws Exception {
        newUser("pw1");
        AboutUsActivity screen = openFromSettings();
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.version_number)).getText().toString());
        screen.findViewById(R.id.check_update).performClick();
        waitForToast(NEWEST);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aNewerPackageSignedLikeTheAppIsDownloadedAndHandedToTheInstaller() throws Exception {
        newUser("pw1");
        installed("0.9", resource("release-cert.der"));
        final AboutUsActivity screen = openFromSettings();
        assertEquals("0.9", ((TextView) screen.findViewById(R.id.version_number)).getText().toString());
        acceptUpdate(screen);

        byte[] served = resource("/stubdata/upload/app/app-release1.0.apk");
        ProgressBar progress = (ProgressBar) screen.findViewById(R.id.check_update_progress_dialog);
        assertEquals(served.length, progress.getMax());
        assertEquals(served.length, progress.getProgress());
        final Intent[] install = new Intent[1];
        waitFor("the installer", new Condition() {
            public boolean holds() {
                install[0] = shadowOf(screen).getNextStartedActivity();
                return install[0] != null;
            }
        });
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(downloaded().getAbsolutePath(), install[0].getData().getPath());
        assertArrayEquals(served, Files.readAllBytes(downloaded().toPath()));
    }

    @Test
    public void aPackageSignedByAnotherKeyIsDeleted() throws Exception {
        newUser("pw1");
        byte[] otherCert = resource("release-cert.der");
        otherCert[otherCert.length - 1] ^= 1;
        installed("0.9", otherCert);
        final AboutUsActivity screen = openFromSettings();
        acceptUpdate(screen);
        waitFor("the downloaded package to go", new Condition() {
            public boolean holds() {
                return !downloaded().exists();
            }
        });
        idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(downloaded().exists());
        assertTrue(screen.findViewById(R.id.check_update).isShown());
    }

    @Test
    public void aDownloadThatFailsGivesTheCheckButtonBack() throws Exception {
        newUser("pw1");
        installed("0.9", resource("release-cert.der"));
        // the package can't be written: a folder of its name is in its place
        assertTrue(downloaded().mkdirs());
        AboutUsActivity screen = openFromSettings();
        acceptUpdate(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.check_update_progress_dialog).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // the about-us screen opened again offers the check, not a download in progress
        assertTrue(openFromSettings().findViewById(R.id.check_update).isShown());
        downloaded().delete();
    }
}
