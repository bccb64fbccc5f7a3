/*
 * Collects paths of image files, either from a fixed folder under the public DCIM directory or
 * from the MediaStore image table. Both routes keep only the paths that IsSupportedFile accepts.
 * The Context given to the constructor is used for the toast, the alert dialog and the content
 * resolver, so the listing methods need a Context that can show UI.
 */
package com.ZenneZo.addwatermark.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class UtilsClass {
    public static boolean checkGal = false;
    private Context _context;

    public UtilsClass(Context context) {
        this._context = context;
    }

    /**
     * Returns an empty list when the folder is missing, is not a directory, or holds no entries.
     * The last two cases also show a toast or an alert, so call this on the main thread.
     */
    public ArrayList<String> getFilePathsMyFolder() {
        ArrayList<String> filePaths = new ArrayList<>();
        File file;
        File sdDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        try {
            file = new File(sdDir + "/Water Maker");
        } catch (Exception e) {
            file = Environment.getExternalStorageDirectory().getAbsoluteFile();
        }
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length > 0) {

                // Walks the array from its end, so the result is in the reverse of listFiles
                // order. For example, entries [a, b, c] give [c, b, a] before filtering.
                for (int i = listFiles.length - 1; i >= 0; i--) {
                    String filePath = listFiles[i].getAbsolutePath();
                    if (IsSupportedFile(filePath)) {
                        filePaths.add(filePath);
                    }
                }
            } else {
                Toast.makeText(this._context, "Folder is empty !", Toast.LENGTH_LONG).show();
            }

        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(this._context);
            alert.setTitle("Error!");
            alert.setMessage(" directory path is not valid! Please set the image directory name");
            alert.setPositiveButton("OK", null);
            alert.show();
        }

        return filePaths;
    }

    /**
     * Queries external images when storage is mounted and internal images otherwise, ordered by
     * ascending _ID. Rows whose DATA path fails IsSupportedFile are dropped. The cursor is closed
     * before returning.
     */
    public ArrayList<String> getFilePaths() {
        Cursor imagecursor;
        ArrayList<String> filePaths = new ArrayList<String>();
        String[] filePathColumn = {MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID};

        Boolean isSDPresent = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);

        if (isSDPresent) {
            imagecursor = this._context
                    .getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            filePathColumn, null,
                            null, MediaStore.Images.Media._ID);

            // Positions run from 0 to count-1. An empty table gives an empty list.
            int size = imagecursor.getCount();
            for (int i = 0; i < size; i++) {
                imagecursor.moveToPosition(i);
                int dataColumnIndex = imagecursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                if (IsSupportedFile(imagecursor.getString(dataColumnIndex)))
                    filePaths.add(imagecursor.getString(dataColumnIndex));
            }
        } else {
            imagecursor = this._context
                    .getContentResolver()
                    .query(MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                            filePathColumn, null,
                            null, MediaStore.Images.Media._ID);

            int size = imagecursor.getCount();
            String[] arrPath = new String[size];

            for (int i = 0; i < size; i++) {
                imagecursor.moveToPosition(i);
                int dataColumnIndex = imagecursor
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                arrPath[i] = imagecursor.getString(dataColumnIndex);
                if (IsSupportedFile(imagecursor.getString(dataColumnIndex)))
                    filePaths.add(imagecursor.getString(dataColumnIndex));
            }
        }
        imagecursor.close();

        return filePaths;
    }

    // Accepts files that decode as images and have a jpg, jpeg or png extension
    public boolean IsSupportedFile(String filePath) {
        boolean ret = true;
        List<String> FILE_EXTN = Arrays.asList("jpg", "jpeg", "png");

        // The extension is the text after the last dot. With no dot, lastIndexOf gives -1, so the
        // whole path becomes the extension. For example, "/x/pic.PNG" gives "PNG", which is
        // lowercased to "png" and accepted.
        String ext = filePath.substring((filePath.lastIndexOf(".") + 1), filePath.length());
        BitmapFactory.Options o = new BitmapFactory.Options();
        // This decodes only the header, so no pixels are loaded. An unreadable or non-image file
        // leaves outHeight at zero or below, and that rejects it before the extension is checked.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, o);
        int actualHeight = o.outHeight;
        if (actualHeight <= 0) {
            ret = false;
            return ret;
        }
        if (FILE_EXTN.contains(ext.toLowerCase(Locale.getDefault())))
            ret = true;
        else
            ret = false;
        return ret;
    }

}
