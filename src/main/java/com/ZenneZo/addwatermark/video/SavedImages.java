/*
 * Shows the image files saved in the public DCIM folder's "Add Watermark" directory in a
 * three-column grid, grouped by the day each file was last modified. onCreate builds that
 * directory path and passes it with an empty map to collectMediaFiles. collectMediaFiles scans the
 * directory only if its last path segment matches the given name and no segment is hidden. It
 * sorts the files newest first, keeps image (or video) extensions with nonzero length, and groups
 * them under a yyyy-MM-dd key. The resulting map goes to MediaAdapter.
 */
package com.ZenneZo.addwatermark.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.MediaAdapter;

import com.ZenneZo.addwatermark.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class SavedImages extends Activity {
    /**
     * Date string to file URIs. Insertion order is kept, and files are added newest first, so the
     * newest day comes first.
     */
    private LinkedHashMap<String,List<Uri>> folders;
    RecyclerView recyclerView;
    /**
     * Returns the text after the last slash, e.g. "/storage/DCIM/Add Watermark" gives "Add
     * Watermark"; with no slash, lastIndexOf is -1 and the whole string is returned.
     */
    private String getFileName(String string) {
        int index = string.lastIndexOf("/");
        String subString = string.substring(index + 1);
        return subString;
    }
    /**
     * Fills and returns the same map it was given; isImage picks the image extension set over the
     * video set. Only files directly inside dir are read, with no descent into subfolders.
     */
    public LinkedHashMap<String,List<Uri>> collectMediaFiles(File dir,LinkedHashMap<String, List<Uri>> folders, String name , boolean isImage) {
        File[] files;
        // A directory whose last segment differs from name, or that has a dot-prefixed segment,
        // leaves the map unchanged.
        if (getFileName(dir.getPath()).equals(name)&& !isHiddenPath(dir.getPath())){
                if ((files = dir.listFiles()) != null && files.length > 0) {
                // Sort newest to oldest
                    Arrays.sort(files, new Comparator<File>() {
                                public int compare(File f1, File f2) {
                                // Arguments are swapped for descending order; Long comparison
                                // avoids the overflow an int subtraction of timestamps could
                                // cause.
                                return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                    }
                    });
                    for (File value : files) {
                    String path = value.getName();
                    // Matching is case-sensitive beyond the listed variants, so a name ending in
                    // ".Jpg" is skipped.
                    if (isImage  ? (path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".JPG") || path.endsWith(".JPEG")) : (path.endsWith(".mp4") || path.endsWith(".m4v")|| path.endsWith(".mov"))) {
                        // Empty files are skipped.
                        if (value.length()>0) {
                            long datVol=value.lastModified();
                            // Formats the timestamp in the default time zone, so files from the
                            // same local calendar day share one list.
                            String date= new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(datVol);
                            // Appending keeps each day's list newest first, because the files were
                            // already sorted.
                            if(folders.containsKey(date))
                                folders.get(date).add(Uri.parse("file://" + value.getPath()));
                            else
                            {
                                ArrayList<Uri> temp= new ArrayList<>();

                                temp.add(Uri.parse("file://" + value.getPath()));
                                folders.put(date,temp);
                            }
                        }
                    }
                }
            }
        }
        return folders;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_savedimages);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        folders = new LinkedHashMap<>();
        // Public DCIM directory plus the "Add Watermark" subfolder; the same name is passed below
        // so the match check in collectMediaFiles succeeds.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        file= new File(file, "Add Watermark");
        folders = collectMediaFiles(file, folders, "Add Watermark",true);
        MediaAdapter imageGridAdapter=  new MediaAdapter(SavedImages.this, folders,"");
        recyclerView.setAdapter(imageGridAdapter);
    }

    /**
     * True when any slash-separated segment starts with a dot, e.g. "/sdcard/.thumbs/a.jpg".
     */
    private boolean isHiddenPath(String path) {
        String[] pathAry = path.split("/");
        for (String eachPath : pathAry) {
            if(eachPath.startsWith("."))
                return true;
        }
        return  false;
    }
}
