/*
 * Runs a single-video selection screen. The constructor checks that the context is also the
 * screen's view and an activity, registers a permission launcher, builds an in-app video picker
 * styled from app colours and hands its view to the screen. A chosen item reaches launchEditor in
 * one of two ways: from the in-app picker through onImagesPicked, or, for premium users, from an
 * external gallery app through onActivityResult. URIs that DeviceUtils classes as photo-app URIs
 * are first copied by a background VideoPathLoader behind a progress dialog. launchEditor checks
 * that the file has a video track, opens the template list or the editor for a preset template,
 * and finishes the activity. The context, activity and view are held as weak references, and
 * pendingPick carries a gallery request across a premium prompt and a later result.
 */
package com.ZenneZo.addwatermark.galleryItemPicker.video;

import app.image.ImageUtils2;

import app.image.DeviceUtils;

import app.image.PermissionHelper;

import com.ZenneZo.addwatermark.R;
import selection.PickerCallbacks;
import selection.ScaleFactor;
import selection.SelectionOptions;

import options.ImageOptions;

import storage.MediaStorage;

import pickerlib.PickerBuilder;
import pickerlib.PickerController;

import selectvideo.SelectVideoPresenter;
import selectvideo.SelectVideoView;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.TemplatesActivity;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.ImageUtils;
import com.ZenneZo.addwatermark.video.AddWatermarkVideo;
import com.ZenneZo.addwatermark.video_service.VideoEncodeService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class VideoPickerController implements SelectVideoPresenter, PickerController.PickerListener {
    /*main variables*/
    private MediaStorage resolver;
    private PickerController picker;
    /**
     * Maximum selection given to the picker; with SINGLE selection mode set later, one video is
     * taken at a time.
     */
    private int selectionLimit = 1;
    /**
     * Duration cap given to the picker at build time. It is replaced by -1 before the build when
     * the application reports premium, so a premium user gets -1 instead of 30.
     */
    private int durationLimit = 30;
    /**
     * Below zero (the default -1), a chosen video goes to the template list. At zero or above, it
     * goes straight to the editor with this id.
     */
    private int templateId = -1;
    /**
     * An OK result carrying this code makes onActivityResult re-check premium and resume a pending
     * gallery pick. Nothing in this class starts an activity with it.
     */
    private int requestCodeSettings = 1017;
    /**
     * Tags the external gallery intent and is also handed to the picker's gallery button.
     * onActivityResult uses it to recognise the returning pick.
     */
    private int requestCodePick = 1020;
    /**
     * The gallery intent is restricted to this package. If no activity matches,
     * startActivityForResult throws and the catch shows a not-installed message.
     */
    private String pickerPackage = "com.google.android.apps.photos";
    /**
     * Set when a non-premium user asks for the external gallery. A premium-confirming result under
     * requestCodeSettings then reopens the gallery. progressListener clears it.
     */
    private boolean pendingPick = false;
    /*weak refs*/
    private WeakReference contextRef = null;
    private WeakReference applicationRef;
    private WeakReference activityRef = null;
    private WeakReference viewRef;

    /**
     * Registered in the constructor. AndroidX only allows registerForActivityResult before the
     * activity is started, so the controller has to be built early, for example during onCreate.
     */
    private ActivityResultLauncher permissionLauncher;
    /*listeners*/
    private PickerCallbacks.SelectionListener progressListener;

    /**
     * Entry point for callers. Chain setTemplateId if needed, then build.
     */
    public static Builder create (Context mContext) {
        return new VideoPickerController.Builder(mContext);
    }

    /**
     * Each check throws a RuntimeException before any picker is built: the context must be
     * non-null, implement SelectVideoView and be an Activity. The picker itself is only built
     * while the context reference is still live.
     */
    public VideoPickerController (com.ZenneZo.addwatermark.galleryItemPicker.video.VideoPickerController.Builder builder) {
        VideoPickerController controller = this;
        if (builder.context == null) {
            throw new RuntimeException("Context Cannot Be Null");
        } else {
            this.contextRef = new WeakReference(builder.context);
            // applicationRef stays null when the application context is some other type. Every
            // premium check therefore tests it for null first and treats that case as non-premium.
            if (builder.context.getApplicationContext() instanceof AddWatermarkApplication) {
                this.applicationRef = new WeakReference((AddWatermarkApplication)builder.context.getApplicationContext());
            }

            this.templateId = builder.templateId;
            this.resolver = new com.ZenneZo.addwatermark.utility.ErrorLogger();
            if (!(builder.context instanceof SelectVideoView)) {
                throw new RuntimeException("MediaPickerView can not be null");
            } else {
                this.viewRef = new WeakReference((SelectVideoView)builder.context);
                if (!(builder.context instanceof Activity)) {
                    throw new RuntimeException("Context should be an Activity");
                } else {
                    this.activityRef = new WeakReference((Activity)builder.context);
                    // The cast needs the activity to be an AppCompatActivity as well. The callback
                    // forwards the grant map to onPermissionResult.
                    ActivityResultLauncher launcher = ((AppCompatActivity)builder.context).registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), (map) -> {
                        controller.onPermissionResult(map);
                    });
                    this.permissionLauncher = launcher;
                    this.progressListener = new PickerCallbacks.SelectionListener() {
                        @Override
                        public void onSelectionChanged(int count) {
                            if (VideoPickerController.this.viewRef.get() != null) {
                                VideoPickerController.this.pendingPick = false;
                                ((SelectVideoView)VideoPickerController.this.viewRef.get()).showPremiumPrompt();
                            }

                        }
                    };
                    String backIcon;
                    if (this.contextRef.get() != null) {
                        // Premium lifts the duration cap before setDurationLimit reads it: 30
                        // becomes -1.
                        if (this.applicationRef != null && this.applicationRef.get() != null && ((AddWatermarkApplication)this.applicationRef.get()).isPremiumAvailable()) {
                            this.durationLimit = -1;
                        }

                        String[] extensions = new String[]{"mp4", "m4v", "mov", "MOV", "quicktime", "3gp"};
                        // Shared by the selected-item text size and the last argument of the
                        // selection icons.
                        byte defaultSize = 15;
                        backIcon = "back";
                        int primaryColor = ContextCompat.getColor((Context)this.contextRef.get(), R.color.video_picker_primary);
                        int secondaryColor = ContextCompat.getColor((Context)this.contextRef.get(), R.color.video_picker_secondary);
                        int textColor = ContextCompat.getColor((Context)this.contextRef.get(), R.color.video_picker_text);
                        int dividerColor = ContextCompat.getColor((Context)this.contextRef.get(), R.color.style_text_selected);
                        int backgroundColor = ContextCompat.getColor((Context)this.contextRef.get(), R.color.video_picker_text);
                        Bitmap playImage = BitmapFactory.decodeResource(((Context)this.contextRef.get()).getResources(), R.drawable.ic_play_circle);
                        ImageOptions.ImageOptionsBuilder albumOptions = ImageOptions.newBuilder((Context)this.contextRef.get()).setShowName(true).setPadding(12).setTextColors(textColor, textColor).setTextSize(14).setFontName("Roboto-Regular_0.ttf").setGravity(Gravity.CENTER).setMaxLines(3).setScaleType(ImageView.ScaleType.CENTER_CROP).setPlaceholder("load_image", 50, 50).setErrorImage("error2");
                        ImageOptions.ImageOptionsBuilder mediaOptions = ImageOptions.newBuilder((Context)this.contextRef.get()).setShowName(true).setTextColors(textColor, textColor).setTextSize(12).setFontName("Roboto-Regular_0.ttf").setGravity(Gravity.CENTER).setPadding(8).setMaxLines(2).setPlaceholder("load_image", 50, 50).setErrorImage("error2").setScaleType(ImageView.ScaleType.CENTER_CROP).setShowOverlay(false).setBadge(30, 30, 5, playImage, 13, 13);
                        ImageOptions.ImageOptionsBuilder selectedOptions = ImageOptions.newBuilder((Context)this.contextRef.get()).setBackgroundColors(primaryColor, primaryColor).setTextColors(textColor, textColor).setFontName("Roboto-Regular_0.ttf").setGravity(Gravity.CENTER_VERTICAL).setTextSize(defaultSize).setIconColors(textColor, textColor, textColor).setSelectionIcons(true, "check", "uncheck", 20, 20, 5, defaultSize);
                        // pendingPick is read here as a primitive at construction time, so the
                        // picker receives its current value, false, and later changes do not reach
                        // it.
                        PickerBuilder builder1 = PickerBuilder.create((Context)this.contextRef.get(), this, this.resolver).setMediaType(PickerBuilder.MediaType.VIDEO).setHeaderColor(primaryColor).setTitleColor(secondaryColor).setTitleSize(20).setFontName("Roboto-Regular_0.ttf").setHeaderIcons(backIcon, "done_panel", 26, 26, 10).setDividerColor(dividerColor).setGalleryButton(true, this.pendingPick, this.requestCodePick, textColor, "btn_bg").setBackgroundColor(backgroundColor).setCardBackground("card_bg").setAlbumOptions(albumOptions);
                        PickerBuilder pickerBuilder = builder1.setImageOptions(mediaOptions);
                        builder1 = pickerBuilder.setSelectedOptions(selectedOptions);
                        pickerBuilder = builder1.setBackgroundColor(secondaryColor);
                        pickerBuilder = pickerBuilder.setErrorType(PickerBuilder.ErrorType.DO_NOT_SHOW);
                        pickerBuilder = pickerBuilder.setShowTitle(true, null);
                        pickerBuilder = pickerBuilder.setMaxSelection(this.selectionLimit);
                        pickerBuilder = pickerBuilder.setSortType(PickerBuilder.SortType.DURATION).setSupportedExtensions(extensions).setDurationLimit(this.durationLimit).setSelectionListener(this.progressListener).setAlbumGrid(2, new ScaleFactor(1.0F, 1.0F)).setImageGrid(3, new ScaleFactor(1.0F, 1.0F)).setItemSpacing(5);
                        pickerBuilder = pickerBuilder.setShowPreview(false).setSelectionMode(SelectionOptions.SelectionMode.SINGLE, false);
                        // init runs before getView so the view handed to the screen is the
                        // initialised one.
                        this.picker = pickerBuilder.build();
                        this.picker.init();
                        View pickerView = this.picker.getView();
                        if (this.viewRef.get() != null) {
                            ((SelectVideoView)this.viewRef.get()).setDisplayMediaPickerView(pickerView);
                        }

                        // Premium mode is switched on after the picker view has been given to the
                        // screen.
                        if (this.applicationRef != null && this.applicationRef.get() != null && ((AddWatermarkApplication)this.applicationRef.get()).isPremiumAvailable()) {
                            this.picker.enablePremium();
                        }
                    }

                }
            }
        }
    }

    @Override
    public void handleBackPressed() {
        // Back closes the picker only when the view did not just dismiss a dialog. If the view or
        // context is gone, it closes unconditionally.
        if (this.viewRef.get() == null || this.contextRef.get() == null || !((SelectVideoView)this.viewRef.get()).dismissDialog()) {
            // Pausing the picker is the only step taken here; the activity itself is not finished.
            if (this.picker != null) {
                this.picker.pause();
            }
        }
    }

    @Override
    public void refresh() {
        if (this.picker != null) {
            this.picker.refresh();
        }
    }

    @Override
    public void checkEncodeService() {
        // Only warns the user. Picking is not blocked while the encode service runs.
        if (this.isServiceRunning(VideoEncodeService.class)) {
            if (this.viewRef.get() != null && this.contextRef.get() != null) {
                ((SelectVideoView)this.viewRef.get()).showMessage(((Context)this.contextRef.get()).getResources().getString(R.string.video_encode_running), true);
            }
        }
    }


    /**
     * Walks every running service, because Integer.MAX_VALUE sets no cap, and compares fully
     * qualified class names. It returns false when the activity is gone.
     */
    public boolean isServiceRunning(Class serviceClass) {
        if (this.activityRef.get() != null) {
            Iterator iterator = ((ActivityManager)((Activity)this.activityRef.get()).getApplicationContext().getSystemService("activity")).getRunningServices(Integer.MAX_VALUE).iterator();

            while(iterator.hasNext()) {
                ActivityManager.RunningServiceInfo service = (ActivityManager.RunningServiceInfo)iterator.next();
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onImageToggled(Uri uri, boolean b) {
    }

    @Override
    public void onImagesPicked(ArrayList aList) {
        // Only the first URI is used and an empty list is ignored. The resolved path still has to
        // pass isVideoFile inside launchEditor.
        if (this.contextRef.get() != null) {
            if (aList.size() > 0) {
                Uri mUri = (Uri)aList.get(0);
                String picturePath = ImageUtils2.getImagePathFromUri((Context)this.contextRef.get(), mUri, new ErrorLogger());
                Log.i("mUri", mUri + " path " + picturePath);
                this.launchEditor(picturePath);
            }

        }
    }

    @Override
    public void onPermissionGranted() {
        // Closes whatever dialog the view shows, typically the permission one, once access is
        // granted.
        if (this.viewRef.get() != null && this.contextRef.get() != null) {
            ((SelectVideoView)this.viewRef.get()).dismissDialog();
        }

    }

    @Override
    public void onPermissionRefused(int count) {
    }

    @Override
    public void onPickerProgress(int count) {
    }

    @Override
    public void openGalleryPicker() {
        if (this.contextRef.get() != null && this.activityRef.get() != null) {
            if (this.applicationRef != null && this.applicationRef.get() != null && ((AddWatermarkApplication)this.applicationRef.get()).isPremiumAvailable()) {
                ((Context)this.contextRef.get()).getPackageManager();
                Intent intent = new Intent();
                intent.setAction("android.intent.action.PICK");
                intent.setType("video/*");
                intent.setPackage(this.pickerPackage);

                try {
                    if (this.activityRef.get() != null) {
                        ((Activity)this.activityRef.get()).startActivityForResult(intent, this.requestCodePick);
                        ((Activity)this.activityRef.get()).overridePendingTransition(com.ZenneZo.addwatermark.R.anim.slide_in_bottom, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (this.viewRef.get() != null) {
                        ((SelectVideoView)this.viewRef.get()).showMessage(((Context)this.contextRef.get()).getResources().getString(R.string.google_photos) + " " + ((Context)this.contextRef.get()).getResources().getString(R.string.app_not_installed), false);
                    }
                }
            } else {
                // Lets a later premium result under requestCodeSettings resume this request
                // automatically.
                this.pendingPick = true;
                if (this.viewRef.get() != null) {
                    ((SelectVideoView)this.viewRef.get()).showPremiumPrompt();
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        // Drops the activity and view references only while they still point at something.
        // contextRef and applicationRef are left in place.
        if (this.activityRef.get() != null) {
            this.activityRef.clear();
            this.activityRef = null;
        }

        if (this.viewRef.get() != null) {
            this.viewRef.clear();
            this.viewRef = null;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only this one result code is handled; any other result code is ignored for both request
        // codes.
        if (resultCode == -1) {
            if (requestCode == this.requestCodePick) {
                // A gallery result counts only if premium still holds, an intent came back and the
                // context is alive. Otherwise it is ignored silently.
                if (this.applicationRef != null && this.applicationRef.get() != null && ((AddWatermarkApplication)this.applicationRef.get()).isPremiumAvailable() && intent != null && this.contextRef.get() != null) {
                    Uri vUri = intent.getData();
                    if (vUri != null) {
                        ((Context)this.contextRef.get()).getApplicationContext().grantUriPermission("com.ZenneZo.addwatermark", vUri, 1);
                        // Photo-app URIs are copied on a background task with a progress dialog.
                        // Other URIs are resolved to a file path synchronously and handed straight
                        // to launchEditor.
                        if (DeviceUtils.isGooglePhotosUri(vUri)) {
                            this.loadVideoFromUri(vUri);
                        } else {
                            String videoPath = ImageUtils2.getVideoPathFromUri((Context)this.contextRef.get(), vUri, new ErrorLogger());
                            this.launchEditor(videoPath);
                        }
                    } else if (this.viewRef.get() != null) {
                        ((SelectVideoView)this.viewRef.get()).showMessage(((Context)this.contextRef.get()).getResources().getString(R.string.select_valid_video), false);
                    }
                }
            }

            // Checked separately from the gallery code, so a result can match at most one branch.
            if (requestCode == this.requestCodeSettings) {


                if (this.applicationRef != null && this.applicationRef.get() != null && ((AddWatermarkApplication)this.applicationRef.get()).isPremiumAvailable()) {
                    // The picker was built with the non-premium limits, so they are updated in
                    // place instead of rebuilding it.
                    this.picker.updateLimits(1,-1,-1);
                    this.picker.setSize(-1, -1);
                    this.picker.enablePremium();
                    /*pick video from album*/
                    if (this.pendingPick){
                        this.openGalleryPicker();
                    }

                }
            }
        }

    }

    @Override
    public void requestPermissions() {
        // The grant result comes back through the launcher's callback to onPermissionResult.
        PermissionHelper.requestPermission(this.permissionLauncher, PermissionHelper.MediaType.VIDEO);
    }

    @Override
    public void openAppSettings() {
        if (this.viewRef.get() != null && this.contextRef.get() != null) {
            ((SelectVideoView)this.viewRef.get()).dismissDialog();
        }

        // Opens the system details page for this app's own package. NEW_TASK is added because the
        // activity is started from a Context.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", ((Context)this.contextRef.get()).getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ((Context)this.contextRef.get()).startActivity(intent);
    }

    @Override
    public void showPermissionRationale() {
        if (this.viewRef.get() != null && this.contextRef.get() != null) {
            ((SelectVideoView)this.viewRef.get()).showRationale();
        }

    }

    @Override
    public void onPickerVisible() {
        if (this.viewRef.get() != null) {
            ((SelectVideoView)this.viewRef.get()).closeWithAnimation();
        }

    }

    /**
     * The grant map is not inspected. The picker refreshes on any result so it shows whatever
     * access now exists.
     */
    private void onPermissionResult(Map map) {
        if (this.picker != null) {
            this.picker.refresh();
        }
    }

    /**
     * Does nothing once the context or activity is gone. A file with no video track shows the
     * invalid-video message and does not navigate. Either navigation path finishes this activity
     * with a slide-in animation.
     */
    private void launchEditor(String mPath) {
        if (this.contextRef.get() != null && this.activityRef.get() != null) {
            if (this.isVideoFile(mPath)) {
                // Example: the default -1 opens TemplatesActivity with only videoPath.
                // setTemplateId(4) opens AddWatermarkVideo with templateId 4 and the path.
                if (this.templateId < 0) {
                    Intent resultsIntent1 = new Intent((Context)this.contextRef.get(), TemplatesActivity.class);
                    resultsIntent1.putExtra("videoPath", mPath);
                    ((Context)this.contextRef.get()).startActivity(resultsIntent1);
                    ((Activity)this.activityRef.get()).finish();
                    ((Activity)this.activityRef.get()).overridePendingTransition(com.ZenneZo.addwatermark.R.anim.slide_in_bottom, 0);
                } else {
                    Intent resultsIntent = new Intent((Context)this.contextRef.get(), AddWatermarkVideo.class);
                    resultsIntent.putExtra("templateId", this.templateId);
                    resultsIntent.putExtra("videoPath", mPath);
                    ((Context)this.contextRef.get()).startActivity(resultsIntent);
                    ((Activity)this.activityRef.get()).finish();
                    ((Activity)this.activityRef.get()).overridePendingTransition(com.ZenneZo.addwatermark.R.anim.slide_in_bottom, 0);
                }
            } else if (this.viewRef.get() != null) {
                ((SelectVideoView)this.viewRef.get()).showMessage(((Context)this.contextRef.get()).getResources().getString(R.string.select_valid_video), false);
            }

        }
    }

    /**
     * Returns true only when the retriever reports the literal string yes. Any Exception or Error,
     * including a null or unreadable path, falls through to false. The retriever is always
     * released, and a failure during release is swallowed.
     */
    private boolean isVideoFile(String requestFile) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        boolean hasVideo = false;

        try {
            retriever.setDataSource(requestFile);
            String hasVideoStr = retriever.extractMetadata(17);
            Log.i("hasVideo", "" + hasVideoStr);
            if (hasVideoStr != null && hasVideoStr.equals("yes")) {
                hasVideo = true;
            }
        } catch (Exception e) {
        } catch (Error e) {
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }

        return hasVideo;
    }

    /**
     * The empty String array is unused, because extraction reads sourceUri instead. Nothing starts
     * when the context is gone.
     */
    public void loadVideoFromUri(Uri vUri) {
        if (this.contextRef.get() != null) {
            (new VideoPickerController.VideoPathLoader(vUri)).execute(new String[0]);
        }

    }

    /**
     * Only the context and the template id can be set. The context is fixed at creation.
     */
    public static final class Builder {
        private final Context context;
        private int templateId = -1;

        private Builder(Context context) {
            this.context = context;
        }

        public VideoPickerController.Builder setTemplateId(int templateId) {
            this.templateId = templateId;
            return this;
        }

        public VideoPickerController build() {
            // May throw the constructor's RuntimeExceptions when the context does not meet its
            // checks.
            return new VideoPickerController(this);
        }
    }

    /**
     * onPreExecute builds the dialog on the UI thread, doInBackground copies the URI through
     * ImageUtils.getPathFromInputStreamUri with this task as the progress sink, and onPostExecute
     * dismisses the dialog and launches the editor. Each override delegates to a named helper.
     */
    private class VideoPathLoader extends AsyncTask implements GetVideoProgress {
        Dialog progressDialog;
        private ProgressBar progressBar;
        private TextView progressText;
        private TextView statusText;
        private Uri sourceUri;

        private VideoPathLoader(Uri aUri) {
            this.sourceUri = aUri;
        }

        @Override
        public void reportProgress(int percentage) {
            // Example: 42 is published as the text "42%" through onProgressUpdate, and the bar,
            // whose max is 100, is set to 42.
            Log.i("progress_callback", " progress " + percentage);
            this.publishProgress(new String[]{String.valueOf(percentage) + "%"});
            this.progressBar.setProgress(percentage);
        }

        /**
         * Any Exception or Error is printed and turned into a null result, which finishExtraction
         * reports as an invalid video.
         */
        protected String extractPath(String... aString) {
            String result = null;

            try {
                result = ImageUtils.getPathFromInputStreamUri((Context)VideoPickerController.this.contextRef.get(), this.sourceUri, (GetVideoProgress)this);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }

            return result;
        }

        /**
         * The dialog is dismissed before launchEditor navigates away. Failures here are printed
         * and otherwise swallowed.
         */
        protected void finishExtraction(String result) {
            super.onPostExecute(result);

            try {
                this.progressDialog.dismiss();
                if (result != null) {
                    VideoPickerController.this.launchEditor(result);
                } else if (VideoPickerController.this.viewRef.get() != null) {
                    ((SelectVideoView)VideoPickerController.this.viewRef.get()).showMessage(((Context)VideoPickerController.this.contextRef.get()).getResources().getString(R.string.select_valid_video), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }

        }

        protected void updateProgressText(String... values) {
            super.onProgressUpdate(values);
            // Only the first published value is shown.
            this.progressText.setText(values[0]);
        }

        @Override
        protected Object doInBackground(Object[] args) {
            // The args are cast to String[] only to match extractPath's signature; extractPath
            // does not use them.
            return this.extractPath((String[])args);
        }

        @Override
        protected void onPostExecute(Object o) {
            this.finishExtraction((String)o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built from the context reference, so the context must still be alive when the task
            // starts.
            this.progressDialog = new Dialog((Context)VideoPickerController.this.contextRef.get(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
            String loadingText = ((Context)VideoPickerController.this.contextRef.get()).getResources().getString(R.string.loading_from) + " " + ((Context)VideoPickerController.this.contextRef.get()).getResources().getString(R.string.google_photos);
            this.progressDialog.setContentView(R.layout.video_process_dialog);
            // Not cancelable, so the dialog stays up until finishExtraction dismisses it.
            this.progressDialog.setCancelable(false);
            this.progressText = (TextView)this.progressDialog.findViewById(R.id.process_txt);
            // These casts need the views' parent in video_process_dialog to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.progressText.getLayoutParams();
            // The percentage text is pinned to the right edge. The title below is centred instead.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            this.progressText.setLayoutParams(params);
            this.progressText.setText("");
            TextView title = (TextView)this.progressDialog.findViewById(R.id.txtapp);
            title.setText(loadingText);
            params = (RelativeLayout.LayoutParams)title.getLayoutParams();
            // The right alignment is removed so the title centres.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            title.setLayoutParams(params);
            this.statusText = (TextView)this.progressDialog.findViewById(R.id.status_txt);
            ((LinearLayout)this.progressDialog.findViewById(R.id.notify_layout)).setVisibility(View.GONE);
            this.statusText.setText(((Context)VideoPickerController.this.contextRef.get()).getResources().getString(R.string.permission_required_text));
            this.progressBar = (ProgressBar)this.progressDialog.findViewById(R.id.progress_bar);
            this.progressBar.setProgress(0);
            // A max of 100 lets reportProgress pass percentages straight to the bar.
            this.progressBar.setMax(100);
            this.progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            // Runs on the UI thread with the values from publishProgress, such as "42%".
            this.updateProgressText((String[])values);
        }
    }
}
