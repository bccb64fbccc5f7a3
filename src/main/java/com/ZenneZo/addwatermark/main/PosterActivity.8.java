package com.ZenneZo.addwatermark.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;

import adapters.ResourceAdapter;
import app.clicks.ClickListener;
import app.colorpicker.ColorPickerDialog;
import app.sticker.ColorListener;
import app.sticker.StringCallback;
import app.stickerview.StickerView;
import app.ui2.BorderedStickerView;
import app.ui2.TextStyle2;
import com.ZenneZo.addwatermark.create.GuidelineImageView;
import com.ZenneZo.addwatermark.create.MaskableFrameLayout;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import java.util.HashMap;
import storage.TemplateDatabaseHelper;
import uz.shift.colorpicker.LineColorPicker;

/**
 * Poster editor screen. This one activity is the click, seek bar, drag and sticker callback target
 * for its whole layout, so onClick routes every tappable view by its id.
 */
public class PosterActivity extends AppCompatActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        View.OnDragListener, StickerView.StickerViewListener,
        BorderedStickerView.OnStickerTextChangeListener,
        StringCallback, ActivityListener,
        ClickListener {

    /**
     * Set to this activity just before SelectImageTwoActivity is launched, so the launched screen
     * can reach it. Nothing in onClick clears it.
     */
    public static PosterActivity instance;
    private TextView labelStroke;
    SeekBar backgroundSeekBar;
    private TextView bodyText;
    SeekBar alphaSeekBar;
    SeekBar bgAlphaSeek;
    ScrollView scrollView;
    private RelativeLayout bottomLayout;
    Button applyButton;
    private RelativeLayout backgroundLayout;
    FrameLayout previewFrame;
    RelativeLayout editorPanelH;
    ImageView colorPreview;
    RelativeLayout editorPanelI;
    ImageView emptyStateImage;
    RelativeLayout textPanel;
    RelativeLayout editorPanelK;
    GuidelineImageView guidelineView;
    RelativeLayout layoutTextPanel;
    ResourceAdapter backgroundAdapter;
    RelativeLayout bottomBarLayer;
    RelativeLayout layoutActions;
    ResourceAdapter shapeAdapter;
    LinearLayout editorPanelO;
    ResourceAdapter textBgAdapter;
    View currentView;
    LinearLayout editorPanelS;
    GradientDrawable.Orientation gradientOrientation;
    LinearLayout editorPanelT;
    LinearLayout editorPanelU;
    LinearLayout editorPanelV;
    LinearLayout editorPanelW;
    LinearLayout editorPanelX;
    LinearLayout editorPanelY;
    SharedPreferences prefs;
    LinearLayout editorPanelZ;
    public ColorListener controller;
    LinearLayout layoutA;
    RelativeLayout canvasLayout;
    LinearLayout layoutB;
    RelativeLayout canvasPanelC;
    LinearLayout layoutC0;
    ImageButton alignLeftButton;
    RelativeLayout canvasPanelD;
    LinearLayout layoutD;
    SeekBar stickerAlphaSeekBar;
    SeekBar hueSeek;
    private Animation fadeAnimation;
    private Animation fadeOutAnimation;
    SeekBar shapeAlphaSeekBar;
    RelativeLayout canvasPanelJ;
    SeekBar spacingSeekBar;
    RelativeLayout posterLayout;
    private Typeface boldTypeface;
    RelativeLayout colorPanel;
    HashMap fontMap;
    RelativeLayout canvasPanelR;
    RelativeLayout canvasPanelS;
    private LineColorPicker colorPicker;
    RelativeLayout canvasPanelT;
    MaskableFrameLayout shapeMaskFrame;
    MaskableFrameLayout backgroundMaskFrame;
    RelativeLayout canvasPanelV;
    RelativeLayout backgroundPanel;
    RelativeLayout accessView;
    LinearLayout toolsLayout;
    int scrollPosition;
    boolean firstTextureInit = true;
    boolean firstShapeInit = true;
    SeekBar activeSeekBar = null;
    /**
     * Read when the image picker is opened. Any value that is not one of the four names switched
     * on there, including this initial one, opens tab 0. It must not be null, because a switch on
     * a null String throws NullPointerException.
     */
    String fillType = "no";
    String hexColor = "";
    int[] gradientColors = null;
    String gradientType = "";
    int gradientRadius = 0;
    boolean isTexture = false;
    String currentShapeKey = "";
    String backgroundPath = "";
    String shapeName = "shape_0";
    int textColor = Color.parseColor("#ffffff");
    int textColor2 = Color.parseColor("#ffffff");
    int fillColor = Color.parseColor("#000000");
    int shadowColor = Color.parseColor("#000000");
    int shadowProgress = 0;
    int textAlpha = 100;
    int backgroundAlpha = 0;
    int bgColor = 0;
    View selectedView = null;
    float lastHeight = -1.0f;
    SaveImageTask loadTask = null;
    private float fontScale = 1.0f;
    private Uri imageUri = null;
    /**
     * One timestamp is shared by every debounced button. A guarded tap within 1000 ms of the last
     * accepted guarded tap is dropped, even on a different button. For example, an accepted tap at
     * 5000 ms blocks any guarded tap until 6000 ms.
     */
    private long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        // Views are told apart by id. An id with no case falls to default and nothing happens.
        switch (view.getId()) {
            case 2131361913:
                // Panel items are loaded on the first tap only. The flag is cleared after loading,
                // so later taps just show the panel.
                if (firstTextureInit) {
                    loadPanelItems();
                    firstTextureInit = false;
                }
                editorPanelS.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.VISIBLE);
                clearSelection();
                clearBorderVisibility();
                applyButton.setVisibility(View.GONE);
                accessView.setVisibility(View.GONE);
                setActiveTool(2131361913);
                layoutActions.setVisibility(View.GONE);
                if (backgroundPanel.getVisibility() == View.VISIBLE) {
                    backgroundPanel.startAnimation(fadeOutAnimation);
                    backgroundPanel.setVisibility(View.GONE);
                }
                if (layoutTextPanel.getVisibility() == View.VISIBLE) {
                    layoutTextPanel.startAnimation(fadeOutAnimation);
                    layoutTextPanel.setVisibility(View.GONE);
                }
                layoutD.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                layoutC0.setVisibility(View.VISIBLE);
                editorPanelK.startAnimation(fadeAnimation);
                break;
            case 2131361914:
                // elapsedRealtime is monotonic, so changing the wall clock can neither block nor
                // release the debounce. The timestamp is stored only when a tap is accepted, so
                // rejected taps do not extend the wait.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                editorPanelS.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.VISIBLE);
                layoutD.setVisibility(View.GONE);
                colorPanel.setVisibility(View.GONE);
                clearSelection();
                clearBorderVisibility();
                accessView.setVisibility(View.GONE);
                backgroundPanel.setVisibility(View.GONE);
                layoutTextPanel.setVisibility(View.GONE);
                setActiveTool(2131361914);
                openTextEditor();
                break;
            case 2131362013: {
                // Reads the styles of the company-name and tagline texts back off the canvas and
                // stores them for the sticker named by the other child.
                int childCount = canvasLayout.getChildCount();
                TemplateDatabaseHelper db = TemplateDatabaseHelper.create(this);
                int companyColor = 0;
                int taglineColor = 0;
                int duration = 0;
                // These start values are stored as they are if no text on the canvas matches the
                // company name or tagline.
                int companySize = -16777216;
                int taglineSize = -16777216;
                String templateName = "";
                for (int i = 0; i < childCount; i++) {
                    View v = canvasLayout.getChildAt(i);
                    if (v instanceof BorderedStickerView) {
                        TextStyle2 textInfo = ((BorderedStickerView) v).getTextInfo();
                        // A missing preference gives null, and equals(null) is false, so nothing
                        // matches and the colors stay 0. If both preferences hold the same string,
                        // one text fills both sets of values. duration ends up from the last
                        // matching text in child order.
                        if (textInfo.getSubtitle().equals(prefs.getString("companyName", null))) {
                            companyColor = textInfo.getColor();
                            companySize = textInfo.getSize();
                            duration = textInfo.getDuration();
                        }
                        if (textInfo.getSubtitle().equals(prefs.getString("tagLine", null))) {
                            taglineColor = textInfo.getColor();
                            taglineSize = textInfo.getSize();
                            duration = textInfo.getDuration();
                        }
                    } else {
                        // Every child that is not a BorderedStickerView is cast to StickerView, so
                        // the canvas must hold only these two types. With several stickers, the
                        // last one in child order supplies the name.
                        templateName = ((StickerView) canvasLayout.getChildAt(i)).getStickerInfo(true).getTextValue();
                    }
                }
                Toast.makeText(this, templateName + " ," + companyColor + " ," + taglineColor, Toast.LENGTH_LONG).show();
                // The update is keyed by templateName. If no sticker child exists, it is written
                // with the initial empty name.
                db.updateStickerColors(templateName, companyColor, taglineColor, duration, companySize, taglineSize);
                break;
            }
            case 2131362019:
                scrollView.smoothScrollTo(0, scrollPosition);
                break;
            case 2131362020:
                editorPanelS.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.VISIBLE);
                clearSelection();
                onBackPressed();
                break;
            case 2131362030:
                // Steps of 2. SeekBar clamps setProgress to its range, so repeated taps stop at
                // the ends instead of wrapping.
                alphaSeekBar.setProgress(alphaSeekBar.getProgress() - 2);
                break;
            case 2131362033:
                AnalyticsLogger.INSTANCE.logEvent(this, "create_watermark_done", null);
                editorPanelS.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.VISIBLE);
                clearSelection();
                setActiveTool(0);
                clearBorderVisibility();
                hideGuideline();
                if (previewFrame.getVisibility() == View.VISIBLE) {
                    // Slides the preview off to the left by its right edge over 200 ms. It is
                    // hidden only after the delay below, so the slide is seen before it
                    // disappears.
                    previewFrame.animate().translationX(-previewFrame.getRight())
                            .setDuration(200)
                            .setInterpolator(new AccelerateInterpolator())
                            .start();
                    // The delay matches the 200 ms animation. If the duration changes, change both
                    // or the panel vanishes mid-slide or lingers. The Handler posts to this
                    // thread's looper, the main one here.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            previewFrame.setVisibility(View.GONE);
                            applyButton.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
                guidelineView.setVisibility(View.GONE);
                resetPreview();
                break;
            case 2131362039:
                alphaSeekBar.setProgress(alphaSeekBar.getProgress() + 2);
                break;
            case 2131362041:
                editorPanelS.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.VISIBLE);
                clearSelection();
                clearBorderVisibility();
                hideGuideline();
                if (previewFrame.getVisibility() == View.GONE) {
                    // The controller is enabled before the preview is shown again.
                    controller.setEnabled(true);
                    // Made visible before animating; an animation on a GONE view would not be
                    // seen.
                    previewFrame.setVisibility(View.VISIBLE);
                    applyButton.setVisibility(View.GONE);
                    previewFrame.animate().translationX(previewFrame.getLeft())
                            .setDuration(200)
                            .setInterpolator(new DecelerateInterpolator())
                            .start();
                } else {
                    previewFrame.animate().translationX(-previewFrame.getRight())
                            .setDuration(200)
                            .setInterpolator(new AccelerateInterpolator())
                            .start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            previewFrame.setVisibility(View.GONE);
                            applyButton.setVisibility(View.VISIBLE);
                        }
                    }, 200);
                }
                break;
            case 2131362052: {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // All four picker-from-image buttons follow the same order. Borders are cleared
                // before the snapshot so whatever clearBorderVisibility hides is not captured. The
                // snapshot goes into a static field on PickColorImageActivity, which reads it from
                // there rather than from the intent. The current panel is remembered before
                // leaving.
                int currentview = currentPanelId();
                clearBorderVisibility();
                colorPreview.setVisibility(View.VISIBLE);
                PickColorImageActivity.pickedBitmap = captureBitmap(posterLayout);
                rememberPanel(currentview);
                // If capture returns null, nothing is launched. The borders stay cleared and
                // colorPreview stays visible.
                if (PickColorImageActivity.pickedBitmap != null) {
                    Intent intent = new Intent(this, PickColorImageActivity.class);
                    // All four launches share request code 919, so "way" is what tells the result
                    // apart: txtShadow, txtBg, stkr or txtColor. "color" is the starting color for
                    // that property.
                    intent.putExtra("way", "txtShadow");
                    intent.putExtra("visiPosition", currentview);
                    intent.putExtra("color", shadowColor);
                    startActivityForResult(intent, 919);
                    overridePendingTransition(2130772027, 0);
                }
                break;
            }
            case 2131362055: {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                int currentview = currentPanelId();
                clearBorderVisibility();
                colorPreview.setVisibility(View.VISIBLE);
                PickColorImageActivity.pickedBitmap = captureBitmap(posterLayout);
                rememberPanel(currentview);
                if (PickColorImageActivity.pickedBitmap != null) {
                    Intent intent = new Intent(this, PickColorImageActivity.class);
                    intent.putExtra("way", "txtBg");
                    intent.putExtra("visiPosition", currentview);
                    intent.putExtra("color", bgColor);
                    startActivityForResult(intent, 919);
                    overridePendingTransition(2130772027, 0);
                }
                break;
            }
            case 2131362061: {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                int currentview = currentPanelId();
                clearBorderVisibility();
                colorPreview.setVisibility(View.VISIBLE);
                PickColorImageActivity.pickedBitmap = captureBitmap(posterLayout);
                rememberPanel(currentview);
                if (PickColorImageActivity.pickedBitmap != null) {
                    Intent intent = new Intent(this, PickColorImageActivity.class);
                    intent.putExtra("way", "stkr");
                    intent.putExtra("visiPosition", currentview);
                    // The sticker picker starts from textColor2, not textColor.
                    intent.putExtra("color", this.textColor2);
                    startActivityForResult(intent, 919);
                    overridePendingTransition(2130772027, 0);
                }
                break;
            }
            case 2131362067: {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                int currentview = currentPanelId();
                clearBorderVisibility();
                colorPreview.setVisibility(View.VISIBLE);
                PickColorImageActivity.pickedBitmap = captureBitmap(posterLayout);
                rememberPanel(currentview);
                if (PickColorImageActivity.pickedBitmap != null) {
                    Intent intent = new Intent(this, PickColorImageActivity.class);
                    intent.putExtra("way", "txtColor");
                    intent.putExtra("visiPosition", currentview);
                    intent.putExtra("color", textColor);
                    startActivityForResult(intent, 919);
                    overridePendingTransition(2130772027, 0);
                }
                break;
            }
            case 2131362084: {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // This dialog and the one for the next text-color button both end in
                // applyColorToStickers. Only their start color differs: textColor2 here, textColor
                // there.
                ColorPickerDialog colorPickerdialog = new ColorPickerDialog(this, this.textColor2,
                        new ColorPickerDialog.ColorPickerDialogListener() {
                            @Override
                            public void onDialogShown(ColorPickerDialog dialog) {
                            }

                            @Override
                            public void onColorSelected(ColorPickerDialog dialog, int color) {
                                applyColorToStickers(color);
                            }
                        });
                // The dialog window is stretched to the full screen size. Its background is made
                // transparent and it gets a custom window animation.
                colorPickerdialog.getDialog().getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
                if (colorPickerdialog.getDialog().getWindow() != null) {
                    colorPickerdialog.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    colorPickerdialog.getDialog().getWindow().getAttributes().windowAnimations = 2131951911;
                }
                colorPickerdialog.show();
                break;
            }
            case 2131362091: {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                ColorPickerDialog dialog1 = new ColorPickerDialog(this, shadowColor,
                        new ColorPickerDialog.ColorPickerDialogListener() {
                            @Override
                            public void onDialogShown(ColorPickerDialog dialog) {
                            }

                            @Override
                            public void onColorSelected(ColorPickerDialog dialog, int color) {
                                applyShadowColor(color);
                            }
                        });
                dialog1.getDialog().getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
                if (dialog1.getDialog().getWindow() != null) {
                    dialog1.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog1.getDialog().getWindow().getAttributes().windowAnimations = 2131951911;
                }
                dialog1.show();
                break;
            }
            case 2131362094: {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                ColorPickerDialog pickerDialog = new ColorPickerDialog(this, bgColor,
                        new ColorPickerDialog.ColorPickerDialogListener() {
                            @Override
                            public void onDialogShown(ColorPickerDialog dialog) {
                            }

                            @Override
                            public void onColorSelected(ColorPickerDialog dialog, int color) {
                                applyBackgroundColor(color);
                            }
                        });
                pickerDialog.getDialog().getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
                if (pickerDialog.getDialog().getWindow() != null) {
                    pickerDialog.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    pickerDialog.getDialog().getWindow().getAttributes().windowAnimations = 2131951911;
                }
                pickerDialog.show();
                break;
            }
            case 2131362096: {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, textColor,
                        new ColorPickerDialog.ColorPickerDialogListener() {
                            @Override
                            public void onDialogShown(ColorPickerDialog dialog) {
                            }

                            @Override
                            public void onColorSelected(ColorPickerDialog dialog, int color) {
                                applyColorToStickers(color);
                            }
                        });
                colorPickerDialog.getDialog().getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
                if (colorPickerDialog.getDialog().getWindow() != null) {
                    colorPickerDialog.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    colorPickerDialog.getDialog().getWindow().getAttributes().windowAnimations = 2131951911;
                }
                colorPickerDialog.show();
                break;
            }
            case 2131362124:
                guidelineView.setVisibility(View.GONE);
                hideGuideline();
                break;
            case 2131362147:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                layoutD.startAnimation(fadeOutAnimation);
                layoutD.setVisibility(View.GONE);
                setActiveTool(0);
                if (toolsLayout.getVisibility() == View.GONE) {
                    toolsLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 2131362152:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                colorPanel.startAnimation(fadeOutAnimation);
                colorPanel.setVisibility(View.GONE);
                setActiveTool(0);
                if (toolsLayout.getVisibility() == View.GONE) {
                    toolsLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 2131362156:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                layoutTextPanel.startAnimation(fadeOutAnimation);
                layoutTextPanel.setVisibility(View.GONE);
                applyButton.setVisibility(View.VISIBLE);
                layoutActions.setVisibility(View.VISIBLE);
                setActiveTool(0);
                if (toolsLayout.getVisibility() == View.GONE) {
                    toolsLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 2131362158:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                layoutC0.startAnimation(fadeOutAnimation);
                layoutC0.setVisibility(View.GONE);
                applyButton.setVisibility(View.VISIBLE);
                layoutActions.setVisibility(View.VISIBLE);
                setActiveTool(0);
                if (toolsLayout.getVisibility() == View.GONE) {
                    toolsLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 2131362160:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Captured before clearSelection runs, so whatever that call resets does not
                // change what the access panel works on.
                selectedView = currentView;
                clearSelection();
                // Layout is requested and a redraw posted before the panel opens, so it opens with
                // fresh measurements.
                accessView.requestLayout();
                accessView.postInvalidate();
                openAccessPanel();
                break;
            case 2131362162:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Same order as the access panel: keep the current view, clear the selection,
                // refresh, then open.
                selectedView = currentView;
                clearSelection();
                backgroundPanel.requestLayout();
                backgroundPanel.postInvalidate();
                openBackgroundPanel();
                break;
            case 2131362612:
                editorPanelZ.startAnimation(fadeAnimation);
                layoutA.setVisibility(View.GONE);
                layoutB.setVisibility(View.GONE);
                editorPanelZ.setVisibility(View.VISIBLE);
                highlightSubTab(2131362612);
                break;
            case 2131362631:
                editorPanelW.startAnimation(fadeAnimation);
                editorPanelT.setVisibility(View.GONE);
                editorPanelU.setVisibility(View.GONE);
                editorPanelV.setVisibility(View.GONE);
                editorPanelW.setVisibility(View.VISIBLE);
                editorPanelX.setVisibility(View.GONE);
                editorPanelY.setVisibility(View.GONE);
                highlightTab(2131362631);
                break;
            case 2131362635: {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Must be set before startActivity so the image-selection screen can find this
                // activity.
                instance = this;
                Intent intent1 = new Intent(this, SelectImageTwoActivity.class);
                int position1;
                // Maps the current fill to the tab the picker opens on. For example, "Gradient"
                // opens tab 3, and an unknown value opens tab 0. Cases match with String.equals,
                // so the spelling must match exactly.
                switch (fillType) {
                    case "Temp_Path":
                        position1 = 2;
                        break;
                    case "Color":
                        position1 = 4;
                        break;
                    case "Gradient":
                        position1 = 3;
                        break;
                    case "Texture":
                        position1 = 1;
                        break;
                    default:
                        position1 = 0;
                        break;
                }
                // The receiver reads these extras by exact key, including the spellings
                // "orintation" and "prog_radious". gradientOrientation is an enum and travels as a
                // Serializable. gradientColors may be null if no gradient was chosen.
                intent1.putExtra("tabposition", position1);
                intent1.putExtra("hex", hexColor);
                intent1.putExtra("typeGradient", gradientType);
                intent1.putExtra("colorArr", gradientColors);
                intent1.putExtra("orintation", gradientOrientation);
                intent1.putExtra("prog_radious", gradientRadius);
                // Request code 4 is separate from the color pickers' 919.
                startActivityForResult(intent1, 4);
                overridePendingTransition(2130772027, 0);
                break;
            }
            case 2131362638:
                layoutA.startAnimation(fadeAnimation);
                layoutA.setVisibility(View.VISIBLE);
                layoutB.setVisibility(View.GONE);
                editorPanelZ.setVisibility(View.GONE);
                highlightSubTab(2131362638);
                break;
            case 2131362641:
                editorPanelU.startAnimation(fadeAnimation);
                editorPanelT.setVisibility(View.GONE);
                editorPanelU.setVisibility(View.VISIBLE);
                editorPanelV.setVisibility(View.GONE);
                editorPanelW.setVisibility(View.GONE);
                editorPanelX.setVisibility(View.GONE);
                editorPanelY.setVisibility(View.GONE);
                highlightTab(2131362641);
                break;
            case 2131362643:
                layoutB.startAnimation(fadeAnimation);
                layoutA.setVisibility(View.GONE);
                layoutB.setVisibility(View.VISIBLE);
                editorPanelZ.setVisibility(View.GONE);
                highlightSubTab(2131362643);
                break;
            case 2131362644:
                editorPanelX.startAnimation(fadeAnimation);
                editorPanelT.setVisibility(View.GONE);
                editorPanelU.setVisibility(View.GONE);
                editorPanelV.setVisibility(View.GONE);
                editorPanelW.setVisibility(View.GONE);
                editorPanelX.setVisibility(View.VISIBLE);
                editorPanelY.setVisibility(View.GONE);
                highlightTab(2131362644);
                break;
            case 2131362650: {
                // The child count is taken before copies are added. Copies are appended at the
                // end, so they are never visited and duplicated again in the same pass.
                int count = canvasLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = canvasLayout.getChildAt(i);
                    if (v instanceof StickerView) {
                        StickerView s = (StickerView) v;
                        if (s.getBorderVisbilty()) {
                            StickerView sticker = new StickerView(this);
                            sticker.setConfirmationbeforeDelete(true);
                            sticker.setStickerListener(this);
                            sticker.setDrawWithPath(true);
                            // The copy takes the original's sticker info. It gets a fresh
                            // generated id so it never collides with the original's id.
                            sticker.applyStickerInfo(s.getStickerInfo(true), true, false);
                            sticker.setId(View.generateViewId());
                            sticker.setViewSize(posterLayout.getWidth(), posterLayout.getHeight());
                            canvasLayout.addView(sticker);
                            // Borders are cleared before the copy's border is switched on, so the
                            // copy ends as the only bordered sticker.
                            clearBorderVisibility();
                            sticker.setBorderVisibility(true);
                        }
                    }
                }
                break;
            }
            case 2131362651: {
                // Same fixed-count loop for text stickers. Here the copy is added to the canvas
                // before it is sized and filled with the original's text info.
                int count2 = canvasLayout.getChildCount();
                for (int i = 0; i < count2; i++) {
                    View v = canvasLayout.getChildAt(i);
                    if (v instanceof BorderedStickerView) {
                        BorderedStickerView bs = (BorderedStickerView) v;
                        if (bs.getBorderVisibility()) {
                            BorderedStickerView bms = new BorderedStickerView(this);
                            bms.setConfirmationbeforeDelete(true);
                            canvasLayout.addView(bms);
                            bms.setViewSize(posterLayout.getWidth(), posterLayout.getHeight());
                            clearBorderVisibility();
                            bms.applyTextInfo(bs.getTextInfo(), false);
                            bms.setId(View.generateViewId());
                            bms.setTextChangeListener(this);
                            bms.setBorderVisibility(true);
                        }
                    }
                }
                break;
            }
            case 2131362652:
                try {
                    // A failed template load is printed and logged but not rethrown. The screen
                    // stays as it was.
                    loadTemplate();
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.logException(e, "Exception");
                }
                break;
            case 2131362656:
                editorPanelT.startAnimation(fadeAnimation);
                editorPanelT.setVisibility(View.VISIBLE);
                editorPanelU.setVisibility(View.GONE);
                editorPanelV.setVisibility(View.GONE);
                editorPanelW.setVisibility(View.GONE);
                editorPanelX.setVisibility(View.GONE);
                editorPanelY.setVisibility(View.GONE);
                highlightTab(2131362656);
                break;
            case 2131362679:
                editorPanelV.startAnimation(fadeAnimation);
                editorPanelT.setVisibility(View.GONE);
                editorPanelU.setVisibility(View.GONE);
                editorPanelV.setVisibility(View.VISIBLE);
                editorPanelW.setVisibility(View.GONE);
                editorPanelX.setVisibility(View.GONE);
                editorPanelY.setVisibility(View.GONE);
                highlightTab(2131362679);
                break;
            case 2131362682:
                editorPanelY.startAnimation(fadeAnimation);
                editorPanelT.setVisibility(View.GONE);
                editorPanelU.setVisibility(View.GONE);
                editorPanelV.setVisibility(View.GONE);
                editorPanelW.setVisibility(View.GONE);
                editorPanelX.setVisibility(View.GONE);
                editorPanelY.setVisibility(View.VISIBLE);
                highlightTab(2131362682);
                break;
            case 2131362689:
                hideGuideline();
                break;
            case 2131362691:
                setAlignment("C");
                break;
            case 2131362692:
                setAlignment("L");
                break;
            case 2131362693:
                setAlignment("R");
                break;
            case 2131362847:
                // Clears the background choice. The adapter selection, stored path, opacity bar
                // and background mask are reset together.
                backgroundAdapter.findAndSelect("");
                if (canvasPanelS.getVisibility() == View.VISIBLE) {
                    canvasPanelS.setVisibility(View.GONE);
                }
                this.backgroundPath = "";
                backgroundSeekBar.setVisibility(View.GONE);
                backgroundMaskFrame.setVisibility(View.GONE);
                break;
            case 2131363036:
                if (firstShapeInit) {
                    // Opacity is set to 255 on the first shape reset only. Later resets keep
                    // whatever the user chose.
                    shapeAlphaSeekBar.setProgress(255);
                    firstShapeInit = false;
                }
                shapeName = "shape_0";
                currentShapeKey = "";
                // Both mask frames get the same mask, so shape and background masking stay in
                // step.
                shapeMaskFrame.setMask(2131231384);
                backgroundMaskFrame.setMask(2131231384);
                shapeAdapter.findAndSelect("");
                emptyStateImage.setVisibility(View.VISIBLE);
                break;
            case 2131363091:
                editorPanelS.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.VISIBLE);
                // The texture row is shown again only when a texture is in use.
                if (isTexture) {
                    canvasPanelT.setVisibility(View.VISIBLE);
                }
                clearBorderVisibility();
                clearSelection();
                accessView.setVisibility(View.GONE);
                if (backgroundPanel.getVisibility() == View.VISIBLE) {
                    backgroundPanel.startAnimation(fadeOutAnimation);
                    backgroundPanel.setVisibility(View.GONE);
                }
                if (layoutTextPanel.getVisibility() == View.VISIBLE) {
                    layoutTextPanel.startAnimation(fadeOutAnimation);
                    layoutTextPanel.setVisibility(View.GONE);
                }
                // Toggles the panel. Opening hides the tool bar and marks this tool active.
                // Closing resets the active tool to 0 but leaves the tool bar hidden.
                if (layoutD.getVisibility() == View.GONE) {
                    layoutD.setVisibility(View.VISIBLE);
                    layoutD.startAnimation(fadeAnimation);
                    setActiveTool(2131363091);
                    if (toolsLayout.getVisibility() == View.VISIBLE) {
                        toolsLayout.setVisibility(View.GONE);
                    }
                } else {
                    layoutD.startAnimation(fadeOutAnimation);
                    layoutD.setVisibility(View.GONE);
                    setActiveTool(0);
                }
                if (colorPanel.getVisibility() == View.VISIBLE) {
                    colorPanel.startAnimation(fadeOutAnimation);
                    colorPanel.setVisibility(View.GONE);
                }
                if (layoutTextPanel.getVisibility() == View.VISIBLE) {
                    layoutTextPanel.startAnimation(fadeOutAnimation);
                    layoutTextPanel.setVisibility(View.GONE);
                }
                break;
            case 2131363093:
                editorPanelS.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.VISIBLE);
                clearSelection();
                clearBorderVisibility();
                // Toggles the color panel. Unlike the panel above, closing here also brings the
                // tool bar back. Either way, every other side panel is closed so only one shows at
                // a time.
                if (colorPanel.getVisibility() == View.GONE) {
                    colorPanel.setVisibility(View.VISIBLE);
                    colorPanel.startAnimation(fadeAnimation);
                    setActiveTool(2131363093);
                    if (toolsLayout.getVisibility() == View.VISIBLE) {
                        toolsLayout.setVisibility(View.GONE);
                    }
                } else {
                    colorPanel.startAnimation(fadeOutAnimation);
                    colorPanel.setVisibility(View.GONE);
                    setActiveTool(0);
                    if (toolsLayout.getVisibility() == View.GONE) {
                        toolsLayout.setVisibility(View.VISIBLE);
                    }
                }
                if (layoutD.getVisibility() == View.VISIBLE) {
                    layoutD.startAnimation(fadeOutAnimation);
                    layoutD.setVisibility(View.GONE);
                }
                if (backgroundPanel.getVisibility() == View.VISIBLE) {
                    backgroundPanel.startAnimation(fadeOutAnimation);
                    backgroundPanel.setVisibility(View.GONE);
                }
                if (accessView.getVisibility() == View.VISIBLE) {
                    accessView.startAnimation(fadeOutAnimation);
                    accessView.setVisibility(View.GONE);
                }
                if (layoutTextPanel.getVisibility() == View.VISIBLE) {
                    layoutTextPanel.startAnimation(fadeOutAnimation);
                    layoutTextPanel.setVisibility(View.GONE);
                }
                break;
            case 2131363162: {
                int childCount = canvasLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View v = canvasLayout.getChildAt(i);
                    if (v instanceof StickerView) {
                        // Runs for every StickerView on the canvas, bordered or not.
                        colorPicker.setColorSelected(false);
                        StickerView sticker = (StickerView) v;
                        // Only the bordered, selected sticker is reset: alpha 100, hue 1, color 0,
                        // "white" color type. The seek bars and picker are moved to the same
                        // values so the controls match the sticker.
                        if (sticker.getBorderVisbilty()) {
                            sticker.setAlphaProg(100);
                            sticker.setHueProg(1);
                            hueSeek.setProgress(1);
                            sticker.setColorType("white");
                            sticker.setColor(0);
                            colorPicker.setSelectedColor(0);
                            stickerAlphaSeekBar.setProgress(100);
                        }
                    }
                }
                break;
            }
            case 2131363326: {
                // Text background opacity is zeroed both on the seek bar and on each bordered text
                // sticker. The adapter selection is moved at the same time.
                bgAlphaSeek.setProgress(0);
                textBgAdapter.setSelection(500);
                int childBgAlphaCount = canvasLayout.getChildCount();
                for (int i = 0; i < childBgAlphaCount; i++) {
                    View v = canvasLayout.getChildAt(i);
                    if (v instanceof BorderedStickerView) {
                        BorderedStickerView bs = (BorderedStickerView) v;
                        if (bs.getBorderVisibility()) {
                            bs.setBgAlpha(0);
                        }
                    }
                }
                break;
            }
            case 2131363382:
                editorPanelS.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.VISIBLE);
                clearSelection();
                clearBorderVisibility();
                colorPanel.setVisibility(View.GONE);
                accessView.setVisibility(View.GONE);
                setActiveTool(2131363382);
                if (backgroundPanel.getVisibility() == View.VISIBLE) {
                    backgroundPanel.startAnimation(fadeOutAnimation);
                    backgroundPanel.setVisibility(View.GONE);
                }
                layoutD.setVisibility(View.GONE);
                // Opens the text-layout panel only if it is closed. A second tap leaves it open
                // instead of toggling it.
                if (layoutTextPanel.getVisibility() == View.GONE) {
                    layoutTextPanel.startAnimation(fadeAnimation);
                    layoutTextPanel.setVisibility(View.VISIBLE);
                }
                if (toolsLayout.getVisibility() == View.VISIBLE) {
                    toolsLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }
}
