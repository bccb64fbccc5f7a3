package com.ZenneZo.addwatermark.utility;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * The display name of a document (a PDF picked through the storage access framework), or the
 * last segment of its Uri when the provider gives none.
 */
public class FileNameHelper {
    public static String getFileName(Context context, Uri uri, ErrorLogger errorLogger) {
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            if (errorLogger != null) errorLogger.recordException(e, "getFileName");
        }
        return name != null ? name : uri.getLastPathSegment();
    }
}
