/*
 * Checks that SavedVideos copes with a PDF-tab scan that starts only after the user has gone back
 * to the videos tab. The AsyncTask executor is replaced by a list, so queued scans are collected
 * rather than run. The test then runs the last one by hand on its own thread and checks the main
 * thread afterwards.
 */
package com.ZenneZo.addwatermark.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.ZenneZo.addwatermark.R;

@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest {

    @After
    public void restoreExecutor() {
        // Passing null restores Robolectric's default executor, so later tests run their
        // AsyncTasks normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    @Test
    public void leavingThePdfTabBeforeItsScanStartsLeavesTheScanThreadOffTheViews() throws Exception {
        List<Runnable> scans = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        SavedVideos activity = Robolectric.buildActivity(SavedVideos.class,
                new Intent().putExtra("way", "notification").putExtra("forImages", false)).setup().get();
        activity.findViewById(R.id.pdf_tv).performClick();
        activity.findViewById(R.id.videos_tv).performClick();
        // Runs the work posted by the two taps; the scan tasks stay in the list and do not run.
        shadowOf(Looper.getMainLooper()).idle();

        // The PDF scan starts only now, on its own thread, after the user has left its tab.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread scan = new Thread(() -> {
            try {
                scans.get(scans.size() - 1).run();
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        scan.start();
        scan.join();
        // Runs whatever the scan posted back to the main thread before the progress bar is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(failure.get());
        assertEquals(View.GONE, activity.findViewById(R.id.pl_progress_bar).getVisibility());
    }
}
