/*
 * Shows the app's saved output in a date-grouped three-column grid with four tabs: images,
 * watermarks, videos and PDFs. refreshView picks the source from the forImages, forWatermark and
 * fromPdf flags. Images, watermarks and videos load synchronously through MediaHelper, while PDFs
 * are found by FetchPdfTask, which scans a user-picked document tree off the main thread
 * (loadFromSelectedFolder, then scanFolder, then groupPdfByDate). displayData then builds a
 * MediaAdapter over the shared items map or shows an empty or folder prompt, and wires taps to
 * openShareScreen and long presses to the share/delete dialog. The exiting, refreshing and
 * deleting flags are shared between UI handlers and the scan, and the picked folder URI and prompt
 * state live in the "MyPrefs" SharedPreferences, written by onActivityResult and reset by
 * scanFolder.
 */
package com.ZenneZo.addwatermark.video;

import ads.AdBanner;

import listeners.ClickListener;

import image.callbacks.TextCallback;

import app.image.ImageUtils2;
import app.image.MediaHelper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.AnalyticsLogger;
import com.ZenneZo.addwatermark.main.ScreenUtils;
import com.ZenneZo.addwatermark.main.ShareImageActivity;
import app.ui2.WindowUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.video_service.VideoEncodeService;
import com.bumptech.glide.Glide;

import adapters.MediaAdapter;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements TextCallback and ClickListener so this activity can be passed as the callback to
 * MediaHelper.deleteMedia and to the interstitial call; onTextResult, onFinished and
 * openShareScreen are the overrides these interfaces bring in.
 */
public class SavedVideos extends AppCompatActivity implements TextCallback, ClickListener {
    RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private ImageView modeIcon;
    private ImageView leftModeIcon;
    private ImageView rightModeIcon;
    private TextView titleText;
    private TextView emptyMessage;
    private TextView emptySubtitle;
    private ImageButton decreaseButton;
    private ImageButton increaseButton;
    private TextView imagesTab;
    private TextView videosTab;
    private TextView watermarkTab;
    private TextView pdfTab;
    RelativeLayout emptyLayout;
    RelativeLayout permissionLayout;
    private LinearLayout permissionButton;
    private LinearLayout contentLayout;
    private ProgressBar progressBar;
    private SharedPreferences prefs;
    private static final int FOLDER_PICK_REQUEST = 101;
    /**
     * Shared result map read by displayData. For the PDF tab its keys are yyyy-MM-dd day strings
     * mapped to List<Uri> in first-seen order; for the other tabs it holds whatever MediaHelper
     * returns. It is assigned both from the PDF worker thread and from the UI thread.
     */
    private LinkedHashMap items;
    private Typeface typeface;
    /**
     * The two notification ids are paired with the tags "video" and "Image" when onCreate cancels
     * notifications; columnMode starts at 0 and the decrease/increase buttons keep it within 0..1.
     */
    private int videoNotificationId = 119, imageNotificationId = 786, columnMode;
    RelativeLayout backLayout;
    String source;
    boolean forImages = false, forWatermark = false;
    /**
     * Set on back, home, and on switching to a non-PDF tab; scanFolder and loadFromSelectedFolder
     * check it to stop a PDF scan early, and FetchPdfTask then skips displayData. Only the PDF tab
     * click clears it.
     */
    boolean exiting = false;
    /**
     * True after a pull-to-refresh so FetchPdfTask keeps the central progress bar hidden behind
     * the SwipeRefreshLayout indicator.
     */
    boolean refreshing = false;
    /**
     * Set after a PDF delete succeeds and cleared when the following FetchPdfTask finishes; while
     * true, taps, long presses and pull-to-refresh are ignored.
     */
    boolean deleting = false;
    boolean fromPdf = false;
    /**
     * Must equal the "selected_folder_uri" literal used by loadFromSelectedFolder and scanFolder,
     * since onActivityResult writes through this field while those read or clear the literal.
     */
    private final String folderUriKey = "selected_folder_uri";
    /**
     * elapsedRealtime of the last accepted click, shared by item taps, long presses and the delete
     * option for a 1000 ms debounce.
     */
    private long lastClickTime = 0;
    /**
     * pendingDeleteUri is kept so onFinished can remove it from the adapter after a non-PDF
     * delete; selectedUri is stored rather than passed because openShareScreen takes no argument.
     */
    private Uri pendingDeleteUri = null, selectedUri = null;
    private MediaAdapter galleryAdapter;
    private AddWatermarkApplication app = null;
    private AdBanner adBanner = null;


    /**
     * Runs the PDF folder scan off the main thread: onPreExecute shows the spinner, doInBackground
     * fills items through loadFromSelectedFolder, and onPostExecute draws the result unless
     * exiting was set meanwhile. Each refreshView on the PDF tab starts a new instance.
     */
    private class FetchPdfTask extends AsyncTask<String, Void, Boolean> {
        long startTime, endTime;

        public FetchPdfTask() {
            Log.i("pdf_section", "Inside FetchPdfAsync:");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // During pull-to-refresh the swipe indicator is already showing, so the central
            // progress bar stays hidden to avoid two spinners.
            if (!refreshing) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            startTime = System.currentTimeMillis();
        }

        @Override
        protected Boolean doInBackground(String... paths) {

            Log.i("pdf_section", "Inside doInBackground:");
            // The folder comes from SharedPreferences inside loadFromSelectedFolder, not from the
            // execute argument; the task reports true whatever the scan finds, and an empty map is
            // handled by displayData.
            items = new LinkedHashMap<>();
            items = loadFromSelectedFolder();

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            Log.i("pdf_section", "Inside onPostExecute:");
            // Hidden even when exiting, since a scan stopped in the middle of its loop has not
            // hidden it yet.
            progressBar.setVisibility(View.GONE);

            // A tab switch or back press during the scan sets exiting, so stale PDF results are
            // not drawn over the newly chosen tab.
            if (!exiting) {
                displayData();

                endTime = System.currentTimeMillis();
                Log.i("Time_Taken", " " + (endTime - startTime));
                // Lifts the input block set by a successful PDF delete, now that the refreshed
                // list is on screen.
                deleting = false;
            }
        }
    }

    /**
     * Adds one PDF to the day-grouped map. Files whose names don't end in .pdf, in any case, are
     * skipped; the key is the last-modified time formatted as yyyy-MM-dd in the default locale and
     * time zone. Files from the same calendar day share one List<Uri>, appended in scan order, and
     * the LinkedHashMap keeps day keys in the order their first file was seen.
     */
    private void groupPdfByDate(DocumentFile pdfFile, LinkedHashMap linkedHashMap) {
        if (pdfFile == null) return;

        String pdfName = pdfFile.getName();
        if (!isPdfName(pdfName)) return;

        long lastModified = pdfFile.lastModified();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String dateKey = sdf.format(new Date(lastModified));

        if (linkedHashMap.containsKey(dateKey)) {
            List<Uri> urls = (List<Uri>) linkedHashMap.get(dateKey);

            if (urls != null) {
                urls.add(pdfFile.getUri());
            }
        } else {
            List<Uri> urls = new ArrayList<>();
            urls.add(pdfFile.getUri());

            linkedHashMap.put(dateKey, urls);
        }
    }

    /**
     * Returns true only when the metadata retriever reports "yes" for METADATA_KEY_HAS_VIDEO at
     * the path resolved from the URI; a missing value or any thrown Error or Exception yields
     * false. openShareScreen uses it to send audio-only or unreadable files to an error dialog
     * instead of ShareActivity.
     */
    private boolean hasVideoTrack(Uri self) {
        String PATH = ImageUtils2.getVideoPathFromUri(this, self, new ErrorLogger());
        boolean hasVideo = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(PATH);
            String hasVideoStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            hasVideo = hasVideoStr != null && hasVideoStr.equals("yes");
            retriever.release();
        } catch (Error | Exception e) {
            ErrorLogger.log(e, "Exception");
        }
        return hasVideo;
    }

    /**
     * Renders the current items. A non-empty map gets a fresh MediaAdapter whose type string
     * follows the flags in priority order image, watermark, pdf, video; an empty map hides the
     * grid and sets the tab's empty text. For an empty PDF tab the "selected_folder" preference
     * chooses between the first-run prompt with the folder button (true, also the default) and the
     * plain message for a chosen folder with nothing found (false).
     */
    private void displayData() {
        Log.i("pdf_section", "Inside Display Data Function");


        if (items.size() > 0) {
            Log.i("pdf_section", "listLinkedHashMap is Not Empty");
            recyclerView.setVisibility(View.VISIBLE);
            // R.id.empty_tv is the same view that onCreate binds to emptyMessage.
            findViewById(R.id.empty_tv).setVisibility(View.GONE); // hide text
            emptySubtitle.setVisibility(View.GONE);
            permissionButton.setVisibility(View.GONE);
            permissionLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);

            // Prepare list for adapter
            if (forImages) {
                galleryAdapter = new MediaAdapter(this, items, "image");
            } else if (forWatermark) {
                galleryAdapter = new MediaAdapter(this, items, "watermark");
            } else if (fromPdf) {
                galleryAdapter = new MediaAdapter(this, items, "pdf");
            } else {
                galleryAdapter = new MediaAdapter(this, items, "video");
            }

            recyclerView.setAdapter(galleryAdapter);

        } else {
            Log.i("pdf_section", "listLinkedHashMap is Empty");
            emptyLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.empty_tv).setVisibility(View.VISIBLE); // text
            recyclerView.setVisibility(View.GONE);
            if (forImages) {
                ((TextView) findViewById(R.id.empty_tv)).setText(getResources().getString(R.string.no_image_text));
            } else if (forWatermark) {
                ((TextView) findViewById(R.id.empty_tv)).setText(getResources().getString(R.string.no_watermark_text));
            } else if (fromPdf) {
                Log.i("pdf_section", "listLinkedHashMap is Empty 2");

                // scanFolder sets this back to true when a folder is rejected and onActivityResult
                // sets it false after a pick, so a rejected folder brings the prompt back.
                if (prefs.getBoolean("selected_folder", true)) {
                    Log.i("INITIAL", "Initial Flow: ");
                    //Initial Flow
                    adjustLayoutWeights(true);

                    permissionLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyMessage.setVisibility(View.VISIBLE);
                    emptySubtitle.setVisibility(View.VISIBLE);
                    emptyMessage.setText(getResources().getString(R.string.no_saved_pdf_msg));
                    permissionButton.setVisibility(View.VISIBLE);

                } else {
                    Log.i("pdf_section", "listLinkedHashMap is Empty 4");
                    adjustLayoutWeights(false);

                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyMessage.setVisibility(View.VISIBLE);
                    emptySubtitle.setVisibility(View.GONE);
                    emptyMessage.setText(getResources().getString(R.string.empty_not_selected_pdf_msg_1));
                    permissionButton.setVisibility(View.GONE);
                }
            } else {
                ((TextView) findViewById(R.id.empty_tv)).setText(getResources().getString(R.string.no_video_text));
            }
        }
        // In the empty case galleryAdapter may still hold the adapter from an earlier call; the
        // listener is set on whichever adapter is current.
        if (galleryAdapter != null) {
            galleryAdapter.setListener(new MediaAdapter.MediaClickListener() {
                @Override
                public void onMediaClick(Uri uri) {
                    // Debounce: a tap within 1000 ms of the last accepted click is dropped, e.g.
                    // taps at 5000 ms and 5600 ms keep only the first, while one at 6100 ms is
                    // accepted. lastClickTime is seeded in onCreate, so taps in the first second
                    // after creation are dropped too.
                    final long currentTimestamp = SystemClock.elapsedRealtime();

                    if (currentTimestamp - lastClickTime < 1000)
                        return;

                    lastClickTime = SystemClock.elapsedRealtime();

                    // Taps are ignored while a PDF delete is being reflected in the list.
                    if (!deleting) {
                        selectedUri = uri;

                        // With the application object present the ad call receives this activity
                        // as its listener; without it the share screen opens directly.
                        if (app != null)
                            app.ads.showInterstitial(SavedVideos.this, 1, SavedVideos.this);
                        else
                            openShareScreen();
                    }


                }

                @Override
                public void onMediaLongClick(Uri uri) {
                    final long currentTimestamp = SystemClock.elapsedRealtime();

                    if (currentTimestamp - lastClickTime < 1000)
                        return;

                    lastClickTime = SystemClock.elapsedRealtime();

                    // Long press opens the share/delete/cancel dialog under the same debounce and
                    // delete block as a tap.
                    if (!deleting)
                        showFileOptionsDialog(uri);
                }
            });
        }


        // Stops the pull-to-refresh animation whichever branch ran, including for the synchronous
        // tabs.
        swipeRefresh.setRefreshing(false);
    }


    /**
     * Opens the URI read-only and wraps it in a PdfRenderer, returning null when no descriptor is
     * returned or the renderer rejects the content. Once constructed the renderer owns the
     * descriptor, so callers close only the renderer; on failure the descriptor is closed here.
     */
    private PdfRenderer openPdfRenderer(Uri uri) {
        PdfRenderer renderer = null;
        ParcelFileDescriptor pfd = null;
        try {
            pfd = getContentResolver().openFileDescriptor(uri, "r");
            if (pfd != null) {
                renderer = new PdfRenderer(pfd);
            }
        } catch (Exception | Error e) {
            ImageUtils2.closeQuietly(pfd);
            e.printStackTrace();
            ErrorLogger errorLogger = new ErrorLogger();

            errorLogger.log(e, "Exception");
        }
        return renderer;
    }


    /**
     * Scans a picked document tree for PDFs and returns them grouped by day. The decoded tree URI
     * must contain "Documents", otherwise prefs go back to the first-run state and an empty map is
     * returned. Each direct child whose decoded URI contains "Add Watermark" is checked, and
     * directories among them are searched one level deep; a file counts when PdfRenderer opens it
     * and its name ends in .pdf. If no child matched, and the folder was not itself an empty Add
     * Watermark folder, prefs are reset the same way.
     */
    private LinkedHashMap scanFolder(DocumentFile folderUri) {
        LinkedHashMap linkedHashMap = new LinkedHashMap<>();

        // Returns before any provider I/O when the screen is leaving or another tab was chosen.
        if (exiting) return linkedHashMap;
        if (folderUri == null || !folderUri.isDirectory()) return linkedHashMap;

        boolean pdfFound = false;
        //1- Get the Parent Folder
        String currentPathFolderUri = folderUri.getUri().toString();
        try {
            // Tree URIs percent-encode their document id, so decoding is needed for the substring
            // checks: e.g. ".../tree/primary%3ADocuments%2FAdd%20Watermark" becomes
            // ".../tree/primary:Documents/Add Watermark". If decoding throws, the undecoded string
            // is checked instead.
            currentPathFolderUri = URLDecoder.decode(currentPathFolderUri, "UTF-8");
            Log.i("LastPart", " " + currentPathFolderUri);
        } catch (Exception | Error e) {
            e.printStackTrace();
            ErrorLogger errorLogger = new ErrorLogger();

            errorLogger.log(e, "Exception");
        }

        // Both of the first two branches continue the scan; any decoded URI containing "Documents"
        // is accepted, whether or not it also contains "Add Watermark".
        if ((currentPathFolderUri.contains("Add Watermark") && currentPathFolderUri.contains("Documents"))) {
            Log.i("Folder_Log", " Selected Folder is either the Add Watermark Folder or the Documents Directory");
            //This is the Case when the user selects the Add WatermarkFolder
        } else if (currentPathFolderUri.contains("Documents")) {
            Log.i("Folder_Log", " Selected Folder is either the Add Watermark Folder or the Documents Directory");
            //This is the Case when the user selects the Documents Folder
        } else {
            Log.i("Folder_Log", " Selected Folder is neither the Add Watermark Folder nor the Documents Directory");
            // Back to the first-run state: the stored folder is cleared and "selected_folder" true
            // makes displayData show the folder prompt again.
            prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("selected_folder_uri", null);
            editor.putBoolean("my_demo_view", false);
            editor.putBoolean("selected_folder", true);
            editor.apply();

            return linkedHashMap;
        }

        // Reversing flips the provider's listing order, which decides which day key is inserted
        // first and the order within each day's list.
        List<DocumentFile> files = Arrays.asList(folderUri.listFiles());
        Collections.reverse(files);

        // An empty folder whose URI contains "Add Watermark" still counts as found, so the user's
        // choice is kept and the empty message shows instead of the prompt.
        if (files.isEmpty() && !(folderUri.getName() == null) && currentPathFolderUri.contains("Add Watermark")) {
            pdfFound = true;
        }

        //2- Loop through the list of files
        for (DocumentFile f : files) {
            if (f == null) continue;

            // Checked per file so a tab switch or back press cuts a long scan short; the map built
            // so far is returned.
            if (exiting) break;

            //Only entries inside the Add Watermark folder are scanned
            String fileUri = f.getUri().toString();
            try {
                fileUri = URLDecoder.decode(fileUri, "UTF-8");
                Log.i("LastPart", " " + fileUri);
            } catch (Exception | Error e) {
                e.printStackTrace();
                ErrorLogger errorLogger = new ErrorLogger();

                errorLogger.log(e, "Exception");
            }

            // Only children whose decoded URI contains "Add Watermark" are looked at, e.g. with
            // Documents picked, a child whose id ends in "Documents/Add Watermark" passes and a
            // sibling folder does not.
            if (!(f.getName() == null) && fileUri.contains("Add Watermark")) {
                //3- Check if the Document is a Directory or not
                if (f.isDirectory()) {
                    //3a- If it is a directory, loop through the list of files inside this directory
                    if (f.listFiles().length > 0) {

                        List<DocumentFile> innerFiles = Arrays.asList(f.listFiles());
                        Collections.reverse(innerFiles);

                        for (DocumentFile innerFile : innerFiles) {
                            // The renderer is opened only to test that the file parses as a PDF
                            // and is closed at once; afterwards only its null check is used.
                            PdfRenderer rend = openPdfRenderer(innerFile.getUri());
                            if (rend != null) rend.close();

                            if (exiting) break;

                            if (rend != null) {
                                Log.i("pdf_file", "" + innerFile.getUri());
                                groupPdfByDate(innerFile, linkedHashMap);
                            }
                        }
                    }

                } else {
                    PdfRenderer rend = openPdfRenderer(f.getUri());
                    if (rend != null) rend.close();

                    // pdfFound is set here so a scan cut short by exiting does not clear the
                    // stored folder.
                    if (exiting) {
                        pdfFound = true;
                        break;
                    }

                    if (rend != null) {
                        Log.i("pdf_file", "" + f.getUri());
                        groupPdfByDate(f, linkedHashMap);
                    }
                }

                // Set for any matching child, PDF or not, so a folder holding only non-PDF Add
                // Watermark entries keeps its selection and shows the empty message.
                pdfFound = true;
            }
        }


        // Nothing in the folder matched "Add Watermark", so the choice is dropped and the
        // first-run prompt returns on the next displayData.
        if (!pdfFound) {
            prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("selected_folder_uri", null);
            editor.putBoolean("my_demo_view", false);
            editor.putBoolean("selected_folder", true);
            editor.apply();
        }

        return linkedHashMap;
    }


    /**
     * Worker-thread entry for the PDF scan. Reads the persisted tree URI, resolves it with
     * DocumentFile.fromTreeUri and scans it only when it can be read; with no stored URI, or with
     * canRead false, the result is an empty map that displayData turns into the prompt or the
     * empty message.
     */
    private LinkedHashMap loadFromSelectedFolder() {

        if (exiting) {
            // Runs on the AsyncTask worker, so the view change is posted to the UI thread.
            runOnUiThread(() -> progressBar.setVisibility(View.GONE));
            return items;
        }

        Log.i("pdf_section", "Inside Handle Folder Uri: ");


        items = new LinkedHashMap<>();
        String selectedFolderUriString = prefs.getString("selected_folder_uri", null);

        Log.i("pdf_section", "selectedFolderUriString: " + selectedFolderUriString);

        DocumentFile pickedDir = null;
        if (selectedFolderUriString != null) {
            Log.i("pdf_section", "selectedFolderUriString is Not Null: ");
            pickedDir = DocumentFile.fromTreeUri(this, Uri.parse(selectedFolderUriString));
        }

        if (pickedDir != null && pickedDir.canRead()) {
            Log.i("pdf_section", " pickedDir is not null & readable");

            items = scanFolder(pickedDir);
        }

        return items;
    }


    private boolean isPdfName(String name) {
        if (name == null) return false;
        name = name.toLowerCase();
        return name.endsWith(".pdf");
    }


    /**
     * Reloads the current tab. Image, watermark and video lists are fetched on the calling thread
     * through MediaHelper, newest first, from "Add Watermark" or ScreenUtils.getSaveFolder() with
     * the extension lists below; the PDF tab starts a FetchPdfTask instead. Every branch updates
     * the tab highlight.
     */
    private void refreshView() {
        Log.i("DEMO_VIEW", "" + prefs.getBoolean("my_demo_view", false));


        Log.i("Debug", "Inside refresh View: ");


        if (forImages) {
            items = new LinkedHashMap<>();
            items = MediaHelper.getImagesByDate(
                    this,
                    "Add Watermark",
                    new String[]{"jpg", "jpeg", "png", "JPG", "JPEG", "PNG"},
                    MediaHelper.SortOrder.DATE_DESC,
                    new ErrorLogger()
            );

            updateTabSelection(R.id.images_tv);
            displayData();
        } else if (forWatermark) {
            items = new LinkedHashMap<>();
            items = MediaHelper.getImagesByDate(
                    this,
                    ScreenUtils.getSaveFolder(),
                    new String[]{"png", "PNG"},
                    MediaHelper.SortOrder.DATE_DESC,
                    new ErrorLogger()
            );

            updateTabSelection(R.id.watermark_tv);
            displayData();
        } else if (fromPdf) {
            updateTabSelection(R.id.pdf_tv);
            // execute returns at once; displayData runs later from onPostExecute rather than here.
            new FetchPdfTask().execute("");
        } else {
            items = new LinkedHashMap<>();
            items = MediaHelper.getVideosByDate(
                    this,
                    "Add Watermark",
                    new String[]{"mp4", "m4v", "mov"},
                    MediaHelper.SortOrder.DATE_DESC,
                    new ErrorLogger()
            );

            updateTabSelection(R.id.videos_tv);
            displayData();
        }
    }


    /**
     * Highlights the tab whose view id is passed and resets the other three; an id matching none
     * of them leaves all four unselected.
     */
    private void updateTabSelection(int selectedId) {
        boolean imagesSelected = selectedId == R.id.images_tv;
        boolean videosSelected = selectedId == R.id.videos_tv;
        boolean watermarkSelected = selectedId == R.id.watermark_tv;
        boolean pdfSelected = selectedId == R.id.pdf_tv;

        imagesTab.setBackgroundResource(imagesSelected ? R.drawable.btn_selected_background : R.drawable.btn_unselected_background);
        imagesTab.setTextColor(imagesSelected ? getResources().getColor(R.color.colorPrimaryWhite) : getResources().getColor(R.color.goneButtonColor));

        watermarkTab.setBackgroundResource(watermarkSelected ? R.drawable.btn_selected_background : R.drawable.btn_unselected_background);
        watermarkTab.setTextColor(watermarkSelected ? getResources().getColor(R.color.colorPrimaryWhite) : getResources().getColor(R.color.goneButtonColor));

        videosTab.setBackgroundResource(videosSelected ? R.drawable.btn_selected_background : R.drawable.btn_unselected_background);
        videosTab.setTextColor(videosSelected ? getResources().getColor(R.color.colorPrimaryWhite) : getResources().getColor(R.color.goneButtonColor));

        pdfTab.setBackgroundResource(pdfSelected ? R.drawable.btn_selected_background : R.drawable.btn_unselected_background);
        pdfTab.setTextColor(pdfSelected ? getResources().getColor(R.color.colorPrimaryWhite) : getResources().getColor(R.color.goneButtonColor));
    }


    /**
     * Sets the three mode icons and shows only the button that moves toward the other mode: mode 0
     * shows increase, mode 1 shows decrease, and any other value changes nothing.
     */
    private void updateModeIcons(int mode) {
        switch (mode) {
            case 0:
                modeIcon.setImageResource(R.drawable.imrs_mode_list);
                leftModeIcon.setImageResource(R.drawable.imrs_mode_mid);
                rightModeIcon.setImageResource(R.drawable.imrs_mode_list_small);
                increaseButton.setVisibility(View.VISIBLE);
                decreaseButton.setVisibility(View.GONE);
                break;
            case 1:
                modeIcon.setImageResource(R.drawable.imrs_mode_large);
                leftModeIcon.setImageResource(R.drawable.imrs_mode_list_small);
                rightModeIcon.setImageResource(R.drawable.imrs_mode_mid);
                increaseButton.setVisibility(View.GONE);
                decreaseButton.setVisibility(View.VISIBLE);
                break;
        }
    }


    /**
     * Asks for delete confirmation. PDFs are removed with DocumentsContract.deleteDocument and the
     * list is reloaded at once; other media go through MediaHelper.deleteMedia with this activity
     * passed as the callback, whose onFinished removes pendingDeleteUri and reloads and whose
     * onTextResult shows the failure message.
     */
    private void showDeleteConfirmDialog(final Uri uri) {
        final Dialog dialog = new Dialog(this, R.style.CustomAlertDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.image_save_alert);

        dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));

        Button dialogBtnNo = dialog.findViewById(R.id.no_btn);
        dialogBtnNo.setTypeface(typeface);

        dialogBtnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        // noSave_btn is the confirming button in this layout.
        Button dialogBtnYes = dialog.findViewById(R.id.noSave_btn);
        dialogBtnYes.setTypeface(typeface);

        dialogBtnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before either branch because onFinished reads it on the non-PDF path.
                pendingDeleteUri = uri;

                if (fromPdf) {
                    Log.e("PDF_DELETE", "Inside If Block");
                    try {
                        boolean deleted = DocumentsContract.deleteDocument(
                                getApplicationContext().getContentResolver(),
                                uri
                        );

                        if (deleted) {
                            Log.i("DELETE_PDF", "Deleted Successfully: ");

                            // The item leaves the adapter first; deleting then blocks input, and
                            // refreshing false lets the central spinner show until the rescan
                            // finishes.
                            galleryAdapter.removeItem(pendingDeleteUri);
                            deleting = true;
                            refreshing = false;
                            refreshView();
                        } else {
                            Log.i("DELETE_PDF", "Not Deleted Successfully: ");


                            // deleteDocument returning false and throwing both end in the same
                            // two-part failure message.
                            showMessageDialog(getResources().getString(R.string.s_un) + " " + getResources().getString(R.string.failed_del));
                        }
                    } catch (Exception | Error e) {
                        showMessageDialog(getResources().getString(R.string.s_un) + " " + getResources().getString(R.string.failed_del));

                        e.printStackTrace();
                        ErrorLogger.log(e, "Exception");
                    }
                } else
                    MediaHelper.deleteMedia(SavedVideos.this, uri, SavedVideos.this, new ErrorLogger());

                // The confirmation closes on every path, including after a failure message has
                // opened.
                dialog.dismiss();
            }
        });


        // A transparent window background lets the layout's own shape show, and the animation
        // style applies when the dialog opens and closes.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }


    /**
     * One-button message dialog reusing the error layout; the second button is hidden so OK, or
     * cancelling, is the only way out.
     */
    private void showMessageDialog(String message) {
        final Dialog dialog = new Dialog(this, R.style.CustomAlertDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.image_msg_dialog);

        TextView textView = dialog.findViewById(R.id.alert_msg_title_tv);
        textView.setTypeface(typeface);

        TextView textView1 = dialog.findViewById(R.id.alert_msg_tv);
        textView1.setTypeface(typeface);
        textView1.setText(message);

        Button btnOk = dialog.findViewById(R.id.yes_error_btn);
        btnOk.setTypeface(typeface);
        btnOk.setText(this.getResources().getString(R.string.ok_tt));

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button linkButton = dialog.findViewById(R.id.no_error_btn);
        linkButton.setTypeface(typeface);
        linkButton.setVisibility(View.GONE);

        dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        dialog.show();
    }


    /**
     * Options dialog for a long-pressed item: share takes the same route as a tap without the
     * debounce, delete opens the confirmation after the 1000 ms debounce, and cancel just closes.
     */
    private void showFileOptionsDialog(final Uri uri) {
        final Dialog deleteDialog = new Dialog(this, R.style.CustomAlertDialogTheme);
        // Window features must be requested before setContentView, otherwise Android throws.
        deleteDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.share_delete);

        TextView forwardTv = deleteDialog.findViewById(R.id.forwardTv);
        forwardTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                selectedUri = uri;

                if (app != null)
                    app.ads.showInterstitial(SavedVideos.this, 1, SavedVideos.this);
                else
                    openShareScreen();

                deleteDialog.dismiss();
            }
        });

        TextView deleteTextView = deleteDialog.findViewById(R.id.deleteTv);
        deleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final long currentTimestamp = SystemClock.elapsedRealtime();

                if (currentTimestamp - lastClickTime < 1000)
                    return;

                lastClickTime = SystemClock.elapsedRealtime();

                showDeleteConfirmDialog(uri);

                deleteDialog.dismiss();
            }
        });

        TextView cancelTextView = deleteDialog.findViewById(R.id.cancelTv);
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));

        if (deleteDialog.getWindow() != null) {
            deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            deleteDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        deleteDialog.show();
    }


    /**
     * Switches the empty-state arrangement: true gives emptyLayout weight 0.4 and pins
     * contentLayout to its parent's top, used for the PDF folder prompt; false restores weight 1
     * and centers it. The casts require emptyLayout to sit in a LinearLayout and contentLayout in
     * a RelativeLayout.
     */
    private void adjustLayoutWeights(Boolean isOn) {
        if (isOn) {
            LinearLayout.LayoutParams emptyLayoutParams = (LinearLayout.LayoutParams) emptyLayout.getLayoutParams();
            emptyLayoutParams.weight = 0.4f;

            emptyLayout.setLayoutParams(emptyLayoutParams);

            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            // The opposite rule is removed first so top alignment and centering are never both
            // active.
            contentLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            contentLayout.setLayoutParams(contentLayoutParams);

        } else {
            LinearLayout.LayoutParams emptyLayoutParams = (LinearLayout.LayoutParams) emptyLayout.getLayoutParams();
            emptyLayoutParams.weight = 1f;

            emptyLayout.setLayoutParams(emptyLayoutParams);

            RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            contentLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

            contentLayout.setLayoutParams(contentLayoutParams);
        }
    }

    /**
     * Opens the share screen for selectedUri and does nothing when it is null. Images, watermarks
     * and PDFs go to ShareImageActivity with a "type" or "fromPdf" extra; videos go to
     * ShareActivity only after hasVideoTrack confirms a video track, otherwise an error dialog
     * shows. "fromSavedPage" is set on both routes.
     */
    @Override
    public void openShareScreen() {
        if (selectedUri != null) {
            if (forImages || forWatermark || fromPdf) {
                Intent i = new Intent(SavedVideos.this, ShareImageActivity.class);
                i.setData(selectedUri);
                i.putExtra("fromSavedPage", true);

                if (forImages)
                    i.putExtra("type", "image");
                else if (forWatermark)
                    i.putExtra("type", "watermark");
                else if (fromPdf) {
                    i.putExtra("fromPdf", true);
                }

                startActivity(i);
                overridePendingTransition(R.anim.in_animation, 0);
            } else {
                // The metadata check runs synchronously on the main thread before the screen
                // opens.
                if (hasVideoTrack(selectedUri)) {
                    Intent i = new Intent(SavedVideos.this, ShareActivity.class);
                    i.setData(selectedUri);
                    i.putExtra("fromSavedPage", true);
                    i.putExtra("WhichActivity", "saved");

                    startActivity(i);
                    overridePendingTransition(R.anim.in_animation, 0);
                } else {
                    showMessageDialog(getResources().getString(R.string.invalid_video_msg));
                }
            }
        }
    }

    /**
     * Removes the item recorded by the delete dialog and reloads the tab; galleryAdapter is
     * whatever displayData built last.
     */
    @Override
    public void onFinished() {
        galleryAdapter.removeItem(pendingDeleteUri);
        refreshView();
    }


    /**
     * Walks the running services and returns true on the first whose component class name equals
     * the given class's name, false when none matches.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the generic delete-failure message whatever text is passed in.
     */
    @Override
    public void onTextResult(String text) {
        showMessageDialog(getResources().getString(R.string.s_un) + " " + getResources().getString(R.string.failed_del));
    }

    /**
     * Copies the base configuration with fontScale 1.0 so the system font-size setting does not
     * resize this activity's text.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        final Configuration override = new Configuration(base.getResources().getConfiguration());
        override.fontScale = 1.0f;

        applyOverrideConfiguration(override);
    }

    /**
     * Handles the folder picker (FOLDER_PICK_REQUEST) and forwards every other request code to
     * MediaHelper.handleDeleteResult. A successful pick takes persistable permission, stores the
     * tree URI and moves the prefs out of the first-run state before reloading; a cancelled pick
     * shows the prompt again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == FOLDER_PICK_REQUEST) {
                if (resultCode == Activity.RESULT_OK) {
                    // RESULT_OK without a URI leaves the stored folder untouched and re-shows the
                    // prompt text and button that the permission click hid.
                    if (data == null || data.getData() == null) {
                        Log.i("selectedFolderUri", "The selected Directory is not ours: ");

                        emptyMessage.setVisibility(View.VISIBLE);
                        emptySubtitle.setVisibility(View.VISIBLE);
                        permissionButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    Uri selectedFolderUri = data.getData();

                    Log.i("selectedFolderUri", "" + selectedFolderUri);

                    // Only the read and write grant bits are kept, as takePersistableUriPermission
                    // accepts just those; persisting lets later launches read the tree without
                    // picking again.
                    int takeFlags = data.getFlags() &
                            (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

//              grant persistable rights to the Uri
                    getContentResolver().takePersistableUriPermission(selectedFolderUri, takeFlags);

                    prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();

                    // "selected_folder" false sends an empty PDF result in displayData to the
                    // no-PDF message instead of the prompt; scanFolder may still reset it if the
                    // folder is rejected.
                    editor.putString(folderUriKey, selectedFolderUri.toString());
                    editor.putBoolean("my_demo_view", true);
                    editor.putBoolean("selected_folder", false);
                    editor.apply();

                    Log.i("pdf_section", "data URI received");
                    refreshView();
                } else {
                    permissionLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }

            } else {
                MediaHelper.handleDeleteResult(requestCode, resultCode, data, new ErrorLogger());
            }
        }
    }

    /**
     * Sets exiting first so a running PDF scan stops and its result is not drawn. When opened from
     * a notification with "stackClear" absent or true, MainActivity starts in a fresh task instead
     * of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        exiting = true;

        String way = getIntent().getStringExtra("way");
        boolean toFlag = getIntent().getBooleanExtra("stackClear", true);

        if (way != null && way.equals("notification") && toFlag) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else
            super.onBackPressed();

        // The exit animation is applied on both paths.
        overridePendingTransition(0, R.anim.out_animation);
    }

    /**
     * Binds views, sets up the mode buttons, folder picker, ads, grid and tab listeners, reads the
     * launch extras, then loads the first tab with refreshView. updateModeIcons and refreshView
     * need the views bound above them, and prefs must be set before refreshView reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowUtils.setWindowBarColors(this, R.color.colorPrimaryDark);
        setContentView(R.layout.savedimages);
        WindowUtils.applyEdgeToEdgePadding(this, R.id.rl_activity_layout);

        AnalyticsLogger.INSTANCE.logScreenView(this, "SAVED_ITEMS_ACTIVITY");

        emptyMessage = findViewById(R.id.empty_tv);
        emptySubtitle = findViewById(R.id.empty_tv2);
        permissionButton = findViewById(R.id.permission_button);
        progressBar = findViewById(R.id.pl_progress_bar);
        contentLayout = findViewById(R.id.ll_content_layout);
        emptyLayout = findViewById(R.id.empty_layout);
        permissionLayout = findViewById(R.id.permission_layout);
        modeIcon = findViewById(R.id.mode_icon);
        decreaseButton = findViewById(R.id.decreaseButton);
        increaseButton = findViewById(R.id.increaseButton);
        leftModeIcon = findViewById(R.id.left_mode_icon);
        rightModeIcon = findViewById(R.id.right_mode_icon);

        // columnMode is 0 here, so the increase button is the one shown.
        updateModeIcons(columnMode);

        decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps columnMode within the 0..1 range updateModeIcons handles, e.g. decrease at
                // 0 does nothing.
                if (columnMode > 0) {
                    columnMode--;
                    updateModeIcons(columnMode);
                }
            }
        });

        increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (columnMode < 1) {
                    columnMode++;
                    updateModeIcons(columnMode);
                }
            }
        });

        // Loaded before refreshView and the picker flow, which read and write these keys.
        prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("pdf_section", "permission button clicked");
                // The prompt is hidden while the picker is open; onActivityResult shows it again
                // if the pick is cancelled or returns no URI.
                permissionLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);


                // Opens the system tree picker starting at the primary external storage root; the
                // result arrives in onActivityResult with FOLDER_PICK_REQUEST.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

                // Optionally specify initial URI:
                Uri initialUri = DocumentsContract.buildRootUri(
                        "com.android.externalstorage.documents",
                        "primary"
                );
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri);

                startActivityForResult(intent, FOLDER_PICK_REQUEST);
            }
        });

        // app stays null under any other Application class; the ad and premium calls are then
        // skipped and taps open the share screen directly.
        if (getApplication() instanceof AddWatermarkApplication)
            app = (AddWatermarkApplication) getApplication();

        if (app != null) {
            try {
                // A banner failure is logged and leaves adBanner null, so onPause and onResume
                // skip it.
                adBanner = app.ads.loadBanner((ViewGroup) findViewById(R.id.adsViewLayout), 1, true);
            } catch (Exception e) {
                e.printStackTrace();

                ErrorLogger.log(e, "Exception");
            }
        }

        typeface = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Regular_0.ttf");
        // Seeding with the current time means the first accepted click comes at least 1000 ms
        // after creation.
        lastClickTime = SystemClock.elapsedRealtime();

        backLayout = findViewById(R.id.back_ll);
        titleText = findViewById(R.id.title_tv);

        titleText.setSelected(true);

        imagesTab = findViewById(R.id.images_tv);
        videosTab = findViewById(R.id.videos_tv);
        watermarkTab = findViewById(R.id.watermark_tv);
        pdfTab = findViewById(R.id.pdf_tv);
        recyclerView = findViewById(R.id.recycler_view);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);

        recyclerView.setHasFixedSize(true);

        // Three columns: date headers (view type 2) take all 3 spans and media items 1, e.g. a day
        // with 4 items shows a full-width header, a row of 3 and a row of 1. The lookup reads
        // galleryAdapter, which displayData sets before any item is laid out.
        int numColumns = 3;

        GridLayoutManager layoutManager = new GridLayoutManager(this, numColumns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = galleryAdapter.getItemViewType(position);

                // Date headers (view type 2) span the full row
                return viewType == 2 ? 3 : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        source = getIntent().getStringExtra("way");
        // Without the "forImages" extra the screen opens on the images tab, since it defaults to
        // true and is checked before fromPdf in every branch.
        forImages = getIntent().getBooleanExtra("forImages", true);
        fromPdf = getIntent().getBooleanExtra("fromPdf", false);

        // Notifications are cancelled when the screen was opened from one or when
        // VideoEncodeService is not running; otherwise they are left in place.
        if ((source.equals("notification") || !isServiceRunning(VideoEncodeService.class))) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                notificationManager.cancel("video", videoNotificationId);
                notificationManager.cancel("Image", imageNotificationId);
            }
        }

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        imagesTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting exiting stops any PDF scan in progress so its result can't replace this
                // tab; refreshing false restores the normal spinner, and the PDF prompt views are
                // hidden and the layout recentered.
                forImages = true;
                forWatermark = false;
                fromPdf = false;
                exiting = true;
                refreshing = false;

                adjustLayoutWeights(false);

                emptySubtitle.setVisibility(View.GONE);
                permissionButton.setVisibility(View.GONE);
                permissionLayout.setVisibility(View.GONE);

                refreshView();
            }
        });

        videosTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reset as the images tab, selecting the videos list.
                forImages = false;
                forWatermark = false;
                fromPdf = false;
                exiting = true;
                refreshing = false;

                adjustLayoutWeights(false);

                emptySubtitle.setVisibility(View.GONE);
                permissionButton.setVisibility(View.GONE);
                permissionLayout.setVisibility(View.GONE);

                refreshView();
            }
        });

        watermarkTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as the images tab, selecting the watermark list.
                forImages = false;
                forWatermark = true;
                fromPdf = false;
                exiting = true;
                refreshing = false;

                adjustLayoutWeights(false);

                emptySubtitle.setVisibility(View.GONE);
                permissionButton.setVisibility(View.GONE);
                permissionLayout.setVisibility(View.GONE);

                refreshView();
            }
        });

        pdfTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The PDF tab clears exiting so the scan can run, hides the grid until
                // FetchPdfTask's result is displayed and pins the layout to the top for a possible
                // prompt.
                forImages = false;
                forWatermark = false;
                fromPdf = true;
                exiting = false;
                recyclerView.setVisibility(View.GONE);
                adjustLayoutWeights(true);
                refreshView();
            }
        });


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignored during a PDF delete; refreshing hides the central spinner for a PDF
                // reload.
                if (!deleting) {
                    Log.i("Action_Restrict", "Inside the swipe Refresh Layout Function");
                    refreshing = true;
                    refreshView();
                }
            }
        });

        // On the images tab the launching extras can request a warning about reduced size or
        // unsaved images; getInt gives 0 when "unSavedCount" is absent.
        if (forImages) {
            boolean flag = getIntent().getBooleanExtra("isActualSizeReduced", false);
            int count = getIntent().getExtras().getInt("unSavedCount");

            if (flag || count > 0)
                showMessageDialog(getResources().getString(R.string.imf_image_alert));
        }

        findViewById(R.id.home_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exiting stops a running PDF scan before MainActivity starts in a cleared task.
                exiting = true;
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(0, R.anim.out_animation);
            }
        });

        // Initial load for the tab chosen by the launch extras.
        refreshView();
    }

    /**
     * Releases the banner and view references, clears Glide's disk cache on a new thread because
     * Glide requires that off the main thread, clears its memory cache here on the main thread,
     * then requests garbage collection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adBanner != null)
            adBanner.destroy();

        if (items != null)
            items = null;

        if (recyclerView != null)
            recyclerView = null;

        try {
            Thread thread1 = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(SavedVideos.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ErrorLogger.log(e, "Exception");
                    }
                }
            });
            thread1.start();
            Glide.get(this).clearMemory();
        } catch (Error | Exception e) {
            ErrorLogger.log(e, "Exception");
            e.printStackTrace();
        }

        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The banner is paused together with the activity.
        if (adBanner != null)
            adBanner.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // If premium became available while away, the banner is removed and dropped so later pause
        // and destroy calls skip it; otherwise it resumes.
        if (app != null && app.isPremiumAvailable() && adBanner != null) {
            adBanner.remove();
            adBanner = null;
        } else if (adBanner != null) {
            adBanner.resume();
        }
    }


}
