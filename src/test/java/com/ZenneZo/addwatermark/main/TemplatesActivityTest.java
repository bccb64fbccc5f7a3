/*
 * Starts TemplatesActivity on a 360x800 dp screen with one picked photo URI and checks the
 * template grid, its options dialog and where each action leads. start waits until every row shows
 * a bitmap thumbnail. shown and list read the activity's private templates and templateList fields
 * by reflection, and tap clicks a row's container and returns the dialog it opened. The tests
 * cover the default templates on a fresh install, a gallery photo used as the watermark, Save as
 * PNG with generateWithSize, and deleting a user template along with only the files no other
 * template's stickers use.
 */
package com.ZenneZo.addwatermark.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.video.AddWatermarkActivity;

import parcel.UriListParcel;
import sticker.ComponentInfo;
import storage.Template;
import storage.TemplateDatabaseHelper;

/**
 * A fixed 360x800 dp screen keeps the grid's layout, and so how many rows exist as child views,
 * the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class TemplatesActivityTest {

    /** Starts the screen as the photo picker does and waits for the list and its thumbnails. */
    private TemplatesActivity start() throws Exception {
        // The ParcelableUri extra wrapped in a UriListParcel is the shape of a picker's intent;
        // the Use test checks that this single URI is passed on.
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.parse("content://media/external/images/media/7"));
        Intent intent = new Intent().putExtra("ParcelableUri", new UriListParcel(uris));
        TemplatesActivity activity = Robolectric.buildActivity(TemplatesActivity.class, intent).setup().get();
        RecyclerView list = list(activity);
        // Up to 200 rounds of 20 ms real sleep plus 100 ms of looper time let the thumbnails load;
        // start returns even if they never appear, leaving the tests' own assertions to fail.
        for (int i = 0; i < 200 && !thumbnailsShown(list); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return activity;
    }

    private static boolean thumbnailsShown(RecyclerView list) {
        // Rows not yet laid out count as not shown: comparing child count with item count means
        // this finishes only when every item has a view.
        if (list.getAdapter() == null || list.getChildCount() < list.getAdapter().getItemCount()) return false;
        for (int i = 0; i < list.getChildCount(); i++) {
            View thumbnail = list.getChildAt(i).findViewById(R.id.template_view);
            // No drawable, or any drawable other than a BitmapDrawable, counts as not loaded yet,
            // since instanceof is false for null.
            if (!(((android.widget.ImageView) thumbnail).getDrawable() instanceof BitmapDrawable)) return false;
        }
        return true;
    }

    /** The templates the list shows, in its order (the adapter holds the activity's list). */
    @SuppressWarnings("unchecked")
    private static ArrayList<Template> shown(TemplatesActivity activity) throws Exception {
        // Reflection returns Object, hence the unchecked cast; the size check confirms the adapter
        // shows this same list.
        ArrayList<Template> templates = (ArrayList<Template>) field(activity, "templates");
        assertEquals(templates.size(), list(activity).getAdapter().getItemCount());
        return templates;
    }

    /** The adapter gives the list the id of its view type, so the screen's own field is read. */
    private static RecyclerView list(TemplatesActivity activity) throws Exception {
        return (RecyclerView) field(activity, "templateList");
    }

    private static Object field(TemplatesActivity activity, String name) throws Exception {
        // getDeclaredField sees only fields declared on TemplatesActivity itself, so renaming one
        // there makes these helpers throw NoSuchFieldException.
        java.lang.reflect.Field field = TemplatesActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    /** Taps the cell at position and returns the options dialog it opens. */
    private static Dialog tap(TemplatesActivity activity, int position) throws Exception {
        // Two seconds of looper time let the grid finish its layout; position is a child index,
        // which equals the adapter position only while the list is at the top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = list(activity);
        list.getChildAt(position).findViewById(R.id.container).performClick();
        // getLatestDialog returns whatever dialog was shown last, so a tap that opens none would
        // hand back an earlier one.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void freshInstallListsTheDefaultTemplatesAndUseSendsTheChosenId() throws Exception {
        TemplatesActivity activity = start();

        ArrayList<Template> templates = shown(activity);
        // A fresh install lists exactly four templates, all of type DEFAULT.
        assertEquals(4, templates.size());
        for (Template template : templates) assertEquals("DEFAULT", template.getType());
        RecyclerView list = list(activity);
        Bitmap thumbnail = ((BitmapDrawable) ((android.widget.ImageView) list.getChildAt(2)
                .findViewById(R.id.template_view)).getDrawable()).getBitmap();
        // A non-zero centre pixel, meaning not fully transparent black, shows the third thumbnail
        // was actually drawn.
        assertTrue(thumbnail.getPixel(thumbnail.getWidth() / 2, thumbnail.getHeight() / 2) != 0);

        // btn_preview in row 1's dialog is Use; the intent it starts must carry that template's id
        // and the one picked URI.
        tap(activity, 1).findViewById(R.id.btn_preview).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddWatermarkActivity.class.getName(), next.getComponent().getClassName());
        // The default of -2 tells a missing extra apart from the -1 that a gallery watermark
        // sends.
        assertEquals(templates.get(1).getTemplateId(), next.getIntExtra("templateId", -2));
        assertEquals(1, ((UriListParcel) next.getParcelableExtra("ParcelableUri")).getUris().size());
    }

    @Test
    public void aPhotoFromTheGalleryIsUsedAsTheWatermark() throws Exception {
        TemplatesActivity activity = start();
        // layout_custom_ratio opens the gallery, and receiveResult hands back a photo as if the
        // user had picked it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.findViewById(R.id.layout_custom_ratio).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        Uri photo = Uri.parse("content://media/external/images/media/9");
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddWatermarkActivity.class.getName(), next.getComponent().getClassName());
        // A gallery watermark sends templateId -1 and carries the photo as the intent's data.
        assertEquals(-1, next.getIntExtra("templateId", 0));
        assertEquals(photo, next.getData());
    }

    @Test
    public void saveAsPngAsksForPremiumAndTheRenderOpensTheShareScreen() throws Exception {
        TemplatesActivity activity = start();
        // btn_cancel_back in row 2's dialog is the Save as PNG choice; for this user it starts
        // PremiumActivity instead of saving.
        tap(activity, 2).findViewById(R.id.btn_cancel_back).performClick();
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());

        // generateWithSize is called directly to render the template at a width of 256.
        activity.generateWithSize(256);
        Intent share = null;
        // The render finishes asynchronously, so this polls up to 200 times until an activity has
        // been started.
        for (int i = 0; i < 200 && share == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            share = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("watermark", share.getStringExtra("type"));
        // The share intent's data URI must decode to an image exactly 256 px wide.
        Bitmap png = android.graphics.BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(share.getData()));
        assertEquals(256, png.getWidth());
    }

    @Test
    public void deletingAUserTemplateRemovesItAndTheFilesOnlyItUses() throws Exception {
        // A separate Activity only supplies a context for the database the screen opens later.
        TemplateDatabaseHelper db = TemplateDatabaseHelper.create(Robolectric.buildActivity(Activity.class).setup().get());
        // Both files sit beside the database file, so they live in this test's app storage.
        File own = new File(db.getReadableDatabase().getPath() + "_own.png");
        File shared = new File(db.getReadableDatabase().getPath() + "_shared.png");
        for (File file : new File[]{own, shared}) new FileOutputStream(file).close();
        // Two USER templates are saved, the first with stickers (shared, shared) and the second
        // with (shared, own); userId ends as the second one's id, which is deleted below.
        int userId = 0;
        for (String path : new String[]{shared.getPath(), own.getPath()}) {
            Template user = new Template();
            user.setType("USER");
            user.setRatio("1:1");
            // saveTemplate returns the new row id as a long, narrowed here to the int that
            // template ids use.
            userId = (int) db.saveTemplate(user);
            for (String stickerPath : new String[]{shared.getPath(), path}) {
                ComponentInfo sticker = new ComponentInfo();
                sticker.setTemplateId(userId);
                sticker.setType("STICKER");
                sticker.setStkrPath(stickerPath);
                db.saveComponent(sticker);
            }
        }

        TemplatesActivity activity = start();
        // The newest user template is listed first, ahead of the four defaults.
        assertEquals(userId, shown(activity).get(0).getTemplateId());
        Dialog options = tap(activity, 0);
        assertEquals(View.VISIBLE, options.findViewById(R.id.delete_layoutW).getVisibility());
        // Deleting finishes in the background, so the list shrinks from six (two user and four
        // default) to five only after some looper time.
        options.findViewById(R.id.delete_layoutW).performClick();

        for (int i = 0; i < 200 && shown(activity).size() != 5; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        ArrayList<Template> left = shown(activity);
        assertEquals(5, left.size());
        assertEquals("USER", left.get(0).getType());
        for (Template template : left) assertTrue(template.getTemplateId() != userId);
        // own was used only by the deleted template, so its file is removed; the remaining user
        // template still uses shared, so that file stays.
        assertFalse(own.exists());
        assertTrue(shared.exists());
        // Row 1 is now a default template, and its dialog hides the delete option.
        assertEquals(View.GONE, tap(activity, 1).findViewById(R.id.delete_layoutW).getVisibility());
    }
}
