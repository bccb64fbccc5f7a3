package com.ZenneZo.addwatermark.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.video.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareImageActivityTest {

    private ShareImageActivity start() {
        Intent intent = new Intent().setData(Uri.parse("content://media/external/images/media/3"))
                .putExtra("type", "watermark");
        ShareImageActivity activity = Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    @Test
    public void shareGoesThroughTheInterstitialAndHomeOpensTheMainScreen() {
        ShareImageActivity activity = start();
        activity.findViewById(R.id.btn_share).performClick();
        // The stand-in's interstitial calls straight back, and sharing starts behind its dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.btn_home_rl).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingExcellentOpensTheStorePageAndHidesThePanelForGood() {
        ShareImageActivity activity = start();
        activity.findViewById(R.id.lay_excellent).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_UseExcellent).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lay_UseBad).getVisibility());

        activity.findViewById(R.id.lay_TabExcelent).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + activity.getPackageName()));

        ShareImageActivity again = start();
        assertEquals(View.GONE, again.findViewById(R.id.lay_helpFeedback).getVisibility());
    }
}
