package com.ZenneZo.addwatermark.main;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import callback.ResultCallback;
import app.sticker.StringCallback;
import click.ClickListener;
import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import storage.TemplateDatabaseHelper;
import editor.EditorState;
import app.image.MediaHelper;
import app.image.PermissionHelper;
import sticker.ComponentInfo;
import sticker.StickerView;
import app.ui2.BorderedStickerView;

import java.io.File;
import java.io.IOException;

// This file is one section of a large activity class. It covers sticker and text edits, colour and
// opacity controls, default sticker values, the image, video and PDF pickers with their permission
// handling, and small view helpers. The members below are declared in other sections and are used here:
//   private void openPdfPicker()
//   private void openImagePicker()
//   private void openVideoPicker()
//   private void clearSelection()
//   private void saveOrSkipPoster()
//   private void selectTemplate(String templateId)
//   private void addSticker(String s1, String s2)
//   private void onExitRequested()
//   private void showDeleteDialog(View view)
//   private void hideGuideline()
//   private class SaveImageTask extends AsyncTask
public class PosterActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnDragListener, StickerView.StickerViewListener, BorderedStickerView.OnStickerTextChangeListener, StringCallback, ActivityListener, ClickListener {

    SeekBar sizeSeekBar;
    SeekBar alphaSeekBar;
    SeekBar bgAlphaSeek;
    ScrollView optionsScrollView;
    Button applyButton;
    RelativeLayout topPanel;
    RelativeLayout bottomPanel;
    RelativeLayout backgroundPanel;
    EditorState editorState;
    RelativeLayout overlayPanel;
    RelativeLayout layoutActions;
    RecyclerView fontList;
    RecyclerView colorList;
    LinearLayout optionsLayout;
    private ActivityResultLauncher cameraLauncher;
    private ActivityResultLauncher imageLauncher;
    private ActivityResultLauncher locationPermissionLauncher;
    private ActivityResultLauncher audioPermissionLauncher;
    public ResultCallback resultCallback;
    RelativeLayout canvasLayout;
    ImageButton closeButton;
    RelativeLayout rootLayout;
    LinearLayout stickerOptionsLayout;
    RelativeLayout contentLayout;
    LinearLayout bottomToolbar;
    SeekBar alphaSeek;
    SeekBar hueSeek;
    SeekBar blurSeekBar;
    SeekBar blurSeekBar2;
    SeekBar heightSeekBar;
    SeekBar spacingSeekBar;
    RelativeLayout canvasPanelP;
    RelativeLayout layoutTextPanel;
    RelativeLayout colorPanel2;
    String textContent = "";
    int stickerCount = 0;
    boolean firstLaunch = true;
    RelativeLayout[] menuPanels = new RelativeLayout[5];
    float aspectRatio = -1.0F;
    SaveImageTask saveImageTask = null;
    float targetSize = 0.0F;
    int pageIndex = 0;
    /**
     * -1 means no template is selected; openShareScreen checks for this value.
     */
    int selectedIndex = -1;
    int outputSize = 640;
    private Uri imageUri = null;
    private int jpegQuality = 90;
    private long lastClickTime = 0L;
    boolean hasTemplate = false;
    private AddWatermarkApplication app = null;
    private boolean permissionRequested = false;

    String currentImagePath = "";
    RelativeLayout editPanel;

    SeekBar activeSeekBar = null;


    String backgroundPath = "";
    String currentShapeKey = "";

    View selectedView;

    private Animation fadeAnimation;
    private Animation fadeOutAnimation;

    int selectedPosition = 0;

    int textColor = Color.parseColor("#ffffff");
    int textColor2 = Color.parseColor("#ffffff");


    String backgroundDrawable = "0";
    int fillColor = Color.parseColor("#000000");
    int shadowColor = Color.parseColor("#000000");
    int shadowProgress = 0;
    int bgColor = 0;

    @Override
    public Bitmap loadBitmap(Context context, int i, String path) {
        return null;
    }

    @Override
    public int[] computeDimensions(Context context, int i, int i1, int i2, int i3) {
        return new int[0];
    }



    /**
     * The match is on the fully qualified class name. On Android 8 and later getRunningServices
     * only reports this app's own services.
     */
    public boolean isServiceRunning(Class serviceClass) {
        ActivityManager manager = (ActivityManager)
                getApplicationContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service :
                manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }



    /**
     * Both sticker kinds hide the same four panels and clear the selection. Views of any other
     * type are left untouched.
     */
    private void hidePanelsForEditable(View view) {
        if (view instanceof StickerView) {
            canvasPanelP.setVisibility(View.GONE);
            backgroundPanel.setVisibility(View.GONE);
            layoutTextPanel.setVisibility(View.GONE);
            colorPanel2.setVisibility(View.GONE);

            clearSelection();
        }
        if (view instanceof BorderedStickerView) {
            canvasPanelP.setVisibility(View.GONE);
            backgroundPanel.setVisibility(View.GONE);
            layoutTextPanel.setVisibility(View.GONE);
            colorPanel2.setVisibility(View.GONE);
            clearSelection();
        }


    }

    @Override
    public void applyStickerDefaults() {
        try {
            blurSeekBar.setProgress(45);
            blurSeekBar2.setProgress(45);
            heightSeekBar.setProgress(180);
            spacingSeekBar.setProgress(10);
            backgroundColorHex = "colored";
            canvasPanelP.setVisibility(View.GONE);
            backgroundPanel.setVisibility(View.GONE);
            bottomToolbar.setVisibility(View.GONE);
            // The file name comes from a millisecond timestamp, so two saves in the same
            // millisecond would write to the same file.
            String randomStickerName = "stkr_" + System.currentTimeMillis() + ".png";
            String croppedImagePath = MediaHelper.saveImageToAppStorage(this, CropActivityTwo.croppedImage, randomStickerName, "stickers", new ErrorLogger());
            addSticker("0", croppedImagePath);

        } catch (Exception e) {
            ErrorLogger.log(e, "Exception");

        } catch (Error e) {

            ErrorLogger.log(e, "Exception");

        }
    }

    String backgroundColorHex;


    private View[] tabViews = new View[6];
    private TextView[] tabLabels = new TextView[6];
    private int currentTabIndex;
    private ViewPager stickerPager;
    private TextView firstTabText;
    /**
     * A selectedColor of 0 clears the selection and hides the guideline instead, so fully
     * transparent black can never be applied. For other colours the alpha is removed and the
     * colour is applied opaque. The alpha drives an opacity seek bar instead.
     */
    public void applyColor(int selectedColor, String type, int index) {

        if (selectedColor != 0) {
            int g = Color.alpha(selectedColor);
            int e = Color.red(selectedColor);
            int f = Color.green(selectedColor);
            int b = Color.blue(selectedColor);

            int perfectColor = Color.argb(255, e, f, b);
            Log.i("color_argb", g + " r " + e + " g " + f + " b " + b + " pixel " + selectedColor + " color " + perfectColor);
            int childCount = (int) canvasLayout.getChildCount();

            // Each pass forces the border on for the child at index, then colours every text
            // sticker whose border is showing. The child at index must be a BorderedStickerView
            // whenever any text sticker exists, or the cast throws.
            if (type.equals("txtShadow"))
            {
                for (int i = 0; i < childCount; i++) {
                    View childAt = canvasLayout.getChildAt(i);
                    if (childAt instanceof BorderedStickerView) {
                        BorderedStickerView borderedStickerView2 = (BorderedStickerView) canvasLayout.getChildAt(index);
                        borderedStickerView2.setBorderVisibility(true);
                        if (((BorderedStickerView) childAt).getBorderVisibility()) {

                            // A shadow with zero alpha would not be visible, so a progress of 0 is
                            // raised to 5 before the colour is set.
                            if (alphaSeekBar.getProgress() == 0)
                                alphaSeekBar.setProgress(5);
                            shadowColor = perfectColor;
                            ((BorderedStickerView) childAt).setTextShadowColor(perfectColor);

                        }
                    }
                }

            } else if (type.equals("txtBg")) {
                for (int i = 0; i < childCount; i++) {
                    View childAt = canvasLayout.getChildAt(i);
                    if (childAt instanceof BorderedStickerView) {
                        BorderedStickerView borderedStickerView2 = (BorderedStickerView) canvasLayout.getChildAt(index);
                        borderedStickerView2.setBorderVisibility(true);
                        if (((BorderedStickerView) childAt).getBorderVisibility()) {

                            // The background alpha seek bar takes the raw 0–255 alpha, unlike the
                            // text and sticker bars, which use 0–100.
                            bgAlphaSeek.setProgress(g);
                            bgColor = perfectColor;
                            backgroundDrawable = "0";

                            ((BorderedStickerView) childAt).setBgColor(perfectColor);
                        }
                    }
                }
            } else
            {
                View childAt = canvasLayout.getChildAt(index);

                if (childAt instanceof BorderedStickerView) {
                    BorderedStickerView bsView = ((BorderedStickerView) canvasLayout.getChildAt(index));
                    bsView.setBorderVisibility(true);
                    if (bsView.getBorderVisibility()) {
                        fillColor = perfectColor;
                        textColor = perfectColor;

                        ((BorderedStickerView) childAt).setTextColor(perfectColor);
                        // activeSeekBar must be set before this point. Alpha 128 gives (128 / 255)
                        // * 100 = 50.19, stored as 50.
                        activeSeekBar.setProgress((int) ((g / 255f) * 100));

                    }


                }
                if (childAt instanceof StickerView) {

                    StickerView stView = (StickerView) canvasLayout.getChildAt(index);
                    stView.setBorderVisibility(true);
                    if (stView.getBorderVisbilty()) {
                        textColor2 = perfectColor;
                        // Hue is reset to 1 and the type to "white" before the colour is set, so
                        // the tint is not mixed with an earlier hue.
                        stView.setHueProg(1);
                        hueSeek.setProgress(1);
                        stView.setColorType("white");
                        stView.setColor(perfectColor);
                        this.alphaSeek.setProgress((int) ((g / 255f) * 100));
                    }


                }


            }

        } else {
            clearSelection();
            hideGuideline();
        }

    }


    @Override
    public void openShareScreen() {
        Intent i3 = new Intent(this, ShareImageActivity.class);

        i3.setData(imageUri);

        i3.putExtra("type", "watermark");
        // templateId is -1 when there is no template or nothing is selected. saveImageSize is sent
        // the same way in both cases.
        if ((hasTemplate) && (selectedIndex != -1)) {
            i3.putExtra("templateId", selectedIndex);
            i3.putExtra("saveImageSize", targetSize);
        } else {
            i3.putExtra("templateId", -1);
            i3.putExtra("saveImageSize", targetSize);
        }


        i3.putExtra("way", "logo");
        startActivity(i3);
        overridePendingTransition(R.anim.slide_in_right, 0);
    }


    @Override
    public String saveBitmapToAppStorage(Bitmap bitmap) {
        String fileSavePath = null;
        try {
            String randomStickerName = "stkr_" + System.currentTimeMillis() + ".png";
            fileSavePath = MediaHelper.saveImageToAppStorage(this, bitmap, randomStickerName, "stickers", new ErrorLogger());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileSavePath;
    }


    /**
     * A null canvasLayout is tolerated, so this can run before the canvas exists. Both sticker
     * kinds lose their borders.
     */
    public void clearBorderVisibility() {


        setActiveTool(0);

        if (canvasLayout != null) {
            int childCount = this.canvasLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = this.canvasLayout.getChildAt(i);
                if (childAt instanceof BorderedStickerView) {
                    BorderedStickerView borderedStickerView2 = (BorderedStickerView) childAt;
                    borderedStickerView2.setBorderVisibility(false);
                }
                if (childAt instanceof StickerView) {
                    StickerView borderedStickerView2 = (StickerView) childAt;
                    borderedStickerView2.setBorderVisibility(false);
                }


            }
        }


    }


    /**
     * index is used both as the canvas child index and as the stored position. That child must be
     * a StickerView. stickerId is narrowed to int before it is saved.
     */
    public void applyStickerToParams(long stickerId, int index, int pagePosition, TemplateDatabaseHelper db) {
        StickerView borderedStickerView = (StickerView) canvasLayout.getChildAt(index);
        ComponentInfo componentInfo = borderedStickerView.getComponentInfo(true);
        componentInfo.setStickerId((int) stickerId);
        componentInfo.setType("STICKER");
        componentInfo.setPosition(index);
        db.saveComponent(componentInfo);
    }


    /**
     * Font scale is pinned to 1.0 so the system text-size setting does not enlarge text and break
     * fixed layouts. The override has to be applied here, before any resources are loaded from
     * this context.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);

        Configuration override = new Configuration(context.getResources().getConfiguration());
        override.fontScale = 1.0f;
        applyOverrideConfiguration(override);

    }

    @Override
    public void confirmOnDelete(View buttonPressed) {
        // Taps within 1000 ms of the last accepted one are ignored. elapsedRealtime is monotonic,
        // so clock changes cannot stop this check. lastClickTime is shared with the camera button,
        // so a tap on either one also blocks the other for a second.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        showDeleteDialog(buttonPressed);
    }

    @Override
    public boolean deleteFile(String fdelete) {
        boolean deleted = false;
        try {
            File file = new File(fdelete);
            deleted = file.delete();
            if (file.exists()) {
                try {
                    deleted = file.getCanonicalFile().delete();

                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorLogger.log(e, "Exception");
                }

                if (file.exists()) {
                    deleted = getApplicationContext().deleteFile(file.getName());
                }
            }

            // The media scanner is told about the path even when every delete failed. The returned
            // value is the result of the last attempt that ran.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        } catch (Exception | Error e) {

            ErrorLogger.log(e, "Exception");

        }
        return deleted;
    }

    /**
     * tabViews and tabLabels are parallel arrays of six, matched by index. All entries must be
     * filled before this is called.
     */
    public void highlightTab(int selectedId) {
        for (int i = 0; i < tabViews.length; i++) {
            if (tabViews[i].getId() == selectedId) {

                tabLabels[i].setBackgroundResource(R.drawable.tab_bg_selected);
                tabLabels[i].setTextColor(getResources().getColor(R.color.white));
            } else {
                tabLabels[i].setBackgroundResource(R.drawable.tab_bg_normal);
                tabLabels[i].setTextColor(getResources().getColor(R.color.purple_500));
            }
        }
    }




    public void setLayoutClickListeners() {
        // All five menuPanels must be assigned before this is called, or the loop throws on the
        // first empty slot.
        for (int i = 0; i < menuPanels.length; i++) {
            menuPanels[i].setOnClickListener(this);
        }

    }


    public void setActiveTool(int toolId) {
    }


    public void showSelectionDialog() {
        final Dialog dialog = new Dialog(this, R.style.ThemeOverlay_ColorPickerDialog);
        dialog.setContentView(R.layout.dialog_background_options);
        dialog.setCancelable(true);

        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
        }

        TextView title = dialog.findViewById(R.id.textViewTitle);
        TextView subTitle = dialog.findViewById(R.id.textViewSubTitle);
        Button btnImage = dialog.findViewById(R.id.btnImage);
        Button btnVideo = dialog.findViewById(R.id.btnVideo);
        Button btnPdf = dialog.findViewById(R.id.btnPdf);
        Button btnCamera = dialog.findViewById(R.id.btnCamera);
        ImageView imageViewprem = dialog.findViewById(R.id.ivPremiumIcon);


        title.setText(getResources().getString(R.string.addingWaterMark));
        subTitle.setText(getResources().getString(R.string.exampleWatermark));

        btnImage.setText(getResources().getString(R.string.stringImage));
        btnImage.setOnClickListener(v -> {
            dialog.dismiss();
            // Partial "selected photos" access counts as granted alongside full image access.
            // After a rationale has been shown, permissionRequested stays true for every later
            // request from this dialog.
            if (PermissionHelper.hasPermission(this, PermissionHelper.MediaType.IMAGE) || PermissionHelper.hasPermission(this, PermissionHelper.MediaType.MEDIA_VISUAL_USER_SELECTED)) {
                openImagePicker();
            } else if (PermissionHelper.shouldShowRationale(this, PermissionHelper.MediaType.IMAGE)) {
                PermissionHelper.showPermissionDialog(this, getResources().getString(R.string.rationale_images), permissionRequested, PermissionHelper.MediaType.IMAGE, imageLauncher);
                permissionRequested = true;
            } else {
                PermissionHelper.requestPermission(imageLauncher, PermissionHelper.MediaType.IMAGE);
            }


        });
        btnVideo.setText(getResources().getString(R.string.stringVideo));
        btnVideo.setOnClickListener(v -> {
            dialog.dismiss();
            if (PermissionHelper.hasPermission(this, PermissionHelper.MediaType.VIDEO) || PermissionHelper.hasPermission(this, PermissionHelper.MediaType.MEDIA_VISUAL_USER_SELECTED)) {
                openVideoPicker();
            } else if (PermissionHelper.shouldShowRationale(this, PermissionHelper.MediaType.VIDEO)) {
                // Video permission results come back through locationPermissionLauncher, so any
                // change to that launcher's callback affects this button.
                PermissionHelper.showPermissionDialog(this, getResources().getString(R.string.rationale_images), permissionRequested, PermissionHelper.MediaType.VIDEO, locationPermissionLauncher);
                permissionRequested = true;
            } else {
                PermissionHelper.requestPermission(locationPermissionLauncher, PermissionHelper.MediaType.VIDEO);
            }

        });
        if (app != null && app.isPremiumAvailable()) {
            imageViewprem.setImageResource(0);
        } else {

            imageViewprem.setBackgroundResource(R.drawable.ic_premium_white_background);
        }

        btnPdf.setText(getResources().getString(R.string.stringPdf));


        // The PDF path checks write access rather than read access, and its result comes back
        // through audioPermissionLauncher.
        btnPdf.setOnClickListener(v -> {
            dialog.dismiss();
            if (PermissionHelper.isWriteGranted(this, PermissionHelper.MediaType.IMAGE)) {
                openPdfPicker();
            } else if (PermissionHelper.shouldShowWriteRationale(this, PermissionHelper.MediaType.IMAGE)) {
                PermissionHelper.showPermissionDialog(this, getResources().getString(R.string.rationale_images), permissionRequested, PermissionHelper.MediaType.IMAGE, audioPermissionLauncher);
                permissionRequested = true;
            } else {
                PermissionHelper.requestWritePermission(audioPermissionLauncher, PermissionHelper.MediaType.IMAGE);
            }


        });
        if (app != null && app.isPremiumAvailable()) {
            imageViewprem.setImageResource(0);
        } else {

            imageViewprem.setBackgroundResource(R.drawable.ic_premium_white_background);
        }
        btnCamera.setOnClickListener(v -> {

            // The dialog is dismissed before the debounce check, so a tap that the check rejects
            // still closes the dialog.
            dialog.dismiss();
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            if (app != null && app.isPremiumAvailable()) {
                // Write permission is only checked up to Android 10 (Q). On later versions scoped
                // storage makes that permission ineffective, so saving goes ahead directly.
                if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    if (PermissionHelper.isWriteGranted(this, PermissionHelper.MediaType.IMAGE)) {
                        saveOrSkipPoster();
                    } else if (PermissionHelper.shouldShowWriteRationale(this, PermissionHelper.MediaType.IMAGE)) {
                        PermissionHelper.showPermissionDialog(this, getResources().getString(R.string.rationale_images), permissionRequested, PermissionHelper.MediaType.IMAGE, cameraLauncher);
                        permissionRequested = true;
                    } else {
                        PermissionHelper.requestWritePermission(cameraLauncher, PermissionHelper.MediaType.IMAGE);
                    }
                } else {
                    saveOrSkipPoster();
                }
            } else {
                // Users without premium are sent to PremiumActivity. Its result arrives under
                // request code 1017.
                Intent iPopup = new Intent(this, PremiumActivity.class);
                iPopup.putExtra("showRewardVideoDialog", false);
                startActivityForResult(iPopup, 1017);
                overridePendingTransition(R.anim.slide_in_right, 0);
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.LeftToRightAnimation;

        }

        dialog.show();


    }


    public void resetState() {
        onExitRequested();
    }

    @Override
    public void onStickerSelected(String url, String first, String forwhat) {
        // These are the same default blur, height and spacing values that applyStickerDefaults
        // uses. Keep the two in step.
        blurSeekBar.setProgress(45);
        blurSeekBar2.setProgress(45);
        heightSeekBar.setProgress(180);
        spacingSeekBar.setProgress(10);
        applyButton.setVisibility(View.VISIBLE);
        stickerOptionsLayout.startAnimation(fadeOutAnimation);
        stickerOptionsLayout.setVisibility(View.GONE);
        setActiveTool(R.id.layoutTxt);
        this.layoutActions.setVisibility(View.VISIBLE);
        if (layoutTextPanel.getVisibility() == View.VISIBLE) {
            layoutTextPanel.startAnimation(fadeOutAnimation);
            layoutTextPanel.setVisibility(View.GONE);

        }

        // An empty forwhat means url is a template image. The path is kept and the template is
        // chosen by first. Otherwise forwhat is a sticker file path and is added as a new sticker.
        if (forwhat.equals("")) {
            currentImagePath = url;
            selectTemplate(first);
        } else {
            backgroundColorHex = "colored";
            addSticker("", forwhat);

        }

    }


}
