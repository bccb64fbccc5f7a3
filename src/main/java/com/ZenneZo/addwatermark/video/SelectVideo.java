/*
 * Lets the user pick a video, first by folder and then from a grid of that folder's clips, and
 * routes the choice to the next screen. Every onResume runs LoadVideosTask, which builds a
 * folder-name-to-URI map in the background and wraps it in a GalleryAdapter. On Android Q and
 * later it scans directories on disk; on earlier versions it queries the MediaStore video table.
 * Tapping a folder swaps the ListView for the grid, backed by VideoAdapter over that folder's
 * URIs. Tapping a video calls openVideo. openVideo sends clips longer than 30 seconds to
 * PremiumActivity unless the "isAdsDisabled" preference is set; otherwise it opens
 * TemplatesActivity or AddWatermarkVideo, depending on templateId. The same preference also
 * decides whether the banner ad is loaded, paused and destroyed.
 */
package com.ZenneZo.addwatermark.video;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.gallery.GalleryAdapter;
import com.ZenneZo.addwatermark.main.PremiumActivity;
import com.ZenneZo.addwatermark.main.TemplatesActivity;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.video_service.VideoEncodeService;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SelectVideo extends Activity {

    private Typeface typeface;
    private ListView folderList;
    private RecyclerView galleryGrid;
    private FrameLayout frameContainer;
    /**
     * URIs of the folder currently shown. It is set by the folder click, and openVideo indexes
     * into it by grid position, so a folder must be opened before any video is tapped.
     */
    private List<Uri> videoUris;
    private VideoAdapter adapter;
    private GalleryAdapter folderAdapter;
    private ImageButton backButton;

    AdView adView;
    SharedPreferences preferences;
    /**
     * Stays -1 when the launching intent carries no "templateId"; openVideo treats any negative
     * value as "no template chosen yet".
     */
    private int templateId = -1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(resultCode==RESULT_OK
                && requestCode==1017) {
            adapter = new VideoAdapter(SelectVideo.this, videoUris,false, true);
            galleryGrid.setAdapter(adapter);
            adapter.setVideoClickListener(new VideoAdapter.VideoClickListener() {

                @Override
                public void onVideoClick(int pos,Uri uri) {
                    openVideo(pos);
                }
            });
            openVideo(selectedPosition);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the video grid returns to the folder list; back from the folder list closes
        // the activity.
        if (isGalleryVisible()) {
            showFolders();
        }  else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_videos);
       templateId = getIntent().getIntExtra("templateId", -1);
        typeface = Typeface.createFromAsset(getResources().getAssets(),
               "OpenSans-Semibold.ttf");
        preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        backButton = (ImageButton) findViewById(R.id.btn_back);
        TextView txtHeader = (TextView) findViewById(R.id.headertext);
        galleryGrid = (RecyclerView) findViewById(R.id.gallery_grid);
        folderList = (ListView) findViewById(R.id.folder_grid);
        frameContainer = (FrameLayout) findViewById(R.id.frame_container);
        adView = (AdView)findViewById(R.id.adView);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        galleryGrid.setHasFixedSize(true);
        galleryGrid.setLayoutManager(layoutManager);

        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_ad_id));


        // The banner request is sent whenever ads are enabled, but the view is hidden while there
        // is no connected network.
        if (!preferences.getBoolean("isAdsDisabled", false)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            if (!isNetworkAvailable()) {
                adView.setVisibility(View.GONE);
            }
        }
        else
        {
            adView.setVisibility(View.GONE);
        }

        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Each GalleryAdapter item is the URI list of one folder, which becomes the data
                // for the grid.
                videoUris = (List<Uri>) folderAdapter.getItem(position);
                // The fourth argument is the current "isAdsDisabled" value, read again at each
                // folder click.
                adapter = new VideoAdapter(SelectVideo.this, videoUris,false, preferences.getBoolean("isAdsDisabled", false));
                galleryGrid.setAdapter(adapter);
                galleryGrid.setVisibility(View.VISIBLE);
                folderList.setVisibility(View.GONE);
                adapter.setVideoClickListener(new VideoAdapter.VideoClickListener() {

                    @Override
                    public void onVideoClick(int pos,Uri uri) {
                        openVideo(pos);
                    }
                });
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView was only loaded when ads are enabled, so it is only destroyed in that case.
        if(!preferences.getBoolean("isAdsDisabled",false))
            adView.destroy();
        try {
            folderList.setAdapter(null);
            folderList = null;
            folderAdapter = null;
            if (adapter != null) {
                adapter = null;
            }
            if (videoUris != null) {
                videoUris = null;
            }
            if(galleryGrid!=null){
                galleryGrid = null;
            }


            // Glide requires clearDiskCache to run off the main thread, while clearMemory below
            // runs on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(SelectVideo.this).clearDiskCache();
                }
            }).start();


            Glide.get(this).clearMemory();


            // These calls only ask the runtime to collect; they do not force memory to be freed at
            // this point.
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();

        } catch (Exception | Error e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
        }

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(SelectVideo.this).clearDiskCache();

                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ErrorLogger.log(e, "Exception");
                    }


                }
            }).start();

            Glide.get(this).clearMemory();
        } catch (Error | Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(!preferences.getBoolean("isAdsDisabled",false))
            adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The folder list is rebuilt on every resume, so videos added while away appear; the task
        // shows a non-cancelable dialog until it finishes.
        new LoadVideosTask().execute();
        // While the encoding service runs, a dialog is shown whose OK button closes this activity
        // (finish flag true).
        if (isServiceRunning(VideoEncodeService.class)) {
            showProcessingDialog(
                    getResources().getString(R.string.process_alredy), true);
        }
        if(!preferences.getBoolean("isAdsDisabled",false)){
            // Looks up the view again before resuming it, then sends a fresh ad request on every
            // resume.
            adView = (AdView)findViewById(R.id.adView);
            adView.resume();
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            if (!isNetworkAvailable()){
                adView.setVisibility(View.GONE);
            }}
            
        else{
            adView.setVisibility(View.GONE);
        }    
              
       
    }
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    public void showFolders() {
        galleryGrid.setVisibility(View.GONE);
        folderList.setVisibility(View.VISIBLE);
    }

    /**
     * Queries the MediaStore files table for the 50 newest rows; the "LIMIT 50" is appended to the
     * _ID DESC sort order. It adds each row's parent directory to bucketSet. LinkedHashSet drops
     * repeats and keeps first-seen order, so directories of recent files come first. If the query
     * itself throws, the set is returned as filled so far.
     */
    private LinkedHashSet<String> collectMediaPaths(Context context, LinkedHashSet<String> bucketSet)
    {
        String strAdd = "";
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[] { MediaStore.Files.FileColumns.DATA };
        Cursor cursor=null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.Files.FileColumns._ID +" DESC LIMIT 50");
            if (cursor != null && cursor.moveToFirst()) {
                int column_index;
                do {
                    try {
                        // A missing _data column skips the row, but the loop still advances.
                        if ((column_index = cursor.getColumnIndex("_data")) > -1) {
                            String parent = getParentPath(cursor.getString(column_index));
                            if (!bucketSet.contains(parent)) {
                                bucketSet.add(parent);
                                strAdd += "/n" + parent;
                            }
                        } else {
                            strAdd = "Column Data not found";
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        ErrorLogger.log(e, "Exception");
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception | Error e) {
            ErrorLogger.log(e, "Exception");
            return bucketSet;
        }
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception | Error e) {
            ErrorLogger.log(e, "Exception");
        }
        return bucketSet;
    }

    private String getFileName(String string) {
        int index = string.lastIndexOf("/");
        String subString = string.substring(index + 1);
        return subString;
    }
    /**
     * Used below Android Q. Queries the video table for the MIME types mapped from mp4, m4v and
     * mov, newest DATE_MODIFIED first, and groups each DATA path under its BUCKET_DISPLAY_NAME.
     * Uri.parse on a bare path gives a URI with no scheme whose getPath is that path. A row that
     * throws is logged and skipped.
     */
    public LinkedHashMap<String,List<Uri>> loadVideoBuckets(Context context) {
        LinkedHashMap<String,List<Uri>> bucketSet = new LinkedHashMap<>();
        ContentResolver contentResolver = context.getContentResolver();
        Uri videosUri=MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection= {MediaStore.Video.Media.DATA,MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        String[] selectionArg= {MimeTypeMap.getSingleton().getMimeTypeFromExtension("mp4"),MimeTypeMap.getSingleton().getMimeTypeFromExtension("m4v"),MimeTypeMap.getSingleton().getMimeTypeFromExtension("mov")};
        try {Cursor cursor = contentResolver.query(videosUri,projection,MediaStore.Video.Media.MIME_TYPE + " IN(?,?,?)",selectionArg,MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            if(cursor!=null && cursor.getCount()>0){
                while(cursor.moveToNext())
                {
                    try{
                        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        String bucket = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                        // Rows arrive newest first, so each bucket's list is newest first, and
                        // buckets are ordered by their newest video.
                        if(bucketSet.containsKey(bucket))
                            bucketSet.get(bucket).add(Uri.parse(path));
                        else
                        {

                           List<Uri> temp= new ArrayList<>();
                            temp.add(Uri.parse(path));
                            bucketSet.put(bucket,temp);

                        }

                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        ErrorLogger.log(e, "Exception");
                    }

                }
            }
            if(cursor!=null)
                cursor.close();
        } catch (Exception | Error e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
        }
        return bucketSet;
    }
    /**
     * True when any slash-separated segment starts with a dot; collectVideos uses it to skip
     * hidden directories.
     */
    private boolean isHiddenPath(String path) {
        String[] pathAry = path.split("/");
        for (String eachPath : pathAry) {
            if(eachPath.startsWith("."))
               return true;
        }
        return  false;
    }

    /**
     * Last position passed to openVideo, kept so onActivityResult can reopen the same clip after
     * the premium screen.
     */
    int selectedPosition;
    /**
     * Reads the duration and has-video metadata from the chosen URI. Anything not reported as
     * video gets an error dialog that leaves the activity open.
     */
    private void openVideo(int position) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                selectedPosition=position;
                Uri uri = videoUris.get(position);
                retriever.setDataSource(this, uri);
                String time = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String hasVideo = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                if (hasVideo != null && hasVideo.equals("yes")) {
                    long timeInmillisec = Long.parseLong(time);
                    // Conversion truncates: 30999 ms gives 30 s and passes, while 31000 ms gives
                    // 31 s and exceeds the limit.
                    int seconds = ((int) TimeUnit.MILLISECONDS.toSeconds(timeInmillisec));
                    retriever.release();
                    if (seconds > 30 && !preferences.getBoolean("isAdsDisabled", false)) {

                        Intent launch;
                        launch = new Intent(this, PremiumActivity.class);
                        launch.putExtra("activity","videoSelection");
                        // 1017 is the request code that onActivityResult checks for.
                        startActivityForResult(launch, 1017);

                    } else {
                        // if templateId is negative then only allow to select a watermark
                        if (templateId < 0) {
                            Intent launch = new Intent(this, TemplatesActivity.class);
                            launch.putExtra("videoPath", uri.getPath());
                            startActivity(launch);
                        } else {
                            Intent watermarking = new Intent(this, AddWatermarkVideo.class);
                            watermarking.putExtra("templateId", templateId);
                            watermarking.putExtra("videoPath", uri.getPath());
                            startActivity(watermarking);
                        }
                    }
                } else {
                    showProcessingDialog(
                            getResources().getString(R.string.video_file_error), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.log(e, "Exception");
                Toast.makeText(this,
                        getResources().getString(R.string.picUpvideowm),
                        Toast.LENGTH_SHORT).show();
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    ErrorLogger.log(e, "Exception");
                }
            }

    }


    /**
     * Loads the folder map off the main thread and stores the new GalleryAdapter in the activity's
     * folderAdapter field. onPostExecute then attaches it to the ListView or shows the no-video
     * message.
     */
    private class LoadVideosTask extends AsyncTask<String, String, GalleryAdapter> {
        ProgressDialog progressDialog;
        LinkedHashSet<String> bucketSet;
        private LinkedHashMap<String,List<Uri>> buckets;

        @Override
        protected GalleryAdapter doInBackground(String... params) {
            try {
                bucketSet = new LinkedHashSet<String>();
                buckets = new LinkedHashMap<>();
                // Android Q and later build the map from directory scans (loadFoldersScoped);
                // older versions use the MediaStore video query.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                {
                    buckets= loadFoldersScoped(bucketSet);
                }
               else
                {
                    buckets= loadVideoBuckets(getApplicationContext());
                }

                folderAdapter = new GalleryAdapter(SelectVideo.this,
                        buckets);

            } catch (Exception | Error e) {
                e.printStackTrace();
                ErrorLogger.log(e, "Exception");

            }
            // After an exception the returned adapter is whatever folderAdapter already held,
            // which may be null or the one from an earlier load.
            return folderAdapter;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SelectVideo.this,
                    R.style.MyAlertDialogStyle);
            progressDialog.setMessage(getResources().getString(
                    R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        protected void onPostExecute(GalleryAdapter result) {
            super.onPostExecute(result);
                try {
                    progressDialog.dismiss();
                    // A null adapter or one with no folders hides the list container and shows the
                    // no-video text.
                    if (result != null) {
                        if (result.getCount() > 0) {


                            frameContainer.setVisibility(View.VISIBLE);

                            findViewById(R.id.txt_no_video).setVisibility(View.GONE);

                            folderList.setAdapter(folderAdapter);
                        } else {


                            findViewById(R.id.txt_no_video).setVisibility(View.VISIBLE);
                            frameContainer.setVisibility(View.GONE);
                        }
                    } else {

                        findViewById(R.id.txt_no_video).setVisibility(View.VISIBLE);
                        frameContainer.setVisibility(View.GONE);

                    }

                } catch (Exception | Error e) {
                    e.printStackTrace();
                    ErrorLogger.log(e, "Exception");
                }

        }
    }

    /**
     * Grid visibility is inferred from the folder list being GONE; this holds because the folder
     * click and showFolders always toggle both views together.
     */
    public boolean isGalleryVisible() {
        return View.GONE == folderList.getVisibility();
    }

    /**
     * Matches the service's class name against the running services reported by ActivityManager.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Modal dialog with a single OK button; when finish is true, OK also closes the activity.
     */
    private void showProcessingDialog(String value, final boolean finish) {

        final Dialog dialog = new Dialog(SelectVideo.this,
                android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.process_running_dialog);
        dialog.setCancelable(false);

        TextView txtapp = (TextView) dialog.findViewById(R.id.txtapp);
        txtapp.setTypeface(typeface);

        final TextView txt = (TextView) dialog.findViewById(R.id.txt);
        txt.setText(value);
        txt.setTypeface(typeface);

        final Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        btn_cancel.setVisibility(View.GONE);
        btn_ok.setTypeface(typeface);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (finish) {
                    finish();
                }
            }
        });
        dialog.show();
    }
    /**
     * Seeds the directory set from the 50 newest media rows, then adds DCIM, DCIM/Camera and
     * Pictures so these are scanned even without recent files. loadFolders finishes the set and
     * does the scan.
     */
    private LinkedHashMap<String,List<Uri>> loadFoldersScoped(LinkedHashSet<String> bucketSet)
    {
        bucketSet=collectMediaPaths(getApplicationContext(),bucketSet);

        String path  = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString();
        String pathCamera = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM).toString() + "/Camera";
        String path2 = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).toString();
        bucketSet.add(path);
        bucketSet.add(pathCamera);
        bucketSet.add(path2);
        return loadFolders(getApplicationContext(),bucketSet);


    }
    /**
     * The grouped query returns one row per bucket that holds a matching video; each row's parent
     * directory is added to the set. Every directory in the set is then scanned directly by
     * collectVideos into one table keyed by folder name. Directories with the same name in
     * different locations share one entry.
     */
    private LinkedHashMap<String,List<Uri>>  loadFolders(Context context, LinkedHashSet<String> bucketSet)
    {
        LinkedHashMap<String,List<Uri>> table = new LinkedHashMap<>();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[] { MediaStore.Files.FileColumns.DATA };

        // The selection closes the WHERE clause early so that a GROUP BY on the bucket can be appended
        String where = "(" + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "
                + MediaStore.Files.FileColumns.DATA + " LIKE ? OR "
                + MediaStore.Files.FileColumns.DATA + " LIKE ?"
                + ") " + "AND  " + MediaStore.Files.FileColumns.BUCKET_ID
                + " IS NOT NULL) GROUP BY (" + MediaStore.Files.FileColumns.BUCKET_ID;


        // Suffix patterns for the LIKE clauses; SQLite's LIKE ignores ASCII case by default, so
        // ".MP4" also matches.
        String[] selectionArgs = { "%.mp4", "%.m4v", "%.mov" };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, where, selectionArgs, null);
            String strAdd="";
            if (cursor != null && cursor.moveToFirst()) {
                int column_index;
                do {
                    try {
                        if ((column_index = cursor.getColumnIndex("_data")) > -1) {
                            String parent = getParentPath(cursor.getString(column_index));
                            if (!bucketSet.contains(parent)) {
                                bucketSet.add(parent);
                                strAdd += "/n" + parent;
                            }
                        } else {
                            strAdd = "Column Data not found Second Step";
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        ErrorLogger.log(e, "Exception");
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception | Error e) {
            ErrorLogger.log(e, "Exception");
        }
        // Each directory is read from disk, so folders with no videos add nothing to the table.
        if (bucketSet.size() > 0) {
           for (String file : bucketSet) {

               table=collectVideos(new File(file), table);
            }
        }
        return table;
    }

    /**
     * Removes the segment plus the one character before it, e.g. "/a/b/c.mp4" minus "c.mp4" gives
     * substring(0, 10 - 6) = "/a/b". The path needs a character before the segment, or the end
     * index becomes negative.
     */
    public String removeTrailingSegment(String original, String segmentToRemove) {
        if (original == null || segmentToRemove == null) return original;
        if (!original.endsWith(segmentToRemove)) return original;
        return original.substring(0, original.length() - (segmentToRemove.length() + 1));
    }
    /**
     * Parent directory of a path, e.g. "/a/b/c.mp4" gives "/a/b"; for "/a/b/" the empty last
     * segment strips only the slash, giving "/a/b".
     */
    public String getParentPath(String path)
    {
        return removeTrailingSegment(path,getFileName(path));
    }
    /**
     * Reads only the files directly inside dir, skipping hidden paths, and matches the three video
     * extensions case-insensitively. Files go under their parent folder's name, newest first
     * within each directory. A later directory with the same name appends its files after the
     * earlier ones.
     */
    public LinkedHashMap<String,List<Uri>> collectVideos(File dir,LinkedHashMap<String, List<Uri>> videos) {
        File[] files;
        if (!isHiddenPath(dir.getPath())) {
            if ((files = dir.listFiles()) != null && files.length > 0) {
                // Sort newest to oldest
                Arrays.sort(files, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
                    }
                });
                for (File value : files) {
                    String path = value.getName();
                    if (path.toLowerCase().endsWith(".mp4")
                            || path.toLowerCase().endsWith(".m4v")
                            || path.toLowerCase().endsWith(".mov")) {
                        // The key is the bare folder name, not the full path, so the folder list
                        // shows short names.
                        String folderName = value.getParentFile().getName();
                        if(videos.containsKey(folderName))
                            videos.get(folderName).add(Uri.parse("file://" + value.getPath()));
                        else
                        {

                            List<Uri> temp= new ArrayList<>();
                            temp.add(Uri.parse("file://" + value.getPath()));
                            videos.put(folderName,temp);
                        }

                    }
                }
            }
        }
        return videos;
    }


}
