/*
 * Robolectric tests drive the video watermark screen end to end, faking each video's metadata
 * through the shadow retriever and launching the activity with an intent that carries the video
 * path plus either a picked image or a template id. Between steps the main looper is idled in
 * short sleep loops, so work finished on background threads gets to run its posted callbacks. The
 * first two tests check the starting watermark and the VideoProperty parcel that Apply sends to
 * the encode service. The third encodes for real with an external ffmpeg and scans a decoded frame
 * to find where the watermark landed. The helper run executes these commands.
 */
package com.ZenneZo.addwatermark.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.addwatermark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import com.ZenneZo.addwatermark.video_service.VideoEncodeService;
import com.ZenneZo.addwatermark.video_service.VideoEncodeServiceTest;
import com.ZenneZo.addwatermark.video_service.VideoProperty;

import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.List;

import sticker.StickerView;

/**
 * The fixed screen qualifiers keep view sizes stable, which the third test relies on when it
 * converts view coordinates into video pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AddWatermarkVideoTest {

    /** A 640×360, 12 s video (as the retriever reports it) and a photo of the user's own as the watermark. */
    @Test
    public void startsWithTheVideoAndPlacesTheOwnImageWatermark() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File video = new File(context.getCacheDir(), "clip.mp4");
        // The file stays empty: the values below are registered against its absolute path in the
        // shadow retriever, and the activity reads them from there.
        video.createNewFile();
        String path = video.getAbsolutePath();
        // A duration of 12000 ms is what later shows as "00:00:12" in the duration label.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        File logo = new File(context.getCacheDir(), "logo.png");
        // A solid red 200×100 bitmap, saved as a PNG, serves as the user's own image.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(logo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // In this test, templateId -1 together with the logo's file URI as data starts the screen
        // with the picked image instead of a template.
        Intent intent = new Intent(context, AddWatermarkVideo.class)
                .putExtra("videoPath", path)
                .putExtra("templateId", -1)
                .setData(Uri.fromFile(logo));
        AddWatermarkVideo activity = Robolectric.buildActivity(AddWatermarkVideo.class, intent).setup().get();
        // Twenty rounds of 50 ms sleep and idle give about one second for background loading to
        // post its results to the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("00:00:12", ((TextView) activity.findViewById(R.id.text_videoduration)).getText().toString());
        ViewGroup frame = activity.findViewById(R.id.txt_icon_rel);
        assertEquals(1, frame.getChildCount());
        StickerView watermark = (StickerView) frame.getChildAt(0);
        // A sticker made from an image carries a path to it, unlike the template sticker in the
        // next test.
        assertNotNull(watermark.getComponentInfo(false).getStkrPath());
        assertTrue(((ViewGroup) activity.findViewById(R.id.controlPanelVideoContainer)).getChildCount() > 0);

        // With the duration emptied Apply refuses, as Preview does, and works once it is filled in.
        TextView duration = activity.findViewById(R.id.ed_duration1);
        duration.setText("");
        // Robolectric's clock does not move by itself, so any time-based check in the click
        // handling only sees time pass through this call.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity.findViewById(R.id.btn_apply_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Refusing means that no service is started and that a dialog is left showing, which is
        // dismissed before the field is filled in.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        duration.setText("8");

        // Apply: the watermark is saved as a PNG and the encoder is started with the video's settings.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity.findViewById(R.id.btn_apply_rl).performClick();
        // The longer wait of about three seconds covers writing the watermark PNG before the
        // service intent is sent.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VideoEncodeService.class.getName(), service.getComponent().getClassName());
        VideoProperty property = service.getParcelableExtra("videoProperty");
        assertEquals(path, property.getInputPath());
        assertTrue(new File(property.getWatermarkPath()).exists());
        assertTrue(property.getOutputPath().contains("Add Watermark" + File.separator + "video_watermark"));
        // The 8 typed into the duration field reaches the parcel unchanged.
        assertEquals(8, property.getDisplayDuration());
        // The opacity slider is never touched here, so 0.75 is the value the screen starts with.
        assertEquals(0.75f, property.getOpacity(), 0.001f);

        // The service's completion broadcast opens the share screen with the new video.
        activity.sendBroadcast(new Intent("myBroadcastAddWatermark").setPackage(activity.getPackageName())
                .putExtra("progress", 100).putExtra("time", activity.getString(R.string.process_complete))
                .putExtra("pathVideo", property.getOutputPath()).putExtra("videoUri", Uri.fromFile(new File(property.getOutputPath()))));
        // Idling delivers the broadcast to the activity's receiver. With progress 100 and the
        // completion text, it opens ShareActivity and passes the output path as "uri".
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("watermark", share.getStringExtra("WhichActivity"));
        assertEquals(property.getOutputPath(), share.getStringExtra("uri"));
    }

    /**
     * A portrait 360×640, 5 s clip opened with templateId 1 and no data URI must start with a
     * single sticker built from that template.
     */
    @Test
    public void startsWithATemplateAsWatermark() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File video = new File(context.getCacheDir(), "clip.mp4");
        video.createNewFile();
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        Intent intent = new Intent(context, AddWatermarkVideo.class).putExtra("videoPath", path).putExtra("templateId", 1);
        AddWatermarkVideo activity = Robolectric.buildActivity(AddWatermarkVideo.class, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewGroup frame = activity.findViewById(R.id.txt_icon_rel);
        assertEquals(1, frame.getChildCount());
        assertEquals(1, ((StickerView) frame.getChildAt(0)).getComponentInfo(false).getTemplateId());
    }

    /**
     * From VIDEO: the template list opened with the picked video, Use; the watermark dragged and
     * set to 40% opacity, Preview, Apply. A frame of the encoded video shows it where it was
     * moved, see-through.
     */
    @Test
    @Config(shadows = VideoEncodeServiceTest.ScanningMediaScanner.class)
    public void aMovedWatermarkAt40PercentIsWhereItWasMovedInTheOutput() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String path = new File(context.getCacheDir(), "blue.mp4").getPath();
        // ffmpeg must be on the PATH. It generates a real 2 s, 640×360, 25 fps H.264 clip of one
        // flat colour, whose red component of 48 is the baseline that the pixel scan below
        // measures against.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "color=c=0x305090:size=640x360:rate=25:duration=2",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", path);
        // The shadow retriever does not read the real file, so the metadata is still registered by
        // hand.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        AddWatermarkVideo activity = Robolectric.buildActivity(AddWatermarkVideo.class,
                AddWatermarkActivityTest.useTemplate(new Intent().putExtra("videoPath", path))).setup().get();
        ViewGroup frame = activity.findViewById(R.id.txt_icon_rel);
        // The sticker's second child gets a drawable once the template image has loaded, and only
        // then is the sticker ready to drag.
        AddWatermarkActivityTest.waitFor(() -> frame.getChildCount() > 0
                && ((ImageView) ((ViewGroup) frame.getChildAt(0)).getChildAt(1)).getDrawable() != null);
        // No animation: the watermark stays where it is put.
        activity.findViewById(R.id.button_delay).performClick();
        RecyclerView animations = activity.findViewById(R.id.preset_list_recycler);
        AddWatermarkActivityTest.waitFor(() -> animations.getChildCount() > 0);
        // The animation's name shows whole above the tab row.
        View name = animations.getChildAt(0).findViewById(R.id.item_label);
        int[] nameAt = new int[2], tabsAt = new int[2];
        name.getLocationInWindow(nameAt);
        activity.findViewById(R.id.panel_bottom).getLocationInWindow(tabsAt);
        // Both positions are in window coordinates, so the label's bottom edge must be at or above
        // the top of the tab row.
        assertTrue(nameAt[1] + name.getHeight() <= tabsAt[1]);
        animations.getChildAt(0).performClick();
        StickerView watermark = (StickerView) frame.getChildAt(0);
        AddWatermarkActivityTest.drag(watermark, -90, 50);
        SeekBar opacity = activity.findViewById(R.id.opacity_seek_bar);
        // setProgress alone reports fromUser as false, so the listener is taken from the shadow
        // and called with start, change (fromUser true) and stop, the way a touch would drive it.
        SeekBar.OnSeekBarChangeListener bar = shadowOf(opacity).getOnSeekBarChangeListener();
        bar.onStartTrackingTouch(opacity);
        opacity.setProgress(40);
        bar.onProgressChanged(opacity, 40, true);
        bar.onStopTrackingTouch(opacity);
        // Where it was put, in the video's pixels.
        float scale = 640f / frame.getWidth();
        RectF moved = new RectF(watermark.getX() * scale, watermark.getY() * scale,
                (watermark.getX() + watermark.getWidth()) * scale, (watermark.getY() + watermark.getHeight()) * scale);

        activity.findViewById(R.id.btn_preview_rl).performClick();
        View apply = activity.findViewById(R.id.btn_apply_rl);
        AddWatermarkActivityTest.waitFor(apply::isShown);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        apply.performClick();
        // A one-element array lets the lambda store the service intent it finds.
        Intent[] service = new Intent[1];
        AddWatermarkActivityTest.waitFor(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        VideoProperty property = service[0].getParcelableExtra("videoProperty");
        assertEquals(0.4f, property.getOpacity(), 0.001f);
        // Picking the first animation preset leaves animation type 0, meaning no motion, so the
        // watermark stays at the dragged spot in every frame.
        assertEquals(0, property.getAnimationType());
        // The service runs in this process with the captured intent (flags 0, start id 1) and
        // produces a real output file.
        Robolectric.buildService(VideoEncodeService.class, service[0]).create().startCommand(0, 1);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        String complete = context.getString(R.string.process_complete);
        // The wait ends only when the newest broadcast carries the completion text, not at the
        // first progress update.
        AddWatermarkActivityTest.waitFor(() -> !broadcasts.isEmpty()
                && complete.equals(broadcasts.get(broadcasts.size() - 1).getStringExtra("time")));
        File output = new File(property.getOutputPath());
        File still = new File(context.getCacheDir(), "frame.png");
        // One frame is taken 1 s into the output and written as a PNG that the shadow
        // BitmapFactory can decode.
        run("ffmpeg", "-v", "error", "-y", "-ss", "1", "-i", output.getPath(), "-frames:v", "1", still.getPath());
        Bitmap picture = BitmapFactory.decodeFile(still.getPath());

        // The top-right pixel is taken as untouched background, away from the watermark's dragged
        // spot.
        int background = picture.getPixel(picture.getWidth() - 1, 0);
        int marked = 0, strongest = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                // A pixel counts as watermark when its red value is more than 24 above the
                // background. Every such pixel must lie inside the dragged rectangle, widened by 4
                // px on each side to allow for scaling and compression blur.
                int lighter = Color.red(picture.getPixel(x, y)) - Color.red(background);
                if (lighter > 24) {
                    assertTrue(x + "," + y + " outside " + moved, x > moved.left - 4 && x < moved.right + 4
                            && y > moved.top - 4 && y < moved.bottom + 4);
                    marked++;
                    strongest = Math.max(strongest, lighter);
                }
            }
        }
        // Requiring more than 200 marked pixels shows that the watermark is actually there, not
        // just a few stray pixels.
        assertTrue(String.valueOf(marked), marked > 200);
        // White at 40% over the blue lifts red by at most 0.4 x (255 - 48), not the full 207.
        assertTrue(String.valueOf(strongest), strongest < 120);
    }

    /**
     * Stderr is merged into stdout and read fully before waitFor, so a full pipe cannot stall the
     * process. The text becomes the failure message when the exit code is not 0.
     */
    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(process.getInputStream().readAllBytes());
        assertEquals(out, 0, process.waitFor());
    }
}
