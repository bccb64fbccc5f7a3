/*
 * Drives the image picker end to end over a fake MediaStore provider. The home screen's image
 * button starts SelectImageActivity, grid taps select images, and Done starts TemplatesActivity
 * with the uris in a UriListParcel extra. Another test starts ImageRestrictActivity with three
 * uris and max 2. It checks the count label, the refusal dialog and what is passed on after one
 * swap. Uris arrive highest id first because the provider lists ids in descending order.
 */
package com.ZenneZo.addwatermark.galleryItemPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.galleryItemPicker.image.SelectImageActivity;
import com.ZenneZo.addwatermark.galleryItemPicker.imagerestrict.ImageRestrictActivity;
import com.ZenneZo.addwatermark.main.TemplatesActivity;
import com.ZenneZo.addwatermark.video.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import parcel.UriListParcel;

@RunWith(RobolectricTestRunner.class)
public class ImagePickTest {
    /** The device's MediaStore: images with ids 1..count. */
    public static class Images extends ContentProvider {
        /**
         * Static so that pick can set it before registering the provider. Each test sets it again.
         */
        static int count;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row holds two values, so the caller's projection must have exactly two columns,
            // or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Counts down from count, so with 3 images the rows are ids 3, 2 and 1, and grid
            // position 0 is the highest id.
            for (int id = count; id >= 1; id--) {
                cursor.addRow(new Object[]{id, "IMG_" + id + ".jpg"});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Marshals the started intent's extras at once, as the platform does (the presenter clears its list afterwards). */
    public static class Restrict extends ImageRestrictActivity {
        @Override
        public void startActivity(Intent intent) {
            Parcel parcel = Parcel.obtain();
            // Writes the whole intent into a Parcel and starts the copy read back from it, not the
            // original.
            intent.writeToParcel(parcel, 0);
            // Rewinds to the start, otherwise createFromParcel would read from the end of the
            // data.
            parcel.setDataPosition(0);
            super.startActivity(Intent.CREATOR.createFromParcel(parcel));
            // Recycled only after super.startActivity has recorded the copy.
            parcel.recycle();
        }
    }

    private static Uri image(int id) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** Opens the picker on a device with the given number of images, taps the first taps, Done. */
    private static Intent pick(int images, int taps) {
        Images.count = images;
        // Registered under MediaStore's authority, so every MediaStore query the app makes reaches
        // Images.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        // Granted up front so that the picker lists images instead of asking for access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The home screen's image choice opens the picker.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_image).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();
        SelectImageActivity activity = Robolectric.buildActivity(SelectImageActivity.class, start).setup().get();
        // The picker is the first child of displayPickerView, and its GridView is found by the
        // depth-first search below.
        View picker = ((ViewGroup) activity.findViewById(R.id.displayPickerView)).getChildAt(0);
        GridView grid = find(picker, GridView.class);
        for (int i = 0; i < taps; i++) {
            // Acts as a tap on cell i, with a null view and id equal to position. Taps cover
            // positions 0 to taps-1, so the highest ids are selected first.
            grid.performItemClick(null, i, i);
        }
        ArrayList<View> done = new ArrayList<>();
        // Done is matched by content description, not by visible text.
        picker.findViewsWithText(done, "Done", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        done.get(0).performClick();
        // Returns the intent that Done started, without running the next activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Depth-first, and the first match wins. It returns null when nothing matches, and callers use
     * the result unchecked.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<Uri> uris(Intent intent) {
        return ((UriListParcel) intent.getParcelableExtra("ParcelableUri")).getUris();
    }

    @Test
    public void twoPickedImagesReachTheTemplates() {
        Intent next = pick(2, 2);
        assertEquals(TemplatesActivity.class.getName(), next.getComponent().getClassName());
        // Two taps select positions 0 and 1, which are ids 2 and 1.
        assertEquals(Arrays.asList(image(2), image(1)), uris(next));
    }

    @Test
    public void withoutPremiumASixthImageIsRefused() {
        Intent next = pick(6, 6);
        assertEquals(TemplatesActivity.class.getName(), next.getComponent().getClassName());
        // Six taps on six images: positions 0 to 4 give ids 6 down to 2. The sixth tap, id 1, is
        // missing, so five is the limit here.
        assertEquals(Arrays.asList(image(6), image(5), image(4), image(3), image(2)), uris(next));
    }

    @Test
    public void restrictKeepsAtMostMaxOfABigPick() {
        // Three uris against a max of 2.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), Restrict.class)
                .putExtra("ParcelableUri", new UriListParcel(new ArrayList<>(Arrays.asList(image(1), image(2), image(3)))))
                .putExtra("max", 2);
        ImageRestrictActivity activity = Robolectric.buildActivity(Restrict.class, start).setup().get();
        RecyclerView grid = find(activity.findViewById(R.id.rootViewImageRestrict), RecyclerView.class);
        TextView count = activity.findViewById(R.id.selLL_Count);
        // Starts with two selected; the final result shows these are image(1) and image(2).
        assertEquals(activity.getString(R.string.LL_Selected) + "(2)", count.getText().toString());

        // Tapping the third image while two are selected opens a dialog and leaves the count at 2.
        tap(grid, 2);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.LL_Selected) + "(2)", count.getText().toString());
        // Deselecting image(1) frees a slot, so the next tap selects image(3). Done then passes
        // image(2) and image(3).
        tap(grid, 0);
        tap(grid, 2);
        ArrayList<View> done = new ArrayList<>();
        activity.findViewById(R.id.rootViewImageRestrict).findViewsWithText(done, activity.getString(R.string.done), View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TemplatesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(image(2), image(3)), uris(next));
    }

    private static void tap(RecyclerView grid, int position) {
        // Advances main-looper time by 600 ms before each tap, so delayed work posted up to that
        // point has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The click goes to the item's watermarkImage view. If the holder at that position is not
        // laid out, findViewHolderForAdapterPosition returns null and this throws.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.watermarkImage).performClick();
    }
}
