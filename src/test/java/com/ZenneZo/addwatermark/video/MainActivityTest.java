/*
 * Robolectric tests of MainActivity, the app's home screen. The first test starts it unpaid and
 * checks its three buttons and the onboarding survey, and that two of the buttons start
 * PosterActivity and SelectVideoActivity. The second test runs the AddWatermarkVideo editor up to
 * its encoding dialog and taps "Notify me" there. It then opens MainActivity from the intent that
 * tap started and checks that the progress panel shows and follows a progress broadcast. That
 * broadcast uses the same action and extras that VideoEncodeService sends in
 * VideoEncodeServiceTest.
 */
package com.ZenneZo.addwatermark.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.galleryItemPicker.video.SelectVideoActivity;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.AppPreferencesStore;
import com.ZenneZo.addwatermark.main.PosterActivity;
import com.ZenneZo.addwatermark.video_service.VideoEncodeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsTheChoicesUnpaid() {
        AddWatermarkApplication app = (AddWatermarkApplication) RuntimeEnvironment.getApplication();
        // The checks below are of the unpaid home screen, so they depend on a fresh application
        // that reports no premium.
        assertFalse(app.isPremiumAvailable());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.main_create), ((Button) activity.findViewById(R.id.btn_create)).getText().toString());
        assertEquals(activity.getString(R.string.main_image), ((Button) activity.findViewById(R.id.btn_image)).getText().toString());
        assertEquals(activity.getString(R.string.main_video), ((Button) activity.findViewById(R.id.btn_video)).getText().toString());
        // No encoding is running at this point, so the progress panel stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_layout).getVisibility());
        // The first start shows the onboarding survey.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.survey_view).getVisibility());

        activity.findViewById(R.id.btn_create).performClick();
        // getNextStartedActivity removes the intent it returns, so the read after the second click
        // gets the video button's intent and not this one.
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(PosterActivity.class.getName(), create.getComponent().getClassName());
        assertTrue(create.getBooleanExtra("fromMainActivity", false));
        activity.findViewById(R.id.btn_video).performClick();
        assertEquals(SelectVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openedByTheVideoEditorsNotifyMeShowsTheEncodingsProgress() throws Exception {
        // Marks the onboarding survey as submitted before any activity is built, unlike the first
        // test, where the first start shows it.
        new AppPreferencesStore(RuntimeEnvironment.getApplication()).markOnboardingSurveySubmitted();
        // A template put on a 5 s video, Apply: the encoder runs and its dialog offers "Notify me".
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // The file is created but left empty; only its path matters, because the shadow retriever
        // answers the metadata keys registered for that path.
        video.createNewFile();
        String path = video.getAbsolutePath();
        // The duration is in milliseconds, so 5000 is the 5 s clip, with a 640x360 frame.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddWatermarkVideo.class)
                .putExtra("videoPath", path).putExtra("templateId", 1);
        AddWatermarkVideo editor = Robolectric.buildActivity(AddWatermarkVideo.class, edit).setup().get();
        ViewGroup frame = editor.findViewById(R.id.txt_icon_rel);
        // Waits at most 100 × 50 ms = 5 s of real time for the template's views to appear in
        // txt_icon_rel. Idling the main looper each round runs work that other threads post back
        // to it.
        for (int i = 0; i < 100 && frame.getChildCount() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // Moves Robolectric's SystemClock 2 s forward before Apply; the real sleeps above do not
        // advance that clock.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        editor.findViewById(R.id.btn_apply_rl).performClick();
        // No exit condition here: a fixed 60 × 50 ms = 3 s gives the encoder and its dialog time
        // to start.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(editor, VideoEncodeService.class);
        // Robolectric's ActivityManager lists no services on its own; this makes
        // getRunningServices report VideoEncodeService as running when "Notify me" is tapped.
        shadowOf((ActivityManager) editor.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // The permission is granted before the tap, so the click is handled with
        // POST_NOTIFICATIONS already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_notify).performClick();

        // The intent the "Notify me" tap started is used to build the MainActivity instance that
        // is checked below.
        Intent home = shadowOf(editor).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_layout).getVisibility());
        // setPackage keeps the broadcast inside the app's own package. A progress of 40 and a time
        // of "00:00:02" are the values to be shown.
        activity.sendBroadcast(new Intent("myBroadcastAddWatermark").setPackage(activity.getPackageName())
                .putExtra("progress", 40).putExtra("time", "00:00:02"));
        // The broadcast reaches the receiver only when the main looper runs.
        ShadowLooper.idleMainLooper();
        ProgressBar bar = activity.findViewById(R.id.progress_bar);
        // A maximum of 100 makes the progress a percentage, so 40 fills 40% of the bar.
        assertEquals(100, bar.getMax());
        assertEquals(40, bar.getProgress());
        assertEquals("00:00:02", ((TextView) activity.findViewById(R.id.progress_text)).getText().toString());
    }
}
