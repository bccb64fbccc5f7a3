package storage;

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

import com.ZenneZo.addwatermark.main.PosterActivity;
import com.ZenneZo.addwatermark.main.TemplatesActivity;

@RunWith(RobolectricTestRunner.class)
public class PosterRendererTest {

    @Test
    public void theListsThumbnailShowsATiltedTextAndAHueShiftedStickerAsTheDesignerDoes() throws Exception {
        Intent intent = new Intent().putExtra("ratio", "1:1").putExtra("profile", "no").putExtra("hex", "no")
                .putExtra("loadUserFrame", true).putExtra("_Type", "watermark").putExtra("videoPath", "")
                .putExtra("forChangeWm", true);
        PosterActivity poster = Robolectric.buildActivity(PosterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        poster.findViewById(2131361914).performClick();
        Intent editor = shadowOf(poster).getNextStartedActivity();
        shadowOf(poster).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtras(editor).putExtra("text", "My brand"));
        // The text's X tilt bar; a library sticker, its hue bar moved, dragged down and right.
        ((SeekBar) poster.findViewById(2131361833)).setProgress(70);
        poster.findViewById(2131361913).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        android.widget.GridView grid = poster.findViewById(com.ZenneZo.addwatermark.R.id.gridview_stickers);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((SeekBar) poster.findViewById(2131362478)).setProgress(80);
        ViewGroup canvas = poster.findViewById(2131363370);
        View sticker = canvas.getChildAt(canvas.getChildCount() - 1);
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 190, 190, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 190, 190, 0));
        poster.findViewById(2131362033).performClick();
        for (int i = 0; i < 50 && !poster.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View panel = poster.findViewById(com.ZenneZo.addwatermark.R.id.canvasPanel);
        Bitmap design = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(design));

        // The template list shows the new template first.
        TemplatesActivity list = Robolectric.buildActivity(TemplatesActivity.class, new Intent()).setup().get();
        java.lang.reflect.Field listField = TemplatesActivity.class.getDeclaredField("templateList");
        listField.setAccessible(true);
        RecyclerView templates = (RecyclerView) listField.get(list);
        ImageView cell = null;
        for (int i = 0; i < 100 && (cell == null || !(cell.getDrawable() instanceof BitmapDrawable)); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (templates.getChildCount() > 0) cell = templates.getChildAt(0).findViewById(com.ZenneZo.addwatermark.R.id.template_view);
        }
        Bitmap thumbnail = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        Bitmap expected = Bitmap.createScaledBitmap(design, thumbnail.getWidth(), thumbnail.getHeight(), true);
        int differing = 0;
        for (int x = 0; x < thumbnail.getWidth(); x++) {
            for (int y = 0; y < thumbnail.getHeight(); y++) {
                int a = thumbnail.getPixel(x, y), b = expected.getPixel(x, y);
                int distance = Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                        + Math.abs(Color.blue(a) - Color.blue(b)) + Math.abs(Color.alpha(a) - Color.alpha(b));
                if (distance > 96) differing++;
            }
        }
        assertTrue(differing + " pixels differ", differing < 10);
    }
}
