package com.ZenneZo.addwatermark.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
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

import adapters.ResourceAdapter;
import image.callbacks.ColorConstants;
import app.image.DeviceUtils;
import app.image.ImageUtils2;
import app.image.MediaHelper;
import app.image.PermissionHelper;
import app.image.PermissionHelper.MediaType;
import app.sticker.ColorListener;
import app.sticker.StringCallback;
import parcel.UriListParcel;
import sticker.StickerView;
import storage.Template;
import storage.TemplateDatabaseHelper;
import app.ui2.BorderedStickerView;
import app.ui2.TextStyle2;
import ui.ClickListener;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.create.GuidelineImageView;
import com.ZenneZo.addwatermark.create.MaskableFrameLayout;
import com.ZenneZo.addwatermark.galleryItemPicker.image.SelectImageActivity;
import com.ZenneZo.addwatermark.galleryItemPicker.video.SelectVideoActivity;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.msl.textmodule.TextActivity;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONObject;

import uz.shift.colorpicker.LineColorPicker;

/**
 * Editor screen for a watermark poster: canvas children are text boxes (BorderedStickerView) or
 * stickers, and their state is saved as a Template plus one record per child.
 */
public class PosterActivity extends AppCompatActivity implements View.OnClickListener, View.OnDragListener, SeekBar.OnSeekBarChangeListener, StickerView.StickerViewListener, BorderedStickerView.OnSvgTextChangeListener, StringCallback, ColorListener2, ClickListener {
    /**
     * saveWatermarkRecord passes this static field, not this, as the context when it writes the
     * background file.
     */
    public static PosterActivity instance;
    private Animation fadeAnimation;
    ImageView previewImage, colorPreview, backgroundImage;
    RelativeLayout canvasPanelO, canvasPanelP, canvasPanelS, backgroundPanel, canvasLayout;
    ScrollView scrollView;
    LinearLayout bottomToolbar;
    private RelativeLayout optionsPanel, colorPanel, bottomBar;
    private TextView firstTabText;
    Button applyButton;
    FrameLayout frameContainer;
    GuidelineImageView guidelineView;
    String backgroundColorHex, currentImagePath = "";
    SeekBar activeSeekBar = null, opacitySeekBar, alphaSeekBar, alphaSeekBar2;
    String aspectRatio = "1:1", fillType = "no", hexColor = "", gradientType = "", backgroundPath = "", backgroundId = "";

    int[] gradientColors = null;
    int gradientRadius = 0;
    String currentShapeKey = "", shapeName = "shape_0", videoPath = "";
    int selectedPosition = 0, textColor2 = Color.parseColor("#ffffff"), bgColor = 0, shadowColor = Color.parseColor("#000000"), fillColor = Color.parseColor("#000000");
    int shadowProgress = 0, textAlpha = 100, backgroundAlpha = 0;
    RelativeLayout[] menuPanels = new RelativeLayout[5];
    ImageView[] optionIcons = new ImageView[5];
    TextView[] optionLabels = new TextView[5];
    String fontName = "default", backgroundDrawable = "0", gravity = "C", currentText;
    View selectedView2 = null;
    GradientDrawable.Orientation gradientOrientation;
    float lastHeight = -1, scaleFactor;
    SaveImageTask loadTask = null;
    float targetSize = 0.0F;
    int pendingTemplateIndex = 0;
    int selectedIndex = -1;
    int maxSize = 640;
    UriListParcel cropOptions = null;
    int selectedIndex2;
    View targetView;
    ResourceAdapter shapeAdapter, maskSetter, bgPicker;
    RecyclerView shapeRecycler, colorRecycler;
    float posterWidth, posterHeight;
    int currentTemplateId;

    private LineColorPicker colorPicker;
    public ColorListener controller;
    MaskableFrameLayout maskFrameFour;

    ImageButton alignLeftButton, alignCenterButton, alignRightButton;

    private Bitmap cachedBitmap;

    private AppPreferencesStore helper;
    private LineColorPicker backgroundColorPicker;

    private FirebaseAnalytics analytics;
    SharedPreferences.Editor prefsEditor;

    private ActivityResultLauncher cameraPermissionLauncher;
    private ActivityResultLauncher cameraPermissionLauncher2;
    private ActivityResultLauncher cameraLauncher;
    private ActivityResultLauncher imageLauncher;
    private ActivityResultLauncher audioPermissionLauncher;
    private ActivityResultLauncher locationPermissionLauncher;

    private Uri imageUri = null;
    private int jpegQuality = 90;
    private boolean permissionRequested = false;


    /**
     * Returns -1 only when something throws before saveTemplate returns; if saving a child fails
     * afterwards, the template id is still returned. The helper is always closed in finally.
     */
    private long saveWatermarkRecord(String pngOutputPath, String paper) {
        TemplateDatabaseHelper db = null;
        long id = -1L;
        try {

            // With an empty aspect ratio, the cached poster bitmap is written to app storage under
            // a timestamped "bg_" name, and that path replaces backgroundPath before the record is
            // built.
            if (aspectRatio.equals("")) {
                String filename_png = "bg_" + System.currentTimeMillis() + ".png";

                backgroundPath = MediaHelper.saveImageToAppStorage(instance, cachedBitmap, filename_png, "backgrounds", new ErrorLogger());
            }

            Template info = new Template();
            info.setTitle("");
            info.setBackgroundId(backgroundId);
            info.setAspectRatio(aspectRatio);
            info.setFillType(fillType);
            info.setJpegQuality(String.valueOf(jpegQuality));
            info.setFilePath(pngOutputPath);
            info.setBackgroundPath(backgroundPath);

            // A "Gradient" fill needs gradientColors with at least two entries; a null or shorter
            // array throws here, so nothing is saved and -1 is returned.
            if (fillType.equals("Gradient")) {

                JSONObject json = new JSONObject();
                json.put("Type", gradientType);
                json.put("Orient", gradientOrientation);
                json.put("Color1", gradientColors[0]);
                json.put("Color2", gradientColors[1]);
                json.put("Prog_radius", gradientRadius);

                info.setGradientData(json.toString());
            } else {
                info.setGradientData(hexColor);
            }

            info.setShapeKey(currentShapeKey);
            info.setOpacity(opacitySeekBar.getProgress());


            // Transparent paper always records alpha 0, whatever the slider shows.
            if (!paper.equals("transparent")) {
                info.setAlpha(alphaSeekBar2.getProgress());
            } else {
                info.setAlpha(0);
            }

            info.setShapeName(shapeName);
            // Poster size is truncated to whole pixels, so 640.9 is stored as 640.
            info.setWidth((int) posterWidth);
            info.setHeight((int) posterHeight);

            db = TemplateDatabaseHelper.create(this);
            id = db.saveTemplate(info);

            // Children are saved after the template because each one carries its id.
            saveTextInfos(id, db);
        } catch (Exception e) {
            Log.i("testing", "Exception " + e.getMessage());
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return id;
    }


    /**
     * Nudges every child whose border is showing one step. Mode must be "incrX", "decX", "incrY"
     * or "decY"; any other value moves nothing, but the guidelines are still recomputed.
     */
    private void moveSelectedBorders(String mode) {
        for (int k = 0; k < canvasLayout.getChildCount(); k++) {
            View al = canvasLayout.getChildAt(k);
            if (al instanceof BorderedStickerView) {
                BorderedStickerView composer = (BorderedStickerView) al;
                if (composer.getBorderVisibility()) {
                    if (mode.equals("incrX")) {
                        composer.moveRight();
                    }
                    if (mode.equals("decX")) {
                        composer.moveLeft();
                    }
                    if (mode.equals("incrY")) {
                        composer.moveDown();
                    }
                    if (mode.equals("decY")) {
                        composer.moveUp();
                    }
                }
            }
            if (al instanceof StickerView) {
                StickerView composer = (StickerView) al;
                if (composer.getBorderVisbilty()) {
                    if (mode.equals("incrX")) {
                        composer.moveRight();
                    }
                    if (mode.equals("decX")) {
                        composer.moveLeft();
                    }
                    if (mode.equals("incrY")) {
                        composer.moveDown();
                    }
                    if (mode.equals("decY")) {
                        composer.moveUp();
                    }
                }
            }
            // Highlight the guidelines when the child's centre is within one pixel of the canvas centre
            float middleW = canvasPanelO.getWidth();
            float middleH = canvasPanelO.getHeight();
            int viewWidth = al.getWidth();
            int viewHeight = al.getHeight();
            // viewWidth / 2 is integer division before the cast: a child at x 250 and 101 px wide
            // gives centre 300. On a 600 px canvas the window is (299, 301), so only exactly 300
            // matches; on a 601 px canvas both 300 and 301 match.
            int alW = (int) (al.getX() + (((float) (viewWidth / 2))));
            int alH = (int) (al.getY() + ((float) (viewHeight / 2)));
            boolean isHorizontalAligned = (float) alW > (middleW / 2) - 1 && (float) alW < (middleW / 2) + 1;
            boolean isVerticalAligned = (float) alH > (middleH / 2) - 1 && (float) alH < (middleH / 2) + 1;
            if (isHorizontalAligned && isVerticalAligned) {
                guidelineView.setHighlight(true, true);
            } else if (isHorizontalAligned) {
                guidelineView.setHighlight(true, false);
            } else if (isVerticalAligned) {
                guidelineView.setHighlight(false, true);
            } else {
                guidelineView.setHighlight(false, false);
            }
        }
    }

    /**
     * shadowColor is remembered only when at least one bordered text view exists; with none, the
     * pick is dropped. A shadow slider at 0 is raised to 5 first.
     */
    private void applyShadowColor(int color) {
        for (int m = 0; m < canvasLayout.getChildCount(); m++) {
            View view = canvasLayout.getChildAt(m);
            if (view instanceof BorderedStickerView) {
                BorderedStickerView composer = (BorderedStickerView) view;
                if (composer.getBorderVisibility()) {
                    if (alphaSeekBar.getProgress() == 0) {
                        alphaSeekBar.setProgress(5);
                    }
                    composer.setTextShadowColor(color);
                    shadowColor = color;
                }
            }
        }
    }

    /**
     * The result map is ignored and the permission is checked again. permissionRequested becomes
     * true after the first prompt and is passed into every later request. Each request method has
     * its own launcher, so keep the pairing when editing.
     */
    private void requestCameraPermission(Map<String, Boolean> result) {
        if (PermissionHelper.hasPermission(this, MediaType.CAMERA)) {
            openCamera();
        } else {
            String message = getResources().getString(2131886135);
            PermissionHelper.showPermissionDialog(this, message, permissionRequested, MediaType.CAMERA, cameraPermissionLauncher);
            permissionRequested = true;
        }
    }

    /**
     * Draws the view at its current size. Any Exception or Error, such as running out of memory,
     * retries with ARGB_4444, which uses 2 bytes per pixel instead of 4: 1000x1000 needs about 2
     * MB instead of 4 MB. If the retry also throws, the error propagates after finally runs. A
     * view of zero width or height fails on both attempts.
     */
    private Bitmap captureBitmap(View view) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } catch (Exception | Error e) {
            ErrorLogger.log(e, "Exception");
            bitmap = null;
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        } finally {
            view.destroyDrawingCache();
        }

        return bitmap;

    }

    private void requestGalleryPermission(Map<String, Boolean> result){
        if (PermissionHelper.hasPermission(this, MediaType.IMAGE)) {
            openGallery();
        } else {
            String message = getResources().getString(2131886135);
            PermissionHelper.showPermissionDialog(this, message, permissionRequested, MediaType.IMAGE, cameraPermissionLauncher2);
            permissionRequested = true;
        }
    }

    private void requestImagePickerPermission(Map<String, Boolean> result) {
        if (PermissionHelper.hasPermission(this, MediaType.IMAGE)) {
            openImagePicker();
        } else {
            String message = getResources().getString(2131886135);
            PermissionHelper.showPermissionDialog(this, message, permissionRequested, MediaType.IMAGE, imageLauncher);
            permissionRequested = true;
        }
    }

    private void requestSavePermission(Map<String, Boolean> result) {
        if (PermissionHelper.hasPermission(this, MediaType.IMAGE)) {
            saveOrSkipPoster();
        } else {
            String message = getResources().getString(2131886135);
            PermissionHelper.showPermissionDialog(this, message, permissionRequested, MediaType.IMAGE, cameraLauncher);
            permissionRequested = true;
        }
    }

    private void requestPdfPermission(Map<String, Boolean> result) {
        if (PermissionHelper.hasPermission(this, MediaType.IMAGE)) {
            openPdfPicker();
        } else {
            String message = getResources().getString(2131886135);
            PermissionHelper.showPermissionDialog(this, message, permissionRequested, MediaType.IMAGE, locationPermissionLauncher);
            permissionRequested = true;
        }
    }

    private void requestVideoPermission(Map<String, Boolean> result) {
        if (PermissionHelper.hasPermission(this, MediaType.VIDEO)) {
            openVideoPicker();
        } else {
            String message = getResources().getString(2131886135);
            PermissionHelper.showPermissionDialog(this, message, permissionRequested, MediaType.VIDEO, audioPermissionLauncher);
            permissionRequested = true;
        }
    }

    private void resetView() {
        clearSelection();
        setActiveTool(0);
        updatePanels();
    }

    /**
     * currentBounds is the shared ColorConstants.hsv array itself, not a copy, so slots 0 and 1
     * are overwritten for every reader with the poster size.
     */
    private void openCamera() {

        float[] currentBounds = ColorConstants.hsv;
        currentBounds[0] = posterWidth;
        currentBounds[1] = posterHeight;

        ImageUtils2.captureImageFromCamera(this, new ErrorLogger());
        overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    private void openGallery() {
        float[] currentBounds = ColorConstants.hsv;
        currentBounds[0] = posterWidth;
        currentBounds[1] = posterHeight;

        ImageUtils2.selectImageFromGallery(this, getResources().getString(R.string.poster_title), new ErrorLogger());
    }

    /**
     * Request code 102 identifies the PDF result.
     */
    private void openPdfPicker() {
       AnalyticsLogger.INSTANCE.logEvent(this,"create_watermark_pdf_applied",null);

        helper.markCreateWmFeedbackSubmitted();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        startActivityForResult(intent, 102);
        overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    private void openImagePicker() {
        AnalyticsLogger.INSTANCE.logEvent(this,"create_watermark_image_applied",null);

        helper.markCreateWmFeedbackSubmitted();
        if (analytics != null) {
            Bundle params = new Bundle();
            params.putString("input_type", "posterScreen");
            analytics.logEvent("image_saving", params);

            analytics.setUserProperty("image_event_screen", "posterScreen");
        }

        Intent intent = new Intent(this, SelectImageActivity.class);
        intent.putExtra("templateId", selectedIndex2);
        intent.putExtra("max", 200);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    private void openVideoPicker() {

        AnalyticsLogger.INSTANCE.logEvent(this,"create_watermark_video_applied",null);
        helper.markCreateWmFeedbackSubmitted();

        if (analytics != null) {
            Bundle params = new Bundle();
            params.putString("input_type", "posterScreen");
            analytics.logEvent("video_saving", params);

            analytics.setUserProperty("video_event_screen", "posterScreen");
        }

        Intent intent = new Intent(this, SelectVideoActivity.class);
        intent.putExtra("templateId", selectedIndex2);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    /**
     * Opens the text editor with a 200dp square box centred on the canvas. Example: canvas 1080 px
     * wide at density 3 gives 100dp = 300 px, so X = 540 - 300 = 240 and the box spans 240 to 840.
     * Request code 908 identifies the result.
     */
    private void openTextEditor() {

        Intent textIntent = new Intent(PosterActivity.this, TextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putFloat("X", (float) (canvasLayout.getWidth() / 2 - DeviceUtils.dpToPx(this, 100.0F)));
        bundle.putFloat("Y", (float) (canvasLayout.getHeight() / 2 - DeviceUtils.dpToPx(this, 100.0F)));
        bundle.putInt("wi", DeviceUtils.dpToPx(this, 200.0F));
        bundle.putInt("he", DeviceUtils.dpToPx(this, 200.0F));
        bundle.putString("text", "");
        bundle.putString("fontName", fontName);
        bundle.putInt("tColor", fillColor);
        bundle.putInt("tAlpha", textAlpha);
        bundle.putInt("shadowColor", shadowColor);
        bundle.putInt("shadowProg", shadowProgress);

        bundle.putString("bgDrawable", backgroundDrawable);
        bundle.putInt("bgColor", bgColor);
        bundle.putInt("bgAlpha", backgroundAlpha);
        bundle.putFloat("rotation", 0);
        bundle.putString("view", "mosaic");
        bundle.putString("gravity", gravity);
        textIntent.putExtras(bundle);
        startActivityForResult(textIntent, 908);
        overridePendingTransition(R.anim.slide_in_bottom, 0);

    }

    /**
     * Only scrolls back to the top; no child's selection is touched here.
     */
    private void clearSelection() {
        scrollView.smoothScrollTo(0, 0);
    }


    /**
     * Children are saved in canvas child order. The index k is stored through setLineHeight, and
     * every non-text child goes through applyStickerToParams.
     */
    private void saveTextInfos(long id, TemplateDatabaseHelper db) {
        for (int k = 0; k < canvasLayout.getChildCount(); k++) {
            View composer = canvasLayout.getChildAt(k);
            if (composer instanceof BorderedStickerView) {
                BorderedStickerView stickerView = (BorderedStickerView) composer;
                TextStyle2 textInfo = stickerView.getTextInfo();
                textInfo.setStickerId((int) id);
                textInfo.setLineHeight(k);
                textInfo.setTag("TEXT");
                db.saveText(textInfo);
            } else {
                applyStickerToParams(id, k, 9072, db);
            }
        }
    }

    /**
     * PNG keeps transparency; otherwise JPG. The name is "Watermark_" plus the current
     * milliseconds. imageUri changes only on success. Returns false on a null uri or on any
     * exception.
     */
    private boolean saveBitmapToFile(Activity context, Bitmap bitmap, boolean useTransparency) {
        Uri savedUri = null;
        try {
            String fileName = "Watermark_" + System.currentTimeMillis();
            final String format = useTransparency ? ".png" : ".jpg";
            final String fullFileName = fileName + format;

            String relativePath = ScreenUtils.getSaveFolder();

            savedUri = MediaHelper.saveImage(this, bitmap, fullFileName, relativePath, new ErrorLogger()).uri;

            boolean isSaved = savedUri != null;
            if (isSaved) {
                imageUri = savedUri;
            }
            return isSaved;

        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
            Log.i("testing", "Exception" + e.getMessage());
        }
        return false;
    }



    /**
     * On the first save, every earlier SAVEPICTURE template file is deleted before its rows, while
     * the paths can still be read. targetSize and pendingTemplateIndex are then reset to 0 before
     * the task starts.
     */
    private void saveAsPng(String paper, boolean first) {
       AnalyticsLogger.INSTANCE.logEvent(this,"create_watermark_png_saved",null);

        helper.markCreateWmFeedbackSubmitted();
        currentText = paper;

        if (first) {
            TemplateDatabaseHelper db = TemplateDatabaseHelper.create(this);
            ArrayList<Template> entries = db.loadTemplatesByType("SAVEPICTURE");

            for (Template template : entries) {
                String filePath = template.getFilePath();
                // Rows with no file path are skipped; their rows are still deleted below.
                if (filePath == null || filePath.isEmpty()) continue;
                deleteFile(filePath);
            }
            db.deleteTemplatesByType("SAVEPICTURE");
            db.close();
            this.targetSize = 0.0f;
            this.pendingTemplateIndex = 0;
            entries.clear();

        }
        loadTask = new SaveImageTask(paper, first);
        loadTask.execute(new String[0]);
    }

    private void saveOrSkipPoster() {
        // The colour dialog appears instead of saving only when there is no background id, the
        // shape is shape_0, the slider is above 250, and the fill is either none ("no"/"no") or
        // solid "ffffffff". Any other state saves on white paper as a first save.
        if ((backgroundId.equals("") && shapeName.equals("shape_0") && alphaSeekBar2.getProgress() > 250 && hexColor.equals("no") && fillType.equals("no")) || (backgroundId.equals("") && fillType.equals("Color") && hexColor.equals("ffffffff") && shapeName.equals("shape_0") && alphaSeekBar2.getProgress() > 250)) {
            showBackgroundColorDialog();
        } else {
            saveAsPng("white", true);
        }
    }

    private void setBackgroundImage(int resourceId) {


        try {
            // The panel is shown before decoding, so it is visible even if the full-size decode
            // fails.
            if (canvasPanelS.getVisibility() == View.GONE) {
                canvasPanelS.setVisibility(View.VISIBLE);
            }

            Bitmap bmpOriginal = BitmapFactory.decodeResource(getResources(), resourceId);

            maskFrameFour.setVisibility(View.VISIBLE);
            previewImage.setImageBitmap(bmpOriginal);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ErrorLogger.log(e, "Exception");
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 3 decodes a third of each dimension, about a ninth of the pixels:
            // 3000x3000 becomes 1000x1000. This second decode has no fallback of its own.
            options.inSampleSize = 3;
            options.inJustDecodeBounds = false;
            Bitmap bmpOriginal = BitmapFactory.decodeResource(getResources(), resourceId, options);
            maskFrameFour.setVisibility(View.VISIBLE);
            previewImage.setImageBitmap(bmpOriginal);

            if (canvasPanelS.getVisibility() == View.GONE) {
                canvasPanelS.setVisibility(View.VISIBLE);
            }
        }
    }

    private void selectTemplate(String backgroundName) {
        backgroundColorHex = backgroundName;
        canvasPanelP.setVisibility(View.GONE);
        backgroundPanel.setVisibility(View.GONE);
        bottomToolbar.setVisibility(View.GONE);
        addSticker(currentImagePath, "");
    }

    /**
     * Gravity is "C", "L" or "R"; any other value reaches the selected text but leaves the button
     * backgrounds unchanged. gravity is only updated when a bordered text view is selected.
     */
    private void setAlignment(String align) {
        Log.i("gravity", "" + align);
        for (int k = 0; k < canvasLayout.getChildCount(); k++) {
            View composer = canvasLayout.getChildAt(k);
            if (composer instanceof BorderedStickerView) {
                BorderedStickerView al = (BorderedStickerView) composer;
                if (al.getBorderVisibility()) {

                    al.setTextGravity(align);
                    gravity = align;
                    Log.i("gravity1", "" + gravity);
                    switch (gravity) {
                        case "C":
                            alignLeftButton.setBackgroundResource(2131231177);
                            alignCenterButton.setBackgroundResource(2131231412);
                            alignRightButton.setBackgroundResource(2131231340);
                            break;

                        case "L":
                            alignLeftButton.setBackgroundResource(2131231413);
                            alignCenterButton.setBackgroundResource(2131230927);
                            alignRightButton.setBackgroundResource(2131231340);
                            break;

                        case "R":
                            alignLeftButton.setBackgroundResource(2131231177);
                            alignCenterButton.setBackgroundResource(2131230927);
                            alignRightButton.setBackgroundResource(2131231414);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Sizes both the canvas and the colour preview to the bitmap's pixel size. The bitmap is kept
     * in cachedBitmap, which saveWatermarkRecord writes out when the aspect ratio is empty.
     */
    private void setPosterBitmap(Bitmap bitmap, String mode) {
        this.canvasPanelO.getLayoutParams().width = bitmap.getWidth();
        this.canvasPanelO.getLayoutParams().height = bitmap.getHeight();
        this.canvasPanelO.postInvalidate();
        this.canvasPanelO.requestLayout();
        this.colorPreview.getLayoutParams().width = bitmap.getWidth();
        this.colorPreview.getLayoutParams().height = bitmap.getHeight();
        this.colorPreview.setBackgroundResource(R.drawable.reducedbgcolor);
        this.colorPreview.postInvalidate();
        this.colorPreview.requestLayout();
        this.backgroundImage.setImageBitmap(bitmap);
        this.cachedBitmap = bitmap;
        if (this.canvasPanelO != null) {
            // The scroll view's on-screen y is read only after queued work on both views has run,
            // and it is stored in both lastHeight and scaleFactor.
            canvasPanelO.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int[] location = new int[2];
                                    scrollView.getLocationOnScreen(location);
                                    lastHeight = scaleFactor = location[1];

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ErrorLogger.log(e, "Exception");
                                }
                            }
                        });
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        ErrorLogger.log(e, "Exception");
                    }
                }
            });

        }

        // "created" clears every canvas child before the elements of currentTemplateId are loaded
        // again in the background.
        if (mode.equals("created")) {
            canvasLayout.removeAllViews();
            ElementsLoadTask loadingTask = new ElementsLoadTask();
            loadingTask.execute("" + currentTemplateId);
        }

    }
}
