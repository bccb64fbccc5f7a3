package com.ZenneZo.addwatermark.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.image.MediaHelper;
import parcel.UriListParcel;
import sticker.StickerView;
import storage.Template;
import storage.TemplateDatabaseHelper;
import com.ZenneZo.addwatermark.R;

@RunWith(RobolectricTestRunner.class)
public class AddWatermarkActivityTest {

    @Test
    public void opensPickedPhotosWithATemplateWatermark() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(MediaHelper.saveImage(RuntimeEnvironment.getApplication(), photo, "photo.png", "Test", null).uri);
        ArrayList<Template> templates = TemplateDatabaseHelper.create(Robolectric.buildActivity(android.app.Activity.class).setup().get())
                .loadTemplatesSorted("USER", "DESC", false);
        // The starters (TemplatesActivity, MediaPickerPresenter) send these three extras.
        Intent intent = new Intent()
                .putExtra("templateId", templates.get(0).getTemplateId())
                .putExtra("loadUserFrame", false)
                .putExtra("ParcelableUri", new UriListParcel(uris));
        AddWatermarkActivity activity = Robolectric.buildActivity(AddWatermarkActivity.class, intent).setup().get();
        // The photo and the watermark load on background tasks.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The photo is decoded into the preview and the template watermark placed on it as a
        // freestyle sticker.
        assertNotNull(((ImageView) activity.findViewById(R.id.mainImage)).getDrawable());
        ViewGroup stickers = activity.findViewById(R.id.stickerViewLayout);
        assertEquals(1, stickers.getChildCount());
        assertTrue(stickers.getChildAt(0) instanceof StickerView);
    }
}
