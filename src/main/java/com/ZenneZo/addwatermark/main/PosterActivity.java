/*
 * Runs the watermark poster editor: a background bitmap under optional shape masks, plus
 * canvasLayout holding movable text stickers (BorderedStickerView) and image stickers
 * (StickerView). The selected element is whichever child shows its border, so most tools loop over
 * the children and act only on those with a visible border. saveWatermarkRecord writes a Template
 * row plus one row per child in child order, and SaveImageTask renders that record with
 * PosterRenderer and writes the image. Loading reverses this: PosterLoadTask reads the template,
 * applyBackground draws with mode "created", and ElementsLoadTask and StickerLoadTask rebuild the
 * children. onCreate sets posterWidth and posterHeight before initViews, which sizes views and
 * bitmaps from them.
 */
package com.ZenneZo.addwatermark.main;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Gravity;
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
import androidx.viewpager.widget.ViewPager;
import adapters.EditorPagerAdapter;
import adapters.FontAdapter;
import adapters.ResourceAdapter;
import app.sticker.ColorListener;
import app.sticker.StringCallback;
import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.create.GuidelineImageView;
import com.ZenneZo.addwatermark.create.MaskableFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import parcel.UriListParcel;
import java.util.HashMap;
import listeners.ClickListener;
import sticker.StickerView;
import app.ui2.BorderedStickerView;
import app.image.DeviceUtils;
import uz.shift.colorpicker.LineColorPicker;
import com.astuetz.PagerSlidingTabStrip;
import uz.shift.colorpicker.OnColorChangedListener;
import editor.ActivityListener;
import com.bumptech.glide.Glide;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ToggleButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.ImageUtils;
import app.image.ImageUtils2;
import app.image.PermissionHelper;
import adapters.RecyclerItemClickListener;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import image.callbacks.ColorConstants;
import app.image.MediaHelper;
import app.image.PermissionHelper.MediaType;
import storage.Template;
import storage.TemplateDatabaseHelper;
import app.ui2.TextStyle2;
import com.ZenneZo.addwatermark.galleryItemPicker.image.SelectImageActivity;
import com.ZenneZo.addwatermark.galleryItemPicker.video.SelectVideoActivity;
import com.msl.textmodule.TextActivity;
import java.util.ArrayList;
import java.util.Map;
import org.json.JSONObject;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;
import com.ZenneZo.addwatermark.video.AddWatermarkActivity;
import com.ZenneZo.addwatermark.video.AddWatermarkVideo;
import com.ZenneZo.addwatermark.video_service.VideoEncodeService;
import com.ZenneZo.addwatermark.video_service.WatermarkProcessingService;
import sticker.ComponentInfo;
import java.io.File;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.view.ViewGroup;
import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.Fragment;
import java.io.FileNotFoundException;
import java.io.IOException;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import colorpicker.ColorPickerDialog;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import androidx.activity.result.contract.ActivityResultContracts;
import app.ui2.WindowUtils;
import image.callbacks.BitmapCallback;
import touch.RepeatClickListener;
import android.graphics.Matrix;
import android.graphics.RectF;
import java.util.Collections;
import java.util.List;
import ads.AdManager;
import storage.PosterRenderer;
import org.json.JSONException;

public class PosterActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        View.OnDragListener, StickerView.StickerViewListener, BorderedStickerView.OnStickerTextChangeListener,
        StringCallback, ActivityListener, ClickListener, CropCallback {
    /**
     * Static reference to the live editor. onCreate sets it, and it is set again before the crop
     * and background screens are started. onDestroy clears it, and saveWatermarkRecord passes it
     * to MediaHelper as the context when storing a background file.
     */
    public static PosterActivity instance;
    /**
     * Carries the camera or gallery bitmap to CropActivityTwo through a static field rather than
     * an Intent extra; the two BitmapCallback handlers built in onCreate fill it just before
     * starting that screen.
     */
    public static Bitmap sharedBitmap;
    RelativeLayout fontPanel;
    int screenHeight;
    private TextView bodyText;
    RelativeLayout textColorPanel;
    String templateName;
    private TextView normalText;
    RelativeLayout shadowPanel;
    SeekBar opacitySeekBar;
    /**
     * Screen width in pixels, set in onCreate. The background, masks and tiled images are built as
     * posterWidth-by-posterWidth squares, and ElementsLoadTask scales stored element geometry by
     * posterWidth divided by the template's saved width.
     */
    float posterWidth;
    private TextView hintText;
    RelativeLayout opacityPanel;
    SeekBar shadowSeekBar;
    /**
     * Screen height less 105dp, set in onCreate; used with posterWidth to pick decode sample sizes
     * from the shorter side, and as the parent size handed to image stickers.
     */
    float posterHeight;
    private RelativeLayout editorRootLayout;
    RelativeLayout backgroundPanel;
    SeekBar bgAlphaSeek;
    ScrollView scrollView;
    private RelativeLayout colorPickerLayout;
    RelativeLayout borderPanel;
    ImageView backgroundImage;
    Button applyButton;
    private RelativeLayout canvasSubLayout;
    RelativeLayout gradientPanel;
    ImageView overlayImage;
    FrameLayout stickerFrame;
    private RelativeLayout footerLayout;
    RelativeLayout texturePanel;
    ImageView previewImage;
    private RelativeLayout contentLayout;
    RelativeLayout spacingPanel;
    ImageView emptyStateImage;
    private RelativeLayout colorPickerPanel;
    RelativeLayout textPanel;
    ImageView logoImage;
    RelativeLayout rotatePanel;
    GuidelineImageView guidelineView;
    RelativeLayout stylePanel;
    PagerSlidingTabStrip tabStrip;
    FontAdapter fontAdapter;
    RelativeLayout shapePanel;
    ResourceAdapter shapeAdapter;
    RelativeLayout maskPanel;
    RelativeLayout logoPanel;
    ResourceAdapter maskSetter;
    LinearLayout addTextButton;
    ResourceAdapter bgPicker;
    private FirebaseAnalytics analytics;
    LinearLayout addStickerButton;
    RecyclerView fontRecycler;
    LinearLayout addImageButton;
    RecyclerView colorRecycler;
    private ActivityResultLauncher imageLauncher;
    LinearLayout backgroundButton;
    private ActivityResultLauncher cameraLauncher;
    LinearLayout rightOverlayPanel;
    GradientDrawable.Orientation gradientOrientation;
    private ActivityResultLauncher backgroundLauncher;
    LinearLayout editButton;
    private ActivityResultLauncher stickerLauncher;
    LinearLayout duplicateButton;
    private ActivityResultLauncher logoLauncher;
    LinearLayout deleteButton;
    private ActivityResultLauncher shareLauncher;
    LinearLayout layerUpButton;
    LinearLayout layerDownButton;
    LinearLayout flipButton;
    SharedPreferences prefs;
    LinearLayout lockButton;
    EditorPagerAdapter pagerAdapter;
    public ColorListener controller;
    LinearLayout opacityButton;
    SharedPreferences.Editor prefsEditor;
    RelativeLayout canvasLayout;
    LinearLayout shadowButton;
    ImageButton undoButton;
    ImageButton alignLeftButton;
    RelativeLayout backgroundLayer;
    LinearLayout colorButton;
    ImageButton alignCenterButton;
    RelativeLayout bottomLayer;
    LinearLayout fontButton;
    ImageButton alignRightButton;
    SeekBar blurSeekBar;
    RelativeLayout cropPanel;
    SeekBar brightnessSeekBar;
    private Animation fadeAnimation;
    RelativeLayout filterPanel;
    SeekBar contrastSeekBar;
    private Animation fadeOutAnimation;
    SeekBar saturationSeekBar;
    private Bitmap cachedBitmap;
    RelativeLayout blurPanel;
    SeekBar hueSeekBar;
    RelativeLayout overlayPanel;
    SeekBar spacingSeekBar;
    SeekBar lineSpacingSeekBar;
    private int currentTabIndex;
    SeekBar rotationSeekBar;
    SeekBar sizeSeekBar;
    ProgressDialog progressDialog;
    private ViewPager stickerPager;
    SeekBar radiusSeekBar;
    private Typeface regularTypeface;
    RelativeLayout adjustPanel;
    SeekBar borderSeekBar;
    private Typeface boldTypeface;
    RelativeLayout effectPanel;
    SeekBar dashSeekBar;
    /**
     * Screen Y of scrollView's top, refreshed by setPosterBitmap and stickerScrollView;
     * stickerScrollView adds it to a child's canvas Y to get that child's position on screen.
     */
    float scaleFactor;
    /**
     * Holds both TextStyle2 and ComponentInfo entries keyed by their saved order. ElementsLoadTask
     * fills it, and ElementsLoadTask and StickerLoadTask compare its size with lastActionId to
     * decide when reloading has finished.
     */
    HashMap fontMap;
    RelativeLayout imageToolsPanel;
    private LineColorPicker colorPicker;
    RelativeLayout textToolsPanel;
    private LineColorPicker backgroundColorPicker;
    RelativeLayout alignPanel;
    MaskableFrameLayout maskFrame;
    private LineColorPicker textColorPicker;
    RelativeLayout sizePanel;
    MaskableFrameLayout leftFrameLayout;
    private LineColorPicker shadowColorPicker;
    RelativeLayout layerPanel;
    RelativeLayout layoutTextPanel;
    RelativeLayout colorPanel2;
    RelativeLayout framePanel;
    LinearLayout toolsLayout;
    RelativeLayout watermarkPanel;
    int screenWidth;
    private TextView titleText;
    boolean firstTextInit = true;
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    boolean firstShapeInit = true;
    int defaultTextSize = 80;
    SeekBar alignmentSeekBar = null;
    String ratio = "1:1";
    String templateFlag = "no";
    /**
     * Path of the user-picked background file. applyBackground empties it for built-in
     * backgrounds, colours, gradients and textures, and saveWatermarkRecord fills it when
     * aspectRatio is empty.
     */
    String backgroundPath = "";
    int[] gradientColors = null;
    /**
     * Resource key of the current built-in background or texture. Empty means none:
     * applyBackground then falls back to the bg_xt drawable, and saveOrSkipPoster counts the
     * background as plain.
     */
    String backgroundId = "";
    int backgroundType = 0;
    boolean isEdited = false;
    boolean isSaved = false;
    /**
     * The 30 swatches shared by the four LineColorPicker rows; onCreate parses them in this order,
     * so index 0 is #ffffff and index 5 is #000000.
     */
    String[] colorCodes = {"#ffffff", "#cccccc", "#999999", "#666666", "#333333", "#000000", "#ffee90", "#ffd700", "#daa520",
            "#b8860b", "#b8860b", "#ccff66", "#adff2f", "#00fa9a", "#00ff7f", "#00ff00", "#32cd32", "#3cb371",
            "#99cccc", "#66cccc", "#339999", "#669999", "#006666", "#336666", "#ffcccc", "#ff9999", "#ff6666",
            "#ff3333", "#ff0033", "#cc0033"};
    /**
     * Paper mode last given to saveAsPng ("white" or "transparent"), kept so the size dialog's
     * buttons can save again with the same mode.
     */
    String currentText = "";
    String fontPath = "";
    String stickerPath = "";
    /**
     * Drawable name of the mask applied to both mask frames. "shape_0" is the starting value, and
     * saveOrSkipPoster treats it as no shape.
     */
    String shapeName = "shape_0";
    String maskName = "";
    String textureName = "";
    String frameName = "";
    int stickerCount = 0;
    int textCount = 0;
    boolean showGuides = true;
    boolean snapEnabled = true;
    int textColor = Color.parseColor("#ffffff");
    int strokeColor = Color.parseColor("#ffffff");
    String typefaceName = "default";
    /**
     * "0" means a text sticker has no background drawable; otherwise it is one of
     * textBackgroundNames, such as "btxt7", whose number showItemSettings parses back into an
     * adapter position.
     */
    String backgroundDrawable = "0";
    /**
     * Text alignment code, "L", "C" or "R", as passed to setTextGravity and interpreted by
     * setAlignment.
     */
    String gravity = "C";
    int outlineColor = Color.parseColor("#000000");
    int textShadowColor = Color.parseColor("#000000");
    int shadowRadius = 0;
    int opacity = 100;
    int rotation = 0;
    int bgColor = 0;
    /**
     * Drawable names btxt0 to btxt24 for text sticker backgrounds. A list position equals the
     * number after "btxt", which showItemSettings relies on when it converts a stored name back
     * into a position.
     */
    String[] textBackgroundNames = {"btxt0", "btxt1", "btxt2", "btxt3", "btxt4", "btxt5", "btxt6", "btxt7", "btxt8", "btxt9", "btxt10",
            "btxt11", "btxt12", "btxt13", "btxt14", "btxt15", "btxt16", "btxt17", "btxt18", "btxt19", "btxt20",
            "btxt21", "btxt22", "btxt23", "btxt24"};
    RelativeLayout[] tabLayouts = new RelativeLayout[5];
    ImageView[] tabIcons = new ImageView[5];
    View selectedViewStack = null;
    /**
     * Ratio string from the background chooser. Empty means the background is a user image held
     * only in memory, which makes saveWatermarkRecord write the cached bitmap to a file and makes
     * executeSaveTask show a dialog instead of restoring a drawable.
     */
    String aspectRatio = "1:1";
    BackgroundTask backgroundTask = null;
    float rotationAngle = 0.0F;
    /**
     * Count of saved elements handled while reloading. ElementsLoadTask and StickerLoadTask each
     * add to it and compare it with fontMap's size to know when to dismiss progressDialog.
     */
    int lastActionId = -1;
    int outputSize = 640;
    /**
     * Parcel from the launching Intent. When it is non-null, resetPreview opens
     * AddWatermarkActivity instead of AddWatermarkVideo.
     */
    UriListParcel cropOptions = null;
    private float imageScaleX = 1.0F;
    private float imageScaleY = 1.0F;
    private Uri imageUri = null;
    /**
     * Progress of sizeSeekBar, which is the same bar as brightnessSeekBar. It is saved as the
     * template's seek value and PosterLoadTask puts it back on that bar.
     */
    private int jpegQuality = 90;
    /**
     * True while the background is a tiled texture; menu panel 0 then also shows canvasPanelT.
     */
    private boolean isTexture = false;
    private View[] tabViews = new View[6];
    private TextView[] tabTexts = new TextView[6];
    /**
     * Time of the last accepted tap, from SystemClock.elapsedRealtime. Debounced handlers ignore
     * taps that arrive less than 1000 ms after it.
     */
    private long lastClickTime = 0L;
    /**
     * Set only when the Application is an AddWatermarkApplication. While it is null, premium
     * checks fail and the interstitial ad step is skipped.
     */
    private AddWatermarkApplication app = null;
    /**
     * Handed to PermissionHelper.showPermissionDialog and set to true after the first dialog, so
     * later dialogs know a request was already made.
     */
    private boolean permissionRequested = false;

    /**
     * Closes the text tools panel, then re-runs stickerScrollView for selectedView once the hide
     * has been laid out, and brings back the main tool row if it was hidden.
     */
    private void hideStickerPanel() {
        layoutTextPanel.startAnimation(this.fadeOutAnimation);
        layoutTextPanel.setVisibility(View.GONE);

        // Force layout update
        layoutTextPanel.requestLayout();
        layoutTextPanel.postInvalidate();

        // Posted so stickerScrollView measures the panel and element positions after the panel has
        // gone.
        layoutTextPanel.post(new Runnable() {
            @Override
            public void run() {
                stickerScrollView(selectedView);
            }
        });

        if (toolsLayout.getVisibility() == View.GONE)
            toolsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the tools for the element a touch ended on. A BorderedStickerView gets the text panel
     * and an image StickerView gets colorPanel2, each only if that panel was closed. Opening a
     * panel hides toolsLayout and lets stickerScrollView move the canvas so the element stays
     * above the panel; the guideline view is hidden at the end.
     */
    private void showPanelForView(final View view) {
        // selectedViewStack is only read here. While it differs from selectedView, the right
        // overlay and text panel are made visible.
        if (selectedViewStack != selectedView) {
            rightOverlayPanel.setVisibility(View.VISIBLE);
            textPanel.setVisibility(View.VISIBLE);
        }

        if (view instanceof BorderedStickerView) {
            if (layoutTextPanel.getVisibility() == View.GONE) {
                setActiveTool(R.id.add_sticker_text);

                layoutTextPanel.setVisibility(View.VISIBLE);
                layoutTextPanel.startAnimation(fadeAnimation);

                // Runs after the panel is shown and laid out, so the panel position used by
                // stickerScrollView is final.
                layoutTextPanel.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerScrollView(view);
                    }
                });

                if (toolsLayout.getVisibility() == View.VISIBLE)
                    toolsLayout.setVisibility(View.GONE);

                // Re-applies the stored alignment so the align buttons match the text's gravity.
                setAlignment(gravity);
            }

            // currentTabIndex holds the text opacity last set on activeSeekBar; 0 leaves the bar
            // untouched.
            int tabIndex = currentTabIndex;
            if (tabIndex != 0) {
                activeSeekBar.setProgress(tabIndex);
            }
        }

        if (view instanceof StickerView) {
            // Result is not used here
            ((StickerView) view).getColorType();

            if (colorPanel2.getVisibility() == View.GONE) {
                setActiveTool(R.id.add_sticker_picture);

                colorPanel2.setVisibility(View.VISIBLE);
                colorPanel2.startAnimation(fadeAnimation);

                colorPanel2.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerScrollView(view);
                    }
                });

                if (toolsLayout.getVisibility() == View.VISIBLE)
                    toolsLayout.setVisibility(View.GONE);
            }
        }

        if (guidelineView.getVisibility() == View.VISIBLE) {
            guidelineView.setVisibility(View.GONE);
        }
    }


    /**
     * Sets up the sticker catalogue pager and its tab strip. onClick calls it on the first tap of
     * menu panel 1 only (firstTextureInit), so the pager is built on first use rather than in
     * onCreate.
     */
    private void initDefaults() {
        this.tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        this.stickerPager = (ViewPager) findViewById(R.id.filter_tabs_container);

        pagerAdapter = new EditorPagerAdapter(this, getSupportFragmentManager());
        stickerPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(stickerPager);
        tabStrip.setTypeface(regularTypeface, Typeface.NORMAL);
        tabStrip.setTextSize(DeviceUtils.dpToPx(this, 10.0F));

        this.stickerPager.setCurrentItem(0);
        stickerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
            }
        });
    }

    /**
     * Sets a flat background colour on each selected text sticker. When the background alpha bar
     * is at 0 it is raised to 127, about half of 255, so the colour shows. backgroundDrawable goes
     * back to "0" because a colour replaces any drawable.
     */
    private void applyBackgroundColor(int i) {
        int childCount = canvasLayout.getChildCount();
        for (int i2 = 0; i2 < childCount; i2++) {
            View childAt = canvasLayout.getChildAt(i2);
            if (childAt instanceof BorderedStickerView) {
                BorderedStickerView borderedStickerView = (BorderedStickerView) childAt;
                if (borderedStickerView.getBorderVisibility()) {
                    if (bgAlphaSeek.getProgress() == 0) {
                        bgAlphaSeek.setProgress(127);
                    }
                    borderedStickerView.setBgAlpha(bgAlphaSeek.getProgress());
                    borderedStickerView.setBgColor(i);
                    bgColor = i;
                    backgroundDrawable = "0";
                }
            }
        }
    }
    RelativeLayout editorPanelA;
    private TextView titleTextA;
    RelativeLayout editorPanelB;
    private TextView bodyTextB;
    RelativeLayout editorPanelC;
    RelativeLayout editorPanelD;
    SeekBar bgImageSeekBar;
    RelativeLayout editorPanelE;
    SeekBar bgImageAlphaSeekBar;
    RelativeLayout editorPanelF;
    RelativeLayout editorPanelG;
    FrameLayout previewFrame;
    RelativeLayout editorPanelH;
    ImageView colorPreview;
    RelativeLayout editorPanelI;
    RelativeLayout editorPanelJ;
    ImageView tiledOverlayImage;
    RelativeLayout editorPanelK;
    RelativeLayout editorPanelL;
    RelativeLayout cameraLayout;
    RelativeLayout galleryLayout;
    RelativeLayout layoutActions;
    ResourceAdapter resourceAdapter;
    LinearLayout editorPanelO;
    ResourceAdapter backgroundAdapter;
    LinearLayout editorPanelP;
    LinearLayout editorPanelQ;
    private ActivityResultLauncher cameraPermissionLauncher;
    LinearLayout editorPanelR;
    private ActivityResultLauncher galleryPermissionLauncher;
    LinearLayout editorPanelS;
    LinearLayout editorPanelT;
    LinearLayout editorPanelU;
    LinearLayout editorPanelV;
    LinearLayout editorPanelW;
    LinearLayout editorPanelX;
    LinearLayout editorPanelY;
    LinearLayout editorPanelZ;
    LinearLayout linearPanelA;
    LinearLayout linearPanelB;
    RelativeLayout layoutC;
    ViewGroup optionsPanel;
    ViewGroup layoutD;
    LinearLayout linearPanelD;
    SeekBar alphaSeek;
    private Animation showAnimation;
    private Animation hideAnimation;
    SeekBar transparencySeekBar;
    private Bitmap selectedBitmap;
    RelativeLayout layoutI;
    RelativeLayout layoutJ;
    SeekBar blurSeekBar2;
    SeekBar heightSeekBar;
    RelativeLayout layoutO;
    SeekBar alphaSeekBar3;
    RelativeLayout layoutP;
    SeekBar curveSeekBar;
    RelativeLayout layoutR;
    RelativeLayout layoutS;
    private LineColorPicker stickerColorPicker;
    RelativeLayout layoutT;
    RelativeLayout layoutU;
    RelativeLayout layoutV;
    RelativeLayout layoutW;
    RelativeLayout layoutX;
    RelativeLayout layoutY;
    RelativeLayout layoutZ;
    private TextView labelStroke;
    /**
     * Text opacity bar. Its progress goes to setTextAlpha on the selected texts and is mirrored in
     * currentTabIndex.
     */
    SeekBar activeSeekBar = null;
    String currentShapeKey = "";
    String currentValue = "";
    int stickerColor = Color.parseColor("#ffffff");
    int fillColor = Color.parseColor("#000000");
    RelativeLayout[] menuPanels = new RelativeLayout[5];
    ImageView[] optionIcons = new ImageView[5];
    TextView[] optionLabels = new TextView[5];
    /**
     * Computed in stickerScrollView as scrollView's screen top minus 50dp. Overlaps smaller than
     * it move the scroll view up; larger ones shrink its height.
     */
    private float canvasScale = 1.0F;
    private int currentSize = 90;
    private TextView[] tabLabels = new TextView[6];

    /**
     * Binds the editor's controls, sets seek bar ranges and starting positions, wires click
     * listeners, and builds the font grid, the text background list, the permission-guarded camera
     * and gallery buttons and the preview controller. It reads posterWidth and posterHeight, so
     * onCreate must set them first. Several fields are bound as aliases of one SeekBar, so a
     * change through one name changes the others.
     */
    private void initViews() {
        lastClickTime = SystemClock.elapsedRealtime();
        previewFrame = (FrameLayout) findViewById(R.id.poster_previewFrame);
        (applyButton = (Button) findViewById(R.id.poster_applyButton)).setOnClickListener(this);
        layoutS = (RelativeLayout) findViewById(R.id.poster_layoutS);
        regularTypeface = ScreenUtils.getTypeface(this);
        emptyStateImage = (ImageView) findViewById(R.id.poster_emptyStateImage);
        layoutR = (RelativeLayout) findViewById(R.id.poster_layoutR);
        colorPreview = (ImageView) findViewById(R.id.poster_colorPreview);
        layoutR.setOnClickListener(this);
        layoutJ = (RelativeLayout) findViewById(R.id.poster_layoutJ);
        layoutO = (RelativeLayout) findViewById(R.id.poster_layoutO);
        backgroundImage = (ImageView) findViewById(R.id.poster_backgroundImage);
        canvasLayout = (RelativeLayout) findViewById(R.id.poster_canvasLayout);
        (bodyText = (TextView) findViewById(R.id.poster_bodyText)).setSelected(true);
        menuPanels[0] = (RelativeLayout) findViewById(R.id.poster_menuPanels_0);
        menuPanels[1] = (RelativeLayout) findViewById(R.id.poster_menuPanels_1);
        menuPanels[2] = (RelativeLayout) findViewById(R.id.poster_menuPanels_2);
        menuPanels[3] = (RelativeLayout) findViewById(R.id.poster_menuPanels_3);
        menuPanels[4] = (RelativeLayout) findViewById(R.id.poster_menuPanels_4);
        optionIcons[0] = (ImageView) findViewById(R.id.poster_optionIcons_0);
        optionIcons[1] = (ImageView) findViewById(R.id.poster_optionIcons_1);
        optionIcons[2] = (ImageView) findViewById(R.id.poster_optionIcons_2);
        optionIcons[3] = (ImageView) findViewById(R.id.poster_optionIcons_3);
        optionIcons[4] = (ImageView) findViewById(R.id.poster_optionIcons_4);
        optionLabels[0] = (TextView) findViewById(R.id.poster_optionLabels_0);
        optionLabels[1] = (TextView) findViewById(R.id.poster_optionLabels_1);
        optionLabels[2] = (TextView) findViewById(R.id.poster_optionLabels_2);
        optionLabels[3] = (TextView) findViewById(R.id.poster_optionLabels_3);
        optionLabels[4] = (TextView) findViewById(R.id.poster_optionLabels_4);
        layoutP = (RelativeLayout) findViewById(R.id.poster_layoutP);
        optionsPanel = (LinearLayout) findViewById(R.id.poster_optionsPanel);
        editorPanelK = (RelativeLayout) findViewById(R.id.poster_editorPanelK);
        editorPanelL = (RelativeLayout) findViewById(R.id.poster_editorPanelL);
        cameraLayout = (RelativeLayout) findViewById(R.id.poster_cameraLayout);
        galleryLayout = (RelativeLayout) findViewById(R.id.poster_galleryLayout);
        layoutT = (RelativeLayout) findViewById(R.id.poster_layoutT);
        linearPanelD = (LinearLayout) findViewById(R.id.poster_linearPanelD);
        editorPanelS = (LinearLayout) findViewById(R.id.poster_editorPanelS);
        // One SeekBar under two names. Its progress is the brightness passed to the texture tiling
        // helpers, and onProgressChanged also stores it as jpegQuality.
        brightnessSeekBar = sizeSeekBar = (SeekBar) findViewById(R.id.poster_sizeSeekBar);
        // Three names for one bar that sets backgroundImage's alpha. saveWatermarkRecord stores it
        // as the overlay blur, and saveOrSkipPoster compares it with 250.
        alphaSeekBar2 = shapeAlphaSeekBar = transparencySeekBar = (SeekBar) findViewById(R.id.poster_transparencySeekBar);
        // stickerAlphaSeekBar and alphaSeek are one bar: the opacity of the selected image
        // sticker.
        stickerAlphaSeekBar = alphaSeek = (SeekBar) findViewById(R.id.poster_alphaSeek);
        // hueSeek and hueSeekBar are one bar: the hue of the selected image sticker.
        hueSeek = hueSeekBar = (SeekBar) findViewById(R.id.poster_hueSeekBar);
        blurSeekBar = (SeekBar) findViewById(R.id.poster_blurSeekBar);
        blurSeekBar2 = (SeekBar) findViewById(R.id.poster_blurSeekBar2);
        heightSeekBar = (SeekBar) findViewById(R.id.poster_heightSeekBar);
        spacingSeekBar = (SeekBar) findViewById(R.id.poster_spacingSeekBar);
        radiusSeekBar = (SeekBar) findViewById(R.id.poster_radiusSeekBar);
        dashSeekBar = (SeekBar) findViewById(R.id.poster_dashSeekBar);
        alphaSeekBar3 = (SeekBar) findViewById(R.id.poster_alphaSeekBar3);
        curveSeekBar = (SeekBar) findViewById(R.id.poster_curveSeekBar);
        previewImage = (ImageView) findViewById(R.id.poster_previewImage);
        layoutY = (RelativeLayout) findViewById(R.id.poster_layoutY);
        layoutZ = (RelativeLayout) findViewById(R.id.poster_layoutZ);
        editorPanelA = (RelativeLayout) findViewById(R.id.poster_editorPanelA);
        editorPanelE = (RelativeLayout) findViewById(R.id.poster_editorPanelE);
        editorPanelB = (RelativeLayout) findViewById(R.id.poster_editorPanelB);
        editorPanelC = (RelativeLayout) findViewById(R.id.poster_editorPanelC);
        editorPanelD = (RelativeLayout) findViewById(R.id.poster_editorPanelD);
        editorPanelF = (RelativeLayout) findViewById(R.id.poster_editorPanelF);
        // Listeners are attached before the starting positions below are set, so each setProgress
        // call runs onProgressChanged. The rotation handlers only touch children whose border is
        // showing.
        alphaSeek.setOnSeekBarChangeListener(this);
        hueSeekBar.setOnSeekBarChangeListener(this);
        blurSeekBar.setOnSeekBarChangeListener(this);
        blurSeekBar2.setOnSeekBarChangeListener(this);
        heightSeekBar.setOnSeekBarChangeListener(this);
        spacingSeekBar.setOnSeekBarChangeListener(this);
        radiusSeekBar.setOnSeekBarChangeListener(this);
        dashSeekBar.setOnSeekBarChangeListener(this);
        alphaSeekBar3.setOnSeekBarChangeListener(this);
        curveSeekBar.setOnSeekBarChangeListener(this);
        sizeSeekBar.setOnSeekBarChangeListener(this);
        transparencySeekBar.setOnSeekBarChangeListener(this);
        // bgAlphaSeek and bgImageAlphaSeekBar are one bar: the text background alpha, 0 to 255.
        bgAlphaSeek = bgImageAlphaSeekBar = (SeekBar) findViewById(R.id.poster_bgImageAlphaSeekBar);
        // alphaSeekBar and bgImageSeekBar are one bar: the text shadow strength, written through
        // setTextShadowProg.
        alphaSeekBar = bgImageSeekBar = (SeekBar) findViewById(R.id.poster_bgImageSeekBar);
        bgImageAlphaSeekBar.setOnSeekBarChangeListener(this);
        bgImageSeekBar.setOnSeekBarChangeListener(this);
        // The starting positions are the neutral values that onProgressChanged snaps to. 45 on the
        // first two rotation axes, 180 on the third and 250 on the curve bar all mean no rotation
        // or curve, because each handler applies the distance from that value.
        blurSeekBar.setProgress(45);
        blurSeekBar2.setProgress(45);
        heightSeekBar.setProgress(180);
        spacingSeekBar.setProgress(10);
        radiusSeekBar.setProgress(45);
        dashSeekBar.setProgress(45);
        alphaSeekBar3.setProgress(180);
        curveSeekBar.setProgress(250);
        bgImageSeekBar.setProgress(0);
        bgImageAlphaSeekBar.setProgress(0);
        // backgroundSeekBar and opacitySeekBar are one bar. It sets previewImage's alpha, the
        // overlay image drawn over the background.
        backgroundSeekBar = opacitySeekBar = (SeekBar) findViewById(R.id.poster_opacitySeekBar);
        toolsLayout = (LinearLayout) findViewById(R.id.poster_toolsLayout);
        // Read the drawable's bounds first to pick a sample size for the poster.
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.poster_icon_a, boundsOptions);
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        int targetSize = (int) Math.min(posterWidth, posterHeight);
        // The bounds pass fills outWidth and outHeight without allocating pixels.
        // calculateInSampleSize then picks a sample size for the shorter poster side, and the
        // second decode uses it with inScaled off so density scaling does not enlarge the result
        // again.
        decodeOptions.inSampleSize = ImageUtils2.calculateInSampleSize(boundsOptions.outWidth, boundsOptions.outHeight, targetSize);
        boundsOptions.inJustDecodeBounds = false;
        decodeOptions.inScaled = false;
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.poster_icon_a, decodeOptions);
            previewImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(e, "Exception");
        }
        opacitySeekBar.setMax(255);
        // The listener is attached only after this value is set, so the starting alpha of 80 out
        // of 255 is applied by hand on the next line. The 0 to 255 range feeds setImageAlpha
        // directly.
        opacitySeekBar.setProgress(80);
        previewImage.setImageAlpha(opacitySeekBar.getProgress());
        opacitySeekBar.setOnSeekBarChangeListener(this);
        // The size bar spans 0 to 70% of posterWidth and starts at half of that: for posterWidth
        // 1080, the maximum is 756 and the start 378. Its listener is already attached, so
        // setProgress also sets jpegQuality to 378 and calls applyTiledTexture, which returns at
        // once while backgroundId is still empty.
        int maxSize = (int) (posterWidth * 0.7);
        int initialSize = (int) (maxSize * 0.5);
        sizeSeekBar.setMax(maxSize);
        sizeSeekBar.setProgress(initialSize);
        currentSize = initialSize;
        // The background image starts fully transparent, matching transparencySeekBar at 0. The
        // first background choice in onActivityResult, or the first shape pick, raises the bar to
        // 255 (firstShapeInit).
        transparencySeekBar.setMax(255);
        transparencySeekBar.setProgress(0);
        spacingSeekBar.setMax(10);
        backgroundImage.setAlpha(0.0F);
        editorPanelO = (LinearLayout) findViewById(R.id.poster_editorPanelO);
        editorPanelQ = (LinearLayout) findViewById(R.id.poster_editorPanelQ);
        editorPanelP = (LinearLayout) findViewById(R.id.poster_editorPanelP);
        editorPanelO.setOnClickListener(this);
        editorPanelQ.setOnClickListener(this);
        editorPanelP.setOnClickListener(this);
        editorPanelR = (LinearLayout) findViewById(R.id.poster_editorPanelR);
        (layoutActions = (RelativeLayout) findViewById(R.id.poster_layoutActions)).setOnClickListener(this);
        // menuPanels must already be bound, as done above, because this sets a listener on each of
        // the five.
        setLayoutClickListeners();
        alignCenterButton = (ImageButton) findViewById(R.id.poster_alignCenterButton);
        alignRightButton = (ImageButton) findViewById(R.id.poster_alignRightButton);
        alignLeftButton = (ImageButton) findViewById(R.id.poster_alignLeftButton);
        alignCenterButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);
        alignLeftButton.setOnClickListener(this);
        layoutJ.setOnClickListener(this);
        editorPanelJ = (RelativeLayout) findViewById(R.id.poster_editorPanelJ);
        layoutW = (RelativeLayout) findViewById(R.id.poster_layoutW);
        layoutX = (RelativeLayout) findViewById(R.id.poster_layoutX);
        // The same Animation objects are reused for every panel's fade in and fade out.
        fadeAnimation = showAnimation = ScreenUtils.getFadeInAnimation(this);
        fadeOutAnimation = hideAnimation = ScreenUtils.getFadeOutAnimation(this);
        // Empty listeners keep taps from falling through to the views below.
        editorPanelJ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });
        editorPanelL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });
        layoutW.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });
        linearPanelD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });
        layoutP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });
        layoutX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });
        editorPanelS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });
        // Consumes every touch so gestures on this panel never reach the canvas below it.
        editorPanelK.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        // Tapping the options panel closes it and restores the apply button, action row and tool
        // row.
        optionsPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PosterActivity activity = PosterActivity.this;
                activity.optionsPanel.startAnimation(activity.hideAnimation);
                PosterActivity.this.optionsPanel.setVisibility(View.GONE);
                PosterActivity.this.applyButton.setVisibility(View.VISIBLE);
                PosterActivity.this.layoutActions.setVisibility(View.VISIBLE);
                PosterActivity.this.setActiveTool(0);
                if (PosterActivity.this.toolsLayout.getVisibility() == View.GONE) {
                    PosterActivity.this.toolsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        editorPanelT = (LinearLayout) findViewById(R.id.poster_editorPanelT);
        editorPanelU = (LinearLayout) findViewById(R.id.poster_editorPanelU);
        editorPanelV = (LinearLayout) findViewById(R.id.poster_editorPanelV);
        editorPanelW = (LinearLayout) findViewById(R.id.poster_editorPanelW);
        editorPanelX = (LinearLayout) findViewById(R.id.poster_editorPanelX);
        editorPanelY = (LinearLayout) findViewById(R.id.poster_editorPanelY);
        tabViews[0] = findViewById(R.id.poster_tabViews_0);
        tabViews[1] = findViewById(R.id.poster_tabViews_1);
        tabViews[2] = findViewById(R.id.poster_tabViews_2);
        tabViews[3] = findViewById(R.id.poster_tabViews_3);
        tabViews[4] = findViewById(R.id.poster_tabViews_4);
        tabViews[5] = findViewById(R.id.poster_tabViews_5);
        tabLabels[0] = (TextView) findViewById(R.id.poster_tabLabels_0);
        tabLabels[1] = (TextView) findViewById(R.id.poster_tabLabels_1);
        tabLabels[2] = (TextView) findViewById(R.id.poster_tabLabels_2);
        tabLabels[3] = (TextView) findViewById(R.id.poster_tabLabels_3);
        tabLabels[4] = (TextView) findViewById(R.id.poster_tabLabels_4);
        tabLabels[5] = (TextView) findViewById(R.id.poster_tabLabels_5);
        // Starts with the first tab highlighted; tabViews and tabLabels are matched by index in
        // highlightTab.
        highlightTab(R.id.poster_tabViews_0);
        (activeSeekBar = (SeekBar) findViewById(R.id.poster_activeSeekBar)).setOnSeekBarChangeListener(this);
        // Text opacity starts at 100; this runs the listener, which applies it to any text showing
        // its border.
        activeSeekBar.setProgress(100);
        textColorPicker = (LineColorPicker) findViewById(R.id.poster_textColorPicker);
        colorPicker = stickerColorPicker = (LineColorPicker) findViewById(R.id.poster_stickerColorPicker);
        shadowColorPicker = (LineColorPicker) findViewById(R.id.poster_shadowColorPicker);
        backgroundColorPicker = (LineColorPicker) findViewById(R.id.poster_backgroundColorPicker);
        layoutU = (RelativeLayout) findViewById(R.id.poster_layoutU);
        layoutV = (RelativeLayout) findViewById(R.id.poster_layoutV);
        titleTextA = (TextView) findViewById(R.id.poster_titleTextA);
        labelStroke = (TextView) findViewById(R.id.poster_labelStroke);
        bodyTextB = (TextView) findViewById(R.id.poster_bodyTextB);
        fontAdapter = new FontAdapter(this, getResources().getStringArray(R.array.font_names));
        GridView gridView = (GridView) findViewById(R.id.poster_gridView);
        gridView.setAdapter(fontAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Applies the tapped font to the selected texts and marks that grid position as
                // chosen.
                String selectedFont = (String) PosterActivity.this.fontAdapter.getItem(position);
                PosterActivity.this.applyFontToBorders(selectedFont);
                PosterActivity.this.fontAdapter.setSelectedPosition(position);
            }
        });
        // bgPicker, textBgAdapter and backgroundAdapter are one adapter over textBackgroundNames,
        // so a tapped position maps straight to a name in that array.
        bgPicker = textBgAdapter = backgroundAdapter = new ResourceAdapter(this, textBackgroundNames, false);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.poster_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(backgroundAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PosterActivity activity = PosterActivity.this;
                activity.applyBackgroundToBorders(activity.textBackgroundNames[position]);
                PosterActivity.this.backgroundAdapter.setSelected(position);
            }
        }));
        editorPanelG = (RelativeLayout) findViewById(R.id.btnImages);
        editorPanelH = (RelativeLayout) findViewById(R.id.btnFrame);
        editorPanelI = (RelativeLayout) findViewById(R.id.btnText);
        linearPanelA = (LinearLayout) findViewById(R.id.poster_linearPanelA);
        linearPanelB = (LinearLayout) findViewById(R.id.poster_linearPanelB);
        editorPanelZ = (LinearLayout) findViewById(R.id.poster_editorPanelZ);
        editorPanelG.setOnClickListener(this);
        editorPanelH.setOnClickListener(this);
        editorPanelI.setOnClickListener(this);
        ((TextView) findViewById(R.id.poster_view)).setTypeface(regularTypeface);
        labelStroke.setTypeface(regularTypeface);
        titleTextA.setTypeface(regularTypeface);
        bodyTextB.setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.poster_titleTextA)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.poster_view_)).setTypeface(regularTypeface);
        ((RelativeLayout) findViewById(R.id.poster_view__)).setOnClickListener(this);
        // Debounced. With camera permission it opens the camera; when a rationale is due it shows
        // PermissionHelper's dialog through cameraPermissionLauncher; otherwise it requests
        // directly. That launcher's callback, requestCameraPermission, checks again and opens the
        // camera once granted.
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignore repeated taps within one second.
                if (SystemClock.elapsedRealtime() - PosterActivity.this.lastClickTime < 1000L) {
                    return;
                }
                PosterActivity.this.lastClickTime = SystemClock.elapsedRealtime();
                PosterActivity activity = PosterActivity.this;
                PermissionHelper.MediaType mediaType = PermissionHelper.MediaType.CAMERA;
                if (PermissionHelper.hasPermission(activity, mediaType)) {
                    PosterActivity.this.openCamera();
                } else if (PermissionHelper.shouldShowRationale(PosterActivity.this, mediaType)) {
                    AppCompatActivity compatActivity = PosterActivity.this;
                    PermissionHelper.showPermissionDialog(compatActivity, compatActivity.getResources().getString(R.string.permission_required_text),
                            PosterActivity.this.permissionRequested, mediaType, PosterActivity.this.cameraPermissionLauncher);
                    PosterActivity.this.permissionRequested = true;
                } else {
                    PermissionHelper.requestPermission(PosterActivity.this.cameraPermissionLauncher, mediaType);
                }
            }
        });
        // Same flow as the camera button for image permission, through cameraPermissionLauncher2,
        // whose callback requestGalleryPermission opens the gallery once granted.
        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignore repeated taps within one second.
                if (SystemClock.elapsedRealtime() - PosterActivity.this.lastClickTime < 1000L) {
                    return;
                }
                PosterActivity.this.lastClickTime = SystemClock.elapsedRealtime();
                PosterActivity activity = PosterActivity.this;
                PermissionHelper.MediaType mediaType = PermissionHelper.MediaType.IMAGE;
                if (PermissionHelper.hasPermission(activity, mediaType)) {
                    PosterActivity.this.openGallery();
                } else if (PermissionHelper.shouldShowRationale(PosterActivity.this, mediaType)) {
                    AppCompatActivity compatActivity = PosterActivity.this;
                    PermissionHelper.showPermissionDialog(compatActivity, compatActivity.getResources().getString(R.string.permission_required_text),
                            PosterActivity.this.permissionRequested, mediaType, PosterActivity.this.cameraPermissionLauncher2);
                    PosterActivity.this.permissionRequested = true;
                } else {
                    PermissionHelper.requestPermission(PosterActivity.this.cameraPermissionLauncher2, mediaType);
                }
            }
        });
        // The tiled overlay is a posterWidth square so it covers the square poster; the toggle
        // below shows or hides it and swaps its own background.
        ImageView overlayView = tiledOverlayImage = (ImageView) findViewById(R.id.poster_tiledOverlayImage);
        float width = posterWidth;
        overlayView.setImageBitmap(ImageUtils.getTiledBitmap(this, R.drawable.tiled_overlay, (int) width, (int) width, true));
        final ToggleButton toggleButton = (ToggleButton) findViewById(R.id.poster_toggleButton);
        toggleButton.setBackgroundResource(R.drawable.overlay_toggle_off);
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toggleButton.isChecked()) {
                    PosterActivity.this.tiledOverlayImage.setVisibility(View.VISIBLE);
                    toggleButton.setBackgroundResource(R.drawable.overlay_toggle_on);
                } else {
                    PosterActivity.this.tiledOverlayImage.setVisibility(View.GONE);
                    toggleButton.setBackgroundResource(R.drawable.overlay_toggle_off);
                }
            }
        });
        (this.controller = new ColorListener()).attach(canvasLayout, applyButton, previewFrame);
        // The colour controller is attached to the canvas, the apply button and the preview frame,
        // then shown in fragmentContainer2; the apply button later enables it when it opens
        // previewFrame.
        showFragment(this.controller);
    }

    /**
     * Applies one colour to whatever is selected. Text stickers get it as text colour, mirrored in
     * fillColor and textColor; image stickers are switched to a flat colour by resetting hue to 1
     * and colour type to "white" before setColor. Both the text and the image colour rows, and
     * both full palettes, route here.
     */
    private void applyColorToStickers(int color) {
        int childCount = canvasLayout.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = canvasLayout.getChildAt(index);
            if (childAt instanceof BorderedStickerView) {
                BorderedStickerView textSticker = (BorderedStickerView) childAt;
                if (textSticker.getBorderVisibility()) {
                    textSticker.setTextColor(color);
                    this.fillColor = color;
                    textColor = color;
                    textColorPicker.setSelectedColor(color);
                }
            }
            if (childAt instanceof StickerView) {
                StickerView stickerView = (StickerView) childAt;
                if (stickerView.getBorderVisbilty()) {
                    stickerView.setHueProg(1);
                    hueSeekBar.setProgress(1);
                    stickerView.setColorType("white");
                    stickerView.setColor(color);
                    stickerColor = color;
                    stickerColorPicker.setSelectedColor(color);
                }
            }
        }
    }
    RelativeLayout canvasPanelO;
    RelativeLayout canvasPanelP;
    RelativeLayout canvasPanelS;
    LinearLayout bottomToolbar;
    private RelativeLayout colorPanel;
    private RelativeLayout bottomBar;
    private TextView firstTabText;
    FrameLayout frameContainer;
    String backgroundColorHex, currentImagePath = "";
    SeekBar alphaSeekBar;
    SeekBar alphaSeekBar2;
    String fillType = "no";
    String hexColor = "";
    String gradientType = "";
    int gradientRadius = 0;
    String videoPath = "";
    int selectedPosition = 0;
    int textColor2 = Color.parseColor("#ffffff");
    int shadowColor = Color.parseColor("#000000");
    int shadowProgress = 0, textAlpha = 100, backgroundAlpha = 0;
    String fontName = "default";
    View selectedView2 = null;
    SaveImageTask loadTask = null;
    float targetSize = 0.0F;
    int pendingTemplateIndex = 0;
    int selectedIndex = -1;
    int maxSize = 640;
    int selectedIndex2;
    View targetView;
    RecyclerView shapeRecycler;
    int currentTemplateId;
    MaskableFrameLayout maskFrameFour;

    private AppPreferencesStore helper;
    private ActivityResultLauncher cameraPermissionLauncher2;
    private ActivityResultLauncher audioPermissionLauncher;
    private ActivityResultLauncher locationPermissionLauncher;


    /**
     * Writes the current design as one Template row, then its children, and returns the new row
     * id, or -1 if anything throws. The first argument is stored as the template type ("USER" from
     * resetPreview, "SAVEPICTURE" from SaveImageTask). The second, the paper mode, keeps the
     * background alpha unless it is "transparent", which stores 0. The helper is closed in finally
     * whether or not saving worked.
     */
    private long saveWatermarkRecord(String pngOutputPath, String paper) {
        TemplateDatabaseHelper db = null;
        long id = -1L;
        try {

            // An empty aspectRatio means the background is a user image held only in memory, so it
            // is written to app storage first and that file's path is what gets stored.
            if (aspectRatio.equals("")) {
                String filename_png = "bg_" + System.currentTimeMillis() + ".png";

                backgroundPath = MediaHelper.saveImageToAppStorage(instance, cachedBitmap, filename_png, "backgrounds", new ErrorLogger());
            }

            Template info = new Template();
            info.setThumbUri("");
            info.setFrameName(backgroundId);
            info.setRatio(aspectRatio);
            info.setProfileType(fillType);
            info.setSeekValue(String.valueOf(jpegQuality));
            info.setType(pngOutputPath);
            info.setTempPath(backgroundPath);

            // Gradients are stored as JSON. Orient holds the Orientation enum, which JSONObject
            // writes through its toString, that is its name, and which PosterLoadTask reads back
            // with valueOf.
            if (fillType.equals("Gradient")) {

                JSONObject json = new JSONObject();
                json.put("Type", gradientType);
                json.put("Orient", gradientOrientation);
                json.put("Color1", gradientColors[0]);
                json.put("Color2", gradientColors[1]);
                json.put("Prog_radius", gradientRadius);

                info.setTempColor(json.toString());
            } else {
                info.setTempColor(hexColor);
            }

            info.setOverlayName(currentShapeKey);
            // Overlay opacity and background alpha are read from their bars so PosterLoadTask can
            // put both back.
            info.setOverlayOpacity(opacitySeekBar.getProgress());


            if (!paper.equals("transparent")) {
                info.setOverlayBlur(alphaSeekBar2.getProgress());
            } else {
                info.setOverlayBlur(0);
            }

            info.setShapeName(shapeName);
            info.setReferenceWidth((int) posterWidth);
            info.setReferenceHeight((int) posterHeight);

            db = TemplateDatabaseHelper.create(this);
            id = db.saveTemplate(info);

            // Children are saved under the new template id so ElementsLoadTask can load them for
            // this template.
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
     * Nudges the selected element one step in the given direction ("incrX", "decX", "incrY" or
     * "decY"), then updates the guideline highlight from its new centre. The step size belongs to
     * the sticker views' move methods; the eight arrow buttons wired in onCreate call this.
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
            // Only a child whose border is showing, the moved one, decides the highlight
            boolean moved = (al instanceof BorderedStickerView && ((BorderedStickerView) al).getBorderVisibility())
                    || (al instanceof StickerView && ((StickerView) al).getBorderVisbilty());
            if (!moved) {
                continue;
            }
            // Highlight the guidelines when the child's centre is within one pixel of the canvas centre
            float middleW = canvasPanelO.getWidth();
            float middleH = canvasPanelO.getHeight();
            int viewWidth = al.getWidth();
            int viewHeight = al.getHeight();
            // Halves are taken with integer division before adding the position. A child at x 440
            // and width 200 has centre 540, inside the open range 539 to 541 on a canvas 1080
            // wide, so it counts as horizontally aligned.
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
     * Sets the shadow colour of the selected texts. If the shadow bar (alphaSeekBar) is at 0 it is
     * first raised to 5; that bar's listener then applies a strength of 5, so the new colour is
     * visible.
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
     * Callback of cameraPermissionLauncher. The result map is not read; the permission is checked
     * again, and if it is still missing the dialog is shown again with permissionRequested telling
     * PermissionHelper a request already happened.
     */
    private void requestCameraPermission(Map<String, Boolean> result) {
        if (PermissionHelper.hasPermission(this, MediaType.CAMERA)) {
            openCamera();
        } else {
            String message = getResources().getString(R.string.permission_required_text);
            PermissionHelper.showPermissionDialog(this, message, permissionRequested, MediaType.CAMERA, cameraPermissionLauncher);
            permissionRequested = true;
        }
    }

    /**
     * Draws a view into a new bitmap of its current size. If the ARGB_8888 allocation or drawing
     * fails (catching Error covers OutOfMemoryError), it retries with ARGB_4444, which takes two
     * bytes per pixel instead of four. The colour-picking buttons use the result as the image to
     * pick from.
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

    /**
     * Callback of cameraPermissionLauncher2: opens the gallery once image permission is held, or
     * shows the dialog again.
     */
    private void requestGalleryPermission(Map<String, Boolean> result){
        if (PermissionHelper.hasPermission(this, MediaType.IMAGE)) {
            openGallery();
        } else {
            String message = getResources().getString(R.string.permission_required_text);
            PermissionHelper.showPermissionDialog(this, message, permissionRequested, MediaType.IMAGE, cameraPermissionLauncher2);
            permissionRequested = true;
        }
    }

    /**
     * Callback of imageLauncher: opens the image picker once image permission is held, or shows
     * the dialog again.
     */
    private void requestImagePickerPermission(Map<String, Boolean> result) {
        if (PermissionHelper.hasPermission(this, MediaType.IMAGE)) {
            openImagePicker();
        } else {
            String message = getResources().getString(R.string.permission_required_text);
            PermissionHelper.showPermissionDialog(this, message, permissionRequested, MediaType.IMAGE, imageLauncher);
            permissionRequested = true;
        }
    }

    /**
     * Callback of cameraLauncher: runs saveOrSkipPoster once image permission is held, or shows
     * the dialog again.
     */
    private void requestSavePermission(Map<String, Boolean> result) {
        if (PermissionHelper.hasPermission(this, MediaType.IMAGE)) {
            saveOrSkipPoster();
        } else {
            String message = getResources().getString(R.string.permission_required_text);
            PermissionHelper.showPermissionDialog(this, message, permissionRequested, MediaType.IMAGE, cameraLauncher);
            permissionRequested = true;
        }
    }

    /**
     * Callback of audioPermissionLauncher: opens the PDF picker once image permission is held, or
     * shows the dialog again.
     */
    private void requestPdfPermission(Map<String, Boolean> result) {
        if (PermissionHelper.hasPermission(this, MediaType.IMAGE)) {
            openPdfPicker();
        } else {
            String message = getResources().getString(R.string.permission_required_text);
            PermissionHelper.showPermissionDialog(this, message, permissionRequested, MediaType.IMAGE, audioPermissionLauncher);
            permissionRequested = true;
        }
    }

    /**
     * Callback of locationPermissionLauncher: opens the video picker once video permission is
     * held, or shows the dialog again.
     */
    private void requestVideoPermission(Map<String, Boolean> result) {
        if (PermissionHelper.hasPermission(this, MediaType.VIDEO)) {
            openVideoPicker();
        } else {
            String message = getResources().getString(R.string.permission_required_text);
            PermissionHelper.showPermissionDialog(this, message, permissionRequested, MediaType.VIDEO, locationPermissionLauncher);
            permissionRequested = true;
        }
    }

    /**
     * Scrolls back to the top, clears the active tool and closes the element panels.
     */
    private void resetView() {
        clearSelection();
        setActiveTool(0);
        updatePanels();
    }

    /**
     * Writes posterWidth and posterHeight into the first two slots of the shared static array
     * ColorConstants.hsv, then starts the capture; the photo comes back through onActivityResult
     * to adCallbackOne.
     */
    private void openCamera() {

        float[] currentBounds = ColorConstants.hsv;
        currentBounds[0] = posterWidth;
        currentBounds[1] = posterHeight;

        ImageUtils2.captureImageFromCamera(this, new ErrorLogger());
        overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    /**
     * Writes the poster size into ColorConstants.hsv like openCamera, then starts gallery
     * selection; the picked image comes back through onActivityResult to adCallbackTwo.
     */
    private void openGallery() {
        float[] currentBounds = ColorConstants.hsv;
        currentBounds[0] = posterWidth;
        currentBounds[1] = posterHeight;

        ImageUtils2.selectImageFromGallery(this, getResources().getString(R.string.poster_title), new ErrorLogger());
    }

    /**
     * Asks any content provider for a PDF. The pick returns with request code 102, and
     * onActivityResult opens it with PdfRenderer before handing the Uri on.
     */
    private void openPdfPicker() {
       AnalyticsLogger.INSTANCE.logEvent(this,"create_watermark_pdf_applied",null);

        // Sets the feedback flag that onExitRequested checks before offering the survey.
        helper.markCreateWmFeedbackSubmitted();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        startActivityForResult(intent, 102);
        overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    /**
     * Starts image selection with the template id saved by resetPreview (selectedIndex2) and a
     * limit of 200 passed as "max".
     */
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

    /**
     * Starts video selection with the template id saved by resetPreview.
     */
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
     * Opens TextActivity for a new text in a 200dp box centred on the canvas, carrying the
     * last-used style so new text inherits the previous font, colours, shadow, background and
     * alignment. For a 1080 px canvas at density 3, 100dp is 300 px, so X is 540 − 300 = 240. The
     * result arrives as EDITOR_REQUEST_CODE and, since isDirty is false, onActivityResult adds a
     * new sticker.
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
        startActivityForResult(textIntent, EDITOR_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_in_bottom, 0);

    }

    /**
     * Only scrolls scrollView back to its top; border visibility is handled separately by
     * clearBorderVisibility.
     */
    private void clearSelection() {
        scrollView.smoothScrollTo(0, 0);
    }


    /**
     * Children are saved in canvas child order. The index k is stored through setOrder, and
     * every non-text child goes through applyStickerToParams.
     */
    private void saveTextInfos(long id, TemplateDatabaseHelper db) {
        for (int k = 0; k < canvasLayout.getChildCount(); k++) {
            View composer = canvasLayout.getChildAt(k);
            if (composer instanceof BorderedStickerView) {
                BorderedStickerView stickerView = (BorderedStickerView) composer;
                TextStyle2 textInfo = stickerView.getTextInfo();
                textInfo.setTemplateId((int) id);
                textInfo.setOrder(k);
                textInfo.setTag("TEXT");
                db.saveText(textInfo);
            } else {
                // Any child that is not a text sticker goes here, and applyStickerToParams casts
                // it to StickerView; 9072 is passed but that method does not read it.
                applyStickerToParams(id, k, 9072, db);
            }
        }
    }

    /**
     * Writes the bitmap to the save folder as Watermark_ plus the current millis, with .png when
     * useTransparency is true and .jpg otherwise, and keeps the returned Uri in imageUri for the
     * share screen. Returns false when no Uri comes back or an exception is thrown; SaveImageTask
     * then offers or runs a smaller retry.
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
     * Starts a save run. With first true it is a fresh save: earlier "SAVEPICTURE" templates and
     * their files are deleted, size and retry state reset, and SaveImageTask writes a new record.
     * With first false SaveImageTask renders and writes the image at targetSize. paper is kept in
     * currentText for the size dialog's later calls.
     */
    private void saveAsPng(String paper, boolean first) {
       AnalyticsLogger.INSTANCE.logEvent(this,"create_watermark_png_saved",null);

        helper.markCreateWmFeedbackSubmitted();
        currentText = paper;

        if (first) {
            TemplateDatabaseHelper db = TemplateDatabaseHelper.create(this);
            ArrayList<Template> entries = db.loadTemplatesByType("SAVEPICTURE");

            for (Template template : entries) {
                String filePath = template.getTempPath();
                if (filePath == null || filePath.isEmpty()) continue;
                // deleteFile is this activity's override, which deletes by full path.
                deleteFile(filePath);
            }
            db.deleteTemplatesByType("SAVEPICTURE");
            db.close();
            this.targetSize = 0.0f;
            this.pendingTemplateIndex = 0;
            entries.clear();

        }
        // Kept in loadTask so onDestroy can cancel it.
        loadTask = new SaveImageTask(paper, first);
        loadTask.execute(new String[0]);
    }

    /**
     * Asks which paper to save on only when the background is plain: no built-in background, the
     * default shape_0, background alpha above 250, and either no fill at all (hexColor and
     * fillType "no") or a white colour fill ("ffffffff"). Any other design is saved straight away
     * on "white".
     */
    private void saveOrSkipPoster() {
        if ((backgroundId.equals("") && shapeName.equals("shape_0") && alphaSeekBar2.getProgress() > 250 && hexColor.equals("no") && fillType.equals("no")) || (backgroundId.equals("") && fillType.equals("Color") && hexColor.equals("ffffffff") && shapeName.equals("shape_0") && alphaSeekBar2.getProgress() > 250)) {
            showBackgroundColorDialog();
        } else {
            saveAsPng("white", true);
        }
    }

    /**
     * Shows a drawable as the overlay image in previewImage and reveals its frames. On
     * OutOfMemoryError it decodes again with a sample size of 3, so fewer pixels are loaded, and
     * shows that instead.
     */
    private void setBackgroundImage(int resourceId) {


        try {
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

    /**
     * Used when a catalogue sticker is picked: keeps its colour type in backgroundColorHex for
     * addSticker, closes the background and toolbar panels, and adds the sticker from
     * currentImagePath.
     */
    private void selectTemplate(String backgroundName) {
        backgroundColorHex = backgroundName;
        canvasPanelP.setVisibility(View.GONE);
        backgroundPanel.setVisibility(View.GONE);
        bottomToolbar.setVisibility(View.GONE);
        addSticker(currentImagePath, "");
    }

    /**
     * Applies an alignment code ("L", "C" or "R") to each selected text, stores it in gravity and
     * sets the three align buttons' backgrounds to show the choice. With no text selected nothing
     * changes, gravity included.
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
                            alignLeftButton.setBackgroundResource(R.drawable.align_left_on);
                            alignCenterButton.setBackgroundResource(R.drawable.align_center_on);
                            alignRightButton.setBackgroundResource(R.drawable.poster_icon_b);
                            break;

                        case "L":
                            alignLeftButton.setBackgroundResource(R.drawable.align_center_off);
                            alignCenterButton.setBackgroundResource(R.drawable.poster_placeholder);
                            alignRightButton.setBackgroundResource(R.drawable.poster_icon_b);
                            break;

                        case "R":
                            alignLeftButton.setBackgroundResource(R.drawable.align_left_on);
                            alignCenterButton.setBackgroundResource(R.drawable.poster_placeholder);
                            alignRightButton.setBackgroundResource(R.drawable.align_left_off);
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Installs a finished background bitmap: sizes canvasPanelO and the colour preview to it,
     * shows it in backgroundImage and keeps it in cachedBitmap for texture re-tiling and for
     * saveWatermarkRecord. With mode "created" it also clears the canvas and starts
     * ElementsLoadTask for currentTemplateId, so the elements are rebuilt after the background is
     * in place.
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
            // Nested posts wait for layout, so scrollView's screen position reflects the new size;
            // that top is kept in scaleFactor and lastHeight.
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

        if (mode.equals("created")) {
            canvasLayout.removeAllViews();
            ElementsLoadTask loadingTask = new ElementsLoadTask();
            loadingTask.execute("" + currentTemplateId);
        }

    }
    RelativeLayout backgroundLayout;
    RelativeLayout canvasPanel;
    SeekBar hueSeek;
    String colorValue = "";
    String currentBgKey = "";

    boolean backgroundVisible = true;
    boolean allLoaded = true;
    ImageButton cropForm;

    private float fontScale = 1.0f;
    private float maxScale = 1.0f;
    private boolean isDirty = false;

    /**
     * Lighter form of setPosterBitmap used after re-tiling a texture: resizes canvasPanel, shows
     * the bitmap and caches it, without reloading any elements.
     */
    private void showPosterBitmap(Bitmap posterBitmap) {
        canvasPanel.getLayoutParams().width = posterBitmap.getWidth();
        canvasPanel.getLayoutParams().height = posterBitmap.getHeight();
        canvasPanel.postInvalidate();
        canvasPanel.requestLayout();
        backgroundImage.setImageBitmap(posterBitmap);
        cachedBitmap = posterBitmap;
    }


    /**
     * Marks one of the three secondary tabs (text, images, frame) as chosen by swapping background
     * and text colour; the other two get the unselected look.
     */
    private void selectSecondaryTab(int selectedTabId) {
        boolean isTextSelected = selectedTabId == R.id.btnText;
        boolean isImageSelected = selectedTabId == R.id.btnImages;
        boolean isFrameSelected = selectedTabId == R.id.btnFrame;

        firstTabText.setBackgroundResource(isTextSelected ? R.drawable.rounded_background_bottom : R.drawable.rounded_background_filled);

        firstTabText.setTextColor(isTextSelected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.st_teal_color));

        titleTextA.setBackgroundResource(isImageSelected ? R.drawable.rounded_background_bottom : R.drawable.rounded_background_filled);
        titleTextA.setTextColor(isImageSelected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.st_teal_color));

        labelStroke.setBackgroundResource(isFrameSelected ? R.drawable.rounded_background_bottom : R.drawable.rounded_background_filled);
        labelStroke.setTextColor(isFrameSelected ? getResources().getColor(R.color.white) : getResources().getColor(R.color.st_teal_color));

    }


    /**
     * Gives the selected texts a background drawable from textBackgroundNames. If the background
     * alpha bar is at 0 it is raised to 127 first so the drawable shows. The flat background
     * colour is set to 0 and the colour row deselected, because a drawable and a colour replace
     * each other.
     */
    private void applyBackgroundToBorders(String drawableName) {

        int drawableId = getResources().getIdentifier(drawableName, "drawable", getPackageName());

        int totalViews = canvasLayout.getChildCount();
        for (int i = 0; i < totalViews; i++) {
            View view = canvasLayout.getChildAt(i);
            if (view instanceof BorderedStickerView) {
                BorderedStickerView borderedView = (BorderedStickerView) view;
                {
                    if (borderedView.getBorderVisibility()) {
                        if (bgAlphaSeek.getProgress() == 0) {
                            bgAlphaSeek.setProgress(127);
                        }
                        borderedView.setBgDrawable(drawableName);
                        borderedView.setBgAlpha(bgAlphaSeek.getProgress());

                        bgColor = 0;
                        ((BorderedStickerView) canvasLayout.getChildAt(i)).getTextInfo().setBgDrawable(drawableName);
                        backgroundDrawable = borderedView.getBgDrawable();
                        backgroundAlpha = bgAlphaSeek.getProgress();
                        backgroundColorPicker.setColorSelected(false);

                    }
                }
            }
        }
    }

    /**
     * Keeps the font for the next new text and applies it to the selected texts.
     */
    private void applyFontToBorders(String selectedFont) {
        fontName = selectedFont;

        int totalViews = canvasLayout.getChildCount();
        for (int i = 0; i < totalViews; i++) {
            View view = canvasLayout.getChildAt(i);
            if (view instanceof BorderedStickerView) {
                BorderedStickerView borderedView = (BorderedStickerView) view;
                if (borderedView.getBorderVisibility()) {
                    borderedView.setTextFont(selectedFont);
                }
            }
        }
    }

    /**
     * Makes a view consume every touch so none reach the views underneath it.
     */
    private void disableTouchInput(View targetView) {
        targetView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Adds an image sticker centred on the canvas, 200dp square, with neutral rotation (45, 45 and
     * 180, the seek bars' snap points), full opacity, hue 1 and scale 10, and selects it. shapeKey
     * is the resource id string, colorCode the stored image path, and backgroundColorHex supplies
     * the colour type. On a 1080 px canvas at density 3 the sticker's x is 240 and it spans 240 to
     * 840.
     */
    private void addSticker(String shapeKey, String colorCode) {
        if (colorPanel2.getVisibility() == View.GONE) {
            colorPanel2.setVisibility(View.VISIBLE);
            colorPanel2.startAnimation(fadeAnimation);
            if (toolsLayout.getVisibility() == View.VISIBLE) {
                toolsLayout.setVisibility(View.GONE);
            }
        }
        alphaSeek.setProgress(100);
        hueSeek.setProgress(1);
        ComponentInfo textInfo = new ComponentInfo();
        textInfo.setPosX(canvasPanel.getWidth() / 2.0f - DeviceUtils.dpToPx(this, 100f));
        textInfo.setPosY(canvasPanel.getHeight() / 2.0f - DeviceUtils.dpToPx(this, 100f));
        textInfo.setWidth(DeviceUtils.dpToPx(this, 200f));
        textInfo.setHeight(DeviceUtils.dpToPx(this, 200f));
        textInfo.setRotation(0.0f);
        textInfo.setResId(shapeKey);
        textInfo.setColorType(backgroundColorHex);
        textInfo.setType("STICKER");
        textInfo.setStcOpacity(100);
        textInfo.setStcColor(0);
        textInfo.setStkrPath(colorCode);
        textInfo.setStcHue(hueSeek.getProgress());
        textInfo.setFieldTwo("0,0");
        textInfo.setXRotateProgress(45);
        textInfo.setYRotateProgress(45);
        textInfo.setZRotateProgress(180);
        textInfo.setStcScale(10);
        StickerView stickerView = new StickerView(PosterActivity.this);
        stickerView.setConfirmationbeforeDelete(true);
        stickerView.setStickerViewListener(this);
        stickerView.setParentSize(posterWidth, posterHeight);
        stickerView.setDrawWithPath(true);
        stickerView.setComponentInfo(textInfo, true, false);
        stickerView.setId(View.generateViewId());
        stickerView.setLayoutSize(canvasPanel.getWidth(), canvasPanel.getHeight());
        // The sticker is added to canvasLayout before its border is shown, so it becomes the
        // selected child.
        canvasLayout.addView(stickerView);
        stickerView.setBorderVisibility(true);
    }

    /**
     * Re-tiles the texture named by textureAssetPath over the cached background using
     * brightnessSeekBar, then shows it. Nothing happens without a texture key or a cached bitmap.
     */
    private void applyTiledTexture(String textureAssetPath) {
        if (textureAssetPath.equals("")) {
            return;
        }
        if (cachedBitmap != null) {
            Bitmap resultBitmap = ImageUtils.getTiledBitmap(this, textureAssetPath, cachedBitmap, brightnessSeekBar);
            showPosterBitmap(resultBitmap);
        }
    }

    /**
     * Full-screen confirmation for leaving the editor; yes logs the back event and finishes with
     * the modal exit animation.
     */
    private void showBackDialog() {
        final Dialog dialog = new Dialog(PosterActivity.this, R.style.FullscreenDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_warning);
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(PosterActivity.this), ScreenUtils.getScreenHeight(PosterActivity.this));

        TextView title = (TextView) dialog.findViewById(R.id.title);
        TextView message = (TextView) dialog.findViewById(R.id.text_content);
        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        Button yesButton = (Button) dialog.findViewById(R.id.btn_yes);

        title.setTypeface(boldTypeface);
        message.setTypeface(regularTypeface);

        cancelButton.setTypeface(regularTypeface);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        yesButton.setTypeface(regularTypeface);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                java.util.Map<String, Object> params = null;
                AnalyticsLogger.INSTANCE.logEvent(PosterActivity.this, "create_watermark_back", params);
                finish();
                dialog.dismiss();
                overridePendingTransition(0, R.anim.modal_out);
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        dialog.show();
    }

    /**
     * Fits a background bitmap to the posterWidth square and installs it. With fromTool "created"
     * a texture is tiled over the resized bitmap first and setPosterBitmap reloads the elements;
     * any other value installs it as "nonCreated" and leaves the canvas alone. saveMode is not
     * read.
     */
    private void prepareBitmap(String saveMode, String viewType, Bitmap saveAbleBitmap, String fromTool) {
        int posterSize = (int) posterWidth;
        Bitmap sizedBitmap = ImageUtils.resizeBitmap(this, saveAbleBitmap, posterSize, posterSize);
        if (fromTool.equals("created")) {
            if (viewType.equals("Texture")) {
                Bitmap taskBitmap = ImageUtils.getTiledBitmap(this, backgroundId, sizedBitmap, brightnessSeekBar);
                setPosterBitmap(taskBitmap, "created");
            } else {
                setPosterBitmap(sizedBitmap, "created");
            }
        } else {
            setPosterBitmap(sizedBitmap, "nonCreated");
        }
    }

    /**
     * Shows the border of the child at index again, selecting it after clearBorderVisibility hid
     * every border for a screen capture.
     */
    private void rememberPanel(int index) {
        View view = canvasLayout.getChildAt(index);
        if (view instanceof BorderedStickerView) {
            ((BorderedStickerView) canvasLayout.getChildAt(index)).setBorderVisibility(true);
        }

        if (view instanceof StickerView) {
            ((StickerView) canvasLayout.getChildAt(index)).setBorderVisibility(true);
        }
    }

    /**
     * On an exit after a fresh install, while the create-watermark feedback is not yet submitted,
     * shows the survey; otherwise the leave dialog.
     */
    private void onExitRequested() {
        if (!helper.isCreateWmFeedbackSubmitted() && helper.isFreshInstall()) {
            addComposeItem(helper);
        } else {
            showBackDialog();
        }


    }

    /**
     * Confirmation before removing an element; on yes the view removes itself through its own
     * deleteView.
     */
    private void showDeleteDialog(View currentStickerView) {

        final Dialog dialog = new Dialog(PosterActivity.this, R.style.FullscreenDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_delete_component);
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(PosterActivity.this), ScreenUtils.getScreenHeight(PosterActivity.this));

        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
        cancelButton.setTypeface(regularTypeface);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        Button yes = (Button) dialog.findViewById(R.id.btn_yes);
        yes.setTypeface(regularTypeface);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

                if (currentStickerView instanceof StickerView) {
                    ((StickerView) currentStickerView).deleteView();
                } else if (currentStickerView instanceof BorderedStickerView) {
                    ((BorderedStickerView) currentStickerView).deleteView();
                }

            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        dialog.show();

    }

    /**
     * Finishes editing: stores the design as a "USER" template on a worker thread under a
     * non-cancellable progress dialog, and dismissing that dialog chooses where to go.
     * fromMainActivity offers the media choice, or the exit dialog while a watermark or encode
     * service runs; forChangeWm returns the template id as the result; fromPdf opens the PDF
     * screen; otherwise the video screen opens, or the image screen when cropOptions is set.
     */
    private void resetPreview() {
        ProgressDialog progress = ProgressDialog.show(PosterActivity.this, "", DeviceUtils.typefaceSpannedFromResource(this, regularTypeface, R.string.data_is_saving), true);
        progress.setCancelable(false);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // selectedIndex2 becomes -1 when saving failed.
                selectedIndex2 = (int) saveWatermarkRecord("USER", "white");
                progress.dismiss();
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
        progress.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Records in preferences that a template was changed when the editor was opened
                // with a Temp_Type or a _Type value.
                if (!colorValue.equals("") || !currentBgKey.equals("")) {
                    prefsEditor.putBoolean("isChanged", true);
                    prefsEditor.commit();
                }
                // The PDF to watermark is the launching Intent's data, read only when fromPdf is
                // set.
                boolean fromPdf = getIntent().getExtras().getBoolean("fromPdf", false);
                Uri pdfUri = null;
                if (fromPdf) {
                    pdfUri = getIntent().getData();
                }
                if (getIntent().getBooleanExtra("fromMainActivity", false)) {
                    if (isServiceRunning(WatermarkProcessingService.class) || isServiceRunning(VideoEncodeService.class)) {
                        showExitDialog();
                    } else {
                        // debounce right before navigating
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) return;
                        lastClickTime = SystemClock.elapsedRealtime();
                        // The new watermark is offered for photos, a video, a PDF or a PNG save.
                        showSelectionDialog();
                    }

                } else if (getIntent().getBooleanExtra("forChangeWm", false)) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("templateId", selectedIndex2);
                    returnIntent.putExtra("isTemplateIdRecieved", true);
                    setResult(Activity.RESULT_OK, returnIntent);
                    overridePendingTransition(R.anim.modal_in, 0);

                    finish();
                } else if (fromPdf) {
                    if (pdfUri != null)
                        openPdfActivity(pdfUri);
                } else {
                    Intent intent = new Intent(getApplicationContext(), AddWatermarkVideo.class);
                    if (cropOptions != null) {
                        intent = new Intent(getApplicationContext(), AddWatermarkActivity.class);
                    }
                    intent.putExtra("templateId", selectedIndex2);
                    intent.putExtra("videoPath", videoPath);
                    intent.putExtra("ParcelableUri", cropOptions);
                    startActivity(intent);
                    overridePendingTransition(R.anim.modal_in, 0);
                    finish();
                }
            }
        });
    }

    /**
     * Lets the user choose an output size, then saves again with saveAsPng(currentText, false).
     * "Option" shows the preset sizes 2048, 1024 and 512 plus a custom field; "BestSize", used
     * after the first failure, offers only a 20% reduction; any other text, used as "Error" after
     * the last retry, offers only the original button, which resets targetSize and the retry count
     * without saving.
     */
    private void showSizeDialog(String text) {
        final Dialog dialog = new Dialog(PosterActivity.this, R.style.FullscreenDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_size);
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(PosterActivity.this), ScreenUtils.getScreenHeight(PosterActivity.this));

        TextView title = (TextView) dialog.findViewById(R.id.header_text);
        TextView textContent = (TextView) dialog.findViewById(R.id.txt_message);
        Button number1 = (Button) dialog.findViewById(R.id.btn_number1);
        Button number2 = (Button) dialog.findViewById(R.id.text_content);
        Button number3 = (Button) dialog.findViewById(R.id.btn_number3);
        Button reduce = (Button) dialog.findViewById(R.id.btn_number4);
        Button org = (Button) dialog.findViewById(R.id.btn_original);
        final EditText sizeEt = (EditText) dialog.findViewById(R.id.size_et);
        final TextView hintTv = (TextView) dialog.findViewById(R.id.hint);
        Button ok = (Button) dialog.findViewById(R.id.btn_Ok);

        number3.setTypeface(regularTypeface);
        reduce.setTypeface(regularTypeface);
        org.setTypeface(regularTypeface);
        title.setTypeface(boldTypeface);
        textContent.setTypeface(regularTypeface);
        sizeEt.setTypeface(regularTypeface);
        hintTv.setTypeface(regularTypeface);
        ok.setTypeface(regularTypeface);

        if (text.equals("Option")) {
            title.setText(getResources().getString(R.string.size));
        } else if (text.equals("BestSize")) {
            title.setText(getResources().getString(R.string.best_img_size));
            textContent.setText(getResources().getString(R.string.reduce_your_image_size_to_20_of_orignal));
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.button_layout);
            layout.setVisibility(View.GONE);
            textContent.setVisibility(View.VISIBLE);
            reduce.setVisibility(View.VISIBLE);
        } else {
            title.setText(getResources().getString(R.string.best_img_size));
            textContent.setText(getResources().getString(R.string.want_to_change_size));
            LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.button_layout);
            layout.setVisibility(View.GONE);
            reduce.setVisibility(View.GONE);
            org.setVisibility(View.VISIBLE);
            textContent.setVisibility(View.VISIBLE);
        }
        sizeEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        sizeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence str, int count, int onTextLenth,
                                      int afterTextLength) {
                // The hint view mirrors the typed size and shows the hint text again once the
                // field is empty.
                hintTv.setText(str);
                if (str.length() == 0) {
                    hintTv.setHint(getResources().getString(R.string.hint_text));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        number1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetSize = 2048f;
                saveAsPng(currentText, false);
                dialog.dismiss();
            }
        });

        number2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                targetSize = 1024f;
                saveAsPng(currentText, false);
                dialog.dismiss();
            }
        });

        number3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                targetSize = 512f;
                saveAsPng(currentText, false);
            }
        });

        reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // shrink the target size by 20% and save again
                pendingTemplateIndex++;
                // For example 1024 becomes 819.2, and pendingTemplateIndex 1 also lowers
                // SaveImageTask's maxSize to 480.
                targetSize = (targetSize * 80f) / 100f;
                saveAsPng(currentText, false);

            }
        });
        org.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                targetSize = 0;
                pendingTemplateIndex = 0;
                dialog.dismiss();

            }
        });

        // Accepts 10 to 2048 inclusive. An empty field does nothing; 5000 shows the out-of-range
        // error, 5 the too-small error, and a non-number the out-of-range toast.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sizeVal = sizeEt.getText().toString();
                try {
                    if (!sizeVal.equals("")) {
                        int size = Integer.parseInt(sizeVal);
                        if (size > 2048 || size < 10) {
                            if (size > 2048) {
                                sizeEt.setError(getResources().getString(R.string.out_of_range));
                            } else {
                                sizeEt.setError(getResources().getString(R.string.small_value));
                            }
                        } else {
                            sizeEt.setError(null);
                            dialog.dismiss();
                            targetSize = size;
                            saveAsPng(currentText, false);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ErrorLogger.logException(e, "Exception");
                    Toast.makeText(PosterActivity.this, getResources().getString(R.string.out_of_range), Toast.LENGTH_SHORT).show();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                    ErrorLogger.logException(e, "Exception");
                    Toast.makeText(PosterActivity.this, getResources().getString(R.string.out_of_range), Toast.LENGTH_SHORT).show();
                }
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }

        dialog.show();
    }


    /**
     * Opens the PDF watermark screen with the picked Uri and the template id saved by
     * resetPreview.
     */
    private void openPdfActivity(Uri uri) {

        if(analytics!=null) {
            Bundle bundle = new Bundle();
            bundle.putString("input_type", "posterScreen");
            analytics.logEvent("pdf_saving", bundle);
            analytics.setUserProperty("pdf_event_screen", "posterScreen");
        }


        Intent intent = new Intent(PosterActivity.this, AddWatermarkActivity.class);
        intent.setData(uri);
        intent.putExtra("templateId", selectedIndex2);
        intent.putExtra("fromPdf", true);
        startActivity(intent);
        overridePendingTransition(R.anim.modal_in, 0);
    }

    /**
     * Fallback when the stored background file cannot be read. With a ratio, the file name without
     * ".png" is taken as a drawable key and BackgroundTask writes the file again from that
     * drawable. Without one the image cannot be restored, so showSaveDialog asks once
     * (backgroundVisible), and its no button loads bg_xt instead.
     */
    private void executeSaveTask(File saveDir, String currentFolderName, String isStorePermission, String currentFileName) {
        String[] myTaskParams;
        if (!aspectRatio.equals("")) {
            myTaskParams = new String[]{saveDir.getName().replace(".png", ""), currentFolderName,
                    isStorePermission, currentFileName};
            new BackgroundTask().execute(myTaskParams);
        } else {
            if (backgroundVisible) {
                showSaveDialog("View", currentFolderName, isStorePermission, currentFileName);
                backgroundVisible = false;
            }
        }
    }

    /**
     * Request code for TextActivity; onActivityResult treats 908 as a text result.
     */
    public static final int EDITOR_REQUEST_CODE = 908;

    LinearLayout layoutC0;

    RelativeLayout canvasPanelT;


    /**
     * Reopens the editor for an existing text on double tap, passing every style value of that
     * text and setting isDirty so onActivityResult updates the sticker instead of adding one.
     * Borders are cleared first.
     */
    private void openTextEditor2() {
        clearBorderVisibility();
        isDirty = true;
        // The text sticker being edited is the last child of the canvas
        TextStyle2 textInfo = ((BorderedStickerView) canvasLayout.getChildAt(canvasLayout.getChildCount() - 1)).getTextInfo();
        Intent intent = new Intent(this, TextActivity.class);
        Bundle bundle = new Bundle();
        bundle.putFloat("X", textInfo.getXPos());
        bundle.putFloat("Y", textInfo.getYPos());
        bundle.putInt("wi", textInfo.getWidth());
        bundle.putInt("he", textInfo.getHeight());
        bundle.putString("text", textInfo.getText());
        bundle.putString("fontName", textInfo.getFontName());
        bundle.putInt("tColor", textInfo.getTextColor());
        bundle.putInt("tAlpha", textInfo.getTextAlpha());
        bundle.putInt("shadowColor", textInfo.getShadowColor());
        bundle.putInt("shadowProg", textInfo.getShadowProg());
        bundle.putString("bgDrawable", textInfo.getBgDrawable());
        bundle.putInt("bgColor", textInfo.getBgColor());
        bundle.putInt("bgAlpha", textInfo.getBgAlpha());
        bundle.putFloat("rotation", textInfo.getRotation());
        bundle.putString("gravity", textInfo.getTextGravity());
        bundle.putInt("fieldOne", textInfo.getFieldOne());
        intent.putExtras(bundle);
        startActivityForResult(intent, EDITOR_REQUEST_CODE);
        overridePendingTransition(R.anim.anim_slide_in_left, 0);
    }

    /**
     * Adds the survey ComposeView to compose_layout only when the container is empty, so it
     * appears at most once; the survey's close callback removes it again.
     */
    private void addComposeItem(AppPreferencesStore appPreferencesStore) {
        final ViewGroup composeView = findViewById(R.id.compose_layout);

        if (composeView.getChildCount() == 0) {
            ComposeView fromMainActivity = new ComposeView(this);
            SurveyComposablesKt.setSurveyContent(fromMainActivity, appPreferencesStore, MainAction.CREATE, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    composeView.removeView(fromMainActivity);
                    return Unit.INSTANCE;
                }
            });
            composeView.addView(fromMainActivity);
        }

    }

    /**
     * Builds the background bitmap for a fill type and installs it, then reselects the current
     * mask shape. type is "Background", "Texture", "Color", "Gradient", "Temp_Path" (a user file)
     * or "no" (the resource key decides), and action is passed through so "created" also reloads
     * the elements. Temp_Path installs through prepareBitmap or executeSaveTask and leaves bitmap
     * null here.
     */
    private void applyBackground(String ratio, String resId, String type, String action) {
        layoutC0.setVisibility(View.GONE);

        Bitmap bitmap = null;

        if (!type.equals("no")) {

            if (type.equals("Background")) {
                canvasPanelT.setVisibility(View.GONE);

                this.backgroundId = resId;
                this.backgroundPath = "";

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // Built-in backgrounds are stored encrypted. The bytes come from JniUtils, and the
                // same array is decoded twice: once for bounds, once sampled to the shorter poster
                // side.
                byte[] decryptedBytes = JniUtils.decryptResourceJni(this, resId);
                BitmapFactory.decodeByteArray(decryptedBytes, 0, decryptedBytes.length, options);

                BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
                int targetSize = (int) Math.min(this.posterWidth, this.posterHeight);
                scaledOptions.inSampleSize = ImageUtils2.calculateInSampleSize(options.outWidth, options.outHeight, targetSize);
                options.inJustDecodeBounds = false;
                scaledOptions.inScaled = false;
                bitmap = BitmapFactory.decodeByteArray(decryptedBytes, 0, decryptedBytes.length, scaledOptions);

            } else if (type.equals("Texture")) {
                this.backgroundId = resId;
                this.backgroundPath = "";
                this.isTexture = true;
                canvasPanelT.setVisibility(View.VISIBLE);
                // Textures are tiled into a posterWidth square, with brightnessSeekBar passed to
                // the tiling helper.
                bitmap = ImageUtils.getTiledBitmap(this, this.backgroundId, this.brightnessSeekBar, (int) this.posterWidth, (int) this.posterWidth);

            } else if (type.equals("Color")) {
                this.backgroundPath = "";
                canvasPanelT.setVisibility(View.GONE);
                // hexColor holds eight hex digits with alpha first, such as the "ffffffff" that
                // saveOrSkipPoster compares with, so "#" plus hexColor parses as ARGB.
                bitmap = Bitmap.createBitmap((int) this.posterWidth, (int) this.posterWidth, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.parseColor("#" + this.hexColor));

            } else if (type.equals("Gradient")) {
                this.backgroundPath = "";
                canvasPanelT.setVisibility(View.GONE);
                GradientDrawable gradientDrawable = new GradientDrawable(this.gradientOrientation, this.gradientColors);
                gradientDrawable.mutate();

                if (this.gradientType.equals("LINEAR")) {
                    gradientDrawable.setGradientType(0);  // GradientDrawable.LINEAR_GRADIENT
                } else {
                    // The radial radius is gradientRadius percent of the shorter side of a
                    // reference bitmap resized to the posterWidth square; on a 1080 square, 50
                    // gives 540.
                    Bitmap tempBitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                    Bitmap resizedTempBitmap = ImageUtils.resizeBitmap(this, tempBitmap, (int) this.posterWidth, (int) this.posterWidth);
                    gradientDrawable.setGradientType(1);  // GradientDrawable.RADIAL_GRADIENT

                    if (resizedTempBitmap.getWidth() > resizedTempBitmap.getHeight()) {
                        gradientDrawable.setGradientRadius(((resizedTempBitmap.getHeight() * this.gradientRadius) / 100.0f));
                    } else if (resizedTempBitmap.getWidth() < resizedTempBitmap.getHeight()) {
                        gradientDrawable.setGradientRadius(((resizedTempBitmap.getWidth() * this.gradientRadius) / 100.0f));
                    } else {
                        gradientDrawable.setGradientRadius(((resizedTempBitmap.getWidth() * this.gradientRadius) / 100.0f));
                    }
                }
                bitmap = ImageUtils2.drawableToBitmap2(gradientDrawable, (int) this.posterWidth, (int) this.posterWidth, new ErrorLogger());

            } else if (type.equals("Temp_Path")) {
                // fillType becomes Temp_Path whatever value it had before.
                this.fillType = "Temp_Path";

                if (!ratio.equals("")) {
                    this.backgroundId = resId;
                } else {
                    this.backgroundId = "";
                }

                // A readable file is decoded and installed directly; a missing or unreadable file,
                // or one that fails to decode, goes to executeSaveTask to be restored.
                File fileCheck = new File(this.backgroundPath);
                if (fileCheck.exists() && fileCheck.canRead()) {
                    try {
                        Math.min(this.posterWidth, this.posterHeight);
                        prepareBitmap(ratio, type, ImageUtils2.getBitmapFromPath(this.backgroundPath, this.posterWidth, this.posterHeight, new ErrorLogger()), action);
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        ErrorLogger.logException(e, "Exception");
                        executeSaveTask(fileCheck, ratio, type, action);
                    }
                } else {
                    executeSaveTask(fileCheck, ratio, type, action);
                }
            }

        } else {
            // Handle default background
            if (this.backgroundId.equals("")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), R.drawable.bg_xt, options);

                BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
                int targetSize = (int) Math.min(this.posterWidth, this.posterHeight);
                scaledOptions.inSampleSize = ImageUtils2.calculateInSampleSize(options.outWidth, options.outHeight, targetSize);
                options.inJustDecodeBounds = false;
                scaledOptions.inScaled = false;
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_xt, scaledOptions);
            } else {
                this.backgroundId = resId;
                // Keys starting with "b" are plain drawables; any other key is treated as a
                // texture.
                if (String.valueOf(resId.charAt(0)).equals("b")) {
                    canvasPanelT.setVisibility(View.GONE);
                    int resourceId = getResources().getIdentifier(resId, "drawable", getPackageName());

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(getResources(), resourceId, options);

                    BitmapFactory.Options scaledOptions = new BitmapFactory.Options();
                    int targetSize = (int) Math.min(this.posterWidth, this.posterHeight);
                    scaledOptions.inSampleSize = ImageUtils2.calculateInSampleSize(options.outWidth, options.outHeight, targetSize);
                    options.inJustDecodeBounds = false;
                    scaledOptions.inScaled = false;
                    bitmap = BitmapFactory.decodeResource(getResources(), resourceId, scaledOptions);
                } else {
                    this.isTexture = true;
                    canvasPanelT.setVisibility(View.VISIBLE);
                    bitmap = ImageUtils.getTiledBitmap(this, this.backgroundId, this.brightnessSeekBar, (int) this.posterWidth, (int) this.posterWidth);
                }
            }
            this.backgroundPath = "";
        }

        // Handle emptyStateImage
        int position = shapeAdapter.findAndSelect(shapeName);
        // findAndSelect gives -1 when shapeName is not in the list, which shows emptyStateImage.
        if (position == -1) {
            emptyStateImage.setVisibility(View.VISIBLE);
        } else {
            emptyStateImage.setVisibility(View.GONE);
        }
        shapeRecycler.scrollToPosition(position);

        // Set frames
        int resourceId = getResources().getIdentifier(shapeName, "drawable", getPackageName());
        // Both mask frames take the same shape, so the background and the overlay are cut alike.
        leftFrameLayout.setMask(resourceId);
        maskFrameFour.setMask(resourceId);

        if (bitmap != null) {
            // The final bitmap is resized to the posterWidth square before installing, and the
            // intermediate one is recycled after.
            setPosterBitmap(ImageUtils.resizeBitmap(this, bitmap, (int) this.posterWidth, (int) this.posterWidth), action);
            bitmap.recycle();
        }
    }

    // Helper to show fragment
    private void showFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer2, fragment, "fragment")
                .commit();
    }

    /**
     * Tells the user the background image could not be restored. Yes closes the editor; no
     * continues, and when name is "View" (the executeSaveTask case) it loads the default bg_xt
     * image through prepareBitmap with the pending type and action.
     */
    private void showSaveDialog(String name, String tab, String text, String suffix) {
        Dialog dialog = new Dialog(this, R.style.AppTheme_MyPopupTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.exit_dialog);
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));

        TextView textView1 = dialog.findViewById(R.id.title);
        textView1.setTypeface(boldTypeface);

        TextView textView2 = dialog.findViewById(R.id.description);
        textView2.setTypeface(regularTypeface);

        Button button1 = dialog.findViewById(R.id.yesBtn);
        button1.setTypeface(regularTypeface);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();                            // zamyka aktualne Activity
                overridePendingTransition(0, R.anim.slide_out_right);
            }
        });

        Button button2 = dialog.findViewById(R.id.noBtn);
        button2.setTypeface(regularTypeface);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (name.equals("View")) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeResource(getResources(), R.drawable.bg_xt, options);
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    int s = (int) Math.min(posterWidth, posterHeight);
                    options2.inSampleSize = ImageUtils2.calculateInSampleSize(options.outWidth, options.outHeight, s);
                    options.inJustDecodeBounds = false;
                    options2.inScaled = false;
                    Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.bg_xt, options2);
                    prepareBitmap("1:1", text, bitmap2, suffix);
                }
            }
        });

        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }

    /**
     * Asks which paper to save on and starts a fresh save (first true) with "transparent" or
     * "white".
     */
    private void showBackgroundColorDialog() {
        final Dialog colorDialog = new Dialog(this, R.style.AppTheme_MyPopupTheme);
        colorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        colorDialog.setCancelable(true);
        colorDialog.setContentView(R.layout.color_picker_dialog);
        final Button transButton = colorDialog.findViewById(R.id.transBtn);
        transButton.setTypeface(regularTypeface);
        transButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAsPng("transparent", true);
                colorDialog.dismiss();
            }
        });

        final Button whiteButton = colorDialog.findViewById(R.id.whiteBtn);
        whiteButton.setTypeface(regularTypeface);
        whiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAsPng("white", true);
                colorDialog.dismiss();
            }
        });

        colorDialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
        if (colorDialog.getWindow() != null) {
            colorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            colorDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        colorDialog.show();
    }

    /**
     * Failure dialog reusing the permission layout with a something-went-wrong title; its button
     * only dismisses.
     */
    private void showErrorDialog() {
        Dialog dialog = new Dialog(this, R.style.AppTheme_MyPopupTheme);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.permission_dialog);
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));

        TextView textView1 = dialog.findViewById(R.id.permissionTitle);
        TextView textView2 = dialog.findViewById(R.id.enableBtn);
        textView1.setText(R.string.something_went_wrong);
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void showSecurityDialog() {
        Dialog dialog = new Dialog(this, R.style.AppTheme_MyPopupTheme);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.permission_dialog);
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));

        TextView enableButton = dialog.findViewById(R.id.enableBtn);
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Non-cancellable notice shown while a watermark or encode service runs; its single button
     * closes the editor.
     */
    private void showExitDialog() {
        final Dialog dialog = new Dialog(this, R.style.AppTheme_MyPopupTheme);
        dialog.setContentView(R.layout.exit_dialog_single);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
        TextView textView = dialog.findViewById(R.id.title);
        textView.setText(getResources().getString(R.string.simply_remove_watermark));
        TextView textView2 = dialog.findViewById(R.id.description);
        textView2.setText(getResources().getString(R.string.simply_remove_desc));
        ((Button) dialog.findViewById(R.id.noBtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();     // zamyka aktualne Activity
                overridePendingTransition(0, R.anim.slide_out_right);
            }
        });
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        dialog.show();
    }

    /**
     * Returns null and shows a dialog when the descriptor cannot be opened as a PDF; a
     * SecurityException gets the separate security dialog.
     */
    private PdfRenderer openPdfRenderer(ParcelFileDescriptor fileDescriptor) {
        try {
            return new PdfRenderer(fileDescriptor);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showErrorDialog();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            showErrorDialog();
            return null;
        } catch (SecurityException e) {
            showSecurityDialog();
            return null;
        }
    }

    /**
     * Closes every editing panel that is open with a fade, shows the tool row again and resets the
     * view; the guideline view itself is hidden by the callers.
     */
    private void hideGuideline() {
        if (bottomToolbar.getVisibility() == View.VISIBLE) {
            bottomToolbar.startAnimation(fadeOutAnimation);
            bottomToolbar.setVisibility(View.GONE);
        }
        if (canvasPanelP.getVisibility() == View.VISIBLE) {
            canvasPanelP.startAnimation(fadeOutAnimation);
            canvasPanelP.setVisibility(View.GONE);
        }
        if (backgroundPanel.getVisibility() == View.VISIBLE) {
            backgroundPanel.startAnimation(fadeOutAnimation);
            backgroundPanel.setVisibility(View.GONE);
        }
        if (layoutTextPanel.getVisibility() == View.VISIBLE) {
            layoutTextPanel.startAnimation(fadeOutAnimation);
            layoutTextPanel.setVisibility(View.GONE);
        }
        if (colorPanel2.getVisibility() == View.VISIBLE) {
            colorPanel2.startAnimation(fadeOutAnimation);
            colorPanel2.setVisibility(View.GONE);
        }
        if (toolsLayout.getVisibility() == View.GONE) {
            toolsLayout.setVisibility(View.VISIBLE);
        }
        resetView();
    }

    /**
     * Runs when a touch, rotation or scale starts on an element: makes it selectedView, hides
     * every border first when str is "hideboder", closes the panels, and loads the element's
     * values into the colour rows and seek bars so the tools edit it. The guideline view is shown
     * and the bottom toolbar hidden.
     */
    private void showItemSettings(View view, String str) {
        selectedView = view;
        if (str.equals("hideboder")) {
            clearBorderVisibility();
        }
        if (view instanceof StickerView) {
            canvasPanelP.setVisibility(View.GONE);
            backgroundPanel.setVisibility(View.GONE);
            layoutTextPanel.setVisibility(View.GONE);
            colorPanel2.setVisibility(View.GONE);
            StickerView stickerView = (StickerView) view;
            textColor2 = stickerView.getColor();
            colorPicker.setSelectedColor(textColor2);
            alphaSeek.setProgress(stickerView.getAlphaProg());
            hueSeek.setProgress(stickerView.getHueProg());
            blurSeekBar.setProgress(stickerView.getXRotateProg());
            blurSeekBar2.setProgress(stickerView.getYRotateProg());
            heightSeekBar.setProgress(stickerView.getZRotateProg());
            spacingSeekBar.setProgress(stickerView.getSpacingProg());
        }
        if (view instanceof BorderedStickerView) {
            canvasPanelP.setVisibility(View.GONE);
            backgroundPanel.setVisibility(View.GONE);
            colorPanel2.setVisibility(View.GONE);
            layoutTextPanel.setVisibility(View.GONE);
            BorderedStickerView stickerView2 = (BorderedStickerView) view;
            textColor = stickerView2.getTextColor();
            textColorPicker.setSelectedColor(textColor);
            fontName = stickerView2.getFontName();
            fillColor = stickerView2.getTextColor();
            shadowColor = stickerView2.getTextShadowColor();
            shadowProgress = stickerView2.getTextShadowProg();
            textAlpha = stickerView2.getTextAlpha();
            backgroundDrawable = stickerView2.getBgDrawable();
            backgroundAlpha = stickerView2.getBgAlpha();
            bgColor = stickerView2.getBgColor();
            gravity = stickerView2.getTextGravity();
            String[] fontNames = getResources().getStringArray(R.array.font_names);
            fontAdapter.setSelectedPosition(-1);
            for (int i = 0; i < fontNames.length; i++) {
                if (fontNames[i].equals(fontName)) {
                    fontAdapter.setSelectedPosition(i);
                }
            }
            // No drawable or zero alpha selects index 500, past the 25 entries of
            // textBackgroundNames; otherwise "btxt7" gives position 7.
            if (backgroundDrawable.equals("0") || backgroundAlpha == 0) {
                bgPicker.setSelected(500);
            } else {
                bgPicker.setSelected(Integer.parseInt(backgroundDrawable.replace("btxt", "")));
            }
            activeSeekBar.setProgress(textAlpha);
            alphaSeekBar.setProgress(shadowProgress);
            bgAlphaSeek.setProgress(backgroundAlpha);
            radiusSeekBar.setProgress(stickerView2.getXRotateProg());
            dashSeekBar.setProgress(stickerView2.getYRotateProg());
            alphaSeekBar3.setProgress(stickerView2.getZRotateProg());
            // The curve is stored as 250 minus the bar value, so the bar shows 250 minus the
            // stored curve: a stored 50 appears as 200. A stored 250 is shown as 250.
            if (stickerView2.getCurveRotateProg() == 250) {
                curveSeekBar.setProgress(250);
            } else {
                curveSeekBar.setProgress(250 - stickerView2.getCurveRotateProg());
            }
        }
        if (guidelineView.getVisibility() == View.GONE) {
            guidelineView.setVisibility(View.VISIBLE);
        }
        if (bottomToolbar.getVisibility() == View.VISIBLE) {
            bottomToolbar.startAnimation(fadeOutAnimation);
            bottomToolbar.setVisibility(View.GONE);
        }
    }


    /**
     * Closes the image sticker panel, reshows editorPanelS and re-runs stickerScrollView after
     * layout, then brings back the tool row.
     */
    private void refreshTextLayout() {
        colorPanel2.startAnimation(fadeOutAnimation);
        colorPanel2.setVisibility(View.GONE);
        editorPanelS.setVisibility(View.VISIBLE);
        colorPanel2.requestLayout();
        colorPanel2.postInvalidate();
        colorPanel2.post(new Runnable() {
            @Override
            public void run() {
                stickerScrollView(selectedView);
            }
        });
        if (toolsLayout.getVisibility() == View.GONE) {
            toolsLayout.setVisibility(View.VISIBLE);
        }
    }
    ScrollView optionsScrollView;
    RelativeLayout topPanel;
    RelativeLayout bottomPanel;
    RecyclerView fontList;
    RecyclerView colorList;
    LinearLayout optionsLayout;
    ImageButton closeButton;
    RelativeLayout rootLayout;
    ViewGroup stickerOptionsLayout;
    String textContent = "";
    boolean firstLaunch = true;
    SaveImageTask saveImageTask = null;
    int pageIndex = 0;
    boolean hasTemplate = false;
    RelativeLayout editPanel;

    @Override
    public Bitmap loadBitmap(Context context, int i, String path) {
        return null;
    }

    @Override
    public int[] computeDimensions(Context context, int i, int i1, int i2, int i3) {
        return new int[0];
    }



    /**
     * Matches class names in ActivityManager.getRunningServices; resetPreview uses it to show the
     * exit dialog instead of the media choice while processing or encoding runs.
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
     * During a drag, rotation or scale, closes the element panels and scrolls back to the top.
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

    /**
     * Adds the image cut in CropActivityTwo as a new sticker: resets the rotation and spacing
     * bars, saves CropActivityTwo.croppedImage to app storage as stkr_ plus millis and .png, and
     * passes that path to addSticker with colour type "colored". Errors are logged and no sticker
     * is added.
     */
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
            String randomStickerName = "stkr_" + System.currentTimeMillis() + ".png";
            String croppedImagePath = MediaHelper.saveImageToAppStorage(this, CropActivityTwo.croppedImage, randomStickerName, "stickers", new ErrorLogger());
            addSticker("0", croppedImagePath);

        } catch (Exception e) {
            ErrorLogger.log(e, "Exception");

        } catch (Error e) {

            ErrorLogger.log(e, "Exception");

        }
    }
    /**
     * Applies a colour picked from the poster image (request 919). "txtShadow" and "txtBg" act on
     * the selected texts after forcing the child at index to show its border; any other type sets
     * the text or image colour of the child at index itself. The picked colour's alpha is removed
     * from the colour and moved to the matching alpha bar. 0 means nothing was picked, and
     * selection and panels are cleared.
     */
    public void applyColor(int selectedColor, String type, int index) {

        if (selectedColor != 0) {
            int g = Color.alpha(selectedColor);
            int e = Color.red(selectedColor);
            int f = Color.green(selectedColor);
            int b = Color.blue(selectedColor);

            // Example: 0x80FF0000 gives alpha 128 and the opaque colour 0xFFFF0000; for text
            // colour the opacity bar then becomes (int)(128 / 255f * 100) = 50.
            int perfectColor = Color.argb(255, e, f, b);
            Log.i("color_argb", g + " r " + e + " g " + f + " b " + b + " pixel " + selectedColor + " color " + perfectColor);
            int childCount = canvasLayout.getChildCount();

            if (type.equals("txtShadow"))
            {
                for (int i = 0; i < childCount; i++) {
                    View childAt = canvasLayout.getChildAt(i);
                    if (childAt instanceof BorderedStickerView) {
                        // On each pass the child at index is given a visible border, so it is
                        // among the children the border check accepts.
                        BorderedStickerView borderedStickerView2 = (BorderedStickerView) canvasLayout.getChildAt(index);
                        borderedStickerView2.setBorderVisibility(true);
                        if (((BorderedStickerView) childAt).getBorderVisibility()) {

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

                            // The background alpha bar uses 0 to 255 directly, so a picked alpha
                            // of 128 stays 128.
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
                        activeSeekBar.setProgress((int) ((g / 255f) * 100));

                    }


                }
                if (childAt instanceof StickerView) {

                    StickerView stView = (StickerView) canvasLayout.getChildAt(index);
                    stView.setBorderVisibility(true);
                    if (stView.getBorderVisbilty()) {
                        textColor2 = perfectColor;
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


    /**
     * Opens the share screen for imageUri. The saved template id goes along only when hasTemplate
     * was set by a watermarked render and an id exists; otherwise -1. The chosen size goes along
     * either way.
     */
    @Override
    public void openShareScreen() {
        Intent i3 = new Intent(this, ShareImageActivity.class);

        i3.setData(imageUri);

        i3.putExtra("type", "watermark");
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


    /**
     * Saves a bitmap as stkr_ plus millis and .png under stickers and returns its path, or null
     * after an IOException.
     */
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
     * Deselects everything by hiding every child's border; since the border is the selection, the
     * tools then change nothing until an element is touched again.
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
     * Saves the StickerView at index as a STICKER component of the template, with the index as its
     * order so the reload restores the stacking. The child must be a StickerView.
     */
    public void applyStickerToParams(long stickerId, int index, int pagePosition, TemplateDatabaseHelper db) {
        StickerView borderedStickerView = (StickerView) canvasLayout.getChildAt(index);
        ComponentInfo componentInfo = borderedStickerView.getComponentInfo(true);
        componentInfo.setTemplateId((int) stickerId);
        componentInfo.setType("STICKER");
        componentInfo.setOrder(index);
        db.saveComponent(componentInfo);
    }


    /**
     * Pins fontScale to 1.0 so the system text size setting does not resize the editor's text and
     * layouts.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);

        Configuration override = new Configuration(context.getResources().getConfiguration());
        override.fontScale = 1.0f;
        applyOverrideConfiguration(override);

    }

    /**
     * Debounced by 1000 ms, then asks before an element deletes itself.
     */
    @Override
    public void confirmOnDelete(View buttonPressed) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        showDeleteDialog(buttonPressed);
    }

    /**
     * Overrides Context.deleteFile to take a full path: tries the file, then its canonical path,
     * then the app's private file of the same name, and finally asks the media scanner to rescan
     * the path. Returns the result of the last attempt; a thrown exception or error is logged.
     */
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

            // ACTION_MEDIA_SCANNER_SCAN_FILE makes the media index drop or refresh its entry for
            // this path.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        } catch (Exception | Error e) {

            ErrorLogger.log(e, "Exception");

        }
        return deleted;
    }

    /**
     * Highlights the tab label whose tab view has the given id and resets the other five.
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




    /**
     * Routes all five menu panels to onClick.
     */
    public void setLayoutClickListeners() {
        for (int i = 0; i < menuPanels.length; i++) {
            menuPanels[i].setOnClickListener(this);
        }

    }


    public void setActiveTool(int toolId) {
    }


    /**
     * Offers what to watermark next: images, a video, a PDF, or the fourth button, which saves the
     * poster as an image. Each button checks its permission and otherwise asks through its
     * launcher (imageLauncher, locationPermissionLauncher, audioPermissionLauncher,
     * cameraLauncher), whose callbacks check again and continue. Saving needs premium; without it
     * PremiumActivity opens with request 1017, and onActivityResult saves once premium is
     * available.
     */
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
            // Partial access to user-selected media (MEDIA_VISUAL_USER_SELECTED) is accepted as
            // well.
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

            dialog.dismiss();
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            if (app != null && app.isPremiumAvailable()) {
                // Up to and including Android 10 (Q) the write permission is checked before
                // saving; later versions save directly.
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


    /**
     * Leaving the editor goes through onExitRequested, which shows either the survey or the leave
     * dialog.
     */
    public void resetState() {
        onExitRequested();
    }

    /**
     * Called by the sticker catalogue. Resets the rotation and spacing bars, closes the catalogue
     * and text panels, then adds either a catalogue sticker, when forwhat is empty (url is the
     * resource and first its colour type), or a sticker from the file path in forwhat.
     */
    @Override
    public void onStickerSelected(String url, String first, String forwhat) {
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

        if (forwhat.equals("")) {
            currentImagePath = url;
            selectTemplate(first);
        } else {
            backgroundColorHex = "colored";
            addSticker("", forwhat);

        }

    }
    BitmapCallback adCallbackOne;
    BitmapCallback adCallbackTwo;
    LinearLayout editorPanel;
    LinearLayout layoutOptions;
    RelativeLayout canvasContainer;
    RelativeLayout backgroundPanel2;
    boolean isNewSticker = false;
    String imagePath = "";
    int currentPosition = 0;
    float lastHeight = -1.0f;

    /**
     * Dispatches results by request code. Camera and gallery results go to the image helpers
     * first; 1018 is forwarded to the visible sticker fragment. With RESULT_OK (-1), 908 adds or
     * updates a text, 4 applies a background choice, 1017 saves after a premium purchase, 919
     * applies a picked colour and 102 opens a PDF. Cancelled 908 and 919 results only clear state.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ImageUtils2.processCameraResult(this, requestCode, resultCode, adCallbackOne, new ErrorLogger());
        ImageUtils2.processGalleryResult(this, requestCode, resultCode, data, adCallbackTwo, new ErrorLogger());
        Log.i("Activity_lifecycle", "onActivityResult");

        if (requestCode == 1018) {
            ViewPager viewPager = this.stickerPager;
            if (viewPager != null && viewPager.getChildCount() != 0 && this.pagerAdapter.getFragment(this.stickerPager.getCurrentItem()) != null) {
                this.pagerAdapter.getFragment(this.stickerPager.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
            }
        }

        if (resultCode == -1) {
            // 906, 908 and 1017 may succeed without data, and 1018 was handled above; any other OK
            // result without data shows an error dialog.
            if (data == null && requestCode != 906 && requestCode != 908 && requestCode != 1017) {
                if (requestCode == 1018) {
                    return;
                }
                final Dialog dialog = new Dialog(this, R.style.DialogCustomTheme);
                // It has to be requested before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.setContentView(R.layout.custompop_up_screen);
                dialog.getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));

                ((TextView) dialog.findViewById(R.id.title)).setTypeface(this.boldTypeface);
                ((TextView) dialog.findViewById(R.id.text)).setText(getResources().getString(R.string.some_thing_is_wrong));

                Button button = dialog.findViewById(R.id.dialogButtonOK);
                button.setTypeface(this.regularTypeface);
                button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                if (dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                }

                dialog.show();
            } else {
                String stringExtra;
                // Missing extras fall back to defaults, such as a 200dp box, black text, opacity
                // 100 and a shadow of 5.
                if (requestCode == EDITOR_REQUEST_CODE) {
                    Bundle extras = data.getExtras();
                    TextStyle2 textStyle2 = new TextStyle2();
                    textStyle2.setXPos(extras.getFloat("X", 0.0f));
                    textStyle2.setYPos(extras.getFloat("Y", 0.0f));
                    textStyle2.setWidth(extras.getInt("wi", DeviceUtils.dpToPx(this, 200.0f)));
                    textStyle2.setHeight(extras.getInt("he", DeviceUtils.dpToPx(this, 200.0f)));
                    textStyle2.setText(extras.getString("text", ""));
                    textStyle2.setFontName(extras.getString("fontName", ""));
                    textStyle2.setTextColor(extras.getInt("tColor", Color.parseColor("#000000")));
                    textStyle2.setTextAlpha(extras.getInt("tAlpha", 100));
                    textStyle2.setShadowColor(extras.getInt("shadowColor", Color.parseColor("#000000")));
                    textStyle2.setShadowProg(extras.getInt("shadowProg", 5));
                    textStyle2.setBgColor(extras.getInt("bgColor", 0));
                    textStyle2.setBgDrawable(extras.getString("bgDrawable", "0"));
                    textStyle2.setBgAlpha(extras.getInt("bgAlpha", 255));
                    textStyle2.setRotation(extras.getFloat("rotation", 0.0f));
                    textStyle2.setGravity(extras.getString("gravity", ""));
                    textStyle2.setFieldOne(extras.getInt("fieldOne"));

                    // These copy the text's style into the fields that openTextEditor passes to
                    // the next new text.
                    this.fontName = extras.getString("fontName", "");
                    this.fillColor = extras.getInt("tColor", Color.parseColor("#000000"));
                    this.shadowColor = extras.getInt("shadowColor", Color.parseColor("#000000"));
                    this.shadowProgress = extras.getInt("shadowProg", 0);
                    this.textAlpha = extras.getInt("tAlpha", 100);
                    this.backgroundDrawable = extras.getString("bgDrawable", "0");
                    this.backgroundAlpha = extras.getInt("bgAlpha", 255);
                    this.bgColor = extras.getInt("bgColor", Color.parseColor("#000000"));
                    this.gravity = extras.getString("gravity", "");
                    // isDirty marks an edit started by openTextEditor2, whose target is the last
                    // canvas child. That child's 3D rotation and curve are carried into the bars,
                    // and only its text is replaced.
                    if (this.isDirty) {
                        this.isNewSticker = false;
                        int itemCount = this.canvasLayout.getChildCount();
                        textStyle2.setXRotateProg(((BorderedStickerView) this.canvasLayout.getChildAt(itemCount - 1)).getXRotateProg());
                        int itemCount2 = this.canvasLayout.getChildCount();
                        textStyle2.setYRotateProg(((BorderedStickerView) this.canvasLayout.getChildAt(itemCount2 - 1)).getYRotateProg());
                        int itemCount3 = this.canvasLayout.getChildCount();
                        textStyle2.setZRotateProg(((BorderedStickerView) this.canvasLayout.getChildAt(itemCount3 - 1)).getZRotateProg());
                        int itemCount4 = this.canvasLayout.getChildCount();
                        textStyle2.setCurveRotateProg(((BorderedStickerView) this.canvasLayout.getChildAt(itemCount4 - 1)).getCurveRotateProg());
                        int itemCount5 = this.canvasLayout.getChildCount();
                        this.radiusSeekBar.setProgress(((BorderedStickerView) this.canvasLayout.getChildAt(itemCount5 - 1)).getXRotateProg());
                        int itemCount6 = this.canvasLayout.getChildCount();
                        this.dashSeekBar.setProgress(((BorderedStickerView) this.canvasLayout.getChildAt(itemCount6 - 1)).getYRotateProg());
                        int itemCount7 = this.canvasLayout.getChildCount();
                        this.alphaSeekBar3.setProgress(((BorderedStickerView) this.canvasLayout.getChildAt(itemCount7 - 1)).getZRotateProg());

                        try {
                            View view3 = this.selectedView;
                            if (view3 != null && (view3 instanceof BorderedStickerView)) {
                                if (((BorderedStickerView) view3).getCurveRotateProg() == 250) {
                                    this.curveSeekBar.setProgress(250);
                                } else {
                                    this.curveSeekBar.setProgress(250 - ((BorderedStickerView) this.selectedView).getCurveRotateProg());
                                }
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            ErrorLogger.logException(e2, "Exception");
                        }

                        int itemCount8 = this.canvasLayout.getChildCount();
                        ((BorderedStickerView) this.canvasLayout.getChildAt(itemCount8 - 1)).setText(extras.getString("text", ""));

                        // The border is hidden and then shown again, so the edited text ends up
                        // selected.
                        int childCount8 = this.canvasLayout.getChildCount();
                        if (childCount8 != 0) {
                            View childAt = this.canvasLayout.getChildAt(childCount8 - 1);
                            if (childAt instanceof BorderedStickerView) {
                                BorderedStickerView view4 = (BorderedStickerView) childAt;
                                view4.setBorderVisibility(false);
                                if (!view4.getBorderVisibility()) {
                                    view4.setBorderVisibility(true);
                                }
                            }
                        }
                        this.isDirty = false;
                    } else {
                        // A new text starts with neutral rotation (45, 45, 180, curve bar 250 and
                        // curve 0), is added as the last child, and is then selected by showing
                        // its border.
                        this.isNewSticker = true;
                        textStyle2.setXRotateProg(45);
                        textStyle2.setYRotateProg(45);
                        textStyle2.setZRotateProg(180);
                        textStyle2.setCurveRotateProg(0);

                        this.radiusSeekBar.setProgress(45);
                        this.dashSeekBar.setProgress(45);
                        this.alphaSeekBar3.setProgress(180);
                        this.curveSeekBar.setProgress(250);

                        BorderedStickerView sticker = new BorderedStickerView(this);
                        sticker.setConfirmationbeforeDelete(true);
                        sticker.setParentSize(this.canvasContainer.getWidth(), this.canvasContainer.getHeight());
                        this.canvasLayout.addView(sticker);
                        sticker.setTextInfo(textStyle2, false);
                        sticker.setId(View.generateViewId());
                        sticker.setTextChangeListener(this);
                        sticker.setBorderVisibility(false);
                        int childCount2 = this.canvasLayout.getChildCount();
                        if (childCount2 != 0) {
                            View childAt2 = this.canvasLayout.getChildAt(childCount2 - 1);
                            if (childAt2 instanceof BorderedStickerView) {
                                BorderedStickerView view5 = (BorderedStickerView) childAt2;
                                if (!view5.getBorderVisibility()) {
                                    view5.setBorderVisibility(true);
                                }
                            }
                        }
                        this.bottomToolbar.setVisibility(View.GONE);
                    }

                    // Opens the text tools for the new or edited text if they are closed.
                    if (this.layoutTextPanel.getVisibility() == View.GONE) {
                        setActiveTool(R.id.tab_text);
                        this.bottomToolbar.setVisibility(View.GONE);
                        this.layoutTextPanel.setVisibility(View.VISIBLE);
                        this.layoutTextPanel.startAnimation(this.fadeAnimation);
                        if (this.toolsLayout.getVisibility() == View.VISIBLE) {
                            this.toolsLayout.setVisibility(View.GONE);
                        }
                    }
                }

                // Result of the background chooser started from poster_view__. profile is the fill
                // type; "no" or null means the cropped user image in CropActivityTwo.croppedImage.
                if (requestCode == 4) {
                    // The first background choice makes the background fully visible by setting
                    // its alpha bar to 255.
                    if (this.firstShapeInit) {
                        this.alphaSeekBar2.setProgress(255);
                        this.firstShapeInit = false;
                    }

                    Bundle extras2 = data.getExtras();
                    stringExtra = extras2.getString("profile");
                    this.fillType = stringExtra;

                    if (stringExtra == null || stringExtra.equals("no")) {
                        this.isTexture = false;
                        this.texturePanel.setVisibility(View.GONE);
                        // A user image gets fill type Temp_Path and an empty aspectRatio, which
                        // makes saveWatermarkRecord store the image as a file.
                        this.fillType = "Temp_Path";
                        this.aspectRatio = "";

                        try {
                            if (CropActivityTwo.croppedImage != null) {
                                float f = this.posterWidth;
                                setPosterBitmap(ImageUtils.resizeBitmap(this, CropActivityTwo.croppedImage, (int) f, (int) f), "nonCreated");
                            }
                        } catch (OutOfMemoryError | NullPointerException e3) {
                            e3.printStackTrace();
                            ErrorLogger.logException(e3, "Exception");
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_thing_is_wrong), Toast.LENGTH_LONG).show();

                            finish();
                            overridePendingTransition(0, R.anim.slide_down_out);
                        }
                    } else {
                        // An overlay at full opacity is lowered to 127, about half, when a new
                        // fill background arrives.
                        if (this.opacitySeekBar.getProgress() == 255) {
                            this.opacitySeekBar.setProgress(127);
                            this.previewImage.setImageAlpha(127);
                        }
                        if (this.fillType.equals("Texture")) {
                            this.isTexture = true;
                            this.texturePanel.setVisibility(View.VISIBLE);
                        } else {
                            this.isTexture = false;
                            this.texturePanel.setVisibility(View.GONE);
                        }

                        String string = extras2.getString("ratio");
                        String string2 = extras2.getString("backgroundName");
                        if (this.fillType.equals("Color")) {
                            this.hexColor = extras2.getString("color");
                        }
                        if (this.fillType.equals("Gradient")) {
                            this.gradientColors = extras2.getIntArray("colorArr");
                            this.gradientType = extras2.getString("typeGradient");
                            this.gradientOrientation = (GradientDrawable.Orientation) extras2.get("orintation");
                            this.gradientRadius = extras2.getInt("prog_radious");
                        }
                        // updateSticker rebuilds the sticker pager with a new adapter.
                        if (extras2.getBoolean("updateSticker") && this.stickerPager != null) {
                            this.pagerAdapter = new EditorPagerAdapter(this, getSupportFragmentManager());
                            this.stickerPager.setAdapter(this.pagerAdapter);
                        }

                        // Running out of memory or hitting a missing value here closes the editor
                        // with an error toast.
                        try {
                            applyBackground(string, string2, this.fillType, "nonCreated");
                        } catch (OutOfMemoryError | NullPointerException e4) {
                            e4.printStackTrace();
                            ErrorLogger.logException(e4, "Exception");
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.some_thing_is_wrong), Toast.LENGTH_LONG).show();

                            finish();
                            overridePendingTransition(0, R.anim.slide_down_out);
                        }
                    }
                }

                if (requestCode == 1017) {
                    AddWatermarkApplication addWatermarkApplication = this.app;
                    if (addWatermarkApplication != null && addWatermarkApplication.isPremiumAvailable()) {
                        saveOrSkipPoster();
                    }
                }
            }

            // 919 is the PickColorImageActivity result: the colour, the way string chosen in
            // onClick and the element index.
            if (requestCode == 919) {
                applyColor(data.getIntExtra("color", 0), data.getStringExtra("way"), data.getIntExtra("visiPosition", 0));
            }
            // 102: a PDF picked by the user
            if (requestCode == 102 && data != null) {
                Uri data2 = data.getData();
                if (data2 != null) {
                    Log.i("URI Data", data2 + "");
                    try {
                        // Read access to the picked Uri is granted to the app's own package.
                        this.getApplicationContext().grantUriPermission("com.ZenneZo.addwatermark", data2, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        ParcelFileDescriptor parcelFileDescriptor = this.getContentResolver().openFileDescriptor(data2, "r");
                        if (parcelFileDescriptor != null) {
                            // The PDF is opened here only to check that it parses; the renderer
                            // and descriptor are closed after the Uri is handed to
                            // openPdfActivity.
                            PdfRenderer pdfRenderer = this.openPdfRenderer(parcelFileDescriptor);
                            if (pdfRenderer != null) {
                                this.openPdfActivity(data2);
                                pdfRenderer.close();
                            }
                            parcelFileDescriptor.close();
                        }
                    } catch (Exception e) {
                        Log.i("PDF", "pdfRenderer is Null: ");
                        this.showErrorDialog();
                    }
                } else {
                    Toast.makeText(this.app, "PDF not Picked Successfully", Toast.LENGTH_SHORT).show();
                    this.showErrorDialog();
                }
            }

        } else {
            // A cancelled text edit drops the edit flag and closes the panels.
            if (requestCode == EDITOR_REQUEST_CODE) {
                this.isDirty = false;
                this.hideGuideline();
            }
            if (requestCode == 919) {
                this.clearSelection();
            }
        }
    }

    /**
     * Closes the innermost open layer, checked in order: text tools, image sticker tools, options
     * layout, tools side panel, bottom toolbar, background panel, then the preview frame. Inside
     * the text or image tools, the inner editing panel is closed first; if it is not showing, the
     * exit flow starts instead. With none of these open, resetState starts the exit flow.
     */
    @Override
    public void onBackPressed() {

        // The tools row is always shown again before the panel checks.
        if (this.toolsLayout.getVisibility() == View.GONE) {
            this.toolsLayout.setVisibility(View.VISIBLE);
        }
        if (this.layoutTextPanel.getVisibility() == View.VISIBLE) {
            if (this.textPanel.getVisibility() == View.VISIBLE) {
                hideEditControls();
                clearSelection();

                this.layoutTextPanel.startAnimation(this.fadeOutAnimation);
                this.layoutTextPanel.setVisibility(View.GONE);
            } else {
                resetState();
            }
        } else if (this.colorPanel2.getVisibility() == View.VISIBLE) {
            if (this.editorPanel.getVisibility() == View.VISIBLE) {
                hideEditControls();
                clearSelection();

                this.colorPanel2.startAnimation(this.fadeOutAnimation);
                this.colorPanel2.setVisibility(View.GONE);
            } else {
                resetState();
            }
        } else if (this.layoutOptions.getVisibility() == View.VISIBLE) {
            this.layoutOptions.startAnimation(this.fadeOutAnimation);
            this.layoutOptions.setVisibility(View.GONE);
            this.applyButton.setVisibility(View.VISIBLE);
            this.layoutActions.setVisibility(View.VISIBLE);

            setActiveTool(0);

        } else if (this.colorPanel.getVisibility() == View.VISIBLE) {
            // The tools side panel.
            this.colorPanel.startAnimation(this.fadeOutAnimation);
            this.colorPanel.setVisibility(View.GONE);
        } else if (this.bottomToolbar.getVisibility() == View.VISIBLE) {
            this.bottomToolbar.startAnimation(this.fadeOutAnimation);
            this.bottomToolbar.setVisibility(View.GONE);
        } else if (this.backgroundPanel.getVisibility() == View.VISIBLE) {
            this.backgroundPanel.startAnimation(this.fadeOutAnimation);
            this.backgroundPanel.setVisibility(View.GONE);
        } else if (this.previewFrame == null) {
            resetState();
        } else if (this.previewFrame.getVisibility() == View.VISIBLE) {
            // The preview frame slides left by its right edge over 200 ms and is hidden after the
            // same delay, when the apply button comes back.
            this.previewFrame.animate().translationX((float) (-this.previewFrame.getRight())).setDuration(200).setInterpolator(new AccelerateInterpolator()).start();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    PosterActivity.this.previewFrame.setVisibility(View.GONE);
                    PosterActivity.this.applyButton.setVisibility(View.VISIBLE);
                }
            }, 200);
        } else {
            resetState();
        }
    }

    /**
     * Sticker drag callbacks: this one highlights the guideline for a centred X only; onCenterXY
     * highlights both, onCenterY only Y, and onOtherXY neither.
     */
    @Override
    public void onCenterX(View view) {
        this.guidelineView.setHighlight(true, false);
    }

    @Override
    public void onCenterXY(View view) {
        this.guidelineView.setHighlight(true, true);
    }

    @Override
    public void onCenterY(View view) {
        this.guidelineView.setHighlight(false, true);
    }
    SeekBar backgroundSeekBar;
    private RelativeLayout bottomLayout;
    ViewGroup bottomBarLayer;
    ResourceAdapter textBgAdapter;
    View currentView;
    LinearLayout layoutA;
    LinearLayout layoutB;
    RelativeLayout canvasPanelC;
    RelativeLayout canvasPanelD;
    SeekBar stickerAlphaSeekBar;
    SeekBar shapeAlphaSeekBar;
    RelativeLayout canvasPanelJ;
    RelativeLayout posterLayout;
    RelativeLayout canvasPanelR;
    MaskableFrameLayout shapeMaskFrame;
    MaskableFrameLayout backgroundMaskFrame;
    RelativeLayout canvasPanelV;
    RelativeLayout accessView;
    int scrollPosition;
    boolean firstTextureInit = true;
    View selectedView = null;

    /**
     * Central click dispatcher for the editor's buttons; many cases share the same 1000 ms
     * debounce through lastClickTime. Menu panels 0 to 4 open the background panel, the sticker
     * catalogue, a new text, the tools side panel and the text panel.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.poster_menuPanels_1:
                // The sticker pager is built only on the first visit.
                if (firstTextureInit) {
                    initDefaults();
                    firstTextureInit = false;
                }
                editorPanelS.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.VISIBLE);
                clearSelection();
                clearBorderVisibility();
                applyButton.setVisibility(View.GONE);
                accessView.setVisibility(View.GONE);
                setActiveTool(R.id.poster_menuPanels_1);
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
            case R.id.poster_menuPanels_2:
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
                setActiveTool(R.id.poster_menuPanels_2);
                openTextEditor();
                break;
            // Collects the colour, size and template id of texts whose words equal the saved
            // company name or tagline, and the resource id of an image sticker (the last one
            // wins), then writes them with updateStickerColors and shows them in a toast.
            case 2131362013: {
                int childCount = canvasLayout.getChildCount();
                TemplateDatabaseHelper db = TemplateDatabaseHelper.create(this);
                int companyColor = 0;
                int taglineColor = 0;
                int duration = 0;
                int companySize = -16777216;
                int taglineSize = -16777216;
                String templateName = "";
                for (int i = 0; i < childCount; i++) {
                    View v = canvasLayout.getChildAt(i);
                    if (v instanceof BorderedStickerView) {
                        TextStyle2 textInfo = ((BorderedStickerView) v).getTextInfo();
                        if (textInfo.getText().equals(prefs.getString("companyName", null))) {
                            companyColor = textInfo.getTextColor();
                            companySize = textInfo.getSize();
                            duration = textInfo.getTemplateId();
                        }
                        if (textInfo.getText().equals(prefs.getString("tagLine", null))) {
                            taglineColor = textInfo.getTextColor();
                            taglineSize = textInfo.getSize();
                            duration = textInfo.getTemplateId();
                        }
                    } else {
                        templateName = ((StickerView) canvasLayout.getChildAt(i)).getComponentInfo(true).getResId();
                    }
                }
                Toast.makeText(this, templateName + " ," + companyColor + " ," + taglineColor, Toast.LENGTH_LONG).show();
                db.updateStickerColors(templateName, companyColor, taglineColor, duration, companySize, taglineSize);
                db.close();
                break;
            }
            case 2131362019:
                scrollView.smoothScrollTo(0, scrollPosition);
                break;
            case R.id.edit_control_a:
                editorPanelS.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.VISIBLE);
                clearSelection();
                onBackPressed();
                break;
            case 2131362030:
                // Lowers the shadow strength by 2; the bar's listener applies it to the selected
                // texts.
                alphaSeekBar.setProgress(alphaSeekBar.getProgress() - 2);
                break;
            // Done: logs the event, deselects, closes the panels and the preview frame, then
            // resetPreview saves and moves on.
            case R.id.poster_layoutActions:
                AnalyticsLogger.INSTANCE.logEvent(this, "create_watermark_done", null);
                editorPanelS.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.VISIBLE);
                clearSelection();
                setActiveTool(0);
                clearBorderVisibility();
                hideGuideline();
                if (previewFrame.getVisibility() == View.VISIBLE) {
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
                guidelineView.setVisibility(View.GONE);
                resetPreview();
                break;
            case 2131362039:
                // Raises the shadow strength by 2; the bar's listener applies it to the selected
                // texts.
                alphaSeekBar.setProgress(alphaSeekBar.getProgress() + 2);
                break;
            // Toggles previewFrame. Opening enables the colour controller and slides the frame to
            // its left position; closing slides it off and brings back the apply button after 200
            // ms.
            case R.id.poster_applyButton:
                editorPanelS.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.VISIBLE);
                clearSelection();
                clearBorderVisibility();
                hideGuideline();
                if (previewFrame.getVisibility() == View.GONE) {
                    controller.setEnabled(true);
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
            // Picks a colour from the poster: the selected element's index is taken, borders are
            // hidden so the capture does not show them, the poster is captured into
            // PickColorImageActivity.pickedBitmap, and the element is selected again. The result
            // comes back as 919 with the way "txtShadow" and that index, which applyColor uses.
            case R.id.poster_pickShadowColor: {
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
                    intent.putExtra("way", "txtShadow");
                    intent.putExtra("visiPosition", currentview);
                    intent.putExtra("color", shadowColor);
                    startActivityForResult(intent, 919);
                    overridePendingTransition(R.anim.slide_in_bottom, 0);
                }
                break;
            }
            // Same capture flow as the shadow picker, returning with the way "txtBg" for the text
            // background.
            case R.id.poster_pickBgColor: {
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
                    overridePendingTransition(R.anim.slide_in_bottom, 0);
                }
                break;
            }
            // Same capture flow, returning with the way "stkr", which applyColor treats as a
            // colour for the element at the index.
            case R.id.poster_pickStickerColor: {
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
                    intent.putExtra("color", this.textColor2);
                    startActivityForResult(intent, 919);
                    overridePendingTransition(R.anim.slide_in_bottom, 0);
                }
                break;
            }
            // Same capture flow, returning with the way "txtColor" for the text colour.
            case R.id.poster_pickTextColor: {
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
                    overridePendingTransition(R.anim.slide_in_bottom, 0);
                }
                break;
            }
            case R.id.poster_moreStickerColors: {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Full palette for image sticker colour; the choice goes through
                // applyColorToStickers like a swatch.
                ColorPickerDialog colorPickerdialog = new ColorPickerDialog(this, this.textColor2,
                        new ColorPickerDialog.ColorPickerDialogListener() {
                            @Override
                            public void onCancel(ColorPickerDialog dialog) {
                            }

                            @Override
                            public void onColorSelected(ColorPickerDialog dialog, int color) {
                                applyColorToStickers(color);
                            }
                        });
                colorPickerdialog.getDialog().getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
                if (colorPickerdialog.getDialog().getWindow() != null) {
                    colorPickerdialog.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    colorPickerdialog.getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                }
                colorPickerdialog.show();
                break;
            }
            case R.id.poster_moreShadowColors: {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Full palette for the text shadow colour, applied through applyShadowColor.
                ColorPickerDialog dialog1 = new ColorPickerDialog(this, shadowColor,
                        new ColorPickerDialog.ColorPickerDialogListener() {
                            @Override
                            public void onCancel(ColorPickerDialog dialog) {
                            }

                            @Override
                            public void onColorSelected(ColorPickerDialog dialog, int color) {
                                applyShadowColor(color);
                            }
                        });
                dialog1.getDialog().getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
                if (dialog1.getDialog().getWindow() != null) {
                    dialog1.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog1.getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                }
                dialog1.show();
                break;
            }
            case R.id.poster_moreBgColors: {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Full palette for the text background colour, applied through
                // applyBackgroundColor.
                ColorPickerDialog pickerDialog = new ColorPickerDialog(this, bgColor,
                        new ColorPickerDialog.ColorPickerDialogListener() {
                            @Override
                            public void onCancel(ColorPickerDialog dialog) {
                            }

                            @Override
                            public void onColorSelected(ColorPickerDialog dialog, int color) {
                                applyBackgroundColor(color);
                            }
                        });
                pickerDialog.getDialog().getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
                if (pickerDialog.getDialog().getWindow() != null) {
                    pickerDialog.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    pickerDialog.getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                }
                pickerDialog.show();
                break;
            }
            case R.id.poster_moreTextColors: {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Full palette for text colour, applied through applyColorToStickers.
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this, textColor,
                        new ColorPickerDialog.ColorPickerDialogListener() {
                            @Override
                            public void onCancel(ColorPickerDialog dialog) {
                            }

                            @Override
                            public void onColorSelected(ColorPickerDialog dialog, int color) {
                                applyColorToStickers(color);
                            }
                        });
                colorPickerDialog.getDialog().getWindow().setLayout(ScreenUtils.getScreenWidth(this), ScreenUtils.getScreenHeight(this));
                if (colorPickerDialog.getDialog().getWindow() != null) {
                    colorPickerDialog.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    colorPickerDialog.getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                }
                colorPickerDialog.show();
                break;
            }
            case R.id.poster_layoutJ:
                guidelineView.setVisibility(View.GONE);
                hideGuideline();
                break;
            // Closes the background panel with a fade and brings back the tool row.
            case R.id.poster_closeBackground:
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
            case R.id.poster_closeTools:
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
            // Closes the text panel and restores the apply button, action row and tool row.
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
            // Closes the sticker catalogue and restores the apply button, action row and tool row.
            case R.id.poster_closeStickers:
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
            // Opens the access panel for the view stored in currentView, after scrolling back to
            // the top.
            case 2131362160:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                selectedView = currentView;
                clearSelection();
                accessView.requestLayout();
                accessView.postInvalidate();
                openAccessPanel();
                break;
            case 2131362162:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                selectedView = currentView;
                clearSelection();
                backgroundPanel.requestLayout();
                backgroundPanel.postInvalidate();
                openBackgroundPanel();
                break;
            case R.id.btnText:
                editorPanelZ.startAnimation(fadeAnimation);
                layoutA.setVisibility(View.GONE);
                layoutB.setVisibility(View.GONE);
                editorPanelZ.setVisibility(View.VISIBLE);
                selectSecondaryTab(R.id.btnText);
                break;
            case R.id.poster_tabViews_4:
                editorPanelW.startAnimation(fadeAnimation);
                editorPanelT.setVisibility(View.GONE);
                editorPanelU.setVisibility(View.GONE);
                editorPanelV.setVisibility(View.GONE);
                editorPanelW.setVisibility(View.VISIBLE);
                editorPanelX.setVisibility(View.GONE);
                editorPanelY.setVisibility(View.GONE);
                highlightTab(R.id.poster_tabViews_4);
                break;
            // Opens the background chooser on the tab matching the current fill type (Texture 1,
            // Temp_Path 2, Gradient 3, Color 4, anything else 0) with the current colour and
            // gradient settings; the answer returns as request 4. instance is set to this activity
            // before it starts.
            case R.id.poster_view__: {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                instance = this;
                Intent intent1 = new Intent(this, SelectImageTwoActivity.class);
                int position1;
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
                intent1.putExtra("tabposition", position1);
                intent1.putExtra("hex", hexColor);
                intent1.putExtra("typeGradient", gradientType);
                intent1.putExtra("colorArr", gradientColors);
                intent1.putExtra("orintation", gradientOrientation);
                intent1.putExtra("prog_radious", gradientRadius);
                startActivityForResult(intent1, 4);
                overridePendingTransition(R.anim.slide_in_bottom, 0);
                break;
            }
            case R.id.btnImages:
                layoutA.startAnimation(fadeAnimation);
                layoutA.setVisibility(View.VISIBLE);
                layoutB.setVisibility(View.GONE);
                editorPanelZ.setVisibility(View.GONE);
                selectSecondaryTab(R.id.btnImages);
                break;
            case R.id.poster_tabViews_2:
                editorPanelU.startAnimation(fadeAnimation);
                editorPanelT.setVisibility(View.GONE);
                editorPanelU.setVisibility(View.VISIBLE);
                editorPanelV.setVisibility(View.GONE);
                editorPanelW.setVisibility(View.GONE);
                editorPanelX.setVisibility(View.GONE);
                editorPanelY.setVisibility(View.GONE);
                highlightTab(R.id.poster_tabViews_2);
                break;
            case R.id.btnFrame:
                layoutB.startAnimation(fadeAnimation);
                layoutA.setVisibility(View.GONE);
                layoutB.setVisibility(View.VISIBLE);
                editorPanelZ.setVisibility(View.GONE);
                selectSecondaryTab(R.id.btnFrame);
                break;
            case R.id.poster_tabViews_0:
                editorPanelX.startAnimation(fadeAnimation);
                editorPanelT.setVisibility(View.GONE);
                editorPanelU.setVisibility(View.GONE);
                editorPanelV.setVisibility(View.GONE);
                editorPanelW.setVisibility(View.GONE);
                editorPanelX.setVisibility(View.VISIBLE);
                editorPanelY.setVisibility(View.GONE);
                highlightTab(R.id.poster_tabViews_0);
                break;
            // Duplicates each selected image sticker with the same ComponentInfo, adds the copy on
            // top and makes it the only selection. count is read before the loop, so copies added
            // during it are not visited.
            case R.id.poster_editorPanelQ: {
                int count = canvasLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = canvasLayout.getChildAt(i);
                    if (v instanceof StickerView) {
                        StickerView s = (StickerView) v;
                        if (s.getBorderVisbilty()) {
                            StickerView sticker = new StickerView(this);
                            sticker.setConfirmationbeforeDelete(true);
                            sticker.setStickerViewListener(this);
                            sticker.setDrawWithPath(true);
                            sticker.setComponentInfo(s.getComponentInfo(true), true, false);
                            sticker.setId(View.generateViewId());
                            sticker.setLayoutSize(posterLayout.getWidth(), posterLayout.getHeight());
                            canvasLayout.addView(sticker);
                            clearBorderVisibility();
                            sticker.setBorderVisibility(true);
                        }
                    }
                }
                break;
            }
            // Duplicates each selected text with the same TextStyle2, adds the copy on top and
            // makes it the only selection.
            case R.id.poster_editorPanelO: {
                int count2 = canvasLayout.getChildCount();
                for (int i = 0; i < count2; i++) {
                    View v = canvasLayout.getChildAt(i);
                    if (v instanceof BorderedStickerView) {
                        BorderedStickerView bs = (BorderedStickerView) v;
                        if (bs.getBorderVisibility()) {
                            BorderedStickerView bms = new BorderedStickerView(this);
                            bms.setConfirmationbeforeDelete(true);
                            canvasLayout.addView(bms);
                            bms.setParentSize(posterLayout.getWidth(), posterLayout.getHeight());
                            clearBorderVisibility();
                            bms.setTextInfo(bs.getTextInfo(), false);
                            bms.setId(View.generateViewId());
                            bms.setTextChangeListener(this);
                            bms.setBorderVisibility(true);
                        }
                    }
                }
                break;
            }
            // Reverts to the stored template; any failure is logged.
            case R.id.poster_editorPanelP:
                try {
                    loadTemplate();
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.logException(e, "Exception");
                }
                break;
            case R.id.poster_tabViews_1:
                editorPanelT.startAnimation(fadeAnimation);
                editorPanelT.setVisibility(View.VISIBLE);
                editorPanelU.setVisibility(View.GONE);
                editorPanelV.setVisibility(View.GONE);
                editorPanelW.setVisibility(View.GONE);
                editorPanelX.setVisibility(View.GONE);
                editorPanelY.setVisibility(View.GONE);
                highlightTab(R.id.poster_tabViews_1);
                break;
            case R.id.poster_tabViews_3:
                editorPanelV.startAnimation(fadeAnimation);
                editorPanelT.setVisibility(View.GONE);
                editorPanelU.setVisibility(View.GONE);
                editorPanelV.setVisibility(View.VISIBLE);
                editorPanelW.setVisibility(View.GONE);
                editorPanelX.setVisibility(View.GONE);
                editorPanelY.setVisibility(View.GONE);
                highlightTab(R.id.poster_tabViews_3);
                break;
            case R.id.poster_tabViews_5:
                editorPanelY.startAnimation(fadeAnimation);
                editorPanelT.setVisibility(View.GONE);
                editorPanelU.setVisibility(View.GONE);
                editorPanelV.setVisibility(View.GONE);
                editorPanelW.setVisibility(View.GONE);
                editorPanelX.setVisibility(View.GONE);
                editorPanelY.setVisibility(View.VISIBLE);
                highlightTab(R.id.poster_tabViews_5);
                break;
            case R.id.poster_layoutR:
                hideGuideline();
                break;
            case R.id.poster_alignLeftButton:
                setAlignment("L");
                break;
            case R.id.poster_alignCenterButton:
                setAlignment("C");
                break;
            case R.id.poster_alignRightButton:
                setAlignment("R");
                break;
            // Removes the overlay image: clears its swatch, hides the overlay frame and its bar,
            // and empties backgroundPath.
            case 2131362847:
                backgroundAdapter.findAndSelect("");
                if (canvasPanelS.getVisibility() == View.VISIBLE) {
                    canvasPanelS.setVisibility(View.GONE);
                }
                this.backgroundPath = "";
                backgroundSeekBar.setVisibility(View.GONE);
                backgroundMaskFrame.setVisibility(View.GONE);
                break;
            // Resets the mask to shape_0 with the plain mask drawable on both frames and shows
            // emptyStateImage.
            case 2131363036:
                if (firstShapeInit) {
                    shapeAlphaSeekBar.setProgress(255);
                    firstShapeInit = false;
                }
                shapeName = "shape_0";
                currentShapeKey = "";
                shapeMaskFrame.setMask(R.drawable.poster_icon_c);
                backgroundMaskFrame.setMask(R.drawable.poster_icon_c);
                shapeAdapter.findAndSelect("");
                emptyStateImage.setVisibility(View.VISIBLE);
                break;
            // Toggles the background panel layoutD, also showing the texture controls when the
            // background is a texture.
            case R.id.poster_menuPanels_0:
                editorPanelS.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.VISIBLE);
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
                if (layoutD.getVisibility() == View.GONE) {
                    layoutD.setVisibility(View.VISIBLE);
                    layoutD.startAnimation(fadeAnimation);
                    setActiveTool(R.id.poster_menuPanels_0);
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
            case R.id.poster_menuPanels_3:
                editorPanelS.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.VISIBLE);
                clearSelection();
                clearBorderVisibility();
                if (colorPanel.getVisibility() == View.GONE) {
                    colorPanel.setVisibility(View.VISIBLE);
                    colorPanel.startAnimation(fadeAnimation);
                    setActiveTool(R.id.poster_menuPanels_3);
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
            // Resets the selected image sticker to full opacity, hue 1 and no flat colour.
            case 2131363162: {
                int childCount = canvasLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View v = canvasLayout.getChildAt(i);
                    if (v instanceof StickerView) {
                        colorPicker.setColorSelected(false);
                        StickerView sticker = (StickerView) v;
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
            // Clears the background of the selected texts: alpha 0 and swatch index 500, past the
            // end of the list.
            case 2131363326: {
                bgAlphaSeek.setProgress(0);
                textBgAdapter.setSelected(500);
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
            case R.id.poster_menuPanels_4:
                editorPanelS.setVisibility(View.VISIBLE);
                textPanel.setVisibility(View.VISIBLE);
                clearSelection();
                clearBorderVisibility();
                colorPanel.setVisibility(View.GONE);
                accessView.setVisibility(View.GONE);
                setActiveTool(R.id.poster_menuPanels_4);
                if (backgroundPanel.getVisibility() == View.VISIBLE) {
                    backgroundPanel.startAnimation(fadeOutAnimation);
                    backgroundPanel.setVisibility(View.GONE);
                }
                layoutD.setVisibility(View.GONE);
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
    private RelativeLayout bottomRightPanel;
    private RelativeLayout bottomCenterPanel;
    RelativeLayout canvasPanelF;
    RelativeLayout canvasPanelG;
    RelativeLayout canvasPanelI;
    RelativeLayout canvasPanelU;
    LinearLayout colorLayer;
    LinearLayout alignLayer;
    private RelativeLayout footerPanel;
    RelativeLayout textBar;
    /**
     * Builds the editor in a set order: theme and layout, preferences and analytics, the poster
     * size from the display, initViews, the remaining panels and lists, then either a new design
     * from extras (loadUserFrame) or a stored template loaded after layout. It then fills the
     * colour rows, wires the arrow buttons and the camera and gallery callbacks, and registers the
     * six permission launchers, which registerForActivityResult needs before the activity starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setWindowBarColors(this, R.color.main_dark_color);
        setContentView(R.layout.activity_poster);

        WindowUtils.applyEdgeToEdgePadding(this, R.id.toolbar);
        AnalyticsLogger.INSTANCE.logScreenView(this, "CREATE_WATERMARK_ACTIVITY");
        helper = new AppPreferencesStore(this);
        if (getApplication() instanceof AddWatermarkApplication) {
            app = ((AddWatermarkApplication) getApplication());
        }
        analytics = FirebaseAnalytics.getInstance(this);

        // The same preferences hold the isChanged flag written by resetPreview and the company
        // name and tagline read in onClick.
        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        guidelineView = findViewById(R.id.editorBox);
        cropOptions = getIntent().getParcelableExtra("ParcelableUri");
        decodeOptions.inScaled = false;
        instance = this;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        posterWidth = metrics.widthPixels;
        // posterHeight leaves 105dp for the bars: a 2340 px tall display at density 3 gives 2340 −
        // 315 = 2025.
        posterHeight = metrics.heightPixels - DeviceUtils.dpToPx(this, 105.0F);

        initViews();
        boldTypeface = ScreenUtils.getTitleTypeface(this);
        // shapeMaskFrame and leftFrameLayout are one frame, as are backgroundMaskFrame and
        // maskFrameFour; both receive the mask shape.
        shapeMaskFrame = leftFrameLayout = findViewById(R.id.editorLeft);
        backgroundMaskFrame = maskFrameFour = findViewById(R.id.editorTop);
        // Panels the editor reads under these names; initViews binds none of them.
        canvasPanel = canvasContainer = editPanel = posterLayout = findViewById(R.id.canvasPanel);
        canvasPanelJ = findViewById(R.id.canvasPanelJ);
        canvasPanelO = findViewById(R.id.canvasPanelO);
        canvasPanelP = findViewById(R.id.canvasPanelP);
        canvasPanelS = findViewById(R.id.canvasPanelS);
        canvasPanelT = findViewById(R.id.canvasPanelT);
        accessView = findViewById(R.id.accessView);
        backgroundPanel = findViewById(R.id.backgroundPanel);
        texturePanel = findViewById(R.id.texturePanel);
        colorPanel2 = findViewById(R.id.colorPanel2);
        layoutTextPanel = findViewById(R.id.layoutTextPanel);
        textPanel = findViewById(R.id.textPanel);
        rightOverlayPanel = findViewById(R.id.rightOverlayPanel);
        bottomToolbar = findViewById(R.id.bottomToolbar);
        posterLayer = findViewById(R.id.posterLayer);
        editorPanel = findViewById(R.id.editorPanel);
        layoutOptions = findViewById(R.id.layoutOptions);
        layoutA = findViewById(R.id.layoutA);
        layoutB = findViewById(R.id.layoutB);
        layoutC0 = findViewById(R.id.layoutC0);
        layoutD = findViewById(R.id.layoutD);
        stickerOptionsLayout = findViewById(R.id.stickerOptionsLayout);
        firstTabText = findViewById(R.id.firstTabText);

        initStickerLists();


        // New design: the background comes from the extras and is drawn with mode "nonCreated", so
        // no stored elements are loaded.
        if (getIntent().getBooleanExtra("loadUserFrame", false)) {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                aspectRatio = extras.getString("ratio");
                fillType = extras.getString("profile");
                hexColor = extras.getString("hex");
                currentBgKey = extras.getString("_Type", "");
                videoPath = extras.getString("videoPath", "");
                if (extras.getBoolean("fromPdf",false)){
                    getIntent().getData();

                }
                applyBackground(aspectRatio, "shape_0", fillType, "nonCreated");
            }
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                colorValue = extras.getString("Temp_Type");

                videoPath = extras.getString("videoPath", "");

                int selectedId = getIntent().getIntExtra("templateId", 0);

                // Posted so the template load starts after the views are attached and laid out,
                // when canvas sizes are known.
                canvasPanelJ.post(new Runnable() {
                    public void run() {
                        new PosterLoadTask().execute("" + selectedId);
                    }
                });

            }
        }

        // Parses the 30 codes once; the four colour rows share the resulting array.
        int colorCount=colorCodes.length;
        int[] colorIds=new int[colorCount];

        for(int index=0;index<colorCount;index++) {
            String rr=colorCodes[index];
            colorIds[index]=Color.parseColor(rr);
        }
        textColorPicker.setColors(colorIds);
        colorPicker.setColors(colorIds);
        shadowColorPicker.setColors(colorIds);
        backgroundColorPicker.setColors(colorIds);

        textColorPicker.setSelectedColor(textColor);
        colorPicker.setSelectedColor(textColor2);
        // Shadow starts on index 0 (#ffffff) and background on index 5 (#000000).
        shadowColorPicker.setSelectedColor(colorIds[0]);
        backgroundColorPicker.setSelectedColor(colorIds[5]);


        int currentTextColor = textColorPicker.getColor();
        int currentImageColor = colorPicker.getColor();
        int currentShadowColor = shadowColorPicker.getColor();
        int currentBgColor = backgroundColorPicker.getColor();


        // These only change children whose border is showing.
        applyColorToStickers(currentTextColor);
        applyColorToStickers(currentImageColor);
        applyShadowColor(currentShadowColor);
        applyBackgroundColor(currentBgColor);


        OnColorChangedListener colorListener = new OnColorChangedListener() {
            public void onColorChanged(int color) {
                applyColorToStickers(color);
            }
        };

        OnColorChangedListener shadowListener = new OnColorChangedListener() {
            public void onColorChanged(int color) {
                applyShadowColor(color);
            }
        };


        OnColorChangedListener bgListener = new OnColorChangedListener() {
            public void onColorChanged(int color) {
                applyBackgroundColor(color);
            }
        };

        // The text and image rows share one listener, because applyColorToStickers colours both
        // kinds of sticker.
        textColorPicker.setOnColorChangedListener(colorListener);
        colorPicker.setOnColorChangedListener(colorListener);
        shadowColorPicker.setOnColorChangedListener(shadowListener);
        backgroundColorPicker.setOnColorChangedListener(bgListener);


        undoButton = findViewById(R.id.btn_undo);
        undoButton.setOnClickListener(this);


        scrollView = findViewById(R.id.scrollView);
        // Consume all touches so the panel cannot be scrolled by hand
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        optionsPanel = findViewById(R.id.optionsPanelWrapper);
        colorPanel = findViewById(R.id.colorPanel);
        bottomRightPanel = findViewById(R.id.bottomRightWrapper);
        bottomCenterPanel = findViewById(R.id.bottomCenterWrapper);
        bottomBar = findViewById(R.id.bottomBar);
        footerPanel = findViewById(R.id.footerPanel);


        // These panels consume touches so taps do not fall through to the canvas.
        disableTouchInput(optionsPanel);
        disableTouchInput(colorPanel);
        disableTouchInput(bottomRightPanel);
        disableTouchInput(bottomCenterPanel);
        disableTouchInput(bottomBar);
        disableTouchInput(footerPanel);


        // scrollView is placed below the toolbar at its natural height; stickerScrollView later
        // moves or resizes it.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        params.addRule(RelativeLayout.BELOW, R.id.toolbar);
        scrollView.setLayoutParams(params);

        scrollView.postInvalidate();
        scrollView.requestLayout();


        ((TextView) findViewById(R.id.bgDropdown)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.layoutDropdown)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.typeDropdown)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.sizeDropdown)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.tintDropdown)).setTypeface(regularTypeface);
        ((TextView) findViewById(R.id.shadowDropdown)).setTypeface(regularTypeface);


        ImageView decXButton = findViewById(R.id.controlB1);
        ImageView incrXButton = findViewById(R.id.controlB2);
        ImageView decYButton = findViewById(R.id.controlB3);
        ImageView incrYButton = findViewById(R.id.controlB4);
        ImageView decXButton2 = findViewById(R.id.controlD1);
        ImageView incrXButton2 = findViewById(R.id.controlD2);
        ImageView decYButton2 = findViewById(R.id.controlD3);
        ImageView incrYButton2 = findViewById(R.id.controlD4);

        // Two sets of four arrow buttons (the B and D controls) nudge the selection the same way
        // through moveSelectedBorders.
        decXButton.setOnTouchListener(new RepeatClickListener(200, 100, guidelineView, new View.OnClickListener() {
            public void onClick(View view) {
                moveSelectedBorders("decX");
            }
        }));
        incrXButton.setOnTouchListener(new RepeatClickListener(200, 100, guidelineView, new View.OnClickListener() {
            public void onClick(View view) {
                moveSelectedBorders("incrX");
            }
        }));

        decYButton.setOnTouchListener(new RepeatClickListener(200, 100, guidelineView, new View.OnClickListener() {
            public void onClick(View view) {
                moveSelectedBorders("decY");
            }
        }));
        incrYButton.setOnTouchListener(new RepeatClickListener(200, 100, guidelineView, new View.OnClickListener() {
            public void onClick(View view) {
                moveSelectedBorders("incrY");
            }
        }));

        decXButton2.setOnTouchListener(new RepeatClickListener(200, 100, guidelineView, new View.OnClickListener() {
            public void onClick(View view) {
                moveSelectedBorders("decX");
            }
        }));
        incrXButton2.setOnTouchListener(new RepeatClickListener(200, 100, guidelineView, new View.OnClickListener() {
            public void onClick(View view) {
                moveSelectedBorders("incrX");
            }
        }));

        decYButton2.setOnTouchListener(new RepeatClickListener(200, 100, guidelineView, new View.OnClickListener() {
            public void onClick(View view) {
                moveSelectedBorders("decY");
            }
        }));
        incrYButton2.setOnTouchListener(new RepeatClickListener(200, 100, guidelineView, new View.OnClickListener() {
            public void onClick(View view) {
                moveSelectedBorders("incrY");
            }
        }));

        // Camera result: the bitmap goes to CropActivityTwo through sharedBitmap, in sticker mode;
        // a null bitmap shows a load-failed toast.
        adCallbackOne = new BitmapCallback() {
            public void onBitmapReady(Bitmap bitmap) {
                if (bitmap != null) {
                    PosterActivity.sharedBitmap = bitmap;
                    PosterActivity.instance = PosterActivity.this;

                    Intent intent = new Intent(PosterActivity.this, CropActivityTwo.class);
                    intent.putExtra("value", "sticker");
                    PosterActivity.this.startActivity(intent);
                    PosterActivity.this.overridePendingTransition(R.anim.slide_in_bottom, 0);
                    return;
                }
                Toast.makeText(PosterActivity.this, PosterActivity.this.getResources().getString(R.string.image_load_failed), Toast.LENGTH_LONG).show();
            }

        };

        adCallbackTwo = new BitmapCallback() {
            public void onBitmapReady(Bitmap bitmap) {
                try {
                    if (bitmap != null) {

                        // A gallery image smaller than the poster in both directions is resized
                        // with the poster size; a larger one is passed on as it is.
                        if (PosterActivity.this.posterWidth > ((float) bitmap.getWidth()) && PosterActivity.this.posterHeight > ((float) bitmap.getHeight())) {
                            PosterActivity.sharedBitmap = ImageUtils.resizeBitmap(PosterActivity.this, bitmap, (int) PosterActivity.this.posterWidth, (int) PosterActivity.this.posterHeight);
                        } else {
                            PosterActivity.sharedBitmap = bitmap;
                        }
                        PosterActivity.instance = PosterActivity.this;
                        Intent intent = new Intent(PosterActivity.this, CropActivityTwo.class);
                        intent.putExtra("value", "sticker");
                        PosterActivity.this.startActivity(intent);
                        PosterActivity.this.overridePendingTransition(R.anim.slide_in_bottom, 0);
                    } else {
                        Toast.makeText(PosterActivity.this, PosterActivity.this.getResources().getString(R.string.image_load_failed), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    ErrorLogger.logException(e2,"Exception");
                    Toast.makeText(PosterActivity.this, PosterActivity.this.getResources().getString(R.string.image_load_failed), Toast.LENGTH_LONG).show();
                }
            }
        };

        // Each launcher's callback checks its permission again and continues:
        // cameraPermissionLauncher opens the camera, cameraPermissionLauncher2 the gallery,
        // imageLauncher the image picker, cameraLauncher the save, audioPermissionLauncher the PDF
        // picker and locationPermissionLauncher the video picker.
        cameraPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> requestCameraPermission(result)
        );
        cameraPermissionLauncher2 = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> requestGalleryPermission(result)
        );
        imageLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> requestImagePickerPermission(result)
        );
        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> requestSavePermission(result)
        );
        audioPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> requestPdfPermission(result)
        );
        locationPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                result -> requestVideoPermission(result)
        );


    }

    @Override
    public void onOtherXY(View view) {
        guidelineView.setHighlight(false, false);
    }

    /**
     * After an element is deleted, closes its panels and the guideline and resets the view.
     */
    @Override
    public void onDelete() {
        editorPanelS.setVisibility(View.VISIBLE);
        textPanel.setVisibility(View.VISIBLE);
        clearSelection();
        if (colorPanel2.getVisibility() == View.VISIBLE) {
            colorPanel2.startAnimation(fadeOutAnimation);
            colorPanel2.setVisibility(View.GONE);
        }
        if (layoutTextPanel.getVisibility() == View.VISIBLE) {
            layoutTextPanel.startAnimation(fadeOutAnimation);
            layoutTextPanel.setVisibility(View.GONE);
        }
        setActiveTool(0);
        guidelineView.setVisibility(View.GONE);
        hideGuideline();
    }

    /**
     * A double tap on a text opens it again in the text editor.
     */
    @Override
    public void onDoubleTap() {
        openTextEditor2();
    }

    /**
     * Clears Glide's disk cache on a new thread, since Glide requires that off the main thread,
     * and its memory cache here; then cancels a pending or running save task, drops view
     * references and recycles the cached background. ScreenUtils.freeMemory runs after the try
     * block.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Glide.get(PosterActivity.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ErrorLogger.logException(e,"Exception");
                    }
                }
            }).start();
            Glide.get(this).clearMemory();

            editorPanelR = null;
            textPanel = null;
            editorPanelS = null;
            backgroundImage = null;
            previewImage = null;
            guidelineView = null;
            // The static reference is cleared so it does not keep the destroyed activity.
            instance = null;
            if (this.loadTask != null) {
                if (this.loadTask.getStatus() == AsyncTask.Status.PENDING) {
                    this.loadTask.cancel(true);
                }
                if (this.loadTask.getStatus() == AsyncTask.Status.RUNNING) {
                    this.loadTask.cancel(true);
                }
            }
            tabStrip = null;
            stickerPager = null;
            regularTypeface = null;
            boldTypeface = null;
            selectedView = null;
            selectedView2 = null;
            colorCodes = null;
            textBackgroundNames = null;
            scrollView = null;
            if (this.fontMap != null) {
                this.fontMap.clear();
            }
            colorLayer = null;
            editorPanelU = null;
            editorPanelV = null;
            editorPanelW = null;
            alignLayer = null;
            layoutA = null;
            bottomBarLayer = null;
            bottomLayer = null;
            editorPanelH = null;
            editorPanelO = null;
            editorPanelP = null;
            editorPanelQ = null;
            bgPicker = null;
            fontAdapter = null;
            previewFrame = null;
            applyButton = null;
            controller = null;

            pagerAdapter = null;
            backgroundLayer = null;
            backgroundLayout = null;
            canvasPanelF = null;
            canvasPanelG = null;
            canvasPanelI = null;
            canvasPanelJ = null;
            canvasPanelO = null;
            canvasPanelR = null;
            canvasLayout = null;
            canvasPanelP = null;
            backgroundPanel = null;
            layoutC0 = null;
            canvasPanelT = null;
            canvasPanelU = null;
            canvasPanelV = null;
            layoutTextPanel = null;
            colorPanel2 = null;
            fadeAnimation = null;
            fadeOutAnimation = null;
            if (cachedBitmap != null) {
                cachedBitmap.recycle();
                cachedBitmap = null;
            }
            activeSeekBar = null;
            alphaSeek = null;
            hueSeek = null;
            brightnessSeekBar = null;
            blurSeekBar = null;
            blurSeekBar2 = null;
            heightSeekBar = null;
            spacingSeekBar = null;
            radiusSeekBar = null;
            dashSeekBar = null;
            alphaSeekBar3 = null;
            curveSeekBar = null;
            bgAlphaSeek = null;
            alphaSeekBar = null;
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
            ErrorLogger.logException(e2, "Exception");
        } catch (Exception e3) {
            e3.printStackTrace();
            ErrorLogger.logException(e3,"Exception");
        }
        ScreenUtils.freeMemory();
    }

    // On drop, swaps the dragged view with the child of the target frame
    @Override
    public boolean onDrag(View dropArea, DragEvent event) {
        int action = event.getAction();
        // 3 is DragEvent.ACTION_DROP; every other drag event just returns true, which keeps this
        // listener receiving the drag.
        if (action == 3) {
            View draggedView = (View) event.getLocalState();
            ViewGroup originalParent = (ViewGroup) draggedView.getParent();
            // The drop target must be a MaskableFrameLayout, and its first child is the view that
            // moves back into the dragged view's old parent.
            ViewGroup destinationParent = (MaskableFrameLayout) dropArea;

            if (originalParent != destinationParent) {
                originalParent.removeView(draggedView);
                View innerContainer = destinationParent.getChildAt(0);

                float draggedRotation = draggedView.getRotation();
                float innerRotation = innerContainer.getRotation();

                // The drop frame is emptied and the two views swap places, each taking the other's
                // rotation; scale and translation are reset so both start centred in their new
                // frames.
                destinationParent.removeAllViews();

               
                draggedView.setScaleX(1.0f);
                draggedView.setScaleY(1.0f);
                innerContainer.setScaleX(1.0f);
                innerContainer.setScaleY(1.0f);

                draggedView.setTranslationX(0f);
                draggedView.setTranslationY(0f);
                innerContainer.setTranslationX(0f);
                innerContainer.setTranslationY(0f);

                draggedView.setRotation(innerRotation);
                innerContainer.setRotation(draggedRotation);

                // Both views are centred in their new frames.
                android.widget.FrameLayout.LayoutParams imageParams = 
                    new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imageParams.gravity = Gravity.CENTER;

                android.widget.FrameLayout.LayoutParams innerParams = 
                    new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                innerParams.gravity = Gravity.CENTER;

                draggedView.setLayoutParams(imageParams);
                innerContainer.setLayoutParams(innerParams);
                destinationParent.addView(draggedView);
                originalParent.addView(innerContainer);

            }
        }
        return true;
    }

    /**
     * Overlay opacity, written by opacitySeekBar's handler.
     */
    int backgroundAlpha2 = 80;

    String pickerType = "";

    /**
     * Overlap or scroll offset last computed by stickerScrollView.
     */
    int currentTab;
    int previewWidthOffset;

    private TextView labelTextView;
    private TextView captionTextView;

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        Log.i("Activity_lifecycle", "onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Log.i("Activity_lifecycle", "onSaveInstanceState");
    }

    /**
     * Gesture callbacks follow one pattern: on down the element's values load into the tools with
     * borders kept, on move the panels close, and on up a text sticker reopens its panel.
     */
    @Override
    public void onRotateDown(View view) {
        showItemSettings(view, "viewboder");
    }

    @Override
    public void onRotateMove(View view) {
        hidePanelsForEditable(view);
    }

    @Override
    public void onRotateUp(View view) {
        if (view instanceof BorderedStickerView) {
            showPanelForView(view);
        }
    }

    @Override
    public void onScaleDown(View view) {
        showItemSettings(view, "viewboder");
    }

    @Override
    public void onScaleMove(View view) {
        hidePanelsForEditable(view);
    }

    @Override
    public void onScaleUp(View view) {
        if (view instanceof BorderedStickerView) {
            showPanelForView(view);
        }
    }

    /**
     * Dragging the hue bar deselects the colour swatch, since hue replaces a flat colour.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

        if (seekBar.getId() == R.id.poster_hueSeekBar) {
            colorPicker.setColorSelected(false);
        }

    }

    /**
     * Fills the two horizontal lists: mask shapes (ScreenUtils.maskShapes), applied to both mask
     * frames, and overlay images (ScreenUtils.backgroundShapes), shown through setBackgroundImage.
     * applyBackground and PosterLoadTask select entries in them by name.
     */
    void initStickerLists() {

        shapeAdapter = new ResourceAdapter(this, ScreenUtils.maskShapes, true);

        shapeRecycler = (RecyclerView) findViewById(R.id.poster_shapeRecycler);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(PosterActivity.this, RecyclerView.HORIZONTAL, false);
        shapeRecycler.setLayoutManager(horizontalLayoutManager);
        shapeRecycler.setHasFixedSize(true);

        shapeRecycler.setAdapter(shapeAdapter);
        shapeRecycler.addOnItemTouchListener(new RecyclerItemClickListener(PosterActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The first shape choice makes the background fully visible.
                if (firstShapeInit) {
                    alphaSeekBar2.setProgress(255);
                    firstShapeInit = false;
                }
                emptyStateImage.setVisibility(View.GONE);
                shapeName = ScreenUtils.maskShapes[position];
                // Picking a shape empties backgroundPath.
                backgroundPath = "";
                int id = getResources().getIdentifier(shapeName, "drawable", getPackageName());
                leftFrameLayout.setMask(id);
                maskFrameFour.setMask(id);
                shapeAdapter.setSelected(position);
            }
        }));

        maskSetter = new ResourceAdapter(this, ScreenUtils.backgroundShapes, false);
        colorRecycler = (RecyclerView) findViewById(R.id.poster_colorRecycler);
        LinearLayoutManager horizontalLayoutManager1 = new LinearLayoutManager(PosterActivity.this, RecyclerView.HORIZONTAL, false);
        colorRecycler.setLayoutManager(horizontalLayoutManager1);
        colorRecycler.setHasFixedSize(true);

        colorRecycler.setAdapter(maskSetter);
        colorRecycler.addOnItemTouchListener(new RecyclerItemClickListener(PosterActivity.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == -1 || ScreenUtils.backgroundShapes.length == 0) {
                    return;
                }
                currentShapeKey = ScreenUtils.backgroundShapes[position];
                opacitySeekBar.setVisibility(View.VISIBLE);
                int id = getResources().getIdentifier(currentShapeKey, "drawable", getPackageName());
                setBackgroundImage(id);
                maskSetter.setSelected(position);
            }
        }));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * A touch on an element hides every border before loading its values into the tools.
     */
    @Override
    public void onTouchDown(View view) {
        showItemSettings(view, "hideboder");
    }

    @Override
    public void onTouchMove(View view) {
        hidePanelsForEditable(view);
    }

    @Override
    public void onTouchUp(View view) {
        showPanelForView(view);
    }

    /**
     * Hands back the decrypted bytes of a bundled resource from JniUtils.
     */
    @Override
    public byte[] loadEncryptedResource(Context context, String str) {
        return JniUtils.decryptResourceJni(context, str);
    }

    // Values close to the neutral position snap to it.
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Each case applies one bar to the selected elements; the rotation, spacing and curve bars
        // ignore a progress of 0. Rotation is the distance from neutral: blurSeekBar at 60 gives
        // an x rotation of 45 − 60 = −15, and anything from 42 to 48 is pulled back to 45 and
        // applied as 0.
        switch (seekBar.getId()) {
            case R.id.poster_curveSeekBar:
                if (i != 0) {
                    int childCount = canvasLayout.getChildCount();
                    for (int i2 = 0; i2 < childCount; i2++) {
                        View childAt = canvasLayout.getChildAt(i2);
                        if (childAt instanceof BorderedStickerView) {
                            BorderedStickerView textSeekBar = (BorderedStickerView) childAt;
                            if (textSeekBar.getBorderVisibility()) {
                                // The band 245 to 255 snaps to 250, no curve; elsewhere the curve
                                // is 250 − i, so 200 gives 50.
                                if (i >= 245 && i <= 255) {
                                    curveSeekBar.setProgress(250);
                                    textSeekBar.setTextCurveRotateProg(0);
                                } else {
                                    textSeekBar.setTextCurveRotateProg(250 - i);
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.poster_spacingSeekBar:
                if (i != 0) {
                    int childCount13 = canvasLayout.getChildCount();
                    for (int i15 = 0; i15 < childCount13; i15++) {
                        View childAt13 = canvasLayout.getChildAt(i15);
                        if (childAt13 instanceof StickerView) {
                            StickerView stickerView = (StickerView) childAt13;
                            if (stickerView.getBorderVisbilty()) {
                                stickerView.setScaleViewProg(i);
                            }
                        }
                    }
                }
                break;
            case R.id.poster_alphaSeek: {
                int childCount14 = canvasLayout.getChildCount();
                for (int i16 = 0; i16 < childCount14; i16++) {
                    View childAt14 = canvasLayout.getChildAt(i16);
                    if (childAt14 instanceof StickerView) {
                        StickerView stickerView = (StickerView) childAt14;
                        if (stickerView.getBorderVisbilty()) {
                            stickerView.setAlphaProg(i);
                        }
                    }
                }
                break;
            }
            case R.id.poster_hueSeekBar: {
                int childCount15 = canvasLayout.getChildCount();
                for (int i17 = 0; i17 < childCount15; i17++) {
                    View childAt15 = canvasLayout.getChildAt(i17);
                    if (childAt15 instanceof StickerView) {
                        StickerView stickerView = (StickerView) childAt15;
                        if (stickerView.getBorderVisbilty()) {
                            stickerView.setColorType("colored");
                            // Moving the hue switches the sticker to coloured mode and drops any
                            // flat colour.
                            stickerView.setColor(0);
                            colorPicker.setSelectedColor(0);

                            stickerView.setHueProg(i);
                        }
                    }
                }
                break;
            }
            case R.id.poster_transparencySeekBar:
                // 0 to 255 maps to alpha 0.0 to 1.0: 128 gives about 0.5.
                backgroundImage.setAlpha(i / 255.0F);
                break;
            // sizeSeekBar and brightnessSeekBar are one bar; its value is kept in jpegQuality and
            // re-tiles a texture background with the new brightness.
            case R.id.poster_sizeSeekBar:
                this.jpegQuality = i;
                applyTiledTexture(this.backgroundId);
                break;
            case R.id.poster_blurSeekBar:
                if (i != 0) {
                    int childCount9 = canvasLayout.getChildCount();
                    for (int i11 = 0; i11 < childCount9; i11++) {
                        View childAt9 = canvasLayout.getChildAt(i11);
                        if (childAt9 instanceof StickerView) {
                            StickerView stickerView = (StickerView) childAt9;
                            if (stickerView.getBorderVisbilty()) {
                                if (i >= 42 && i <= 48) {
                                    blurSeekBar.setProgress(45);
                                    stickerView.set3DRotation(0, 45 - blurSeekBar2.getProgress(), 180 - heightSeekBar.getProgress(), blurSeekBar.getProgress(), blurSeekBar2.getProgress(), heightSeekBar.getProgress());
                                } else {
                                    stickerView.set3DRotation(45 - i, 45 - blurSeekBar2.getProgress(), 180 - heightSeekBar.getProgress(), blurSeekBar.getProgress(), blurSeekBar2.getProgress(), heightSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.poster_radiusSeekBar:
                if (i != 0) {
                    int childCount10 = canvasLayout.getChildCount();
                    for (int i12 = 0; i12 < childCount10; i12++) {
                        View childAt10 = canvasLayout.getChildAt(i12);
                        if (childAt10 instanceof BorderedStickerView) {
                            BorderedStickerView stickerView = (BorderedStickerView) childAt10;
                            if (stickerView.getBorderVisibility()) {
                                if (i >= 42 && i <= 48) {
                                    radiusSeekBar.setProgress(45);
                                    // Text rotation also passes the current curve, 250 minus the
                                    // curve bar.
                                    stickerView.set3DRotation(0, 45 - dashSeekBar.getProgress(), 180 - alphaSeekBar3.getProgress(), radiusSeekBar.getProgress(), dashSeekBar.getProgress(), alphaSeekBar3.getProgress(), 250 - curveSeekBar.getProgress());
                                } else {
                                    stickerView.set3DRotation(45 - i, 45 - dashSeekBar.getProgress(), 180 - alphaSeekBar3.getProgress(), radiusSeekBar.getProgress(), dashSeekBar.getProgress(), alphaSeekBar3.getProgress(), 250 - curveSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.poster_blurSeekBar2:
                if (i != 0) {
                    int childCount8 = canvasLayout.getChildCount();
                    for (int i10 = 0; i10 < childCount8; i10++) {
                        View childAt8 = canvasLayout.getChildAt(i10);
                        if (childAt8 instanceof StickerView) {
                            StickerView stickerView = (StickerView) childAt8;
                            if (stickerView.getBorderVisbilty()) {
                                if (i >= 42 && i <= 48) {
                                    blurSeekBar2.setProgress(45);
                                    stickerView.set3DRotation(45 - blurSeekBar.getProgress(), 0, 180 - heightSeekBar.getProgress(), blurSeekBar.getProgress(), blurSeekBar2.getProgress(), heightSeekBar.getProgress());
                                } else {
                                    stickerView.set3DRotation(45 - blurSeekBar.getProgress(), 45 - i, 180 - heightSeekBar.getProgress(), blurSeekBar.getProgress(), blurSeekBar2.getProgress(), heightSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.poster_dashSeekBar:
                if (i != 0) {
                    int childCount11 = canvasLayout.getChildCount();
                    for (int i13 = 0; i13 < childCount11; i13++) {
                        View childAt11 = canvasLayout.getChildAt(i13);
                        if (childAt11 instanceof BorderedStickerView) {
                            BorderedStickerView stickerView = (BorderedStickerView) childAt11;
                            if (stickerView.getBorderVisibility()) {
                                if (i >= 42 && i <= 48) {
                                    dashSeekBar.setProgress(45);
                                    stickerView.set3DRotation(45 - radiusSeekBar.getProgress(), 0, 180 - alphaSeekBar3.getProgress(), radiusSeekBar.getProgress(), dashSeekBar.getProgress(), alphaSeekBar3.getProgress(), 250 - curveSeekBar.getProgress());
                                } else {
                                    stickerView.set3DRotation(45 - radiusSeekBar.getProgress(), 45 - i, 180 - alphaSeekBar3.getProgress(), radiusSeekBar.getProgress(), dashSeekBar.getProgress(), alphaSeekBar3.getProgress(), 250 - curveSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.poster_heightSeekBar:
                if (i != 0) {
                    int childCount7 = canvasLayout.getChildCount();
                    for (int i9 = 0; i9 < childCount7; i9++) {
                        View childAt7 = canvasLayout.getChildAt(i9);
                        if (childAt7 instanceof StickerView) {
                            StickerView stickerView = (StickerView) childAt7;
                            if (stickerView.getBorderVisbilty()) {
                                // The third axis is neutral at 180, with the snap band 175 to 185.
                                if (i >= 175 && i <= 185) {
                                    heightSeekBar.setProgress(180);
                                    stickerView.set3DRotation(45 - blurSeekBar.getProgress(), 45 - blurSeekBar2.getProgress(), 0, blurSeekBar.getProgress(), blurSeekBar2.getProgress(), heightSeekBar.getProgress());
                                } else {
                                    stickerView.set3DRotation(45 - blurSeekBar.getProgress(), 45 - blurSeekBar2.getProgress(), 180 - i, blurSeekBar.getProgress(), blurSeekBar2.getProgress(), heightSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.poster_alphaSeekBar3:
                if (i != 0) {
                    int childCount6 = canvasLayout.getChildCount();
                    for (int i8 = 0; i8 < childCount6; i8++) {
                        View childAt6 = canvasLayout.getChildAt(i8);
                        if (childAt6 instanceof BorderedStickerView) {
                            BorderedStickerView stickerView = (BorderedStickerView) childAt6;
                            if (stickerView.getBorderVisibility()) {
                                if (i >= 175 && i <= 185) {
                                    alphaSeekBar3.setProgress(180);
                                    stickerView.set3DRotation(45 - radiusSeekBar.getProgress(), 45 - dashSeekBar.getProgress(), 0, radiusSeekBar.getProgress(), dashSeekBar.getProgress(), alphaSeekBar3.getProgress(), 250 - curveSeekBar.getProgress());
                                } else {
                                    stickerView.set3DRotation(45 - radiusSeekBar.getProgress(), 45 - dashSeekBar.getProgress(), 180 - i, radiusSeekBar.getProgress(), dashSeekBar.getProgress(), alphaSeekBar3.getProgress(), 250 - curveSeekBar.getProgress());
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.poster_opacitySeekBar:
                // Overlay image alpha, 0 to 255, applied directly.
                backgroundAlpha2 = i;
                previewImage.setImageAlpha(i);
                break;
            case R.id.poster_activeSeekBar: {
                // Kept so showPanelForView can put this value back on the bar.
                currentTabIndex = i;
                int childCount2 = canvasLayout.getChildCount();
                for (int i4 = 0; i4 < childCount2; i4++) {
                    View childAt2 = canvasLayout.getChildAt(i4);
                    if (childAt2 instanceof BorderedStickerView) {
                        BorderedStickerView textSeekBar = (BorderedStickerView) childAt2;
                        if (textSeekBar.getBorderVisibility()) {
                            textSeekBar.setTextAlpha(i);
                        }
                    }
                }
                break;
            }
            case R.id.poster_bgImageAlphaSeekBar: {
                int childCount4 = canvasLayout.getChildCount();
                for (int i6 = 0; i6 < childCount4; i6++) {
                    View childAt4 = canvasLayout.getChildAt(i6);
                    if (childAt4 instanceof BorderedStickerView) {
                        BorderedStickerView stickerView = (BorderedStickerView) childAt4;
                        if (stickerView.getBorderVisibility()) {
                            // Without a background yet, start from black so the alpha is visible.
                            if (stickerView.getBgColor() == 0 && stickerView.getBgDrawable().equals("0")) {
                                stickerView.setBgColor(Color.parseColor("#000000"));
                                stickerView.getTextInfo().setBgColor(Color.parseColor("#000000"));
                                bgColor = Color.parseColor("#000000");
                            }
                            stickerView.setBgAlpha(i);
                            backgroundAlpha = i;
                        }
                    }
                }
                break;
            }
            case R.id.poster_bgImageSeekBar: {
                int childCount3 = canvasLayout.getChildCount();
                for (int i5 = 0; i5 < childCount3; i5++) {
                    View childAt3 = canvasLayout.getChildAt(i5);
                    if (childAt3 instanceof BorderedStickerView) {
                        BorderedStickerView textSeekBar = (BorderedStickerView) childAt3;
                        if (textSeekBar.getBorderVisibility()) {
                            textSeekBar.setTextShadowProg(i);

                            shadowProgress = i;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }

    }

    // Returns the index of the selected child in the canvas.
    public int currentPanelId() {

        // The last child with a visible border wins, and 0 is returned when none shows one, the
        // same as for the first child.
        int currentResId = 0;
        int childCount = canvasLayout.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View childAt = canvasLayout.getChildAt(i);
            if (childAt instanceof BorderedStickerView && ((BorderedStickerView) childAt).getBorderVisibility()) {
                currentResId = i;
            }
            if (childAt instanceof StickerView && ((StickerView) childAt).getBorderVisbilty()) {
                currentResId = i;
            }
        }
        return currentResId;

    }

    // Moves or shrinks the scroll view so that the selected view stays above its editing panel.
    public void stickerScrollView(View view) {

        if (view != null) {
            view.getLocationOnScreen(new int[2]);
            float width = (float) view.getWidth();
            float height = (float) view.getHeight();
            boolean isSticker = view instanceof StickerView;
            // A view that is not a StickerView is cast to BorderedStickerView, so only the two
            // sticker types may be passed.
            float angle = isSticker ? ((StickerView) view).getRotation() : ((BorderedStickerView) view).getRotation();

            int[] scrollViewlocation = new int[2];
            scrollView.getLocationOnScreen(scrollViewlocation);
            scaleFactor = (float) scrollViewlocation[1];

            float centerX = view.getX();
            float viewY = view.getY();
            float scrollTop = scaleFactor;
            float centerY = viewY + scrollTop;

            canvasScale = scrollTop - DeviceUtils.dpToPx(PosterActivity.this, 50.0F);

            Matrix matrix = new Matrix();
            // The element's box is rotated about its centre, and the larger of the rotated box's
            // top and bottom is taken as the element's bottom on screen.
            RectF rectF = new RectF(centerX, centerY, centerX + width, centerY + height);
            matrix.postRotate(angle, centerX + (width / 2.0f), centerY + (height / 2.0f));
            matrix.mapRect(rectF);
            float textTop = Math.max(rectF.top, rectF.bottom);

            float scrllNo = (float) scrollView.getScrollY();

            if (scrllNo > 0.0F) {
                textTop = textTop - scrllNo;
            }

            int[] panelLocation = new int[2];

            if (isSticker) {
                editorPanelS.getLocationOnScreen(panelLocation);
            } else {
                textPanel.getLocationOnScreen(panelLocation);
            }

            float panelTop = (float) panelLocation[1];
            // The element's bottom is clamped to the visible bottom of scrollView.
            if ((scaleFactor + scrollView.getHeight()) < textTop) {
                textTop = scaleFactor + scrollView.getHeight();
            }

            // Example at density 3 with scrollView's top at 200: canvasScale is 200 − 150 = 50. An
            // element whose bottom is 900 over a panel at 800 overlaps by 100, not below 50, so
            // scrollView is shortened by 900 − 50 − 800 = 50. An overlap of 30 would instead move
            // scrollView to y 50 − 30 = 20.
            if (textTop > panelTop) {
                int previewWidthOffset2 = (int) (textTop - panelTop);
                currentTab = previewWidthOffset2;
                previewWidthOffset = previewWidthOffset2;

                if (previewWidthOffset2 < canvasScale) {
                    float newTop = scaleFactor - DeviceUtils.dpToPx(PosterActivity.this, 50.0F);
                    scrollView.setY(newTop - currentTab);
                } else {

                    int scrollY = scrollView.getScrollY();
                    // The layout params are replaced before the new height is written into them.
                    scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                    scrollView.postInvalidate();
                    scrollView.requestLayout();

                    int yOff1 = (int) (textTop - canvasScale - panelTop);

                    int newHeight2 = scrollView.getHeight() - yOff1;

                    currentTab = scrollY + yOff1;
                    scrollView.getLayoutParams().height = newHeight2;

                    scrollView.postInvalidate();
                    scrollView.requestLayout();
                }

                // After layout, a click on undoButton is posted, which runs onClick with that
                // button's id.
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        PosterActivity.this.undoButton.performClick();
                    }
                });
            }
        }
    }
    RelativeLayout mainLayout;
    RelativeLayout headerLayout;
    RelativeLayout textOptionsLayout;
    RelativeLayout backgroundOptionsLayout;
    RelativeLayout colorOptionsLayout;
    RelativeLayout fontOptionsLayout;
    RelativeLayout shadowOptionsLayout;
    RelativeLayout opacityOptionsLayout;
    LinearLayout posterLayer;
    LinearLayout fontLayer;
    LinearLayout shadowLayer;
    LinearLayout opacityLayer;
    LinearLayout textMenuLayer;
    ImageButton btnClose;
    LinearLayout stickerMenuLayer;
    ImageButton btnSave;
    RelativeLayout guideLayout;
    RelativeLayout textToolLayout;
    RelativeLayout stickerToolLayout;
    RelativeLayout backgroundToolLayout;
    RelativeLayout saveToolLayout;

    /** Hides the text editing controls that showPanelForView opens with the text panel. */
    private void hideEditControls() {
        rightOverlayPanel.setVisibility(View.GONE);
        textPanel.setVisibility(View.GONE);
    }

    /** Closes the editing panels that a selected sticker opens. */
    private void updatePanels() {
        layoutTextPanel.setVisibility(View.GONE);
        canvasPanelP.setVisibility(View.GONE);
        colorPanel2.setVisibility(View.GONE);
    }

    private void openAccessPanel() {
        accessView.setVisibility(View.VISIBLE);
        accessView.startAnimation(fadeAnimation);
    }

    private void openBackgroundPanel() {
        backgroundPanel.setVisibility(View.VISIBLE);
        backgroundPanel.startAnimation(fadeAnimation);
    }

    /**
     * Loads the template being edited again, dropping the changes since it was opened. A new
     * design (loadUserFrame, as onCreate reads it) has no stored template: its canvas is emptied.
     */
    private void loadTemplate() {
        canvasLayout.removeAllViews();
        if (!getIntent().getBooleanExtra("loadUserFrame", false))
            new PosterLoadTask().execute("" + getIntent().getIntExtra("templateId", 0));
    }


    /**
     * Two-phase save. With saveMode true it only writes a "SAVEPICTURE" template record, then asks
     * for a size, or uses 512 on screens up to 720 px wide. With saveMode false it renders that
     * record with PosterRenderer at targetSize, adds the watermark for non-premium users, writes
     * the file and opens sharing, or offers or runs a smaller retry on failure.
     */
    private class SaveImageTask extends AsyncTask<String, Void, Boolean> {
        ProgressDialog dialog;
        Bitmap snapshot = null;
        String path;
        boolean saveMode;

        public SaveImageTask(String filePath, boolean isSave) {
            path = filePath;
            saveMode = isSave;

            // The watermark overlay is captured here for non-premium users
            if (!isSave && app != null && !app.isPremiumAvailable()) {
                posterLayer.setVisibility(View.VISIBLE);
                // posterLayer's drawing cache is copied into snapshot while the layer is briefly
                // visible; the render later draws snapshot as the watermark and recycles it.
                posterLayer.setDrawingCacheEnabled(true);
                snapshot = Bitmap.createBitmap(posterLayer.getDrawingCache());
                posterLayer.setDrawingCacheEnabled(false);
                posterLayer.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean imageSaved = false;
            if (saveMode) {
                selectedIndex = (int) saveWatermarkRecord("SAVEPICTURE", path);
            } else {
                try {
                    if (selectedIndex != -1) {
                        Log.e("Count", "" + pendingTemplateIndex);
                        // Each retry renders with a smaller size limit
                        if (pendingTemplateIndex == 1) {
                            // pendingTemplateIndex 0 leaves maxSize as it was, 640 at first; each
                            // retry lowers it, down to 160 on the fourth.
                            maxSize = 480;
                        } else if (pendingTemplateIndex == 2) {
                            maxSize = 320;
                        } else if (pendingTemplateIndex == 3) {
                            maxSize = 240;
                        } else if (pendingTemplateIndex == 4) {
                            maxSize = 160;
                        }
                        Bitmap renderedBitmap;
                        PosterRenderer renderer;
                        // Sizes under 512 render at 512 and are scaled down afterwards: a target
                        // of 300 renders 512 by 512, then becomes 300 by 300.
                        if (targetSize >= 512) {
                            renderer = new PosterRenderer(
                                    PosterActivity.this, targetSize, targetSize,
                                    null, false,
                                    maxSize, null, false
                            );
                            renderedBitmap = renderer.renderTemplate(selectedIndex);
                        } else {
                            renderer = new PosterRenderer(
                                    PosterActivity.this, 512.0F, 512.0F,
                                    null, false,
                                    maxSize, null, false
                            );
                            renderedBitmap = renderer.renderTemplate(selectedIndex);
                        }
                        // hasTemplate tells openShareScreen to pass the template id along.
                        if (app != null && !app.isPremiumAvailable()) {
                            hasTemplate = true;
                            renderedBitmap = renderer.renderWithWatermark(snapshot);
                        } else {
                            hasTemplate = false;
                        }
                        if (targetSize < 512) {
                            renderedBitmap = Bitmap.createScaledBitmap(renderedBitmap, (int) targetSize, (int) targetSize, false);
                        }
                        // saveBitmapToFile is called with true here, so the file is a PNG.
                        imageSaved = saveBitmapToFile(PosterActivity.this, renderedBitmap, true);
                        if (renderedBitmap != null) {
                            renderedBitmap.recycle();
                        }
                        if (snapshot != null) {
                            snapshot.recycle();
                            snapshot = null;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ErrorLogger.log(ex, "Exception");
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                    ErrorLogger.log(ex, "Exception");
                }
            }
            return imageSaved;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // dialog is the one created in onPreExecute.
            dialog.dismiss();
            ScreenUtils.freeMemory();
            // After writing the record, screens wider than 720 px ask for a size; narrower ones
            // save at 512 without asking.
            if (saveMode) {
                if (posterWidth > 720.0F) {
                    showSizeDialog("Option");
                } else {
                    targetSize = 512.0F;
                    saveAsPng(currentText, false);
                }
            } else {
                // On success an interstitial is shown through app.ads first, and the share screen
                // opens from its callback.
                if (result && imageUri != null) {
                    if (app != null) {
                        AdManager ads = app.ads;
                        ads.showInterstitial(PosterActivity.this, 1, () -> openShareScreen());
                    } else {
                        openShareScreen();
                    }
                    return;
                }
                // Saving failed: retry with a smaller size, up to four times
                if (pendingTemplateIndex != 0) {
                    if (pendingTemplateIndex < 4) {
                        pendingTemplateIndex++;
                        // 1024 becomes 819.2 through the size dialog, then 655.36, 524.288 and
                        // 419.4304 on automatic retries; a failure at index 4 shows the Error
                        // dialog.
                        targetSize = targetSize * 80.0F / 100.0F;
                        saveAsPng(currentText, false);
                    } else {
                        showSizeDialog("Error");
                    }
                } else {
                    showSizeDialog("BestSize");
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(PosterActivity.this);
            dialog.setMessage(getResources().getString(R.string.progress_wait));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Restores a background file from the bundled drawable of the same name. params are the
     * drawable key, then ratio, type and action for prepareBitmap. The file is written back under
     * backgroundPath's file name in the backgrounds folder only when backgroundPath looks like an
     * image path.
     */
    private class BackgroundTask extends AsyncTask<String, Void, Boolean> {

        private String category;
        private String title;
        private String tag;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String key = params[0];
            category = params[1];
            title = params[2];
            tag = params[3];

            boolean imageSaved = false;
            try {
                int resId = getResources().getIdentifier(key, "drawable", getPackageName());
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                if (bitmap != null) {
                    if (backgroundPath.contains("/") && (backgroundPath.endsWith(".jpg") || backgroundPath.endsWith(".jpeg") || backgroundPath.endsWith(".png"))) {
                        String[] arr = backgroundPath.split("/");
                        String fileName = arr[arr.length - 1];
                        ErrorLogger errorLogger = new ErrorLogger();
                        String filePath = MediaHelper.saveImageToAppStorage(PosterActivity.this, bitmap,
                                fileName, "backgrounds", errorLogger);
                        if (filePath != null) {
                            imageSaved = true;
                            backgroundPath = filePath;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ErrorLogger.log(ex, "Exception");
            }
            return imageSaved;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                try {
                    ErrorLogger errorLogger = new ErrorLogger();
                    Bitmap bitmap = ImageUtils2.getBitmapFromPath(backgroundPath, posterWidth, posterHeight, errorLogger);
                    prepareBitmap(category, title, bitmap, tag);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ErrorLogger.log(ex, "Exception");
                }
                // Runs right after prepareBitmap on the main thread; the element reload that
                // "created" starts adds its views later, in its own onPostExecute.
                canvasLayout.removeAllViews();
            }
        }
    }

    /**
     * Reloads a template's texts and stickers. A worker thread reads them, scales positions and
     * sizes from the template's saved width to posterWidth, and merges both kinds into fontMap by
     * order; the main thread then adds the views in ascending order, so stacking matches what
     * saveTextInfos stored.
     */
    private class ElementsLoadTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            TemplateDatabaseHelper db = TemplateDatabaseHelper.create(PosterActivity.this);
            int oldTemplateWidth = db.getTemplateById(currentTemplateId).getReferenceWidth();
            ArrayList<TextStyle2> tStyles = db.loadTextsByTemplate(currentTemplateId);
            ArrayList<ComponentInfo> cInfos = db.loadComponentsByTemplateAndType(currentTemplateId, "STICKER");
            db.close();

            fontMap = new HashMap();
            lastActionId = 0;
            // Scale stored element geometry to the current poster width
            float scaleRatio;
            // Example: saved at width 1440 and shown at 720, the ratio is 0.5, so x 300 becomes
            // 150 and a width of 600 becomes 300. A saved width of 0 keeps the ratio at 1.
            if (oldTemplateWidth > 0) {
                scaleRatio = posterWidth / oldTemplateWidth;
            } else {
                scaleRatio = 1.0F;
            }

            for (TextStyle2 tStyle : tStyles) {
                float newRotX = tStyle.getXPos() * scaleRatio;
                float newRotY = tStyle.getYPos() * scaleRatio;
                float newShadow = tStyle.getWidth() * scaleRatio;
                float newFontWeight = tStyle.getHeight() * scaleRatio;

                tStyle.setXPos(newRotX);
                tStyle.setYPos(newRotY);
                tStyle.setWidth(Math.round(newShadow));
                tStyle.setHeight(Math.round(newFontWeight));

                // The label holds "x,y" integers, scaled the same way and truncated: "150,90" at
                // 0.5 gives "75,45".
                String position = tStyle.getLabel();
                if (!position.equals("")) {
                    String[] xy = position.split(",");
                    int x = Integer.parseInt(xy[0]);
                    int y = Integer.parseInt(xy[1]);

                    int newX = (int) (x * scaleRatio);
                    int newY = (int) (y * scaleRatio);
                    position = String.valueOf(newX) + "," + String.valueOf(newY);
                }
                tStyle.setLabel(position);

                fontMap.put(tStyle.getOrder(), tStyle);
            }

            for (ComponentInfo cInfo : cInfos) {
                float newX = cInfo.getPosX() * scaleRatio;
                float newY = cInfo.getPosY() * scaleRatio;
                float newW = cInfo.getWidth() * scaleRatio;
                float newH = cInfo.getHeight() * scaleRatio;

                cInfo.setPosX(newX);
                cInfo.setPosY(newY);
                cInfo.setWidth(Math.round(newW));
                cInfo.setHeight(Math.round(newH));

                String position = cInfo.getFieldTwo();
                if (!position.equals("")) {
                    String[] xy = position.split(",");
                    int x = Integer.parseInt(xy[0]);
                    int y = Integer.parseInt(xy[1]);

                    int newXCoef = (int) (x * scaleRatio);
                    int newYCoef = (int) (y * scaleRatio);
                    position = String.valueOf(newXCoef) + "," + String.valueOf(newYCoef);
                }
                cInfo.setFieldTwo(position);

                fontMap.put(cInfo.getOrder(), cInfo);
            }
            return Boolean.TRUE;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // An empty template has nothing to add, so the progress dialog closes at once.
            if (fontMap.size() == 0) progressDialog.dismiss();
            List keys = new ArrayList(fontMap.keySet());
            Collections.sort(keys);
            for (int i = 0, size = keys.size(); i < size; i++) {
                Object obj = fontMap.get(keys.get(i));
                if (obj instanceof ComponentInfo) {
                    ComponentInfo cInfo = (ComponentInfo) obj;
                    String path = cInfo.getStkrPath();
                    // An empty path means a bundled sticker drawn from its resource id; a path is
                    // added only if the file exists and is readable.
                    if (path.equals("")) {
                        final StickerView stickerView = new StickerView(PosterActivity.this);
                        stickerView.setConfirmationbeforeDelete(true);
                        canvasLayout.addView(stickerView);
                        stickerView.setStickerViewListener(PosterActivity.this);
                        stickerView.setParentSize(posterWidth, posterHeight);
                        stickerView.setDrawWithPath(true);
                        stickerView.setComponentInfo(cInfo, true, false);
                        stickerView.setScale(fontScale, maxScale);
                        stickerView.setLayoutSize(editPanel.getWidth(), editPanel.getHeight());
                        stickerView.setBorderVisibility(false);
                        lastActionId++;
                    } else {
                        File file = new File(path);
                        boolean fileExists = file.exists() && file.canRead();
                        if (fileExists) {
                            final StickerView stickerView = new StickerView(PosterActivity.this);
                            stickerView.setConfirmationbeforeDelete(true);
                            canvasLayout.addView(stickerView);
                            stickerView.setStickerViewListener(PosterActivity.this);
                            stickerView.setParentSize(posterWidth, posterHeight);
                            stickerView.setDrawWithPath(true);
                            stickerView.setComponentInfo(cInfo, true, false);
                            stickerView.setScale(fontScale, maxScale);
                            stickerView.setLayoutSize(editPanel.getWidth(), editPanel.getHeight());
                            stickerView.setBorderVisibility(false);
                            lastActionId++;
                        } else {
                            String fileName = file.getName();
                            fileName = fileName.replace(".png", "");
                            // Short names are bundled drawables that can be restored
                            if (fileName.length() < 7) {
                                allLoaded = false;
                                new StickerLoadTask(obj).execute(new String[]{fileName});
                            } else {
                                // A longer name cannot be restored: the dialog is shown once with
                                // name "Hide", and the entry is counted as done without adding a
                                // view.
                                if (backgroundVisible) {
                                    allLoaded = true;
                                    showSaveDialog("Hide", "", "", "");
                                    backgroundVisible = false;
                                }
                                lastActionId++;
                            }
                        }
                    }
                } else {
                    final BorderedStickerView stickerView2 = new BorderedStickerView(PosterActivity.this);
                    stickerView2.setConfirmationbeforeDelete(true);
                    canvasLayout.addView(stickerView2);
                    stickerView2.setParentSize(editPanel.getWidth(), editPanel.getHeight());
                    TextStyle2 tStyle = (TextStyle2) obj;
                    stickerView2.setTextInfo(tStyle, false);
                    stickerView2.setScale(fontScale, maxScale);
                    stickerView2.setTextChangeListener(PosterActivity.this);
                    stickerView2.refresh();
                    // After layout the border is shown and hidden again, leaving the text
                    // unselected.
                    stickerView2.post(new Runnable() {
                        @Override
                        public void run() {
                            stickerView2.setBorderVisibility(true);
                            stickerView2.setBorderVisibility(false);
                        }
                    });
                    // Each text's style overwrites the current-style fields, so the last text
                    // added sets the style for the next new text.
                    fontName = tStyle.getFontName();
                    fillColor = tStyle.getTextColor();
                    shadowColor = tStyle.getShadowColor();
                    shadowProgress = tStyle.getShadowProg();
                    textAlpha = tStyle.getTextAlpha();
                    backgroundDrawable = tStyle.getBgDrawable();
                    backgroundAlpha = tStyle.getBgAlpha();
                    bgColor = tStyle.getBgColor();
                    gravity = tStyle.getTextGravity();
                    lastActionId++;
                }
            }
            // Loading is complete when every entry was handled and no restore is pending; the
            // progress dialog then closes with nothing selected.
            if (fontMap.size() == lastActionId && allLoaded) {
                clearBorderVisibility();
                setActiveTool(R.id.canvasPanelP);
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Restores one missing sticker file from the bundled drawable named by params[0], writing it
     * under the stored file name in the stickers folder, and adds the sticker when that worked. It
     * counts itself in lastActionId either way and closes the progress dialog once allLoaded is
     * set.
     */
    private class StickerLoadTask extends AsyncTask<String, String, Boolean> {

        String stickerPath;
        Object stickerItem;

        public StickerLoadTask(Object obj) {
            this.stickerItem = obj;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String key = params[0];
            boolean imageSaved = false;
            ComponentInfo cInfo = (ComponentInfo) stickerItem;
            stickerPath = cInfo.getStkrPath();
            try {
                int resId = getResources().getIdentifier(key, "drawable", getPackageName());
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
                if (bitmap != null) {
                    if (stickerPath.contains("/") && (stickerPath.endsWith(".jpg") || stickerPath.endsWith(".jpeg") || stickerPath.endsWith(".png"))) {
                        String[] arr = stickerPath.split("/");
                        String fileName = arr[arr.length - 1];
                        ErrorLogger errorLogger = new ErrorLogger();
                        String filePath = MediaHelper.saveImageToAppStorage(PosterActivity.this, bitmap,
                                fileName, "stickers", errorLogger);
                        if (filePath != null) {
                            imageSaved = true;
                            stickerPath = filePath;
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ErrorLogger.log(ex, "Exception");
            }
            return imageSaved;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            lastActionId++;
            if (fontMap.size() == lastActionId) allLoaded = true;
            if (result) {
                final StickerView stickerView = new StickerView(PosterActivity.this);
                stickerView.setConfirmationbeforeDelete(true);
                canvasLayout.addView(stickerView);
                stickerView.setStickerViewListener(PosterActivity.this);
                stickerView.setParentSize(posterWidth, posterHeight);
                stickerView.setDrawWithPath(true);
                stickerView.setComponentInfo((ComponentInfo) stickerItem, true, false);
                stickerView.setScale(fontScale, maxScale);
                stickerView.setLayoutSize(editPanel.getWidth(), editPanel.getHeight());
                stickerView.setBorderVisibility(false);
            }
            if (allLoaded) progressDialog.dismiss();
        }
    }

    /**
     * Loads a stored template's background settings into the activity's fields on a worker thread.
     * On the main thread it then restores the overlay, the bars and the background through
     * applyBackground with "created", which starts ElementsLoadTask; the progress dialog it opens
     * is closed by that element loading.
     */
    private class PosterLoadTask extends AsyncTask<String, Void, Boolean> {
        PosterLoadTask(){}
        int posterId  = 0;

        protected Boolean doInBackground(String... params) {
            posterId = Integer.parseInt(params[0]);
            TemplateDatabaseHelper databaseHelper=TemplateDatabaseHelper.create(PosterActivity.this);

            Template template=  databaseHelper.getTemplateById(posterId);
            databaseHelper.close();
            currentTemplateId=template.getTemplateId();
            backgroundId=template.getFrameName();
            shapeName=template.getShapeName();
            backgroundPath=template.getTempPath();
            aspectRatio=template.getRatio();
            fillType=template.getProfileType();
            if(fillType!=null && fillType.equals("Gradient")){
                try {
                    JSONObject jSONObject = new JSONObject(template.getTempColor());
                    gradientType= jSONObject.getString("Type");
                    // Orient is the enum name written by saveWatermarkRecord; a JSON error is
                    // logged and leaves the remaining gradient fields as they were.
                    gradientOrientation = GradientDrawable.Orientation.valueOf(jSONObject.getString("Orient"));
                    gradientColors = new int[]{jSONObject.getInt("Color1"), jSONObject.getInt("Color2")};
                    gradientRadius= jSONObject.getInt("Prog_radius");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ErrorLogger.log(e,"Exception");
                }
            }else{
                hexColor=template.getTempColor();
            }

            currentShapeKey=template.getOverlayName();
            // Overlay opacity and background alpha travel to onPostExecute through pageIndex and
            // selectedPosition.
            pageIndex= template.getOverlayOpacity();
            selectedPosition= template.getOverlayBlur();
            String seekValue = template.getSeekValue();
            if (seekValue != null && !seekValue.isEmpty()) {
                try {
                    // A non-numeric seek value keeps the previous jpegQuality.
                    jpegQuality = Integer.parseInt(seekValue);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(e,"Exception");
                    Log.e("doInBackground", "Invalid seekValue1: " + seekValue, e);
                }
            }

            return  true;
        }


        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // An overlay image is restored only when one was saved.
            if(!currentShapeKey.equals("")){
                int id = getResources().getIdentifier(currentShapeKey, "drawable", getPackageName());
                setBackgroundImage(id);
                int ind=maskSetter.findAndSelect(currentShapeKey);
                colorRecycler.scrollToPosition(ind);
            }
            opacitySeekBar.setProgress(pageIndex);
            alphaSeekBar2.setProgress(selectedPosition);
            // Background alpha is also applied directly, 0 to 255 mapped to 0.0 to 1.0.
            backgroundImage.setAlpha(selectedPosition / 255.0F);
            brightnessSeekBar.setProgress(jpegQuality);

            applyBackground(aspectRatio, backgroundId,fillType,"created");

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PosterActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.saving_poster));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }}
