/*
 * Runs a full round trip through the template designer and checks that its drawing survives.
 * PosterActivity builds a watermark from a text, set as the text editor's result, and a library
 * sticker whose hue, tilt and size bars are moved and which is then dragged. A save then adds the
 * design to TemplatesActivity. The first row's thumbnail must match the design panel's rendering
 * scaled to its size. Editing that template reopens PosterActivity, which must draw the same
 * picture again. The private assertSame compares bitmaps with a tolerance for colour and one-pixel
 * shifts.
 */
package storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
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

import java.time.Duration;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.PosterActivity;
import com.ZenneZo.addwatermark.main.TemplatesActivity;

@RunWith(RobolectricTestRunner.class)
public class PosterRendererTest {

    @Test
    public void theListsThumbnailAndEditShowATiltedTextAndAHueShiftedTiltedResizedStickerAsTheDesignerDoes() throws Exception {
        Intent intent = new Intent().putExtra("ratio", "1:1").putExtra("profile", "no").putExtra("hex", "no")
                .putExtra("loadUserFrame", true).putExtra("_Type", "watermark").putExtra("videoPath", "")
                .putExtra("forChangeWm", true);
        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        // idleFor advances the simulated clock by 2 s and runs delayed main-looper work that comes
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        poster.findViewById(R.id.poster_menuPanels_2).performClick();
        Intent editor = shadowOf(poster).getNextStartedActivity();
        // The text editor is never run. Its result is delivered directly, with the request's
        // extras copied back and "My brand" added as the entered text.
        shadowOf(poster).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtras(editor).putExtra("text", "My brand"));
        // The text's X tilt bar; a library sticker, its hue, tilt across and size bars moved,
        // dragged down and right.
        ((SeekBar) poster.findViewById(R.id.poster_radiusSeekBar)).setProgress(70);
        poster.findViewById(R.id.poster_menuPanels_1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        android.widget.GridView grid = poster.findViewById(com.ZenneZo.addwatermark.R.id.gridview_stickers);
        // Picks the first sticker in the library grid.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) poster.findViewById(R.id.poster_hueSeekBar)).setProgress(80);
        ((SeekBar) poster.findViewById(R.id.poster_blurSeekBar)).setProgress(10);
        ((SeekBar) poster.findViewById(R.id.poster_spacingSeekBar)).setProgress(5);
        ViewGroup canvas = poster.findViewById(R.id.poster_canvasLayout);
        // The sticker just added is the canvas's last child.
        View sticker = canvas.getChildAt(canvas.getChildCount() - 1);
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 190, 190, 0));
        // A drag from (100,100) to (190,190), in the sticker's own coordinates, moves it 90 px
        // right and 90 px down.
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 190, 190, 0));
        poster.findViewById(R.id.poster_layoutActions).performClick();
        // Waits at most 50 × 100 ms = 5 s for the save to finish the designer.
        for (int i = 0; i < 50 && !poster.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View panel = poster.findViewById(com.ZenneZo.addwatermark.R.id.canvasPanel);
        // Renders the design panel offscreen at its laid-out size as the reference image. A panel
        // of zero width or height would make createBitmap throw IllegalArgumentException.
        Bitmap design = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(design));

        // The template list shows the new template first.
        TemplatesActivity list = Robolectric.buildActivity(TemplatesActivity.class, new Intent()).setup().get();
        // templateList is private, so it is read by reflection.
        java.lang.reflect.Field listField = TemplatesActivity.class.getDeclaredField("templateList");
        listField.setAccessible(true);
        RecyclerView templates = (RecyclerView) listField.get(list);
        ImageView cell = null;
        // Each round sleeps 20 ms of real time and advances 100 ms of simulated time. It stops
        // once the first row's template_view holds a BitmapDrawable, which means the thumbnail has
        // loaded, or after 100 rounds.
        for (int i = 0; i < 100 && (cell == null || !(cell.getDrawable() instanceof BitmapDrawable)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (templates.getChildCount() > 0) cell = templates.getChildAt(0).findViewById(com.ZenneZo.addwatermark.R.id.template_view);
        }
        Bitmap thumbnail = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        // The reference image is scaled with filtering to the thumbnail's exact size, so
        // assertSame reads the same coordinates in both images.
        assertSame(Bitmap.createScaledBitmap(design, thumbnail.getWidth(), thumbnail.getHeight(), true), thumbnail);

        // Edit opens the designer on it again, drawn as it was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        templates.getChildAt(0).findViewById(com.ZenneZo.addwatermark.R.id.container).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(com.ZenneZo.addwatermark.R.id.editTemplate).performClick();
        // Builds the designer from the intent that the dialog's Edit button started.
        PosterActivity edit = Robolectric.buildActivity(PosterActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ViewGroup reopened = edit.findViewById(R.id.poster_canvasLayout);
        // Waits until the reopened canvas has as many children as the saved design had.
        for (int i = 0; i < 100 && reopened.getChildCount() < canvas.getChildCount(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Loading ends: the designer's progress dialog has closed.
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        View editPanel = edit.findViewById(com.ZenneZo.addwatermark.R.id.canvasPanel);
        Bitmap again = Bitmap.createBitmap(editPanel.getWidth(), editPanel.getHeight(), Bitmap.Config.ARGB_8888);
        editPanel.draw(new Canvas(again));
        // assertSame reads expected around each pixel of actual, so expected must be at least as
        // large as actual. Here both images come from the same panel.
        assertSame(design, again);
    }

    /** Fewer than 10 pixels differ from every pixel around the same place in expected. */
    private static void assertSame(Bitmap expected, Bitmap actual) {
        // The one-pixel border is skipped, so every 3x3 neighbourhood stays inside the image. For
        // each pixel, the distance is the smallest sum of absolute R, G, B and A differences (0 to
        // 1020) to any of the nine pixels around the same place. Above 96 counts as differing. For
        // example, a pixel 30 off in each channel sums to 120 and counts.
        int differing = 0;
        for (int x = 1; x < actual.getWidth() - 1; x++) {
            for (int y = 1; y < actual.getHeight() - 1; y++) {
                int a = actual.getPixel(x, y), nearest = Integer.MAX_VALUE;
                for (int i = 0; i < 9; i++) {
                    int b = expected.getPixel(x + i % 3 - 1, y + i / 3 - 1);
                    nearest = Math.min(nearest, Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                            + Math.abs(Color.blue(a) - Color.blue(b)) + Math.abs(Color.alpha(a) - Color.alpha(b)));
                }
                if (nearest > 96) differing++;
            }
        }
        assertTrue(differing + " pixels differ", differing < 10);
    }
}
