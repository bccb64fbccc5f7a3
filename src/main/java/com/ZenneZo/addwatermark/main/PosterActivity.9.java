package com.ZenneZo.addwatermark.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.create.GuidelineImageView;
import com.ZenneZo.addwatermark.create.MaskableFrameLayout;
import app.ui2.WindowUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.ImageUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.HashMap;

import adapters.EditorPagerAdapter;
import adapters.FontAdapter;
import adapters.ResourceAdapter;
import app.ui2.BorderedStickerView;
import callbacks.BaseBitmapCallback;
import image.callbacks.BitmapCallback;
import clicks.ClickListener;
import app.image.DeviceUtils;
import parcel.UriListParcel;
import app.sticker.ColorListener;
import app.sticker.StringCallback;
import stickerview.StickerView;
import touch.RepeatClickListener;
import uz.shift.colorpicker.LineColorPicker;

/**
 * Editor screen for laying stickers, text and backgrounds over a poster. The static instance and
 * sharedBitmap let other screens reach this activity and the bitmap being edited.
 */
public class PosterActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnDragListener, StickerView.StickerViewListener, BorderedStickerView.OnStickerTextChangeListener, StringCallback, ActivityListener, ClickListener {
    private RelativeLayout optionsPanel;
    private RelativeLayout colorPanel;
    private RelativeLayout bottomRightPanel;
    private RelativeLayout bottomCenterPanel;
    private RelativeLayout bottomBar;
    RelativeLayout backgroundPanel;
    LinearLayout editorPanelR;
    RelativeLayout textPanel;
    public static PosterActivity instance;
    public static Bitmap sharedBitmap;
    RelativeLayout colorPanel2;
    private TextView labelStroke;
    private TextView bodyText;
    private Animation fadeAnimation;

    private Animation fadeOutAnimation;
    private Bitmap cachedBitmap;
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    public ColorListener controller;
    View selectedView;
    View selectedView2 = null;
    EditorPagerAdapter pagerAdapter;

    UriListParcel cropOptions = null;
    HashMap fontMap;
    SaveImageTask loadTask = null;
    ScrollView scrollView;
    RelativeLayout canvasLayout;
    RelativeLayout backgroundLayer ;
    RelativeLayout backgroundLayout;
    RelativeLayout canvasPanelF;
    RelativeLayout canvasPanelG;
    RelativeLayout canvasPanelI;
    RelativeLayout canvasPanelJ;
    RelativeLayout canvasPanelO;
    RelativeLayout canvasPanelP;
    RelativeLayout canvasPanelR;
    RelativeLayout canvasPanelT;
    RelativeLayout canvasPanelU;
    RelativeLayout canvasPanelV;
    RelativeLayout layoutTextPanel;
    float posterWidth;
    float posterHeight;
    private BitmapCallback adCallbackOne;
    private BitmapCallback adCallbackTwo;
    ResourceAdapter bgPicker;
    MaskableFrameLayout leftFrameLayout, maskFrameFour;
    float canvasScale;
    FrameLayout previewFrame;
    GuidelineImageView guidelineView;
    ImageView backgroundImage;
    ImageView previewImage;
    LinearLayout editorPanelS;
    RelativeLayout editorPanelH;
    private FirebaseAnalytics analytics;
    LinearLayout colorLayer;
    LinearLayout editorPanelU;
    LinearLayout editorPanelV;
    LinearLayout editorPanelW;
    LinearLayout alignLayer;
    LinearLayout layoutA;
    LinearLayout bottomBarLayer;
    RelativeLayout bottomLayer;
    LinearLayout editorPanelO;
    LinearLayout editorPanelP;
    LinearLayout editorPanelQ;
    FontAdapter fontAdapter;
    private ViewPager stickerPager;
    ImageButton undoButton;
    private RelativeLayout footerPanel;
    LinearLayout layoutC0;
    private LineColorPicker textColorPicker;
    private LineColorPicker colorPicker;
    private LineColorPicker shadowColorPicker;
    private LineColorPicker backgroundColorPicker;
    SeekBar bgAlphaSeek, alphaSeek, hueSeek, brightnessSeekBar, blurSeekBar, alphaSeekBar, blurSeekBar2, heightSeekBar, radiusSeekBar, curveSeekBar, spacingSeekBar, alphaSeekBar3, opacitySeekBar,dashSeekBar;
    Button applyButton;
    PagerSlidingTabStrip tabStrip;
    String hexColor = "", backgroundPath = "";
    int textColor = Color.parseColor("#ffffff");
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String colorValue = "";
    String aspectRatio = "1:1";
    String fillType = "no";
    String videoPath = "";
    private Uri imageUri = null;
    BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    SeekBar activeSeekBar = null;
    private float maxScale = 1;

    RelativeLayout[] menuPanels = new RelativeLayout[5];
    ImageView[] optionIcons = new ImageView[5];
    TextView[] optionLabels = new TextView[5];
    private ActivityResultLauncher imageLauncher;
    private ActivityResultLauncher cameraLauncher;
    private ActivityResultLauncher cameraPermissionLauncher;
    private ActivityResultLauncher cameraPermissionLauncher2;
    private ActivityResultLauncher audioPermissionLauncher;
    private ActivityResultLauncher locationPermissionLauncher;
    String currentBgKey = "";
    String currentShapeKey = "";
    private AppPreferencesStore helper;
    private long lastClickTime = 0;
    String fontName = "default";
    RelativeLayout textBar;
    int textColor2 = Color.parseColor("#ffffff");
    int shadowProgress = 0;
    private AddWatermarkApplication app = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setWindowBarColors(this, 2131099723);
        setContentView(2131558433);

        WindowUtils.applyEdgeToEdgePadding(this, R.id.toolbar);
        AnalyticsLogger.INSTANCE.logScreenView(this, "CREATE_WATERMARK_ACTIVITY");
        helper = new AppPreferencesStore(this);
        if (getApplication() instanceof AddWatermarkApplication) {
            app = ((AddWatermarkApplication) getApplication());
        }
        analytics = FirebaseAnalytics.getInstance(this);

        prefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        guidelineView = findViewById(R.id.editorBox);
        cropOptions = getIntent().getParcelableExtra("ParcelableUri");
        // Bitmaps decoded with these options keep their pixel size instead of being scaled to the
        // screen density.
        decodeOptions.inScaled = false;
        instance = this;

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        posterWidth = metrics.widthPixels;
        // The poster area is the full screen height minus 105 dp. For example, 1920 px at density
        // 3 gives 1920 - 315 = 1605 px.
        posterHeight = metrics.heightPixels - DeviceUtils.dpToPx(this, 105.0F);

        initViews();
        boldTypeface = ScreenUtils.getTitleTypeface(this);
        leftFrameLayout = findViewById(R.id.editorLeft);
        maskFrameFour = findViewById(R.id.editorTop);

        initStickerLists();


        if (getIntent().getBooleanExtra("loadUserFrame", false)) {
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                // getString without a default returns null for a missing key, so these three
                // fields can lose their initial values here.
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

                // Posting defers the template load until after onCreate returns and the panel's
                // queued work runs. The id defaults to 0 when the intent carries none.
                canvasPanelJ.post(new Runnable() {
                    public void run() {
                        new PosterLoadTask().execute("" + selectedId);
                    }
                });

            }
        }

        // Every entry must be a colour string Color.parseColor accepts, or it throws
        // IllegalArgumentException. There must be at least six entries, since index 5 seeds the
        // background picker.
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
        shadowColorPicker.setSelectedColor(colorIds[0]);
        backgroundColorPicker.setSelectedColor(colorIds[5]);


        // The pickers' current colours are applied once at start, so the stickers, shadow and
        // background match the pickers before any change.
        int currentTextColor = textColorPicker.getColor();
        int currentImageColor = colorPicker.getColor();
        int currentShadowColor = shadowColorPicker.getColor();
        int currentBgColor = backgroundColorPicker.getColor();


        applyColorToStickers(currentTextColor);
        applyColorToStickers(currentImageColor);
        applyShadowColor(currentShadowColor);
        applyBackgroundColor(currentBgColor);


        // The text and image pickers share this listener, so both route to applyColorToStickers.
        h2.a_2 colorListener = new h2.a_2() {
            public void a(int color) {
                applyColorToStickers(color);
            }
        };

        h2.a_2 shadowListener = new h2.a_2() {
            public void a(int color) {
                applyShadowColor(color);
            }
        };


        h2.a_2 bgListener = new h2.a_2() {
            public void a(int color) {
                applyBackgroundColor(color);
            }
        };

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


        disableTouchInput(optionsPanel);
        disableTouchInput(colorPanel);
        disableTouchInput(bottomRightPanel);
        disableTouchInput(bottomCenterPanel);
        disableTouchInput(bottomBar);
        disableTouchInput(footerPanel);


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        params.addRule(RelativeLayout.ALIGN_START);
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

        // Each of the B and D button rows drives the same four moves, so both rows move the
        // selected borders identically.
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

        adCallbackOne = new BaseBitmapCallback() {
            public void onBitmapReady(Bitmap bitmap) {
                if (bitmap != null) {
                    // The bitmap is handed to CropActivityTwo through this static field. The
                    // intent carries only the "sticker" value.
                    PosterActivity.sharedBitmap = bitmap;
                    PosterActivity.instance = PosterActivity.this;

                    Intent intent = new Intent(PosterActivity.this, CropActivityTwo.class);
                    intent.putExtra("value", "sticker");
                    PosterActivity.this.startActivity(intent);
                    PosterActivity.this.overridePendingTransition(2130772027, 0);
                    return;
                }
                // A null bitmap starts no crop screen, only this message.
                Toast.makeText(PosterActivity.this, PosterActivity.this.getResources().getString(2131886299), Toast.LENGTH_LONG).show();
            }

        };

        adCallbackTwo = new BaseBitmapCallback() {
            public void onBitmapReady(Bitmap bitmap) {
                try {
                    if (bitmap != null) {

                        // The bitmap is resized only when it is smaller than the poster in both
                        // dimensions, e.g. 800x600 against a 1080x1605 poster. A 2000x600 bitmap
                        // is handed on unchanged.
                        if (PosterActivity.this.posterWidth > ((float) bitmap.getWidth()) && PosterActivity.this.posterHeight > ((float) bitmap.getHeight())) {
                            PosterActivity.sharedBitmap = ImageUtils.resizeBitmap(PosterActivity.this, bitmap, (int) PosterActivity.this.posterWidth, (int) PosterActivity.this.posterHeight);
                        } else {
                            PosterActivity.sharedBitmap = bitmap;
                        }
                        PosterActivity.instance = PosterActivity.this;
                        Intent intent = new Intent(PosterActivity.this, CropActivityTwo.class);
                        intent.putExtra("value", "sticker");
                        PosterActivity.this.startActivity(intent);
                        PosterActivity.this.overridePendingTransition(2130772027, 0);
                    } else {
                        Toast.makeText(PosterActivity.this, PosterActivity.this.getResources().getString(2131886299), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    ErrorLogger.logException(e2,"Exception");
                    Toast.makeText(PosterActivity.this, PosterActivity.this.getResources().getString(2131886299), Toast.LENGTH_LONG).show();
                }
            }
        };

        // Result launchers must be registered before the activity is started, which is why all six
        // are created here in onCreate.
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
        // Touching elsewhere clears the guideline highlight on both axes.
        guidelineView.setHighlight(false, false);
    }

    @Override
    public void onDelete() {
        // After a sticker is deleted, the text and S panels come back, the colour and layout
        // panels fade out if showing, tool 0 becomes active and the guideline is hidden.
        editorPanelS.setVisibility(View.VISIBLE);
        textPanel.setVisibility(View.VISIBLE);
        clearSelection();
        if (colorPanel2.getVisibility() == View.VISIBLE) {
            // The fade-out starts before the view is set to GONE, so the panel animates out
            // instead of vanishing at once.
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

    @Override
    public void onDoubleTap() {
        openTextEditor2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // This call runs on a worker thread, while the next one runs on the main thread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        com.bumptech.glide.b_2.d(PosterActivity.this).b();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ErrorLogger.logException(e,"Exception");
                    }
                }
            }).start();
            com.bumptech.glide.b_2.d(this).c();

            editorPanelR = null;
            textPanel = null;
            editorPanelS = null;
            backgroundImage = null;
            previewImage = null;
            guidelineView = null;
            // Clearing the static reference stops it from keeping the destroyed activity
            // reachable.
            instance = null;
            if (this.loadTask != null) {
                // The task is cancelled only while it is pending or running. A finished task is
                // left alone.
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
            stringItems = null;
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
            // The bitmap is recycled and then dropped, so nothing in this activity can draw the
            // freed bitmap.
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
        // This sits outside the try, so it still runs when cleanup stops on an Exception or
        // OutOfMemoryError.
        ScreenUtils.freeMemory();
    }

    // On drop, swaps the dragged view with the child of the target frame
    @Override
    public boolean onDrag(View dropArea, DragEvent event) {
        int action = event.getAction();
        // 3 is DragEvent.ACTION_DROP. Other drag actions fall through to the final return true,
        // which keeps this view receiving the rest of the drag.
        if (action == 3) {
            View draggedView = (View) event.getLocalState();
            ViewGroup originalParent = (ViewGroup) draggedView.getParent();
            // The drop target must be a MaskableFrameLayout that already holds a child at index 0.
            // Any other view fails this cast, and an empty frame leaves innerContainer null.
            ViewGroup destinationParent = (MaskableFrameLayout) dropArea;

            if (originalParent != destinationParent) {
                // A view that still has a parent cannot be added to another one, so each view
                // leaves its old parent before it is added to the new one.
                originalParent.removeView(draggedView);
                View innerContainer = destinationParent.getChildAt(0);

                // Each view takes the other's rotation, so each frame keeps the angle it had, e.g.
                // dragged 15°, inner 0° ends as dragged 0° in the new frame and inner 15° in the
                // old one.
                float draggedRotation = draggedView.getRotation();
                float innerRotation = innerContainer.getRotation();

                destinationParent.removeAllViews();

               
                // Scale and translation are reset rather than swapped, so a moved view starts
                // unzoomed and centred in its new frame.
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

                // -2 is WRAP_CONTENT and gravity 17 is Gravity.CENTER, which centres both views in
                // their new frames.
                android.widget.FrameLayout.LayoutParams imageParams = 
                    new android.widget.FrameLayout.LayoutParams(-2, -2);
                imageParams.gravity = 17;

                android.widget.FrameLayout.LayoutParams innerParams = 
                    new android.widget.FrameLayout.LayoutParams(-2, -2);
                innerParams.gravity = 17;

                draggedView.setLayoutParams(imageParams);
                innerContainer.setLayoutParams(innerParams);
                destinationParent.addView(draggedView);
                originalParent.addView(innerContainer);

            }
        }
        return true;
    }
}
