/*
 * Runs VideoEncodeService end to end with the real ffmpeg program, which must be on the host's
 * PATH. ffmpeg writes a 2 s test clip and a small watermark picture, and the test passes them to
 * the service in a VideoProperty. A receiver collects every "myBroadcastAddWatermark" broadcast,
 * and the test polls until the last one carries the process_complete text. It then checks the
 * output file and that the service killed its own process. The ScanningMediaScanner shadow makes
 * MediaScannerConnection.scanFile call back at once, synchronously on the calling thread.
 */
package com.ZenneZo.addwatermark.video_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.ZenneZo.addwatermark.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoEncodeServiceTest.ScanningMediaScanner.class)
public class VideoEncodeServiceTest {
    /** The host has no media scanner; this one reports each file scanned at its file Uri. */
    @Implements(MediaScannerConnection.class)
    public static class ScanningMediaScanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Each path gets its own callback in array order; a null callback is skipped instead
            // of throwing.
            for (String path : paths) {
                if (callback != null) callback.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The property AddWatermarkVideo sends: the service encodes the video and reports it done. */
    @Test
    public void encodesTheVideoAndBroadcastsCompletion() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String video = new File(folder.getRoot(), "in.mp4").getPath();
        String picture = new File(folder.getRoot(), "watermark.png").getPath();
        String output = new File(folder.getRoot(), "video_watermark1.mp4").getPath();
        // lavfi makes both inputs: a 160x120 test pattern at 25 fps and a sine tone, each 2 s
        // long. They are encoded as H.264 yuv420p with AAC audio, and -shortest ends the file at
        // the shorter stream. "-v error" limits ffmpeg's output to errors, which run() shows if
        // ffmpeg fails.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=2", "-f", "lavfi",
                "-i", "sine=duration=2", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", video);
        // One 40x20 RGBA frame of red at 0.8 alpha, written as PNG because of the file extension.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=red@0.8:size=40x20,format=rgba", "-frames:v", "1", picture);
        VideoProperty property = new VideoProperty();
        property.setInputPath(video);
        property.setWatermarkPath(picture);
        property.setOutputPath(output);
        // The watermark sits at (20,30) with its picture's own 40x20 size, so it ends at (60,50),
        // inside the 160x120 frame.
        property.setX(20);
        property.setY(30);
        property.setWidth(40);
        property.setHeight(20);
        property.setHueType(1);
        property.setHue(1);
        property.setOpacity(0.75f);
        // Matches the 2 s length of the generated clip.
        property.setVideoDuration(2);
        property.setAnimationType(1);
        property.setDisplayDuration(8);
        property.setRepeatMode(1);

        List<Intent> broadcasts = new ArrayList<>();
        // Every intent is kept in arrival order; only the last one is inspected.
        ContextCompat.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("myBroadcastAddWatermark"), ContextCompat.RECEIVER_NOT_EXPORTED);
        // create() and startCommand(flags 0, startId 1) run the service's onCreate and
        // onStartCommand. Completion is reported later through broadcasts, which is why the loop
        // below polls.
        Robolectric.buildService(VideoEncodeService.class, new Intent().putExtra("videoProperty", property))
                .create().startCommand(0, 1);
        String complete = context.getString(R.string.process_complete);
        // Waits at most 600 × 100 ms = 60 s. Each round idles the main looper, which delivers
        // queued broadcasts, then checks whether the latest one's time extra equals the
        // process_complete text.
        for (int i = 0; i < 600 && (broadcasts.isEmpty() || !complete.equals(last(broadcasts).getStringExtra("time"))); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Intent done = last(broadcasts);
        assertEquals(complete, done.getStringExtra("time"));
        assertEquals(100, done.getIntExtra("progress", 0));
        assertEquals(output, done.getStringExtra("pathVideo"));
        assertTrue(new File(output).length() > 0);
        // Robolectric's ShadowProcess records killProcess instead of ending the JVM, so this
        // confirms that the service killed its own process when it finished.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private static Intent last(List<Intent> list) {
        // Throws IndexOutOfBoundsException on an empty list, for example when no broadcast arrived
        // within the 60 s wait, and that fails the test.
        return list.get(list.size() - 1);
    }

    private static void run(String... command) throws Exception {
        // Merging stderr into stdout lets one read take all output. Reading it before waitFor
        // keeps a full pipe from blocking ffmpeg. The output becomes the assertion message, so a
        // failing command shows its errors.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
    }
}
