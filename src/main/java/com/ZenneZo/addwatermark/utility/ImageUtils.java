package com.ZenneZo.addwatermark.utility;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.SeekBar;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.ZenneZo.addwatermark.galleryItemPicker.video.GetVideoProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.image.DeviceUtils;
import com.ZenneZo.addwatermark.main.JniUtils;
import app.image.ImageUtils2;

/**
 * Bitmap sizing and cropping, and the geometry that places a watermark on a frame of another size.
 */
public class ImageUtils {

    /** Set while a picked resource still has to be applied when the screen comes back. */
    public static boolean checkCall;

    public static int dpToPx(Context context, int dp) {
        return DeviceUtils.dpToPx(context, dp);
    }

    /** Scales the bitmap, keeping its proportions, to fit inside width x height. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static Bitmap resizeBitmap(Context context, Bitmap bitmap, int width, int height) {
        return resizeBitmap(bitmap, width, height);
    }

    /** The largest power of two that still decodes the longer side to at least maxDim. */
    /** Fills width x height with the drawable resId repeated at its own size. */
    public static Bitmap getTiledBitmap(Context context, int resId, int width, int height) {
        return tile(BitmapFactory.decodeResource(context.getResources(), resId), width, height, 1f);
    }

    /** As above when tile is true; otherwise the drawable is stretched over the whole size. */
    public static Bitmap getTiledBitmap(Context context, int resId, int width, int height, boolean tile) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
        return tile ? tile(source, width, height, 1f) : resizeBitmap(source, width, height);
    }

    /** Tiles the texture image called name; the seek bar sets the tile size (50 = its own). */
    public static Bitmap getTiledBitmap(Context context, String name, SeekBar size, int width, int height) {
        byte[] bytes = JniUtils.decryptResourceJni(context, name);
        return tile(BitmapFactory.decodeByteArray(bytes, 0, bytes.length), width, height, Math.max(size.getProgress(), 1) / 50f);
    }

    /** Tiles the texture image called name over a bitmap of base's size. */
    public static Bitmap getTiledBitmap(Context context, String name, Bitmap base, SeekBar size) {
        return getTiledBitmap(context, name, size, base.getWidth(), base.getHeight());
    }

    private static Bitmap tile(Bitmap source, int width, int height, float scale) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (source == null) return out;
        Bitmap piece = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)), Math.max(1, Math.round(source.getHeight() * scale)), true);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(piece, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        new Canvas(out).drawRect(0, 0, width, height, paint);
        return out;
    }

    public static int getClosestResampleSize(int width, int height, int maxDim) {
        int size = 1;
        while (Math.max(width, height) / (size * 2) >= maxDim) size *= 2;
        return size;
    }

    /** The picture at uri, upright, its longer side at most maxDim. */
    public static Bitmap getResampleImageBitmap(Uri uri, Context context, int maxDim) throws IOException {
        return ImageUtils2.getBitmapFromUri2(context, uri, maxDim, maxDim, new ErrorLogger());
    }

    public static Bitmap getResampleImageBitmap1(Bitmap bitmap, Context context, int maxDim) {
        return Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxDim ? resizeBitmap(bitmap, maxDim, maxDim) : bitmap;
    }

    public static String getRealPathFromURI(Uri uri, Context context) {
        return ImageUtils2.getImagePathFromUri(context, uri, new ErrorLogger());
    }

    /** Where the pixels that are not fully transparent lie, packed as (x, y, width, height): right and bottom hold the size. */
    public static RectF getNonTransparentArea(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] row = new int[width];
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                if ((row[x] >>> 24) != 0) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = y;
                }
            }
        }
        if (right < 0) return new RectF(0, 0, width, height);
        return new RectF(left, top, right + 1 - left, bottom + 1 - top);
    }

    public static Bitmap cropBitmapTransparency(Bitmap bitmap) {
        RectF area = getNonTransparentArea(bitmap);
        return Bitmap.createBitmap(bitmap, (int) area.left, (int) area.top, (int) area.right, (int) area.bottom);
    }

    /** The size of a bitmapWidth x bitmapHeight picture fitted inside a boxWidth x boxHeight box. */
    public static float[] getOptimizedDimen(Context context, float bitmapWidth, float bitmapHeight, float boxWidth, float boxHeight) {
        float scale = Math.min(boxWidth / bitmapWidth, boxHeight / bitmapHeight);
        return new float[]{bitmapWidth * scale, bitmapHeight * scale};
    }

    /**
     * Where the watermark's centre lies on the frame, by thirds: "L", "C" or "R" across and "T",
     * "C" or "B" down. Rotation turns the watermark about its centre, so it does not move it.
     */
    public static String[] getWatermarkPosition(float frameWidth, float frameHeight, float x, float y, float width, float height, float rotation) {
        float centerX = x + width / 2, centerY = y + height / 2;
        String across = centerX < frameWidth / 3 ? "L" : centerX > frameWidth * 2 / 3 ? "R" : "C";
        String down = centerY < frameHeight / 3 ? "T" : centerY > frameHeight * 2 / 3 ? "B" : "C";
        return new String[]{across, down};
    }

    /**
     * The watermark placed at x, y with width x height on a frameWidth x frameHeight preview, as
     * x, y, width, height on the newWidth x newHeight picture. Its rotation stays the same.
     */
    public static double[] calculateWMPosition(float frameWidth, float frameHeight, float x, float y, float width, float height,
                                               float rotation, int newWidth, int newHeight) {
        double scaleX = newWidth / (double) frameWidth, scaleY = newHeight / (double) frameHeight;
        return new double[]{x * scaleX, y * scaleY, width * scaleX, height * scaleY};
    }

    /**
     * Copies the content at uri into the app's cache, telling progress in percent, and returns the
     * copy's path: the encoder needs a file.
     */
    public static String getPathFromInputStreamUri(Context context, Uri uri, GetVideoProgress progress) throws IOException {
        String name = "input";
        long size = -1;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameIndex >= 0 && cursor.getString(nameIndex) != null) name = new File(cursor.getString(nameIndex)).getName();
                if (name.isEmpty() || name.equals(".") || name.equals("..")) name = "input";
                if (sizeIndex >= 0) size = cursor.getLong(sizeIndex);
            }
        }
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[64 * 1024];
            long copied = 0;
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                copied += n;
                if (size > 0) progress.reportProgress((int) (copied * 100 / size));
            }
        }
        return file.getAbsolutePath();
    }
}
