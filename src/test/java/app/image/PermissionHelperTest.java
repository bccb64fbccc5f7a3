/*
 * Tests which permissions PermissionHelper picks at each SDK level. It overwrites
 * Build.VERSION.SDK_INT through reflection and captures what requestPermission hands to a fake
 * launcher. It also covers partial photo access on SDK 34, notifications below SDK 33, and both
 * outcomes of showPermissionDialog: launching the request, or opening the app's settings page. The
 * real SDK level is put back after every test.
 */
package app.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.core.app.ActivityOptionsCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import app.image.PermissionHelper.MediaType;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    /**
     * Read when the test instance is created, before any runOn call, so it holds the real level
     * for restoreSdk.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    /** Keeps what a request asked the system for. */
    static class AskedFor extends ActivityResultLauncher<String[]> {
        /**
         * Stays null until launch runs. A request needing nothing still sets it, to an empty
         * array.
         */
        String[] permissions;

        @Override
        public void launch(String[] input, ActivityOptionsCompat options) {
            permissions = input;
        }

        @Override
        public void unregister() {
        }

        @Override
        public ActivityResultContract<String[], ?> getContract() {
            // No contract is needed, because launch only records its input and never produces a
            // result.
            return null;
        }
    }

    private static void runOn(int sdkLevel) {
        // SDK_INT is a static final field. Robolectric's ReflectionHelpers overwrites it, so any
        // code reading it afterwards sees sdkLevel.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkLevel);
    }

    private static String[] askedFor(MediaType type, int sdkLevel) {
        // The level must be set before requestPermission, since the choice is made at call time.
        runOn(sdkLevel);
        AskedFor launcher = new AskedFor();
        PermissionHelper.requestPermission(launcher, type);
        return launcher.permissions;
    }

    @After
    public void restoreSdk() {
        runOn(sdk);
    }

    @Test
    public void asksForWhatTheMediaTypeNeedsOnTheRunningSdk() {
        String images = Manifest.permission.READ_MEDIA_IMAGES, selected = Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED;
        String read = Manifest.permission.READ_EXTERNAL_STORAGE, write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // On 34, images add READ_MEDIA_VISUAL_USER_SELECTED to READ_MEDIA_IMAGES. On 33 only
        // READ_MEDIA_IMAGES is asked. On 30 only read storage is asked, and 28 adds write storage.
        assertArrayEquals(new String[]{images, selected}, askedFor(MediaType.IMAGE, 34));
        assertArrayEquals(new String[]{images}, askedFor(MediaType.IMAGE, 33));
        assertArrayEquals(new String[]{read}, askedFor(MediaType.IMAGE, 30));
        assertArrayEquals(new String[]{read, write}, askedFor(MediaType.IMAGE, 28));
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_VIDEO, selected}, askedFor(MediaType.VIDEO, 34));
        assertArrayEquals(new String[]{read}, askedFor(MediaType.VIDEO, 32));
        assertArrayEquals(new String[]{selected}, askedFor(MediaType.MEDIA_VISUAL_USER_SELECTED, 34));
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, askedFor(MediaType.CAMERA, 30));
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, askedFor(MediaType.NOTIFICATION, 33));
        // Below 33 the launcher still runs, but with an empty array.
        assertArrayEquals(new String[0], askedFor(MediaType.NOTIFICATION, 32));
    }

    @Test
    public void partialPhotoAccessIsNotFullAccessAndOldSdksNeedNoNotificationGrant() {
        Application app = RuntimeEnvironment.getApplication();
        runOn(34);
        // Only partial access is granted. IMAGE reports false while MEDIA_VISUAL_USER_SELECTED
        // reports true.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        assertFalse(PermissionHelper.hasPermission(app, MediaType.IMAGE));
        assertTrue(PermissionHelper.hasPermission(app, MediaType.MEDIA_VISUAL_USER_SELECTED));

        assertFalse(PermissionHelper.hasPermission(app, MediaType.NOTIFICATION));
        runOn(32);
        // On 32 the notification check passes with no grant at all.
        assertTrue(PermissionHelper.hasPermission(app, MediaType.NOTIFICATION));
    }

    @Test
    public void theDialogAsksOnceThenSendsTheUserToTheAppsSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AskedFor launcher = new AskedFor();

        // With false, Allow launches the request for CAMERA. With true, as below, Allow starts
        // ACTION_APPLICATION_DETAILS_SETTINGS and launches nothing.
        PermissionHelper.showPermissionDialog(activity, "Photos are needed", false, MediaType.CAMERA, launcher);
        clickAllow();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, launcher.permissions);

        // Cleared so that the null check below proves the second dialog launched nothing.
        launcher.permissions = null;
        PermissionHelper.showPermissionDialog(activity, "Photos are needed", true, MediaType.CAMERA, launcher);
        clickAllow();
        assertNull(launcher.permissions);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private static void clickAllow() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
