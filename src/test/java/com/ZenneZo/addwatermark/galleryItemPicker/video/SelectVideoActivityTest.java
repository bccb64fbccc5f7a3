/*
 * Opens SelectVideoActivity over a fake MediaStore holding two videos and taps one grid cell. The
 * 10-second video goes to TemplatesActivity with its file path in the videoPath extra. The
 * 45-second video sends an unpaid user to PremiumActivity. The provider answers both the listing
 * query and a per-uri path lookup. ShadowMediaMetadataRetriever reports video for both paths, so
 * both rows reach the grid.
 */
package com.ZenneZo.addwatermark.galleryItemPicker.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.PremiumActivity;
import com.ZenneZo.addwatermark.main.TemplatesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class SelectVideoActivityTest {
    /** The device's MediaStore: VID_1.mp4 (10 s) and VID_2.mp4 (45 s). */
    public static class Videos extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A query without a projection is answered as a path lookup. It returns one DATA
            // column holding the path built from the uri's id.
            if (projection == null) {
                MatrixCursor row = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
                row.addRow(new Object[]{path(ContentUris.parseId(uri))});
                return row;
            }
            // The listing rows hold an id, a name and a duration in ms. The caller's projection
            // must therefore have exactly three columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // 10_000 ms is 10 s, under the thirty seconds in the test name. 45_000 ms, 45 s, is
            // over it.
            cursor.addRow(new Object[]{1, "VID_1.mp4", 10_000});
            cursor.addRow(new Object[]{2, "VID_2.mp4", 45_000});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Shared by the provider and the metadata shadow, so the retriever has entries for exactly the
     * paths the provider returns.
     */
    private static String path(long id) {
        return "/sdcard/Movies/VID_" + id + ".mp4";
    }

    /** Opens the picker as PosterActivity does and taps the video at the given grid position. */
    private static Intent tap(int position) {
        // Registered under MediaStore's authority, so every MediaStore query from the activity
        // reaches Videos.
        Robolectric.setupContentProvider(Videos.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        for (long id = 1; id <= 2; id++) {
            // Gives ids 1 and 2 a HAS_VIDEO entry in the shadow retriever.
            ShadowMediaMetadataRetriever.addMetadata(path(id), MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        }
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SelectVideoActivity.class);
        SelectVideoActivity activity = Robolectric.buildActivity(SelectVideoActivity.class, start).setup().get();
        GridView grid = find(((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0), GridView.class);
        // Confirms both rows loaded before tapping, so that a failure here points at listing, not
        // at the tap.
        assertEquals(2, grid.getAdapter().getCount());
        // Taps the cell with a null view and id equal to position. The tests expect position 0 to
        // be VID_1 and position 1 to be VID_2.
        grid.performItemClick(null, position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Depth-first, and the first match wins. It returns null when no view of that type exists
     * below the given view.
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

    @Test
    public void aPickedVideoGoesToTheTemplatesWithItsPath() {
        Intent next = tap(0);
        assertEquals(TemplatesActivity.class.getName(), next.getComponent().getClassName());
        // The extra carries the file path from the DATA lookup, not the content uri.
        assertEquals(path(1), next.getStringExtra("videoPath"));
    }

    @Test
    public void aVideoOverThirtySecondsAsksAnUnpaidUserForPremium() {
        Intent next = tap(1);
        // Only the started activity is checked, not its extras.
        assertEquals(PremiumActivity.class.getName(), next.getComponent().getClassName());
    }
}
