package com.ZenneZo.addwatermark.video;

import editor.ActivityListener;
import app.watermark.editor.ColorStyle;
import editor.WatermarkEditor;

import app.image.DeviceUtils;

import app.ui.GesturePhase;
import app.ui.LayoutStyle;
import app.ui.OverlayConfig;

import sticker.ComponentInfo;
import sticker.StickerView;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.create.GuidelineImageView;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.AnalyticsLogger;
import com.ZenneZo.addwatermark.main.JniUtils;
import com.ZenneZo.addwatermark.main.TemplatesActivity;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.ImageUtils;
import com.ZenneZo.addwatermark.utility.WatermarkInfo;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Editor screen for placing a watermark in freestyle, tile or cross layout. It receives sticker
 * gestures, editor callbacks and clicks, and keeps per-index watermark info.
 */
public class AddWatermarkActivity extends AppCompatActivity
        implements StickerView.StickerViewListener, ActivityListener, View.OnClickListener {

    private static final int Select_Color_RequestCode = 889;
    /**
     * Debounce window in milliseconds for opening the template picker.
     */
    private static final long DOUBLE_CLICK_TIME_DELTA = 1000;
    private static final int REQUEST_CODE_PURCHASE = 1017;
    private static final String TAG2 = "preset_Testing";

    float scale;
    private int templateId;
    private boolean isPdf;
    RelativeLayout overlayLayout;
    private CustomFrameLayout canvasFrame;
    private CustomFrameLayout centerFrame;
    private int canvasWidth;
    private Bitmap baseBitmap;
    private int canvasHeight;
    private ArrayList watermarkList;
    private RelativeLayout bottomLayout;
    private Dialog detailsDialog;
    private GuidelineImageView guidelineView;
    private Uri currentUri;
    private int currentIndex;
    private Bitmap previewBitmap;
    WatermarkEditor watermarkEditor;
    private boolean busy2;
    private boolean busy;
    private long lastClickTime = 0;
    private AddWatermarkApplication app;
    private TextView hintText;
    private WatermarkInfo backupPreset;
    boolean finishOnBack;

    @Override
    public boolean onDropOver(LayoutStyle styleId, int value, GesturePhase phase) {

        if (styleId == LayoutStyle.FREESTYLE) {

            if (phase == GesturePhase.IN_PROGRESS) {

                // The live rotation preview applies only when the frame holds exactly one view and
                // it is a StickerView.
                if (centerFrame.getChildCount() == 1 && centerFrame.getChildAt(0) instanceof StickerView) {

                    View view3 = centerFrame.getChildAt(0);
                    view3.setRotation(value);
                }
            } else {

                // On release the current sticker geometry is written back into the preset,
                // measured against the canvas frame's layout size.
                if (centerFrame.getChildCount() > 0) {

                    StickerView sv = (StickerView) centerFrame.getChildAt(0);
                    updateWatermarkPreset(canvasFrame.getLayoutParams().width, canvasFrame.getLayoutParams().height, new ComponentInfo(sv.getComponentInfo(false)));
                }
            }
        } else if (styleId == LayoutStyle.TILE) {

            WatermarkInfo info = getWatermarkInfo(currentIndex);
            ComponentInfo currentComponentInfo = createWatermarkState(info);

            // While dragging, only the tile bitmap is redrawn with the new angle. The angle is
            // stored in the info on release.
            if (phase == GesturePhase.IN_PROGRESS) {

                applyTileBitmap(info.getTextSize(), info.getSpacing(), value, currentComponentInfo.getOpacity(), currentComponentInfo.getHue(), currentComponentInfo.getColor(), currentComponentInfo.getColorType());
            } else {

                info.setAngle(value);

                // Non-short-circuit AND on two booleans: the tile angle is persisted for the PDF
                // page only when both isPdf and busy are set.
                if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);
            }
        } else {

            WatermarkInfo info = getWatermarkInfo(currentIndex);
            ComponentInfo currentStyleState = createWatermarkState(info);

            // The cross preview is redrawn with the dragged rotation, which is stored only when
            // the gesture ends.
            if (phase == GesturePhase.IN_PROGRESS) {

                applyCrossBitmap(info.getTransition(), info.getDuration(), value, currentStyleState.getOpacity(), currentStyleState.getHue(), currentStyleState.getColor(), currentStyleState.getColorType());
            } else {

                info.setRotation(value);

                if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);
            }
        }
        return true;
    }

    @Override
    public void commit2() {

        if (isPdf) {

            AnalyticsLogger.INSTANCE.logEvent(AddWatermarkActivity.this, "add_watermark_pdf_preset_selected", null);
        } else {

            AnalyticsLogger.INSTANCE.logEvent(AddWatermarkActivity.this, "add_watermark_image_preset_selected", null);
        }

        WatermarkInfo info = getWatermarkInfo(currentIndex);
        try {
            HashMap<String, String> currentPresetInfoMap = new HashMap<String, String>();
            ComponentInfo componentInfo = info.getOverlayStyle();
            float wmLayoutPosX = componentInfo.getPosX(), wmLayoutPosY = componentInfo.getPosY();
            float wmWidth = componentInfo.getWidth(), wmHeight = componentInfo.getHeight();

            ColorStyle colorStyle = new ColorStyle();
            if (info.getLayoutMode().equals("FREESTYLE")) {

                StickerView wmStyleView = (StickerView) centerFrame.getChildAt(0);
                float[] wmWidthHeight = JniUtils.getResizeDimensFloatJni(this,
                        info.getFrameWidth(), info.getFrameHeight(), wmWidth, wmHeight);
                float resizedWmWidth = wmWidthHeight[0];
                float resizedWmHeight = wmWidthHeight[1];
                // The resized watermark is kept centred in its original box by shifting the corner
                // by half the size difference, so a width of 200 resized to 150 moves posX right
                // by 25.
                wmLayoutPosX += (componentInfo.getWidth() - resizedWmWidth) / 2;
                wmLayoutPosY += (componentInfo.getHeight() - resizedWmHeight) / 2;
                String[] wmPosition = ImageUtils.getWatermarkPosition
                        (info.getIndex(), info.getColorIndex(), wmLayoutPosX, wmLayoutPosY,
                                resizedWmWidth, resizedWmHeight, componentInfo.getRotation());
                // Letters other than L/R or T/B fall back to a centred label on either axis.
                String wmPosX = wmPosition[0].equals("L") ? getResources().getString(R.string.left) :
                        wmPosition[0].equals("R") ? getString(R.string.pro_watermark_right) :
                                getResources().getString(R.string.center_horizontal);
                String wmPosY = wmPosition[1].equals("T") ? getResources().getString(R.string.pro_watermark_top) :
                        wmPosition[1].equals("B") ? getResources().getString(R.string.pro_watermark_bottom) :
                                getResources().getString(R.string.center_horizontal);
                String position = wmPosX + ", " + wmPosY;
                // The sticker frame carries a 30dp margin on each side, so twice that is removed
                // for the zoom value and added back for the delay.
                int frameMargin = DeviceUtils.dpToPx(AddWatermarkActivity.this, 30) * 2;

                currentPresetInfoMap.put(getString(R.string.location), position);
                currentPresetInfoMap.put(getString(R.string.horizontal), formatPair(componentInfo.getPosX(), info.getIndex()));
                currentPresetInfoMap.put(getString(R.string.vertical), formatPair(componentInfo.getPosY(), info.getColorIndex()));
                currentPresetInfoMap.put(getString(R.string.width), formatPair(componentInfo.getWidth(), info.getIndex()));
                currentPresetInfoMap.put(getString(R.string.height), formatPair(componentInfo.getHeight(), info.getColorIndex()));

                currentPresetInfoMap.put(getString(R.string.zoom), formatPair(Math.round(wmStyleView.getWidth() - frameMargin), Math.round(wmStyleView.getMainWidth() * 3)));
                int rotation = Math.round(componentInfo.getRotation());
                colorStyle.setRotationProgress(rotation);
                currentPresetInfoMap.put(getString(R.string.rotation), String.valueOf(rotation));

                colorStyle.setDelay(Math.round(resizedWmWidth + frameMargin));
                colorStyle.setIconName("freestyle_preset_icon");

                // These resized sizes replace the stored ones, so the centre and size written
                // below describe the watermark as drawn.
                wmWidth = resizedWmWidth;
                wmHeight = resizedWmHeight;
            } else {

                if (info.getLayoutMode().equals("CROSS")) {

                    currentPresetInfoMap.put(getString(R.string.zoom), Math.round(info.getDuration()) + " %");
                    currentPresetInfoMap.put(getString(R.string.image_wm_cross_mode), info.getTransition());

                    colorStyle.setDelay(info.getDuration());

                    float rotation = info.getRotation();
                    colorStyle.setRotationProgress(rotation);
                    // Stored rotation uses 180 as level, so the dialog shows it offset by 180: a
                    // stored 225 shows as 45 and a stored 90 shows as -90.
                    rotation = rotation != 180 ? rotation - 180 : 0;
                    currentPresetInfoMap.put(getString(R.string.rotation), String.valueOf(Math.round(rotation)));

                    colorStyle.setIconName("cross_preset_icon");
                } else {

                    currentPresetInfoMap.put(getString(R.string.zoom), Math.round(info.getTextSize()) + " %");
                    currentPresetInfoMap.put(getString(R.string.tile_size), String.valueOf(Math.round(info.getSpacing())));

                    colorStyle.setDelay(info.getTextSize());
                    colorStyle.setStroke(info.getSpacing());
                    colorStyle.setIconName("tile_preset_icon");

                    float rotation = info.getAngle();
                    colorStyle.setRotationProgress(rotation);
                    // Same offset as the cross branch: a stored angle of 180 is shown as 0, and
                    // 270 is shown as 90.
                    rotation = rotation != 180 ? rotation - 180 : 0;
                    currentPresetInfoMap.put(getString(R.string.rotation), String.valueOf(Math.round(rotation)));
                }
            }

            currentPresetInfoMap.put(getString(R.string.hue), String.valueOf(componentInfo.getColor()));
            currentPresetInfoMap.put(getString(R.string.opacity), String.valueOf(componentInfo.getOpacity()) + " %");
            currentPresetInfoMap.put(getString(R.string.skew), formatPair(componentInfo.getHue(), 360));

            colorStyle.setStyleHue(componentInfo.getColor());
            colorStyle.setOpacity(componentInfo.getOpacity());
            colorStyle.setColorOrHue(componentInfo.getHue());
            colorStyle.setStyleOpacity(computeStartOffset());
            colorStyle.setStyleType(info.getLayoutMode());
            // Centre point from the top-left corner plus half the size, e.g. posX 100 with width
            // 150 gives 175. In freestyle these are the resized sizes assigned above.
            colorStyle.setRotation(Math.round(wmLayoutPosX + wmWidth / 2));
            colorStyle.setScale(Math.round(wmLayoutPosY + wmHeight / 2));
            colorStyle.setMargin(wmWidth);
            colorStyle.setOffset(wmHeight);
            colorStyle.setCrossMode(info.getTransition());
            colorStyle.setDurationValue(1);
            colorStyle.setHueProgress(info.getIndex());
            colorStyle.setOpacityProgress(info.getColorIndex());

            showDetailsDialog(colorStyle, currentPresetInfoMap);
        } catch (Exception ex) {

            ex.printStackTrace();
            new ErrorLogger().logException(ex, "Exception");
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void confirmOnDelete(View view) {

    }


    @Override
    public boolean hasPending() {

        if (isPdf) {

            AnalyticsLogger.INSTANCE.logEvent(AddWatermarkActivity.this, "add_watermark_pdf_changwm_selected", null);
        } else {

            AnalyticsLogger.INSTANCE.logEvent(AddWatermarkActivity.this, "add_watermark_image_changwm_selected", null);
        }

        //ignore repeated taps within the debounce interval
        if (SystemClock.elapsedRealtime() - lastClickTime < DOUBLE_CLICK_TIME_DELTA)
            return false;
        lastClickTime = SystemClock.elapsedRealtime();

        Intent intent = new Intent(this, TemplatesActivity.class);
        intent.putExtra("forChangewm", true);
        intent.putExtra("fromPdf", isPdf);
        // Request code 789 is matched in onActivityResult to apply the chosen template or image.
        startActivityForResult(intent, 789);
        overridePendingTransition(R.anim.slide_in_up, 0);
        return true;
    }

    @Override
    public void setHighlight(boolean status) {

    }

    @Override
    public boolean isEmpty() {

        AnalyticsLogger.INSTANCE.logEvent(AddWatermarkActivity.this, "cross_watermark_type", null);

        if (!busy2) updateNavigationButtons();

        boolean styleApplied = true;
        WatermarkInfo info = getWatermarkInfo(currentIndex);

        // The layout is switched to cross only when it is not cross already. The switch and save
        // happen even if the editor is null and false is returned.
        if (!"CROSS".equals(info.getLayoutMode())) {

            info.setLayoutMode("CROSS");

            if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);

            applyCrossMode(true);
        }

        if (watermarkEditor != null) {

            attachRotateListener();

            ComponentInfo overlayStyle = info.getOverlayStyle();

            float scale = info.getDuration();
            float rotation = info.getRotation();

            // The overlay's layer takes the style's opacity, its width the style's hue, and its
            // start Y the style's color, as read here.
            int hue = overlayStyle.getOpacity(), brightness = overlayStyle.getHue();
            int opacity = overlayStyle.getColor(); String blendMode = overlayStyle.getColorType();

            int selectedRes = info.getStyle();

            OverlayConfig overlayInfo = new OverlayConfig();
            overlayInfo.setMode(LayoutStyle.CROSS);
            overlayInfo.setLayer(hue);
            overlayInfo.setStartX(computeStartOffset());
            overlayInfo.setStartY(opacity);
            overlayInfo.setWidth(brightness);
            overlayInfo.setScale(scale);
            // The speed is fixed at 100 for cross mode, whatever the preset holds.
            overlayInfo.setSpeed(100.0F);
            overlayInfo.setVolume(rotation);
            overlayInfo.setPath(info.getTransition());
            overlayInfo.setIndex(selectedRes);
            watermarkEditor.applyTool(overlayInfo);

        } else {

            styleApplied = false;
        }

        return styleApplied;
    }

    @Override
    public boolean removeItem(ColorStyle position) {

        Log.i(TAG2, "positionPreset" + position);

        if (position != null) {

            WatermarkInfo info = getWatermarkInfo(currentIndex);
            // While busy2 is set, isEmpty skips its navigation button refresh.
            busy2 = true;

            ComponentInfo styleState = info.getOverlayStyle();
            Log.i("Preset_Data2", "width: " + styleState.getWidth() + " height: " + styleState.getHeight() + " scale: " + styleState.getScale() + " rotation: " + styleState.getRotation());
            // A color mode of 1 maps to "colored"; any other value maps to "white". The same
            // mapping is repeated in every branch below.
            updateWatermarkStyle(position.getHue(), position.getColor(), position.getColorMode() == 1 ? "colored" : "white", position.getOpacity());
            String appliedStyle = position.getStyleType();

            if (appliedStyle.equals("FREESTYLE")) {

                boolean alreadyFree = info.getLayoutMode().equals("FREESTYLE");

                float rotation = position.getCenterX();
                float transX = position.getCenterY();
                float posX = position.getWatermarkWidth();
                float posY = position.getWatermarkHeight();

                int wmProgress = (int) position.getFrameWidth();
                int wmWidthProgress = (int) position.getFrameHeight();

                // When already in freestyle the base bitmap size is the reference. Otherwise the
                // sizes held in the info's index and color index are used.
                int orginalWidth = alreadyFree ? baseBitmap.getWidth() : info.getIndex();
                int orginalHeight = alreadyFree ? baseBitmap.getHeight() : info.getColorIndex();

                int[] resizeDimens = JniUtils.getResizeDimensJni(this, wmProgress, wmWidthProgress, orginalWidth, orginalHeight);
                int resizedWMWidth = resizeDimens[0];
                int resizedWMHeight = resizeDimens[1];

                JniUtils.getCurrentGridJni(this, (int) rotation, (int) transX, wmProgress, wmWidthProgress);

                // The preset stores a centre, so the top-left corner is the centre minus half the
                // size: a centre of 300 with width 100 starts at 250.
                double[] WMPosition = ImageUtils.calculateWMPosition
                        (position.getFrameWidth(), position.getFrameHeight(), (rotation - posX / 2), (transX - posY / 2), posX, posY,
                                position.getAngle(), orginalWidth, orginalHeight);

                styleState.setPosX((float) (WMPosition[0]));
                styleState.setPosY((float) (WMPosition[1]));
                styleState.setWidth((int) (Math.round(WMPosition[2])));
                styleState.setHeight((int) (Math.round(WMPosition[3])));

                styleState.setRotation(position.getAngle());

                styleState.setSelectionState("LOCKED");
                info.setStyle(position.getStyle());

                // Geometry and style are saved first. If the mode also changes, a second save
                // below records the new layout mode.
                if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);

                if (!alreadyFree) {

                    info.setLayoutMode("FREESTYLE");

                    if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);

                    // The colour style is applied again before the mode switch so the rebuilt
                    // freestyle view picks it up.
                    updateWatermarkStyle(position.getHue(), position.getColor(), position.getColorMode() == 1 ? "colored" : "white", position.getOpacity());
                    switchToFreeMode(false);
                } else if (centerFrame.getChildCount() > 0) {

                    StickerView watermarkStyle = (StickerView) centerFrame.getChildAt(0);

                    watermarkStyle.applyComponentInfo(styleState, false, true);
                    watermarkStyle.setBorderVisibility(false);

                    // In this path the preset is rebuilt against the base bitmap size rather than
                    // the canvas frame's layout size.
                    updateWatermarkPreset(baseBitmap.getWidth(), baseBitmap.getHeight(), styleState);
                    watermarkStyle.requestLayout();
                    watermarkStyle.postInvalidate();
                }
            } else if (appliedStyle.equals("TILE")) {

                info.setStyle(position.getStyle());
                info.setSpacing(position.getSpacing());
                info.setTextSize(position.getSize());
                info.setAngle(position.getAngle());

                if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);

                if (!info.getLayoutMode().equals("TILE")) {

                    info.setLayoutMode("TILE");

                    if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);

                    updateWatermarkStyle(position.getHue(), position.getColor(), position.getColorMode() == 1 ? "colored" : "white", position.getOpacity());
                    applyTileMode(false);
                } else {

                    updateWatermarkStyle(position.getHue(), position.getColor(), position.getColorMode() == 1 ? "colored" : "white", position.getOpacity());
                    applyTileBitmap(position.getSize(), position.getSpacing(), position.getAngle(), position.getOpacity(), position.getHue(), position.getColor(), position.getColorMode() == 1 ? "colored" : "white");

                    if (watermarkEditor != null) {

                        // The tile editor controls show spacing as the ratio, angle as the width
                        // and text size as the scale progress.
                        float ratio = info.getSpacing();
                        float width = info.getAngle();
                        float scale = info.getTextSize();

                        watermarkEditor.setScaleProgress((int) (Math.round(scale)));
                        watermarkEditor.setRatio(ratio);
                        watermarkEditor.setWidth((int) (Math.round(width)));
                        watermarkEditor.setHeight(info.getStyle());
                    }
                }
            } else {

                info.setStyle(position.getStyle());
                info.setTransition(position.getTransition());
                info.setDuration(position.getSize());
                info.setRotation(position.getAngle());

                if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);

                if (!info.getLayoutMode().equals("CROSS")) {

                    info.setLayoutMode("CROSS");

                    if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);

                    updateWatermarkStyle(position.getHue(), position.getColor(), position.getColorMode() == 1 ? "colored" : "white", position.getOpacity());
                    applyCrossMode(false);
                } else {

                    updateWatermarkStyle(position.getHue(), position.getColor(), position.getColorMode() == 1 ? "colored" : "white", position.getOpacity());
                    applyCrossBitmap(position.getTransition(), position.getSize(), position.getAngle(), position.getOpacity(), position.getHue(), position.getColor(), position.getColorMode() == 1 ? "colored" : "white");

                    if (watermarkEditor != null) {

                        // The cross editor controls show duration as the scale progress, rotation
                        // as the width and the transition as the label.
                        float scale = info.getDuration();
                        float width = info.getRotation();

                        watermarkEditor.setScaleProgress((int) (Math.round(scale)));
                        watermarkEditor.setWidth((int) (Math.round(width)));
                        watermarkEditor.setLabel(info.getTransition());
                        watermarkEditor.setHeight(info.getStyle());
                    }
                }
            }
        } else {

            // A null preset clears the selection: style -1 is stored and passed to the editor, and
            // false is returned.
            Log.i("Preset_Log", "Position Preset value" + position);

            WatermarkInfo info = getWatermarkInfo(currentIndex);
            info.setStyle(-1);

            if (isPdf & busy) saveWatermarkForPdf(currentIndex, info);

            watermarkEditor.setHeight(-1);
            return false;
        }

        return true;
    }

    @Override
    public boolean selectIndex(int position) {

        return true;
    }

    @Override
    public boolean onLongPress(int progress, GesturePhase phase) {

        // The guideline is shown at gesture start and hidden when it ends. Any phase other than
        // START or IN_PROGRESS commits the sticker state.
        if (phase == GesturePhase.START) {

            guidelineView.setVisibility(View.VISIBLE);
        } else if (phase == GesturePhase.IN_PROGRESS) {


            if (centerFrame.getChildCount() > 0) {

                StickerView sv = (StickerView) centerFrame.getChildAt(0);
                sv.applyHorizontalProgress(progress);
            }
        } else {

            if (centerFrame.getChildCount() > 0) {

                StickerView sv = (StickerView) centerFrame.getChildAt(0);
                updateWatermarkPreset(canvasFrame.getLayoutParams().width, canvasFrame.getLayoutParams().height, new ComponentInfo(sv.getComponentInfo(false)));
            }

            guidelineView.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    /**
     * Wraps the info's overlay style in a new ComponentInfo for reading the current colour and
     * opacity values.
     */
    public ComponentInfo createWatermarkState(WatermarkInfo info) {

        ComponentInfo styleState = new ComponentInfo(info.getOverlayStyle());
        return styleState;
    }

    @Override
    public boolean onTap(int isHorizontalDrag, GesturePhase phase) {

        if (phase == GesturePhase.START) {

            guidelineView.setVisibility(View.VISIBLE);
        } else if (phase == GesturePhase.IN_PROGRESS) {

            if (centerFrame.getChildCount() > 0) {

                StickerView sv = (StickerView) centerFrame.getChildAt(0);
                sv.applyVerticalProgress(isHorizontalDrag);
            }
        } else {

            if (centerFrame.getChildCount() > 0) {

                StickerView sv = (StickerView) centerFrame.getChildAt(0);
                updateWatermarkPreset(canvasFrame.getLayoutParams().width, canvasFrame.getLayoutParams().height, new ComponentInfo(sv.getComponentInfo(false)));
            }

            guidelineView.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    @Override
    public void clearSelection() {

        updateNavigationButtons();
    }

    @Override
    public boolean onFling(int i, GesturePhase phase) {

        if (phase == GesturePhase.START) {

            guidelineView.setVisibility(View.VISIBLE);
        } else if (phase == GesturePhase.IN_PROGRESS) {

            if (centerFrame.getChildCount() > 0) {

                StickerView sv = (StickerView) centerFrame.getChildAt(0);
                sv.applyScaleProgress(i);
            }
        } else {

            if (centerFrame.getChildCount() > 0) {

                StickerView sv = (StickerView) centerFrame.getChildAt(0);
                updateWatermarkPreset(canvasFrame.getLayoutParams().width, canvasFrame.getLayoutParams().height, new ComponentInfo(sv.getComponentInfo(false)));
            }

            guidelineView.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    @Override
    public boolean isDirty() {

        WatermarkInfo info = getWatermarkInfo(currentIndex);
        // The backup copy is taken after locking and resetting the preview, so it reflects the
        // info as it stands after those calls.
        setWatermarkLocked(true);
        resetPreviewState();
        backupPreset = new WatermarkInfo(info);
        return true;
    }

    public boolean isServiceRunning(Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by class name. On Android 8.0 and later this list covers only the caller's own
        // services.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if (serviceClass.getName().equals(service.service.getClassName())) return true;
        }

        return false;
    }

    @Override
    public boolean addItem(ColorStyle dragLayout) {

        showDeleteDialog(dragLayout);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == Select_Color_RequestCode) {

                // A missing color extra gives 0. The style stays FREESTYLE unless the extra is a
                // LayoutStyle.
                int selectedColor = data.getIntExtra("color", 0);
                LayoutStyle styleId = LayoutStyle.FREESTYLE;

                if (data.getSerializableExtra("style") instanceof LayoutStyle)

                    styleId = (LayoutStyle) data.getSerializableExtra("style");

                View view = centerFrame.getChildAt(0);

                if (view instanceof StickerView) {

                    ((StickerView) view).setBorderVisibility(true);
                }

                applyColorToWatermark(selectedColor, styleId);
            } else if (requestCode == 789) {

                //if has templateId value then update template id only else uri
                if (data.getBooleanExtra("isTemplateIdRecieved", true)) {

                    Log.i("testing", "we are here : " + data.getIntExtra("templateId", 100));
                    templateId = data.getIntExtra("templateId", -1);
                    currentUri = null;
                } else {

                    Log.i("testing", "we are here : " + data.getData().getPath());
                    templateId = -1;
                    currentUri = data.getData();
                }

                String styleName = "";

                try {

                    styleName = getWatermarkInfo(currentIndex).getLayoutMode();
                    // valueOf throws for a mode name that is not a LayoutStyle constant. The catch
                    // logs it, and the watermark is left unchanged.
                    LayoutStyle styleId = LayoutStyle.valueOf(styleName);
                    canHandle(styleId);
                    changeWatermark2(templateId, currentUri);

                } catch (Exception ex) {

                    ex.printStackTrace();
                    ErrorLogger.logException(ex, "Exception in change_watermark in onActivityResult");
                    Log.e("change_watermark_bug", "Invalid wmModeName: " + styleName, ex);
                }
            } else if (requestCode == REQUEST_CODE_PURCHASE) {

                boolean hasPremium = app.isPremiumAvailable();
                // With premium, the download button is hidden and the editor is shown. Otherwise
                // the button is shown and the editor hidden.
                if (app != null && hasPremium) {

                    app.ads.updatePremiumStatus(hasPremium);
                    if (detailsDialog != null) {
                        detailsDialog.findViewById(R.id.downloadBtn).setVisibility(View.GONE);
                    }
                    if (watermarkEditor != null) {
                        watermarkEditor.setVisible(true);
                    }
                } else {
                    if (detailsDialog != null) {
                        detailsDialog.findViewById(R.id.downloadBtn).setVisibility(View.VISIBLE);
                    }
                    if (watermarkEditor != null) {
                        watermarkEditor.setVisible(false);
                    }
                }
            }
        }
    }

    @Override
    public void onCenterX(View view) {

        // The two flags mark horizontal and vertical centring. onCenterXY highlights both.
        guidelineView.setHighlight(true, false);
    }

    @Override
    public void onCenterXY(View view) {

        guidelineView.setHighlight(true, true);
    }

    @Override
    public void onCenterY(View view) {

        guidelineView.setHighlight(false, true);
    }

    @Override
    public void onBackPressed() {

        // Unless finishOnBack is set, back refreshes the watermark views, gated by isClickAllowed,
        // and the activity stays open.
        if (!finishOnBack) {

            if (isClickAllowed()) refreshWatermarkViews();
        } else {

            finish();
        }
    }
}
