/*
 * Shows an in-activity image picker and sends the chosen image URIs on to the next screen. The
 * constructor checks the host context, registers a permission launcher, builds and styles a
 * PickerController, and gives its view to the host. After that, picker events and
 * ActivityCallbacks methods drive the presenter, and gallery results come back through
 * onActivityResult. Selected URIs are wrapped in a UriListParcel under "ParcelableUri". They go to
 * TemplatesActivity when templateId is negative, otherwise to AddWatermarkActivity, and then the
 * host activity finishes. Premium status from the application object raises the selection limit
 * from 5 to 200 and gates the external gallery path.
 */
package com.ZenneZo.addwatermark.galleryItemPicker.image;

import app.host.ActivityCallbacks;
import app.host.MediaHost;

import app.image.PermissionHelper;
import options.ImageOptions;
import pickerlib.PickerBuilder;
import pickerlib.PickerController;
import parcel.UriListParcel;
import selection.ScaleFactor;
import selection.SelectionOptions;
import storage.MediaStorage;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.galleryItemPicker.imagerestrict.ImageRestrictActivity;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.TemplatesActivity;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.video.AddWatermarkActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * Serves as both the host's lifecycle delegate and the picker's listener, so one instance holds
 * the state that both sides read and change.
 */
public class MediaPickerPresenter implements ActivityCallbacks, PickerController.PickerListener {
    /**
     * Registered in the constructor; onStop launches it through PermissionHelper, and its result
     * goes to onPermissionResult.
     */
    private ActivityResultLauncher permissionLauncher;
    /**
     * Request code for the ACTION_PICK gallery launch in openGalleryPicker; it is also handed to
     * the picker's gallery button and matched in onActivityResult.
     */
    private int pickRequestCode = 1020;
    /**
     * Together with the literal 1022, marks results that trigger a premium re-check in
     * onActivityResult.
     */
    private int editRequestCode = 1017;
    /**
     * Package the pick intent is restricted to; any failure to launch it is caught in
     * openGalleryPicker.
     */
    private String galleryPackage = "com.google.android.apps.photos";
    /**
     * Selection cap given to the picker; it stays 5 unless premium is seen in the constructor or
     * in an edit result, then it becomes 200.
     */
    private int maxSelection = 5;
    /**
     * Taken from Builder.setMaxCount; compared against the gallery URI count and used as the
     * truncation length in startIntent.
     */
    private int maxPickCount = 1;
    private int presetId = -1;
    private MediaStorage imageHelper;
    /**
     * A negative value routes picks to TemplatesActivity; any other value is forwarded to
     * AddWatermarkActivity as "templateId".
     */
    private int templateId = -1;
    private PickerController picker;
    /**
     * Set true when a non-premium user tries the gallery, reset false in onPermissionRefused, and
     * read after an edit result to reopen the gallery; it is still false when the constructor
     * passes it to setGalleryButton.
     */
    private boolean permissionDenied = false;
    /**
     * contextRef, activityRef and viewRef all wrap the same builder context, held weakly so the
     * presenter does not keep the activity alive; each use re-checks get() for null.
     */
    private WeakReference<Context> contextRef = null;
    private WeakReference<Activity> activityRef = null;
    /**
     * Stays null when the application is not an AddWatermarkApplication, and then every premium
     * check reads as not premium.
     */
    private WeakReference<AddWatermarkApplication> appRef = null;
    private WeakReference<MediaHost> viewRef;
    /**
     * Collects options before construction; its constructor is private, so it is reached only
     * through newBuilder. The -1 defaults are passed through unchanged.
     */
    public static final class Builder {
        private final Context context;
        private int templateId = -1;
        private int maxCount = 1;
        private int presetId = -1;
        /**
         * Forwarded as the second argument of picker.updateLimits; -1 when never set.
         */
        private int remainingCount = -1;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setMaxCount(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        public Builder setTemplateId(int templateId) {
            this.templateId = templateId;
            return this;
        }

        public Builder setPresetId(int presetId) {
            this.presetId = presetId;
            return this;
        }

        public Builder setRemainingCount(int remainingCount) {
            this.remainingCount = remainingCount;
            return this;
        }

        /**
         * All validation happens in the presenter constructor, so build is where an unsuitable
         * context makes construction throw.
         */
        public MediaPickerPresenter build(){
            return new MediaPickerPresenter(this);
        }
    }

    /**
     * The context must be an AppCompatActivity that also implements MediaHost. Because of the cast
     * in the launcher registration, a plain Activity fails with ClassCastException before the
     * MediaHost and Activity checks run.
     */
    public MediaPickerPresenter(Builder builder) {
        if (builder.context == null){
            throw new RuntimeException("Context Cannot Be Null");
        }
        this.contextRef = new WeakReference<>(builder.context);
        // Only an AddWatermarkApplication application context fills appRef.
        if(contextRef != null && contextRef.get() != null && builder.context.getApplicationContext() instanceof AddWatermarkApplication) {
            this.appRef = new WeakReference<>(((AddWatermarkApplication) builder.context.getApplicationContext()));
        }
        // An ErrorLogger is handed to PickerBuilder as its MediaStorage.
        imageHelper = new ErrorLogger();
        templateId = builder.templateId;
        maxPickCount = builder.maxCount;
        presetId = builder.presetId;
        // AndroidX requires registerForActivityResult to run before the activity reaches STARTED,
        // otherwise it throws IllegalStateException, so the presenter has to be built early in the
        // activity's life.
        permissionLauncher = ((AppCompatActivity)builder.context).registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> onPermissionResult(result)
        );
        if(!(builder.context instanceof MediaHost)) {
            throw new RuntimeException("MediaPickerView can not be null");
        }
        viewRef = new WeakReference<>((MediaHost) builder.context);
        if(!(builder.context instanceof Activity)) {
            throw new RuntimeException("Context should be an Activity");
        }
        this.activityRef = new WeakReference<>((Activity) builder.context);
        if(contextRef == null || contextRef.get() == null) {
            throw new RuntimeException("Context should not Be Null");
        }
        // Premium is checked here, before the picker is built, so setMaxSelection receives 200
        // rather than 5.
        if(appRef != null && appRef.get() != null) {
            if (((AddWatermarkApplication) appRef.get()).isPremiumAvailable())
                maxSelection = 200;
        }
        // Only files with these extensions are offered by the picker.
        String[] mSupportedExtensions = new String[]{"jpg", "jpeg", "png","heic"};
        // Colours are resolved once from resources and shared by the option builders and the
        // picker builder below.
        int touchColorId = ContextCompat.getColor(contextRef.get(), R.color.grey_color1);
        int doneTextColorid = ContextCompat.getColor(contextRef.get(), R.color.purple_700);
        int strokeColorId = ContextCompat.getColor(contextRef.get(), R.color.purple_700);
        int headerColorId = ContextCompat.getColor(contextRef.get(), R.color.white);
        int batchTextColorId = ContextCompat.getColor(contextRef.get(), R.color.teal_colour);
        int batchColorId = ContextCompat.getColor(contextRef.get(), R.color.teal_colour);
        int titleColorId = ContextCompat.getColor(contextRef.get(), R.color.purple_700);
        int permMsgColorId = ContextCompat.getColor(contextRef.get(), R.color.purple_700);
        // Album cells use rounded corners, a 3-column span, centred text and a placeholder and
        // error image named by drawable.
        ImageOptions.ImageOptionsBuilder options = ImageOptions.newBuilder(contextRef.get())
                .setRounded(true).setCornerRadius(12).setStrokeColors(strokeColorId,strokeColorId).setTextSize(14)
                .setFontName("Roboto-Regular_0.ttf").setGravity(Gravity.CENTER)
                .setSpanCount(3).setScaleType(ImageView.ScaleType.CENTER_CROP).setPlaceholder("load_image",50,50)
                .setErrorImage("error2");
        // The image grid uses a 2-column span with selected and unselected icons drawn on filled,
        // cropped cells.
        ImageOptions.ImageOptionsBuilder selected = ImageOptions.newBuilder(contextRef.get())
                .setRounded(true).setCornerRadius(8).setSpanCount(2).setScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFillItem(true).setSelectionIcons(true,"selected","unselected",-1,-1,0,11)
                .setPlaceholder("load_image",50,50)
                .setErrorImage("error2");
        // Decoded once and used as the badge bitmap for items in the selected strip.
        Bitmap selectBitmap = BitmapFactory.decodeResource(contextRef.get().getResources(), R.drawable.load_image);
        ImageOptions.ImageOptionsBuilder selected1 = ImageOptions.newBuilder(contextRef.get())
                .setRounded(true).setCornerRadius(5).setSpanCount(1).setScaleType(ImageView.ScaleType.CENTER_CROP)
                .setFillItem(true).setBadge(18,18, 2, selectBitmap,11, -1)
                .setPlaceholder("load_image",50,50)
                .setErrorImage("error2").setGravity(Gravity.CENTER);
        // The folder list has touch and stroke colours and check icons, with no span or scale type
        // set.
        ImageOptions.ImageOptionsBuilder imageOptions = ImageOptions.newBuilder(contextRef.get())
                .setTouchColors(touchColorId,touchColorId).setStrokeColors(strokeColorId,strokeColorId)
                .setTextSize(15).setTextColors(strokeColorId,strokeColorId,strokeColorId)
                 .setSelectionIcons(true,"check","uncheck",20, 20, 5, 15)
                .setFontName("Roboto-Regular_0.ttf").setGravity(Gravity.CENTER_VERTICAL);
        // The preview draws images stretched with FIT_XY and has no rounding.
        ImageOptions.ImageOptionsBuilder error1 = ImageOptions.newBuilder(contextRef.get()).setCornerRadius(0).setScaleType(ImageView.ScaleType.FIT_XY).setFillItem(true).setErrorImage("error2");
        // Multiple selection of images only, with no camera tile; the counter shows the number
        // selected out of maxSelection.
        picker = PickerBuilder.create(contextRef.get(),this,imageHelper)
                .setMediaType(PickerBuilder.MediaType.IMAGE).setTouchColor(touchColorId).setHeaderColor(doneTextColorid).setHeaderIcons("back","done",25,25,5).setFontName("Roboto-Regular_0.ttf")
                .setTitleSize(20).setDoneTextColor(batchColorId).setTitleGravity(0).setTitleColor(titleColorId)
                .setDonePanelImage("done_panel").setGalleryButton(true,permissionDenied,pickRequestCode,strokeColorId,"btn_bg")
                .setPermissionMessageColor(permMsgColorId).setCardBackground("card_bg").setAlbumOptions(options).setImageOptions(selected).setSelectedOptions(selected1).setFolderListOptions(imageOptions)
                .setPreviewOptions(error1).setCounterStyle(PickerBuilder.CounterStyle.SELECTED_NUMBER_OUT_OF_MAX_ALLOWED).setMaxSelection(maxSelection)
                .setPresetId(presetId).setShowCounter(true)
                .setAlbumGrid(2,new ScaleFactor(1f,1f)).setImageGrid(3,new ScaleFactor(1f,1f))
                .setItemSpacing(6).setSupportedExtensions(mSupportedExtensions).setShowCamera(false).setSelectionMode(SelectionOptions.SelectionMode.MULTIPLE,true)
                .setShowTitle(true,"Roboto-Regular_0.ttf").
                build();
        // For example, premium with no remaining count set gives updateLimits(200, -1, -1).
        picker.updateLimits(maxSelection, builder.remainingCount, -1);
        // init runs before getView so that the view handed to the host is ready.
        picker.init();
        View v = picker.getView();
        // If the host has already been collected, the picker view is built but never shown.
        if(viewRef.get() != null) {
            viewRef.get().setDisplayMediaPickerView(v);
        }
        // Premium features are unlocked only after init.
        if(appRef != null && appRef.get() != null) {
            if (((AddWatermarkApplication) appRef.get()).isPremiumAvailable())
                picker.enablePremium();
        }
    }
    /**
     * The grant map is ignored; the picker is refreshed whatever the user chose.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        if (picker != null) picker.refresh();
    }

    public static Builder newBuilder(Context context){
        return new Builder(context);
    }

    /**
     * When the host reports its media as ready, the picker keeps running; otherwise it is paused,
     * including when the host or context is gone.
     */
    @Override
    public void onPause() {
        if(viewRef.get() != null && contextRef != null && contextRef.get() != null) {
            if (viewRef.get().isMediaReady())
                return;
        }
        if(picker != null) {
            picker.pause();
        }
    }

    @Override
    public void onResume() {
        if (picker != null) picker.refresh();
    }

    /**
     * Asks the host to start picking each time the activity starts, as long as the host and
     * context are still reachable.
     */
    @Override
    public void onStart() {
        if(viewRef.get() != null && contextRef != null && contextRef.get() != null)
            viewRef.get().pickMedia();
    }

    /**
     * There are three outcomes: gallery picks are routed on, edit results re-check premium, and
     * cancellations reload the host media.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK){
            if(requestCode == pickRequestCode) {
                if (data != null) {
                    ArrayList<Uri> uriArray = new ArrayList<>();
                    // Only ClipData items are collected, so a result carrying a single getData()
                    // URI leaves the list empty and nothing is routed.
                    if (data.getClipData() != null) {
                        ClipData mClipData = data.getClipData();
                        for (int i = 0; i < mClipData.getItemCount(); i++) {
                            if(contextRef != null && contextRef.get()!= null) {
                                Uri uri = mClipData.getItemAt(i).getUri();
                                (contextRef.get().getApplicationContext()).grantUriPermission("com.ZenneZo.addwatermark", uri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                uriArray.add(uri);
                            }
                        }
                    }
                    if (uriArray.size() > 0) {
                        if (contextRef != null && contextRef.get() != null && activityRef.get() != null) {
                            if (appRef != null && appRef.get() != null) {
                                // Gallery results are routed only for premium users; otherwise
                                // this branch does nothing.
                                if (((AddWatermarkApplication)appRef.get()).isPremiumAvailable()) {
                                    UriListParcel uriParcelable = new UriListParcel();
                                    uriParcelable.setUris(uriArray);
                                    // For example, with maxPickCount 1 a single URI goes straight
                                    // to the next screen, while three URIs hand the original
                                    // intent back to the host through startMediaIntent.
                                    if (uriArray.size() <= maxPickCount) {
                                        if (templateId < 0) {
                                            Intent intent = new Intent(contextRef.get(), TemplatesActivity.class);
                                            intent.putExtra("ParcelableUri", uriParcelable);
                                            contextRef.get().startActivity(intent);
                                            // finish runs before overridePendingTransition, so the
                                            // closing uses the zoom animation.
                                            activityRef.get().finish();
                                            activityRef.get().overridePendingTransition(R.anim.zoom_back_to_origin, 0);
                                        } else {
                                            Intent intent = new Intent(contextRef.get(), AddWatermarkActivity.class);
                                            intent.putExtra("templateId", templateId);
                                            intent.putExtra("loadUserFrame", false);
                                            intent.putExtra("ParcelableUri", uriParcelable);
                                            contextRef.get().startActivity(intent);
                                            activityRef.get().finish();
                                            activityRef.get().overridePendingTransition(R.anim.zoom_back_to_origin, 0);
                                        }
                                    } else {
                                        if(viewRef.get() != null)
                                            viewRef.get().startMediaIntent(data,templateId);
                                    }
                                }
                            }
                        }
                    }
                }
            }else if (requestCode == editRequestCode || requestCode == 1022) {
                if(appRef != null && appRef.get() != null) {
                    if (((AddWatermarkApplication) appRef.get()).isPremiumAvailable()) {
                        maxSelection = 200;
                        picker.updateLimits(200, -1, -1);
                        picker.enablePremium();
                        if(permissionDenied) {
                            openGalleryPicker();
                        }
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled result of any request code asks the host to reload its media.
            if(viewRef.get() != null)
                viewRef.get().loadMedia();
        }
    }

    @Override
    public void onStop() {
        // Requests image permissions each time the host stops; the result refreshes the picker
        // through onPermissionResult.
        PermissionHelper.requestPermission(permissionLauncher, PermissionHelper.MediaType.IMAGE);
    }

    @Override
    public void onRestart() {
        if(viewRef.get() != null && contextRef != null && contextRef.get() != null)
            viewRef.get().isMediaReady();
        // Opens this app's system details page in a new task.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", contextRef.get().getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        contextRef.get().startActivity(intent);
    }

    /**
     * Called back with the gallery intent when more URIs came back than maxPickCount. With crop,
     * every URI goes to ImageRestrictActivity along with "max". Without crop, only the first
     * maxPickCount URIs are routed on.
     */
    @Override
    public void startIntent(Intent data, int templateId, boolean crop) {
        ArrayList<Uri> uriArray = new ArrayList<>();
        // As in onActivityResult, only ClipData URIs are gathered.
        if (data.getClipData() != null) {
            ClipData mClipData = data.getClipData();
            for (int i = 0; i < mClipData.getItemCount(); i++) {
                if(contextRef != null && contextRef.get()!= null) {
                    Uri uri = mClipData.getItemAt(i).getUri();
                    (contextRef.get().getApplicationContext()).grantUriPermission("com.ZenneZo.addwatermark", uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uriArray.add(uri);
                }
            }
        }
        if (uriArray.size() > 0) {
            if (contextRef != null && contextRef.get() != null && activityRef.get() != null) {
                UriListParcel uriParcelable = new UriListParcel();
                if(crop) {
                    uriParcelable.setUris(uriArray);
                    Intent intent = new Intent(contextRef.get(), ImageRestrictActivity.class);
                    intent.putExtra("ParcelableUri", uriParcelable);
                    intent.putExtra("max", maxPickCount);
                    intent.putExtra("templateId", templateId);
                    contextRef.get().startActivity(intent);
                    activityRef.get().finish();
                    activityRef.get().overridePendingTransition(R.anim.zoom_back_to_origin, 0);
                } else  {
                    // subList needs at least maxPickCount URIs; for example, 5 URIs with
                    // maxPickCount 2 keep the first 2. The copy detaches the result from the view
                    // that subList returns.
                    uriParcelable.setUris(new ArrayList<>(uriArray.subList(0, maxPickCount)));
                    if (templateId < 0) {
                        Intent intent = new Intent(contextRef.get(), TemplatesActivity.class);
                        intent.putExtra("ParcelableUri", uriParcelable);
                        contextRef.get().startActivity(intent);
                        activityRef.get().finish();
                        activityRef.get().overridePendingTransition(R.anim.zoom_back_to_origin, 0);
                    } else {
                        Intent intent = new Intent(contextRef.get(), AddWatermarkActivity.class);
                        intent.putExtra("templateId", templateId);
                        intent.putExtra("loadUserFrame", false);
                        intent.putExtra("ParcelableUri", uriParcelable);
                        contextRef.get().startActivity(intent);
                        activityRef.get().finish();
                        activityRef.get().overridePendingTransition(R.anim.zoom_back_to_origin, 0);
                    }

                }
            }
        }
    }

    @Override
    public void openGalleryPicker() {
        if(contextRef != null && contextRef.get() != null) {
            if (appRef != null && appRef.get() != null && ((AddWatermarkApplication)appRef.get()).isPremiumAvailable()) {
                final PackageManager pm = contextRef.get().getPackageManager();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                intent.setPackage(galleryPackage);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                try {
                    if(activityRef.get() != null) {
                        activityRef.get().startActivityForResult(intent, pickRequestCode);
                        activityRef.get().overridePendingTransition(R.anim.zoom_back_to_origin, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(viewRef.get() != null)
                        viewRef.get().showMedia(contextRef.get().getResources().getString(R.string.out_of_storage),
                                contextRef.get().getResources().getString(R.string.need)+" "+ contextRef.get().getResources().getString(R.string.space));
                }
            } else {
                permissionDenied = true;
                if(viewRef.get() != null)
                    viewRef.get().releaseMedia();
            }
        }
    }

    @Override
    public void onPickerVisible() {
        if(viewRef.get() != null)
            viewRef.get().clearMedia();
    }

    @Override
    public void onPickerProgress(int progress) {
        if(viewRef.get() != null && contextRef != null && contextRef.get() != null) {
            if (appRef != null && appRef.get() != null) {
                viewRef.get().refreshMedia();
            }
        }
    }

    @Override
    public void onPermissionRefused(int requestCode) {
        // Premium users see the permission message; for others permissionDenied is reset and the
        // host releases its media.
        if(viewRef.get() != null && contextRef != null && contextRef.get() != null) {
            if (appRef != null && appRef.get() != null && ((AddWatermarkApplication)appRef.get()).isPremiumAvailable())
                viewRef.get().showMedia(contextRef.get().getResources().getString(R.string.out_of_storage),
                        contextRef.get().getResources().getString(R.string.need_permissions));
            else {
                permissionDenied = false;
                viewRef.get().releaseMedia();
            }
        }
    }

    @Override
    public void onImageToggled(Uri uri, boolean isSelected) {
        Log.i("Kim_Img_Test","URI - "+uri+" isSelected - "+isSelected);
    }

    @Override
    public void onImagesPicked(ArrayList<Uri> imageUris) {
            if (imageUris.size() > 0) {
                if(imageUris.size() > maxSelection) {
                    if(appRef != null && appRef.get() != null && !((AddWatermarkApplication)appRef.get()).isPremiumAvailable()) {
                        if(viewRef.get() != null && contextRef != null && contextRef.get() != null)
                            viewRef.get().releaseMedia();
                        return;
                    }
                }
                // Routing matches the gallery path: a negative templateId opens TemplatesActivity,
                // any other value opens AddWatermarkActivity, and then the host finishes with the
                // zoom animation.
                if (contextRef != null && contextRef.get() != null && activityRef.get() != null) {
                    UriListParcel uriParcelable = new UriListParcel();
                    uriParcelable.setUris(imageUris);
                    if (templateId < 0) {
                        Intent intent = new Intent(contextRef.get(), TemplatesActivity.class);
                        intent.putExtra("ParcelableUri", uriParcelable);
                        contextRef.get().startActivity(intent);
                        activityRef.get().finish();
                        activityRef.get().overridePendingTransition(R.anim.zoom_back_to_origin, 0);
                    } else {
                        Intent intent = new Intent(contextRef.get(), AddWatermarkActivity.class);
                        intent.putExtra("templateId", templateId);
                        intent.putExtra("loadUserFrame", false);
                        intent.putExtra("ParcelableUri", uriParcelable);
                        contextRef.get().startActivity(intent);
                        activityRef.get().finish();
                        activityRef.get().overridePendingTransition(R.anim.zoom_back_to_origin, 0);
                    }
                }
            } else {
                if (contextRef != null && contextRef.get() != null)
                    Toast.makeText(contextRef.get(), contextRef.get().getResources().getString(R.string.nothing_to_display), Toast.LENGTH_SHORT).show();
            }
    }

    @Override
    public void onDestroy() {
        if(activityRef.get() != null) {
            activityRef.clear();
            activityRef = null;
        }
        if(viewRef.get() != null) {
            viewRef.clear();
            viewRef = null;
        }
    }
}
