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
import model.EditorItem;
import sticker.StickerView;
import app.ui2.BorderedStickerView;
import app.image.DeviceUtils;

import uz.shift.colorpicker.LineColorPicker;

/**
 * Main poster editor. The class also serves as the listener for clicks, seek bars, drags and
 * sticker events.
 */
public class PosterActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        View.OnDragListener, StickerView.StickerViewListener, BorderedStickerView.OnStickerTextChangeListener,
        StringCallback, ActivityListener, ClickListener {
    public static PosterActivity instance;
    public static Bitmap sharedBitmap;
    RelativeLayout fontPanel;
    int screenHeight;
    private TextView bodyText;
    RelativeLayout textColorPanel;
    String templateName;
    private TextView normalText;
    RelativeLayout shadowPanel;
    SeekBar opacitySeekBar;
    float posterWidth;
    private TextView hintText;
    RelativeLayout opacityPanel;
    SeekBar shadowSeekBar;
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
    private EditorItem currentItem;
    RelativeLayout stylePanel;
    PagerSlidingTabStrip tabStrip;
    FontAdapter fontAdapter;
    private EditorItem previousItem;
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
    private EditorHelper editorHelper;
    LinearLayout addImageButton;
    RecyclerView colorRecycler;
    private ActivityResultLauncher imageLauncher;
    LinearLayout backgroundButton;
    View selectedView;
    private ActivityResultLauncher cameraLauncher;
    LinearLayout rightOverlayPanel;
    GradientDrawable.Orientation gradientOrientation;
    private ActivityResultLauncher backgroundLauncher;
    LinearLayout editButton;
    private ActivityResultLauncher stickerLauncher;
    LinearLayout duplicateButton;
    private ActivityResultLauncher logoLauncher;
    LinearLayout deleteButton;
    String currentImagePath;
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
    int selectedPosition;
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
    int textAlpha;
    SeekBar lineSpacingSeekBar;
    int shadowColor;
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
    float scaleFactor;
    HashMap fontMap;
    RelativeLayout imageToolsPanel;
    float canvasScale;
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
    String fontName = "";
    SeekBar alignmentSeekBar = null;
    String ratio = "1:1";
    String templateFlag = "no";
    String backgroundPath = "";
    int[] gradientColors = null;
    String backgroundId = "";
    int backgroundType = 0;
    boolean isEdited = false;
    boolean isSaved = false;
    String[] colorCodes = {"#ffffff", "#cccccc", "#999999", "#666666", "#333333", "#000000", "#ffee90", "#ffd700", "#daa520",
            "#b8860b", "#b8860b", "#ccff66", "#adff2f", "#00fa9a", "#00ff7f", "#00ff00", "#32cd32", "#3cb371",
            "#99cccc", "#66cccc", "#339999", "#669999", "#006666", "#336666", "#ffcccc", "#ff9999", "#ff6666",
            "#ff3333", "#ff0033", "#cc0033"};
    String currentText = "";
    String fontPath = "";
    String stickerPath = "";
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
    String backgroundDrawable = "0";
    String gravity = "C";
    int outlineColor = Color.parseColor("#000000");
    int textShadowColor = Color.parseColor("#000000");
    int shadowRadius = 0;
    int opacity = 100;
    int rotation = 0;
    int bgColor = 0;
    /**
     * 25 names, btxt0 through btxt24, in index order.
     */
    String[] textBackgroundNames = {"btxt0", "btxt1", "btxt2", "btxt3", "btxt4", "btxt5", "btxt6", "btxt7", "btxt8", "btxt9", "btxt10",
            "btxt11", "btxt12", "btxt13", "btxt14", "btxt15", "btxt16", "btxt17", "btxt18", "btxt19", "btxt20",
            "btxt21", "btxt22", "btxt23", "btxt24"};
    RelativeLayout[] tabLayouts = new RelativeLayout[5];
    ImageView[] tabIcons = new ImageView[5];
    TextView[] tabLabels = new TextView[5];
    View selectedViewStack = null;
    float aspectRatio = -1.0F;
    BackgroundTask backgroundTask = null;
    float rotationAngle = 0.0F;
    int selectedIndex = 0;
    int lastActionId = -1;
    int outputSize = 640;
    UriListParcel cropOptions = null;
    private float imageScaleX = 1.0F;
    private float imageScaleY = 1.0F;
    private Uri imageUri = null;
    private int jpegQuality = 90;
    private boolean isTexture = false;
    private View[] tabViews = new View[6];
    private TextView[] tabTexts = new TextView[6];
    private long lastClickTime = 0L;
    boolean allLoaded = false;
    private AddWatermarkApplication app = null;
    private boolean permissionRequested = false;

    /**
     * Closes the text-sticker panel and scrolls the canvas back to the selected view.
     */
    private void hideStickerPanel() {
        layoutTextPanel.startAnimation(this.fadeOutAnimation);
        layoutTextPanel.setVisibility(View.GONE);

        // Force layout update
        layoutTextPanel.requestLayout();
        layoutTextPanel.postInvalidate();

        // Posted so the scroll runs after the layout pass that the GONE panel triggers, when the
        // freed height is known.
        layoutTextPanel.post(new Runnable() {
            @Override
            public void run() {
                stickerScrollView(selectedView);
            }
        });

        // Brings back the tool row that showPanelForView hides while a sticker panel is open.
        if (toolsLayout.getVisibility() == View.GONE)
            toolsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the editing panel that matches the type of the tapped sticker and hides the tool row
     * and guidelines while it is shown.
     */
    private void showPanelForView(final View view) {
        // The overlay and text panels are made visible only when the selection differs from
        // selectedViewStack.
        if (selectedViewStack != selectedView) {
            rightOverlayPanel.setVisibility(View.VISIBLE);
            textPanel.setVisibility(View.VISIBLE);
        }

        if (view instanceof BorderedStickerView) {
            // Runs only when the panel is closed, so selecting another text sticker while it is
            // open neither re-animates nor re-applies the alignment.
            if (layoutTextPanel.getVisibility() == View.GONE) {
                setActiveTool(R.id.add_sticker_text);

                layoutTextPanel.setVisibility(View.VISIBLE);
                layoutTextPanel.startAnimation(fadeAnimation);

                // Deferred until the panel has been laid out, so the scroll position accounts for
                // its height.
                layoutTextPanel.post(new Runnable() {
                    @Override
                    public void run() {
                        stickerScrollView(view);
                    }
                });

                if (toolsLayout.getVisibility() == View.VISIBLE)
                    toolsLayout.setVisibility(View.GONE);

                setAlignment(gravity);
            }

            // Tab index 0 leaves the seek bar untouched. alignmentSeekBar starts as null, so it
            // must be assigned before a text sticker is selected with a non-zero tab index.
            int tabIndex = currentTabIndex;
            if (tabIndex != 0) {
                alignmentSeekBar.setProgress(tabIndex);
            }
        }

        // This is a separate if, not else-if, so a view that matches both types runs both
        // branches.
        if (view instanceof StickerView) {
            // Result is not used here
            ((StickerView) view).getColorType();

            // Same one-time opening as the text panel, but for picture stickers.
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

        // Guidelines are hidden whenever a sticker panel opens.
        if (guidelineView.getVisibility() == View.VISIBLE) {
            guidelineView.setVisibility(View.GONE);
        }
    }


    /**
     * Connects the sticker ViewPager to the tab strip and starts on the first page.
     */
    private void initDefaults() {
        this.tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        this.stickerPager = (ViewPager) findViewById(R.id.filter_tabs_container);

        pagerAdapter = new EditorPagerAdapter(this, getSupportFragmentManager());
        stickerPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(stickerPager);
        // Uses regularTypeface, so that field should be loaded before this method runs.
        tabStrip.setTypeface(regularTypeface, 0);
        // The size is given in dp and converted to pixels, so tab labels scale with screen
        // density.
        tabStrip.setTextSize(DeviceUtils.dpToPx(this, 10.0F));

        this.stickerPager.setCurrentItem(0);
        // Every callback is empty, so changing pages triggers no extra work.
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
     * Applies color i as the background of bordered text stickers, using the alpha from
     * bgAlphaSeek.
     */
    private void applyBackgroundColor(int i) {
        int childCount = canvasLayout.getChildCount();
        for (int i2 = 0; i2 < childCount; i2++) {
            View childAt = canvasLayout.getChildAt(i2);
            if (childAt instanceof BorderedStickerView) {
                BorderedStickerView borderedStickerView = (BorderedStickerView) childAt;
                // Every bordered sticker on the canvas gets the color, not just the selected one;
                // stickers with their border hidden are skipped.
                if (borderedStickerView.getBorderVisibility()) {
                    // A zero alpha would leave the new color invisible, so the seek bar is raised
                    // to 127 before its value is passed to the sticker.
                    if (bgAlphaSeek.getProgress() == 0) {
                        bgAlphaSeek.setProgress(127);
                    }
                    borderedStickerView.setBgAlpha(bgAlphaSeek.getProgress());
                    borderedStickerView.setBgColor(i);
                    // bgColor and backgroundDrawable change only when at least one sticker
                    // matched, so on an empty canvas they keep their old values.
                    bgColor = i;
                    // Resets to the field's default "0", recording that a plain color was applied
                    // last.
                    backgroundDrawable = "0";
                }
            }
        }
    }
}
