/*
 * Saves a 12x8 bitmap with MediaHelper.saveImage into the "Add Watermark" album and reads it back
 * through the content resolver. It then checks that getImagesByDate files the returned uri, alone,
 * under today's yyyy-MM-dd key in the default locale.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MediaHelperTest {

    @Test
    public void aSavedImageIsListedInItsAlbumUnderToday() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap bitmap = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);

        MediaHelper.SaveResult saved = MediaHelper.saveImage(context, bitmap, "watermarked.jpg", "Add Watermark", null);

        // When no uri comes back, the SaveResult message becomes the failure text.
        assertNotNull(saved.message, saved.uri);
        Bitmap stored = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(saved.uri));
        // A width of 12 shows the stored file decodes as the saved bitmap.
        assertEquals(12, stored.getWidth());
        // Android names an image's bucket after the folder it lies in; the host's media store
        // names it after the top folder (Pictures), so the row is given Android's name.
        ContentValues bucket = new ContentValues();
        bucket.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Add Watermark");
        context.getContentResolver().update(saved.uri, bucket, null, null);

        // Only jpg, jpeg and png names are listed, in date-descending order. The saved name ends
        // in .jpg, so it qualifies.
        LinkedHashMap<String, List<Uri>> byDay = MediaHelper.getImagesByDate(context, "Add Watermark",
                new String[]{"jpg", "jpeg", "png"}, MediaHelper.SortOrder.DATE_DESC, null);

        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        assertEquals(Collections.singletonList(saved.uri), byDay.get(today));
    }
}
