/*
 * Checks that the share button of ShareImageActivity hands the saved image to other apps as a
 * content URI from the app's FileProvider, with read permission granted. The image is a real JPEG
 * written under external storage and passed by path. The chooser intent the activity starts is
 * then unpacked to reach the send intent inside it.
 */
package com.ZenneZo.addwatermark.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import com.ZenneZo.addwatermark.R;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {

    /**
     * Runs both before and after each test, so a cache left by an earlier test is dropped and none
     * is left behind.
     */
    @Before
    @After
    public void forgetTheFileProviderRoots() {
        // FileProvider keeps its roots for the whole process, and each test has its own folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @Test
    public void shareHandsTheSavedImageOnThroughTheFileProvider() throws Exception {
        File saved = new File(Environment.getExternalStorageDirectory(), "default/watermark.jpg");
        saved.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(saved)) {
            // Writes a real 12x8 JPEG at quality 90, so the saved file exists and decodes as an
            // image.
            Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The "uri" extra holds a plain file path, not a URI.
        Intent start = new Intent().putExtra("uri", saved.getPath()).putExtra("activity", "gallery");
        ShareImageActivity activity = Robolectric.buildActivity(ShareImageActivity.class, start).setup().get();
        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = null;
        // Polls for at most 50 × 100 ms = 5 s, because the chooser may start only after work
        // posted from the click has run.
        for (int i = 0; i < 50 && chooser == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        // The chooser wraps the send intent in EXTRA_INTENT. If no chooser arrived within 5 s,
        // this line throws NullPointerException and fails the test.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Another app cannot open a raw file path; a content URI with read access it can.
        assertEquals("content", stream.getScheme());
        assertEquals("com.ZenneZo.addwatermark.provider", stream.getAuthority());
        // The bitwise AND tests only the read-grant bit, so other flags may be set too.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
