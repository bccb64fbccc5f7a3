package com.ZenneZo.addwatermark.main;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.ImageUtils;
import app.image.ImageUtils2;
import app.image.PermissionHelper;
import app.sticker.ColorListener;
import app.sticker.StringCallback;
import callbacks.ClickListener;
import sticker.StickerView;
import app.ui2.BorderedStickerView;
import adapters.FontAdapter;
import adapters.ResourceAdapter;
import adapters.RecyclerItemClickListener;

import uz.shift.colorpicker.LineColorPicker;

/**
 * Poster editor screen. This one class is the listener for clicks, seek bars, drags, sticker
 * events and string callbacks, so a single handler method serves many views.
 */
public class PosterActivity extends AppCompatActivity
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, View.OnDragListener,
        StickerView.StickerViewListener, BorderedStickerView.OnStickerTextChangeListener, StringCallback,
        ActivityListener, ClickListener {
    RelativeLayout editorPanelA;
    private TextView titleTextA;
    RelativeLayout editorPanelB;
    private TextView bodyTextB;
    RelativeLayout editorPanelC;
    SeekBar opacitySeekBar;
    float scaleFactor;
    private TextView bodyText;
    RelativeLayout editorPanelD;
    SeekBar bgImageSeekBar;
    RelativeLayout editorPanelE;
    SeekBar bgImageAlphaSeekBar;
    RelativeLayout editorPanelF;
    ImageView backgroundImage;
    Button applyButton;
    RelativeLayout editorPanelG;
    ImageView previewImage;
    FrameLayout previewFrame;
    RelativeLayout editorPanelH;
    ImageView colorPreview;
    RelativeLayout editorPanelI;
    ImageView emptyStateImage;
    RelativeLayout editorPanelJ;
    ImageView tiledOverlayImage;
    RelativeLayout editorPanelK;
    RelativeLayout editorPanelL;
    FontAdapter fontAdapter;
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
    public ColorListener controller;
    LinearLayout linearPanelA;
    RelativeLayout canvasLayout;
    LinearLayout linearPanelB;
    ImageButton alignCenterButton;
    RelativeLayout layoutC;
    LinearLayout optionsPanel;
    ImageButton alignLeftButton;
    RelativeLayout layoutD;
    LinearLayout linearPanelD;
    ImageButton alignRightButton;
    SeekBar alphaSeek;
    SeekBar hueSeekBar;
    private Animation showAnimation;
    SeekBar sizeSeekBar;
    private Animation hideAnimation;
    SeekBar transparencySeekBar;
    private Bitmap selectedBitmap;
    RelativeLayout layoutI;
    SeekBar blurSeekBar;
    RelativeLayout layoutJ;
    SeekBar blurSeekBar2;
    SeekBar heightSeekBar;
    private int currentTabIndex;
    SeekBar spacingSeekBar;
    SeekBar radiusSeekBar;
    SeekBar dashSeekBar;
    private Typeface regularTypeface;
    RelativeLayout layoutO;
    SeekBar alphaSeekBar3;
    RelativeLayout layoutP;
    SeekBar curveSeekBar;
    float posterWidth;
    RelativeLayout layoutR;
    float posterHeight;
    private LineColorPicker textColorPicker;
    RelativeLayout layoutS;
    private LineColorPicker stickerColorPicker;
    RelativeLayout layoutT;
    private LineColorPicker shadowColorPicker;
    RelativeLayout layoutU;
    private LineColorPicker backgroundColorPicker;
    RelativeLayout layoutV;
    RelativeLayout layoutW;
    RelativeLayout layoutX;
    RelativeLayout layoutY;
    LinearLayout toolsLayout;
    RelativeLayout layoutZ;
    private TextView labelStroke;
    /**
     * Starting alpha of the preview image, from 0 to 255. It must match the opacity bar's starting
     * progress of 80 set in initViews.
     */
    int backgroundAlpha = 80;
    SeekBar activeSeekBar = null;
    String backgroundPath = "";
    String currentShapeKey = "";
    String currentValue = "";
    int textColor = Color.parseColor("#ffffff");
    int stickerColor = Color.parseColor("#ffffff");
    int fillColor = Color.parseColor("#000000");
    /**
     * These array sizes must equal the number of slots filled in initViews; a missing slot stays
     * null.
     */
    RelativeLayout[] menuPanels = new RelativeLayout[5];
    ImageView[] optionIcons = new ImageView[5];
    TextView[] optionLabels = new TextView[5];
    private float canvasScale = 1.0F;
    private Uri imageUri = null;
    private int currentSize = 90;
    /**
     * Six tabs, where the first five arrays above hold five entries. The two groups are indexed
     * separately.
     */
    private View[] tabViews = new View[6];
    private TextView[] tabLabels = new TextView[6];
    /**
     * Shared by the camera and gallery buttons. A tap on one blocks taps on either for one second.
     */
    private long lastClickTime = 0L;
    /**
     * Shared by camera and gallery. It stays false until the first rationale dialog is shown, then
     * remains true.
     */
    private boolean permissionRequested = false;

    /**
     * Binds views, sets slider ranges and defaults, and wires listeners. posterWidth and
     * posterHeight are read here for the sample size, the size slider range and the tiled overlay,
     * so they must already hold the poster size.
     */
    private void initViews() {
        // Starting the debounce clock now means camera or gallery taps in the first second after
        // setup are ignored.
        lastClickTime = SystemClock.elapsedRealtime();
        previewFrame = (FrameLayout) findViewById(2131362642);
        (applyButton = (Button) findViewById(2131362041)).setOnClickListener(this);
        layoutS = (RelativeLayout) findViewById(2131362677);
        regularTypeface = ScreenUtils.getTypeface(this);
        emptyStateImage = (ImageView) findViewById(2131362544);
        layoutR = (RelativeLayout) findViewById(2131362689);
        colorPreview = (ImageView) findViewById(2131362527);
        layoutR.setOnClickListener(this);
        layoutJ = (RelativeLayout) findViewById(2131362124);
        layoutO = (RelativeLayout) findViewById(2131362729);
        backgroundImage = (ImageView) findViewById(2131361973);
        canvasLayout = (RelativeLayout) findViewById(2131363370);
        (bodyText = (TextView) findViewById(2131363375)).setSelected(true);
        menuPanels[0] = (RelativeLayout) findViewById(2131363091);
        menuPanels[1] = (RelativeLayout) findViewById(2131361913);
        menuPanels[2] = (RelativeLayout) findViewById(2131361914);
        menuPanels[3] = (RelativeLayout) findViewById(2131363093);
        menuPanels[4] = (RelativeLayout) findViewById(2131363382);
        optionIcons[0] = (ImageView) findViewById(2131362506);
        optionIcons[1] = (ImageView) findViewById(2131362507);
        optionIcons[2] = (ImageView) findViewById(2131362505);
        optionIcons[3] = (ImageView) findViewById(2131362503);
        optionIcons[4] = (ImageView) findViewById(2131362504);
        optionLabels[0] = (TextView) findViewById(2131363323);
        optionLabels[1] = (TextView) findViewById(2131363320);
        optionLabels[2] = (TextView) findViewById(2131363316);
        optionLabels[3] = (TextView) findViewById(2131363339);
        optionLabels[4] = (TextView) findViewById(2131363350);
        layoutP = (RelativeLayout) findViewById(2131362653);
        optionsPanel = (LinearLayout) findViewById(2131362680);
        editorPanelK = (RelativeLayout) findViewById(2131362681);
        editorPanelL = (RelativeLayout) findViewById(2131362666);
        cameraLayout = (RelativeLayout) findViewById(2131362668);
        galleryLayout = (RelativeLayout) findViewById(2131362669);
        layoutT = (RelativeLayout) findViewById(2131362662);
        linearPanelD = (LinearLayout) findViewById(2131362672);
        editorPanelS = (LinearLayout) findViewById(2131363088);
        sizeSeekBar = (SeekBar) findViewById(2131363086);
        transparencySeekBar = (SeekBar) findViewById(2131363084);
        alphaSeek = (SeekBar) findViewById(2131361921);
        hueSeekBar = (SeekBar) findViewById(2131362478);
        blurSeekBar = (SeekBar) findViewById(2131361832);
        blurSeekBar2 = (SeekBar) findViewById(2131361834);
        heightSeekBar = (SeekBar) findViewById(2131361836);
        spacingSeekBar = (SeekBar) findViewById(2131361828);
        radiusSeekBar = (SeekBar) findViewById(2131361833);
        dashSeekBar = (SeekBar) findViewById(2131361835);
        alphaSeekBar3 = (SeekBar) findViewById(2131361837);
        curveSeekBar = (SeekBar) findViewById(2131361800);
        previewImage = (ImageView) findViewById(2131363272);
        layoutY = (RelativeLayout) findViewById(2131362621);
        layoutZ = (RelativeLayout) findViewById(2131362624);
        editorPanelA = (RelativeLayout) findViewById(2131362627);
        editorPanelE = (RelativeLayout) findViewById(2131362610);
        editorPanelB = (RelativeLayout) findViewById(2131362622);
        editorPanelC = (RelativeLayout) findViewById(2131362625);
        editorPanelD = (RelativeLayout) findViewById(2131362628);
        editorPanelF = (RelativeLayout) findViewById(2131362607);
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
        bgImageAlphaSeekBar = (SeekBar) findViewById(2131363081);
        bgImageSeekBar = (SeekBar) findViewById(2131363082);
        bgImageAlphaSeekBar.setOnSeekBarChangeListener(this);
        bgImageSeekBar.setOnSeekBarChangeListener(this);
        // These listeners were attached above, so each setProgress that changes a value calls
        // onProgressChanged with fromUser false. The handler therefore runs during setup.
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
        opacitySeekBar = (SeekBar) findViewById(2131363079);
        toolsLayout = (LinearLayout) findViewById(2131362409);
        // Read the drawable's bounds first to pick a sample size for the poster.
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), 2131231271, boundsOptions);
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // Smaller poster side, used as the decode target. For example, 1080 x 1920 gives 1080.
        int targetSize = (int) Math.min(posterWidth, posterHeight);
        decodeOptions.inSampleSize = ImageUtils2.calculateInSampleSize(boundsOptions.outWidth, boundsOptions.outHeight, targetSize);
        boundsOptions.inJustDecodeBounds = false;
        // Decode at the resource's stored pixel size, without density scaling, so the sample size
        // alone controls the result.
        decodeOptions.inScaled = false;
        // If decoding throws, it is logged and the preview keeps no bitmap. Setup still continues.
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), 2131231271, decodeOptions);
            previewImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorLogger.logError(e, "Exception");
        }
        // Opacity spans the full 0–255 alpha range.
        opacitySeekBar.setMax(255);
        opacitySeekBar.setProgress(80);
        // The opacity listener is attached only after its progress is set, so the value 80 never
        // reaches onProgressChanged. The alpha is applied directly here instead.
        previewImage.setImageAlpha(backgroundAlpha);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        // Size slider range is 70% of poster width, starting at half of that. A width of 1080
        // gives max 756 and start 378.
        int maxSize = (int) (posterWidth * 0.7);
        int initialSize = (int) (maxSize * 0.5);
        sizeSeekBar.setMax(maxSize);
        sizeSeekBar.setProgress(initialSize);
        // Keeps the stored size equal to the slider's starting value.
        currentSize = initialSize;
        transparencySeekBar.setMax(255);
        transparencySeekBar.setProgress(0);
        spacingSeekBar.setMax(10);
        // Background image starts fully transparent.
        backgroundImage.setAlpha(0.0F);
        editorPanelO = (LinearLayout) findViewById(2131362651);
        editorPanelQ = (LinearLayout) findViewById(2131362650);
        editorPanelP = (LinearLayout) findViewById(2131362652);
        editorPanelO.setOnClickListener(this);
        editorPanelQ.setOnClickListener(this);
        editorPanelP.setOnClickListener(this);
        editorPanelR = (LinearLayout) findViewById(2131362718);
        (layoutActions = (RelativeLayout) findViewById(2131362033)).setOnClickListener(this);
        setLayoutClickListeners();
        alignCenterButton = (ImageButton) findViewById(2131362692);
        alignRightButton = (ImageButton) findViewById(2131362693);
        alignLeftButton = (ImageButton) findViewById(2131362691);
        alignCenterButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);
        alignLeftButton.setOnClickListener(this);
        layoutJ.setOnClickListener(this);
        editorPanelJ = (RelativeLayout) findViewById(2131362684);
        layoutW = (RelativeLayout) findViewById(2131362617);
        layoutX = (RelativeLayout) findViewById(2131362613);
        showAnimation = ScreenUtils.getFadeInAnimation(this);
        hideAnimation = ScreenUtils.getFadeOutAnimation(this);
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
        // Returning true consumes every touch, including drags, so nothing beneath this panel
        // receives them.
        editorPanelK.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        // Tapping the options panel closes it. The apply button and action bar return, the active
        // tool resets to 0, and the tools row is shown if it was hidden.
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
        editorPanelT = (LinearLayout) findViewById(2131362408);
        editorPanelU = (LinearLayout) findViewById(2131362180);
        editorPanelV = (LinearLayout) findViewById(2131363037);
        editorPanelW = (LinearLayout) findViewById(2131361981);
        editorPanelX = (LinearLayout) findViewById(2131362202);
        editorPanelY = (LinearLayout) findViewById(2131363199);
        tabViews[0] = findViewById(2131362644);
        tabViews[1] = findViewById(2131362656);
        tabViews[2] = findViewById(2131362641);
        tabViews[3] = findViewById(2131362679);
        tabViews[4] = findViewById(2131362631);
        tabViews[5] = findViewById(2131362682);
        tabLabels[0] = (TextView) findViewById(2131363329);
        tabLabels[1] = (TextView) findViewById(2131363340);
        tabLabels[2] = (TextView) findViewById(2131363328);
        tabLabels[3] = (TextView) findViewById(2131363366);
        tabLabels[4] = (TextView) findViewById(2131363324);
        tabLabels[5] = (TextView) findViewById(2131363371);
        // Same ID as tabViews[0], so the first tab starts highlighted.
        highlightTab(2131362644);
        (activeSeekBar = (SeekBar) findViewById(2131363080)).setOnSeekBarChangeListener(this);
        activeSeekBar.setProgress(100);
        textColorPicker = (LineColorPicker) findViewById(2131362912);
        stickerColorPicker = (LineColorPicker) findViewById(2131362913);
        shadowColorPicker = (LineColorPicker) findViewById(2131362920);
        backgroundColorPicker = (LineColorPicker) findViewById(2131362916);
        layoutU = (RelativeLayout) findViewById(2131362636);
        layoutV = (RelativeLayout) findViewById(2131362664);
        titleTextA = (TextView) findViewById(2131363327);
        labelStroke = (TextView) findViewById(2131363305);
        bodyTextB = (TextView) findViewById(2131363372);
        fontAdapter = new FontAdapter(this, getResources().getStringArray(2130903047));
        GridView gridView = (GridView) findViewById(2131362407);
        gridView.setAdapter(fontAdapter);
        // Tapping a font applies it to the stickers first, then moves the grid's selection mark.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selectedFont = (String) PosterActivity.this.fontAdapter.getItem(position);
                PosterActivity.this.applyFontToBorders(selectedFont);
                PosterActivity.this.fontAdapter.setSelectedPosition(position);
            }
        });
        backgroundAdapter = new ResourceAdapter(this, backgroundNames, false);
        RecyclerView recyclerView = (RecyclerView) findViewById(2131363303);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Item changes do not alter the list's own size, so layout is not redone for them.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(backgroundAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PosterActivity activity = PosterActivity.this;
                // Position indexes backgroundNames directly. The adapter was built from the same
                // array, so positions line up.
                activity.applyBackgroundToBorders(activity.backgroundNames[position]);
                PosterActivity.this.backgroundAdapter.setSelected(position);
            }
        }));
        editorPanelG = (RelativeLayout) findViewById(2131362638);
        editorPanelH = (RelativeLayout) findViewById(2131362643);
        editorPanelI = (RelativeLayout) findViewById(2131362612);
        linearPanelA = (LinearLayout) findViewById(2131362637);
        linearPanelB = (LinearLayout) findViewById(2131362203);
        editorPanelZ = (LinearLayout) findViewById(2131363167);
        editorPanelG.setOnClickListener(this);
        editorPanelH.setOnClickListener(this);
        editorPanelI.setOnClickListener(this);
        ((TextView) findViewById(2131363302)).setTypeface(regularTypeface);
        labelStroke.setTypeface(regularTypeface);
        titleTextA.setTypeface(regularTypeface);
        bodyTextB.setTypeface(regularTypeface);
        ((TextView) findViewById(2131363327)).setTypeface(regularTypeface);
        ((TextView) findViewById(2131362306)).setTypeface(regularTypeface);
        ((RelativeLayout) findViewById(2131362635)).setOnClickListener(this);
        // Camera flow has three paths. With permission granted, it opens the camera. If a
        // rationale is due, it shows a dialog that receives the current permissionRequested flag.
        // Otherwise it requests permission directly.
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
                    PermissionHelper.showPermissionDialog(compatActivity, compatActivity.getResources().getString(2131886135),
                            PosterActivity.this.permissionRequested, mediaType, PosterActivity.this.cameraPermissionLauncher);
                    // Set after the dialog call, so the first dialog sees false and later ones see
                    // true.
                    PosterActivity.this.permissionRequested = true;
                } else {
                    PermissionHelper.requestPermission(PosterActivity.this.cameraPermissionLauncher, mediaType);
                }
            }
        });
        // Same flow as the camera button, but for images, with its own launcher.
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
                    PermissionHelper.showPermissionDialog(compatActivity, compatActivity.getResources().getString(2131886135),
                            PosterActivity.this.permissionRequested, mediaType, PosterActivity.this.galleryPermissionLauncher);
                    PosterActivity.this.permissionRequested = true;
                } else {
                    PermissionHelper.requestPermission(PosterActivity.this.galleryPermissionLauncher, mediaType);
                }
            }
        });
        ImageView overlayView = tiledOverlayImage = (ImageView) findViewById(2131362449);
        float width = posterWidth;
        // Tiled overlay is a square whose sides both equal the poster width.
        overlayView.setImageBitmap(ImageUtils.getTiledBitmap(this, 2131231100, (int) width, (int) width, true));
        final ToggleButton toggleButton = (ToggleButton) findViewById(2131363266);
        // Same background as the unchecked branch below.
        toggleButton.setBackgroundResource(2131231099);
        // Toggling swaps the overlay's visibility and the button background together.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toggleButton.isChecked()) {
                    PosterActivity.this.tiledOverlayImage.setVisibility(View.VISIBLE);
                    toggleButton.setBackgroundResource(2131231098);
                } else {
                    PosterActivity.this.tiledOverlayImage.setVisibility(View.GONE);
                    toggleButton.setBackgroundResource(2131231099);
                }
            }
        });
        (this.controller = new ColorListener()).attach(canvasLayout, applyButton, previewFrame);
        showFragment(this.controller);
    }

    /**
     * Recolors only stickers whose border is visible. The stored colors and picker selections
     * change only when at least one such sticker exists; with none, nothing changes.
     */
    private void applyColorToStickers(int color) {
        // Count is read once. The loop adds and removes no children.
        int childCount = canvasLayout.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View childAt = canvasLayout.getChildAt(index);
            if (childAt instanceof BorderedStickerView) {
                BorderedStickerView textSticker = (BorderedStickerView) childAt;
                if (textSticker.getBorderVisibility()) {
                    textSticker.setTextColor(color);
                    // Fill and text color are both set to the chosen color.
                    this.fillColor = color;
                    textColor = color;
                    textColorPicker.setSelectedColor(color);
                }
            }
            if (childAt instanceof StickerView) {
                StickerView stickerView = (StickerView) childAt;
                if (stickerView.getBorderVisbilty()) {
                    // Hue, color type and color are set in this order for each bordered sticker.
                    stickerView.setHueProg(1);
                    // Moves the hue slider to match. If the value changes, this calls
                    // onProgressChanged with fromUser false.
                    hueSeekBar.setProgress(1);
                    stickerView.setColorType("white");
                    stickerView.setColor(color);
                    stickerColor = color;
                    stickerColorPicker.setSelectedColor(color);
                }
            }
        }
    }
}
