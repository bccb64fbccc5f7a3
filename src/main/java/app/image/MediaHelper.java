/*
 * Saves bitmaps into shared gallery storage or into the app's own external files folder, deletes
 * media entries, and reads image and video entries back from the MediaStore grouped by day.
 * saveImage picks the compression format and MIME type from the filename's extension. On API 29
 * and up it writes through a pending MediaStore row; on older versions it writes a file under
 * public Pictures and registers it afterwards, reporting the outcome through SaveResult. Deletion
 * shares one static weak listener between deleteMultipleMedia and handleDeleteResult. When a
 * direct delete throws on API 30 and up, a system confirmation is launched with request code 1234,
 * and the host Activity must pass its result to handleDeleteResult. Failures are recorded through
 * an optional CrashlyticsHelper when one is given.
 */
package app.image;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import image.callbacks.TextCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Only static members are declared, so callers use it without an instance; the one piece of shared
 * state is the delete listener below.
 */
public abstract class MediaHelper {
    
    /**
     * Listener for the delete in progress, set by deleteMultipleMedia and cleared right after a
     * callback is delivered to it. It is weak so a callback tied to an Activity can be collected;
     * if it has been collected by the time the result arrives, the outcome only goes to
     * crashlyticsHelper. Because it is a single static slot, starting a second delete before the
     * first finishes replaces the first listener.
     */
    private static WeakReference<TextCallback> listenerRef;
    
    
    /**
     * Returns a file named filename in the app-specific external Temp folder, creating the folder
     * and an empty file when absent; an existing file is returned as-is with its contents. Returns
     * null when external storage gives no folder, the folder can't be made, or createNewFile
     * reports false; createNewFile itself may throw IOException.
     */
    public static File getTempFile(Context context, String filename, @Nullable CrashlyticsHelper crashlyticsHelper) throws IOException {
        File file = null;
        File pictureDir = context.getExternalFilesDir("Temp");
        if (pictureDir != null) {
            if (!pictureDir.exists()) {
                if (!pictureDir.mkdirs()) {
                    if(crashlyticsHelper != null){
                        crashlyticsHelper.recordException(
                        new Exception("pictureDir.mkdirs() is false"),
                        "In getFileFromAppSpecificTempDir method"
                        );
                    }
                    return null;
                }
            }
            // The filename is appended verbatim, so a name such as "sub/a.jpg" resolves into a
            // subfolder of Temp, which must already exist for createNewFile to succeed.
            File pictureFile = new File(pictureDir.getPath()  + File.separator + filename);
            if (!pictureFile.exists()) {
                if(pictureFile.createNewFile()) {
                    file = pictureFile;
                } else {
                    if(crashlyticsHelper != null){
                        crashlyticsHelper.recordException(
                        new Exception("pictureFile.createNewFile() is false"),
                        "In getFileFromAppSpecificTempDir method"
                        );
                    }
                }
            } else {
                file = pictureFile;
            }
        } else {
            if(crashlyticsHelper != null){
                crashlyticsHelper.recordException(
                new Exception("pictureDir is null"),
                "In getFileFromAppSpecificTempDir method"
                );
            }
        }
        return file;
    }
    
    
    /**
     * Writes imageBitmap at quality 100 into Pictures/folderName in shared storage and returns a
     * SaveResult whose uri is the new MediaStore entry, or null on failure with the reason in
     * message. The bitmap is recycled on every path that reaches the try block, so callers must
     * not reuse it afterwards; the extension checks and the early directory-failure returns leave
     * it untouched. Throws RuntimeException for a missing or unsupported extension, and
     * IOException can escape from opening or closing the output stream.
     */
    public static SaveResult saveImage(Context context, Bitmap imageBitmap, String filename, String folderName, @Nullable CrashlyticsHelper crashlyticsHelper) throws IOException {
        // One timestamp in milliseconds feeds every date column: DATE_TAKEN keeps milliseconds
        // while DATE_ADDED and DATE_MODIFIED take seconds, e.g. 1700000000123 becomes 1700000000
        // after integer division by 1000.
        long timestamp = System.currentTimeMillis();
        
        String filenameMimeType = "";
        Bitmap.CompressFormat format = null;
        // The extension is taken from the last dot and compared case-insensitively, so
        // "trip.v2.PNG" yields ".PNG" and maps to image/png with PNG compression; a name without a
        // dot, or ending in any other extension, is rejected before anything is written.
        if (filename.contains(".")) {
            String extension = filename.substring(filename.lastIndexOf("."));
            if(extension.equalsIgnoreCase(".jpg")) {
                filenameMimeType = "image/jpeg";
                format = Bitmap.CompressFormat.JPEG;
            } else if(extension.equalsIgnoreCase(".jpeg")) {
                filenameMimeType = "image/jpeg";
                format = Bitmap.CompressFormat.JPEG;
            } else if(extension.equalsIgnoreCase(".png")) {
                filenameMimeType = "image/png";
                format = Bitmap.CompressFormat.PNG;
            } else if(extension.equalsIgnoreCase(".webp")) {
                filenameMimeType = "image/webp";
                format = Bitmap.CompressFormat.WEBP;
            } else {
                RuntimeException e = new RuntimeException("Image extension incorrect. Extension must be ether .jpg, .jpeg, .png or .webp");
                if(crashlyticsHelper != null){
                    crashlyticsHelper.recordException(e, "In saveImage method: " + "Image extension incorrect.");
                }
                throw e;
            }
        } else {
            RuntimeException e = new RuntimeException("ImageName is incorrect. ImageName must contain extension like Abc.jpg, Abc.png or Abc.webp");
            if(crashlyticsHelper != null){
                crashlyticsHelper.recordException(e, "In saveImage method: " + "Image name incorrect.");
            }
            throw e;
        }
            
        // Stays null if the MediaStore insert fails on API 29 and up; the try block below then
        // treats that as a false compress result rather than throwing.
        OutputStream imageOutStream = null;

        // Carries the most recent failure reason into SaveResult; it keeps "Initialized" until a
        // later step sets it, and on success it is replaced by the result message.
        String errorMessage = "Initialized";
        Uri imageUri = null;

        // Set only on the pre-API-29 path, where it holds the image file itself rather than a
        // folder, and is read again when registering that file with MediaStore.
        File picturesDirectory = null;
        // On API 29 and up the row is inserted first with IS_PENDING set to 1, which hides it from
        // other apps while the bytes are streamed in; RELATIVE_PATH places it at
        // Pictures/folderName without direct file access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
            values.put(MediaStore.MediaColumns.DATE_TAKEN, timestamp);
            values.put(MediaStore.MediaColumns.DATE_ADDED, timestamp/1000);
            values.put(MediaStore.MediaColumns.DATE_MODIFIED, timestamp/1000);
            values.put(MediaStore.MediaColumns.MIME_TYPE, filenameMimeType);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folderName);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            // insert returns null when the provider rejects the row; no stream is opened then, and
            // the failure is recorded and later turned into a null uri.
            imageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (imageUri != null) {
                imageOutStream = context.getContentResolver().openOutputStream(imageUri);
            } else {
                if(crashlyticsHelper != null){
                    crashlyticsHelper.recordException(
                    new Exception("imageUri is null"),
                    "In saveImage method"
                    );
                }
            }
        } else {
            // Before API 29 the image is written as a plain file under the public Pictures folder,
            // creating Pictures and then Pictures/folderName when absent; either mkdirs failure
            // returns early with a null uri and the bitmap not recycled.
            File externalStoragePathDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            // picture path
            if (!externalStoragePathDir.exists()) {
                errorMessage = "PICTURES Directory not exist.";
                if (!externalStoragePathDir.mkdirs()) {
                    errorMessage = errorMessage + "\n" + " Can't create PICTURES directory. External Storage is mounted: "
                            + Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                    if(crashlyticsHelper != null){
                        crashlyticsHelper.recordException(
                        new Exception("pictureDir.mkdirs() is false"),
                        "In saveImage method: " + errorMessage
                        );
                    }
                    return new SaveResult(null, errorMessage);
                }
            }

            // folder path
            File imageFileFolder = new File(externalStoragePathDir, folderName);

            if (!imageFileFolder.exists()) {
                // This assignment replaces, rather than extends, any message set for the Pictures
                // folder above, so only the folder's own text reaches the result.
                errorMessage = "\n" + folderName + " directory not exist.";
                if (!imageFileFolder.mkdirs()) {
                    errorMessage = errorMessage + "\n" + " Can't create " + folderName + " directory to save image.";
                    if(crashlyticsHelper != null){
                        crashlyticsHelper.recordException(
                        new Exception("imageFolderFile.mkdirs() is false"),
                        "In saveImage method: " + errorMessage
                        );
                    }
                    return new SaveResult(null, errorMessage);
                }
            }

            // image path
            File imageFile = new File(imageFileFolder, filename);

            picturesDirectory = imageFile;

            // Opening the stream creates the file or truncates an existing file of the same name,
            // so an earlier image at this path is overwritten.
            imageOutStream = new FileOutputStream(imageFile);
        }

        try {
            boolean compressed;
            // compress returns false when the bitmap can't be encoded in the chosen format; a null
            // stream is treated the same way, so both cases share the cleanup below.
            if (imageOutStream != null) {
                compressed = imageBitmap.compress(format, 100, imageOutStream);
            } else {
                if(crashlyticsHelper != null){
                    crashlyticsHelper.recordException(
                    new Exception("imageOutStream is null"),
                    "In saveImage method: " + errorMessage
                    );
                }
                compressed = false;
            }

            if (!compressed) {
                errorMessage = "bitmap.compress is false";
                // On API 29 and up the pending row already exists, so it is deleted rather than
                // left as an empty hidden entry; on older versions no row has been inserted yet,
                // so there is nothing to remove.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && imageUri != null) {
                    context.getContentResolver().delete(imageUri, null, null);
                }
                imageUri = null;
            } else {
                // The message is only taken over once the media store entry has been written
                String resultMessage = "Saved Successfully";

                // Clearing IS_PENDING publishes the entry; the update must touch exactly one row,
                // otherwise the save is reported as failed with a null uri even though the bytes
                // were written.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATE_TAKEN, timestamp);
                    values.put(MediaStore.MediaColumns.DATE_ADDED, timestamp/1000);
                    values.put(MediaStore.MediaColumns.DATE_MODIFIED, timestamp/1000);
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
                    int rowCount = contentResolver.update(imageUri, values, null, null);
                    if (rowCount != 1){
                        resultMessage = "Error while update is_pending";
                        imageUri = null;
                    }
                } else {

                    // Pre-API-29 registration inserts a row that points at the written file
                    // through the DATA path, with title, name, dates, MIME type and size, so the
                    // saved image gets a content uri to return.
                    File file = new File(picturesDirectory.getAbsolutePath());
                    long fileSize = file.length();

                    ContentValues imageValues = new ContentValues(8);
                    imageValues.put(MediaStore.Images.Media.TITLE, filename);
                    imageValues.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                    imageValues.put(MediaStore.MediaColumns.DATE_TAKEN, timestamp);
                    imageValues.put(MediaStore.MediaColumns.DATE_ADDED, timestamp/1000);
                    imageValues.put(MediaStore.MediaColumns.DATE_MODIFIED, timestamp/1000);
                    imageValues.put(MediaStore.Images.Media.MIME_TYPE, filenameMimeType);
                    imageValues.put(MediaStore.Images.ImageColumns.DATA, picturesDirectory.getAbsolutePath());
                    imageValues.put(MediaStore.Images.ImageColumns.SIZE, fileSize);

                    imageUri = context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues);
                    if (imageUri == null) {
                        resultMessage = "Error while inserting into media store";
                    }
                }
                errorMessage = resultMessage;
            }
        } catch (final Exception e) {
            // Any exception from encoding or from the MediaStore update or insert lands here. The
            // pending row is removed on API 29 and up inside its own try, so a failing delete
            // doesn't replace the original exception, and the message becomes that exception's
            // toString.
            e.printStackTrace();
            if(crashlyticsHelper != null){
                crashlyticsHelper.recordException(e, errorMessage);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && imageUri != null) {
                try {
                    context.getContentResolver().delete(imageUri, null, null);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            imageUri = null;
            errorMessage = e.toString();
        } finally {
            // The stream is closed and the bitmap recycled whether the save succeeded, failed or
            // threw; close can still throw IOException out of the method after the result was
            // decided.
            if (imageOutStream != null) {
                imageOutStream.close();
            }
            if(imageBitmap!=null) {
                imageBitmap.recycle();
            }
        }
        // uri is non-null only when encoding succeeded and the MediaStore step finished, and
        // message then reads "Saved Successfully".
        SaveResult saveResult = new SaveResult(imageUri, errorMessage);
        return saveResult;
    }

    /**
     * Writes imageBitmap at quality 100 to Pictures/folderName inside the app-specific external
     * files folder and returns its absolute path, or null when the file can't be created or the
     * bitmap can't be encoded. Unlike saveImage it creates no MediaStore entry, does not recycle
     * the bitmap, and overwrites an existing file of the same name. An unsupported extension or a
     * folder that can't be created throws RuntimeException.
     */
    public static String saveImageToAppStorage(Context context, Bitmap imageBitmap, String filename, String folderName, CrashlyticsHelper crashlyticsAndLiveInfoLogger) throws IOException {
        String imageFilePath = null;
        Bitmap.CompressFormat format = null;
        
        // Extension handling mirrors saveImage, but only the compression format is needed here
        // since no MIME type is stored.
        if (filename.contains(".")) {
            String extension = filename.substring(filename.lastIndexOf("."));
            if(extension.equalsIgnoreCase(".jpg")) {
                format = Bitmap.CompressFormat.JPEG;
            } else if(extension.equalsIgnoreCase(".jpeg")) {
                format = Bitmap.CompressFormat.JPEG;
            } else if(extension.equalsIgnoreCase(".png")) {
                format = Bitmap.CompressFormat.PNG;
            } else if(extension.equalsIgnoreCase(".webp")) {
                format = Bitmap.CompressFormat.WEBP;
            } else {
                RuntimeException e = new RuntimeException("Image extension incorrect. Extension must be ether .jpg, .jpeg, .png, .webp");
                if(crashlyticsAndLiveInfoLogger != null){
                    crashlyticsAndLiveInfoLogger.recordException(e, "In saveImageInAppSpecificStorage method");
                }
                throw e;
            }
        } else {
            RuntimeException e = new RuntimeException("ImageName is incorrect. ImageName must contain extension like Abc.jpg, Abc.png or Abc.webp");
            if(crashlyticsAndLiveInfoLogger != null){
                crashlyticsAndLiveInfoLogger.recordException(e, "In saveImageInAppSpecificStorage method");
            }
            throw e;
        }
        File pictureDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFileFolder = new File(pictureDir, folderName);
        if (!imageFileFolder.exists()) {
            if(!imageFileFolder.mkdirs()){
                RuntimeException e = new RuntimeException("Can't create directory to save image.");
                if(crashlyticsAndLiveInfoLogger != null){
                    crashlyticsAndLiveInfoLogger.recordException(e, "In saveImageInAppSpecificStorage method");
                }
                throw e;
            }
        }
        File imageFile = new File(imageFileFolder.getPath() + File.separator + filename);
        // Both branches end in compressToFile; the new-file branch first needs createNewFile to
        // succeed, while an existing file is truncated and rewritten.
        if (!imageFile.exists()) {
            if(imageFile.createNewFile()) {
                //save image
                if (compressToFile(imageBitmap, format, imageFile)) {
                    imageFilePath = imageFile.getAbsolutePath();
                } else {
                    if(crashlyticsAndLiveInfoLogger != null){
                        crashlyticsAndLiveInfoLogger.recordException(
                        new Exception("bitmap.compress is false"),
                        "In saveImageInAppSpecificStorage method"
                        );
                    }
                }
            } else {
                if(crashlyticsAndLiveInfoLogger != null){
                    crashlyticsAndLiveInfoLogger.recordException(
                    new Exception("pictureFile.createNewFile() is false"),
                    "In saveImageInAppSpecificStorage method"
                    );
                }
            }
        } else {
            //update image
            if (compressToFile(imageBitmap, format, imageFile)) {
                imageFilePath = imageFile.getAbsolutePath();
            } else {
                if(crashlyticsAndLiveInfoLogger != null){
                    crashlyticsAndLiveInfoLogger.recordException(
                    new Exception("bitmap.compress is false"),
                    "In saveImageInAppSpecificStorage method"
                    );
                }
            }
        }
        return imageFilePath;
    }

    /**
     * Encodes at quality 100 and returns compress's result; try-with-resources closes the stream
     * even when compress throws, and opening the stream truncates any previous contents.
     */
    private static boolean compressToFile(Bitmap bitmap, Bitmap.CompressFormat format, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 100, out);
        }
    }
    
    
    /**
     * Must be called from the host Activity's result handling after deleteMultipleMedia has
     * launched the system delete confirmation. Only RESULT_OK together with request code 1234
     * counts as success and triggers onFinished; any other combination, including a different
     * request code, reports "Permission Denied." to the pending listener. Either way the listener
     * is cleared, so a second call for the same request finds none and only records to
     * crashlyticsHelper.
     */
    public static void handleDeleteResult(int requestCode, int resultCode, Intent data, @Nullable CrashlyticsHelper crashlyticsHelper) {
        // 1234 is the request code used for the delete request in deleteMultipleMedia
        if (resultCode == Activity.RESULT_OK && requestCode == 1234) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onFinished();
                listenerRef.clear();
                listenerRef = null;
            } else {
                if(crashlyticsHelper != null){
                    crashlyticsHelper.recordException(
                    new Exception("(onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) is false"),
                    "In onActivityResult method"
                    );
                }
            }
        } else {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onTextResult("Permission Denied.");
                listenerRef.clear();
                listenerRef = null;
            } else {
                if(crashlyticsHelper != null){
                    crashlyticsHelper.recordException(
                    new Exception("(onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) is false"),
                    "In onActivityResult method"
                    );
                }
            }
        }
    }
    
    /**
     * Deletes one uri through the multi-item path, so it shares the same listener slot and the
     * same request code 1234 fallback.
     */
    public static void deleteMedia(Activity activity, Uri mediaUri, TextCallback callback, @Nullable CrashlyticsHelper crashlyticsHelper) {
        deleteMultipleMedia(activity, Collections.singletonList(mediaUri), callback, crashlyticsHelper);
    }
    
    /**
     * Deletes each uri through the ContentResolver and reports the outcome once through callback.
     * The result is immediate when every delete runs without throwing; when one throws on API 30
     * and up, the system confirmation dialog is launched instead and the outcome arrives later
     * through handleDeleteResult. The callback is stored in the shared weak slot first, replacing
     * any listener from an earlier unfinished delete.
     */
    public static void deleteMultipleMedia(Activity activity, List<Uri> list, TextCallback callback, @Nullable CrashlyticsHelper crashlyticsHelper) {
        listenerRef = new WeakReference<>(callback);
        ContentResolver resolver = activity.getApplicationContext().getContentResolver();

        try {
            // delete returns the number of rows removed, so the sum is compared with the list
            // size: for three uris removing 1, 1 and 0 rows, i is 2 and the listener gets "Unable
            // to delete 1 media.". An empty list gives 0 == 0 and counts as success.
            int i = 0;
            for (Uri uri : list) {
                i = i + resolver.delete(uri, null, null);
            }

            if (i == list.size()) {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onFinished();
                    listenerRef.clear();
                    listenerRef = null;
                } else {
                    if(crashlyticsHelper != null){
                        crashlyticsHelper.recordException(
                        new Exception("(onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) is false"),
                        "In deleteMultipleMedia method"
                        );
                    }
                }
            } else {
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onTextResult("Unable to delete " + (list.size() - i) + " media.");
                    listenerRef.clear();
                    listenerRef = null;
                } else {
                    if(crashlyticsHelper != null){
                        crashlyticsHelper.recordException(
                        new Exception("(onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) is false"),
                        "In deleteMultipleMedia method"
                        );
                    }
                }
            }
            
        } catch (Exception e) {
            // An exception stops the loop, so uris before the failing one may already be deleted
            // when the fallback runs; createDeleteRequest still receives the whole list.
            e.printStackTrace();

            // For Android 11 and above: use createDeleteRequest
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    // createDeleteRequest wraps the uris in a PendingIntent for the system dialog;
                    // the listener is kept rather than cleared, so handleDeleteResult can report
                    // once the user answers. Only SendIntentException is caught here; any other
                    // exception from building the request leaves this method.
                    PendingIntent editPendingIntent = MediaStore.createDeleteRequest(resolver, list);
                    IntentSender sender = editPendingIntent.getIntentSender();
                    ActivityCompat.startIntentSenderForResult(activity, sender, 1234, null, 0, 0, 0, null);
                } catch (IntentSender.SendIntentException e1) {
                    e1.printStackTrace();
                    if(crashlyticsHelper != null){
                        crashlyticsHelper.recordException(e1, "IntentSender.SendIntentException");
                    }
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onTextResult(e1.getMessage());
                        listenerRef.clear();
                        listenerRef = null;
                    } else {
                        if(crashlyticsHelper != null){
                            crashlyticsHelper.recordException(
                            new Exception("(onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) is false"), 
                            "In deleteMultipleMedia method"
                            );
                        }
                    }
                }
            } else {
                // Before API 30 there is no system confirmation to fall back on, so the
                // exception's message, which can be null, is passed straight to the listener.
                if (listenerRef != null && listenerRef.get() != null) {
                    listenerRef.get().onTextResult(e.getMessage());
                    listenerRef.clear();
                    listenerRef = null;
                } else {
                    if(crashlyticsHelper != null){
                        crashlyticsHelper.recordException(
                        new Exception("(onDeleteMediaListenerWeakReference != null && onDeleteMediaListenerWeakReference.get() != null) is false"),
                        "In deleteMultipleMedia method"
                        );
                    }
                }
            }
        }
    }


    /**
     * Immutable result of saveImage: uri is the MediaStore entry on success and null on any
     * failure, while message holds either "Saved Successfully" or the last failure reason.
     */
    public static final class SaveResult {
        public final Uri uri;
        public final String message;

        public SaveResult(Uri u, String m) {
            uri = u;
            message = m;
        }
    }
    
    /**
     * Passed to getMediaNameByUri, where values other than IMAGE and VIDEO are mapped to IMAGE.
     */
    public enum MediaType {
        IMAGE,
        VIDEO,
        AUDIO,
        PDF
    }

    /**
     * Chooses the ORDER BY clause in getImagesByDate and getVideosByDate; NAME_ASC compares
     * display names case-insensitively, DATE_DESC puts the largest DATE_ADDED first.
     */
    public enum SortOrder {
        NAME_ASC, // Sort by name ascending
        DATE_DESC // Sort by date descending - latest first
    }
    
    /**
     * Looks up the DISPLAY_NAME of the given content uri and returns it, or null when the cursor
     * is null or has no rows. When the query returns several rows, the loop keeps overwriting
     * mediaName, so the last row's name wins.
     */
    public static String getMediaNameByUri(Context context ,Uri mediaUri, MediaType mediaType, @Nullable CrashlyticsHelper crashlyticsHelper) {
        String mediaName = null;

        if (MediaType.IMAGE != mediaType && MediaType.VIDEO != mediaType) {
            mediaType = MediaType.IMAGE;
        }

        String[] projection = new String[]{MediaStore.MediaColumns.DISPLAY_NAME};
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        Cursor cursor = contentResolver.query(
        mediaUri, 
        projection,
        null, 
        null, 
        null
        );

        if (cursor != null) {
            int displayNameColumnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            while (cursor.moveToNext()) {
                mediaName = cursor.getString(displayNameColumnIndex);
            }
            cursor.close();
        } else {
            if(crashlyticsHelper != null){
                crashlyticsHelper.recordException(
                new Exception("cursor is null"),
                "In getMediaNameByUri method"
                );
            }
        }

        return mediaName;
    }

    // FOR GETTING IMAGES
    public static LinkedHashMap<String, List<Uri>> getImagesByDate(
        Context context, String albumName, String[] mimeTypes, SortOrder sortOrder, @Nullable CrashlyticsHelper crashlyticsHelper
    ) {
        // Queries shared images in the album named albumName and groups their content uris by the
        // local calendar day of DATE_ADDED, keyed "yyyy-MM-dd". The LinkedHashMap keeps days in
        // the order they are first seen: with DATE_DESC days run newest first and each list is
        // newest first, while with NAME_ASC a day appears where its alphabetically first name
        // falls. A null cursor or no matching rows returns an empty map, never null.
        LinkedHashMap<String, List<Uri>> imagesUriGroupByDate = new LinkedHashMap<>();

        String[] projection = new String[]{
            MediaStore.MediaColumns._ID, 
            MediaStore.Images.Media.MIME_TYPE, 
            MediaStore.Images.Media.DATE_ADDED
        };
        String selection;
        String[] selectionArgs;
        
        // When albumName is a path, the bucket must equal its last segment and the file path must
        // contain the whole album path under Pictures or DCIM; e.g. "Trips/Beach" requires bucket
        // "Beach" and a DATA path matching "%Pictures/Trips/Beach%" or "%DCIM/Trips/Beach%". A
        // plain name is used for both checks. Both branches build the same selection; only the
        // bucket argument differs.
        if (albumName.contains(File.separator)) {
            String[] folderSplit = albumName.split(File.separator);
            String bucketName = folderSplit[folderSplit.length - 1];
            selection = 
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ? " + 
            " AND (" + 
            MediaStore.MediaColumns.DATA + " LIKE ? " + 
            " OR " + 
            MediaStore.MediaColumns.DATA + " LIKE ? " + 
            ")";
            selectionArgs = new String[]{
                bucketName,
                "%" + Environment.DIRECTORY_PICTURES + File.separator + albumName + "%",
                "%" + Environment.DIRECTORY_DCIM + File.separator + albumName + "%"
            };
        } else {
            selection = 
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ? " + 
            " AND (" + 
            MediaStore.MediaColumns.DATA + " LIKE ? " + 
            " OR " + 
            MediaStore.MediaColumns.DATA + " LIKE ? " + 
            ")";
            selectionArgs = new String[]{
                albumName,
                "%" + Environment.DIRECTORY_PICTURES + File.separator + albumName + "%",
                "%" + Environment.DIRECTORY_DCIM + File.separator + albumName + "%"
            };
        }
        
        String sortOrderBy;
        if (sortOrder == SortOrder.NAME_ASC) {
            sortOrderBy = MediaStore.Images.Media.DISPLAY_NAME + " COLLATE NOCASE ASC";
        } else {
            sortOrderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
        }
        
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        Cursor cursor = contentResolver.query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        projection,
        selection,
        selectionArgs,
        sortOrderBy
        );
        
        if (cursor != null) {
            int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
            int mimeTypeColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
            int dataAddedColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
            
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumnIndex);
                String mimType = cursor.getString(mimeTypeColumnIndex);

                // Rows with a null or empty MIME type are skipped without any record; rows with a
                // MIME type but an empty or null DATE_ADDED are skipped and recorded.
                if (mimType != null && !mimType.equals("")) {
                    String dataAdded = cursor.getString(dataAddedColumnIndex);

                    if (dataAdded != null && !dataAdded.isEmpty()) {
                        // DATE_ADDED is stored in seconds, hence the multiplication by 1000 before
                        // building a Date; the day key uses the device's default time zone, so an
                        // image added near midnight can fall on different days on differently
                        // configured devices.
                        String dateTaken = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())).format(
                        new Date(Long.parseLong(dataAdded) * 1000L));
                        Uri imaUNi = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                        
                        // Filters are matched by suffix, so "png" or "/png" both accept
                        // "image/png"; a row matching more than one filter entry is added once per
                        // match. A null or empty filter accepts every row.
                        if (mimeTypes != null && mimeTypes.length > 0) {
                            for (String mimeType : mimeTypes) {
                                if (mimType.endsWith(mimeType)) {
                                    if (imagesUriGroupByDate.containsKey(dateTaken)) {
                                        List<Uri> imageUriList = imagesUriGroupByDate.get(dateTaken);
                                        if (imageUriList != null) {
                                            imageUriList.add(imaUNi); // Add update image uri list into map
                                        }
                                    } else {
                                        List<Uri> singleImageUriList = new ArrayList<>();
                                        singleImageUriList.add(imaUNi);
                                        imagesUriGroupByDate.put(dateTaken, singleImageUriList); // Add new map with single uri into list
                                    }
                                }
                            }
                        } else {
                            if (imagesUriGroupByDate.containsKey(dateTaken)) {
                                List<Uri> imageUriList = imagesUriGroupByDate.get(dateTaken);
                                if (imageUriList != null) {
                                    imageUriList.add(imaUNi); // Add update image uri list into map
                                }
                            } else {
                                List<Uri> singleImageUriList = new ArrayList<>();
                                singleImageUriList.add(imaUNi);
                                imagesUriGroupByDate.put(dateTaken, singleImageUriList); // Add new map with single uri into list
                            }
                        }
                    } else {
                        if(crashlyticsHelper != null){
                            crashlyticsHelper.recordException(
                            new Exception("id = " + id + "Mime Type = " + mimType + " date_added = " + dataAdded),
                            "In getImagesUriGroupByDate method"
                            );
                        }
                    }
                }
            }
            cursor.close();
        } else {
            if(crashlyticsHelper != null){
                crashlyticsHelper.recordException(
                new Exception("cursor is null"),
                "In getImagesUriGroupByDate method"
                );
            }
        }
        return imagesUriGroupByDate;
    }

    // FOR GETTING VIDEOS
    public static LinkedHashMap<String, List<Uri>> getVideosByDate(
        Context context, String albumName, String[] mimeTypes, SortOrder sortOrder, @Nullable CrashlyticsHelper crashlyticsHelper
    ) {
        // Same grouping as getImagesByDate, but for videos, with albums matched under Movies or
        // DCIM instead of Pictures. Here DATE_ADDED is parsed inside a try, so a non-numeric value
        // is recorded and its row skipped. The day key is computed before the MIME check, and rows
        // with a null or empty MIME type are then dropped without a record.
        LinkedHashMap<String, List<Uri>> videosUriGroupByDate = new LinkedHashMap<>();
        
        String[] projection = new String[] {
            MediaStore.Video.Media._ID, 
            MediaStore.Video.Media.MIME_TYPE, 
            MediaStore.Video.Media.DATE_ADDED
        };
        
        String selection;
        String[] selectionArgs;
        
        // Same album matching as for images with Movies in place of Pictures, e.g. "Trips/Beach"
        // gives bucket "Beach" and paths containing "Movies/Trips/Beach" or "DCIM/Trips/Beach".
        if (albumName.contains(File.separator)) {
            String[] folderSplit = albumName.split(File.separator);
            String bucketName = folderSplit[folderSplit.length - 1];
            selection = 
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ? " + 
            " AND (" + 
            MediaStore.MediaColumns.DATA + " LIKE ? " + 
            " OR " + 
            MediaStore.MediaColumns.DATA + " LIKE ? " + 
            ")";
            selectionArgs = new String[] {
                bucketName,
                "%" + Environment.DIRECTORY_MOVIES + File.separator + albumName + "%",
                "%" + Environment.DIRECTORY_DCIM + File.separator + albumName + "%"
            };
        } else {
            selection = 
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ? " + 
            " AND (" + 
            MediaStore.MediaColumns.DATA + " LIKE ? " + 
            " OR " + 
            MediaStore.MediaColumns.DATA + " LIKE ? " + 
            ")";
            selectionArgs = new String[] {
                albumName,
                "%" + Environment.DIRECTORY_MOVIES + File.separator + albumName + "%",
                "%" + Environment.DIRECTORY_DCIM + File.separator + albumName + "%"
            };
        }
        
        String sequenceBy;
        
        if (sortOrder == SortOrder.NAME_ASC) {
            sequenceBy = MediaStore.Video.Media.DISPLAY_NAME + " COLLATE NOCASE ASC";
        } else {
            sequenceBy = MediaStore.Video.Media.DATE_ADDED + " DESC";
        }
        
        ContentResolver contentResolver = context.getApplicationContext().getContentResolver();
        Cursor cursor = contentResolver.query(
        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        projection,
        selection, 
        selectionArgs, 
        sequenceBy
        );

        if (cursor != null) {
            int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int mimeTypeColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);
            int dateAddedColumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
            
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumnIndex);
                String mimeType = cursor.getString(mimeTypeColumnIndex);
                String dateAdded = cursor.getString(dateAddedColumnIndex);
                
                // Only a null DATE_ADDED is reported here; an empty string reaches parseLong and
                // is handled by the NumberFormatException branch.
                if (dateAdded != null ) {
                    try {
                        long dateAddedLong = Long.parseLong(dateAdded) * 1000L;
                        String DateTaken = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())).format(new Date(dateAddedLong));
                        Uri videosUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                        
                        if (mimeType != null && !mimeType.equals("")) {
                            // Suffix matching as for images: a null or empty filter keeps every
                            // row, and a row matching several filter entries is added once per
                            // match.
                            if (mimeTypes != null && mimeTypes.length > 0) {
                                for (String mimeTypeInList : mimeTypes) {
                                    if (mimeType.endsWith(mimeTypeInList)) {
                                        if (videosUriGroupByDate.containsKey(DateTaken)) {
                                            List<Uri> videoUriList = videosUriGroupByDate.get(DateTaken);
                                            if (videoUriList != null) {
                                                videoUriList.add(videosUri); // Add update video uri list into map
                                            }
                                        } else {
                                            List<Uri> singleVideoUriList = new ArrayList<>();
                                            singleVideoUriList.add(videosUri);
                                            videosUriGroupByDate.put(DateTaken, singleVideoUriList); // Add new map with single uri into list
                                        }
                                    }
                                }
                            } else {
                                if (videosUriGroupByDate.containsKey(DateTaken)) {
                                    List<Uri> videoUriList = videosUriGroupByDate.get(DateTaken);
                                    if (videoUriList != null) {
                                        videoUriList.add(videosUri); // Add update video uri list into map
                                    }
                                } else {
                                    List<Uri> singleVideoUriList = new ArrayList<>();
                                    singleVideoUriList.add(videosUri);
                                    videosUriGroupByDate.put(DateTaken, singleVideoUriList); // Add new map with single uri into list
                                }
                            }
                        }
                    } catch (NumberFormatException e) {
                        if(crashlyticsHelper != null){
                            crashlyticsHelper.recordException(
                            e, "Invalid date format for date_added: " + dateAdded
                            );
                        }
                    }
                } else {
                    if(crashlyticsHelper != null){
                        crashlyticsHelper.recordException(
                            new Exception("date_added is null"),
                            "In getVideosUriGroupByDate method"
                            );
                    }
                }
            }
            cursor.close();
        } else {
            if(crashlyticsHelper != null){
                crashlyticsHelper.recordException(
                new Exception("cursor is null"), 
                "In getVideosUriGroupByDate method"
                );
            }
        }
        return videosUriGroupByDate;
    }
}
