/*
 * Starts WatermarkDownloadService once for each of the Tile, Cross and Plus patterns, each time
 * with a batch holding one WaterMark whose file URI names a photo that does not exist. Each round
 * passes when the service stops itself within about five seconds.
 */
package com.ZenneZo.addwatermark.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.Arrays;

import com.ZenneZo.addwatermark.watermark.WaterMark;

@RunWith(RobolectricTestRunner.class)
public class WatermarkDownloadServiceTest {

    @Test
    public void aBatchWhosePhotoIsGoneEndsInEveryPattern() throws Exception {
        for (String pattern : new String[]{"Tile", "Cross", "Plus"}) {
            WaterMark photo = new WaterMark();
            photo.setPattern(pattern);
            // A file URI on a path that is never created, so reading this photo fails.
            photo.setBitmap(Uri.fromFile(new File("/sdcard/removed-after-picking.jpg")));
            WaterMark batch = new WaterMark();
            batch.setWaterMarkList(Arrays.asList(photo));
            // The 360x480 size and the output directory go along with the batch as intent extras.
            Intent start = new Intent().putExtra("width", 360).putExtra("height", 480)
                    .putExtra("watermark", batch).putExtra("directory", "/sdcard/Add Watermark");
            // startCommand(0, 1) delivers the intent with flags 0 and start id 1 right after
            // create.
            ServiceController<WatermarkDownloadService> service =
                    Robolectric.buildService(WatermarkDownloadService.class, start).create().startCommand(0, 1);
            // The batch ends (and the service stops itself) instead of retrying that photo for ever.
            for (int i = 0; i < 50 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The pattern is the failure message, so a failure names the pattern whose service
            // kept running.
            assertTrue(pattern, shadowOf(service.get()).isStoppedBySelf());
        }
    }
}
