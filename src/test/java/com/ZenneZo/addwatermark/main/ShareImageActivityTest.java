/*
 * Opens ShareImageActivity on an image and checks its share, home and rating controls. Sharing
 * shows a ProgressDialog and then a chooser, whose wrapped ACTION_SEND must carry a stream URI
 * under the app's own provider authority. Home starts MainActivity and finishes the screen. An
 * Excellent rating leads to the store page, and later starts hide the feedback panel. start builds
 * each activity and idles two seconds.
 */
package com.ZenneZo.addwatermark.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.image.MediaHelper;
import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.video.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {

    private ShareImageActivity start(Uri image) {
        // The image arrives as the Intent's data, with a "type" extra of "watermark".
        Intent intent = new Intent().setData(image).putExtra("type", "watermark");
        ShareImageActivity activity = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    @Test
    public void shareGoesThroughTheInterstitialAndHomeOpensTheMainScreen() throws Exception {
        // MediaHelper.saveImage stores a 12 by 8 bitmap, and its uri becomes the image to share.
        Uri saved = MediaHelper.saveImage(RuntimeEnvironment.getApplication(),
                Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888), "watermark.png", "Add Watermark", null).uri;
        ShareImageActivity activity = start(saved);
        activity.findViewById(R.id.btn_share).performClick();
        // The stand-in's interstitial calls straight back, and sharing starts behind its dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Intent chooser = null;
        // This polls for up to about five seconds of real time, draining the looper each pass,
        // until the chooser has been started.
        for (int i = 0; i < 50 && chooser == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        // The chooser wraps the actual send Intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream is shared through the app's provider authority, not as the media uri the
        // screen was opened with.
        assertEquals("com.ZenneZo.addwatermark.provider",
                ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // The idle keeps the home tap more than a second after the share tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.btn_home_rl).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingExcellentOpensTheStorePageAndHidesThePanelForGood() {
        // The rating test never reads the image, so any content uri will do.
        ShareImageActivity activity = start(Uri.parse("content://media/external/images/media/3"));
        activity.findViewById(R.id.lay_excellent).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_UseExcellent).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lay_UseBad).getVisibility());

        activity.findViewById(R.id.lay_TabExcelent).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link has to end with the app's own package id.
        assertTrue(store.getDataString().endsWith("id=" + activity.getPackageName()));

        // A fresh activity still hides the panel, so the choice must outlast the instance that
        // recorded it.
        ShareImageActivity again = start(Uri.parse("content://media/external/images/media/3"));
        assertEquals(View.GONE, again.findViewById(R.id.lay_helpFeedback).getVisibility());
    }
}
