package com.ZenneZo.addwatermark.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.image.MediaHelper;
import parcel.UriListParcel;
import sticker.StickerView;
import storage.Template;
import storage.TemplateDatabaseHelper;
import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.ShareImageActivity;
import com.ZenneZo.addwatermark.video_service.WatermarkProcessingService;

@RunWith(RobolectricTestRunner.class)
public class AddWatermarkActivityTest {

    @Test
    public void opensPickedPhotosWithATemplateWatermark() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(savePhoto("photo.png"));
        AddWatermarkActivity activity = start(uris);
        // The photo is decoded into the preview and the template watermark placed on it as a
        // freestyle sticker.
        assertNotNull(((ImageView) activity.findViewById(R.id.mainImage)).getDrawable());
        ViewGroup stickers = activity.findViewById(R.id.stickerViewLayout);
        assertEquals(1, stickers.getChildCount());
        assertTrue(stickers.getChildAt(0) instanceof StickerView);
    }

    @Test
    public void applyThenSaveHasTheServiceWriteEveryPhotoWithTheWatermark() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(savePhoto("one.png"));
        uris.add(savePhoto("two.png"));
        AddWatermarkActivity activity = start(uris);
        activity.findViewById(R.id.applyButton).performClick();
        settle();
        // Two photos: the instruction dialog comes first, then the watermark is copied to both.
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        settle();
        activity.findViewById(R.id.tempLayout).performClick();
        settle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WatermarkProcessingService.class.getName(), service.getComponent().getClassName());

        // The service goes on to the next photo only while the system lists it as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = service.getComponent();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        Robolectric.buildService(WatermarkProcessingService.class, service).create().get()
                .onStartCommand(service, 0, 1);
        settle();
        settle();

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        assertEquals(2, last.getIntExtra("progress", -1));
        assertEquals(2, last.getIntExtra("max", -1));
        assertEquals(0, last.getIntExtra("unSavedCount", -1));
        int saved = 0;
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DISPLAY_NAME + " LIKE 'Photo_%'", null, null)) {
            saved = c.getCount();
        }
        assertEquals(2, saved);
    }

    @Test
    public void savingAPdfWritesOnePdfWithTheWatermarkOnEachPage() throws Exception {
        // Two grey pages, made here.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "two.pdf");
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < 2; i++) {
                PDPage page = new PDPage(new PDRectangle(300, 400));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.setNonStrokingColor(0.5f, 0.5f, 0.5f);
                    content.addRect(0, 0, 300, 400);
                    content.fill();
                }
            }
            document.save(pdf);
        }
        // Started as PosterActivity's openPdfActivity starts it: the PDF, a template, fromPdf.
        ArrayList<Template> templates = TemplateDatabaseHelper.create(Robolectric.buildActivity(Activity.class).setup().get())
                .loadTemplatesSorted("USER", "DESC", false);
        int templateId = templates.get(0).getTemplateId();
        Intent intent = new Intent().setData(Uri.fromFile(pdf)).putExtra("templateId", templateId).putExtra("fromPdf", true);
        AddWatermarkActivity activity = Robolectric.buildActivity(AddWatermarkActivity.class, intent).setup().get();
        settle();
        activity.findViewById(R.id.applyButton).performClick();
        settle();
        activity.findViewById(R.id.tempLayout).performClick();
        settle();
        runService(activity);

        Intent share = shadowOf(activity).getNextStartedActivity();
        while (!ShareImageActivity.class.getName().equals(share.getComponent().getClassName())) {
            share = shadowOf(activity).getNextStartedActivity();
        }
        assertTrue(share.getBooleanExtra("fromPdf", false));
        try (java.io.InputStream in = activity.getContentResolver().openInputStream(share.getData());
             PDDocument saved = Loader.loadPDF(in.readAllBytes())) {
            assertEquals(2, saved.getNumberOfPages());
            for (int i = 0; i < 2; i++) {
                BufferedImage page = new PDFRenderer(saved).renderImage(i);
                int marked = 0;
                for (int y = 0; y < page.getHeight(); y++) {
                    for (int x = 0; x < page.getWidth(); x++) {
                        if (Math.abs((page.getRGB(x, y) >> 16 & 0xFF) - 128) > 16) marked++;
                    }
                }
                assertTrue("page " + i + " marked pixels " + marked, marked > page.getWidth() * page.getHeight() / 50);
            }
        }
    }

    // Runs the service that Save started, as the system does (see the photos' test above).
    private static void runService(Activity activity) throws InterruptedException {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WatermarkProcessingService.class.getName(), service.getComponent().getClassName());
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = service.getComponent();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        Robolectric.buildService(WatermarkProcessingService.class, service).create().get()
                .onStartCommand(service, 0, 1);
        settle();
        settle();
    }

    // Started as TemplatesActivity and MediaPickerPresenter start it: templateId, loadUserFrame,
    // ParcelableUri. The photo and the watermark load on background tasks.
    private static AddWatermarkActivity start(ArrayList<Uri> uris) throws InterruptedException {
        ArrayList<Template> templates = TemplateDatabaseHelper.create(Robolectric.buildActivity(Activity.class).setup().get())
                .loadTemplatesSorted("USER", "DESC", false);
        Intent intent = new Intent()
                .putExtra("templateId", templates.get(0).getTemplateId())
                .putExtra("loadUserFrame", false)
                .putExtra("ParcelableUri", new UriListParcel(uris));
        AddWatermarkActivity activity = Robolectric.buildActivity(AddWatermarkActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static Uri savePhoto(String name) throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        return MediaHelper.saveImage(RuntimeEnvironment.getApplication(), photo, name, "Test", null).uri;
    }

    private static void settle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
