/*
 * Queries the device's png and jpg images, groups them by folder name and shows the folders in a
 * list. Tapping a folder swaps in a grid of that folder's images, and tapping an image adds it to
 * the host picker unless the picker already has it. Only one of the two views is visible at a
 * time. refreshGallery switches back to the folder list, and needRefreshing reports whether the
 * image grid is showing. The adapters and the host activity sit in static fields that onCreateView
 * sets.
 */
package com.ZenneZo.addwatermark.gallery;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.galleryItemPicker.image.SelectImageActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows image folders first, then the images of the folder tapped. Picked images are passed to the
 * host, the photo picker (SelectImageActivity).
 */
public class GalleryFragment extends Fragment {

    GridView galleryGridView;

    ListView folderGridView;

    /**
     * Static, so each call to onCreateView replaces what an earlier instance set.
     */
    public static GalleryAdapter mFolderAdapter;
    public static ImageGalleryAdapter mGalleryAdapter;

    public static SelectImageActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picker_fragment_gallery, container, false);
        galleryGridView = (GridView) view.findViewById(R.id.gallery_grid);
        folderGridView = (ListView) view.findViewById(R.id.folder_grid);

        // The media query and the grouping run on the calling thread while the view is being
        // created.
        mFolderAdapter = new GalleryAdapter(getActivity(), getImagesData(getActivity()));

        folderGridView.setAdapter(mFolderAdapter);

        // The host activity must be the photo picker (SelectImageActivity), or this cast throws
        // ClassCastException.
        mActivity = (SelectImageActivity) getActivity();

        folderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {                // Open image list in folder
                // The folder item is cast to that folder's list of image Uris, and a new grid
                // adapter is made on each tap.
                List<Uri> images = (List<Uri>) mFolderAdapter.getItem(position);
                mGalleryAdapter = new ImageGalleryAdapter(getActivity(), images);
                galleryGridView.setAdapter(mGalleryAdapter);
                galleryGridView.setVisibility(View.VISIBLE);
                folderGridView.setVisibility(View.GONE);
            }
        });

        galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {                // Select image
                Uri mUri = mGalleryAdapter.getItem(position);
                // Skipping Uris the picker already holds keeps it free of duplicates; the grid is
                // notified whether or not anything was added.
                if (!mActivity.containsImage(mUri)) {
                    mActivity.addImage(mUri);
                }
                mGalleryAdapter.notifyDataSetChanged();
            }
        });

        return view;
    }

    /**
     * Shows the folder list again and leaves both adapters as they are.
     */
    public void refreshGallery() {
        galleryGridView.setVisibility(View.GONE);
        folderGridView.setVisibility(View.VISIBLE);
    }

    public HashMap<String, List<Uri>> getImagesData(Context context) {
        HashMap<String, List<Uri>> foldersHashMap = new HashMap<>();

        ContentResolver cr = context.getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Results are sorted by title in descending order.
        String sortOrder = MediaStore.Images.Media.TITLE + " DESC";

        String mCameraImageSelection = MediaStore.Images.Media.MIME_TYPE + " IN(?,?)";
        String mCameraMP3TypeFileMIME = MimeTypeMap.getSingleton().getMimeTypeFromExtension("png");
        String mCameraWAVTypeFileMIME = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
        // The two values fill the IN(?,?) placeholders with the MIME types the platform maps from
        // the png and jpg extensions.
        String[] selectionArgsMp3 = {mCameraMP3TypeFileMIME, mCameraWAVTypeFileMIME};


        Cursor cur = cr.query(uri, projection, mCameraImageSelection, selectionArgsMp3, sortOrder);

        // group image paths by their folder name
        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {

                // The DATA column holds a file path, which is turned into a Uri with Uri.parse.
                String data = cur.getString(cur.getColumnIndex(MediaStore.Images.Media.DATA));
                int columnIndex = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                String folder = cur.getString(columnIndex);
                // A missing or empty bucket name becomes an empty key. Otherwise its first letter is
                // upper-cased, so names that differ only in that letter's case share one key.
                folder = folder == null || folder.isEmpty() ? "" : folder.substring(0, 1).toUpperCase() + folder.substring(1);

                // For example, paths in buckets "camera" and "Camera" both land under the key
                // "Camera", in one list, in cursor order.
                if (foldersHashMap.containsKey(folder)) {
                    foldersHashMap.get(folder).add(Uri.parse(data));
                } else {
                    ArrayList<Uri> temp = new ArrayList<Uri>();
                    temp.add(Uri.parse(data));
                    foldersHashMap.put(folder, temp);
                }
            }
        }
        // The cursor is closed whether or not it had rows; a null cursor leaves the map empty.
        if (cur != null) {
            cur.close();
        }

        return foldersHashMap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            galleryGridView = null;
            folderGridView = null;
            // Clearing the disk cache runs on a new thread with the application context, because
            // Glide does not allow that call on the main thread.
            final Context appContext = getActivity().getApplicationContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(appContext).clearDiskCache();
                }
            }).start();
            // The memory cache is cleared here on the calling thread, which Glide requires to be
            // the main thread.
            Glide.get(getActivity()).clearMemory();
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception e) {
        }
    }

    public boolean needRefreshing() {
        // True while the image grid is shown, because the folder click handler hides the folder
        // list when it shows the grid.
        return View.GONE == folderGridView.getVisibility();
    }

}
