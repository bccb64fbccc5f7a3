/*
 * Loads images from content URIs at a bounded size, and reports image dimensions corrected for
 * orientation. Each loader reads the URI up to three times: a bounds-only decode to pick a sample
 * size, a subsampled decode, then an EXIF read for rotation. The stream is reopened between passes
 * because each read consumes it. A single Matrix collects the exact downscale and then the
 * rotation, and one createBitmap call applies both. Failures are caught, printed and passed to the
 * optional crash helper.
 */
package app.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.Closeable;
import java.io.InputStream;

abstract public class BitmapUtils {

    /**
     * Null is ignored and any Throwable from close is swallowed, so the finally blocks that call
     * this cannot throw from cleanup.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (Throwable ignored) {

        }
    }

    /**
     * Fits the image's longer side to the larger screen dimension. For example, a 4000x3000 photo
     * on a 1080x2340 screen gives maxSize 2340 and sample size 1, then a 0.585 scale to 2340x1755
     * before rotation. Returns null when the stream can't be opened or the first decode fails.
     */
    public static Bitmap  loadBitmapFromUri(Context context, Uri uri, float screenWidth, float screenHeight, CrashlyticsHelper crashlyticsHelper) {

        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            ContentResolver ctr = context.getApplicationContext().getContentResolver();

            int maxSize = (int) Math.max(screenWidth, screenHeight);
            inputStream = ctr.openInputStream(uri);

            if (inputStream != null) {

                BitmapFactory.Options dbo = new BitmapFactory.Options();
                dbo.inJustDecodeBounds = true;
                // Only fills dbo.outWidth and dbo.outHeight; no pixels are allocated.
                BitmapFactory.decodeStream(inputStream, null, dbo);

                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inSampleSize = calculateSampleSize(dbo.outWidth, dbo.outHeight, maxSize);
                // The bounds pass has consumed the stream, so it is closed and reopened for the
                // real decode.
                closeQuietly(inputStream);

                inputStream = ctr.openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(inputStream, null, o);

                Matrix matrix = new Matrix();

                // Subsampling only divides by whole factors, so the decoded bitmap can still
                // exceed maxSize; the matrix brings the longer side down to it exactly.
                if (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize) {
                    BitmapFactory.Options dbo2 = createScaledOptions(bitmap.getWidth(), bitmap.getHeight(), maxSize);
                    matrix.postScale(((float) dbo2.outWidth) / bitmap.getWidth(), ((float) dbo2.outHeight) / bitmap.getHeight());
                }

                closeQuietly(inputStream);
                inputStream = ctr.openInputStream(uri);

                // A fresh stream is needed again because decodeStream read the previous one to its
                // end.
                int degree = ExifHelper.readRotationDegrees(inputStream, crashlyticsHelper);
                if (degree != 0) {
                    // Rotation is posted after the scale, so the scale was computed on the
                    // unrotated dimensions.
                    matrix.postRotate(degree);
                }

                // With filter set to true the scaled pixels are interpolated; the transformed
                // result replaces bitmap.
                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap = scaledBitmap;
            } else if (crashlyticsHelper != null) {
                crashlyticsHelper.recordException(new Exception("inputStream is null"), "In getBitmapFromUri(Context context, Uri uri, float screenWidth, float screenHeight, CrashlyticsHelper crashlyticsHelper) method. Uri = " + uri);
            }
        } catch (Error | Exception e) {
            e.printStackTrace();
            if (crashlyticsHelper != null) {
                crashlyticsHelper.recordException(e, "Exception | Error in getBitmapFromUri(Context context, Uri uri, float screenWidth, float screenHeight, CrashlyticsHelper crashlyticsHelper) method. Uri = " + uri);
            }
        } finally {
            closeQuietly(inputStream);
        }
        return bitmap;
    }

    /**
     * Same pipeline, but maxSize is a fraction of the image's own longer side. A 4000x3000 image
     * with percent 0.25 gives maxSize 1000, sample size 4 and a 1000x750 decode that needs no
     * further scaling. The decoded bitmap is requested mutable.
     */
    public static Bitmap loadBitmapFromUriPercent(Context context, Uri uri, float percent, CrashlyticsHelper crashlyticsHelper) {

        InputStream inputStream = null;
        Bitmap bitmap = null;
        try {
            ContentResolver ctr = context.getApplicationContext().getContentResolver();

            inputStream = ctr.openInputStream(uri);

            if (inputStream != null) {

                BitmapFactory.Options dbo = new BitmapFactory.Options();

                dbo.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, dbo);

                int maxSize = (int) (Math.max(dbo.outWidth, dbo.outHeight) * percent);

                BitmapFactory.Options o = new BitmapFactory.Options();

                o.inSampleSize = calculateSampleSize(dbo.outWidth, dbo.outHeight, maxSize);
                o.inMutable = true;

                closeQuietly(inputStream);

                inputStream = ctr.openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(inputStream, null, o);

                Matrix matrix = new Matrix();

                if (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize) {
                    BitmapFactory.Options dbo2 = createScaledOptions(bitmap.getWidth(), bitmap.getHeight(), maxSize);
                    matrix.postScale(((float) dbo2.outWidth) / bitmap.getWidth(), ((float) dbo2.outHeight) / bitmap.getHeight());
                }

                closeQuietly(inputStream);
                inputStream = ctr.openInputStream(uri);

                int degree = ExifHelper.readRotationDegrees(inputStream, crashlyticsHelper);
                if (degree != 0) {
                    matrix.postRotate(degree);
                }

                Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap = scaledBitmap;
            } else if (crashlyticsHelper != null) {
                crashlyticsHelper.recordException(new Exception("inputStream is null"), "In getBitmapFromUri(Context context, Uri uri, float sizePercentage, CrashlyticsHelper crashlyticsHelper) method. Uri = " + uri);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (crashlyticsHelper != null) {
                crashlyticsHelper.recordException(e, "Exception | Error in getBitmapFromUri(Context context, Uri uri, float sizePercentage, CrashlyticsHelper crashlyticsHelper) method. Uri = " + uri);
            }
        } finally {
            closeQuietly(inputStream);
        }
        return bitmap;
    }

    /**
     * Returns the target size in the outWidth and outHeight fields of a fresh Options object
     * rather than using it for decoding. The scale comes from the longer side (width for squares),
     * and adding 0.5f rounds to the nearest pixel, e.g. 2000x1500 with maxSize 1000 gives
     * 1000x750.
     */
    private static BitmapFactory.Options createScaledOptions(int width, int height, int maxSize) {
        BitmapFactory.Options dbo2 = new BitmapFactory.Options();
        float scale;

        if (width > height) {
            scale = ((float) maxSize) / width;
        } else if (height > width) {
            scale = ((float) maxSize) / height;
        } else {
            scale = ((float) maxSize) / width;
        }

        dbo2.outWidth = (int) (width * scale + 0.5f);
        dbo2.outHeight = (int) (height * scale + 0.5f);
        return dbo2;
    }

    /**
     * Counts upward until sampleSize times maxSize passes maxSide and then steps back one. For
     * example, 4000x3000 with maxSize 1000 stops at 5 and returns 4. When maxSize already exceeds
     * the longer side the loop yields 0, which is raised to 1.
     */
    public static int calculateSampleSize(int width, int height, int maxSize) {

        int maxSide = Math.max(width, height);
        int sampleSize;
        // Largest factor whose multiple of maxSize still fits in the longer side
        for (sampleSize = 1; sampleSize < Integer.MAX_VALUE; sampleSize++) {
            if (sampleSize * maxSize > maxSide) {
                sampleSize--;
                break;
            }
        }
        return sampleSize > 0 ? sampleSize : 1;
    }


    /**
     * Reports width and height as the image would be displayed after its EXIF rotation, decoding
     * bounds only. A 4000x3000 image tagged 90 degrees gives {3000, 4000}. Returns null if the
     * stream can't be opened or anything fails.
     */
    public static int[] getImageDimensionsWithExif3(Context context, Uri uri, CrashlyticsHelper crashlyticsHelper) {

        InputStream inputStream = null;
        try {
            ContentResolver ctr = context.getApplicationContext().getContentResolver();

            inputStream = ctr.openInputStream(uri);

            if (inputStream != null) {

                BitmapFactory.Options dbo = new BitmapFactory.Options();
                dbo.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream, null, dbo);

                closeQuietly(inputStream);
                // Reopened because the bounds decode consumed the stream.
                inputStream = ctr.openInputStream(uri);

                int degree = ExifHelper.readRotationDegrees(inputStream, crashlyticsHelper);
                int w;
                int h;

                // Any other rotation swaps width and height
                if (degree == 0 || degree == 180 || degree == 360) {
                    w = dbo.outWidth;
                    h = dbo.outHeight;
                } else {
                    w = dbo.outHeight;
                    h = dbo.outWidth;
                }
                return new int[] {w, h};

            } else if (crashlyticsHelper != null) {
                crashlyticsHelper.recordException(new Exception("inputStream is null"), "In getImageDimensionsWithExif(Context context, Uri uri, CrashlyticsHelper crashlyticsHelper) method. Uri = " + uri);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            if (crashlyticsHelper != null) {
                crashlyticsHelper.recordException(e, "Exception | Error in getImageDimensionsWithExif(Context context, Uri uri, CrashlyticsHelper crashlyticsHelper) method. Uri = " + uri);
            }
        } finally {
            closeQuietly(inputStream);
        }
        return null;
    }



}
