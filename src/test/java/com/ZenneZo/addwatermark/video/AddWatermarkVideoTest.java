package com.ZenneZo.addwatermark.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ZenneZo.addwatermark.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import com.ZenneZo.addwatermark.video_service.VideoEncodeService;
import com.ZenneZo.addwatermark.video_service.VideoProperty;

import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

import sticker.StickerView;

@RunWith(RobolectricTestRunner.class)
public class AddWatermarkVideoTest {

    /** A 640×360, 12 s video (as the retriever reports it) and a photo of the user's own as the watermark. */
    @Test
    public void startsWithTheVideoAndPlacesTheOwnImageWatermark() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File video = new File(context.getCacheDir(), "clip.mp4");
        video.createNewFile();
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        File logo = new File(context.getCacheDir(), "logo.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(logo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Intent intent = new Intent(context, AddWatermarkVideo.class)
                .putExtra("videoPath", path)
                .putExtra("templateId", -1)
                .setData(Uri.fromFile(logo));
        AddWatermarkVideo activity = Robolectric.buildActivity(AddWatermarkVideo.class, intent).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("00:00:12", ((TextView) activity.findViewById(R.id.text_videoduration)).getText().toString());
        ViewGroup frame = activity.findViewById(R.id.txt_icon_rel);
        assertEquals(1, frame.getChildCount());
        StickerView watermark = (StickerView) frame.getChildAt(0);
        assertNotNull(watermark.getComponentInfo(false).getStkrPath());
        assertTrue(((ViewGroup) activity.findViewById(R.id.controlPanelVideoContainer)).getChildCount() > 0);

        // Apply: the watermark is saved as a PNG and the encoder is started with the video's settings.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        activity.findViewById(R.id.btn_apply_rl).performClick();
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
        assertEquals(8, property.getDisplayDuration());
        assertEquals(0.75f, property.getOpacity(), 0.001f);

        // The service's completion broadcast opens the share screen with the new video.
        activity.sendBroadcast(new Intent("myBroadcastAddWatermark").setPackage(activity.getPackageName())
                .putExtra("progress", 100).putExtra("time", activity.getString(R.string.process_complete))
                .putExtra("pathVideo", property.getOutputPath()).putExtra("videoUri", Uri.fromFile(new File(property.getOutputPath()))));
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("watermark", share.getStringExtra("WhichActivity"));
        assertEquals(property.getOutputPath(), share.getStringExtra("uri"));
    }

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
}
