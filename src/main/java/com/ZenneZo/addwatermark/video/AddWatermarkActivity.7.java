package com.ZenneZo.addwatermark.video;

import app.watermark.editor.ColorControls;
import app.watermark.editor.PickerActions;

import app.image.DeviceUtils;
import app.image.ImageUtils2;

import app.ui.OverlayConfig;
import app.ui.WatermarkMode;

import sticker.ComponentInfo;
import sticker.StickerView;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import adapters.PdfPageAdapter;
import com.ZenneZo.addwatermark.R;
import com.ZenneZo.addwatermark.create.GuidelineImageView;
import com.ZenneZo.addwatermark.main.ScreenUtils;
import com.ZenneZo.addwatermark.utility.ErrorLogger;
import com.ZenneZo.addwatermark.utility.ImageUtils;
import com.ZenneZo.addwatermark.utility.WatermarkInfo;
import java.util.ArrayList;

/**
 * Editor screen that places a watermark over either image files or the pages of one PDF;
 * currentIndex selects a file in image mode and a page in PDF mode.
 */
public class AddWatermarkActivity extends AppCompatActivity implements StickerView.StickerViewListener, PickerActions, View.OnClickListener {
    RelativeLayout overlayLayout;
    private final ActivityResultLauncher permissionLauncher;
    ArrayList exceptionList;
    private final float density;
    ColorControls watermarkEditor;
    private ArrayList watermarkList;
    private CustomFrameLayout canvasFrame;
    private ArrayList imageUris;
    private TextView titleText;
    private ImageView backgroundImage;
    private ImageView previewImage;
    private ImageView previousButton;
    private ImageView nextButton;
    private Uri currentUri;
    private Bitmap baseBitmap;
    private Bitmap previewBitmap;
    private WatermarkInfo backupPreset;
    private View.OnTouchListener defaultTouchListener;
    private Bitmap watermarkBitmap;
    private boolean isPdf;
    private int pdfPageIndex;
    private PdfRenderer pdfRenderer;
    private boolean busy;
    private int currentIndex;
    private int templateId;
    private RecyclerView thumbnailList;
    private ImageView alphaImage;
    private boolean presetEditing;
    private float touchStartX;
    private float touchStartY;
    private int gridCount;
    private float lastScale;
    private CustomFrameLayout centerFrame;
    float scale;
    private GuidelineImageView guidelineView;
    private boolean animationShown;
    private float displayScale;
    private float offsetY;
    private CustomFrameLayout leftFrame;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private float resizeRatio;

    /**
     * With active true, a snapshot of the canvas is taken and touches pick colours from it; with
     * false, the normal touch handling comes back and the snapshot is freed. Returns false only
     * when the snapshot cannot be made.
     */
    @Override
    public boolean onAccept(WatermarkMode mode, boolean active) {
        if (active) {
            prepareOverlay();

            if (mode == WatermarkMode.FREESTYLE) {
                // The border is hidden before the snapshot below, so the sampled pixels come from
                // the canvas content and not from the sticker frame.
                StickerView stickerView = (StickerView) centerFrame.getChildAt(0);
                stickerView.setLocked(false);
                stickerView.setBorderVisibility(false);
            }

            previewBitmap = createViewBitmap(canvasFrame);

            // No listener is installed when the snapshot fails, so the canvas keeps its current
            // touch handling.
            if (previewBitmap == null) return false;

            // Picks the colour under the finger from the snapshot of the canvas.
            canvasFrame.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchStartX = event.getX();
                            touchStartY = event.getY();
                            try {
                                // Only the upper bounds are checked; a negative coordinate makes
                                // getPixel throw IllegalArgumentException, which the catch turns
                                // into 0.
                                if (previewBitmap != null
                                        && touchStartX < previewBitmap.getWidth()
                                        && touchStartY < previewBitmap.getHeight()) {

                                    // pdfPageIndex receives the ARGB colour of the touched pixel
                                    // here, not a page number.
                                    pdfPageIndex = previewBitmap.getPixel(
                                            (int) touchStartX,
                                            (int) touchStartY);
                                    watermarkEditor.setLeft(pdfPageIndex);
                                } else {
                                    pdfPageIndex = 0;
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                ErrorLogger.log(e, "Exception");
                                pdfPageIndex = 0;
                            }
                            return true;
                        // MOVE samples the same way as DOWN so the colour follows the finger; the
                        // switch has no break and both paths reach the final return.
                        case MotionEvent.ACTION_MOVE:
                            touchStartX = event.getX();
                            touchStartY = event.getY();
                            try {

                                if (previewBitmap != null
                                        && touchStartX < previewBitmap.getWidth()
                                        && touchStartY < previewBitmap.getHeight()) {

                                    pdfPageIndex = previewBitmap.getPixel(
                                            (int) touchStartX,
                                            (int) touchStartY);
                                    watermarkEditor.setLeft(pdfPageIndex);
                                } else {
                                    pdfPageIndex = 0;
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                ErrorLogger.log(e, "Exception");
                                pdfPageIndex = 0;
                            }
                    }
                    // Return true to indicate that the touch event has been consumed.
                    return true;
                }
            });
        } else {
            updateNavigationButtons();

            // The sticker is locked again only if its saved lock status is "LOCKED", so an
            // unlocked sticker stays movable after picking ends.
            if (mode == WatermarkMode.FREESTYLE) {
                if (centerFrame.getChildCount() > 0) {
                    StickerView stickerView = (StickerView) centerFrame.getChildAt(0);
                    stickerView.setBorderVisibility(true);
                    if (stickerView.getComponentInfo(false).getLockStatus().equals("LOCKED")) {
                        stickerView.setLocked(true);
                    }
                }
                // Freestyle mode drops the canvas listener, while the other modes get back
                // defaultTouchListener.
                canvasFrame.setOnTouchListener(null);
            } else {
                canvasFrame.setOnTouchListener(defaultTouchListener);
            }

            // Recycling frees the snapshot's pixel memory; setting the field to null also makes
            // the picker's null check fail if a late touch arrives.
            if (previewBitmap != null) {
                previewBitmap.recycle();
                previewBitmap = null;
            }
        }
        return true;
    }

    /**
     * Every colour change is passed straight on and always reported as handled.
     */
    @Override
    public boolean onMove(WatermarkMode mode, int color) {
        applyColorToWatermark(color, mode);
        return true;
    }

    /**
     * Always returns true. With child true, the stored settings of the preset at currentIndex are
     * pushed back into the editor for its layout mode, and a mode that is neither "FREESTYLE" nor
     * "TILE" is treated as CROSS.
     */
    @Override
    public boolean setVisibleState(boolean child) {
        presetEditing = false;
        setWatermarkLocked(false);
        updateNavigationButtons();

        WatermarkInfo wmInfo = getPresetItem(currentIndex);

        if (child) {
            backupPreset = null;

            if (wmInfo.getLayoutMode().equals("FREESTYLE")) {

                // A null editor returns early, so isActive at the end is skipped too.
                if (watermarkEditor == null) {
                    return true;
                }

                WatermarkMode mode = WatermarkMode.FREESTYLE;
                watermarkEditor.bindTool(mode);

                StickerView stickerView = (StickerView) centerFrame.getChildAt(0);

                OverlayConfig config = new OverlayConfig();

                config.setMode(mode);
                config.setLayer(wmInfo.getOverlayStyle().getLayer());
                config.setStartX(getCenterX());
                config.setStartY(wmInfo.getOverlayStyle().getStartY());
                config.setWidth(wmInfo.getOverlayStyle().getWidth());
                config.setVolume((int) wmInfo.getOverlayStyle().getVolume());

                // Twice the pixel size of 30dp, used below as the opacity value and as part of the
                // speed value.
                int padding = DeviceUtils.dpToPx(this, 30.0F) * 2;

                config.setScale(Math.round(stickerView.getWidth()));

                config.setIndex(wmInfo.getStyle());
                Log.i("Preset_Log onApplyPresetClicked", "position preset is: " + wmInfo.getStyle());


                config.setOpacity((float) padding);

                // Speed is three times the sticker's main width plus the padding; for example, a
                // main width of 200 and a padding of 120 give 720.
                config.setSpeed(Math.round(stickerView.getMainWidth() * 3.0F + padding));

                watermarkEditor.applyTool(config);

            } else if (wmInfo.getLayoutMode().equals("TILE")) {

                if (watermarkEditor == null) {
                    return true;
                }

                WatermarkMode mode = WatermarkMode.TILE;
                watermarkEditor.bindTool(mode);


                ComponentInfo initConfig = wmInfo.getOverlayStyle();

                // getSpacing feeds setAngle and getAngle feeds setVolume. The same pairing is
                // repeated in both async tasks, so all three TILE blocks must change together.
                float angle = wmInfo.getSpacing();
                float spacing = wmInfo.getAngle();
                float alpha = wmInfo.getTextSize();

                int letterSpacing = initConfig.getLayer();
                int value1 = initConfig.getWidth();
                int value2 = initConfig.getStartY();
                initConfig.getBorderWidth();
                int styleIndex = wmInfo.getStyle();


                OverlayConfig config = new OverlayConfig();

                config.setMode(mode);
                config.setLayer(letterSpacing);
                config.setStartX(getCenterX());
                config.setStartY(value2);
                config.setWidth(value1);
                config.setScale(alpha);
                // Tile and cross presets always start with speed 100, whatever was stored.
                config.setSpeed(100.0F);
                config.setAngle(angle);
                config.setVolume(spacing);
                config.setIndex(styleIndex);

                watermarkEditor.applyTool(config);

            } else {
                if (watermarkEditor == null) return true;

                WatermarkMode mode = WatermarkMode.CROSS;
                watermarkEditor.bindTool(mode);

                ComponentInfo initConfig = wmInfo.getOverlayStyle();

                float letterSpacing = wmInfo.getDuration();
                float alpha = wmInfo.getRotation();
                int amplitude = initConfig.getLayer();
                int xPos = initConfig.getWidth();
                int yPos = initConfig.getStartY();
                initConfig.getBorderWidth();
                int styleIndex = wmInfo.getStyle();


                OverlayConfig config = new OverlayConfig();


                config.setMode(mode);
                config.setLayer(amplitude);
                config.setStartX(getCenterX());
                config.setStartY(yPos);
                config.setWidth(xPos);
                config.setScale(letterSpacing);
                config.setSpeed(100.0F);
                config.setVolume(alpha);
                // Only the cross layout carries a transition path.
                config.setPath(wmInfo.getTransition());
                config.setIndex(styleIndex);

                watermarkEditor.applyTool(config);

            }
        }

        // This runs for both child values whenever an editor exists.
        if (watermarkEditor != null) {
            watermarkEditor.isActive();
        }
        return true;
    }

    /**
     * Decodes the page or image at currentIndex off the UI thread and then applies the current
     * preset's layout.
     */
    private class LoadImageTask extends AsyncTask {
        private final boolean enabled;
        private ProgressDialog progressDialog;

        public LoadImageTask(boolean enabled) {
            this.enabled = enabled;
        }

        protected Boolean decodeImage(String... paramVarArgs) {

            int width;
            // Retries up to four times after running out of memory.
            while (true) {

                try {
                    Log.i("CustomListener_height", displayScale + " " + offsetY);

                    if (isPdf) {

                        // The renderer is opened lazily from the first URI only, so in PDF mode
                        // every page comes from that one document.
                        if (pdfRenderer == null && imageUris != null && imageUris.size() > 0) {
                            pdfRenderer = openPdf((Uri) imageUris.get(0));
                        }

                        if (pdfRenderer != null) {
                            PdfRenderer.Page page = pdfRenderer.openPage(currentIndex);
                            // PdfRenderer renders only into ARGB_8888 bitmaps.
                            baseBitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                            page.render(baseBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            // PdfRenderer allows only one open page at a time, so the page must be
                            // closed before the next openPage.
                            page.close();

                        } else {
                            ErrorLogger.log(new Exception("pdfRenderer is null - com.ZenneZo.addwatermark.video.AddWatermarkActivity"), "Exception");
                        }
                    } else {
                        baseBitmap = ImageUtils2.getBitmapFromUri2(AddWatermarkActivity.this, (Uri) imageUris.get(currentIndex), displayScale, offsetY, new ErrorLogger());
                    }
                    // A null bitmap fails at once with no retry; only OutOfMemoryError is retried.
                    if (baseBitmap == null) {
                        return false;
                    }

                    width = baseBitmap.getWidth();

                    baseBitmap = ImageUtils.resizeBitmap(AddWatermarkActivity.this, baseBitmap, (int) displayScale, (int) offsetY);
                    int width2 = baseBitmap.getWidth();

                    // The float cast avoids integer division. For example, a 2000 px decode
                    // resized to 1000 px gives 0.5.
                    resizeRatio = (float) width2 / width;

                    return true;

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    ErrorLogger.log(e, "Exception");

                    // gridCount is a field and is not reset in this method, so the four retries
                    // are shared by every load that runs through it.
                    if (gridCount < 4) {
                        gridCount++;
                        // Each retry multiplies lastScale by 0.8, for example 1000, 800, 640, 512,
                        // 409.6.
                        lastScale = lastScale * 80.0F / 100.0F;
                        continue;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorLogger.log(e, "Exception");
                }

                // This point is reached by any other exception, or by an OutOfMemoryError after
                // the retries run out; both give false.
                break;
            }

            return false;
        }

        protected void showDecodeResult(Boolean success) {
            super.onPostExecute(success);

            try {
                // The dialog is dismissed before anything else, so a failure later in this block
                // still leaves the screen usable.
                progressDialog.dismiss();
                ScreenUtils.freeMemory();

                // A layout mode other than "FREESTYLE" or "TILE" falls to the cross branch.
                if (success) {
                    previewImage.setImageBitmap(baseBitmap);

                    if (((WatermarkInfo) watermarkList.get(currentIndex)).getLayoutMode().equals("FREESTYLE")) {
                        switchToFreeMode(true);


                        Log.i("Watermark_Testing", "Pos_X_INIT: " + ((WatermarkInfo) watermarkList.get(currentIndex)).getOverlayStyle().getPosX() + " Pos_Y_INIT: " + ((WatermarkInfo) watermarkList.get(currentIndex)).getOverlayStyle().getPosY());
                    } else if (((WatermarkInfo) watermarkList.get(currentIndex)).getLayoutMode().equals("TILE")) {
                        // Preset values are pushed only when the tile layout was applied.
                        if (applyTileMode(true)) {

                            if (watermarkEditor != null) {
                                WatermarkInfo wmInfo = (WatermarkInfo) watermarkList.get(currentIndex);

                                ComponentInfo initConfig = wmInfo.getOverlayStyle();

                                float angle = wmInfo.getSpacing();
                                float spacing = wmInfo.getAngle();
                                float alpha = wmInfo.getTextSize();

                                int letterSpacing = initConfig.getLayer();
                                int value1 = initConfig.getWidth();
                                int value2 = initConfig.getStartY();
                                initConfig.getBorderWidth();
                                int styleIndex = wmInfo.getStyle();


                                OverlayConfig config = new OverlayConfig();

                                config.setMode(WatermarkMode.TILE);
                                config.setLayer(letterSpacing);
                                config.setStartX(getCenterX());
                                config.setStartY(value2);
                                config.setWidth(value1);
                                config.setScale(alpha);
                                config.setSpeed(100.0F);
                                config.setAngle(angle);
                                config.setVolume(spacing);
                                config.setIndex(styleIndex);

                                watermarkEditor.applyTool(config);
                            }

                            watermarkEditor.isActive();
                        }
                    } else {
                        if (applyCrossMode(true)) {

                            if (watermarkEditor != null) {
                                WatermarkInfo wmInfo = (WatermarkInfo) watermarkList.get(currentIndex);

                                ComponentInfo initConfig = wmInfo.getOverlayStyle();

                                float letterSpacing = wmInfo.getDuration();
                                float alpha = wmInfo.getRotation();
                                int amplitude = initConfig.getLayer();
                                int xPos = initConfig.getWidth();
                                int yPos = initConfig.getStartY();
                                int styleIndex = wmInfo.getStyle();


                                OverlayConfig config = new OverlayConfig();

                                config.setMode(WatermarkMode.CROSS);
                                config.setLayer(amplitude);
                                config.setStartX(getCenterX());
                                config.setStartY(yPos);
                                config.setWidth(xPos);
                                config.setScale(letterSpacing);
                                config.setSpeed(100.0F);
                                config.setIndex(styleIndex);
                                config.setVolume(alpha);
                                config.setPath(wmInfo.getTransition());


                                watermarkEditor.applyTool(config);
                            }

                            if (watermarkEditor != null) {
                                watermarkEditor.isActive();
                            }
                        }
                    }

                } else {

                    showMessageDialog(getResources().getString(R.string.unable_to_import), true);
                }

            } catch (Exception | Error e) {
                e.printStackTrace();
                new ErrorLogger().log(e, "Exception");
            }

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return decodeImage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showDecodeResult((Boolean) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Show a progress dialog while the page is being loaded
            progressDialog = new ProgressDialog(AddWatermarkActivity.this, R.style.CustomProgressDialog);
            progressDialog.setMessage(getResources().getString(R.string.progress_importing));
            progressDialog.setCancelable(false);
            progressDialog.show();

        }
    }

    // Renders the current page and loads the overlay of the selected preset in the background
    private class  RenderPresetTask extends AsyncTask {
        private ProgressDialog progressDialog;
        private WatermarkInfo selectedPreset = null;


        /**
         * Unlike the load task, this has no out-of-memory retry and leaves resizeRatio unchanged.
         */
        protected Boolean renderPage(String... strings) {

            Log.i("Exception_List", exceptionList.size() + "");

            try {
                if (isPdf) {
                    if (pdfRenderer != null) {
                        PdfRenderer.Page page = pdfRenderer.openPage(currentIndex);

                        Log.i("Height", "Page Height" + page.getHeight());
                        Log.i("Width", "Page Width" + page.getWidth());
                        baseBitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                        Log.i("Height", "Bitmap Height" + baseBitmap.getHeight());
                        Log.i("Width", "Bitmap Width" + baseBitmap.getWidth());
                        page.render(baseBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        page.close();
                    } else {
                        ErrorLogger.log(new Exception("pdfRenderer is null - com.ZenneZo.addwatermark.video.AddWatermarkActivity"), "Exception");
                    }
                } else {
                    baseBitmap = ImageUtils2.getBitmapFromUri2(AddWatermarkActivity.this, (Uri) imageUris.get(currentIndex), displayScale, offsetY, new ErrorLogger());
                }

                if (baseBitmap == null) {
                    return false;
                }


                // templateId and currentUri were set in onPreExecute on the UI thread, before this
                // background call reads them.
                baseBitmap = ImageUtils.resizeBitmap(AddWatermarkActivity.this, baseBitmap, (int) displayScale, (int) offsetY);

                watermarkBitmap = loadPageBitmap(templateId, currentUri, true);

                return true;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                ErrorLogger.log(e, "OutOfMemoryError");
            } catch (Exception e) {
                e.printStackTrace();
                ErrorLogger.log(e, "Exception");
            }


            return false;
        }

        protected void showRenderResult(Boolean success) {
            super.onPostExecute(success);

            try {
                progressDialog.dismiss();

                if (success) {
                    // The adapter is cast without a check, so the list must hold a PdfPageAdapter.
                    if (thumbnailList != null) {
                        PdfPageAdapter adapter = (PdfPageAdapter) thumbnailList.getAdapter();
                        adapter.setHighlighted(currentIndex);
                    }

                    // The old background and every overlay view are cleared before the new page is
                    // shown, so no earlier watermark stays on the canvas.
                    backgroundImage.setImageBitmap(null);

                    centerFrame.removeAllViews();

                    previewImage.setImageBitmap(baseBitmap);

                    RelativeLayout.LayoutParams canvasParams = (RelativeLayout.LayoutParams) canvasFrame.getLayoutParams();

                    // The canvas takes the exact pixel size of the page bitmap, so overlay
                    // positions and the picker snapshot line up with its pixels.
                    canvasParams.width = baseBitmap.getWidth();
                    canvasParams.height = baseBitmap.getHeight();

                    canvasFrame.setLayoutParams(canvasParams);

                    // Constant-first equals keeps a null layout mode from throwing. Unlike the
                    // load task, a mode that matches none of the three names applies no layout.
                    if ("FREESTYLE".equals(selectedPreset.getLayoutMode())) {
                        switchToFreeMode(true);
                    } else if ("TILE".equals(selectedPreset.getLayoutMode())) {
                        if (applyTileMode(true)) {

                            if (watermarkEditor != null) {
                                WatermarkInfo wmInfo = getPresetItem(currentIndex);

                                ComponentInfo initConfig = wmInfo.getOverlayStyle();

                                float angle = wmInfo.getSpacing();
                                float spacing = wmInfo.getAngle();
                                float alpha = wmInfo.getTextSize();

                                int letterSpacing = initConfig.getLayer();
                                int value1 = initConfig.getWidth();
                                int value2 = initConfig.getStartY();
                                initConfig.getBorderWidth();
                                int styleIndex = wmInfo.getStyle();


                                OverlayConfig config = new OverlayConfig();

                                config.setMode(WatermarkMode.TILE);
                                config.setLayer(letterSpacing);
                                config.setStartX(getCenterX());
                                config.setStartY(value2);
                                config.setWidth(value1);
                                config.setScale(alpha);
                                config.setSpeed(100.0F);
                                config.setAngle(angle);
                                config.setVolume(spacing);
                                config.setIndex(styleIndex);

                                watermarkEditor.applyTool(config);
                            }

                            watermarkEditor.isActive();
                        }
                    } else if ("CROSS".equals(selectedPreset.getLayoutMode())) {
                        if (applyCrossMode(true)) {

                            if (watermarkEditor != null) {
                                WatermarkInfo wmInfo = getPresetItem(currentIndex);

                                ComponentInfo initConfig = wmInfo.getOverlayStyle();

                                float letterSpacing = wmInfo.getDuration();
                                float alpha = wmInfo.getRotation();
                                int amplitude = initConfig.getLayer();
                                int xPos = initConfig.getWidth();
                                int yPos = initConfig.getStartY();
                                int styleIndex = wmInfo.getStyle();


                                OverlayConfig config = new OverlayConfig();

                                config.setMode(WatermarkMode.CROSS);
                                config.setLayer(amplitude);
                                config.setStartX(getCenterX());
                                config.setStartY(yPos);
                                config.setWidth(xPos);
                                config.setScale(letterSpacing);
                                config.setSpeed(100.0F);
                                config.setIndex(styleIndex);
                                config.setVolume(alpha);
                                config.setPath(wmInfo.getTransition());


                                watermarkEditor.applyTool(config);
                            }

                            if (watermarkEditor != null) {
                                watermarkEditor.isActive();
                            }
                        }
                    }

                } else {

                    showMessageDialog(getResources().getString(R.string.unable_to_import), true);
                }

            } catch (Exception | Error e) {
                e.printStackTrace();
                ErrorLogger.log(e, "Exception");
            }

            // The reset runs after the catch, so it happens on success, failure and error alike.
            ScreenUtils.freeMemory();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return renderPage((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showRenderResult((Boolean) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(AddWatermarkActivity.this, R.style.CustomProgressDialog);
            progressDialog.setMessage(getResources().getString(R.string.progress_importing));
            progressDialog.setCancelable(false);
            progressDialog.show();


            // The preset is captured here, before the background work, and renderPage depends on
            // templateId and currentUri being set at this point.
            selectedPreset = getPresetItem(currentIndex);
            templateId = selectedPreset.getKind();
            currentUri = selectedPreset.getOverlayUri();
        }
    }
}
