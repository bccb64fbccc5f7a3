/*
 * Drives AddWatermarkActivity from picked photos or a PDF through Apply and Save, then runs
 * WatermarkProcessingService by hand. It checks the service's broadcasts, the images it adds to
 * MediaStore and the daily limit. start and useTemplateOn open the editor with a user template,
 * the second by way of TemplatesActivity's Use. runService and applyAndSave list the service as
 * running in the shadow ActivityManager before calling onStartCommand. Pixel helpers compare the
 * editor's drawn preview with each saved file: opaque and near locate the watermark, tone and
 * differs compare colours, and mostCommon finds each photo's own colour.
 */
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
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivityManager;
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
import com.ZenneZo.addwatermark.main.TemplatesActivity;
import com.ZenneZo.addwatermark.main.ShareImageActivity;
import com.ZenneZo.addwatermark.video_service.WatermarkProcessingService;

/**
 * The fixed 360x800 dp screen sets the preview's size, and the pixel test maps that size onto each
 * saved file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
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
        // The template's watermark appears as exactly one StickerView.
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
        // tempLayout is the Save control; clicking it starts the service that runService then
        // picks up.
        activity.findViewById(R.id.tempLayout).performClick();
        settle();
        runService(activity);

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        // The last broadcast must report progress 2 of max 2, with no photo left unsaved.
        assertEquals(2, last.getIntExtra("progress", -1));
        assertEquals(2, last.getIntExtra("max", -1));
        assertEquals(0, last.getIntExtra("unSavedCount", -1));
        // Each photo saved counts against the unpaid user's daily limit of 20.
        assertEquals(18, new com.ZenneZo.addwatermark.utility.DailyLimitUtil(activity).getRemainingCount());
        // Saved outputs are counted by their display name in MediaStore.
        int saved = 0;
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DISPLAY_NAME + " LIKE 'Photo_%'", null, null)) {
            saved = c.getCount();
        }
        assertEquals(2, saved);
    }

    @Test
    public void aPhotoThatCannotBeReadIsLeftOutAndTheOthersAreSaved() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(savePhoto("first.png"));
        // A file URI in the cache directory that is never written, so this photo cannot be read.
        uris.add(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png")));
        uris.add(savePhoto("third.png"));
        AddWatermarkActivity activity = start(uris);
        activity.findViewById(R.id.applyButton).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        settle();
        // The strip holds the two readable photos; the last one opens with its watermark.
        RecyclerView pages = activity.findViewById(R.id.recyclerPages);
        assertEquals(2, pages.getAdapter().getItemCount());
        // Child 1 of the strip is the third photo, the second readable one.
        pages.getChildAt(1).findViewById(R.id.item_image).performClick();
        settle();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.stickerViewLayout)).getChildCount());
        activity.findViewById(R.id.tempLayout).performClick();
        settle();
        runService(activity);

        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        // max counts only the two readable photos, so the batch ends at 2 of 2 with none unsaved.
        assertEquals(2, last.getIntExtra("max", -1));
        assertEquals(0, last.getIntExtra("unSavedCount", -1));
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Images.Media.DISPLAY_NAME + " LIKE 'Photo_%'", null, null)) {
            assertEquals(2, c.getCount());
        }
    }

    /**
     * TemplatesActivity's Use on three photos; the watermark placed free style (moved and made
     * bigger), as tiles and as a cross, its colours untouched: each saved file differs from its
     * photo where the editor shows the watermark and nowhere else, in the watermark's own colours
     * as the editor shows them.
     */
    @Test
    public void eachSavedPhotoCarriesTheWatermarkInItsOwnColoursWhereItWasPlaced() throws Exception {
        // Three distinct photo colours let mostCommon tell the saved files apart, and count checks
        // that each colour appears exactly once.
        int[] colors = {Color.rgb(40, 90, 160), Color.rgb(160, 60, 40), Color.rgb(50, 140, 70)};
        // Each style runs the whole flow with its own three photos; the file names carry the style
        // and the colour, so no two rounds share a name.
        for (String style : new String[]{"FREESTYLE", "TILE", "CROSS"}) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (int color : colors) uris.add(savePhoto(style + color + ".png", color));
            AddWatermarkActivity activity = useTemplateOn(uris);
            // Child 1 of the sticker is its ImageView; its bitmap is the watermark as loaded,
            // before placement, and serves as the reference colour.
            Bitmap own = ((android.graphics.drawable.BitmapDrawable) ((ImageView) ((ViewGroup) ((ViewGroup) activity
                    .findViewById(R.id.stickerViewLayout)).getChildAt(0)).getChildAt(1)).getDrawable()).getBitmap();
            ImageView overlay = activity.findViewById(R.id.transitionImage);
            // TILE and CROSS draw their pattern in transitionImage; for FREESTYLE the sticker
            // layout replaces it below.
            View shown = overlay;
            if (style.equals("FREESTYLE")) {
                StickerView sticker = (StickerView) ((ViewGroup) activity.findViewById(R.id.stickerViewLayout)).getChildAt(0);
                // Moves the sticker 60 px left and 40 px down from its centre.
                drag(sticker, -60, 40);
                SeekBar size = activity.findViewById(R.id.scale_seek_bar);
                // The listener's start, change and stop are called by hand with fromUser true, to
                // act like a user moving the size bar 5 steps up.
                SeekBar.OnSeekBarChangeListener bar = shadowOf(size).getOnSeekBarChangeListener();
                bar.onStartTrackingTouch(size);
                size.setProgress(size.getProgress() + 5);
                bar.onProgressChanged(size, size.getProgress(), true);
                bar.onStopTrackingTouch(size);
                // With the border hidden, the drawn preview holds only the watermark and not the
                // selection frame.
                sticker.setBorderVisibility(false);
                // The new size is set through layout params; waiting until the measured width
                // matches makes draw capture the new size.
                waitFor(() -> sticker.getWidth() == sticker.getLayoutParams().width);
                shown = activity.findViewById(R.id.stickerViewLayout);
            } else {
                // panel_style_four selects tiles and panel_style_three the cross; the pattern then
                // arrives as transitionImage's drawable.
                activity.findViewById(style.equals("TILE") ? R.id.panel_style_four : R.id.panel_style_three).performClick();
                waitFor(() -> overlay.getDrawable() != null);
            }
            // tone(preview, preview) averages the preview weighted by its own alpha, so
            // transparent areas drop out of the colour check; only CROSS is exempt from it.
            Bitmap preview = draw(shown);
            // Any non-zero alpha counts as watermark; this mask is stretched over each file to
            // decide where the file may differ from its photo.
            boolean[][] placed = opaque(preview);
            // The watermark's own colours (the cross adds its lines).
            assertTrue(style + " shows " + Integer.toHexString(tone(preview, preview)),
                    style.equals("CROSS") || !differs(tone(preview, preview), tone(own, own)));
            List<Bitmap> saved = applyAndSave(activity, uris.size());
            // Each photo colour must be the most common colour of exactly one saved file.
            for (int color : colors) assertEquals(1, count(saved, color));
            for (Bitmap file : saved) {
                // The photo's colour covers most of the file, so it is the most common colour on
                // the sampled grid.
                int photo = mostCommon(file);
                // expected is the plain photo colour with the preview scaled over it at the shown
                // view's alpha, which is what the editor displays.
                Bitmap expected = Bitmap.createBitmap(file.getWidth(), file.getHeight(), Bitmap.Config.ARGB_8888);
                expected.eraseColor(photo);
                // As the editor shows it: the tiles' and the cross's opacity is their view's.
                android.graphics.Paint fade = new android.graphics.Paint();
                fade.setAlpha(Math.round(shown.getAlpha() * 255));
                new Canvas(expected).drawBitmap(preview, null, new android.graphics.Rect(0, 0, file.getWidth(), file.getHeight()), fade);
                // Both sides are weighted by the preview's alpha, so only the watermarked areas
                // are compared.
                assertTrue(style + " saved " + Integer.toHexString(tone(file, preview)) + " for " + Integer.toHexString(tone(expected, preview)),
                        !differs(tone(file, preview), tone(expected, preview)));
                int inside = 0;
                for (int y = 0; y < file.getHeight(); y++) {
                    for (int x = 0; x < file.getWidth(); x++) {
                        // A pixel more than 12 off the photo colour must map to within 3 mask
                        // pixels of the watermark; for example, x=200 in a file 1200 px wide maps
                        // to column 60 of a 360 px wide mask.
                        if (differs(file.getPixel(x, y), photo)) {
                            assertTrue(style + " at " + x + "," + y, near(placed, x * placed[0].length / file.getWidth(),
                                    y * placed.length / file.getHeight()));
                            inside++;
                        }
                    }
                }
                // And it is there: much of what the editor shows differs in the file.
                float shownPart = inside * (float) (placed.length * placed[0].length) / (count(placed) * file.getWidth() * file.getHeight());
                // shownPart is the share of file pixels that differ divided by the share of
                // preview pixels in the mask; 6% against 10% gives 0.6, above the 0.5 needed.
                assertTrue(style + " " + shownPart, shownPart > 0.5f);
            }
            // Finishing the editor lets the next style start a new one.
            activity.finish();
        }
    }

    @Test
    public void savingAPdfWritesOnePdfWithTheWatermarkOnEachPage() throws Exception {
        // Two grey pages, made here.
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "two.pdf");
        // Pages of 300x400 points filled with 50% grey, which renders close to 128 in each
        // channel.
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
        // The newest USER template, loaded through a separate Activity that only supplies a
        // database context.
        int templateId = templates.get(0).getTemplateId();
        // The PDF arrives as the intent's data with fromPdf true, instead of as a ParcelableUri
        // list.
        Intent intent = new Intent().setData(Uri.fromFile(pdf)).putExtra("templateId", templateId).putExtra("fromPdf", true);
        AddWatermarkActivity activity = Robolectric.buildActivity(AddWatermarkActivity.class, intent).setup().get();
        settle();
        activity.findViewById(R.id.applyButton).performClick();
        settle();
        activity.findViewById(R.id.tempLayout).performClick();
        settle();
        runService(activity);

        Intent share = shadowOf(activity).getNextStartedActivity();
        // Other activities may have started first, so this skips ahead to the first
        // ShareImageActivity intent.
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
                        // A pixel whose red channel lies more than 16 from grey 128 counts as
                        // marked; a 300x400 render needs over 2400 marked pixels, which is 2%.
                        if (Math.abs((page.getRGB(x, y) >> 16 & 0xFF) - 128) > 16) marked++;
                    }
                }
                assertTrue("page " + i + " marked pixels " + marked, marked > page.getWidth() * page.getHeight() / 50);
            }
        }
        // The share screen shares it as a PDF. (FileProvider keeps the storage roots of the first
        // test that used it, and each test here has its own storage folder: they are read again.)
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        ShareImageActivity shareScreen = Robolectric.buildActivity(ShareImageActivity.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shareScreen.findViewById(R.id.btn_share).performClick();
        Intent[] chooser = new Intent[1];
        // The one-element array lets the lambda keep the intent it found.
        waitFor(() -> (chooser[0] = shadowOf(shareScreen).getNextStartedActivity()) != null);
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent's type must be
        // application/pdf.
        assertEquals("application/pdf", ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    // Runs the service that Save started, as the system does: it goes on to the next photo only
    // while the system lists it as running.
    private static void runService(Activity activity) throws InterruptedException {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WatermarkProcessingService.class.getName(), service.getComponent().getClassName());
        // The shadow ActivityManager then lists exactly this one component as running.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = service.getComponent();
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        // onStartCommand is called directly, with start id 1, on a service that has just been
        // created.
        Robolectric.buildService(WatermarkProcessingService.class, service).create().get()
                .onStartCommand(service, 0, 1);
        // Each settle takes about 3 s of real sleep, idling the looper in between, so the
        // background saving and its broadcasts can finish.
        settle();
        settle();
    }

    // Started as TemplatesActivity and MediaPickerPresenter start it: templateId, loadUserFrame,
    // ParcelableUri. The photo and the watermark load on background tasks.
    private static AddWatermarkActivity start(ArrayList<Uri> uris) throws InterruptedException {
        // The newest USER template, loaded through a separate Activity that only supplies a
        // database context.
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
        return savePhoto(name, Color.GRAY);
    }

    private static Uri savePhoto(String name, int color) throws Exception {
        // A 400x300 image of one flat colour, saved through MediaHelper; its uri field is what the
        // editor receives.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        return MediaHelper.saveImage(RuntimeEnvironment.getApplication(), photo, name, "Test", null).uri;
    }

    /** As the user does it: the template list started with the picked photos, a template, Use. */
    private static AddWatermarkActivity useTemplateOn(ArrayList<Uri> uris) throws Exception {
        Intent use = useTemplate(new Intent().putExtra("ParcelableUri", new UriListParcel(uris)));
        AddWatermarkActivity activity = Robolectric.buildActivity(AddWatermarkActivity.class, use).setup().get();
        ViewGroup stickers = activity.findViewById(R.id.stickerViewLayout);
        // Waits until the sticker exists and its ImageView has a drawable, because the watermark
        // loads in the background.
        waitFor(() -> stickers.getChildCount() > 0 && ((ImageView) ((ViewGroup) stickers.getChildAt(0)).getChildAt(1)).getDrawable() != null);
        return activity;
    }

    /** The template list started as a picker starts it, the last template tapped, Use: what Use starts. */
    static Intent useTemplate(Intent picked) throws Exception {
        TemplatesActivity templates = Robolectric.buildActivity(TemplatesActivity.class, picked).setup().get();
        View screen = templates.getWindow().getDecorView();
        // find returns the first RecyclerView in a depth-first walk of the decor view, and it must
        // have at least one row.
        waitFor(() -> find(screen, RecyclerView.class).getChildCount() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = find(screen, RecyclerView.class);
        // Tapping the last laid-out row's container opens the options dialog, whose btn_preview is
        // Use.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.container).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_preview).performClick();
        return shadowOf(templates).getNextStartedActivity();
    }

    /** Apply, the instruction for several photos, Save; the service writes the files. */
    private static List<Bitmap> applyAndSave(AddWatermarkActivity activity, int photos) throws Exception {
        // before records the broadcast count, so the wait below only looks at broadcasts sent
        // after this point.
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        int before = broadcasts.size();
        View save = activity.findViewById(R.id.tempLayout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.applyButton).performClick();
        // One photo goes straight to Save, while several first show the instruction dialog; either
        // is awaited, and the dialog is dismissed only if Save is not yet shown.
        waitFor(() -> save.isShown() || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        if (!save.isShown()) ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        waitFor(save::isShown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        save.performClick();
        Intent[] service = new Intent[1];
        // Polls for the started service intent, since Save may start the service only after other
        // work.
        waitFor(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = service[0].getComponent();
        ShadowActivityManager manager = shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE));
        manager.setServices(Collections.singletonList(running));
        // Saved names contain a millisecond time; files whose number is older than this belong to
        // earlier rounds and are skipped below.
        long since = System.currentTimeMillis();
        Robolectric.buildService(WatermarkProcessingService.class, service[0]).create().get()
                .onStartCommand(service[0], 0, 1);
        // Done once a newer broadcast reports progress equal to the photo count.
        waitFor(() -> broadcasts.size() > before && broadcasts.get(broadcasts.size() - 1).getIntExtra("progress", -1) == photos);
        // Empties the running list, so the next round starts from an empty list again.
        manager.setServices(Collections.emptyList());
        List<Bitmap> saved = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME},
                MediaStore.Images.Media.DISPLAY_NAME + " LIKE 'Photo_%'", null, null)) {
            while (c.moveToNext()) {
                // Every non-digit is stripped and the rest is read as a number to compare with
                // since.
                if (Long.parseLong(c.getString(1).replaceAll("\\D", "")) < since) continue;
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, c.getString(0));
                saved.add(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri)));
            }
        }
        assertEquals(photos, saved.size());
        return saved;
    }

    /** Lets the main looper and the background tasks run until done holds (at most 10 s). */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Real sleeps let background threads progress, while idleFor advances the main looper's
        // clock by 100 ms each round.
        for (int i = 0; i < 500; i++) {
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        throw new AssertionError("still waiting");
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first: returns the view itself if it matches, otherwise the first match among its
        // children in order, or null.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** A finger on the middle of view moved by dx, dy. */
    static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        // Touch coordinates are relative to the view, so its middle lies at half its width and
        // half its height.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Two move events, halfway and then the full distance, 50 ms apart before the finger
        // lifts, give the view a drag of dx, dy.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static Bitmap draw(View view) {
        // The view must already be laid out, because its current size sets the bitmap's size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean[][] opaque(Bitmap bitmap) {
        boolean[][] mask = new boolean[bitmap.getHeight()][bitmap.getWidth()];
        for (int y = 0; y < mask.length; y++)
            for (int x = 0; x < mask[0].length; x++) mask[y][x] = Color.alpha(bitmap.getPixel(x, y)) > 0;
        return mask;
    }

    /** Within 3 preview pixels of the watermark. */
    private static boolean near(boolean[][] mask, int x, int y) {
        // The window is clamped at the mask's edges; for example, x=0 checks only columns 0 to 3.
        for (int j = Math.max(0, y - 3); j <= Math.min(mask.length - 1, y + 3); j++)
            for (int i = Math.max(0, x - 3); i <= Math.min(mask[0].length - 1, x + 3); i++)
                if (mask[j][i]) return true;
        return false;
    }

    private static boolean differs(int a, int b) {
        // Sums the absolute RGB differences and ignores alpha; (100,100,100) against (105,104,104)
        // sums to 13, so they differ.
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) > 12;
    }

    private static int mostCommon(Bitmap bitmap) {
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<>();
        int best = 0;
        // Samples every third pixel in each direction.
        for (int y = 0; y < bitmap.getHeight(); y += 3)
            for (int x = 0; x < bitmap.getWidth(); x += 3) counts.merge(bitmap.getPixel(x, y), 1, Integer::sum);
        // Keeps the colour with the most samples; on a tie, the colour met first in map order
        // stays.
        for (java.util.Map.Entry<Integer, Integer> e : counts.entrySet())
            if (best == 0 || e.getValue() > counts.get(best)) best = e.getKey();
        return best;
    }

    /** The mean colour of bitmap, each pixel weighed by the alpha of weights (stretched over it) there. */
    private static int tone(Bitmap bitmap, Bitmap weights) {
        long r = 0, g = 0, b = 0, sum = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int c = bitmap.getPixel(x, y);
                // weights is stretched over bitmap by index scaling; x=100 in a 1200 px wide
                // bitmap reads column 30 of weights 360 px wide.
                int w = Color.alpha(weights.getPixel(x * weights.getWidth() / bitmap.getWidth(), y * weights.getHeight() / bitmap.getHeight()));
                r += Color.red(c) * w;
                g += Color.green(c) * w;
                b += Color.blue(c) * w;
                sum += w;
            }
        }
        // Integer division of each weighted sum gives the channel's mean, and the result is fully
        // opaque.
        return Color.rgb((int) (r / sum), (int) (g / sum), (int) (b / sum));
    }

    private static int count(boolean[][] mask) {
        int n = 0;
        for (boolean[] row : mask) for (boolean on : row) if (on) n++;
        return n;
    }

    private static int count(List<Bitmap> saved, int color) {
        int n = 0;
        // A file counts when its most common sampled colour equals color exactly.
        for (Bitmap file : saved) if (mostCommon(file) == color) n++;
        return n;
    }

    private static void settle() throws InterruptedException {
        // Two seconds of looper time first, then 30 rounds of 100 ms real sleep each followed by
        // idle, so background tasks that finish late can post back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
