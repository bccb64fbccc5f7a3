/*
 * Drives PosterActivity under Robolectric through the paths a user takes: opening a blank poster,
 * adding text through the text editor, choosing a background, a sticker, a cropped photo or an
 * eyedropper colour, and saving with Done. Each test builds the activity from an Intent and then
 * advances the main looper before it reads any view, so that queued work has already run. The main
 * pattern is to click, capture the Intent the click started with getNextStartedActivity, and pass
 * that same Intent back to receiveResult along with the reply. What Done saved is read back
 * through TemplateDatabaseHelper. The helpers addText and tap hold the repeated editor round trip
 * and the down-and-up touch pair.
 */
package com.ZenneZo.addwatermark.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import app.ui2.BorderedStickerView;
import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.galleryItemPicker.image.SelectImageActivity;
import com.ZenneZo.addwatermark.galleryItemPicker.video.SelectVideoActivity;
import com.ZenneZo.addwatermark.video.MainActivity;
import app.ui2.TextStyle2;
import storage.Template;
import storage.TemplateDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class PosterActivityTest {

    @Test
    public void newTemplateOpensABlankPoster() {
        // The extras TemplatesActivity's "new template" tile sends.
        Intent intent = new Intent().putExtra("ratio", "1:1").putExtra("profile", "no").putExtra("hex", "no")
                .putExtra("loadUserFrame", true).putExtra("_Type", "watermark").putExtra("videoPath", "")
                .putExtra("forChangeWm", false);
        // setup() takes the activity through create, start, resume and visible, so the layout
        // exists when the views are looked up.
        PosterActivity activity = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        // idleFor runs every task on the main looper, including those posted with a delay, up to
        // two seconds of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ImageView background = activity.findViewById(R.id.poster_backgroundImage);
        // The cast throws if the drawable is not a BitmapDrawable, and a missing drawable throws a
        // NullPointerException, so either case fails the test as well as a null bitmap.
        assertNotNull(((BitmapDrawable) background.getDrawable()).getBitmap());
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void atPhoneSizeThePosterSitsBetweenTheToolbarAndTheToolsWhoseAddTextOpensTheEditor() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starting from the home screen's create button means the poster receives the exact Intent
        // that MainActivity builds, not extras written by hand.
        home.findViewById(R.id.btn_create).performClick();
        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        android.view.View toolbar = poster.findViewById(R.id.toolbar), canvas = poster.findViewById(R.id.canvasPanel);
        android.view.View done = poster.findViewById(R.id.poster_layoutActions), addText = poster.findViewById(R.id.poster_menuPanels_2);
        // getLocationInWindow puts x in index 0 and y in index 1 of each array.
        int[] t = new int[2], c = new int[2], a = new int[2];
        toolbar.getLocationInWindow(t);
        canvas.getLocationInWindow(c);
        addText.getLocationInWindow(a);
        assertTrue(done.isShown() && done.getHeight() > 0 && addText.getHeight() > 0);
        // Index 1 is the top edge. For example, a toolbar at y 0 that is 56 px tall needs the
        // canvas to start at 56 or lower, and the add-text button must start at or below the
        // canvas bottom, so the three do not overlap.
        assertTrue(c[1] >= t[1] + toolbar.getHeight() && a[1] >= c[1] + canvas.getHeight());
        addText.performClick();
        // Only the class name of the started component is checked; its extras are not.
        assertEquals(com.msl.textmodule.TextActivity.class.getName(), shadowOf(poster).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doneSavesTheTextAsAUserTemplateThatEditOpensAgain() throws Exception {
        Intent intent = new Intent().putExtra("ratio", "1:1").putExtra("profile", "no").putExtra("hex", "no")
                .putExtra("loadUserFrame", true).putExtra("_Type", "watermark").putExtra("videoPath", "")
                .putExtra("forChangeWm", true);
        PosterActivity activity = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.poster_menuPanels_2).performClick();
        // getNextStartedActivity takes the oldest started Intent not yet read, so this is the one
        // the Text button just launched.
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.msl.textmodule.TextActivity.class.getName(), editor.getComponent().getClassName());
        // The text editor hands its extras back with the text typed and a colour chosen.
        Intent text = new Intent().putExtras(editor).putExtra("text", "My brand").putExtra("tColor", 0xFF112233);
        // receiveResult matches the request code of the given Intent, so the reply reaches the
        // poster's handler for the editor request.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, text);
        ViewGroup canvas = activity.findViewById(R.id.poster_canvasLayout);
        // The new text is expected as the topmost, that is the last, child of the canvas.
        assertTrue(canvas.getChildAt(canvas.getChildCount() - 1) instanceof BorderedStickerView);

        activity.findViewById(R.id.poster_layoutActions).performClick();
        // This polls up to 50 times, 100 ms of real time each, draining the looper on every pass
        // until the activity is finishing, so work handed back to the looper later still runs. If
        // it never finishes, the result Intent read next is what the test fails on.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent result = shadowOf(activity).getResultIntent();
        // -1 is the default used when templateId is absent.
        int id = result.getIntExtra("templateId", -1);
        TemplateDatabaseHelper db = TemplateDatabaseHelper.create(activity);
        Template saved = db.getTemplateById(id);
        // "USER" is the type the saved template must carry, as opposed to a built-in one.
        assertEquals("USER", saved.getType());
        ArrayList<TextStyle2> texts = db.loadTextsByTemplate(id);
        assertEquals(1, texts.size());
        assertEquals("My brand", texts.get(0).getText());
        assertEquals(0xFF112233, texts.get(0).getTextColor());

        // TemplatesActivity's "edit" opens the saved template again with its text on the canvas.
        Intent edit = new Intent().putExtra("templateId", id).putExtra("loadUserFrame", false)
                .putExtra("Temp_Type", "MY_TEMP").putExtra("videoPath", "").putExtra("forChangeWm", true);
        // This second PosterActivity is a new instance, opened only from the saved id.
        PosterActivity editor2 = Robolectric.buildActivity(PosterActivity.class, edit).setup().get();
        BorderedStickerView reopened = null;
        // The poll stops at the first child on the canvas. If nothing appears within 50 passes,
        // reopened stays null and the next line throws.
        for (int i = 0; i < 50 && reopened == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup canvas2 = editor2.findViewById(R.id.poster_canvasLayout);
            if (canvas2.getChildCount() > 0) reopened = (BorderedStickerView) canvas2.getChildAt(0);
        }
        assertEquals("My brand", reopened.getTextInfo().getText());
    }

    @Test
    public void aColourPickedInTheBackgroundPickerFillsThePoster() {
        Intent intent = new Intent().putExtra("ratio", "1:1").putExtra("profile", "no").putExtra("hex", "no")
                .putExtra("loadUserFrame", true).putExtra("_Type", "watermark").putExtra("videoPath", "");
        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        poster.findViewById(R.id.poster_view__).performClick();
        Intent pick = shadowOf(poster).getNextStartedActivity();
        assertEquals(SelectImageTwoActivity.class.getName(), pick.getComponent().getClassName());

        // The colour page; Done hands the picker's colour back as the result.
        SelectImageTwoActivity picker = Robolectric.buildActivity(SelectImageTwoActivity.class,
                new Intent(pick).putExtra("tabposition", 4).putExtra("hex", "ff3366aa")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        picker.findViewById(com.ZenneZo.addwatermark.R.id.done).performClick();
        // Done must both finish the picker and set its result, because that result Intent is taken
        // next.
        assertTrue(picker.isFinishing());
        // The picker's own result Intent is delivered under the original pick request, just as the
        // system would return it.
        shadowOf(poster).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        ImageView background = poster.findViewById(R.id.poster_backgroundImage);
        android.graphics.Bitmap bitmap = ((BitmapDrawable) background.getDrawable()).getBitmap();
        // The pixel is sampled halfway across and halfway down, so a colour drawn only near the
        // edges would not pass.
        assertEquals(0xff3366aa, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void aStickerTappedOnTheStickerPageLandsOnThePoster() {
        Intent intent = new Intent().putExtra("ratio", "1:1").putExtra("profile", "no").putExtra("hex", "no")
                .putExtra("loadUserFrame", true).putExtra("_Type", "watermark").putExtra("videoPath", "");
        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        poster.findViewById(R.id.poster_menuPanels_1).performClick();
        // The second idle lets the sticker page fill its grid before the first cell is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        android.widget.GridView grid = poster.findViewById(com.ZenneZo.addwatermark.R.id.gridview_stickers);
        // performItemClick passes position 0 and id 0 with the grid's first visible child.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup canvas = poster.findViewById(R.id.poster_canvasLayout);
        sticker.StickerView added = (sticker.StickerView) canvas.getChildAt(canvas.getChildCount() - 1);
        // getComponentInfo(true) gives the sticker's stored data; the first grid position must map
        // to the resource name "sticker_1".
        assertEquals("sticker_1", added.getComponentInfo(true).getResId());
    }

    @Test
    public void aCroppedPhotoBecomesAStickerStoredWithTheApp() {
        Intent intent = new Intent().putExtra("ratio", "1:1").putExtra("profile", "no").putExtra("hex", "no")
                .putExtra("loadUserFrame", true).putExtra("_Type", "watermark").putExtra("videoPath", "");
        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The camera or gallery photo is handed to the crop screen through sharedBitmap.
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF00AA00);
        // The static field has to be set before CropActivityTwo is built, since that screen reads
        // the photo from it rather than from the Intent.
        PosterActivity.sharedBitmap = photo;
        CropActivityTwo crop = Robolectric.buildActivity(CropActivityTwo.class,
                new Intent().putExtra("value", "sticker")).setup().get();
        // No result is delivered by the test, so the crop screen's Done must put the sticker on
        // the poster's canvas on its own, and the poster built above must still be alive.
        crop.findViewById(com.ZenneZo.addwatermark.R.id.doneLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup canvas = poster.findViewById(R.id.poster_canvasLayout);
        sticker.StickerView added = (sticker.StickerView) canvas.getChildAt(canvas.getChildCount() - 1);
        String path = added.getComponentInfo(true).getStkrPath();
        // The path doubles as the failure message. It must contain "stickers" and point to a file
        // that exists on disk.
        assertTrue(path, path.contains("stickers") && new java.io.File(path).exists());
    }

    /** Adds a text through the text editor screen, as the Text button does. */
    private static BorderedStickerView addText(PosterActivity poster, String text, int color, int background) {
        // Idling two seconds first keeps this click more than a second after any earlier tap; taps
        // closer together count only once, so adding two texts in a row relies on this wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        poster.findViewById(R.id.poster_menuPanels_2).performClick();
        Intent editor = shadowOf(poster).getNextStartedActivity();
        shadowOf(poster).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtras(editor).putExtra("text", text).putExtra("tColor", color).putExtra("bgColor", background).putExtra("bgAlpha", 255));
        ViewGroup canvas = poster.findViewById(R.id.poster_canvasLayout);
        // The caller gets the newest canvas child, which is the text just added.
        return (BorderedStickerView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    private static void tap(android.view.View view, float x, float y) {
        // The DOWN and UP events share their start time. The UP is stamped 50 ms later, and both
        // use the same point in the view's own coordinates with meta state 0.
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // Draining the looper lets any click handling posted by the touch run before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTappedTextIsTheOneTheColourPickerRecolours() {
        Intent intent = new Intent().putExtra("ratio", "1:1").putExtra("profile", "no").putExtra("hex", "no")
                .putExtra("loadUserFrame", true).putExtra("_Type", "watermark").putExtra("videoPath", "");
        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        // Both texts start with the same colour, and the second is added later, so it sits on top.
        BorderedStickerView first = addText(poster, "one", 0xFF112233, 0);
        BorderedStickerView second = addText(poster, "two", 0xFF112233, 0);

        // The tap at (10, 10) in the first text's own coordinates must select it and bring it back
        // to the top, as the next assertion checks.
        tap(first, 10, 10);
        ViewGroup canvas = poster.findViewById(R.id.poster_canvasLayout);
        assertEquals(first, canvas.getChildAt(canvas.getChildCount() - 1));
        uz.shift.colorpicker.LineColorPicker picker = poster.findViewById(R.id.poster_textColorPicker);
        // The expected colour is whatever the picker reports at that point, so the test does not
        // depend on the order of the palette.
        tap(picker, 10, 10);
        assertEquals(picker.getColor(), first.getTextColor());
        // The second text keeps its colour, which shows that only the selected text is recoloured.
        assertEquals(0xFF112233, second.getTextColor());
    }

    @Test
    public void aColourPickedFromTheImageReachesTheSelectedText() {
        Intent intent = new Intent().putExtra("ratio", "1:1").putExtra("profile", "no").putExtra("hex", "no")
                .putExtra("loadUserFrame", true).putExtra("_Type", "watermark").putExtra("videoPath", "");
        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        // The text's own background is the colour to pick, below its letters.
        BorderedStickerView text = addText(poster, "one", 0xFF112233, 0xFF3366AA);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        poster.findViewById(com.ZenneZo.addwatermark.R.id.poster_pickTextColor).performClick();
        Intent pick = shadowOf(poster).getNextStartedActivity();
        assertEquals(PickColorImageActivity.class.getName(), pick.getComponent().getClassName());

        // The eyedropper is built from the same pick Intent and reads its image from
        // PickColorImageActivity.pickedBitmap.
        PickColorImageActivity eyedropper = Robolectric.buildActivity(PickColorImageActivity.class, pick).setup().get();
        // The image is the poster panel's snapshot, scaled to the screen; the guidelines of the selected text
        // cross the poster's middle, so the tap is left of the centre line.
        android.view.View panel = poster.findViewById(com.ZenneZo.addwatermark.R.id.canvasPanel);
        // The scale maps panel pixels to pixels in the snapshot. For example, a 720 px snapshot of
        // a 360 px panel gives a scale of 2.
        float scale = PickColorImageActivity.pickedBitmap.getWidth() / (float) panel.getWidth();
        int[] at = new int[2], origin = new int[2];
        text.getLocationInWindow(at);
        panel.getLocationInWindow(origin);
        tap(eyedropper.findViewById(com.ZenneZo.addwatermark.R.id.colorImageView),
                (at[0] - origin[0] + text.getWidth() * 0.3f) * scale, (at[1] - origin[1] + text.getHeight() * 0.8f) * scale);
        eyedropper.findViewById(com.ZenneZo.addwatermark.R.id.pickColorDoneLayout).performClick();
        shadowOf(poster).receiveResult(pick, Activity.RESULT_OK, shadowOf(eyedropper).getResultIntent());
        // The text colour must now equal the background colour that was sampled.
        assertEquals(0xFF3366AA, text.getTextColor());
    }

    @Test
    public void doneFromCreateOffersFourChoicesAndTheImageOneOpensThePhotoPickerWithTheNewTemplate() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_create).performClick();
        PosterActivity activity = Robolectric.buildActivity(PosterActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.poster_menuPanels_2).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        // Only text is returned here; no tColor extra is sent.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtras(editor).putExtra("text", "My brand"));
        // Taps less than a second apart count once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.poster_layoutActions).performClick();
        Dialog choices = null;
        // The latest dialog may be a different one, such as a progress dialog, so the loop waits
        // for a showing dialog that contains btnImage. If none appears, choices stays null and the
        // next line throws.
        for (int i = 0; i < 50 && choices == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest != null && latest.isShowing() && latest.findViewById(R.id.btnImage) != null) choices = latest;
        }
        assertEquals(activity.getString(R.string.stringImage), ((Button) choices.findViewById(R.id.btnImage)).getText().toString());
        assertEquals(activity.getString(R.string.stringVideo), ((Button) choices.findViewById(R.id.btnVideo)).getText().toString());
        assertEquals(activity.getString(R.string.stringPdf), ((Button) choices.findViewById(R.id.btnPdf)).getText().toString());
        // The three labelled buttons plus the camera button make the four choices.
        assertTrue(choices.findViewById(R.id.btnCamera).isShown());

        // The image permission is granted before the click, so the click goes straight on to the
        // photo picker that is checked next.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        choices.findViewById(R.id.btnImage).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), picker.getComponent().getClassName());
        // The picker Intent carries the id of the template that Done has just saved.
        int id = picker.getIntExtra("templateId", -1);
        assertEquals("USER", TemplateDatabaseHelper.create(activity).getTemplateById(id).getType());
        ArrayList<TextStyle2> texts = TemplateDatabaseHelper.create(activity).loadTextsByTemplate(id);
        assertEquals("My brand", texts.get(0).getText());

        // Saving it as a PNG is for a paid user: an unpaid one is offered premium.
        activity.showSelectionDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCamera).performClick();
        // The app is not premium in the test, so the camera choice starts PremiumActivity.
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoAccessRefusedThenAllowedOnTheExplanationOpensTheVideoPicker() {
        Intent intent = new Intent().putExtra("ratio", "1:1").putExtra("profile", "no").putExtra("hex", "no")
                .putExtra("loadUserFrame", true).putExtra("_Type", "watermark").putExtra("videoPath", "");
        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        poster.showSelectionDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnVideo).performClick();
        // The system's request is refused; the explanation's Allow asks again, and access is granted.
        Intent request = shadowOf(poster).getNextStartedActivity();
        shadowOf(poster).receiveResult(request, Activity.RESULT_OK, new Intent(request).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        request = shadowOf(poster).getNextStartedActivity();
        // Granting the exact names the second request carries means a later permission check also
        // passes.
        shadowOf(poster.getApplication()).grantPermissions(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        shadowOf(poster).receiveResult(request, Activity.RESULT_OK, new Intent(request).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        assertEquals(SelectVideoActivity.class.getName(), shadowOf(poster).getNextStartedActivity().getComponent().getClassName());
    }
}
