/*
 * Checks the argument array that JniUtils.getCyberLogJni builds for one video watermark against a
 * filter graph put together here. It then runs a real encode, with ffmpeg and ffprobe taken from
 * the PATH. ffmpeg makes a short test clip and a translucent PNG, a VideoProperty passed through a
 * Parcel describes the job, and JniUtils.printCyberLogJni runs it with a handler that records each
 * callback. The run passes when the handler sees start, progress, success and finish in that order
 * and the output lasts as long as the input within 0.05 s.
 */
package com.ZenneZo.addwatermark.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Parcel;

import com.ZenneZo.addwatermark.video_service.VideoProperty;
import com.msl.libffmpeg.ExecuteBinaryResponseHandler;
import com.msl.libffmpeg.FFmpeg;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ui.OverlayFilterBuilder;

/** The ffmpeg command libimageprocess builds for a video watermark, and a real run of it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoWatermarkCommandTest {
    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void argumentsForOneWatermark() {
        // A 400x300 watermark on 1920x1080: the 16:9 box around it is 533x300, so the diagonal
        // travels 133 px further across and 0 down. Rotated 90 degrees, sliding from the top left
        // after 2 s over 8 s, once; output scaled to 1280x720 and cut at 12.5 s.
        String[] args = JniUtils.getCyberLogJni(context, "/out/v.mp4", 1920, 1080, 400, 300, 90, 5, 1, 12.5f,
                100, 50, 2, 8, 1, 0.5f, "1280", "720", "400", "300", false, true);
        // rotate takes radians, so 90 degrees appears as 1.570796; rotw and roth size the output
        // to the rotated frame, c=none leaves the uncovered corners transparent, and opacity 0.5
        // is written as aa=0.5000 with four decimals.
        String graph = "[1]format=rgba,rotate=1.570796:ow=rotw(1.570796):oh=roth(1.570796):c=none,scale=400:300,"
                + "colorchannelmixer=aa=0.5000[scale];"
                + OverlayFilterBuilder.buildOverlayFilter(5, 1, 100, 50, 2, 8, 133, 0, false) + ",scale=1280:720[v]";
        // The filtered [v] stream is encoded with libx264; audio is taken from input 0, re-encoded
        // to AAC, and the output is cut at 12.5 s.
        assertArrayEquals(new String[]{"-filter_complex", graph, "-map", "[v]", "-map", "0:a", "-c:a", "aac",
                "-c:v", "libx264", "-t", "12.5", "/out/v.mp4"}, args);
    }

    @Test
    public void ffmpegPutsTheWatermarkOnTheVideo() throws Exception {
        String video = new File(folder.getRoot(), "in.mp4").getPath();
        String picture = new File(folder.getRoot(), "wm.png").getPath();
        String output = new File(folder.getRoot(), "out.mp4").getPath();
        // A 1.6 s, 160x120 test pattern at 25 fps with a sine tone, encoded to H.264 and AAC;
        // -shortest keeps both streams the same length.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25:duration=1.6", "-f", "lavfi",
                "-i", "sine=duration=1.6", "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", video);
        // One 40x20 frame of red at 0.8 alpha, kept in RGBA so the PNG has an alpha channel.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=red@0.8:size=40x20,format=rgba", "-frames:v", "1", picture);

        VideoProperty property = new VideoProperty();
        property.setInputPath(video);
        property.setWatermarkPath(picture);
        property.setOutputPath(output);
        // Position 20,30 with size 40x20 keeps the picture inside the 160x120 frame.
        property.setX(20);
        property.setY(30);
        property.setWidth(40);
        property.setHeight(20);
        property.setRotation(30);
        property.setHue(120);
        property.setOpacity(0.7f);
        property.setVideoDuration(1);
        property.setAnimationType(1);
        property.setRepeatMode(2);
        property.setDisplayDuration(1);
        property.setFps(25);
        property.setAudioCodec("aac");
        // As VideoEncodeService gets it: through the intent's parcel.
        Parcel parcel = Parcel.obtain();
        // Rewinding to position 0 before createFromParcel makes the fields read back in the order
        // they were written, so a mismatch between the two sides shows up as a wrong value here.
        property.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        property = VideoProperty.CREATOR.createFromParcel(parcel);

        List<String> calls = new ArrayList<>();
        // printLogJni is given null as its second argument and returns the FFmpeg instance that
        // the run below uses.
        FFmpeg ffmpeg = JniUtils.printLogJni(context, null, "test");
        JniUtils.printCyberLogJni(context, property, ffmpeg, new ExecuteBinaryResponseHandler() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onProgress(String line) {
                // Progress lines arrive many times; only the first one containing time= is
                // recorded, so the expected list stays fixed.
                if (line.contains("time=") && !calls.contains("progress")) calls.add("progress");
            }

            @Override
            public void onSuccess(String out) {
                calls.add("success");
            }

            @Override
            public void onFailure(String out) {
                // The failure text is kept in the entry, so a failed run shows ffmpeg's message in
                // the assertion.
                calls.add("failure " + out);
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        }, "test");
        // Up to 600 rounds of 100 ms (about 60 s), idling the main looper so callbacks posted
        // there are delivered.
        for (int i = 0; i < 600 && !calls.contains("finish"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(List.of("start", "progress", "success", "finish"), calls);
        // With csv=p=0 ffprobe prints only the duration number; once trimmed and parsed, the
        // output's duration must match the input's within 0.05 s.
        assertEquals(Double.parseDouble(probeDuration(video)), Double.parseDouble(probeDuration(output)), 0.05);
    }

    private static String probeDuration(String path) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path).trim();
    }

    private static String run(String... command) throws Exception {
        // Merging stderr into stdout lets one stream carry everything the tool prints.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor, so the process cannot block on a full pipe.
        String out = new String(process.getInputStream().readAllBytes());
        // The output is the assertion message, so a non-zero exit code shows what the tool
        // printed.
        assertEquals(out, 0, process.waitFor());
        return out;
    }
}
