package com.ZenneZo.addwatermark.video;
import editor.WatermarkEditor;
import app.watermark.editor.PickerActions;

import storage.TemplateDatabaseHelper;
import storage.Template;
import app.image.ImageUtils2;
import app.image.DeviceUtils;

import app.ui.LayoutStyle;
import app.ui.OverlayConfig;

import sticker.ComponentInfo;
import sticker.StickerView;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.create.GuidelineImageView;
import com.ZenneZo.addwatermark.main.JniUtils;
import com.ZenneZo.addwatermark.main.AppPreferencesStore;
import com.ZenneZo.addwatermark.main.ScreenUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.WatermarkItem;
import com.ZenneZo.addwatermark.utility.EditSettings;
import com.ZenneZo.addwatermark.video_service.WatermarkProcessingService;
import java.util.ArrayList;

/**
 * Editor screen that previews a watermark over baseBitmap in FREESTYLE, TILE or CROSS layout. When
 * isPdf && busy, edits are also kept per page in exceptionList, and the final render is handed to
 * WatermarkProcessingService.
 */
public class AddWatermarkActivity extends AppCompatActivity implements StickerView.StickerViewListener, PickerActions, View.OnClickListener {
    private float touchStartX;
    private float touchStartY;
    private Dialog progressDialog;
    private TextView titleView;
    private SharedPreferences pref;
    private Animation fadeOutAnimation;
    private TextView titleText;
    RelativeLayout overlayLayout;
    private int canvasHeight;
    WatermarkEditor watermarkEditor;
    private View.OnTouchListener defaultTouchListener;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private CustomFrameLayout leftFrame;
    private AppPreferencesStore activityHelper;
    private CustomFrameLayout canvasFrame;
    private CustomFrameLayout centerFrame;
    private ImageView previewImage;
    private ImageView backgroundImage;
    private ImageView alphaImage;
    private ImageView nextButton;
    private ImageView previousButton;
    private GuidelineImageView guidelineView;
    private final float density;
    private final ActivityResultLauncher resultLauncher;
    boolean finishOnBack;
    ArrayList exceptionList;
    float previewScale;
    private ArrayList imageUris;
    private ArrayList watermarkList;
    private boolean busy;
    private Uri currentUri;
    private int currentIndex;
    private int templateId;
    private float displayScale;
    private float lastScale;
    private boolean isPinching;
    private boolean animationShown;
    private ProcessWatermarkTask processingTask;
    private Bitmap baseBitmap;
    private Bitmap watermarkBitmap;
    private long lastClickTime;
    private boolean isReady;
    private boolean isPdf;
    private final BroadcastReceiver progressReceiver;

    /**
     * Cannot be dismissed by back or outside touch; only OK closes it.
     */
    private void showErrorDialog2() {

        Dialog networkDialog=new Dialog(this,R.style.dialog_tran);
        networkDialog.setContentView(R.layout.dialog_low_watermark_quality);

        // getWindow() is checked because Dialog may return null here.
        if(networkDialog.getWindow()!=null){
            networkDialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
        }

        networkDialog.setCancelable(false);
        TextView text=networkDialog.findViewById(R.id.txt_network_text);

        text.setText(getResources().getString(R.string.txt_watermark_low_quality));

        Button btn_ok=networkDialog.findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                networkDialog.dismiss();

            }
        });

        if(networkDialog.getWindow()!=null){
            networkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            networkDialog.getWindow().getAttributes().windowAnimations=R.style.AlertDialog_custom_animation;
        }

        networkDialog.show();
    }

    /**
     * One-second debounce on clicks. elapsedRealtime is monotonic, so changing the wall clock
     * cannot unblock or block clicks.
     */
    private boolean isClickAllowed() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    /**
     * Starts the background render only when the service is not already running, so repeated taps
     * do not start a second run. Any Exception or Error, such as OutOfMemoryError, closes the
     * progress dialog and reports instead of crashing.
     */
    private void startWatermarkService() {
        try {
            if (!isServiceRunning(WatermarkProcessingService.class)) {
                // From API 33 a runtime receiver can declare whether it is exported. Older
                // versions use the two-argument overload. Registration uses the application
                // context, not this activity.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getApplicationContext().registerReceiver(progressReceiver, new IntentFilter("watermarkImageProgress"),
                            Context.RECEIVER_EXPORTED);
                } else {
                    getApplicationContext().registerReceiver(progressReceiver, new IntentFilter("watermarkImageProgress"));
                }
                isReady = true;
                EditSettings wmInfo = new EditSettings();
                wmInfo.setItems(watermarkList);
                Log.i("Image_Testing","wmInfoList Size:"+watermarkList.size());
                WatermarkItem pdfWmInfo = new WatermarkItem();
                pdfWmInfo.setPageWatermarks(exceptionList);
                Intent wmServiceIntent = new Intent(AddWatermarkActivity.this, WatermarkProcessingService.class);
                // The service gets the shared settings list and, separately, the per-page PDF
                // overrides collected in exceptionList.
                wmServiceIntent.putExtra("watermarkInfo", wmInfo);
                wmServiceIntent.putExtra("pdfPageWatermarkInfo", pdfWmInfo);
                wmServiceIntent.putExtra("fromPdf",isPdf);
                startService(wmServiceIntent);
                showProgressDialog();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex, "Exception");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            showMessageDialog(getResources().getString(R.string.exception_thrown_main), true);
        } catch (Error er) {
            ErrorLogger.log(er, "Exception");
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            showMessageDialog(getResources().getString(R.string.exception_thrown_main), true);
        }
    }


    private boolean applyCrossMode(boolean isRotatorAdded) {
        watermarkBitmap = loadWatermarkBitmap(templateId, currentUri, true);

        // Cross layouts keep spacing in duration and angle in rotation, unlike tile mode.
        EditSettings editInfo = getWatermarkInfo(currentIndex);
        ComponentInfo viewState = editInfo.getOverlayStyle();

        float spacing = editInfo.getDuration();
        float rotation = editInfo.getRotation();
        int alphaProg = viewState.getAlphaProg();
        int hueProg = viewState.getHueProg();
        int colorVal = viewState.getColor();
        String colorType = viewState.getColorType();

        // A null watermark bitmap or a failed render shows the low-quality dialog and returns
        // false. The preview is then left unchanged.
        if (watermarkBitmap != null) {
            // Cross and tile output is drawn with alphaProg inside the bitmap, so the view itself
            // stays fully opaque.
            backgroundImage.setAlpha(1.0f);
            if ("CROSS".equals(editInfo.getTransition())) {
                Bitmap crossBitmap = createCrossBitmap(baseBitmap, watermarkBitmap, spacing, rotation, alphaProg, hueProg, colorVal, colorType);
                if (crossBitmap != null) {
                    centerFrame.removeAllViews();
                    backgroundImage.setImageBitmap(crossBitmap);
                    if (isRotatorAdded) {
                        attachRotateListener();
                        watermarkEditor.isActive();
                    }
                } else {
                    showErrorDialog2();
                    return false;
                }
            } else {
                Bitmap tileBitmap = createTileBitmap(baseBitmap, watermarkBitmap, spacing, rotation, alphaProg, hueProg, colorVal, colorType);
                if (tileBitmap != null) {
                    centerFrame.removeAllViews();
                    backgroundImage.setImageBitmap(tileBitmap);
                } else {
                    showErrorDialog2();
                    return false;
                }
            }
        } else {
            showErrorDialog2();
            return false;
        }
        return true;
    }

    /**
     * Shows the item as a movable sticker. The tile or cross bitmap is cleared and the pinch
     * listener is detached so two-finger gestures reach the sticker instead.
     */
    private boolean switchToFreeMode(boolean isNewItem) {
        EditSettings editInfo = getWatermarkInfo(currentIndex);

        Log.i("Watermark_Testing","Pos_X: "+editInfo.getOverlayStyle().getPosX()+" Pos_Y: "+editInfo.getOverlayStyle().getPosY()+" Width : "+editInfo.getOverlayStyle().getWidth()+" Height : "+editInfo.getOverlayStyle().getHeight());

        backgroundImage.setImageBitmap(null);
        ensureOverlayView(templateId,currentUri);
        canvasFrame.setOnTouchListener(null);

        StickerView stickerView = (StickerView) centerFrame.getChildAt(0);
        if (isNewItem) {
            if(watermarkEditor != null) {
                // Posted because the sticker's width is read below and is only valid after layout.
                stickerView.post(new Runnable() {
                    @Override
                    public void run() {

                        OverlayConfig viewState=new OverlayConfig();

                        viewState.setMode(LayoutStyle.FREESTYLE);
                        viewState.setLayer(editInfo.getOverlayStyle().getAlphaProg());
                        viewState.setStartX(getCurrentStartX());
                        viewState.setStartY(editInfo.getOverlayStyle().getColor());
                        viewState.setWidth(editInfo.getOverlayStyle().getHueProg());
                        viewState.setVolume((int)editInfo.getOverlayStyle().getRotation());
                        // Twice dpToPx(30), added to three times the sticker's main width for the
                        // speed value.
                        int padding=DeviceUtils.dpToPx(AddWatermarkActivity.this, 30f)*2;
                        stickerView.setBorderVisibility(true);
                        stickerView.setEditMode(true);
                        viewState.setScale(Math.round(stickerView.getWidth()));
                        viewState.setIndex(editInfo.getStyle());
                        Log.i("Preset_Log switchToFreeMode"," position Preset Id: "+editInfo.getStyle());
                        viewState.setOpacity(padding);
                        int speed=Math.round(3f*stickerView.getMainWidth()+padding);

                        viewState.setSpeed(speed);

                        watermarkEditor.applyTool(viewState);
                        watermarkEditor.isActive();
                        Log.i("Watermark_Testing","Width : "+stickerView.getWidth()+" Height : "+stickerView.getHeight());
                    }
                });
            }
        }else{
            stickerView.setBorderVisibility(false);
        }
        return true;
    }

    private boolean applyTileMode(boolean isRotatorAdded) {
        watermarkBitmap = loadWatermarkBitmap(templateId, currentUri, true);

        EditSettings editInfo = getWatermarkInfo(currentIndex);
        ComponentInfo viewState = editInfo.getOverlayStyle();

        float spacing = editInfo.getSpacing();
        float rotation = editInfo.getAngle();
        float textSize = editInfo.getTextSize();
        int alphaProg = viewState.getAlphaProg();
        Log.i("opacity_log"," "+alphaProg);
        int hueProg = viewState.getHueProg();
        int colorVal = viewState.getColor();
        Log.i("opacity_log"," "+colorVal);
        String colorType = viewState.getColorType();

        if (watermarkBitmap != null) {
            Bitmap tileBitmap = createTileBitmapWithAlpha(baseBitmap, watermarkBitmap, textSize, spacing, rotation, alphaProg, hueProg, colorVal, colorType);
            if (tileBitmap != null) {
                centerFrame.removeAllViews();
                backgroundImage.setImageBitmap(tileBitmap);
                // Tile mode applies opacity on the view instead, e.g. alphaProg 60 gives alpha
                // 0.6.
                backgroundImage.setAlpha(alphaProg / 100f);
                if (isRotatorAdded) {
                    attachRotateListener();
                    watermarkEditor.isActive();
                }
            } else {
                showErrorDialog2();
                return false;
            }
        } else {
            showErrorDialog2();
            return false;
        }
        return true;
    }

    /**
     * Mutates the current item's overlay style in place, then mirrors it into the PDF page
     * overrides when editing a PDF page.
     */
    private void updateWatermarkStyle(int hueProg, int colorVal, String colorType, int alphaProg) {
        EditSettings tempInfo = getWatermarkInfo(currentIndex);

        ComponentInfo viewState = tempInfo.getOverlayStyle();
        viewState.setColor(colorVal);
        viewState.setColorType(colorType);
        viewState.setHueProg(hueProg);
        viewState.setAlphaProg(alphaProg);

        tempInfo.setOverlayStyle(viewState);
        if (isPdf && busy) {
            saveWatermarkForPdf(currentIndex, tempInfo);
        }
    }

    private void applyColorToWatermark(int colorVal, LayoutStyle itemType) {

        int a = Color.alpha(colorVal);
        int r = Color.red(colorVal);
        int g = Color.green(colorVal);
        int b = Color.blue(colorVal);
        int alpha = 255;
        int hueProg = 1;
        String colorType = "white";

        // Any other picked colour is stored fully opaque. Its alpha is carried only through
        // alphaProg.
        int finalColor = Color.argb(alpha, r, g, b);

        EditSettings editInfo = getWatermarkInfo(currentIndex);
        ComponentInfo viewState = editInfo.getOverlayStyle();
        int alphaProg = viewState.getAlphaProg();


        // A colour value of 0 keeps its zero alpha, so finalColor stays 0. The current opacity
        // percent is then turned back into a 0..255 alpha, e.g. 40 gives 102, which maps back to
        // 40 below.
        if (colorVal == 0) {
            alpha = a;
            finalColor = Color.argb(alpha, r, g, b);
            a = (int) ((alphaProg / 100f) * 255);
        }

        Log.i("color_argb",a +" opacity "+alphaProg+" r "+r+" g "+g+" b "+b+" pixel "+colorVal+" color "+finalColor);

        // The picked colour's own alpha becomes the opacity percent, e.g. 0x80FF0000 gives a = 128
        // and alphaProg = (int)(128 / 255f * 100) = 50. The percentage is kept only when it
        // happens to equal a.
        alphaProg = (alphaProg != a) ? (int) ((a / 255f) * 100) : alphaProg;

        Log.i("color_argb1",""+alphaProg);

        if (itemType == LayoutStyle.FREESTYLE) {
            View childView = (View) centerFrame.getChildAt(0);
            if (childView instanceof StickerView) {
                StickerView stickerView = (StickerView) childView;
                stickerView.setHueProg(hueProg);
                stickerView.setColorType(colorType);
                stickerView.setColor(finalColor);
                stickerView.setAlphaProg(alphaProg);
            }
        } else if (itemType == LayoutStyle.TILE) {
            applyTileBitmap(editInfo.getTextSize(), editInfo.getSpacing(), editInfo.getAngle(),
                    alphaProg, hueProg, finalColor, colorType);
            if (backgroundImage != null) {
                Log.i("Opacity",""+alphaProg);
                backgroundImage.setAlpha(alphaProg / 100f);
            }
        } else if(itemType == LayoutStyle.CROSS) {
            applyCrossBitmap(editInfo.getTransition(), editInfo.getDuration(), editInfo.getRotation(), alphaProg, hueProg, finalColor, colorType);
        }

        watermarkEditor.setOpacity(alphaProg);
        watermarkEditor.setHue(hueProg);
        watermarkEditor.setSelectedColor(finalColor);

        updateWatermarkStyle(hueProg, finalColor, colorType, alphaProg);
    }

    private void addTileView(int width, int height, ComponentInfo viewState) {

        final StickerView stickerView = new StickerView(this);
        stickerView.setParentSize(width, height);
        stickerView.setListener(this);
        stickerView.setDrawWithPath(false);
        stickerView.setComponentInfo(viewState,false,true);
        centerFrame.addView(stickerView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) canvasFrame.getLayoutParams();
        params.width = width;
        params.height = height;
        canvasFrame.setLayoutParams(params);
        // The one-second delay lets the resized canvasFrame finish layout before the sticker is
        // laid out and redrawn.
        canvasFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                stickerView.requestLayout();
                stickerView.postInvalidate();
            }
        }, 1000);

    }

    private void applyCrossBitmap(String layoutMode, float duration, float rotation, int alphaProg, int hueProg, int colorVal, String colorType) {
        Bitmap tempBitmap = null;

        if ("CROSS".equals(layoutMode)) {
            tempBitmap = createCrossBitmap(baseBitmap, watermarkBitmap, duration,
                    rotation, alphaProg, hueProg, colorVal, colorType);
        } else {
            tempBitmap = createTileBitmap(baseBitmap, watermarkBitmap, duration,
                    rotation, alphaProg, hueProg, colorVal, colorType);
        }

        if (tempBitmap != null) {
            // The sticker is removed so only the rendered bitmap shows. A null render leaves the
            // previous image and views as they were.
            centerFrame.removeAllViews();
            backgroundImage.setAlpha(1.0f);
            backgroundImage.setImageBitmap(tempBitmap);
        }
    }

    private void ensureOverlayView(int templateId, Uri imageUri) {
        EditSettings editInfo = getWatermarkInfo(currentIndex);

        // A sticker is created only when the frame is empty, so an existing one keeps its
        // position.
        if (centerFrame.getChildCount() == 0) {
            updateWatermarkRect(baseBitmap.getWidth(), baseBitmap.getHeight(), editInfo);
        }
    }

    /**
     * Stores tempInfo for one PDF page in exceptionList, keyed by page index. An existing entry is
     * replaced (only the first match), otherwise one is appended. Returns true only when an entry
     * was appended. Throws unless isPdf && busy, so callers check that pair first.
     */
    private boolean saveWatermarkForPdf(int watermarkId, EditSettings tempInfo) {
        boolean isItemAdded = false;

        if (isPdf && busy) {
            boolean isItemAvailable = false;
            for (int idx = 0; idx < exceptionList.size(); idx++) {
                WatermarkItem pdfInfo = (WatermarkItem) exceptionList.get(idx);
                if (pdfInfo.getPageIndex() == watermarkId) {
                    pdfInfo = new WatermarkItem(watermarkId, tempInfo);
                    exceptionList.set(idx, pdfInfo);
                    isItemAvailable = true;
                    break;
                }
            }

            if (!isItemAvailable) {
                WatermarkItem pdfInfo = new WatermarkItem(watermarkId, tempInfo);
                exceptionList.add(pdfInfo);
                isItemAdded = true;
            }
        } else
            throw new RuntimeException("You Cannot Call this function for Non PDF or in MainWM");

        return isItemAdded;
    }

    private void attachRotateListener() {

        if (defaultTouchListener == null) {
            defaultTouchListener = new View.OnTouchListener() {
                private float startAngle;
                private float baseRotation;
                private float baseScale;
                private double startDistance = 0;
                private float rotationAngle = 0;
                private float scaleDiff = 0;
                EditSettings tempInfo = null;
                ComponentInfo viewState = null;
                private float rotation;
                private float scale;

                @Override
                public boolean onTouch(View view, MotionEvent event) {

                    // This listener is created once and reused, so its fields carry over between
                    // gestures. ACTION_DOWN must arrive first, because every other case
                    // dereferences tempInfo.
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            tempInfo = getWatermarkInfo(currentIndex);
                            viewState = tempInfo.getOverlayStyle();
                            Log.i("TileOrCross", " ACTION_DOWN " + baseRotation + "  FinalRotation " + rotation + " PointerCount = " + event.getPointerCount());
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            // The base angle and scale are captured only when the second finger
                            // lands. A third finger is ignored here and in ACTION_MOVE.
                            if (event.getPointerCount() == 2) {
                                // TILE keeps its angle and size in angle and textSize. Every other
                                // mode reuses rotation and duration for the same roles.
                                if(tempInfo.getLayoutMode().equals("TILE")) {
                                    baseRotation = tempInfo.getAngle();
                                    baseScale = tempInfo.getTextSize();
                                } else {
                                    baseRotation = tempInfo.getRotation();
                                    baseScale = tempInfo.getDuration();
                                }
                                // start angle
                                startAngle = calculateRotationAngle(event);
                                // start distance
                                startDistance = distanceBetween(event.getX(0), event.getY(0),
                                        event.getX(1), event.getY(1));
                            }
                            Log.i("TileOrCross", " ACTION_POINTER_DOWN " + baseRotation + " , FinalRotation" + rotation + " PointerCount = " + event.getPointerCount());
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            if(tempInfo.getLayoutMode().equals("TILE")) {
                                tempInfo.setAngle(rotation);
                                tempInfo.setTextSize(scale);
                            } else {
                                tempInfo.setRotation((rotation));
                                tempInfo.setDuration((scale));
                            }

                            // Per-page copies are written only when isPdf && busy, the only state
                            // saveWatermarkForPdf accepts without throwing.
                            if (isPdf && busy) {
                                saveWatermarkForPdf(currentIndex, tempInfo);
                            }
                            Log.i("TileOrCross", " ACTION_POINTER_UP " + baseRotation + " , FinalRotation " + rotation + " PointerCount = " + event.getPointerCount());
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // getX(1) and getY(1) need a second pointer, so the update runs only
                            // with exactly two fingers down.
                            if (event.getPointerCount() == 2) {
                                float currentAngle = calculateRotationAngle(event);
                                rotationAngle = currentAngle - startAngle;
                                scaleDiff = Math.round(distanceBetween(event.getX(0), event.getY(0), event.getX(1), event.getY(1)) - startDistance);
                                rotation = normalizeAngle(baseRotation + rotationAngle);
                                // Finger spread is scaled by displayScale / 200 per step. With
                                // displayScale 1000 the divisor is 5, so spreading 50 px adds 10
                                // to baseScale. The result is then clamped to 1..100.
                                scale = Math.round(baseScale + (scaleDiff / ((displayScale / 2) / 100)));
                                scale = scale <= 0 ? 1 : scale > 100 ? 100 : scale;
                                Log.i("Rotationtouch", startAngle + " Rotation  before = " + currentAngle + "  /  " + rotationAngle);

                                if(tempInfo.getLayoutMode().equals("TILE")) {
                                    applyTileBitmap(scale, tempInfo.getSpacing(), rotation,
                                            viewState.getAlphaProg(), viewState.getHueProg(), viewState.getColor(), viewState.getColorType());
                                    watermarkEditor.setWidth(Math.round(rotation));
                                    watermarkEditor.setScaleProgress(Math.round(scale));
                                } else {
                                    Log.i("Pdf_Touch","Inside the Cross mode: ");
                                    applyCrossBitmap(tempInfo.getTransition(), scale, rotation,
                                            viewState.getAlphaProg(), viewState.getHueProg(), viewState.getColor(), viewState.getColorType());
                                    watermarkEditor.setWidth(Math.round(rotation));
                                    watermarkEditor.setScaleProgress(Math.round(scale));
                                }
                            }
                            Log.i("TileOrCross", " ACTION_MOVE " + baseRotation + "  FinalRotation" + rotation + " PointerCount = " + event.getPointerCount());
                            break;
                        case MotionEvent.ACTION_UP:
                            if (tempInfo.getLayoutMode().equals("TILE")) {
                                // A gesture that changed the angle or size sets the style to -1,
                                // the value logged elsewhere as the preset id, so the edited item
                                // no longer counts as that preset.
                                if (scaleDiff != 0 || rotationAngle != 0) {
                                    tempInfo.setStyle(-1);
                                    watermarkEditor.setHeight(-1);
                                }
                            } else {
                                if (scaleDiff != 0 || rotationAngle != 0) {
                                    tempInfo.setStyle(-1);
                                    watermarkEditor.setHeight(-1);
                                }
                            }

                            if (isPdf && busy && (scaleDiff != 0 || rotationAngle != 0)) {
                                saveWatermarkForPdf(currentIndex, tempInfo);
                            }
                            // These are reset so the next tap without movement does not clear the
                            // preset or save again.
                            scaleDiff = 0;
                            rotationAngle = 0;
                            Log.i("TileOrCross", " ACTION_UP , baseRotation = " + baseRotation + " FinalRotation" + rotation + " PointerCount = " + event.getPointerCount());
                            break;
                    }
                    return true;
                }
            };
        }
        canvasFrame.setOnTouchListener(defaultTouchListener);
    }

    /**
     * In FREESTYLE this expects a StickerView as the frame's first child.
     */
    private void applyColorToView(int colorVal, int hueProg, int alphaProg, String colorType, LayoutStyle itemType) {
        EditSettings editInfo = getWatermarkInfo(currentIndex);
        if (itemType == LayoutStyle.FREESTYLE) {
            ((StickerView) centerFrame.getChildAt(0)).setColor(colorVal);
            ((StickerView) centerFrame.getChildAt(0)).setColorType(colorType);
            ((StickerView) centerFrame.getChildAt(0)).setHueProg(hueProg);
            ((StickerView) centerFrame.getChildAt(0)).setAlphaProg(alphaProg);
        } else if (itemType == LayoutStyle.TILE) {
            applyTileBitmap(editInfo.getTextSize(), editInfo.getSpacing(), editInfo.getAngle(),
                    alphaProg, hueProg, colorVal, colorType);
        } else if(itemType == LayoutStyle.CROSS) {
            applyCrossBitmap(editInfo.getTransition(), editInfo.getDuration(), editInfo.getRotation(),
                    alphaProg, hueProg, colorVal, colorType);
        }
    }

    private void applyTileBitmap(float scaleProgress, float spacing, float spreadProgress, int alphaProg, int hueProg, int selectedColor, String colorType) {
        Bitmap tileBitmap = createTileBitmapWithAlpha(baseBitmap, watermarkBitmap, scaleProgress,
                spacing, spreadProgress, alphaProg, hueProg, selectedColor, colorType);
        if (tileBitmap != null) {
            // On a null render nothing changes, including the view alpha.
            centerFrame.removeAllViews();
            backgroundImage.setImageBitmap(tileBitmap);
            backgroundImage.setAlpha(alphaProg / 100f);
        }
    }

    /**
     * Euclidean distance in pixels between the two touch points.
     */
    private double distanceBetween(float x1, float y1, float x2, float y2) {
        return Math.sqrt((y2 - y1) * (y2 - y1) + (x2 - x1) * (x2 - x1));
    }

    private Bitmap createViewBitmap(View v) {
        Bitmap bitmap = null;

        try {
            bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            v.draw(c);
        }catch (Exception | Error e){
            ErrorLogger.log(e, "Exception");
            // ARGB_4444 uses 2 bytes per pixel instead of 4, halving memory when the first
            // allocation fails. createBitmap rejects a zero width or height, so the view must
            // already be laid out.
            bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas c = new Canvas(bitmap);
            v.draw(c);
        }finally {
            v.destroyDrawingCache();
        }

        return bitmap;
    }

    /**
     * Swaps the watermark image for the current item and reapplies the active layout mode. A
     * bitmap that fails to load leaves the previous preview in place and shows a toast.
     */
    private void changeWatermark2(int tempId, Uri tempUri) {
        EditSettings editInfo = getWatermarkInfo(currentIndex);
        String watermarkPath = null;

        // Bounds are cleared so they are not carried over from the previous image's size.
        editInfo.setBounds(null);
        editInfo.setOverlayUri(tempUri);
        editInfo.setKind(templateId);
        watermarkBitmap = loadWatermarkBitmap(templateId, currentUri, true);
        if (watermarkBitmap != null) {
            editInfo.setDelay(watermarkBitmap.getWidth());
            editInfo.setWatermarkHeight(watermarkBitmap.getHeight());
            if (tempUri != null) {
                watermarkPath = ImageUtils2.getImagePathFromUri(this, tempUri, new ErrorLogger());
                // When the first path lookup returns null, the Google Photos helper is tried. The
                // path may still end up null.
                if (watermarkPath == null) {
                    watermarkPath = ImageUtils2.getPathFromGooglePhotosUri2(this, tempUri, new ErrorLogger());
                }
                editInfo.getOverlayStyle().setWatermarkPath(watermarkPath);
                editInfo.getOverlayStyle().setTemplateId(tempId);
            }
            if (isPdf && busy) {
                saveWatermarkForPdf(currentIndex, editInfo);
            }
            if ("FREESTYLE".equals(editInfo.getLayoutMode())) {
                if (centerFrame.getChildCount() > 0) {
                    StickerView stickerView = (StickerView) centerFrame.getChildAt(0);
                    ComponentInfo viewState = stickerView.getComponentInfo(false);
                    float oldX = viewState.getPosX();
                    float oldY = viewState.getPosY();
                    float oldWidth = viewState.getWidth();
                    float oldHeight = viewState.getHeight();

                    float[] dimensions = JniUtils.getResizeDimensFloatJni(this, watermarkBitmap.getWidth(), watermarkBitmap.getHeight(), oldWidth, oldHeight);
                    float newWidth = dimensions[0];
                    float newHeight = dimensions[1];
                    // Re-centres the resized sticker on its old centre. An old 200x100 box at
                    // (50,50) resized to 160x100 moves to (70,50).
                    float newX = oldX + ((oldWidth - newWidth) / 2);
                    float newY = oldY + ((oldHeight - newHeight) / 2);

                    viewState.setPosX(newX);
                    viewState.setPosY(newY);
                    viewState.setWidth(Math.round(newWidth));
                    viewState.setHeight(Math.round(newHeight));
                    viewState.setTemplateId(tempId);
                    viewState.setWatermarkPath(watermarkPath);
                    stickerView.setDrawWithPath(false);
                    stickerView.refreshComponentInfo(viewState);
                    // Posted so onTouchUp runs after the refreshed sticker has been laid out.
                    centerFrame.post(new Runnable() {
                        @Override
                        public void run() {
                            StickerView child = (StickerView) centerFrame.getChildAt(0);
                            if (child != null) {
                                onTouchUp(child);
                            }
                            Log.i("Watermark_Testing","Width : "+child.getWidth()+" Height : "+child.getHeight());
                        }
                    });
                }
            } else if ("TILE".equals(editInfo.getLayoutMode())) {
                applyTileMode(true);
            } else if ("CROSS".equals(editInfo.getLayoutMode())) {
                applyCrossMode(true);
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.toast_unable_get_bitmap), Toast.LENGTH_SHORT).show();
            ErrorLogger.log(new RuntimeException("Generated Bitmap is null at change watermark AddWatermarkActivity"), "Generated Bitmap is null at change watermark (Method: private void changeWatermark(int tempId, Uri tempUri))");
        }
    }

    private void showInfoDialog() {

        final Dialog infoDialog = new Dialog(this, R.style.dialog_tran);
        infoDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        infoDialog.setContentView(R.layout.dialog_newscreen);
        infoDialog.getWindow().setLayout(ScreenUtils.getDialogWidth(this), ScreenUtils.getDialogHeight(this));
        TextView infoText = infoDialog.findViewById(R.id.et_msg);
        TextView infoTitle = infoDialog.findViewById(R.id.txtDialogTitle);
        TextView closeButton = infoDialog.findViewById(R.id.btnCancel);
        infoTitle.setText(R.string.info_title_text);
        infoText.setText(R.string.info_text);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.dismiss();
            }
        });
        infoDialog.show();
    }

    /**
     * A template id with no database row goes straight to the exit dialog. The feedback panel
     * appears only for non-PDF edits on a fresh install where feedback is not yet submitted, and
     * where either a custom image is set or the template is a USER one.
     */
    private void initWatermark() {

        TemplateDatabaseHelper dbHelper = TemplateDatabaseHelper.create(this);
        Template template = dbHelper.getTemplateById(templateId);
        if (template == null) {
            showExitDialog();
            return;
        }
        String userTemplate = template.getTemplateType();
        boolean shouldSubmitFeedback = false;

        if (!activityHelper.isImageFeedbackSubmitted() && !isPdf) {
            if (currentUri != null || userTemplate.equals("USER")) {
                if (activityHelper.isFreshInstall()) {
                    shouldSubmitFeedback = true;
                }
            }
        }

        if (shouldSubmitFeedback) {
            addComposePanel(activityHelper);
        } else {
            showExitDialog();
        }
    }

    /**
     * Resets the tint to "colored" with colour 0 and hue 1, keeping the stored opacity. The
     * editor's opacity control is not touched.
     */
    private void resetOpacity(LayoutStyle itemType) {
        EditSettings editInfo = getWatermarkInfo(currentIndex);

        ComponentInfo viewState = createWatermarkState(editInfo);

        int colorVal = 0;
        int alphaProg = viewState.getAlphaProg();
        int hueProg = 1;
        String colorType = "colored";

        applyColorToView(colorVal, hueProg, alphaProg, colorType, itemType);

        watermarkEditor.setHue(hueProg);
        watermarkEditor.setSelectedColor(colorVal);

        updateWatermarkStyle(hueProg, colorVal, colorType, alphaProg);
    }
}
