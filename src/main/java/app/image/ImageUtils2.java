/*
 * Static helpers for getting images into the app and sharing media out of it: launching the camera
 * or a picker, decoding the chosen image, and resolving content Uris to file paths.
 * captureImageFromCamera and selectImageFromGallery start activities with request codes 906 and
 * 907. processCameraResult and processGalleryResult later check for exactly those codes and feed
 * the image to a UriCallback or BitmapCallback listener. Bitmap loading decodes the bounds first,
 * picks a whole-number sample size, then scales and EXIF-rotates with a Matrix, and falls back to
 * BitmapUtils when it yields null. Most methods report failures to the optional reporting helper
 * and return null instead of throwing.
 */
package app.image;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import image.callbacks.BitmapCallback;
import image.callbacks.ColorConstants;
import image.callbacks.UriCallback;

/**
 * Only static members are declared, so the class is used without an instance.
 */
public abstract class ImageUtils2 {

    /**
     * @param activity Bind the activity for streaming file with FileProvider
     */
    public static void captureImageFromCamera(Activity activity, CrashlyticsHelper crashlyticsHelper) {
        // A null activity is recorded and rethrown rather than swallowed, so callers see the
        // failure at once instead of a camera that silently never opens.
        if(activity==null){
            RuntimeException exception=new RuntimeException("Activity can't be null in ImageUtils.captureImageFromCamera method");
            if(crashlyticsHelper!=null)
                crashlyticsHelper.recordException(exception, "Exception");
            throw exception;
        }
        try{
            // The camera app writes the full-size photo into the Uri passed as EXTRA_OUTPUT
            // instead of returning a thumbnail.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //For camera click
            File file= MediaHelper.getTempFile(activity,"temp.jpg", crashlyticsHelper);
            // If the temp file is missing, nothing is launched and nothing is recorded, so the
            // caller gets no result callback.
            if(file!=null&&file.exists()){
                // The authority is the package name plus ".provider", so the app's FileProvider
                // must be declared with that authority or getUriForFile throws and lands in the
                // catch below.
                Uri fileUri = FileProvider.getUriForFile(
                        activity.getApplicationContext(),
                        activity.getApplicationContext()
                                .getPackageName() + ".provider", file);
                List<ResolveInfo> resInfoList =
                        activity.getPackageManager()
                                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // Each activity that can handle the capture intent gets read and write rights on
                // the Uri, so whichever camera app the user picks can write the photo.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    activity.grantUriPermission(packageName, fileUri,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Request code 906 is the value processCameraResult checks before it reads the
                // temp file.
                activity.startActivityForResult(intent, 906);
            }
        }catch ( Exception e){
            e.printStackTrace();
            if(crashlyticsHelper!=null)
                crashlyticsHelper.recordException(e, "Exception");
        }
    }

    /**
     * Closes a {@link Closeable}, if it is not {@code null}. Unlike regular
     * {@code close}, this method does not throw exceptions.
     *
     * @param closeable A {@link Closeable} to close, can be {@code null}.
     */
    public static void closeQuietly(Closeable closeable) {
        // A null argument is a no-op, so callers can pass a stream or cursor that was never
        // opened.
        if (closeable == null) return;
        try {
            // Throwable is caught rather than IOException, so even an Error raised during close is
            // swallowed.
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    /**
     * returns a bitmap of specified resultWidth and resultHeight from Drawable
     *
     * @param drawable    source
     * @param resultWidth desired width
     * @param resultHeight desired height
     * @param crashlyticsHelper CrashlyticsHelper, can be null
     * @return new bitmap of specified resultWidth and resultHeight, or null if given drawable is null or a size is not positive
     */
    public static Bitmap drawableToBitmap2(Drawable drawable, int resultWidth, int resultHeight,CrashlyticsHelper crashlyticsHelper) {
        // Both sizes must be positive because createBitmap rejects zero or negative dimensions.
        if (drawable != null && resultWidth > 0 && resultHeight > 0) {
            // ARGB_8888 uses four bytes per pixel, so a 1080x1920 result holds 1080*1920*4 =
            // 8,294,400 bytes.
            final Bitmap bitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // setBounds changes the caller's drawable, so it keeps these bounds after the call;
            // the drawable is stretched to fill the whole bitmap, not letterboxed.
            drawable.setBounds(0, 0, resultWidth, resultHeight);
            drawable.draw(canvas);
            return bitmap;
        } else {
            if(crashlyticsHelper!=null)
                crashlyticsHelper.recordException(new Exception("(drawable != null && widthPixels > 0 && heightPixels > 0) is false"),
                        "In drawableToBitmap(Drawable drawable, int widthPixels, int heightPixels, CrashlyticsHelper crashlyticsHelper) method");
        }
        return null;
    }
    /**
     * @param mediaPath           complete path of the image
     * @param maxBitmapWidth      bitmap resolution allowed, can be equal to screen resolution
     * @param maxBitmapHeight     bitmap resolution allowed, can be equal to screen resolution
     * @param crashlyticsHelper CrashlyticsHelper, can be null
     * @return bitmap of the specified resolutions
     */
    public static Bitmap getBitmapFromPath(String mediaPath, float maxBitmapWidth, float maxBitmapHeight,
                                           CrashlyticsHelper crashlyticsHelper) {
        // Null is returned on any decode failure, including out-of-memory Errors, which the
        // multi-catch below also covers.
        Bitmap bitmap = null;
        try {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // allocates no pixels.
            BitmapFactory.decodeFile(mediaPath, options);
            final BitmapFactory.Options finalOptions = new BitmapFactory.Options();
            // The larger of the two limits bounds both sides, so a portrait image and a landscape
            // one are held to the same longest edge.
            int maxAllowed = (int) Math.max(maxBitmapWidth, maxBitmapHeight);

            // Subsample when the image exceeds the max resolution
            finalOptions.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxAllowed);
            // Unlike getBitmapFromUri2, the result is neither scaled down to the limit nor rotated
            // from EXIF, so it can still be larger than maxAllowed.
            bitmap = BitmapFactory.decodeFile(mediaPath, finalOptions);
        } catch (Exception | Error e) {
            e.printStackTrace();
            if(crashlyticsHelper!=null)
                crashlyticsHelper.recordException(e, "Exception | Error");
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * @param context         current context
     * @param uri             complete {@link Uri} for the image
     * @param maxBitmapWidth  bitmap resolution allowed, can be equal to screen resolution
     * @param maxBitmapHeight bitmap resolution allowed, can be equal to screen resolution
     * @return bitmap of the specified resolutions
     */
    public static Bitmap getBitmapFromUri2(Context context, Uri uri, float maxBitmapWidth, float maxBitmapHeight, CrashlyticsHelper crashlyticsHelper) {
        Bitmap bitmap = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // The descriptor is read three times: once for bounds, once for pixels, and once by
            // ExifHelper.
            parcelFileDescriptor = context.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                // Holds the EXIF rotation in degrees; zero skips the rotate step.
                int orientation;

                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                final BitmapFactory.Options finalOptions = new BitmapFactory.Options();
                int maxAllowed = (int) Math.max(maxBitmapWidth, maxBitmapHeight);

                // Subsample when the image exceeds the max resolution
                finalOptions.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxAllowed);
                // If this decode returns null, bitmap.getWidth() below throws, the catch closes
                // the descriptor, and the BitmapUtils fallback at the end runs.
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, finalOptions);

                // Rotate and scale bitmap and fix orientation based on the orientation
                final Matrix matrix = new Matrix();
                // inSampleSize is a whole-number divisor, so the decoded bitmap can still exceed
                // the limit, and the matrix then scales it the rest of the way. For example, a
                // decode of 1333x1000 with maxAllowed 1080 scales by about 0.81 to 1080x810.
                if (bitmap.getWidth() > maxAllowed || bitmap.getHeight() > maxAllowed) {
                    BitmapFactory.Options decodedOptions = createScaledOptions(bitmap.getWidth(), bitmap.getHeight(), maxAllowed);
                    // Separate x and y factors come from the rounded target sizes, so the aspect
                    // ratio is kept to within a pixel.
                    matrix.postScale(decodedOptions.outWidth / (float) bitmap.getWidth(), decodedOptions.outHeight / (float) bitmap.getHeight());
                }
                orientation = ExifHelper.getExifRotation(fileDescriptor, crashlyticsHelper);
                if (orientation != 0)
                    matrix.postRotate(orientation);

                // Filtering is on for smoother scaling, and the matrix also applies the EXIF
                // rotation, so callers get an upright image.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // The descriptor is closed here on success, and by the catch on failure.
                parcelFileDescriptor.close();
            } else {
                if(crashlyticsHelper!=null)
                    crashlyticsHelper.recordException(new Exception("parcelFileDescriptor is null"),
                            "In getBitmapFromUri(Context context, Uri uri, float screenWidth, float screenHeight, CrashlyticsHelper crashlyticsHelper) method. Uri: "+uri);
            }
        } catch (Error | Exception e) {
            // On failure the descriptor, which may still be open, is released before the fallback
            // loader opens the Uri again.
            ImageUtils2.closeQuietly(parcelFileDescriptor);
            e.printStackTrace();
            if(crashlyticsHelper!=null)
                crashlyticsHelper.recordException(e, "Exception | Error in getBitmapFromUri(Context context, Uri uri, float screenWidth, float screenHeight, CrashlyticsHelper crashlyticsHelper) method. Uri: "+uri);
        }
        // Any null bitmap, whether from a null descriptor, a decode failure or an exception, is
        // handed to BitmapUtils.loadBitmapFromUri with the same limits.
        if(bitmap==null)
            return BitmapUtils.loadBitmapFromUri(context, uri, maxBitmapWidth, maxBitmapHeight,crashlyticsHelper);
        else
            return bitmap;
    }

    /**
     * @param context   current context
     * @param uri       complete {@link Uri} for the image
     * @param screenPercentage  fraction of the image's larger side allowed for compressing
     * @param crashlyticsHelper CrashlyticsHelper, can be null
     * @return bitmap of the specified resolutions
     */
    public static Bitmap getBitmapFromUriPercent(Context context, Uri uri, float screenPercentage,
                                                 CrashlyticsHelper crashlyticsHelper) {
        Bitmap bitmap = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            parcelFileDescriptor = context.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                int orientation;

                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                final BitmapFactory.Options finalOptions = new BitmapFactory.Options();
                // The limit is relative to the image itself: a 4000x3000 image with
                // screenPercentage 0.5 gives maxAllowed = 2000 and a sample size of 2. A
                // percentage of 1 or more leaves the size unchanged.
                final int maxAllowed = (int)(Math.max(options.outWidth, options.outHeight)*screenPercentage);

                // Subsample when the image exceeds the max resolution
                finalOptions.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, maxAllowed);
                // inMutable asks the decoder for a bitmap whose pixels callers can edit.
                finalOptions.inMutable = true;
                bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, finalOptions);

                // Rotate and scale bitmap and fix orientation based on the orientation
                final Matrix matrix = new Matrix();
                // Same fit-to-limit step as in getBitmapFromUri2; it only runs when the sampled
                // decode still exceeds maxAllowed on either side.
                if (bitmap.getWidth() > maxAllowed || bitmap.getHeight() > maxAllowed) {
                    BitmapFactory.Options decodedOptions = createScaledOptions(bitmap.getWidth(), bitmap.getHeight(), maxAllowed);
                    matrix.postScale(decodedOptions.outWidth / (float) bitmap.getWidth(), decodedOptions.outHeight / (float) bitmap.getHeight());
                }

                orientation = ExifHelper.getExifRotation(fileDescriptor,crashlyticsHelper);

                if (orientation != 0) {
                    matrix.postRotate(orientation);
                }

                // The rotate and scale both happen in this one createBitmap call.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                parcelFileDescriptor.close();
            } else {
                if(crashlyticsHelper!=null)
                    crashlyticsHelper.recordException(new Exception("parcelFileDescriptor is null"),
                            "In getBitmapFromUri(Context context, Uri uri, float sizePercentage, CrashlyticsHelper crashlyticsHelper) method. Uri: "+uri);
            }
        } catch (Exception | Error e) {
            // The descriptor may still be open here, so it is closed before the fallback loader
            // opens the Uri again.
            ImageUtils2.closeQuietly(parcelFileDescriptor);
            e.printStackTrace();
            if(crashlyticsHelper!=null)
                crashlyticsHelper.recordException(e, "Exception | Error in getBitmapFromUri(Context context, Uri uri, float sizePercentage, CrashlyticsHelper crashlyticsHelper) method. Uri: "+uri);
        }
        // Any null result falls back to BitmapUtils.loadBitmapFromUriPercent with the same
        // percentage.
        if(bitmap==null)
            return BitmapUtils.loadBitmapFromUriPercent(context, uri, screenPercentage,crashlyticsHelper);
        else
            return bitmap;
    }
    /**
     * @param displayWidth        image width in pixels
     * @param displayHeight       image height in pixels
     * @param maxResolutionAllowed in pixels
     * @return the sampling rate for compression
     */
    public static int calculateInSampleSize(int displayWidth, int displayHeight, int maxResolutionAllowed) {
        // Finds the largest whole divisor n for which n * maxResolutionAllowed does not exceed the
        // longer side. For 4000x3000 with 1080: 4*1080 = 4320 > 4000 stops the loop at 4, which is
        // stepped back to 3.
        int samplingRate = 1;
        int maxResolution = Math.max(displayWidth, displayHeight);
        while (samplingRate < Integer.MAX_VALUE) {
            // When the limit already exceeds the longer side, the first pass stops at 1 and steps
            // back to 0, which the check below turns into 1, meaning no subsampling.
            if (samplingRate * maxResolutionAllowed > maxResolution) {
                samplingRate--;
                break;
            }
            samplingRate++;
        }
        // A rate below 1 would be meaningless to the decoder, so any value of zero or less becomes
        // 1.
        if (samplingRate > 0) {
            return samplingRate;
        } else {
            return 1;
        }
    }

    /**
     * Scales so the longer side equals maxResolution and rounds both sides to the nearest pixel.
     * For 3000x2000 with 1080 the scale is 0.36, giving 1080x720; a square image takes the height
     * branch, with the same result. Only outWidth and outHeight are set, used as a carrier for the
     * target size.
     */
    private static BitmapFactory.Options createScaledOptions(int originalWidth, int originalHeight, int maxResolution) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        float scale = originalWidth > originalHeight ? maxResolution / (float) originalWidth : maxResolution / (float) originalHeight;
        options.outWidth = (int) (originalWidth * scale + .5f);
        options.outHeight = (int) (originalHeight * scale + .5f);
        return options;
    }

    /**
     * Returns {width, height} as displayed after EXIF rotation, or the result of
     * BitmapUtils.getImageDimensionsWithExif3 when this path yields nothing.
     */
    public static int[] getImageDimensionsWithExif2(Context context, Uri uri, CrashlyticsHelper crashlyticsHelper) {
        int[] dimentions=null;
        try {
            final ParcelFileDescriptor parcelFileDescriptor = context.getApplicationContext().getContentResolver().openFileDescriptor(uri, "r");
            if (parcelFileDescriptor != null) {
                final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // Only the header is read, so no pixel memory is used.
                BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

                // Swap width and height when the image is rotated sideways
                int orientation=ExifHelper.getExifRotation(fileDescriptor, crashlyticsHelper);
                // The descriptor is closed before the array is built; on an exception before this
                // point it is not closed by this method.
                parcelFileDescriptor.close();
                // Any angle other than 0, 180 or 360 counts as sideways: a 4000x3000 image tagged
                // 90 is reported as {3000, 4000}.
                if (orientation != 0 && orientation != 180 && orientation != 360)
                    dimentions = new int[]{options.outHeight, options.outWidth};
                else
                    dimentions = new int[]{options.outWidth, options.outHeight};
            } else {
                if(crashlyticsHelper!=null)
                crashlyticsHelper.recordException(new Exception("parcelFileDescriptor is null"),
                        "In getImageDimensionsWithExif(Context context, Uri uri, CrashlyticsHelper crashlyticsHelper) method. Uri: "+uri);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            if(crashlyticsHelper!=null)
            crashlyticsHelper.recordException(e, "Exception | Error in getImageDimensionsWithExif(Context context, Uri uri, CrashlyticsHelper crashlyticsHelper) method. Uri: "+uri);
        }
        // Null here means the descriptor was null or an exception occurred, so the BitmapUtils
        // version is tried instead.
        if(dimentions==null)
            dimentions= BitmapUtils.getImageDimensionsWithExif3(context, uri,crashlyticsHelper);
        return dimentions;
    }

    /**
     * @param context           current context
     * @param uri               complete {@link Uri} for the image
     * @param crashlyticsHelper CrashlyticsHelper, can be null
     * @return Mime type of the media
     */
    public static String getMimeType(Context context, Uri uri, CrashlyticsHelper crashlyticsHelper) {
        String mimeType = null;
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.ImageColumns.MIME_TYPE};
            ContentResolver resolver = context.getApplicationContext().getContentResolver();
            // Only the MIME_TYPE column is requested from the provider.
            cursor = resolver.query(uri, projection, null, null, null);
            // A null cursor means the provider answered no query, so the resolver's type lookup
            // for the Uri is used instead.
            if (cursor == null) {
                mimeType = resolver.getType(uri);
            } else {
                cursor.moveToFirst();
                // An empty cursor or a missing column makes this throw, which sends control to the
                // catch, where the same getType lookup is retried.
                mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE));
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if(crashlyticsHelper!=null)
            crashlyticsHelper.recordException(e, "Exception");
            // The cursor is closed here because the normal close above is skipped when reading
            // fails.
            ImageUtils2.closeQuietly(cursor);
            // The fallback lookup has its own try, so a second failure is recorded and the method
            // returns null instead of throwing.
            try {
                ContentResolver resolver = context.getApplicationContext().getContentResolver();
                mimeType = resolver.getType(uri);
            } catch (Exception ex) {
                ex.printStackTrace();
                if(crashlyticsHelper!=null)
                crashlyticsHelper.recordException(ex, "Exception");
            }
        }
        return mimeType;
    }
    /**
     * @param activity          bind activity on which the task is performed
     * @param uriPhoto          {@link Uri} of the media
     * @param crashlyticsHelper CrashlyticsHelper, can be null
     * @return path of the media
     */
    public static String getPathFromGooglePhotosUri2(Activity activity, Uri uriPhoto,CrashlyticsHelper crashlyticsHelper) {
        // A null Uri is recorded and returns null before any descriptor is opened.
        if (uriPhoto == null) {
            if(crashlyticsHelper!=null)
            crashlyticsHelper.recordException(new Exception("uriPhoto is null"),
                    "In getPathFromGooglePhotosUri method");
            return null;
        }
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            String path = null;
            final ParcelFileDescriptor parcelFileDescriptor = activity.getApplicationContext().getContentResolver().openFileDescriptor(uriPhoto, "r");
            if (parcelFileDescriptor != null) {
                final FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                fis = new FileInputStream(fileDescriptor);
                // The MIME subtype becomes the file extension: "image/jpeg" gives "jpeg". A null
                // type defaults to "png".
                String mimeType = getMimeType(activity, uriPhoto,crashlyticsHelper);
                if (mimeType != null) {
                    mimeType = mimeType.substring(mimeType.lastIndexOf("/") + 1);
                } else
                    mimeType = "png";
                // The copy always uses the fixed base name "google_image", so each call writes to
                // the same name in the temp location.
                File file = MediaHelper.getTempFile(activity,"google_image" + "." + mimeType,crashlyticsHelper);
                fos = new FileOutputStream(file);
                byte[] buf = new byte[4096];
                int n;

                // Copies in 4096-byte chunks until read returns -1 at end of stream.
                while (-1 != (n = fis.read(buf)))
                    fos.write(buf, 0, n);
                // The descriptor is closed after the copy; the streams wrapped around it are
                // closed in the finally block.
                parcelFileDescriptor.close();
                if (file != null)
                    path = file.getAbsolutePath();
            } else {
                if(crashlyticsHelper!=null)
                crashlyticsHelper.recordException(new Exception("parcelFileDescriptor is null"),
                        "In getPathFromGooglePhotosUri(Activity context, Uri uriPhoto, CrashlyticsHelper crashlyticsHelper) method. Uri: "+uriPhoto);
            }
            // Path is null when the descriptor was null; otherwise it is the absolute path of the
            // copied file.
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            if(crashlyticsHelper!=null)
            crashlyticsHelper.recordException(e, "Exception in getPathFromGooglePhotosUri(Activity context, Uri uriPhoto, CrashlyticsHelper crashlyticsHelper) method. Uri: "+uriPhoto);
        } finally {
            // Both streams are closed on every exit, whether the copy succeeded, failed or
            // returned early.
            ImageUtils2.closeQuietly(fis);
            ImageUtils2.closeQuietly(fos);
        }
        return null;
    }

    /**
     * Retrieve image path from {@link Uri}
     *
     * @param context           current context
     * @param contentURI        contentURI of the image
     * @param crashlyticsHelper CrashlyticsHelper, can be null
     * @return complete image path
     */
    public static String getImagePathFromUri(Context context, Uri contentURI, CrashlyticsHelper crashlyticsHelper) {
        String result;
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getApplicationContext().getContentResolver();
            // Every column is requested, and only the DATA column of the first row is read.
            cursor = resolver.query(contentURI, null, null, null, null);
            if (cursor == null) {
                // When the provider gives no cursor, the Uri's own path component is used, as for
                // a file Uri.
                result = contentURI.getPath();
            } else {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                // If the DATA column is missing, getColumnIndex gives -1 and the read fails into
                // the catch, which returns null.
                result = cursor.getString(idx);
                cursor.close();
            }
        } catch (Exception e) {
            ImageUtils2.closeQuietly(cursor);
            e.printStackTrace();
            if(crashlyticsHelper!=null)
            crashlyticsHelper.recordException(e, "Exception");
            result = null;
        }
        return result;
    }

    /**
     * Retrieve audio path from {@link Uri}
     *
     * @param context           current context
     * @param contentURI        contentURI of the audio
     * @param crashlyticsHelper CrashlyticsHelper, can be null
     * @return complete audio path
     */
    public static String getAudioPathFromUri(Context context, Uri contentURI, CrashlyticsHelper crashlyticsHelper) {
        String result;
        Cursor cursor = null;
        try {
            ContentResolver resolver = context.getApplicationContext().getContentResolver();
            // Same lookup as getImagePathFromUri, but reads the audio DATA column.
            cursor = resolver.query(contentURI, null, null, null, null);
            if (cursor == null) {
                result = contentURI.getPath();
            } else {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA);
                result = cursor.getString(idx);
                cursor.close();
            }
        } catch (Exception e) {
            ImageUtils2.closeQuietly(cursor);
            e.printStackTrace();
            if(crashlyticsHelper!=null)
            crashlyticsHelper.recordException(e, "Exception");
            result = null;
        }
        return result;
    }

    /**
     * Retrieve video path from {@link Uri}
     *
     * @param context           current context
     * @param contentURI        contentURI of the video
     * @param crashlyticsHelper CrashlyticsHelper, can be null
     * @return complete video path
     */
    public static String getVideoPathFromUri(Context context, Uri contentURI, CrashlyticsHelper crashlyticsHelper) {
        String result;
        // Unlike the image and audio lookups, a null Uri is checked up front and only logged,
        // never passed to the reporting helper.
        if (contentURI == null) {
            result = null;
            Log.e("PictureUtils", "getRealPathOfVideoFromURI: contentURI is null");
        } else {
            Cursor cursor = null;
            try {
                ContentResolver resolver = context.getApplicationContext().getContentResolver();
                cursor = resolver.query(contentURI, null, null, null, null);
                if (cursor == null) {
                    result = contentURI.getPath();
                } else {
                    cursor.moveToFirst();
                    // Same cursor lookup as getImagePathFromUri, but reads the video DATA column.
                    int idx = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                    result = cursor.getString(idx);
                    cursor.close();
                }
            } catch (Exception e) {
                ImageUtils2.closeQuietly(cursor);
                e.getMessage();
                if(crashlyticsHelper!=null) {
                    // An IllegalStateException from the reporting helper is caught and logged, so
                    // recording a failure cannot itself break the caller.
                    try {
                        crashlyticsHelper.recordException(e, "getRealPathOfVideoFromURI Exception");
                    } catch (IllegalStateException ise) {
                        Log.w("PictureUtils", "Crashlytics not initialized: " + ise.getMessage());
                    }
                }
                result = null;
            }
        }
        return result;
    }

    /**
     * Fits the original aspect ratio into the desired box and returns {width, height}. For
     * 1600x900 into 1080x1920 the ratio is about 1.78, giving {1080, 607.5}.
     */
    public static float[] calculateScaledSize(float originalWidth, float originalHeight, int desiredWidth, int desiredHeight, CrashlyticsHelper crashlyticsHelper) {
        float widthRatio = originalWidth / originalHeight;
        float scaledHeight = desiredWidth / widthRatio;
        float scaledWidth = widthRatio * desiredHeight;

        try {
            // The width-fitted size is returned whenever its height fits in desiredHeight.
            if (desiredWidth <= desiredWidth && scaledHeight <= desiredHeight)
                return new float[]{desiredWidth, scaledHeight};
            // Otherwise the height-fitted size is tried: 900x1600 into 1080x1080 gives a ratio of
            // 0.5625, scaledHeight 1920 does not fit, and scaledWidth 607.5 does, so {607.5, 1080}
            // is returned.
            if (scaledWidth <= desiredWidth && desiredHeight <= desiredHeight)
                return new float[]{scaledWidth, desiredHeight};
        } catch (Exception e) {
            e.printStackTrace();
            if(crashlyticsHelper!=null)
            crashlyticsHelper.recordException(e, "Exception");
        }
        // {0, 0} is returned when neither fitted size fits the box.
        return new float[]{0, 0};
    }

    /**
     * Handles the result of captureImageFromCamera; results with other request codes or not
     * RESULT_OK are ignored without any report.
     */
    public static void processCameraResult(Context context, int requestCode, int resultCode, final ColorConstants resultListener, CrashlyticsHelper crashlyticsHelper) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 906) {
                try {
                    if(context!=null){
                        Uri uri = null;
                        Bitmap bitmap = null;
                        // This must resolve to the same file the camera wrote, so the name matches
                        // the one used in captureImageFromCamera.
                        File file= MediaHelper.getTempFile(context,"temp.jpg", crashlyticsHelper);
                        if(resultListener!=null){
                            // UriCallback is checked first, so a listener that implements both
                            // interfaces only gets the Uri.
                            if(resultListener instanceof UriCallback){
                                // A missing file leaves uri null, and the listener is still called
                                // with that null.
                                if (file != null && file.exists())
                                    uri = Uri.fromFile(file);
                                ((UriCallback) resultListener).onUriReady(uri);
                            }
                            else if(resultListener instanceof BitmapCallback){
                                if (file != null && file.exists()) {
                                    // Nonzero hsv[0] and hsv[1] are used as the maximum width and
                                    // height; otherwise hsv[2] is used as the fraction for
                                    // getBitmapFromUriPercent.
                                    if(ColorConstants.hsv[0]!=0&&ColorConstants.hsv[1]!=0)
                                        bitmap = ImageUtils2.getBitmapFromUri2(context, Uri.fromFile(file), ColorConstants.hsv[0], ColorConstants.hsv[1],crashlyticsHelper);
                                    else bitmap = ImageUtils2.getBitmapFromUriPercent(context, Uri.fromFile(file), ColorConstants.hsv[2],crashlyticsHelper);        }
                                ((BitmapCallback) resultListener).onBitmapReady(bitmap);
                            }
                            else {
                                if(crashlyticsHelper!=null)
                                crashlyticsHelper.recordException(new Exception("Not a instance of any resultListener"),
                                        "In processCameraResult method");
                            }
                        }else {
                            if(crashlyticsHelper!=null)
                            crashlyticsHelper.recordException(new Exception("resultListener is null"),
                                    "In processCameraResult method");
                        }
                    }else {
                        if(crashlyticsHelper!=null)
                        crashlyticsHelper.recordException(new Exception("context is null"),
                                "In processCameraResult method");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(crashlyticsHelper!=null)
                    crashlyticsHelper.recordException(e, "Exception");
                }
            }
        }
    }

    /**
     * Handles the result of selectImageFromGallery; only request code 907 with RESULT_OK is
     * processed.
     */
    public static void processGalleryResult(Context context, int requestCode, int resultCode, Intent data, final ColorConstants resultListener, CrashlyticsHelper crashlyticsHelper) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 907) {
                try {
                    if(context!=null&&data!=null){
                        // The picked image's Uri comes from the result intent's data.
                        Uri uri=data.getData();
                        Bitmap bitmap = null;
                        // The app grants read access on the picked Uri to its own package before
                        // the Uri is handed to listeners.
                        context.getApplicationContext().grantUriPermission(context.getPackageName(), uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if(resultListener!=null){
                            // As in processCameraResult, UriCallback takes priority over
                            // BitmapCallback.
                            if(resultListener instanceof UriCallback)
                                ((UriCallback) resultListener).onUriReady(uri);
                            else if(resultListener instanceof BitmapCallback) {
                                // Same hsv-based choice between fixed limits and a percentage as
                                // in processCameraResult.
                                if (ColorConstants.hsv[0] != 0 && ColorConstants.hsv[1] != 0)
                                    bitmap = ImageUtils2.getBitmapFromUri2(context, uri, ColorConstants.hsv[0], ColorConstants.hsv[1],crashlyticsHelper);
                                else
                                    bitmap = ImageUtils2.getBitmapFromUriPercent(context, uri, ColorConstants.hsv[2],crashlyticsHelper);
                                ((BitmapCallback) resultListener).onBitmapReady(bitmap);
                            }else {
                                if(crashlyticsHelper!=null)
                                crashlyticsHelper.recordException(new Exception("Not a instance of any resultListeners"),
                                        " In processGalleryResult method");
                            }
                        }else {
                            if(crashlyticsHelper!=null)
                            crashlyticsHelper.recordException(new Exception("resultListener is null"),
                                    " In processGalleryResult method");
                        }
                    }else {
                        if(crashlyticsHelper!=null)
                        crashlyticsHelper.recordException(new Exception("(context != null && data != null) is false"),
                                " In processGalleryResult method");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(crashlyticsHelper!=null)
                    crashlyticsHelper.recordException(e, "Exception");
                }
            }
        }
    }
    /**
     * @param activity bind activity
     * @param title    title for choosing the app for selecting the image
     */
    public static void selectImageFromGallery(final Activity activity, String title,CrashlyticsHelper crashlyticsHelper) {
        // A null activity is recorded and rethrown, as in captureImageFromCamera.
        if(activity==null){
            RuntimeException exception=new RuntimeException("Activity can't be null in ImageUtils.selectImageFromGallery method");
            if(crashlyticsHelper!=null)
                crashlyticsHelper.recordException(exception, "In selectImageFromGallery method");
            throw exception;
        }
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        // Request code 907 is the value processGalleryResult checks.
        activity.startActivityForResult(Intent.createChooser(intent, title), 907);
    }

    public static void shareMedia2(final Activity activity, final Uri mediaUri,final String appName, final String shareMessage,
                                  final boolean isPremium,final MediaHelper.MediaType mediaType,final CrashlyticsHelper crashlyticsHelper){
        // The dialog needs a live window, so a finishing or destroyed activity is only recorded
        // and nothing is shared.
        if(activity!=null&&!activity.isFinishing()&&!activity.isDestroyed()) {
            // The dialog cannot be cancelled, so it stays up until the worker thread dismisses it.
            final ProgressDialog progressDialog = ProgressDialog.show(activity, "",activity.getString(WatermarkEditor.progressMessage), true);
            progressDialog.setCancelable(false);
            // The path lookups query content providers, so they run on a separate thread while the
            // dialog is shown.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        String path=null;
                        if (mediaType == MediaHelper.MediaType.IMAGE){
                            path = ImageUtils2.getImagePathFromUri(activity, mediaUri,crashlyticsHelper);
                            shareIntent.setType("image/*");
                        }
                        else if (mediaType == MediaHelper.MediaType.VIDEO){
                            path = ImageUtils2.getVideoPathFromUri(activity, mediaUri,crashlyticsHelper);
                            shareIntent.setType("video/*");
                        }
                        else if (mediaType == MediaHelper.MediaType.AUDIO){
                            path = ImageUtils2.getAudioPathFromUri(activity, mediaUri,crashlyticsHelper);
                            shareIntent.setType("audio/*");
                        }
                        else if (mediaType == MediaHelper.MediaType.PDF){
                            // PDF reuses the image lookup, which reads the image DATA column.
                            path = ImageUtils2.getImagePathFromUri(activity, mediaUri,crashlyticsHelper);
                            shareIntent.setType("application/pdf");
                        }
                        // path is null when mediaType is none of the four types or the lookup
                        // failed. That case is only recorded and nothing is shared.
                        if(path!=null){
                            File media = new File(path);
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName);
                            // Non-premium users get the share message followed by the app's store
                            // listing address built from its package name.
                            if(!isPremium)
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage +
                                        "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                            // The shared file goes out through the same ".provider" authority as
                            // the camera capture.
                            Uri fileUri = FileProvider.getUriForFile(
                                    activity.getApplicationContext(),
                                    activity.getApplicationContext()
                                            .getPackageName() + ".provider", media);
                            List<ResolveInfo> resInfoList =
                                    activity.getPackageManager()
                                            .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                            // Every app that can receive the share gets read and write rights on
                            // the Uri before the chooser opens.
                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                activity.grantUriPermission(packageName, fileUri,
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(WatermarkEditor.shareChooserTitle)));
                        }else if(crashlyticsHelper!=null)
                            crashlyticsHelper.recordException(new Exception("path is null"),
                                    "In shareMedia method");
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(crashlyticsHelper!=null)
                        crashlyticsHelper.recordException(e, "Exception");
                    }
                    // The dialog is dismissed only while the activity is alive; if it has gone
                    // away, the dialog is left for the finished activity.
                    if(!activity.isFinishing()&&!activity.isDestroyed())
                        progressDialog.dismiss();
                }
            }).start();
        }else {
            if(crashlyticsHelper!=null)
            crashlyticsHelper.recordException(new Exception("(activity != null && !activity.isFinishing() && !activity.isDestroyed()) is false"),
                    "In shareMedia(Activity activity, Uri mediaUri, String appName, String shareMessage, " +
                            "boolean isPremium, MediaUtils.MEDIA_TYPE media_type, CrashlyticsHelper crashlyticsHelper) method");
        }
    }

}
