package com.ZenneZo.addwatermark.video;

import app.watermark.editor.ColorPalettePresenter;
import app.watermark.editor.ColorControls;
import editor.ActivityListener;

import app.image.DeviceUtils;
import adapters.PdfPageAdapter;
import parcel.UriListParcel;

import sticker.ComponentInfo;
import sticker.StickerView;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.create.GuidelineImageView;
import com.ZenneZo.addwatermark.main.AddWatermarkApplication;
import com.ZenneZo.addwatermark.main.AnalyticsLogger;
import com.ZenneZo.addwatermark.main.JniUtils;
import com.ZenneZo.addwatermark.main.AppPreferencesStore;
import com.ZenneZo.addwatermark.main.ScreenUtils;
import com.ZenneZo.addwatermark.utility.ImageUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import app.ui2.WindowUtils;
import com.ZenneZo.addwatermark.utility.WatermarkInfo;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;

/**
 * Editing screen that places a watermark sticker over one or more images, or over the pages of one
 * PDF. It handles sticker gestures, editor callbacks and the arrow, apply and save clicks.
 */
public class AddWatermarkActivity extends AppCompatActivity implements StickerView.StickerViewListener,
        ActivityListener, View.OnClickListener{

    private final float density;
    /**
     * canvasWidth holds the sticker's x at touch-down and canvasHeight its width at scale-down.
     * They are compared on release to tell a real change from a tap.
     */
    private int canvasWidth, canvasHeight;
    /**
     * selectedColor holds the sticker's y at touch-down. It pairs with canvasWidth in onTouchUp.
     */
    private int selectedColor;

    private Bitmap baseBitmap;

    private Bitmap overlayBitmap;
    private CustomFrameLayout leftFrame;

    private ImageView previewImage;

    private CustomFrameLayout canvasFrame;

    private ImageView backgroundImage;

    ColorControls watermarkEditor;

    private int templateId;
    private Typeface fontTypeface;
    private float displayScale;

    /**
     * dragScale holds the sticker rotation at the start of a rotate gesture. onRotateUp compares
     * against it.
     */
    private float dragScale;
    private float offsetY;

    private boolean isSaveEnabled;

    //PDF Utility variable
    private boolean isPdf;
    private Uri currentUri;
    /**
     * While busy2 is true, navigation, apply and save only reset the editor. busy becomes true on
     * the first apply and stays true, and only then do PDF edits get written back per page.
     */
    private boolean busy2,busy;
    private ArrayList imageUris;
    private int currentIndex;
    private ArrayList watermarkList;
    /**
     * batchCount is the PDF page count. It bounds PDF navigation, while image navigation is
     * bounded by imageUris.size().
     */
    private int batchCount;
    private boolean animationShown;
    private float lastScale;
    private long lastClickTime;
    private RecyclerView thumbnailList;
    private TextView titleView;
    private PdfRenderer pdfRenderer;
    private SharedPreferences preferences;
    private Animation fadeInAnimation, fadeOutAnimation;
    private boolean isPinching;
    boolean finishOnBack;
    float scaleValue;
    private FirebaseAnalytics analytics;

    private String imageUriString;

    private boolean isReady;
    private RelativeLayout bottomLayout;
    private ImageView nextButton,previousButton;
    private TextView titleText;
    private TextView hintText;
    private CustomFrameLayout centerFrame;
    private RelativeLayout topLayout;
    private ImageView alphaImage;

    //Guideline View
    private GuidelineImageView guidelineView;
    RelativeLayout overlayLayout;

    private final ActivityResultLauncher permissionLauncher;

    private final BroadcastReceiver progressReceiver;

    private SharedPreferences myPrefs;

    private AddWatermarkApplication app;

    private AppPreferencesStore activityHelper;



    @Override
    public void onDelete() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // isReady guards the unregister. The IllegalArgumentException that unregisterReceiver
            // throws for an unregistered receiver is logged instead of breaking teardown.
            if (progressReceiver != null && isReady)
                getApplicationContext().unregisterReceiver(progressReceiver);
        } catch (IllegalArgumentException e) {
            ErrorLogger.logException(e, "Exception");
        }
        try {
            // Glide's clearDiskCache must run off the main thread, and clearMemory must run on it.
            // That is why only the disk clear goes to the new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Glide.get(AddWatermarkActivity.this).clearDiskCache();
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        ErrorLogger.logException(e, "Exception");
                    }
                }
            }).start();
            Glide.get(AddWatermarkActivity.this).clearMemory();
        } catch (Error | Exception e) {
            e.printStackTrace();
            ErrorLogger.logException(e, "Exception");
        }
    }

    @Override
    public void onOtherXY(View view) {
        guidelineView.setHighlight(false, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final RelativeLayout floatingContainer = findViewById(R.id.watermarkContainer);
        // addView throws if the view already has a parent, so the editor view is attached only
        // while it is detached.
        if (watermarkEditor.getView() != null && watermarkEditor.getView().getParent() == null) {
            floatingContainer.addView(watermarkEditor.getView());
        }
    }

    /* Stores the rotation when the user starts rotating */
    @Override
    public void onRotateDown(View view) {
        dragScale = view.getRotation();
    }
    /* Passes the rotation value to the editor while the user is rotating */
    @Override
    public void onRotateMove(View view) {
        // View rotation is in degrees and is rounded before it reaches the editor, for example
        // 44.6 becomes 45.
        int rotate = Math.round(view.getRotation());
        Log.i("RIV", "Rotation onActivity : " + rotate);
        Log.i("RotationValue", " After Rotation = " + rotate);
        watermarkEditor.setWidth(rotate);

    }
    /* Marks the watermark as changed after the sticker was rotated */
    @Override
    public void onRotateUp(View view) {
        WatermarkInfo e = getInfoAt(currentIndex);
        float i = view.getRotation();
        // Only a gesture that really changed the rotation marks the info with style -1 and height
        // -1. A press without rotation leaves the stored info untouched.
        if (dragScale != i) {
            e.setStyle(-1);
            // Both flags are plain booleans, so & behaves like && here. The edit is written back
            // to the page list only in PDF mode after apply.
            if (isPdf & busy) {
                saveWatermarkForPdf(currentIndex, e);
            }
            watermarkEditor.setHeight(-1);
        }
    }
    /* Stores the width when the user starts scaling */
    @Override
    public void onScaleDown(View view) {
        // The width at gesture start is kept in canvasHeight and compared in onScaleUp.
        canvasHeight = view.getWidth();
    }
    /* To scale the sticker view */
    @Override
    public void onScaleMove(View view) {
        StickerView stickerView = (StickerView) view;
        int width = view.getWidth();
        Log.i("RIV", "Width : " + width);
        watermarkEditor.setScaleProgress(view.getWidth());

    }
    /* To scale the sticker view after releasing the sticker */
    @Override
    public void onScaleUp(View view) {
        WatermarkInfo e = getInfoAt(currentIndex);
        int width = view.getWidth();
        // As with rotation, the info is changed only when the width differs from the value taken
        // at scale-down.
        if (canvasHeight != width) {
            e.setStyle(-1);
            if (isPdf & busy) {
                saveWatermarkForPdf(currentIndex, e);
            }
            watermarkEditor.setHeight(-1);
        }

        // The slider is synced to the final width regardless of whether anything changed. Failures
        // are logged so the release cannot crash the gesture.
        try {
            int size = view.getWidth();
            Log.i("RIV", "Width : " + size);
            watermarkEditor.setScaleProgress(size);
        } catch (Exception | Error e2) {
            e2.printStackTrace();
            ErrorLogger.logException(e2, "Exception");
        }
    }
    /* To drag the sticker */
    @Override
    public void onTouchDown(View view) {
        if (view instanceof StickerView) {
            guidelineView.setVisibility(View.VISIBLE);
        }
        // Positions are truncated to whole pixels. A drag from x 10.2 to 10.7 reads 10 both times
        // and does not count as a move.
        canvasWidth = (int) view.getX();
        selectedColor = (int) view.getY();
    }
    /* To drag the sticker view */
    @Override
    public void onTouchMove(View view) {

    }
    /* To drag the sticker after releasing the drag on the screen */
    @Override
    public void onTouchUp(View view) {
        if (view instanceof StickerView) {
            guidelineView.setVisibility(View.GONE);
        }
        int x = (int) view.getX();
        int y = (int) view.getY();
        if (canvasWidth != x || selectedColor != y) {
            WatermarkInfo e = getInfoAt(currentIndex);
            e.setStyle(-1);
            if (isPdf) {
                if (busy) {
                    saveWatermarkForPdf(currentIndex, e);
                }
            }
            watermarkEditor.setHeight(-1);
        }

        // The preset is updated with the canvas frame's layout size, the fitted size set in the
        // layout listener, not the bitmap size.
        if (view instanceof StickerView) {
            if (watermarkList != null) {
                ViewGroup.LayoutParams param = canvasFrame.getLayoutParams();
                updateWatermarkPreset(param.width, param.height, new ComponentInfo(((StickerView) view).getInfo(false)));
            }
        }
    }
    /* Refreshes the preview */
    @Override
    public void rebuild() {
        refreshPreview();
    }
    /* To add transition to the overlay */
    @Override
    public boolean filterBy(String filterName) {
        // Alpha is restored to fully opaque before every transition render.
        backgroundImage.setAlpha(1F);
        // filterName must not be null. "CROSS" selects the cross renderer, and every other name
        // uses the normal renderer with the same inputs.
        if (filterName.equals("CROSS")) {

            WatermarkInfo info1 = getInfoAt(currentIndex);
            ComponentInfo overlayStyle = info1.getOverlayStyle();
            int startX = overlayStyle.getWidth();
            int startY = overlayStyle.getHeight();
            int position = overlayStyle.getAlignment();
            String fontName1 = overlayStyle.getFontName();
            Bitmap crossWatermarkBitmap = renderCrossWatermarkBitmap(baseBitmap, overlayBitmap, info1.getDuration(), info1.getRotation(), startX, startY, position, fontName1);
            // If rendering returns null, the sticker views and the stored transition stay as they
            // were.
            if (crossWatermarkBitmap != null) {
                centerFrame.removeAllViews();
                backgroundImage.setImageBitmap(crossWatermarkBitmap);
                info1.setTransition(filterName);
                if (isPdf & busy) {
                    saveWatermarkForPdf(currentIndex, info1);
                }
            }
        } else {
            WatermarkInfo info = getInfoAt(currentIndex);
            ComponentInfo overlayStyle = info.getOverlayStyle();
            int startX = overlayStyle.getWidth();
            int startY = overlayStyle.getHeight();
            int position = overlayStyle.getAlignment();
            String fontName = overlayStyle.getFontName();
            Bitmap renderedBitmap = renderWatermarkBitmap(baseBitmap, overlayBitmap, info.getDuration(), info.getRotation(), startX, startY, position, fontName);
            if (renderedBitmap != null) {
                centerFrame.removeAllViews();
                backgroundImage.setImageBitmap(renderedBitmap);
                info.setTransition(filterName);
                if (isPdf & busy) {
                    saveWatermarkForPdf(currentIndex, info);
                }
            }
        }
        // True is returned even when rendering produced no bitmap.
        return true;
    }
    /* No font bytes are provided here */
    @Override
    public byte[] readFontBytes(Context asset, String fontName) {
        // An empty array is returned, never null.
        return new byte[0];
    }

    @Override
    public boolean hasFocus() {
        // Fades the overlay out and always reports true.
        fadeOutOverlay();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.setWindowBarColors(this, 2131099723);
        setContentView(2131558429);
        WindowUtils.applyEdgeToEdgePadding(this, R.id.toolbar);

        activityHelper = new AppPreferencesStore(this);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // These are screen-based first guesses. The post below replaces them with the measured
        // frame size.
        displayScale = displaymetrics.widthPixels;
        offsetY = displaymetrics.heightPixels - DeviceUtils.dpToPx(this, 175.0F);
        // lastScale is at least 2000. A 1080 px wide screen gives 2000, and a 2400 px one gives
        // 2400.
        lastScale = Math.max(displayScale, 2000.0F);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The preference key is read with its existing spelling. Changing it would lose stored
        // values.
        isPinching = preferences.getBoolean("showIntructionDialog", true);
        preferences.getBoolean("showEditButtonAnimation", true);

        fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772020);
        fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), 2130772021);

        /* Get the templateId and pathAvailable Intent information */
        final Intent createIntent = getIntent();
        // templateId is -1 when the intent carries none.
        templateId = createIntent.getIntExtra("templateId", -1);
        imageUriString = getIntent().getStringExtra("imageUri");

        isSaveEnabled = createIntent.getBooleanExtra("pathAvailable", false);
        isPdf = createIntent.getBooleanExtra("fromPdf", false);

        analytics = FirebaseAnalytics.getInstance(this);

        // isPdf decides the whole flow: page count, navigation bounds, analytics names and the
        // save path.
        if (isPdf) {
            AnalyticsLogger.INSTANCE.logScreenView(this,"ADD_WATERMARK_PDF_ACTIVITY");
        } else {
            AnalyticsLogger.INSTANCE.logScreenView(this,"ADD_WATERMARK_IMAGE_ACTIVITY");
        }
        myPrefs = getSharedPreferences("MyPrefs",MODE_PRIVATE);
        /**
         * Check PDF render availability
         */

        if (isPdf) {
            try {
                if (isSaveEnabled) {
                    currentUri = Uri.parse(imageUriString);
                }

                // The PDF uri is kept as the list entry, while individual pages are addressed by
                // index below batchCount. A null renderer or any exception while opening shows the
                // PDF error.
                Uri intentData = getIntent().getData();
                pdfRenderer = openPdfRenderer(intentData);

                if (pdfRenderer != null) {
                    batchCount = pdfRenderer.getPageCount();
                    imageUris.add(intentData);
                } else {
                    Log.i("TAG", "pdfRenderer is Null: ");
                    showPdfError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                new ErrorLogger().logException(e, "Exception");
                showPdfError();
            }
        } else {
            currentUri = getIntent().getData();
            final UriListParcel p = getIntent().getParcelableExtra("ParcelableUri");
            // Without the parcel extra, imageUris is not assigned here.
            if (p != null) {
                imageUris = p.getUris();
                Log.i("Image_Testing", "uriArrayList Size:" + imageUris.size());
            }
        }

        // app stays null for any other Application type. The editor then gets setVisible(false).
        if (getApplicationContext() instanceof AddWatermarkApplication) {
            app = (AddWatermarkApplication) getApplicationContext();
        }

        /* Assigned to avoid fast click on apply button */
        lastClickTime = SystemClock.elapsedRealtime();

        /* Initializing Views */
        leftFrame = findViewById(R.id.leftLayout);
        canvasFrame = findViewById(R.id.mainRL);
        centerFrame = findViewById(R.id.stickerViewLayout);
        previewImage = findViewById(R.id.mainImage);
        backgroundImage = findViewById(R.id.transitionImage);
        nextButton = findViewById(R.id.rightArrow);
        nextButton.setOnClickListener(this);
        previousButton = findViewById(R.id.leftArrow);
        previousButton.setOnClickListener(this);
        titleText = findViewById(R.id.titleText);
        titleText.setSelected(true);

        hintText = findViewById(R.id.hintText);
        topLayout = findViewById(R.id.topLayout);

        fontTypeface = ScreenUtils.getTypeface(this);

        overlayLayout = findViewById(R.id.tempLayout);
        overlayLayout.setOnClickListener(this);

        guidelineView = findViewById(R.id.guildLineView);

        alphaImage = findViewById(R.id.alphaView);

        bottomLayout = findViewById(R.id.bottomLayout);

        View applyButton = findViewById(R.id.applyButton);
        applyButton.setOnClickListener(this);

        leftFrame.setLayoutListener(new CustomFrameLayout.OnLayoutListener() {
            @Override
            public void onLayoutChanged(boolean changed, int l, int t, int r, int b) {
                Log.i("CustomListener_parent", changed + "  l " + l + " t " + t + " r " + r + " b " + b);

                // Resizing runs only on real layout changes and only once a bitmap is loaded. An
                // early layout before the image arrives is skipped.
                if (changed) {

                    if (baseBitmap != null) {

                        float width = (r - l);
                        float height = (b - t);

                        offsetY = height;

                        Log.i("onLayout_dim", width + " h " + height);

                        // showScale is the fitted size of the bitmap inside the frame. The canvas
                        // frame is sized to it before fitWatermarkToView, so the watermark is
                        // fitted to the same dimensions.
                        float[] showScale = JniUtils.getResizeDimensFloatJni(AddWatermarkActivity.this, baseBitmap.getWidth(), baseBitmap.getHeight(), width, height);

                        baseBitmap = ImageUtils.resizeBitmap(AddWatermarkActivity.this, baseBitmap, (int) width, (int) height);

                        RelativeLayout.LayoutParams originalParam = (RelativeLayout.LayoutParams) canvasFrame.getLayoutParams();
                        originalParam.width = (int) showScale[0];
                        originalParam.height = (int) showScale[1];
                        canvasFrame.setLayoutParams(originalParam);

                        Log.i("wmInfoList_image", baseBitmap.getWidth() + " height " + baseBitmap.getHeight());
                        Log.i("wmInfoList_mainRel", canvasFrame.getWidth() + " height " + canvasFrame.getHeight());
                        fitWatermarkToView(showScale[0], showScale[1]);
                    }
                }
            }
        });

        leftFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The first child is cast to StickerView, so centerFrame must hold only
                        // sticker views. A locked sticker, or no sticker, resets the editor, and
                        // otherwise only the border is hidden.
                        if (centerFrame.getChildCount() > 0) {
                            StickerView view = (StickerView) centerFrame.getChildAt(0);
                            if (view.getInfo(false).getState().equals("LOCKED")) {
                                watermarkEditor.reset();
                            } else {
                                view.setBorderVisibility(false);
                            }
                        } else {
                            watermarkEditor.reset();
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the frame's children still
                // receive it.
                return false;
            }
        });

        // post runs after the first layout pass, so the frame reports its real width and height
        // before the image is loaded into it.
        leftFrame.post(new Runnable() {
            @Override
            public void run() {
                /**
                 * Getting the Width and Height of the frame
                 */
                displayScale = leftFrame.getWidth();
                offsetY = leftFrame.getHeight();
                loadCurrentImage(templateId, currentUri);
            }
        });

        // The editor is created last. The touch and layout callbacks above use it only once events
        // arrive after onCreate.
        watermarkEditor = new ColorPalettePresenter(this, this, false);
        watermarkEditor.setVisible(app == null ? false : app.isPremiumAvailable());

        myPrefs = getSharedPreferences("MyPrefs",MODE_PRIVATE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.backButton:
                onBackPressed();
                break;

            case R.id.applyButton:
                if (isPdf){
                    AnalyticsLogger.INSTANCE.logEvent(this,"add_watermark_pdf_applied",null);
                }else {
                    AnalyticsLogger.INSTANCE.logEvent(this,"add_watermark_image_applied",null);
                }
                // busy is set before the debounce check, so even an ignored apply click turns on
                // per-page saving.
                busy = true;

                Log.i("wmInfoListSize", watermarkList.size() + "");
                if (!busy2) {

                    // preventing double, using threshold of 1000 ms
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }

                    lastClickTime = SystemClock.elapsedRealtime();

                    // One hint covers a single page or image and another covers several.
                    if ((isPdf && batchCount == 1) || (!isPdf && imageUris.size() == 1)) {
                        hintText.setText(getResources().getString(2131886922));
                    } else {
                        hintText.setText(getResources().getString(2131886923));
                    }

                    /**
                     * If file is normal image
                     */
                    if (!isPdf) {
                        // The instruction dialog appears only when the preference is still true
                        // and more than one image is selected. Otherwise the task runs directly.
                        if (isPinching) {
                            if (imageUris.size() > 1) {
                                showInstructionDialog();
                            } else {
                                new InstructionTask().execute(new String[0]);
                            }
                        } else {
                            new InstructionTask().execute(new String[0]);
                        }

                    } else {

                        // In PDF mode the apply button gives way to tempLayout, which acts as the
                        // save button, and the title is moved to its left.
                        findViewById(R.id.applyButton).setVisibility(View.GONE);
                        findViewById(R.id.tempLayout).setVisibility(View.VISIBLE);

                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) titleText.getLayoutParams();
                        param.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                        param.addRule(RelativeLayout.LEFT_OF, R.id.tempLayout);
                        titleText.setLayoutParams(param);
                        titleText.setText(getResources().getString(2131886680));

                        // The page strip and arrows appear only for multi-page PDFs. Page 0 starts
                        // highlighted, with the back arrow hidden.
                        if (batchCount > 1) {
                            previousButton.setVisibility(View.GONE);
                            nextButton.setVisibility(View.VISIBLE);
                            nextButton.startAnimation(fadeInAnimation);

                            thumbnailList = findViewById(R.id.recyclerPages);
                            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
                            thumbnailList.setLayoutManager(layoutManager);
                            thumbnailList.setHasFixedSize(true);

                            PdfPageAdapter adapter = new PdfPageAdapter(this, imageUris, true, batchCount);
                            thumbnailList.setAdapter(adapter);

                            adapter.setOnPageClickListener(new PdfPageAdapter.OnPageClickListener() {
                                @Override
                                public void onPageClick(int pagePos, Uri uri) {
                                    if (!busy2) {
                                        // As in the arrow handlers, updateNavigationButtons runs
                                        // while currentIndex still names the page being left.
                                        updateNavigationButtons();
                                        currentIndex = pagePos;
                                        previousButton.setVisibility(View.VISIBLE);
                                        nextButton.setVisibility(View.VISIBLE);
                                        if (currentIndex <= 0) previousButton.setVisibility(View.GONE);
                                        if (currentIndex + 1 >= batchCount)
                                            nextButton.setVisibility(View.GONE);
                                        // The render is started only for an index inside the page
                                        // count.
                                        if (currentIndex < batchCount) {
                                            new RenderPresetTask().execute(new String[0]);
                                        }
                                    } else {
                                        watermarkEditor.reset();
                                    }
                                }
                            });
                            adapter.setHighlighted(0);
                            topLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    watermarkEditor.reset();
                }
                break;

            case R.id.tempLayout:
                if (isPdf) {
                    AnalyticsLogger.INSTANCE.logEvent(this,"add_watermark_pdf_saved",null);
                }else {
                    AnalyticsLogger.INSTANCE.logEvent(this,"add_watermark_image_saved",null);
                }
                if (!busy2) {
                    // preventing double, using threshold of 1000 ms
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }

                    lastClickTime = SystemClock.elapsedRealtime();

                    if (!isPdf) {
                        if (analytics != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("input_type", "savingScreen");
                            analytics.logEvent("image_saving", bundle);
                            analytics.setUserProperty("image_event_screen", "savingScreen");
                        }

                        /* Save image started */
                        startWatermarkService();
                    } else {
                        if (analytics != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("input_type", "savingScreen");
                            analytics.logEvent("pdf_saving", bundle);
                            analytics.setUserProperty("pdf_event_screen", "savingScreen");
                        }

                        Log.i("wmInfoListSize", watermarkList.size() + "");
                        Log.i("SavingService", "Saving Service Started");

                        /* Save image started*/
                        startWatermarkService();
                    }
                } else {
                    watermarkEditor.reset();
                }
                break;


            case R.id.leftArrow:
                if (!busy2) {
                    // The first page returns early. Reaching index 0 hides the back arrow.
                    if (currentIndex <= 0) return;
                    updateNavigationButtons();
                    currentIndex--;
                    previousButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    if (currentIndex <= 0) previousButton.setVisibility(View.GONE);
                    if (isPdf) {
                        if (currentIndex < batchCount) {
                            new RenderPresetTask().execute(new String[0]);
                        }
                    } else {
                        if (currentIndex < imageUris.size()) {
                            new RenderPresetTask().execute(new String[0]);
                        }
                    }
                } else watermarkEditor.reset();
                break;

            case R.id.rightArrow:
                if (!busy2) {
                    if (isPdf) {
                        // The bound is the page count for a PDF and the list size for images. With
                        // 3 pages, index 1 moves to 2 and the next arrow hides because 3 >= 3.
                        if (currentIndex + 1 >= batchCount) return;
                    } else {
                        if (currentIndex + 1 >= imageUris.size()) return;
                    }
                    updateNavigationButtons();
                    currentIndex++;
                    previousButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    if (isPdf) {
                        if (currentIndex + 1 >= batchCount) nextButton.setVisibility(View.GONE);
                    } else {
                        if (currentIndex + 1 >= imageUris.size()) nextButton.setVisibility(View.GONE);
                    }

                    // The back arrow fades in only on the first forward move.
                    if (!animationShown) {
                        previousButton.startAnimation(fadeInAnimation);
                        animationShown = true;
                    }

                    if (isPdf) {
                        if (currentIndex < batchCount) {
                            new RenderPresetTask().execute(new String[0]);
                        }
                    } else {
                        if (currentIndex < imageUris.size()) {
                            new RenderPresetTask().execute(new String[0]);
                        }
                    }
                } else watermarkEditor.reset();
                break;

            default:
                break;
        }
    }


}
