package com.ZenneZo.addwatermark.video;
import editor.ActivityListener;
import editor.WatermarkEditor;

import app.image.DeviceUtils;
import app.image.MediaHelper;

import app.ui.GesturePhase;
import app.ui.LayoutStyle;
import app.ui.OverlayConfig;

import sticker.ComponentInfo;
import sticker.FilterFactory;
import sticker.StickerView;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.create.GuidelineImageView;
import com.ZenneZo.addwatermark.main.AnalyticsLogger;
import com.ZenneZo.addwatermark.main.AppPreferencesStore;
import com.ZenneZo.addwatermark.main.JniUtils;
import com.ZenneZo.addwatermark.main.ScreenUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.EditSettings;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Places one watermark over a set of images or, when isPdf is set, over PDF input. It keeps the
 * preset returned by getPresetAt(currentIndex) in step with the sticker on screen and with the
 * editor panel.
 */
public class AddWatermarkActivity extends AppCompatActivity implements StickerView.StickerViewListener, ActivityListener, View.OnClickListener {
    private float touchStartY;
    private Dialog progressDialog;
    private TextView titleView;
    private ProgressBar progressBar;
    private Animation fadeInAnimation;
    private Typeface fontTypeface;
    private TextView titleText;
    private TextView hintText;
    WatermarkEditor watermarkEditor;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private CustomFrameLayout leftFrame;
    private AppPreferencesStore activityHelper;
    private CustomFrameLayout canvasFrame;
    private CustomFrameLayout centerFrame;
    private ImageView previewImage;
    private ImageView backgroundImage;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView alphaImage;
    private GuidelineImageView guidelineView;
    private final float density;
    private final ActivityResultLauncher permissionLauncher;
    boolean finishOnBack;
    float scale;
    private ArrayList imageUris;
    private ArrayList watermarkList;
    /**
     * With isPdf, true routes edits through saveWatermarkForPdf for currentIndex. False keeps the
     * single preset at index 0 of watermarkList.
     */
    private boolean busy;
    private int currentIndex;
    private int templateId;
    private int gridCount;
    private float displayScale;
    private float lastScale;
    private boolean animationShown;
    private Bitmap baseBitmap;
    private Bitmap overlayBitmap;
    private EditSettings backupPreset;
    private boolean editingWatermark;
    private boolean isPdf;
    private int batchCount;

    // Rescales the freestyle sticker to a new preview size; its 30dp border keeps its size.
    private void fitWatermarkToView(float targetW, float targetH) {
        if (this.centerFrame.getChildCount() <= 0) {
            return;
        }
        final StickerView watermark = (StickerView) this.centerFrame.getChildAt(0);
        float currentW = watermark.getMainWidth();
        float currentH = watermark.getMainHeight();
        Log.i("Positions_Old", currentW + " height " + currentH);
        float scaleX = targetW / currentW;
        float scaleY = targetH / currentH;
        watermark.getComponentInfo(false);
        int borderPx = DeviceUtils.dpToPx(this, 30.0f);
        // Positions are scaled at the content's top-left corner, which sits one border inside the
        // view. The border is taken off again afterwards. With a 30px border, x = 70 and scaleX =
        // 2: (70 + 30) * 2 = 200, so the view moves to 170.
        float newX = (watermark.getX() + borderPx) * scaleX;
        float newY = (watermark.getY() + borderPx) * scaleY;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((StickerView) this.centerFrame.getChildAt(0)).getLayoutParams();
        float oldWidth = params.width;
        float oldHeight = params.height;
        // Only the content is scaled, and the border is added back at its fixed size. For a
        // 260px-wide view with a 30px border and scaleX = 1.5: (260 - 60) * 1.5 + 60 = 360.
        float scaledContentWidth = oldWidth - (borderPx * 2);
        final float finalWidth = (scaledContentWidth * scaleX) + (borderPx * 2);
        float finalHeight = (oldHeight - (borderPx * 2)) * scaleY;
        watermark.setX(newX - borderPx);
        watermark.setY(newY - borderPx);
        params.width = Math.round(finalWidth);
        params.height = Math.round(finalHeight + (borderPx * 2));
        watermark.setLayoutParams(params);
        // Must follow the layout update, so the next call takes its factors from this target size.
        watermark.setMainSize(targetW, targetH);
        final EditSettings settings = getPresetAt(this.currentIndex);
        if (this.watermarkEditor != null) {
            // Posted so the editor reads the sticker after the new layout params are applied.
            watermark.post(() -> {
                OverlayConfig cfg = new OverlayConfig();
                cfg.setMode(LayoutStyle.FREESTYLE);
                cfg.setLayer(settings.getOverlayStyle().getLayer());
                cfg.setStartX(AddWatermarkActivity.this.getInitialX());
                cfg.setStartY(settings.getOverlayStyle().getStartY());
                cfg.setWidth(settings.getOverlayStyle().getMaxWidth());
                cfg.setVolume((int) settings.getOverlayStyle().getVolume());
                float newBorder = DeviceUtils.dpToPx(AddWatermarkActivity.this, 30.0f) * 2;
                cfg.setScale(Math.round(finalWidth));
                cfg.setIndex(settings.getStyle());
                cfg.setOpacity(newBorder);
                // Speed is three main widths plus both borders, the same formula
                // onFreeStyleSelected uses. With 30dp = 90px and targetW = 400, this gives 1200 +
                // 180 = 1380.
                cfg.setSpeed(Math.round((targetW * 3.0f) + newBorder));
                AddWatermarkActivity.this.watermarkEditor.applyTool(cfg);
            });
        }
    }

    // Maps the sticker rectangle from the canvas size back to the preset's original size.
    private void updateWatermarkPreset(int canvasW, int canvasH, ComponentInfo currentInfo) {
        EditSettings settings = getPresetAt(this.currentIndex);
        // Index and colour index hold the reference canvas size the stored rectangle is measured
        // against. They are written back unchanged below.
        float originalW = settings.getIndex();
        float originalH = settings.getColorIndex();
        float originalX = currentInfo.getFloatX();
        // Both offsets are 0, so the mapping is a pure scale.
        float offset = 0;
        float yOffset = currentInfo.getFloatY() - offset;
        int overlayW = currentInfo.getWidth();
        int overlayH = currentInfo.getHeight();
        // A 1080px-wide reference shown on a 540px canvas gives scaleX = 2. So x = 100 is stored
        // as 200, and a 150px width as 300.
        float scaleX = originalW / canvasW;
        float scaleY = originalH / canvasH;
        float offset2 = 0;
        currentInfo.setFloatX(((originalX - offset) * scaleX) + offset);
        currentInfo.setFloatY((yOffset * scaleY) + offset);
        currentInfo.setWidth(Math.round((overlayW * scaleX) - offset2));
        currentInfo.setHeight(Math.round((overlayH * scaleY) - offset2));
        int overlayW1 = currentInfo.getWidth();
        int overlayH1 = currentInfo.getHeight();
        // This is the centre of the scaled rectangle. The half sizes use integer division, so an
        // odd width loses half a pixel.
        int midX = (int) (currentInfo.getFloatX() + (overlayW1 / 2));
        int midY = (int) (currentInfo.getFloatY() + (overlayH1 / 2));
        int gridW = (int) originalW;
        int gridH = (int) originalH;
        // The grid cell holding the centre is stored as the preset's count.
        int gridCount = JniUtils.getCurrentGridJni(this, midX, midY, gridW, gridH);
        settings.setKind(this.templateId);
        settings.setIndex(gridW);
        settings.setColorIndex(gridH);
        settings.setOverlayStyle(currentInfo);
        settings.setCount(gridCount);
        // For PDF input with busy set, the change is saved for the current index as well as in the
        // preset.
        if (this.isPdf && this.busy) {
            saveWatermarkForPdf(this.currentIndex, settings);
        }
    }

    // Maps the preset's stored rectangle onto the given canvas size.
    private void updateWatermarkRect(int canvasW, int canvasH, EditSettings settings) {
        // The scaled values go onto a new ComponentInfo, not onto the object returned by
        // settings.getOverlayStyle().
        ComponentInfo info = new ComponentInfo(settings.getOverlayStyle());
        float originalW = settings.getIndex();
        float originalH = settings.getColorIndex();

        // This is the inverse of updateWatermarkPreset. A 1080px reference on a 540px canvas gives
        // 0.5, turning x = 200 into 100 and a 300px width into 150.
        float scaleX = canvasW / originalW;
        float scaleY = canvasH / originalH;

        int offset = 0;
        float currentX = info.getFloatX() - offset;
        float currentY = info.getFloatY() - offset;

        int width = info.getWidth();
        int height = info.getHeight();

        int newWidth = Math.round((width * scaleX) - offset);
        int newHeight = Math.round((height * scaleY) - offset);

        info.setFloatX((currentX * scaleX) + offset);
        info.setFloatY((currentY * scaleY) + offset);
        info.setWidth(newWidth);
        info.setHeight(newHeight);

        addTileView(canvasW, canvasH, info);
    }

    private void showProgressDialog() {
        if (!this.isPdf) {
            this.activityHelper.markImageFeedbackSubmitted();
        }
        this.progressDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);

        this.progressDialog.setContentView(R.layout.progress_dialog_layout);
        // Not cancelable, so the dialog only closes through closeBtn, which also decides whether
        // processing starts.
        this.progressDialog.setCancelable(false);
        this.titleView = this.progressDialog.findViewById(R.id.pageIndicator);
        this.progressBar = this.progressDialog.findViewById(R.id.progressBar);
        this.progressBar.setProgress(0);
        // The bar's maximum is batchCount for PDF input, or the number of image URIs otherwise.
        if (this.isPdf) {
            this.progressBar.setMax(this.batchCount);
        } else {
            this.progressBar.setMax(this.imageUris.size());
        }
        TextView tvText = this.progressDialog.findViewById(R.id.tv_text);
        if (this.isPdf) {
            tvText.setText(getResources().getString(R.string.watermark_pdf_background));
        } else {
            tvText.setText(getResources().getString(R.string.watermark_video_background));
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.titleView.getLayoutParams();
        // 13 is CENTER_IN_PARENT, with -1 meaning true. Removing rule 11, ALIGN_PARENT_RIGHT, lets
        // the page indicator centre.
        layoutParams.addRule(13, -1);
        layoutParams.removeRule(11);
        this.titleView.setLayoutParams(layoutParams);
        ((Button) this.progressDialog.findViewById(R.id.closeBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddWatermarkActivity.this.progressDialog.dismiss();
                // Processing starts right away only with notification permission. Otherwise a
                // rationale dialog or the permission request comes first.
                if (AddWatermarkActivity.this.hasNotificationPermission()) {
                    AddWatermarkActivity.this.startProcessing();
                } else if (AddWatermarkActivity.this.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                    AddWatermarkActivity.this.showRetryDialog();
                } else {
                    AddWatermarkActivity.this.requestNotificationPermission();
                }
            }
        });
        // getWindow() can be null. The dialog covers the whole screen with a transparent
        // background.
        if (this.progressDialog.getWindow() != null) {
            this.progressDialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
            this.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            this.progressDialog.getWindow().getAttributes().windowAnimations = R.style.SlidingAnimationDialog;
        }
        this.progressDialog.show();

    }

    private void setWatermarkLocked(boolean isLocked) {
        EditSettings currentSettings = getPresetAt(this.currentIndex);
        if (isLocked) {
            // Locking only disables the freestyle sticker. For TILE and any other mode it just
            // removes the canvas touch listener, so both non-freestyle branches do the same thing.
            if (currentSettings.getLayoutMode().equals("FREESTYLE")) {
                if (this.centerFrame != null && (this.centerFrame.getChildAt(0) instanceof StickerView)) {
                    StickerView view = (StickerView) this.centerFrame.getChildAt(0);
                    if (view != null) {
                        view.setGestureEnabled(false);
                        view.setBorderVisibility(false);
                        // The lock state is recorded in the preset's overlay style as well as on
                        // the view.
                        currentSettings.getOverlayStyle().setState("LOCKED");
                        Log.i("Preset_Log removeGestureOnStyles", "setFIELD_THREE is Locked ");
                        if (this.isPdf && this.busy) {
                            saveWatermarkForPdf(this.currentIndex, currentSettings);
                        }
                    }
                }
            } else if (currentSettings.getLayoutMode().equals("TILE")) {
                if (this.canvasFrame != null) {
                    this.canvasFrame.setOnTouchListener(null);
                }
            } else if (this.canvasFrame != null) {
                this.canvasFrame.setOnTouchListener(null);
            }
        } else if (currentSettings.getLayoutMode().equals("FREESTYLE")) {
            if (this.centerFrame != null && (this.centerFrame.getChildAt(0) instanceof StickerView)) {
                StickerView view2 = (StickerView) this.centerFrame.getChildAt(0);
                if (view2 != null) {
                    view2.setGestureEnabled(true);
                    view2.setBorderVisibility(true);
                    currentSettings.getOverlayStyle().setState("UNLOCKED");
                    Log.i("Preset_Log removeGestureOnStyles", "setFIELD_THREE is Unlocked ");
                    if (this.isPdf && this.busy) {
                        saveWatermarkForPdf(this.currentIndex, currentSettings);
                    }
                }
            }
        } else {
            // Unlocking a non-freestyle mode goes through attachRotateListener instead of touching
            // the sticker.
            attachRotateListener();
        }
    }

    private void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions start
        // processing without asking.
        if (Build.VERSION.SDK_INT >= 33) {
            this.permissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
        } else {
            startProcessing();
        }
    }

    private float calculateRotationAngle(MotionEvent event) {
        // Needs at least two pointers, since getX(1) on a single-touch event throws. The result is
        // in degrees, from -180 to 180.
        double deltaX = event.getX(0) - event.getX(1);
        double deltaY = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(deltaY, deltaX));
    }

    private void applyColorFilter(Paint paint, String colorName, int filterColor, int grayLevel) {
        ColorFilter filter = null;
        // For "white", filterColor 0 leaves the paint's current filter in place. Any other colour
        // replaces every pixel's RGB with that colour, keeping alpha.
        if (colorName.equals("white")) {
            if (filterColor != 0) {
                filter = new LightingColorFilter(0, filterColor);
            }
        } else if (grayLevel == 0) {
            filter = new LightingColorFilter(0, -1);
        } else if (grayLevel == 360) {
            filter = new LightingColorFilter(0, -16777216);
        } else if (grayLevel < 1 || grayLevel > 5) {
            filter = FilterFactory.createColorFilter(grayLevel, "watermark");
        }
        // A null filter leaves any filter already set on the paint.
        if (filter != null) {
            paint.setColorFilter(filter);
        }
    }

    @Override
    public boolean onFreeStyleSelected() {
        AnalyticsLogger.INSTANCE.logEvent(this, "free_style_watermark_type", null);
        final EditSettings settings = getPresetAt(this.currentIndex);
        // Freestyle gestures belong to the sticker, so the canvas touch listener used by the other
        // modes is dropped.
        this.canvasFrame.setOnTouchListener(null);
        if (!this.editingWatermark) {
            updateNavigationButtons();
        }
        // Rebuilds only when the mode actually changes. Otherwise the editor is just re-synced
        // with the existing sticker.
        if (!"FREESTYLE".equals(settings.getLayoutMode())) {
            settings.setLayoutMode("FREESTYLE");
            if (this.isPdf && this.busy) {
                saveWatermarkForPdf(this.currentIndex, settings);
            }
            switchToFreeMode(true);
        } else if (this.centerFrame.getChildCount() > 0) {
            final StickerView sticker = (StickerView) this.centerFrame.getChildAt(0);
            if (this.watermarkEditor != null) {
                // Posted so that sticker.getWidth() returns the measured width.
                sticker.post(() -> {
                    OverlayConfig cfg = new OverlayConfig();
                    cfg.setMode(LayoutStyle.FREESTYLE);
                    cfg.setLayer(settings.getOverlayStyle().getLayer());
                    cfg.setStartX(AddWatermarkActivity.this.getInitialX());
                    cfg.setStartY(settings.getOverlayStyle().getStartY());
                    cfg.setWidth(settings.getOverlayStyle().getMaxWidth());
                    cfg.setVolume((int) settings.getOverlayStyle().getVolume());
                    cfg.setIndex(settings.getStyle());
                    sticker.setGestureEnabled(true);
                    sticker.setBorderVisibility(true);
                    float bp = DeviceUtils.dpToPx(AddWatermarkActivity.this, 30.0f) * 2;
                    // Scale is the full view width including borders. Speed is three main widths
                    // plus both borders, matching fitWatermarkToView.
                    cfg.setScale(Math.round((float) sticker.getWidth()));
                    cfg.setOpacity(bp);
                    cfg.setSpeed(Math.round((((float) sticker.getMainWidth()) * 3.0f) + bp));
                    AddWatermarkActivity.this.watermarkEditor.applyTool(cfg);
                    AddWatermarkActivity.this.watermarkEditor.isActive();
                    Log.i("Watermark_Testing", "Width : " + sticker.getWidth() + " Height : " + sticker.getHeight());
                });
            }
        }
        return true;
    }

    @Override
    public boolean onStyleReset(LayoutStyle mode) {
        resetOpacity(mode);
        return true;
    }

    @Override
    public boolean onEditClosed(boolean restoreBackup) {
        // Cleared before updateNavigationButtons; the selection callbacks skip that call while
        // editing.
        this.editingWatermark = false;
        setWatermarkLocked(false);
        updateNavigationButtons();
        // restoreBackup undoes the edit session. For PDF input with busy false the preset lives at
        // index 0; with busy true it is saved for the current index. For images it replaces the
        // current entry.
        if (restoreBackup) {
            if (this.isPdf) {
                if (!this.busy) {
                    this.watermarkList.set(0, this.backupPreset);
                } else {
                    saveWatermarkForPdf(this.currentIndex, this.backupPreset);
                }
            } else {
                this.watermarkList.set(this.currentIndex, this.backupPreset);
            }
            EditSettings settings = getPresetAt(this.currentIndex);
            if (settings.getLayoutMode().equals("FREESTYLE")) {
                // Cleared first because the sticker code always reads child 0 as the sticker.
                this.centerFrame.removeAllViews();
                switchToFreeMode(true);
            } else if (settings.getLayoutMode().equals("TILE")) {
                applyTileMode(true);
                if (this.watermarkEditor != null) {
                    ComponentInfo wm = settings.getOverlayStyle();
                    float textSize = settings.getSpacing();
                    float gap = settings.getAngle();
                    float alpha = settings.getTextSize();
                    int depth = wm.getLayer();
                    int cellWidth = wm.getMaxWidth();
                    int cellHeight = wm.getStartY();
                    wm.getPath();
                    int currentIndexStyle = settings.getStyle();
                    OverlayConfig cfg = new OverlayConfig();
                    // This field mapping must match onTileSelected. Tile scale is kept in text
                    // size, spacing goes to angle, and angle goes to volume.
                    cfg.setMode(LayoutStyle.TILE);
                    cfg.setLayer(depth);
                    cfg.setStartX(getInitialX());
                    cfg.setStartY(cellHeight);
                    cfg.setWidth(cellWidth);
                    cfg.setScale(alpha);
                    cfg.setSpeed(100.0f);
                    cfg.setAngle(textSize);
                    cfg.setVolume(gap);
                    cfg.setIndex(currentIndexStyle);
                    this.watermarkEditor.applyTool(cfg);
                }
            } else {
                applyCrossMode(true);
                if (this.watermarkEditor != null) {
                    EditSettings settingsFinal = getPresetAt(this.currentIndex);
                    ComponentInfo wm2 = settingsFinal.getOverlayStyle();
                    float gap2 = settingsFinal.getDuration();
                    float amplitude = settingsFinal.getRotation();
                    int depth2 = wm2.getLayer();
                    int cellWidth2 = wm2.getMaxWidth();
                    int cellHeight2 = wm2.getStartY();
                    wm2.getPath();
                    int currentIndexStyle2 = settingsFinal.getStyle();
                    OverlayConfig cfg2 = new OverlayConfig();
                    // Cross mode passes duration as scale, rotation as volume and transition as
                    // path, matching what onScaleChanged and the cross redraws use.
                    cfg2.setMode(LayoutStyle.CROSS);
                    cfg2.setLayer(depth2);
                    cfg2.setStartX(getInitialX());
                    cfg2.setStartY(cellHeight2);
                    cfg2.setWidth(cellWidth2);
                    cfg2.setScale(gap2);
                    cfg2.setSpeed(100.0f);
                    cfg2.setVolume(amplitude);
                    cfg2.setPath(settingsFinal.getTransition());
                    cfg2.setIndex(currentIndexStyle2);
                    this.watermarkEditor.applyTool(cfg2);
                }
            }
        }
        if (this.watermarkEditor != null) {
            this.watermarkEditor.isActive();
        }
        return true;
    }

    @Override
    public boolean onScaleChanged(LayoutStyle mode, int progress, GesturePhase phase) {
        if (mode == LayoutStyle.FREESTYLE) {
            if (phase == GesturePhase.START) {
                if (this.centerFrame.getChildCount() == 1 && (this.centerFrame.getChildAt(0) instanceof StickerView)) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.centerFrame.getChildAt(0).getLayoutParams();
                    // The height-to-width ratio is taken once at START, so every IN_PROGRESS step
                    // keeps the same aspect.
                    this.scale = (float) layoutParams.height / layoutParams.width;
                    Log.i("RatioStart", "Ratio" + this.scale);
                }
            } else if (phase == GesturePhase.IN_PROGRESS) {
                StickerView sticker1 = null;
                if (this.centerFrame.getChildCount() == 1 && (this.centerFrame.getChildAt(0) instanceof StickerView)) {
                    sticker1 = (StickerView) this.centerFrame.getChildAt(0);
                }
                Log.i("RatioInProgress", "Ratio" + this.scale);
                if (sticker1 != null) {
                    ViewGroup.MarginLayoutParams stickerLP = (ViewGroup.MarginLayoutParams) sticker1.getLayoutParams();
                    int currentW = stickerLP.width;
                    int currentH = stickerLP.height;
                    // progress is the new width in pixels, and the height follows the ratio.
                    // Height never drops below both borders: ratio 0.5 and progress 100 give 50,
                    // which is raised to 180 at 30dp = 90px.
                    int scaledHeight = (int) (progress * this.scale);
                    int gap = DeviceUtils.dpToPx(this, 30.0f) * 2;
                    if (scaledHeight < gap) {
                        scaledHeight = gap;
                    }
                    stickerLP.width = progress;
                    Log.i("watermarkFinalWidth", "watermarkWidht " + stickerLP.width);
                    stickerLP.height = scaledHeight;
                    // Shifts by half the size change to keep the centre fixed. Going from width
                    // 400 to 300 moves x right by 50.
                    sticker1.setX(sticker1.getX() + ((currentW - progress) / 2.0f));
                    sticker1.setY(sticker1.getY() + ((currentH - scaledHeight) / 2.0f));
                    sticker1.setLayoutParams(stickerLP);
                    Log.i("watermarkFinalWidth", " OldWidth " + currentW + " OldHeight " + currentH + " NewWidth " + progress + " NewHeight " + scaledHeight + " Progress " + progress);
                }
            } else {
                // On release the rectangle is stored relative to the canvas size.
                if (this.centerFrame.getChildCount() > 0) {
                    StickerView sticker2 = (StickerView) this.centerFrame.getChildAt(0);
                    int W = this.canvasFrame.getLayoutParams().width;
                    int H = this.canvasFrame.getLayoutParams().height;
                    ComponentInfo valueCreateImage = new ComponentInfo(sticker2.getComponentInfo(false));
                    updateWatermarkPreset(W, H, valueCreateImage);
                }
            }
        } else if (mode == LayoutStyle.TILE) {
            EditSettings settings = getPresetAt(this.currentIndex);
            ComponentInfo wm = createWatermarkState(settings);
            if (phase == GesturePhase.IN_PROGRESS) {
                // Progress 0 is raised to 1. Dragging only redraws; the value is stored as the
                // preset's text size on release.
                applyTileBitmap(progress <= 0 ? 1 : progress, settings.getSpacing(), settings.getAngle(), wm.getLayer(), wm.getMaxWidth(), wm.getStartY(), wm.getPath());
            } else {
                settings.setTextSize(progress <= 0 ? 1 : progress);
                if (this.isPdf & this.busy) {
                    saveWatermarkForPdf(this.currentIndex, settings);
                }
            }
            Log.i("TileScaleProgress", "Scale Progress = " + progress);
        } else {
            EditSettings settings = getPresetAt(this.currentIndex);
            ComponentInfo wm = createWatermarkState(settings);
            if (phase == GesturePhase.IN_PROGRESS) {
                // Cross scale is stored as duration, and as with tile, only release persists it.
                float scaleProgress = progress <= 0 ? 1.0f : progress;
                applyCrossBitmap(settings.getTransition(), scaleProgress, settings.getRotation(), wm.getLayer(), wm.getMaxWidth(), wm.getStartY(), wm.getPath());
            } else {
                float scaleProgress2 = progress <= 0 ? 1.0f : progress;
                settings.setDuration(scaleProgress2);
                if (this.isPdf & this.busy) {
                    saveWatermarkForPdf(this.currentIndex, settings);
                }
            }
            Log.i("CrossScaleProgress", "Scale Progress = " + progress);
        }
        return true;
    }

    @Override
    public Bitmap loadStickerBitmap(Context context, int stickerId, String id) {
        Uri stickerUri = null;
        // A null or empty id yields a null URI; otherwise id is taken as an absolute file path.
        if (id != null && !id.equals("")) {
            stickerUri = Uri.parse("file://" + id);
        }
        return loadBitmapFromUri(stickerId, stickerUri, true);
    }

    @Override
    public boolean onHueChanged(LayoutStyle mode, int progress, GesturePhase phase) {
        ComponentInfo currentInfo = createWatermarkState(getPresetAt(this.currentIndex));
        // The current layer value is passed back unchanged. This leaves the slot that
        // onOpacityChanged fills with alpha as it is while the hue changes.
        int oldColorIndex = currentInfo.getLayer();

        applyColorToView(0, progress, oldColorIndex, "colored", mode);

        // Colour is shown live on every phase. Only STOP stores the hue and resets the selected
        // colour to 0.
        if (phase == GesturePhase.STOP) {
            updateWatermarkStyle(progress, 0, "colored", oldColorIndex);
            this.watermarkEditor.setSelectedColor(0);
            this.watermarkEditor.setHue(progress);
        }
        return true;
    }

    @Override
    public void onEditorHidden() {
        fadeOutOverlay();
    }

    @Override
    public int[] getResizeDimens(Context context, int stickerWidth, int stickerHeight, int watermarkWidth, int watermarkHeight) {
        return JniUtils.getResizeDimensJni(context, stickerWidth, stickerHeight, watermarkWidth, watermarkHeight);
    }

    @Override
    public boolean onPositionReset(boolean isDefaultPosition) {
        return true;
    }

    @Override
    public String saveStickerBitmap(Bitmap bitmap) {
        String stickerPath;
        try {
            // File names are unique only per millisecond. Returns null when the write fails.
            stickerPath = MediaHelper.saveImageToAppStorage(this, bitmap, "stkr_" + System.currentTimeMillis() + ".png", "stickers", new ErrorLogger());
        } catch (IOException e) {
            e.printStackTrace();
            stickerPath = null;
        }
        return stickerPath;
    }

    @Override
    public boolean onSpacingChanged(int progress, GesturePhase phase) {
        // Progress 0 becomes 0.5, so the tiles keep a small gap.
        float spacing = progress <= 0 ? 0.5f : progress;
        EditSettings settings = getPresetAt(this.currentIndex);
        ComponentInfo wm = createWatermarkState(settings);
        if (phase == GesturePhase.IN_PROGRESS) {
            applyTileBitmap(settings.getTextSize(), spacing, settings.getAngle(), wm.getLayer(), wm.getMaxWidth(), wm.getStartY(), wm.getPath());
        } else {
            settings.setSpacing(spacing);
            if (this.isPdf & this.busy) {
                saveWatermarkForPdf(this.currentIndex, settings);
            }
        }
        return true;
    }

    @Override
    public boolean onTileSelected() {
        AnalyticsLogger.INSTANCE.logEvent(this, "tile_watermark_type", null);
        if (!this.editingWatermark) {
            updateNavigationButtons();
        }
        EditSettings settings = getPresetAt(this.currentIndex);
        boolean changed = false;
        if (!"TILE".equals(settings.getLayoutMode())) {
            settings.setLayoutMode("TILE");
            if (this.isPdf && this.busy) {
                saveWatermarkForPdf(this.currentIndex, settings);
            }
            applyTileMode(true);
            changed = true;
        }
        // With an editor the call always returns true, even when the mode was already TILE.
        // Without one it reports whether the mode changed.
        if (this.watermarkEditor != null) {
            attachRotateListener();
            ComponentInfo wm = settings.getOverlayStyle();
            float textSize = settings.getSpacing();
            float gap = settings.getAngle();
            float alpha = settings.getTextSize();
            int depth = wm.getLayer();
            int cellWidth = wm.getMaxWidth();
            int cellHeight = wm.getStartY();
            wm.getPath();
            int currentIndexStyle = settings.getStyle();
            OverlayConfig cfg = new OverlayConfig();
            cfg.setMode(LayoutStyle.TILE);
            cfg.setLayer(depth);
            cfg.setStartX(getInitialX());
            cfg.setStartY(cellHeight);
            cfg.setWidth(cellWidth);
            cfg.setScale(alpha);
            cfg.setSpeed(100.0f);
            cfg.setAngle(textSize);
            cfg.setVolume(gap);
            cfg.setIndex(currentIndexStyle);
            this.watermarkEditor.applyTool(cfg);
            return true;
        }
        return changed;
    }

    public void refreshWatermark() {
        initWatermark();
    }

    @Override
    public void onEditorOpened() {
    }

    @Override
    public boolean onOpacityChanged(LayoutStyle mode, int alpha, GesturePhase phase) {
        EditSettings settings = getPresetAt(this.currentIndex);
        ComponentInfo wm = createWatermarkState(settings);
        if (phase == GesturePhase.IN_PROGRESS) {
            if (mode == LayoutStyle.FREESTYLE) {
                if (this.centerFrame.getChildCount() > 0) {
                    StickerView sticker = (StickerView) this.centerFrame.getChildAt(0);
                    sticker.setAlphaProg(alpha);
                }
            } else if (mode == LayoutStyle.TILE) {
                if (this.backgroundImage != null) {
                    // View alpha runs from 0 to 1, so slider 50 gives 0.5.
                    this.backgroundImage.setAlpha(alpha / 100.0f);
                }
            } else {
                // In cross mode opacity goes in the argument position that onScaleChanged fills
                // with the layer value. The layer slot is what carries the opacity.
                applyCrossBitmap(settings.getTransition(), settings.getDuration(), settings.getRotation(), alpha, wm.getMaxWidth(), wm.getStartY(), wm.getPath());
            }
        }
        if (phase == GesturePhase.STOP) {
            // The fourth argument is the layer slot. STOP stores the new alpha there and pushes it
            // to the editor, while IN_PROGRESS only changes what is on screen.
            updateWatermarkStyle(wm.getMaxWidth(), wm.getStartY(), wm.getPath(), alpha);
            this.watermarkEditor.setOpacity(alpha);
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        // Text ignores the system font-size setting, so the fixed layouts keep their size.
        // applyOverrideConfiguration has to run before resources are first used.
        override.fontScale = 1.0f;
        applyOverrideConfiguration(override);
    }

    @Override
    public boolean onRotationChanged(int rotation, GesturePhase phase) {
        if (phase == GesturePhase.START) {
            // The guideline is visible only while a rotation gesture runs. Release saves the
            // rectangle and hides it.
            this.guidelineView.setVisibility(View.VISIBLE);
        } else if (phase == GesturePhase.IN_PROGRESS) {
            if (this.centerFrame.getChildCount() > 0) {
                StickerView sticker = (StickerView) this.centerFrame.getChildAt(0);
                sticker.setRotationProgress(rotation);
            }
        } else {
            if (this.centerFrame.getChildCount() > 0) {
                StickerView sticker2 = (StickerView) this.centerFrame.getChildAt(0);
                int W = this.canvasFrame.getLayoutParams().width;
                int H = this.canvasFrame.getLayoutParams().height;
                ComponentInfo valueCreateImage = new ComponentInfo(sticker2.getComponentInfo(false));
                updateWatermarkPreset(W, H, valueCreateImage);
            }
            this.guidelineView.setVisibility(View.INVISIBLE);
        }
        return true;
    }

}
